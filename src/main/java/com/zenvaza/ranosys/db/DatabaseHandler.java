/*
 * Maps contact, recommendation, request and match-friend wrapper objects to and from rows of a
 * local SQLite database, and back again. Batch writers compile one statement, bind it for each
 * list item and commit the whole list in one transaction. Readers rebuild wrappers from cursors by
 * column index, and updates match rows by id, cursor_id, object_id or objectId and return how many
 * rows changed. Phone numbers and emails go through arrayToString and stringToArray as
 * comma-joined text. Most failures are logged to Crashlytics or printed and turned into an empty
 * list, null or 0 rather than thrown.
 */
package com.zenvaza.ranosys.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.crashlytics.android.Crashlytics;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.MatchFriendsWrapper;
import com.zenvaza.ranosys.wrapper.RecommendWrapper;
import com.zenvaza.ranosys.wrapper.RequestWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Helper for the local "Zenvaza" database with four tables: contacts, recommendations, requests and
 * chat. Most methods open the connection, do one job and close it again. Several readers use
 * SELECT * and read columns by position, so they depend on the column order in the CREATE
 * statements below.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Zenvaza";

    // Contacts table name
    private static final String TABLE_CONTACTS = "contacts";

    // Requests table name
    private static final String TABLE_REQUESTS = "requests";

    // Recommendation table name
    private static final String TABLE_RECOMMENDATIONS = "recommendations";

    // Recommendation table Columns names
    private static final String KEY_RECOMMENDATION_ID = "id";
    /**
     * Recommendation columns: id, matchMakingId, matchMakingReasons, matchMakerName, proposedName,
     * proposedThumbnail, accepted, accepted_iliketoo, matchMakingDate, iso, in that table order
     * (see CREATE_RECOMMENDATIONS_TABLE).
     */
    private static final String KEY_MATCHMAKING_ID = "matchMakingId";
    private static final String KEY_MATCHMAKINGREASONS = "matchMakingReasons";
    private static final String KEY_MATCHMAKERNAME = "matchMakerName";
    private static final String KEY_PROPOSEDNAME = "proposedName";
    private static final String KEY_PROPOSEDTHUMBNAIL = "proposedThumbnail";
    private static final String KEY_ACCEPTED = "accepted";
    private static final String KEY_ACCEPTED_ILIKETOO = "accepted_iliketoo";
    private static final String KEY_MATCHMAKINGDATE = "matchMakingDate";
    /**
     * Same column name as KEY_REQISO, but each is used only with its own table.
     */
    private static final String KEY_ISO = "iso";


    // Chat table name
    private static final String TABLE_CHAT = "chat";

    // Requests Table Columns names
    private static final String KEY_REQGROUP_ID = "groupId";
    /**
     * objectId is the natural key of a request: it is UNIQUE in the table and is what
     * updateRequests matches on.
     */
    private static final String KEY_REQOBJECT_ID = "objectId";
    private static final String KEY_FIRSTNAME = "firstName";
    private static final String KEY_LASTNAME = "lastName";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_PROPOSALCOUNT = "proposalCount";
    private static final String KEY_REQTHUMBNAIL = "thumbnail";
    private static final String KEY_REQEMAIL = "email";
    private static final String KEY_REQDATE = "requestDate";
    private static final String KEY_REQTYPE = "type";
    private static final String KEY_REQISO = "iso";
    private static final String KEY_REQREGISTEREDOBJECTID = "registered_objectid";

    // Contacts Table Columns names
    private static final String KEY_GROUP_ID = "group_id";
    /**
     * cursor_id is declared NOT NULL UNIQUE, so it is the key that insertContacts and
     * updateContact rely on to tell one contact from another.
     */
    private static final String KEY_CURSOR_ID = "cursor_id";
    private static final String KEY_ID = "id";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_NAME = "name";
    private static final String KEY_OBJECT_ID = "object_id";
    private static final String KEY_Email = "email";

    /**
     * KEY_ID, KEY_REQUEST_ID and KEY_CHAT_ID all resolve to "id", which is why
     * updateRequestRegisteredID can filter the requests table with KEY_ID.
     */
    private static final String KEY_REQUEST_ID = "id";
    private static final String KEY_CHAT_ID = "id";
    private static final String KEY_CHAT_GROUP_ID = "groupId";
    private static final String KEY_CHAT_OBJECT_ID = "objectId";
    private static final String KEY_CHAT_FIRSTNAME = "firstName";
    private static final String KEY_CHAT_LASTNAME = "lastName";
    private static final String KEY_CHAT_THUMBNAIL = "thumbnail";
    private static final String KEY_CHAT_BIRTHDATE = "birthdate";
    private static final String KEY_CHAT_LASTMESSAGEDATE = "lastMessageDate";
    private static final String KEY_CHAT_LASTMESSAGE = "lastMessage";
    /**
     * The chat message text is stored in the column named registered_objectid;
     * updateMatchFriendMessage writes it and getChatMessages reads it through this constant.
     */
    private static final String KEY_CHAT_MESSAGE = "registered_objectid";
    private static final String KEY_CHAT_MATCHED = "matched";

    private static final String KEY_FACEBOOK_ID = "facebookId";
    private static final String KEY_BLOCK = "block";
    private static final String KEY_MATCHED = "matched";
    private static final String KEY_IMG = "img";

    /**
     * Positional order used by every contacts reader: 0 id, 1 name, 2 phone_number, 3 cursor_id, 4
     * email, 5 object_id, 6 group_id, 7 facebookId, 8 img, 9 block, 10 matched. Inserting a column
     * anywhere but the end shifts those indexes.
     */
    private static final String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_NAME + " TEXT,"
            + KEY_PH_NO + " TEXT,"
            + KEY_CURSOR_ID + " TEXT NOT NULL UNIQUE,"
            + KEY_Email + " TEXT,"
            + KEY_OBJECT_ID + " TEXT,"
            + KEY_GROUP_ID + " TEXT,"
            + KEY_FACEBOOK_ID + " TEXT,"
            + KEY_IMG + " TEXT TEXT,"
            + KEY_BLOCK + " INTEGER,"
            + KEY_MATCHED + " INTEGER"
            + ")";

    private static final String CREATE_RECOMMENDATIONS_TABLE = "CREATE TABLE " + TABLE_RECOMMENDATIONS + "("
            + KEY_RECOMMENDATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MATCHMAKING_ID + " TEXT,"
            + KEY_MATCHMAKINGREASONS + " TEXT,"
            + KEY_MATCHMAKERNAME + " TEXT,"
            + KEY_PROPOSEDNAME + " TEXT,"
            + KEY_PROPOSEDTHUMBNAIL + " TEXT,"
            + KEY_ACCEPTED + " INTEGER,"
            + KEY_ACCEPTED_ILIKETOO + " INTEGER,"
            + KEY_MATCHMAKINGDATE + " INTEGER,"
            + KEY_ISO + " TEXT"

            + ")";


    /**
     * Positional order read by getAllRequests and getRequestWrapper: 0 id, 1 groupId, 2 objectId,
     * 3 firstName, 4 lastName, 5 gender, 6 proposalCount, 7 thumbnail, 8 email, 9 requestDate, 10
     * type, 11 iso, 12 registered_objectid.
     */
    private static final String CREATE_REQUEST_TABLE = "CREATE TABLE " + TABLE_REQUESTS + "("
            + KEY_REQUEST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_REQGROUP_ID + " TEXT,"
            + KEY_REQOBJECT_ID + " TEXT NOT NULL UNIQUE,"
            + KEY_FIRSTNAME + " TEXT,"
            + KEY_LASTNAME + " TEXT,"
            + KEY_GENDER + " TEXT,"
            + KEY_PROPOSALCOUNT + " INTEGER,"
            + KEY_REQTHUMBNAIL + " TEXT,"
            + KEY_REQEMAIL + " TEXT,"
            + KEY_REQDATE + " TEXT,"
            + KEY_REQTYPE + " TEXT,"
            + KEY_REQISO + " TEXT,"
            + KEY_REQREGISTEREDOBJECTID + " TEXT"
            + ")";

    /**
     * Positional order read by getAllMatchFriends: 0 id, 1 objectId, 2 groupId, 3 firstName, 4
     * lastName, 5 thumbnail, 6 birthdate, 7 lastMessageDate, 8 lastMessage, 9 matched, 10
     * registered_objectid. objectId is UNIQUE, which insertMatchFriends depends on to detect an
     * existing row.
     */
    private static final String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHAT + "("
            + KEY_CHAT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_CHAT_OBJECT_ID + " TEXT NOT NULL UNIQUE,"
            + KEY_CHAT_GROUP_ID + " TEXT,"
            + KEY_CHAT_FIRSTNAME + " TEXT,"
            + KEY_CHAT_LASTNAME + " TEXT,"
            + KEY_CHAT_THUMBNAIL + " TEXT,"
            + KEY_CHAT_BIRTHDATE + " TEXT,"
            + KEY_CHAT_LASTMESSAGEDATE + " TEXT,"
            + KEY_CHAT_LASTMESSAGE + " TEXT,"
            + KEY_CHAT_MATCHED + " INTEGER,"
            + KEY_CHAT_MESSAGE + " TEXT"
            + ")";

    public DatabaseHandler(Context context) {
        // A null CursorFactory gives the platform's default cursors; the database file is named by
        // DATABASE_NAME and versioned by DATABASE_VERSION.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created; all four tables are made in the same
        // call.
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_RECOMMENDATIONS_TABLE);
        db.execSQL(CREATE_REQUEST_TABLE);
        db.execSQL(CREATE_CHAT_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops every table and rebuilds it through onCreate, so all locally
        // stored contacts, requests, recommendations and chats are lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECOMMENDATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUESTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        onCreate(db);
    }


    // Adding new contact
    void addContact(ContactsWrapper contact) {
        // Only name, phone_number and cursor_id are filled; the other columns stay NULL. With a
        // duplicate cursor_id the UNIQUE constraint fails and SQLiteDatabase.insert reports it by
        // returning -1 instead of throwing.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName()); // Contact Name
        values.put(KEY_PH_NO, arrayToString(contact.getMobileNumber())); // Contact Phone
        values.put(KEY_CURSOR_ID, contact.getCursor_ID());

        // Inserting Row
        db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
    }

    public void insertContacts(ArrayList<ContactsWrapper> arrayList)
    {
        // The column order here must match the bind indexes 1 to 10 below, not the table's
        // declared order.
        String sql = "insert into "+TABLE_CONTACTS+" (cursor_id, name, phone_number, email, object_id, group_id, facebookId, img, block, matched) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        SQLiteDatabase db = this.getWritableDatabase();
        // Wrapping the whole batch in one transaction makes it a single commit instead of one per
        // row.
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);
        for (int i = 0; i < arrayList.size(); i++){
            try {
            stmt.bindString(1, arrayList.get(i).getCursor_ID());
            stmt.bindString(2, arrayList.get(i).getName());
            stmt.bindString(3, arrayToString(arrayList.get(i).getMobileNumber()));
            stmt.bindString(4, arrayToString(arrayList.get(i).getEmail()));
            // object_id, group_id and facebookId start as empty strings; updateContactObjectId
            // later fills object_id and group_id by row id.
            stmt.bindString(5,"");
            stmt.bindString(6,"");
            stmt.bindString(7,"");
            stmt.bindString(8, arrayList.get(i).getImg() != null ? arrayList.get(i).getImg() : "");
            // Booleans are stored as 1 or 0, and the readers turn them back with getLong(...) !=
            // 0.
            stmt.bindLong(9,arrayList.get(i).isBlock() ? 1 : 0);
            stmt.bindLong(10,arrayList.get(i).isMatched() ? 1 : 0);
                // A duplicate cursor_id raises a constraint exception, and a contact with no
                // name makes bindString throw. Either is caught so that row is skipped and the
                // rest of the batch still commits.
                stmt.executeInsert();
            } catch (SQLiteException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Clearing the bindings keeps a value from one contact from leaking into the next when
            // the statement is reused.
            stmt.clearBindings();

        }
        // Marked successful even when some rows failed, so every row that did insert is kept.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }



    // Adding new contact
    public void insertSingleContact(ContactsWrapper contacts) {
        String sql = "insert into "+TABLE_CONTACTS+" (cursor_id, name, phone_number, email, object_id, group_id, facebookId, img, block, matched) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        // Two levels of handling: an SQLiteException from the insert itself, such as a duplicate
        // cursor_id, is swallowed and the transaction still commits; any other exception, such as
        // a null name rejected by bindString, skips setTransactionSuccessful so endTransaction
        // rolls back.
        try {
            SQLiteStatement stmt = db.compileStatement(sql);
            stmt.bindString(1, contacts.getCursor_ID());
            stmt.bindString(2, contacts.getName());
            stmt.bindString(3, arrayToString(contacts.getMobileNumber()));
            stmt.bindString(4, arrayToString(contacts.getEmail()));
            stmt.bindString(5, "");
            stmt.bindString(6, "");
            stmt.bindString(7, "");
            stmt.bindString(8, contacts.getImg() != null ? contacts.getImg() : "");
            stmt.bindLong(9, contacts.isBlock() ? 1 : 0);
            stmt.bindLong(10, contacts.isMatched() ? 1 : 0);

            try {
                stmt.executeInsert();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            stmt.clearBindings();

            db.setTransactionSuccessful();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        } finally {
            // Runs in every case so the transaction is always ended and the connection closed.
            db.endTransaction();
            db.close();
        }
    }

    // Getting single contact
    public ContactsWrapper getContact(int id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // Queries ten columns by name, so this reader does not depend on the table's column
            // order.
            cursor = db.query(TABLE_CONTACTS, new String[]{KEY_ID,
                            KEY_NAME, KEY_PH_NO, KEY_CURSOR_ID, KEY_Email, KEY_OBJECT_ID, KEY_GROUP_ID, KEY_FACEBOOK_ID, KEY_IMG, KEY_BLOCK}, KEY_ID + "=?",
                    new String[]{String.valueOf(id)}, null, null, null, null);
            // When no row has this id, moveToFirst returns false and the getString below throws;
            // the catch then turns that into a null result.
            if (cursor != null)
                cursor.moveToFirst();
            // The wrapper is built only from id, name and phone_number; the other queried columns
            // are ignored here.
            ContactsWrapper contactsWrapper = new ContactsWrapper(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2));
            return contactsWrapper;
        }catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }


    }

    // Getting single contact
    public ContactsWrapper getContactFromGroupId(String groupId) {

        // Returns a wrapper with empty name and url when no contact has this group_id; with
        // several matches only the first row is used.
        SQLiteDatabase db = this.getReadableDatabase();
        String name = "";
        String url = "";

        Cursor cursor = db.query(TABLE_CONTACTS, new String[]{KEY_NAME, KEY_IMG}, KEY_GROUP_ID + "=?",
                new String[]{groupId}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            name = cursor.getString(0);
            url = cursor.getString(1);
        }
        if (cursor != null)
            cursor.close();
        ContactsWrapper contactsWrapper = new ContactsWrapper(name, url);
        return contactsWrapper;
    }

    // Getting All Contacts
    public ArrayList<ContactsWrapper> getAllContacts() {
        ArrayList<ContactsWrapper> contactList = new ArrayList<ContactsWrapper>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " ORDER BY name COLLATE NOCASE ASC";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ContactsWrapper contact = new ContactsWrapper();

                    // Every column read here follows the positional order noted at
                    // CREATE_CONTACTS_TABLE.
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setName(cursor.getString(1));
                    // Turns the stored comma-joined text back into a list; a NULL column gives an
                    // empty list.
                    contact.setMobileNumber(stringToArray(cursor.getString(2)));

                    contact.setCursor_ID(cursor.getString(3));
                    contact.setEmail(stringToArray(cursor.getString(4)));
                    contact.setObjectId(cursor.getString(5));
                    contact.setGroupId(cursor.getString(6));
                    contact.setFacebookId(cursor.getString(7));
                    contact.setImg(cursor.getString(8));
                    contact.setIsBlock(cursor.getLong(9) != 0);
                    contact.setIsMatched(cursor.getLong(10) != 0);

                    // Adding contact to list
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
            // return contact list
            return contactList;
        } catch (Exception e) {
            Crashlytics.logException(e);
            // On any failure the caller gets an empty list, never null.
            return contactList = new ArrayList<ContactsWrapper>();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

    }


    // Getting All Blocked Contacts
    public ArrayList<ContactsWrapper> getAllBlockedContacts() {
        ArrayList<ContactsWrapper> contactList = new ArrayList<ContactsWrapper>();
        // Select All Query
        String selectQuery = "SELECT  * FROM contacts where block = 1 ORDER BY name COLLATE NOCASE ASC";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ContactsWrapper contact = new ContactsWrapper();

                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setName(cursor.getString(1));
                    contact.setMobileNumber(stringToArray(cursor.getString(2)));
                    contact.setCursor_ID(cursor.getString(3));
                    contact.setEmail(stringToArray(cursor.getString(4)));
                    contact.setObjectId(cursor.getString(5));
                    contact.setGroupId(cursor.getString(6));
                    contact.setFacebookId(cursor.getString(7));
                    contact.setImg(cursor.getString(8));
                    contact.setIsBlock(cursor.getLong(9) != 0);
                    contact.setIsMatched(cursor.getLong(10) != 0);

                    // Adding contact to list
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }

            // return contact list
            return contactList;
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Unlike getAllContacts, a failure here returns null, so callers must check for it.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    // Getting All Matched Contacts
    public ArrayList<ContactsWrapper> getAllMatchedContacts() {
        ArrayList<ContactsWrapper> contactList = new ArrayList<ContactsWrapper>();

        // Rows whose matched flag is 1, case-insensitively sorted by name; there is no catch here,
        // so a database error reaches the caller.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where matched = 1 ORDER BY name COLLATE NOCASE ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ContactsWrapper contact = new ContactsWrapper();

                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setName(cursor.getString(1));
                contact.setMobileNumber(stringToArray(cursor.getString(2)));
                contact.setCursor_ID(cursor.getString(3));
                contact.setEmail(stringToArray(cursor.getString(4)));
                contact.setObjectId(cursor.getString(5));
                contact.setGroupId(cursor.getString(6));
                contact.setFacebookId(cursor.getString(7));
                contact.setImg(cursor.getString(8));
                contact.setIsBlock(cursor.getLong(9) != 0);
                contact.setIsMatched(cursor.getLong(10) != 0);

                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }


    // Updating single contact ObjectId
    public int updateContactObjectId(ContactsWrapper contact) {
        SQLiteDatabase db = null;
        int update = 0;
        try
        {
            // Matches by the local row id and writes only object_id and group_id; returns the
            // number of rows changed, or 0 if none matched or an error was logged.
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_OBJECT_ID, contact.getObjectId());
            values.put(KEY_GROUP_ID, contact.getGroupId());

            // updating row
            update = db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(contact.getId())});
        }catch (Exception e)
        {
            Crashlytics.logException(e);
        }finally {
            if(db!=null)
                db.close();
        }
        return update;
    }


    // Updating single contact Matched
    public int updateContactMatched(String objectId, boolean isMatched) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Every contact sharing this object_id is updated, and the return value counts all of
        // them.
        values.put(KEY_MATCHED, isMatched ? 1 : 0);

        // updating row
        int update = db.update(TABLE_CONTACTS, values, KEY_OBJECT_ID + " = ?",
                new String[]{objectId});


        return update;
    }

    // Updating single contact Block
    public int updateContactBlock(ContactsWrapper contact) {
        SQLiteDatabase db = null;
        int update = 0;
        try
        {

            // Writes only the block flag, matched by row id, and returns the number of rows
            // changed, 0 on error.
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_BLOCK, contact.isBlock() ? 1 : 0);

            // updating row
            update = db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(contact.getId())});

        }catch (Exception e)
        {
            Crashlytics.logException(e);
        }finally {
            if(db!=null)
                db.close();
        }

        return update;
    }

    // Updating single contact
    public int updateContact(ContactsWrapper contact) {
        SQLiteDatabase db = null;
        int update = 0;
        try
        {
             // Matches by cursor_id rather than id, refreshing name, phone numbers and emails;
             // returns 0 when no contact has that cursor_id.
             db = this.getWritableDatabase();
            // updating row
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, contact.getName());
            values.put(KEY_PH_NO, arrayToString(contact.getMobileNumber()));
            values.put(KEY_Email, arrayToString(contact.getEmail()));

             update = db.update(TABLE_CONTACTS, values, KEY_CURSOR_ID + " = ?",
                    new String[]{String.valueOf(contact.getCursor_ID())});
        }catch (Exception e)
        {
            Crashlytics.logException(e);
        }finally {
            if(db!=null)
                db.close();
        }
        return update;
    }

    // Deleting single contact
    public void deleteContact(String id) {
        // The id string is passed as a bound argument and compared with the integer primary key.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    // Getting contacts Count
    public int getContactsCount() {
        // Counts by loading all rows into a cursor and reading its size.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    // converting ArrayList to String
    public String arrayToString(ArrayList<String> array) {
        // Joins with commas by stripping List.toString's brackets and tightening its separators:
        // ["123", "456"] prints "[123, 456]" and ends as "123,456". A null or empty list gives "".
        // Any "[" or "]" inside an element is removed as well.
        String strSeperator = "";
        if (array != null && array.size() > 0) {
            String phoneNumber = array.toString();
            strSeperator = phoneNumber.replace("[", "");
            strSeperator = strSeperator.replace("]", "");

            strSeperator =strSeperator.replace(", ", ",");
        }

        return strSeperator;

    }

    // converting String to ArrayList
    public ArrayList<String> stringToArray(String commaseperatedvalues) {
        // Inverse of arrayToString: "123,456" becomes ["123", "456"]; null or "" gives an empty
        // list. String.split drops trailing empty parts, so "123,," also gives ["123"], and an
        // element that contained a comma comes back split in two.
        ArrayList<String> phoneNmber = new ArrayList<>();
        if (commaseperatedvalues != null && commaseperatedvalues.length() > 0) {
            List<String> obj = Arrays.asList(commaseperatedvalues.split(","));
            if (obj.size() > 0) {
                phoneNmber.addAll(obj);
            }
        }

        return phoneNmber;

    }

    // Adding new Recommendation
    public void insertRecommendation(ArrayList<RecommendWrapper> recommendWrapper) {

        // The matchMakingDate value is bound as text even though the column is declared INTEGER.
        // As in insertRequests, each row is inserted in its own try, so a row with a null value
        // is skipped and the rest of the batch still commits.
        String sql = "insert into "+TABLE_RECOMMENDATIONS+" (matchMakingId, matchMakingReasons, matchMakerName, proposedName, proposedThumbnail, accepted, accepted_iliketoo, matchMakingDate, iso) values (?, ?, ?, ?, ?, ?, ?, ?, ?);";

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);

        for (int i = 0; i < recommendWrapper.size(); i++){
            try {
            stmt.bindString(1, recommendWrapper.get(i).getMatchMakingId());
            stmt.bindString(2, recommendWrapper.get(i).getMatchMakingReasons());
            stmt.bindString(3, recommendWrapper.get(i).getMatchMakerName());
            stmt.bindString(4, recommendWrapper.get(i).getProposedName());
            stmt.bindString(5, recommendWrapper.get(i).getProposedThumbnail());
            stmt.bindLong(6, recommendWrapper.get(i).isAccepted() ?  1 : 0);
            stmt.bindLong(7, recommendWrapper.get(i).isAccepted() ?  1 : 0);
            stmt.bindString(8, recommendWrapper.get(i).getMatchMakingDate().toString());
            stmt.bindString(9, recommendWrapper.get(i).getIso());
            stmt.executeInsert();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            stmt.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }



    // Updating Recommendation Accepted
    public int updateRecommnedationAccepted(RecommendWrapper recommendWrapper) {

        // Sets only the accepted_iliketoo column, by recommendation id; the accepted column is
        // left unchanged.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ACCEPTED_ILIKETOO, recommendWrapper.isAccepted() ? 1 : 0);

        // updating row
        int update = db.update(TABLE_RECOMMENDATIONS, values, KEY_RECOMMENDATION_ID + " = ?",
                new String[]{String.valueOf(recommendWrapper.getId())});

        return update;

    }

    public void insertRequests(ArrayList<RequestWrapper> requestWrapper) {

        // The bind indexes follow this column list: 9 requestDate, 10 type, 11 iso, 12
        // registered_objectid.
        String sql = "insert into "+TABLE_REQUESTS+" (groupId, objectId, firstName, lastName, gender, proposalCount, thumbnail, email, requestDate, type, iso, registered_objectid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        // One compiled statement is reused for the whole list inside one transaction.
        SQLiteStatement stmt = db.compileStatement(sql);

        for (int i = 0; i < requestWrapper.size(); i++){

            // A duplicate objectId breaks the UNIQUE constraint and throws here; the row is
            // skipped while the others still commit. Existing requests are changed through
            // updateRequests instead.
            try {

                stmt.bindString(1, requestWrapper.get(i).getGroupId());
                stmt.bindString(2, requestWrapper.get(i).getObjectId());
                stmt.bindString(3, requestWrapper.get(i).getFirstName());
                stmt.bindString(4, requestWrapper.get(i).getLastName());
                stmt.bindString(5, requestWrapper.get(i).getGender());
                stmt.bindLong(6, requestWrapper.get(i).getProposalCount());
                stmt.bindString(7, requestWrapper.get(i).getThumbnail() != null ? requestWrapper.get(i).getThumbnail() : "");
                stmt.bindString(8, requestWrapper.get(i).getEmail() != null ? requestWrapper.get(i).getEmail() : "");
                // Stored as the text form of the date object; both readers parse this column back
                // with new JSONObject(...).
                stmt.bindString(9, requestWrapper.get(i).getRequestDate().toString() );
                // Index 10 is the type column, so it holds the iso value; the readers read index
                // 10 into setIso and index 11 into setType, so each value comes back to its own
                // field.
                stmt.bindString(10, requestWrapper.get(i).getIso());
                stmt.bindString(11, requestWrapper.get(i).getType());
                // registered_objectid starts empty and is filled later by
                // updateRequestRegisteredID.
                stmt.bindString(12, "");
                stmt.executeInsert();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

            stmt.clearBindings();

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }


    public void updateRequests(ArrayList<RequestWrapper> requestWrapper) {

        // Only rows that already exist are changed; an objectId with no row gives an update count
        // of 0 and nothing is inserted. objectId is set to its own value, since it is also the
        // match key.
        String sql = "update "+TABLE_REQUESTS+" set groupId = ? , objectId = ? , firstName = ? , lastName = ? , gender = ? , proposalCount = ? , thumbnail = ? , email = ? , requestDate = ? , type = ? , iso = ? where objectId = ? ;";

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);

        for (int i = 0; i < requestWrapper.size(); i++){

            try {

                stmt.bindString(1, requestWrapper.get(i).getGroupId());
                // Index 2 and index 12 both carry the same objectId, one as the new value and one
                // as the WHERE key.
                stmt.bindString(2, requestWrapper.get(i).getObjectId());
                stmt.bindString(3, requestWrapper.get(i).getFirstName());
                stmt.bindString(4, requestWrapper.get(i).getLastName());
                stmt.bindString(5, requestWrapper.get(i).getGender());
                stmt.bindLong(6, requestWrapper.get(i).getProposalCount());
                stmt.bindString(7, requestWrapper.get(i).getThumbnail() != null ? requestWrapper.get(i).getThumbnail() : "");
                stmt.bindString(8, requestWrapper.get(i).getEmail() != null ? requestWrapper.get(i).getEmail() : "");
                stmt.bindString(9, requestWrapper.get(i).getRequestDate().toString());
                stmt.bindString(10, requestWrapper.get(i).getIso());
                stmt.bindString(11, requestWrapper.get(i).getType());
                // registered_objectid is left out, so a value set by updateRequestRegisteredID
                // survives this call.
                stmt.bindString(12, requestWrapper.get(i).getObjectId());
                long resultInsert = stmt.executeUpdateDelete();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

            stmt.clearBindings();

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }


    public int updateRequestRegisteredID(RequestWrapper requestWrapper) {
        SQLiteDatabase db = null;
        int update = 0;
        try
        {
             // Matches the request by its local row id and writes only registered_objectid;
             // returns the number of rows changed, 0 on error.
             db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(KEY_REQREGISTEREDOBJECTID, requestWrapper.getRegisterdObjectID());

            // updating row
            update = db.update(TABLE_REQUESTS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(requestWrapper.getId())});

        }catch (Exception e)
        {
            Crashlytics.logException(e);
        }finally {
            if(db!=null)
                db.close();
        }
        return update;
    }

    public ArrayList<RequestWrapper> getAllRequests() {
        ArrayList<RequestWrapper> requestList = new ArrayList<RequestWrapper>();

        String selectQuery = "SELECT  * FROM " + TABLE_REQUESTS;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {

            db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    RequestWrapper contact = new RequestWrapper();

                    // Indexes follow the positional order noted at CREATE_REQUEST_TABLE.
                    contact.setId(cursor.getString(0));
                    contact.setGroupId(cursor.getString(1));
                    contact.setObjectId(cursor.getString(2));
                    contact.setFirstName(cursor.getString(3));
                    contact.setLastName(cursor.getString(4));
                    contact.setGender(cursor.getString(5));
                    contact.setProposalCount(cursor.getInt(6));
                    contact.setThumbnail(cursor.getString(7));
                    contact.setEmail(cursor.getString(8));
                    // A requestDate that is not valid JSON text only leaves the date unset; the
                    // request is still added to the list.
                    try {
                        contact.setRequestDate(new JSONObject(cursor.getString(9)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    contact.setIso(cursor.getString(10));
                    contact.setType(cursor.getString(11));
                    contact.setRegisterdObjectID(cursor.getString(12));

                    // Adding request to list
                    requestList.add(contact);
                } while (cursor.moveToNext());
            }
            // return request list
            return requestList;
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Any other failure yields an empty list rather than null.
            return requestList = new ArrayList<RequestWrapper>();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }


    }

    public RequestWrapper getRequestWrapper(String id) {
        RequestWrapper contact = new RequestWrapper();
        // id is the primary key, so at most one row matches and the loop body runs at most once.
        String selectQuery = "SELECT  * FROM " + TABLE_REQUESTS + " where id = ?";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{id});

            // When no row matches, the new, unfilled RequestWrapper is returned, not null.
            if (cursor.moveToFirst()) {
                do {
                    contact.setId(cursor.getString(0));
                    contact.setGroupId(cursor.getString(1));
                    contact.setObjectId(cursor.getString(2));
                    contact.setFirstName(cursor.getString(3));
                    contact.setLastName(cursor.getString(4));
                    contact.setGender(cursor.getString(5));
                    contact.setProposalCount(cursor.getInt(6));
                    contact.setThumbnail(cursor.getString(7));
                    contact.setEmail(cursor.getString(8));
                    try {
                        contact.setRequestDate(new JSONObject(cursor.getString(9)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    contact.setIso(cursor.getString(10));
                    contact.setType(cursor.getString(11));
                    contact.setRegisterdObjectID(cursor.getString(12));
                } while (cursor.moveToNext());
            }

            // return request
            return contact;
        } catch (Exception e) {
             Crashlytics.logException(e);
            return contact = new RequestWrapper();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    public void deleteAllRequests() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete(TABLE_REQUESTS, null, null);
        db.close();
    }

    // Adding match friends; an existing row is updated instead
    public void insertMatchFriends(ArrayList<MatchFriendsWrapper> contacts) {

        // Works as an upsert: each friend is inserted, and if the insert throws, for example
        // because objectId is already present (it is UNIQUE), updateMatchFriend rewrites the
        // existing row on the same connection.
        String sql = "insert into "+TABLE_CHAT+" (objectId, groupId, firstName, lastName, thumbnail, birthdate, lastMessageDate, lastMessage, matched, registered_objectid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(sql);

            for (int i = 0; i < contacts.size(); i++) {

                stmt.bindString(1, contacts.get(i).getObjectId());
                stmt.bindString(2, contacts.get(i).getGroupId());
                // The stored name is split into first and last name here; getAllMatchFriends joins
                // them back with a single space.
                stmt.bindString(3, Util.getFirstName(contacts.get(i).getName()));
                stmt.bindString(4, Util.getLastName(contacts.get(i).getName()));
                stmt.bindString(5, contacts.get(i).getImg() != null ? contacts.get(i).getImg() : "");
                stmt.bindString(6, contacts.get(i).getBirthdate() == null ? "" : contacts.get(i).getBirthdate());
                // lastMessageDate is stored as text, and getAllMatchFriends reads it back with
                // Long.parseLong, so it has to be numeric text.
                stmt.bindString(7, String.valueOf(contacts.get(i).getLastMessageDate()));
                stmt.bindString(8, String.valueOf(contacts.get(i).getLastMessage()));
                stmt.bindLong(9, contacts.get(i).isMatched() ? 1 : 0);
                // registered_objectid, which holds the chat message text, starts empty for new
                // rows; updateMatchFriendMessage fills it.
                stmt.bindString(10, "");

                try {
                    stmt.executeInsert();
                } catch ( Exception e) {
                    e.printStackTrace();
                    // The fallback update runs inside the same open transaction, so it commits
                    // together with the inserts.
                    updateMatchFriend(contacts.get(i), db);
                }


                stmt.clearBindings();
            }
            // Committed once after the loop, so the whole list is written together.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }catch (SQLiteException ex)
        {
            ex.printStackTrace();
        }

    }

    // Getting All Match Friends
    public ArrayList<MatchFriendsWrapper> getAllMatchFriends() {
        ArrayList<MatchFriendsWrapper> contactList = new ArrayList<MatchFriendsWrapper>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " ORDER BY lastMessage COLLATE NOCASE ASC";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    MatchFriendsWrapper contact = new MatchFriendsWrapper();

                    // Index 0, the row id, is skipped; indexes 1 to 9 follow the order noted at
                    // CREATE_CHAT_TABLE, and the stored message at index 10 is not read here.
                    contact.setObjectId(cursor.getString(1));
                    contact.setGroupId(cursor.getString(2));
                    // Rebuilds the full name from the two stored parts joined by one space.
                    contact.setName(cursor.getString(3) + " " + cursor.getString(4));
                    contact.setImg(cursor.getString(5));
                    contact.setBirthdate(cursor.getString(6));
                    // One row with non-numeric lastMessageDate text makes this throw, and the
                    // catch then returns an empty list for the whole table.
                    contact.setLastMessageDate(Long.parseLong(cursor.getString(7)));
                    contact.setLastMessage(cursor.getString(8));
                    contact.setIsMatched(cursor.getLong(9) != 0);

                    // Adding match friend to list
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }

            // return match friend list
            return contactList;

        } catch (Exception e) {
            Crashlytics.logException(e);
            return contactList = new ArrayList<MatchFriendsWrapper>();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    public String getChatMessages(String objectId) {
        String chatMessage = "";
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where objectId = " + "'" + objectId + "'";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getWritableDatabase();
            // Reads only the stored message column for this objectId; since objectId is UNIQUE
            // there is at most one row.
            cursor = db.query(TABLE_CHAT, new String[]{KEY_CHAT_MESSAGE}, KEY_CHAT_OBJECT_ID + "=?",
                    new String[]{objectId}, null, null, null, null);


            // looping through all rows; the last one wins
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    chatMessage = cursor.getString(0);
                } while (cursor.moveToNext());
            }

            // "" when the friend has no row, and null when the query fails.
            return chatMessage;

        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }


    // Updating single match friend on the given open database
    public int updateMatchFriend(MatchFriendsWrapper contact, SQLiteDatabase db) {
        // Uses the caller's open database and does not close it, so it can run inside
        // insertMatchFriends' transaction.
        int update = 0;
        ContentValues values = null;
        try {

            values = new ContentValues();
            // Name, groupId and the stored message column are not touched, so a message written by
            // updateMatchFriendMessage survives this refresh.
            values.put(KEY_CHAT_LASTMESSAGE, contact.getLastMessage());
            values.put(KEY_CHAT_LASTMESSAGEDATE, contact.getLastMessageDate());
            values.put(KEY_CHAT_THUMBNAIL, contact.getImg());
            values.put(KEY_CHAT_BIRTHDATE, contact.getBirthdate());
            values.put(KEY_CHAT_MATCHED, contact.isMatched());

            // updating row
            update = db.update(TABLE_CHAT, values, KEY_CHAT_OBJECT_ID + " = ?",
                    new String[]{String.valueOf(contact.getObjectId())});

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Number of rows changed, or 0 if the objectId was not found or an error was logged.
        return update;
    }

    // Updating the stored chat message of a match friend
    public int updateMatchFriendMessage(String object, String message) {
        SQLiteDatabase db = null;
        int update = 0;
        ContentValues values = null;
        try {
            db = this.getWritableDatabase();
            values = new ContentValues();
            // Writes the message into the registered_objectid column, which getChatMessages reads
            // back.
            values.put(KEY_CHAT_MESSAGE, message);

            // updating row
            update = db.update(TABLE_CHAT, values, KEY_CHAT_OBJECT_ID + " = ?",
                    new String[]{String.valueOf(object)});

        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (db != null)
                db.close();
        }
        // Number of chat rows changed, or 0 when the objectId is unknown or an error was logged.
        return update;
    }
}
