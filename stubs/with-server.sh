#!/usr/bin/env bash
# Starts the backend stand-in (parse-server from npm, on PostgreSQL) on an empty database, waits
# until it answers, runs the given command, then stops the server. Needs root for PostgreSQL and
# `npm ci` run in stubs/ first.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/.." && pwd)
read -r version cluster _ < <(pg_lsclusters -h | head -n 1)
pg_ctlcluster "$version" "$cluster" start 2>/dev/null || true
until su postgres -c "psql -qAtc 'select 1'" >/dev/null 2>&1; do sleep 1; done
su postgres -c "psql -qc \"DO \\\$\\\$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'parse') THEN CREATE ROLE parse LOGIN PASSWORD 'parse'; END IF; END \\\$\\\$;\""
su postgres -c "dropdb --if-exists zenvaza && createdb -O parse zenvaza"
mkdir -p "$root/target"
rm -rf "$root/target/mail" "$here/files"
(cd "$here" && MAIL_DIR="$root/target/mail" exec node server.js > "$root/target/parse-server.log" 2>&1) &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 120); do
  if node -e "fetch('http://127.0.0.1:1337/parse/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"; then
    break
  fi
  kill -0 $server 2>/dev/null || { cat "$root/target/parse-server.log"; exit 1; }
  sleep 1
done
"$@"
