package com.welsafen.magis.ui.new_screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.ui.activities.BaseActivity;
import com.welsafen.magis.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Base of the registration screens: the host's callbacks and country lists, the device's id and
 * countries, an editor of "mySharedPreferences", whether the screen is in the foreground, and the
 * runtime permission requests.
 */
public abstract class BaseRegistrationFragment extends Fragment {

    protected RegistrationCallbacks signupLoginTransitionListener;
    protected String deviceId;
    protected boolean isOnForeground;
    protected SharedPreferences.Editor editor;
    protected ArrayList<String> countriesPrefixArray;
    protected ArrayList<String> countriesNameArray;
    protected String countryCodeBySIM;
    protected String countryCodeByIP;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        signupLoginTransitionListener = (RegistrationCallbacks) context;
        countriesNameArray = signupLoginTransitionListener.getCountryNameArray();
        countriesPrefixArray = signupLoginTransitionListener.getCountryPrefixArray();
        deviceId = DeviceUtils.getDeviceId(context);
        editor = context.getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE).edit();
        countryCodeBySIM = LoginManager.getmInstance().getUserSimCountryCode();
        countryCodeByIP = LoginManager.getmInstance().getUserIPCountryCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnForeground = false;
    }

    /**
     * Asks for the permissions not granted yet, telling why first when the user refused before.
     * The answer arrives at onPermissionGranted(requestCode) or onPermissionNotGranted(); when all
     * are granted already, onPermissionGranted is called at once.
     */
    protected void checkPermissions(String[] permissions, int requestCode, int rationaleStringResId) {
        ArrayList<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                showRationale |= shouldShowRequestPermissionRationale(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionGranted(requestCode);
            return;
        }
        if (showRationale) {
            Toast.makeText(getActivity(), rationaleStringResId, Toast.LENGTH_LONG).show();
        }
        requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionNotGranted();
        }
    }

    /** Called when all the permissions asked with this request code are granted. */
    public void onPermissionGranted(int requestCode) {
    }

    /** Called when the user refused a permission. */
    public void onPermissionNotGranted() {
    }

    /** Enables the button again a moment later. */
    protected void enableButtonWithDelay(View button) {
        ((BaseActivity) getActivity()).enableButtononWithDelay(button);
    }
}
