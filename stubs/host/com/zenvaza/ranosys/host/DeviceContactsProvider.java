/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: contacts with their phones and e-mails in an in-memory SQLite database,
 * answering the queries that ContactService makes. Runs add their contacts with addContact.
 */
package com.zenvaza.ranosys.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class DeviceContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static DeviceContactsProvider register() {
        return Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number TEXT,"
                + " photo_thumb_uri TEXT, in_visible_group TEXT)");
        db.execSQL("CREATE TABLE phones (contact_id TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE emails (contact_id TEXT, data1 TEXT)");
        return true;
    }

    /** Adds a visible contact and returns its _id; phone may be null. */
    public long addContact(String name, String email, String phone) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("has_phone_number", phone == null ? "0" : "1");
        contact.put("in_visible_group", "1");
        long id = db.insert("contacts", null, contact);
        insert("emails", id, email);
        if (phone != null) {
            insert("phones", id, phone);
        }
        return id;
    }

    private void insert(String table, long contactId, String value) {
        ContentValues row = new ContentValues();
        row.put("contact_id", String.valueOf(contactId));
        row.put("data1", value);
        db.insert(table, null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String table = path.endsWith("/phones") ? "phones" : path.endsWith("/emails") ? "emails" : "contacts";
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
