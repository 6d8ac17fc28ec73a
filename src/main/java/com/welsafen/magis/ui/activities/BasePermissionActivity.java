/*
 * Runs the runtime permission flow for subclasses. checkPermissions keeps only the missing
 * permissions, may show a rationale dialog, and then requests them; the system's answer comes back
 * through onRequestPermissionsResult. Subclasses override the two empty callbacks, which receive
 * the request code that was passed to checkPermissions, so one activity can tell several requests
 * apart.
 */
package com.welsafen.magis.ui.activities;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and hands the answer to onPermissionGranted or
 * onPermissionNotGranted with the request code it was asked with.
 */
public class BasePermissionActivity extends AppCompatActivity {

    /**
     * Asks for those of the permissions that are not granted yet, explaining why first when the
     * system says so. When all are granted already, onPermissionGranted is called at once.
     */
    public void checkPermissions(String[] permissions, final int requestCode, int rationaleStringResId) {
        final List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // One missing permission that needs an explanation is enough to show the dialog
                // for the whole missing set.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionGranted(requestCode);
        } else if (showRationale) {
            new AlertDialog.Builder(this)
                    .setMessage(rationaleStringResId)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's OK asks for every missing permission, not only those
                            // that needed a rationale.
                            requestPermissions(missing, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onPermissionNotGranted(requestCode);
                        }
                    })
                    .show();
        } else {
            requestPermissions(missing, requestCode);
        }
    }

    private void requestPermissions(List<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission must be granted: results of GRANTED and DENIED call
        // onPermissionNotGranted once and return without calling onPermissionGranted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionNotGranted(requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    /**
     * Both callbacks are empty by default, so a subclass overrides only what it needs.
     */
    public void onPermissionGranted(int requestCode) {
    }

    public void onPermissionNotGranted(int requestCode) {
    }
}
