/*
 * Reads the device address book and saves the result to the local database through
 * ParseApplication.databaseHandler. It then reloads the shared ParseApplication.contacts list from
 * that database. The first run, while the saved-contacts preference is false, bulk-inserts
 * everything and sets the flag. Later runs match each device contact by cursor ID against
 * ParseApplication.contacts, updating matches and inserting the rest one by one. Progress goes to
 * an optional ResultReceiver as STATUS_RUNNING, STATUS_FINISHED or STATUS_ERROR.
 */
package com.zenvaza.ranosys.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.util.Log;

import com.zenvaza.ranosys.ParseApplication;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;

import java.util.ArrayList;

public class ContactService extends IntentService {
    private static final String TAG = "ContactService";
    /**
     * These three codes are passed as the resultCode of ResultReceiver.send, so the receiving side
     * tells progress, completion and failure apart by these values.
     */
    public final static int STATUS_RUNNING = 0;
    public final static int STATUS_FINISHED = 1;
    public final static int STATUS_ERROR = 2;

    /**
     * Filled by getContactsFromDevice and then read by onHandleIntent, which stores its entries
     * and matches them against the shared list.
     */
    ArrayList<ContactsWrapper> deviceContacts = new ArrayList<>();

    public ContactService() {
        // IntentService uses this name for its worker thread, so onHandleIntent runs off the main
        // thread.
        super(ContactService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver is optional; every send below is guarded by a null check, so the work still
        // runs when no receiver is given.
        final ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle bundle = new Bundle();

        if (intent != null) {
            try {
                getContactsFromDevice();
            } catch (RuntimeException e) {
                // The device's contacts could not be read: STATUS_ERROR with the reason under
                // EXTRA_TEXT, and the stored contacts stay as they were.
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
                return;
            }
            // The saved-contacts preference chooses the path: true means the database already
            // holds contacts, so each one is merged; false means a one-time bulk insert.
            if (GlobalSingleton.getInstance().getSavePreference().get_contactsSaved()) {
                // Incremental path: each device contact is looked up by a linear scan of the
                // shared list. For example, a device contact with cursor ID "42" is updated if
                // some entry already has "42" and inserted otherwise. STATUS_RUNNING is sent once
                // per device contact.
                for (int i = 0; i < deviceContacts.size(); i++) {
                    boolean contact_exist=false;
                    for(ContactsWrapper serverList : ParseApplication.contacts)
                    {
                        // equals is called on the shared list's ID, so every entry in
                        // ParseApplication.contacts needs a non-null cursor ID. Database rows
                        // whose contact is no longer on the device are left untouched here.
                        if(serverList.getCursor_ID().equals(deviceContacts.get(i).getCursor_ID()))
                        {
                            contact_exist=true;
                            break;
                        }
                        else
                            contact_exist=false;
                    }
                    if(contact_exist)
                        ParseApplication.databaseHandler.updateContact(deviceContacts.get(i));
                    else
                        ParseApplication.databaseHandler.insertSingleContact(deviceContacts.get(i));
                    if (receiver != null) {
                        receiver.send(STATUS_RUNNING, bundle);
                    }
                }
            } else {
                // The bulk path reports STATUS_RUNNING only once, before the single insertContacts
                // call.
                if (receiver != null) {
                    receiver.send(STATUS_RUNNING, bundle);
                }
                Log.d("Contact list size =>", deviceContacts.size() + "");
                ParseApplication.databaseHandler.insertContacts(deviceContacts);
                // The flag is set only after the insert returns, so the next run takes the merging
                // path above.
                GlobalSingleton.getInstance().getSavePreference().store_contactsSaved(true);
            }
            // The shared list is cleared and refilled in place rather than reassigned. Any code
            // holding a reference to ParseApplication.contacts therefore sees the reloaded rows.
            ArrayList<ContactsWrapper> newList = ParseApplication.databaseHandler.getAllContacts();
            ParseApplication.contacts.clear();
            ParseApplication.contacts.addAll(newList);
            if (receiver != null) {
                receiver.send(STATUS_FINISHED, bundle);
            }

        }
    }
        /**
         * Walks visible contacts in name order and runs one email query per contact. It skips
         * contacts with no email and runs a phone query only when HAS_PHONE_NUMBER is non-zero. It
         * attaches the thumbnail URI when present and appends each kept contact to deviceContacts.
         */
        private void getContactsFromDevice() {

            String _ID = ContactsContract.Contacts._ID;
            String PHOTO_THUMBNAIL_URI = ContactsContract.Contacts.PHOTO_THUMBNAIL_URI;
            String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
            String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

            Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
            String NUMBER = ContactsContract.CommonDataKinds.Phone.DATA1;

            Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
            String DATA = ContactsContract.CommonDataKinds.Email.DATA1;

            ContentResolver contentResolver = getContentResolver();
            Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
            // Only four columns are projected, and rows are sorted by the upper-cased display name
            // so ordering ignores letter case.
            Cursor cursor = contentResolver.query(CONTENT_URI,
                    new String[]{_ID, DISPLAY_NAME, HAS_PHONE_NUMBER, PHOTO_THUMBNAIL_URI},
                    ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'"
                    + "=1"
                    , null,
                    "UPPER("+DISPLAY_NAME + ") ASC");

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContactsWrapper contactsWrapper = new ContactsWrapper();
                    String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
                    String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                    contactsWrapper.setName(name);
                    contactsWrapper.setCursor_ID(contact_id);

                    // The email query comes before the skip check below, so a contact without
                    // email costs no phone query.
                    Cursor emailCursor = contentResolver.query(EmailCONTENT_URI, null,
                            EmailCONTACT_ID + " = ?", new String[]{contact_id}, null);

                    ArrayList<String> emailArray = new ArrayList<>();
                    while (emailCursor.moveToNext()) {
                        String email = emailCursor.getString(emailCursor.getColumnIndex(DATA));
                        emailArray.add(email);
                    }
                    contactsWrapper.setEmail(emailArray);
                    emailCursor.close();

                    // Contacts without any e-mail address are skipped
                    if(contactsWrapper.getEmail().size()==0)
                        continue;

                    // HAS_PHONE_NUMBER arrives as text and is parsed. When it is 0, no phone query
                    // runs and setMobileNumber is never called for this contact.
                    int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));
                    if (hasPhoneNumber != 0) {
                        Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null,
                                Phone_CONTACT_ID + " = ?", new String[]{contact_id}, null);
                        ArrayList<String> mobileArray = new ArrayList<>();
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                            mobileArray.add(phoneNumber);
                        }
                        contactsWrapper.setMobileNumber(mobileArray);
                        phoneCursor.close();
                    }

                    // The thumbnail URI column may be null; only a non-null value is stored on the
                    // wrapper.
                    String image_uri = cursor.getString(cursor.
                            getColumnIndex(PHOTO_THUMBNAIL_URI));
                    if (image_uri != null) {
                        System.out.println(Uri.parse(image_uri));
                        contactsWrapper.setImg(image_uri);
                    }

                    // Only contacts with at least one email address reach this add.
                    deviceContacts.add(contactsWrapper);
                }
            }
            cursor.close();
        }

    }
