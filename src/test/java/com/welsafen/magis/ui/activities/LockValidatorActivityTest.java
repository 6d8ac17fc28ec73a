/*
 * Robolectric test that stores a logged-in user with id 5 at the mid privacy level and the PIN
 * 2468, then checks that the lock screen stays open for a wrong PIN and finishes with RESULT_OK
 * for the right one.
 */
package com.welsafen.magis.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.UserPrivacy;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.security.AppLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockValidatorActivityTest {

    @Test
    public void onlyTheUsersPinUnlocks() {
        Application app = RuntimeEnvironment.getApplication();
        UserRepository repository = UserRepository.getInstance(UserDatabase.getInstance(app));
        MagisPrivacySettings settings = MagisPrivacySettings.createDefaultMidSettingsObject();
        // The settings are saved before the privacy object that refers to them, and that privacy
        // object is saved before the user that carries it.
        repository.saveMagisPrivacySettings(settings);
        UserPrivacy privacy = new UserPrivacy();
        privacy.setSecurityLevel("mid");
        privacy.setMagisPrivacySettings(settings);
        repository.saveUserPrivacy(privacy);
        MagisUser user = new MagisUser();
        user.setId(5);
        user.setUserPrivacy(privacy);
        // Id 5 is persisted as the logged-in user, matching the id set on the saved user.
        LoginManager.getmInstance().persistLoggedUserId(5);
        LoginManager.getmInstance().saveMagisUser(user);
        // The lock screen checks entered PINs against this value stored through the password
        // manager.
        AppLockManager.getmInstance(app).getPasswordManager().savePassword("2468");
        Activity lock = Robolectric.buildActivity(LockValidatorActivity.class).setup().get();
        EditText pin = lock.findViewById(R.id.et_pin);

        pin.setText("1357");
        lock.findViewById(R.id.btn_unlock).performClick();
        // A wrong PIN leaves the lock screen open.
        assertFalse(lock.isFinishing());

        pin.setText("2468");
        lock.findViewById(R.id.btn_unlock).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }
}
