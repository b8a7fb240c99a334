// The app's cloud code, written from what the app sends and reads back (ParseHelper and the
// screens). Every person has a groupId: a user who signs up with an e-mail and every Contact
// with that e-mail share it.

const master = { useMasterKey: true };

// The groupId of the person with this e-mail: that of the user who signed up with it or of a
// Contact which lists it, else a new one.
async function groupIdOfEmail(email) {
  if (email) {
    const user = await new Parse.Query(Parse.User).equalTo('email', email.toLowerCase()).first(master);
    if (user && user.get('groupId')) {
      return user.get('groupId');
    }
    const query = new Parse.Query('Contact');
    query.matches('emails', '(^|,)' + email.toLowerCase().replace(/[.*+?^${}()|[\]\\]/g, '\\$&') + '(,|$)');
    const contact = await query.first(master);
    if (contact && contact.get('groupId')) {
      return contact.get('groupId');
    }
  }
  return newGroupId();
}

function newGroupId() {
  return require('crypto').randomBytes(10).toString('hex');
}

Parse.Cloud.beforeSave(Parse.User, async request => {
  const user = request.object;
  if (!user.get('groupId')) {
    user.set('groupId', await groupIdOfEmail(user.get('email')));
  }
});

// The caller's own Contacts: readable and writable by the caller alone.
function ownContacts(user) {
  return new Parse.Query('Contact').equalTo('owner', user);
}

function requireUser(request) {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token');
  }
  return request.user;
}

// person: JSON text {firstName, lastName, interest, gender, thumbnail, emails, phones}. Saves a
// Contact of the caller for that person and returns it; a person the caller already has fails
// with 142 and, as JSON text, the existing Contact's objectId and groupId.
Parse.Cloud.define('newContact', async request => {
  const user = requireUser(request);
  const person = JSON.parse(request.params.person);
  const emails = person.emails ? String(person.emails).toLowerCase() : '';
  const groupId = await groupIdOfEmail(emails.split(',')[0]);
  const existing = await ownContacts(user).equalTo('groupId', groupId).first(master);
  if (existing) {
    const message = JSON.stringify({ objectId: existing.id, groupId });
    throw new Parse.Error(142, JSON.stringify({ code: '142', message }));
  }
  const contact = new Parse.Object('Contact');
  for (const key of ['firstName', 'lastName', 'gender', 'thumbnail', 'phones']) {
    contact.set(key, person[key] == null ? '' : person[key]);
  }
  contact.set({ emails, interest: !!person.interest, groupId, matched: false, owner: user });
  contact.setACL(new Parse.ACL(user));
  return contact.save(null, master);
});

// The caller stops (blockUser) or starts again (unblockUser) seeing that person.
Parse.Cloud.define('blockUser', async request => {
  const user = requireUser(request);
  const query = new Parse.Query('Block').equalTo('user', user).equalTo('groupId', request.params.groupId);
  if (!(await query.first(master))) {
    const block = new Parse.Object('Block');
    block.setACL(new Parse.ACL());
    await block.save({ user, groupId: request.params.groupId }, master);
  }
  return 'blocked';
});

Parse.Cloud.define('unblockUser', async request => {
  const user = requireUser(request);
  const query = new Parse.Query('Block').equalTo('user', user).equalTo('groupId', request.params.groupId);
  await Parse.Object.destroyAll(await query.find(master), master);
  return 'unblocked';
});


// The groupIds that this user has blocked.
async function blockedGroupIds(user) {
  const blocks = await new Parse.Query('Block').equalTo('user', user).find(master);
  return blocks.map(block => block.get('groupId'));
}

function userOfGroup(groupId) {
  return new Parse.Query(Parse.User).equalTo('groupId', groupId).first(master);
}

function fullName(person) {
  return [person.get('firstName'), person.get('lastName')].filter(Boolean).join(' ');
}

function parseDate(date) {
  return { __type: 'Date', iso: date.toISOString() };
}

// The sign-up form's M/d/yyyy as MM/dd/yyyy, or "".
function birthdate(user) {
  const parts = user && user.get('birthdate') ? user.get('birthdate').trim().split('/') : [];
  return parts.length === 3 ? parts[0].padStart(2, '0') + '/' + parts[1].padStart(2, '0') + '/' + parts[2] : '';
}

