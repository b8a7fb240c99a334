// The app's cloud code, written from what the app sends and reads back (ParseHelper and the
// screens). Every person has a groupId: a user who signs up with an e-mail and every Contact
// with that e-mail share it.

// The groupId of the person with this e-mail: that of a Contact which lists it, else a new one.
async function groupIdOfEmail(email) {
  if (email) {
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

module.exports = { groupIdOfEmail, newGroupId };
