package com.welsafen.magis.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsafen.magis.data.MagisPhone;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.MagisVoipConfiguration;
import com.welsafen.magis.data.UserPrivacy;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.rest.model.entity.PhoneNumberEntry;
import com.welsafen.magis.rest.model.response.LoginResponse;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.user.UserManager;

import java.util.List;

/**
 * The login session: the id of the logged-in user (kept in preferences, -1 when nobody is logged
 * in), that user as stored, and the device's SIM and IP countries. Server responses are stored
 * through {@link #saveUserLoginData(Object, int)}. {@link #init(Context)} must run first, when
 * the application starts.
 */
public class LoginManager {

    private static final String PREFS_NAME = "loginSessionPreferences";
    private static final String KEY_LOGGED_USER_ID = "logged_user_id";
    private static final String KEY_USER_SIM_COUNTRY_CODE = "user_sim_country_code";
    private static final String KEY_USER_IP_COUNTRY_CODE = "user_ip_country_code";

    private static LoginManager mInstance;

    private Context mContext;
    private MagisUser mMagisUser;

    /** Gives the session the application context; a new application starts an empty session. */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        LoginManager loginManager = getmInstance();
        if (loginManager.mContext != appContext) {
            loginManager.mContext = appContext;
            loginManager.mMagisUser = null;
        }
    }

    public static synchronized LoginManager getmInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private UserRepository getUserRepository() {
        return UserRepository.getInstance(UserDatabase.getInstance(mContext));
    }

    public long getPrefsUserId() {
        return getPreferences().getLong(KEY_LOGGED_USER_ID, -1);
    }

    public void persistLoggedUserId(long userId) {
        getPreferences().edit().putLong(KEY_LOGGED_USER_ID, userId).apply();
    }

    public boolean userIsLoggedOut() {
        return getPrefsUserId() == -1;
    }

    /** The id of the logged-in user as the server knows it, or null when nobody is logged in. */
    public String getServerUserId() {
        return userIsLoggedOut() ? null : String.valueOf(getPrefsUserId());
    }

    /** The logged-in user, attached to the database session, or null. */
    public synchronized MagisUser getMagisUser() {
        long userId = getPrefsUserId();
        if (userId == -1) {
            return null;
        }
        if (mMagisUser == null || mMagisUser.getId() != userId) {
            mMagisUser = getUserRepository().getUser(userId);
        }
        return mMagisUser;
    }

    public synchronized void saveMagisUser(MagisUser user) {
        getUserRepository().saveUser(user);
        mMagisUser = user;
    }

    /** Forgets the logged-in user; the stored user stays for the next login. */
    public synchronized void logOutUser() {
        getPreferences().edit().remove(KEY_LOGGED_USER_ID).apply();
        mMagisUser = null;
    }

    /**
     * Stores a server response for the given UserManager stage: a RegistrationResponse for
     * USER_VERIFIED_STAGE and USER_REGISTER_FINISHED, a LoginResponse for USER_LOGIN_STAGE,
     * USER_CURRENT_UPDATE_PAYMENT_INFO and USER_LOGIN_SET_WALLPAPER, a list of PhoneNumberEntry for
     * USER_UPDATE_VOIP_CONFIGURATION_DATA.
     */
    @SuppressWarnings("unchecked")
    public void saveUserLoginData(Object data, int stage) {
        UserManager userManager = UserManager.getmInstance(mContext, this);
        switch (stage) {
            case UserManager.USER_VERIFIED_STAGE:
                userManager.saveUserVerified((RegistrationResponse) data);
                break;
            case UserManager.USER_REGISTER_FINISHED:
                userManager.updateUserRegisterInfo((RegistrationResponse) data);
                break;
            case UserManager.USER_LOGIN_STAGE:
                userManager.saveLoggedInUser((LoginResponse) data);
                break;
            case UserManager.USER_CURRENT_UPDATE_PAYMENT_INFO:
                userManager.updateUserPaymentInfo((LoginResponse) data);
                break;
            case UserManager.USER_LOGIN_SET_WALLPAPER:
                userManager.saveUserWallpaper((LoginResponse) data);
                break;
            case UserManager.USER_UPDATE_VOIP_CONFIGURATION_DATA:
                userManager.updateCurrentUserVoipNumber((List<PhoneNumberEntry>) data);
                break;
        }
    }

    /** The settings of the logged-in user's own privacy level, or null. */
    public MagisPrivacySettings getmMagisPrivacySettings() {
        MagisUser user = getMagisUser();
        UserPrivacy privacy = user != null ? user.getUserPrivacy() : null;
        return privacy != null ? privacy.getMagisPrivacySettings() : null;
    }

    /** Gives the logged-in user this privacy level with these (new) settings. */
    public void saveSecurityForUser(String securityLevel, MagisPrivacySettings settings) {
        UserRepository userRepository = getUserRepository();
        UserPrivacy privacy = getMagisUser().getUserPrivacy();
        userRepository.saveMagisPrivacySettings(settings);
        privacy.setSecurityLevel(securityLevel);
        privacy.setMagisPrivacySettings(settings);
        userRepository.saveUserPrivacy(privacy);
    }

    /** The SIP account id of the logged-in user's line, "sip:user@server", or "" without a line. */
    public String getAccountId() {
        MagisUser user = getMagisUser();
        MagisPhone phone = user != null ? user.getMagisPhone() : null;
        MagisVoipConfiguration configuration = phone != null ? phone.getMagisVoipConfiguration() : null;
        if (configuration == null) {
            return "";
        }
        return "sip:" + configuration.getVoipUsername() + "@" + configuration.getVoipServer();
    }

    public String getUserSimCountryCode() {
        return getPreferences().getString(KEY_USER_SIM_COUNTRY_CODE, null);
    }

    public void saveUserSimCountryCode(String countryCode) {
        getPreferences().edit().putString(KEY_USER_SIM_COUNTRY_CODE, countryCode).apply();
    }

    public String getUserIPCountryCode() {
        return getPreferences().getString(KEY_USER_IP_COUNTRY_CODE, null);
    }

    public void saveUserIPCountryCode(String countryCode) {
        getPreferences().edit().putString(KEY_USER_IP_COUNTRY_CODE, countryCode).apply();
    }
}