// matchMaking: JSON text {reasons, contactA, contactB}, two of the caller's Contacts.
Parse.Cloud.define('matchContacts', async request => {
  const user = requireUser(request);
  const { reasons, contactA, contactB } = JSON.parse(request.params.matchMaking);
  const a = await ownContacts(user).get(contactA, master);
  const b = await ownContacts(user).get(contactB, master);
  const matchMaking = new Parse.Object('MatchMaking');
  matchMaking.setACL(new Parse.ACL(user));
  await matchMaking.save({
    matchMaker: user, reasons, contactA: a, contactB: b,
    groupIdA: a.get('groupId'), groupIdB: b.get('groupId'), acceptedA: false, acceptedB: false,
  }, master);
  user.increment('matchMakingCount');
  await user.save(null, master);
  return matchMaking.id;
});

// The matchmakings that name the caller's group, as JSON text.
Parse.Cloud.define('matchMakingProposals', async request => {
  const user = requireUser(request);
  const groupId = user.get('groupId');
  const blocked = await blockedGroupIds(user);
  const query = Parse.Query.or(
    new Parse.Query('MatchMaking').equalTo('groupIdA', groupId),
    new Parse.Query('MatchMaking').equalTo('groupIdB', groupId));
  const rows = [];
  for (const matchMaking of await query.include(['matchMaker', 'contactA', 'contactB']).ascending('createdAt').find(master)) {
    const isA = matchMaking.get('groupIdA') === groupId;
    const proposed = matchMaking.get(isA ? 'contactB' : 'contactA');
    const maker = matchMaking.get('matchMaker');
    if (blocked.includes(proposed.get('groupId')) || blocked.includes(maker.get('groupId'))) continue;
    const proposedUser = await userOfGroup(proposed.get('groupId'));
    rows.push({
      matchMakingId: matchMaking.id,
      matchMakingReasons: matchMaking.get('reasons'),
      matchMakerName: fullName(maker),
      proposedName: fullName(proposed),
      proposedThumbnail: (proposedUser && proposedUser.get('thumbnail')) || proposed.get('thumbnail') || '',
      proposedBirthDate: birthdate(proposedUser),
      accepted: !!matchMaking.get(isA ? 'acceptedA' : 'acceptedB'),
      matchMakingDate: parseDate(matchMaking.createdAt),
    });
  }
  return JSON.stringify(rows);
});

// Marks the Contact matched; its lastMessage is '' until a message is sent.
function markMatched(contact) {
  return contact.set({ matched: true, lastMessage: contact.get('lastMessage') || '' });
}

// The owner's Contact of that person, matched: the one it has, else a new one from the person's
// account.
async function matchedContact(owner, person) {
  let contact = await ownContacts(owner).equalTo('groupId', person.get('groupId')).first(master);
  if (!contact) {
    contact = new Parse.Object('Contact');
    contact.setACL(new Parse.ACL(owner));
    contact.set({
      owner, groupId: person.get('groupId'), firstName: person.get('firstName') || '',
      lastName: person.get('lastName') || '', emails: person.get('email') || '', interest: false,
      thumbnail: person.get('thumbnail') || '', gender: person.get('gender') || '',
      birthdate: person.get('birthdate') || '',
    });
  }
  return markMatched(contact);
}

// The caller's side accepts; the second acceptance makes the match.
Parse.Cloud.define('acceptMatchMaking', async request => {
  const user = requireUser(request);
  const matchMaking = await new Parse.Query('MatchMaking').include('matchMaker').get(request.params.matchMakingId, master);
  const side = matchMaking.get('groupIdA') === user.get('groupId') ? 'acceptedA'
    : matchMaking.get('groupIdB') === user.get('groupId') ? 'acceptedB' : null;
  if (!side) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Object not found.');
  }
  if (matchMaking.get(side)) {
    return 'accepted';
  }
  matchMaking.set(side, true);
  await matchMaking.save(null, master);
  if (matchMaking.get('acceptedA') && matchMaking.get('acceptedB')) {
    const maker = matchMaking.get('matchMaker');
    maker.increment('matchMakingSuccess');
    await maker.save(null, master);
    const a = await userOfGroup(matchMaking.get('groupIdA'));
    const b = await userOfGroup(matchMaking.get('groupIdB'));
    if (a && b) {
      await Parse.Object.saveAll([await matchedContact(a, b), await matchedContact(b, a)], master);
    }
  }
  return 'accepted';
});

