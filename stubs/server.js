// Backend stand-in: parse-server on PostgreSQL with the app's settings (string resources of
// src/main/res/values/strings.xml) and its cloud code. Started by with-server.sh.
const path = require('path');
const fs = require('fs');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const serverURL = 'http://127.0.0.1:1337/parse';
const mailDir = process.env.MAIL_DIR || path.join(__dirname, '..', 'target', 'mail');

// E-mail stand-in: each mail is written to <mailDir>/<recipient>.txt instead of being sent.
const emailAdapter = {
  sendMail({ to, subject, text }) {
    fs.mkdirSync(mailDir, { recursive: true });
    fs.appendFileSync(path.join(mailDir, to + '.txt'), `Subject: ${subject}\n\n${text}\n`);
    return Promise.resolve();
  },
};

// Facebook sign-in stand-in: Facebook's service is not rebuilt; authData with an id and an
// access_token is accepted.
const facebookAdapter = {
  validateAppId() {
    return Promise.resolve();
  },
  validateAuthData(authData) {
    if (authData && authData.id && authData.access_token) {
      return Promise.resolve();
    }
    return Promise.reject(new Error('Facebook auth is invalid for this user.'));
  },
};

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/zenvaza',
    appId: 'zenvaza',
    clientKey: 'zenvaza-client',
    masterKey: process.env.MASTER_KEY || 'zenvaza-master',
    serverURL,
    publicServerURL: serverURL,
    appName: 'Zenvaza',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    encodeParseObjectInCloudFunction: true,
    allowClientClassCreation: true,
    filesAdapter: new FSFilesAdapter(),
    emailAdapter,
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
    auth: { facebook: facebookAdapter },
  });
  await server.start();
  const app = express();
  // parse-server answers an unknown reset address with OBJECT_NOT_FOUND (101); Parse's clients
  // know that answer as EMAIL_NOT_FOUND (205).
  app.use('/parse/requestPasswordReset', (req, res, next) => {
    const json = res.json.bind(res);
    res.json = body => json(body && body.code === 101 ? { ...body, code: 205 } : body);
    next();
  });
  app.use('/parse', server.app);
  app.listen(1337, '127.0.0.1', () => console.log('parse-server listening on ' + serverURL));
}

main().catch(error => {
  console.error(error);
  process.exit(1);
});
