/*
 * Checks that logging out clears the logged-in user id and the cached user while leaving the
 * user's database record in place.
 */
package com.welsafen.magis.managers;

import android.app.Application;

import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void logOutClearsTheLoggedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        // init must run before getmInstance so the singleton exists for this test's application.
        LoginManager.init(app);
        LoginManager loginManager = LoginManager.getmInstance();
        MagisUser user = new MagisUser();
        user.setId(7);
        // The id goes into preferences and the user object into the manager; both must be set for
        // the logged-in state to exist.
        loginManager.persistLoggedUserId(7);
        loginManager.saveMagisUser(user);
        assertSame(user, loginManager.getMagisUser());

        loginManager.logOutUser();

        assertTrue(loginManager.userIsLoggedOut());
        // After logout the stored id reads as -1.
        assertEquals(-1, loginManager.getPrefsUserId());
        assertNull(loginManager.getMagisUser());
        // The stored user stays for the next login.
        assertNotNull(UserRepository.getInstance(UserDatabase.getInstance(app)).getUser(7));
    }
}
