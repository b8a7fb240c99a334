/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: contacts with their phones and e-mails in an in-memory SQLite database,
 * answering the queries that ContactService makes and serving contact photos. Runs add their
 * contacts with addContact and setPhoto.
 */
package com.zenvaza.ranosys.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static DeviceContactsProvider register() {
        return Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number TEXT,"
                + " photo_thumb_uri TEXT, in_visible_group TEXT, photo BLOB)");
        db.execSQL("CREATE TABLE phones (contact_id TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE emails (contact_id TEXT, data1 TEXT)");
        return true;
    }

    /** Adds a visible contact and returns its _id; email and phone may be null. */
    public long addContact(String name, String email, String phone) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("has_phone_number", phone == null ? "0" : "1");
        contact.put("in_visible_group", "1");
        long id = db.insert("contacts", null, contact);
        if (email != null) {
            insert("emails", id, email);
        }
        if (phone != null) {
            insert("phones", id, phone);
        }
        return id;
    }

    /** Gives the contact a photo (JPEG or PNG bytes), shown as its thumbnail too. */
    public void setPhoto(long contactId, byte[] photo) {
        ContentValues values = new ContentValues();
        values.put("photo", photo);
        values.put("photo_thumb_uri", "content://com.android.contacts/contacts/" + contactId + "/photo");
        db.update("contacts", values, "_id = ?", new String[]{String.valueOf(contactId)});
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
        if (path.endsWith("/photo")) {
            return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ?",
                    new String[]{uri.getPathSegments().get(1)});
        }
        // Only the path's ending picks the table, unlike Android's contacts provider, which
        // rejects URIs it does not know.
        String table = path.endsWith("/phones") ? "phones" : path.endsWith("/emails") ? "emails" : "contacts";
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, null, null, null, null);
        try {
            if (!cursor.moveToFirst() || cursor.getBlob(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(cursor.getBlob(0));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike Android's contacts provider, which reports MIME types.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Refuses writes, unlike Android's contacts provider, which accepts inserts, updates and
        // deletes.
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