// A request from the caller to that Contact's person to recommend a match.
Parse.Cloud.define('askToRecommend', async request => {
  const user = requireUser(request);
  const contact = await ownContacts(user).get(request.params.contact, master);
  const query = new Parse.Query('Request').equalTo('from', user).equalTo('toGroupId', contact.get('groupId'));
  let ask = await query.first(master);
  if (!ask) {
    ask = new Parse.Object('Request');
    ask.setACL(new Parse.ACL());
    ask.set({ from: user, toGroupId: contact.get('groupId') });
  }
  ask.set('askedAt', new Date());
  await ask.save(null, master);
  return ask.id;
});

// The requests made to the caller, as JSON text, with how many matchmakings the caller has made
// for each requester.
Parse.Cloud.define('matchMakingRequests', async request => {
  const user = requireUser(request);
  const blocked = await blockedGroupIds(user);
  const asks = await new Parse.Query('Request').equalTo('toGroupId', user.get('groupId')).include('from')
    .descending('askedAt').find(master);
  const rows = [];
  for (const ask of asks) {
    const from = ask.get('from');
    if (blocked.includes(from.get('groupId'))) continue;
    const proposalCount = await Parse.Query.or(
      new Parse.Query('MatchMaking').equalTo('groupIdA', from.get('groupId')),
      new Parse.Query('MatchMaking').equalTo('groupIdB', from.get('groupId'))).equalTo('matchMaker', user).count(master);
    rows.push({
      objectId: ask.id, groupId: from.get('groupId'), firstName: from.get('firstName') || '',
      lastName: from.get('lastName') || '', thumbnail: from.get('thumbnail') || '', email: from.get('email') || '',
      gender: from.get('gender') || '', requestDate: parseDate(ask.get('askedAt')), proposalCount,
    });
  }
  return JSON.stringify(rows);
});

// person: JSON text of fields to set on the caller's Contact. Interest shown by both people
// matches their Contacts of each other.
Parse.Cloud.define('updateContact', async request => {
  const user = requireUser(request);
  const contact = await ownContacts(user).get(request.params.contact, master);
  const person = JSON.parse(request.params.person);
  for (const key of ['firstName', 'lastName', 'gender', 'thumbnail', 'phones', 'interest']) {
    if (key in person) contact.set(key, person[key]);
  }
  const changed = [contact];
  const other = contact.get('interest') && await userOfGroup(contact.get('groupId'));
  const back = other && await ownContacts(other).equalTo('groupId', user.get('groupId')).first(master);
  if (back && back.get('interest')) {
    markMatched(contact);
    markMatched(back);
    changed.push(back);
  }
  await Parse.Object.saveAll(changed, master);
  return contact.id;
});

function conversation(groupA, groupB) {
  return Parse.Query.or(
    new Parse.Query('Message').equalTo('fromGroupId', groupA).equalTo('toGroupId', groupB),
    new Parse.Query('Message').equalTo('fromGroupId', groupB).equalTo('toGroupId', groupA));
}

// The messages between the caller and that person, oldest first, as JSON text.
Parse.Cloud.define('getConversation', async request => {
  const user = requireUser(request);
  const mine = user.get('groupId');
  const other = request.params.groupId;
  if ((await blockedGroupIds(user)).includes(other)) {
    return '[]';
  }
  const contact = await ownContacts(user).equalTo('groupId', other).first(master);
  const messages = await conversation(mine, other).ascending('createdAt').limit(1000).find(master);
  return JSON.stringify(messages.map(message => ({
    sender: message.get('fromGroupId') === mine,
    contactThumbnail: (contact && contact.get('thumbnail')) || '',
    contactGroupId: other,
    contactFirstName: (contact && contact.get('firstName')) || '',
    message: message.get('message'),
    sendOn: parseDate(message.createdAt),
  })));
});

// Stores the message to that Contact's person and sets lastMessage and lastMessageDate on both
// sides' Contacts.
Parse.Cloud.define('sendMessage', async request => {
  const user = requireUser(request);
  const contact = await ownContacts(user).get(request.params.contact, master);
  const message = new Parse.Object('Message');
  message.setACL(new Parse.ACL());
  await message.save({ fromGroupId: user.get('groupId'), toGroupId: contact.get('groupId'), message: request.params.message }, master);
  const last = { lastMessage: request.params.message, lastMessageDate: message.createdAt.getTime() };
  const other = await userOfGroup(contact.get('groupId'));
  const back = other && await ownContacts(other).equalTo('groupId', user.get('groupId')).first(master);
  await Parse.Object.saveAll([contact, back].filter(Boolean).map(side => side.set(last)), master);
  return message.id;
});
