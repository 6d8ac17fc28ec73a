/*
 * Builds and saves the local MagisUser record from registration and login responses through
 * UserRepository, taking the current user from the session LoginManager. Registration creates a
 * fresh user with "low" privacy and a wallpaper. Login merges into the stored user or creates one,
 * fills in missing privacy and wallpaper, and syncs the voip line from the first phone entry.
 * Child objects such as the wallpaper, privacy settings, payment info and phone configuration are
 * saved before the user that refers to them. The static login manager is set only by getmInstance,
 * so that call must come before any method that uses the session.
 */
package com.welsafen.magis.user;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.data.MagisPhone;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.MagisVoipConfiguration;
import com.welsafen.magis.data.UserPaymentInfo;
import com.welsafen.magis.data.UserPrivacy;
import com.welsafen.magis.data.UserWallpaper;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.model.response.LoginResponse;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.rest.model.entity.PhoneNumberEntry;
import com.welsafen.magis.rest.model.entity.PhoneNumberModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserManager {

    private static UserManager mInstance;
    private static LoginManager loginSessionManager;

    public static final int USER_VERIFIED_STAGE = 30;
    public static final int USER_LOGIN_STAGE = 3;
    public static final int USER_UPDATE_VOIP_CONFIGURATION_DATA = 4;
    public static final int USER_CURRENT_UPDATE_PAYMENT_INFO = 5;
    public static final int USER_REGISTER_FINISHED = 6;
    public static final int USER_LOGIN_SET_WALLPAPER = 8;

    private UserRepository userRepo;


    /**
     * Gets the repository singleton backed by the database for this context. The constructor does
     * not set the static login manager.
     */
    public UserManager(Context context) {

        userRepo = UserRepository.getInstance(UserDatabase.getInstance(context));
    }

    /**
     * Only the first call's context and login manager are kept; the arguments of later calls are
     * ignored.
     */
    public static UserManager getmInstance(Context context, LoginManager loginSessionManager) {

        if (mInstance == null) {
            mInstance = new UserManager(context);
            UserManager.loginSessionManager = loginSessionManager;
        }

        return mInstance;
    }




    /**
     * Always builds a new user, not one merged with a stored record. It marks the user as not
     * suspended, with the home screen not prepared and not allowed. It then saves the wallpaper,
     * the default privacy and the user, in that order, and finally records the id as the logged-in
     * user.
     */
    public void saveUserVerified(RegistrationResponse registrationResponse) {

        MagisUser user = new MagisUser();

        user.setSuspended(false);

        user.setToken(registrationResponse.getToken());

        user.setIsAuthenticated(registrationResponse.isRegistered());

        user.setVerified(registrationResponse.getRegisterUser().getVerified());

        user.setHomePrepeared(false);

        user.setUserAllowedToEnterHomeScreen(false);

        user.setUserPhoneNumber(registrationResponse.getRegisterUser().getPhonenumber());

        user.setId(Long.valueOf(registrationResponse.getRegisterUser().getId()));


        UserWallpaper wallpaper = new UserWallpaper();
        // When the response has no wallpaper model, the wallpaper is still saved, with a null
        // default.
        wallpaper.setDefaultWallpaper(
                (registrationResponse.getWallpapersModel()!=null)
                        ?registrationResponse.getWallpapersModel().getDefaultWallpaper()
                        :null);


        userRepo.saveUserWallpaper(wallpaper);
        user.setUserWallpaper(wallpaper);


        setDefaultPrivacy(user);

        userRepo.saveUser(user);

        loginSessionManager.persistLoggedUserId(user.getId());
    }


    // if response doesn't contain the voip object delete the user's voip phone
    private void deletePhoneLine(MagisUser user) {

        // Deletes only the phone row identified by the user's phone id; the user record is neither
        // changed nor saved here.
        userRepo.deleteMagisPhone(user.getPhoneId());
    }

    /**
     * Updates the session user in place. A user must already be loaded, and privacy, wallpaper and
     * verification are left as they are.
     */
    public void updateUserRegisterInfo(RegistrationResponse registrationResponse){

        MagisUser user = loginSessionManager.getMagisUser();

        user.setSuspended(false);

        user.setToken(registrationResponse.getToken());

        user.setUserPhoneNumber(registrationResponse.getRegisterUser().getPhonenumber());

        user.setId(Long.valueOf(registrationResponse.getRegisterUser().getId()));

        user.setIsAuthenticated(registrationResponse.isRegistered());

        userRepo.saveUser(user);

        loginSessionManager.persistLoggedUserId(user.getId());


    }

    public void updateUserPaymentInfo(LoginResponse loginResponse) {
        MagisUser user = loginSessionManager.getMagisUser();

        int isLineOnEnrol = loginResponse.isLineOnEnrol();
        int credit = loginResponse.getPaymentModel().getCredit();
        int freeDays = loginResponse.getPaymentModel().getFreeDays();
        double phoneLinePrice = loginResponse.getPhoneLinePrice();

        // Changes the existing payment object, so the user must already have one; it is saved
        // before the user that holds it.
        UserPaymentInfo paymentInfo = user.getPaymentInfo();

        paymentInfo.setSetLineOnEnrol(isLineOnEnrol);

        paymentInfo.setFreeDays(freeDays);

        paymentInfo.setCredit(credit);

        user.setPhoneLinePrice(phoneLinePrice);

        user.setPaymentInfo(paymentInfo);

        userRepo.savePaymentInfo(paymentInfo);

        userRepo.saveUser(user);
    }



    /**
     * Gives the user "low" with base settings. It saves the settings and then the privacy record,
     * but does not save the user, so the caller has to.
     */
    public void setDefaultPrivacy(MagisUser user) {

        UserPrivacy userPrivacy = new UserPrivacy();

        userPrivacy.setSecurityLevel("low");

        MagisPrivacySettings base = MagisPrivacySettings.getDefaultBaseSettings();

        userRepo.saveMagisPrivacySettings(base);

        userPrivacy.setMagisPrivacySettings(base);

        userRepo.saveUserPrivacy(userPrivacy);

        user.setUserPrivacy(userPrivacy);
    }

    public void saveUserWallpaper(LoginResponse loginResponse) {

        saveUserWallpaper(loginResponse, loginSessionManager.getMagisUser());
    }

    /**
     * Unlike registration, this expects the response to carry a wallpaper model.
     */
    public void saveUserWallpaper(LoginResponse loginResponse, MagisUser user) {

        UserWallpaper wallpaper = new UserWallpaper();
        wallpaper.setDefaultWallpaper(loginResponse.getWallpapersModel().getDefaultWallpaper());
        userRepo.saveUserWallpaper(wallpaper);
        user.setUserWallpaper(wallpaper);
        userRepo.saveUser(user);
    }

    /*
    * Save logged in user into db, creating it if it doesn't exist yet
    * */
    public void saveLoggedInUser(LoginResponse loginResponse) {

        LoginResponse.LoginUser loggedUser = loginResponse.getLoginUser();

        int userId = loggedUser.getId();
        String token = loginResponse.getToken();
        boolean verified = loggedUser.getVerified();
        boolean suspended = loggedUser.getSuspended();
        double phoneLinePrice = loginResponse.getPhoneLinePrice();

        MagisUser user = loginSessionManager.getMagisUser();
        // A user that does not exist yet is saved once holding only its id, then saved again at
        // the end with all fields filled in.
        if (user == null) {

            user = new MagisUser();
            user.setId(userId);
            userRepo.saveUser(user);
        }
        user.setIsAuthenticated(loginResponse.isRegistered());
        user.setUserPhoneNumber(loggedUser.getUserPhoneNumber());
        user.setSuspended(suspended);
        user.setToken(token);
        user.setVerified(verified);
        user.setPhoneLinePrice(phoneLinePrice);
        // The selected price starts equal to the line price from the response.
        user.setSelectedLinePrice(phoneLinePrice);
        user.setFreeDays(loginResponse.getPaymentModel().getFreeDays());
        user.setLocalCountryCode(loginResponse.getLocalUserCountryCode());

        // Formats the current day with a four-digit year, month and day separated by slashes,
        // using the default locale and time zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String currentDate = dateFormat.format(new Date()); // Find todays date
        user.setLastActiveDate(currentDate);
        // Privacy is set to the default only when missing, so a stored level survives a repeat
        // login.
        if(user.getUserPrivacy() == null){

            setDefaultPrivacy(user);
        }
        if(user.getUserWallpaper() == null){

            saveUserWallpaper(loginResponse,user);
        }


        // This can also delete the phone line when the response lists no voip entries.
        updateCurrentUserVoipNumber(loginResponse.getVoip(), user);

        userRepo.saveUser(user);

    }

    public void updateCurrentUserVoipNumber(List<PhoneNumberEntry> phoneNumberEntries) {
        MagisUser currentUser = loginSessionManager.getMagisUser();

        updateCurrentUserVoipNumber(phoneNumberEntries, currentUser);
    }

    /**
     * Only the first entry is used. With a null or empty list, the user's phone line is deleted
     * instead.
     */
    public void updateCurrentUserVoipNumber(List<PhoneNumberEntry> phoneNumberEntries, MagisUser currentUser) {
        if (phoneNumberEntries != null && !phoneNumberEntries.isEmpty()) {
            PhoneNumberEntry phoneNumberEntry = phoneNumberEntries.get(0);
            String username = phoneNumberEntry.getPhoneNumber().getVoipConfiguration().getUsername();
            String password = phoneNumberEntry.getPhoneNumber().getVoipConfiguration().getPassword();
            String server = phoneNumberEntry.getPhoneNumber().getVoipConfiguration().getServer();
            String port = phoneNumberEntry.getPhoneNumber().getVoipConfiguration().getPort();
            String proxy = phoneNumberEntry.getPhoneNumber().getVoipConfiguration().getProxy();

            String phoneNumberId = String.valueOf(phoneNumberEntry.getPhoneNumberId());
            int configurationId = phoneNumberEntry.getPhoneNumber().getVoipConfigurationId();
            String sipProviderIntlPrefix = phoneNumberEntry.getPhoneNumber().getSipProvider().getInternationalPrefix();

            PhoneNumberModel phoneNumberModel = phoneNumberEntry.getPhoneNumber();

            // The realm is "*" when a proxy is given and "asterisk" when the proxy is null.
            String realm = "*";
            if (proxy == null) {
                realm = "asterisk";
            }

            MagisPhone phone;
            MagisVoipConfiguration configuration;
            // An existing phone gets its configuration and number refreshed, but its availability,
            // country code, prefix, provider and phone id stay as they were.
            if (currentUser.getMagisPhone() != null) {
                // Update existing user settings - phone number and configurations for asterisk
                phone = currentUser.getMagisPhone();
                configuration = phone.getMagisVoipConfiguration();

                configuration.setVoipUsername(username);
                configuration.setVoipPassword(password);
                configuration.setVoipPort(port);
                configuration.setVoipServer(server);
                configuration.setVoipRealm(realm);
                configuration.setVoipProxy(proxy);
                configuration.setVoipConfigurationServerId(configurationId);
                configuration.setVoipSipProviderIntPrefix(sipProviderIntlPrefix);

                // The configuration is saved before the phone so that the phone saved next refers
                // to stored values.
                userRepo.saveMagisPhoneConfiguration(configuration);

                phone.setVoipPhoneNumber(phoneNumberModel.getPhonenumber());
                userRepo.saveMagisPhone(phone);
            } else {

            // Add new phone number/configuration
                // Create configurations for asterisk
                configuration = new MagisVoipConfiguration();

                configuration.setVoipUsername(username);
                configuration.setVoipPassword(password);
                configuration.setVoipPort(port);
                configuration.setVoipServer(server);
                configuration.setVoipRealm(realm);
                configuration.setVoipProxy(proxy);
                configuration.setVoipConfigurationServerId(configurationId);
                configuration.setVoipSipProviderIntPrefix(sipProviderIntlPrefix);

                // A new configuration is saved first, then linked to the new phone on
                // setMagisVoipConfiguration.
                userRepo.saveMagisPhoneConfiguration(configuration);

                // Create phone number instance
                phone = new MagisPhone();

                phone.setVoipPhoneNumber(phoneNumberModel.getPhonenumber());
                phone.setAvailable(phoneNumberModel.isAvailable());

                phone.setCountryCode(phoneNumberModel.getCountryCode());
                phone.setPrefix(phoneNumberModel.getPrefix());
                phone.setProviderId(phoneNumberModel.getProviderId());
                phone.setPhoneNumberId(phoneNumberId);
                phone.setMagisVoipConfiguration(configuration);

                phone.setVoipPhoneNumber(phoneNumberModel.getPhonenumber());

                userRepo.saveMagisPhone(phone);

                // Attaches the phone to the user so the saveUser call below stores the link.
                currentUser.setMagisPhone(phone);
            }

            userRepo.saveUser(currentUser);
        } else {

            // the user doesn't have any line
            deletePhoneLine(currentUser);
        }
    }
}
