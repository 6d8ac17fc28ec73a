package com.welsafen.magis.security;

import android.content.Context;

import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.UserPrivacy;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;

/**
 * Keeps the app-lock PIN of the logged-in user. The PIN is the pinCode of the user's privacy row,
 * so a backup carries it and a restore brings it back.
 */
public class PasswordStorageManager {

    private Context mContext;
    private LoginManager mLoginManager;

    /**
     * @param encrypted whether the PIN is to be kept encrypted; callers ask for plain storage
     */
    public void init(Context context, boolean encrypted, LoginManager loginManager) {
        mContext = context.getApplicationContext();
        mLoginManager = loginManager;
    }

    private UserPrivacy getUserPrivacy() {
        MagisUser user = mLoginManager.getMagisUser();
        return user != null ? user.getUserPrivacy() : null;
    }

    /** The PIN, or null when none is set or nobody is logged in. */
    public String getPassword() {
        UserPrivacy privacy = getUserPrivacy();
        return privacy != null ? privacy.getPinCode() : null;
    }

    public void savePassword(String password) {
        UserPrivacy privacy = getUserPrivacy();
        if (privacy != null) {
            privacy.setPinCode(password);
            UserRepository.getInstance(UserDatabase.getInstance(mContext)).saveUserPrivacy(privacy);
        }
    }
}
