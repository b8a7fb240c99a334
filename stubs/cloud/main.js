// The app's cloud code, written from what the app sends and reads back (ParseHelper and the
// screens). Every person has a groupId: a user who signs up with an e-mail and every Contact
// with that e-mail share it.

// The groupId of the person with this e-mail: that of the user who signed up with it or of a
// Contact which lists it, else a new one.
async function groupIdOfEmail(email) {
  if (email) {
    const user = await new Parse.Query(Parse.User).equalTo('email', email.toLowerCase()).first({ useMasterKey: true });
    if (user && user.get('groupId')) {
      return user.get('groupId');
    }
    const query = new Parse.Query('Contact');
    query.matches('emails', '(^|,)' + email.toLowerCase().replace(/[.*+?^${}()|[\]\\]/g, '\\$&') + '(,|$)');
    const contact = await query.first({ useMasterKey: true });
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
  const existing = await ownContacts(user).equalTo('groupId', groupId).first({ useMasterKey: true });
  if (existing) {
    const message = JSON.stringify({ objectId: existing.id, groupId });
    throw new Parse.Error(142, JSON.stringify({ code: '142', message }));
  }
  const contact = new Parse.Object('Contact');
  for (const key of ['firstName', 'lastName', 'gender', 'thumbnail', 'phones']) {
    if (person[key] != null) contact.set(key, person[key]);
  }
  contact.set({ emails, interest: !!person.interest, groupId, matched: false, owner: user });
  contact.setACL(new Parse.ACL(user));
  return contact.save(null, { useMasterKey: true });
});

// The caller stops (blockUser) or starts again (unblockUser) seeing that person.
Parse.Cloud.define('blockUser', async request => {
  const user = requireUser(request);
  const query = new Parse.Query('Block').equalTo('user', user).equalTo('groupId', request.params.groupId);
  if (!(await query.first({ useMasterKey: true }))) {
    const block = new Parse.Object('Block');
    block.setACL(new Parse.ACL());
    await block.save({ user, groupId: request.params.groupId }, { useMasterKey: true });
  }
  return 'blocked';
});

Parse.Cloud.define('unblockUser', async request => {
  const user = requireUser(request);
  const query = new Parse.Query('Block').equalTo('user', user).equalTo('groupId', request.params.groupId);
  await Parse.Object.destroyAll(await query.find({ useMasterKey: true }), { useMasterKey: true });
  return 'unblocked';
});
