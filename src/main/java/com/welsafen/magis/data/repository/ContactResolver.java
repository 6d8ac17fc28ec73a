package com.welsafen.magis.data.repository;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Looks a phone number up in the device's own contacts.
 */
public class ContactResolver {

    /** The display name of the device contact with this number, or "" when there is none. */
    public String getContactNameFromNumber(Context context, String number) {
        if (number == null || number.isEmpty()) {
            return "";
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            // Without the contacts permission the number stays unnamed.
        }
        return "";
    }
}
