/*
 * Robolectric test that imports two device contacts into the app. It starts the import screen from
 * the profile's import row and answers its contacts permission request. It then checks the success
 * message, the dialer's contact list, and that a second import of the same contacts adds none.
 * DeviceContacts acts as the device's contacts provider, returning the same two phone rows for
 * every query.
 */
package com.welsafen.magis.ui.activities;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.voice.DialerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportContactsActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's contacts: two phone numbers. */
    public static class DeviceContacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has only the columns the caller asked for, and MatrixCursor skips any
            // value added under a column name outside the projection.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.newRow().add(Phone.DISPLAY_NAME, "Anna").add(Phone.NUMBER, "+49 170 1234567").add(Phone.TYPE, Phone.TYPE_MOBILE);
            // The second row has a local number, so the import also has to handle a number that
            // lacks an international prefix.
            rows.newRow().add(Phone.DISPLAY_NAME, "Ben").add(Phone.NUMBER, "030 7654321").add(Phone.TYPE, Phone.TYPE_HOME);
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static String message(ImportContactsActivity activity) {
        return ((TextView) activity.findViewById(R.id.view_import_contacts_success)).getText().toString();
    }

    @Test
    public void twoDeviceContactsImportedFromTheProfileShowInTheDialerAndASecondImportAddsNone() throws IOException {
        SignedInUser.logIn(backend, "+491706667788", false);
        // Registering under the contacts authority sends the screen's contacts queries to
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        Robolectric.buildActivity(UserProfileActivity.class).setup().get().findViewById(R.id.ll_import_contacts).performClick();
        // The intent the profile row started is reused both times, so both imports launch exactly
        // as they would from the profile.
        Intent importing = shadowOf(app).getNextStartedActivity();
        ImportContactsActivity activity = Robolectric.buildActivity(ImportContactsActivity.class, importing).setup().get();
        // The screen asks for READ_CONTACTS; the test grants it and passes the grant back, since
        // Robolectric does not answer the request on its own.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The message reports both provider rows as imported.
        assertEquals("2 contacts imported", message(activity));

        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        assertEquals(2, ((ListView) dialer.findViewById(R.id.dialer_contacts)).getAdapter().getCount());
        // The dialer lists the two imported contacts, and its import-success view is visible.
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.view_import_contacts_success).getVisibility());

        ImportContactsActivity again = Robolectric.buildActivity(ImportContactsActivity.class, importing).setup().get();
        // Importing the same provider rows again reports 0, so contacts already stored are not
        // added twice.
        assertEquals("0 contacts imported", message(again));
    }
}
