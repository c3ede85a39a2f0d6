/*
 * Resolves a phone number against the device contacts through the PhoneLookup filter URI. lookup
 * runs a one-column query and returns that column from the first matching row. getName asks it for
 * the display name. getLargeContactsPhoto asks it for the contact id, then decodes that contact's
 * photo stream into a Bitmap. Both return null when nothing matches or no cursor or photo comes
 * back.
 */
package com.dalrotix.ethiopiacall.contacts.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/** Looks a phone number up in the phone's contacts. */
public class ContactUtils {
    private final Context context;

    public ContactUtils(Context context) {
        this.context = context;
    }

    /** The first contact column found for the number, or null. */
    private String lookup(String number, String column) {
        // Uri.encode escapes characters such as '+' or '#' in the number so it stays one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // A cursor with no rows gives null, because moveToFirst returns false; the finally
            // closes the cursor in both cases.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String getName(String number) {
        return lookup(number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public Bitmap getLargeContactsPhoto(String number) {
        String id = lookup(number, ContactsContract.PhoneLookup._ID);
        if (id == null) {
            return null;
        }
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
        // The true argument asks for the high-resolution photo when the contact has one.
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact, true);
        return photo == null ? null : BitmapFactory.decodeStream(photo);
    }
}
