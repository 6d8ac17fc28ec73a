/*
 * Drives the SIP account registration service through its add and remove actions against the test
 * backend, and checks the local SIP state and the server's view of the line. Each test starts from
 * reset SIP state and a signed-in user who owns the fixture line. The send helper starts the real
 * service through the application context, runs the started service, then drains the main looper.
 * After send returns, the registration flag and the SIP account can be asserted directly.
 */
package com.welsafen.magis.service;

import android.content.Intent;
import android.os.Looper;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.broadcast.SipRegistrationState;
import com.welsafen.magis.data.MagisVoipConfiguration;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;

import net.gotev.sipservice.SipServiceCommand;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

import backend.BackendProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SipAccountRegistrationServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * resetSip runs first so that a registration or account left by an earlier test cannot satisfy
     * these assertions.
     */
    @Before
    public void setUp() throws IOException {
        CallFixtures.resetSip();
        CallFixtures.userWithLine(backend, "+491701111111", CallFixtures.MY_LINE, true);
    }

    /**
     * Starting the service only queues its intent. runStartedServices executes it, and idling the
     * main looper delivers any work the service posted back to it.
     */
    private void send(String action) {
        MagisApplication.getAppContext().startService(
                new Intent(MagisApplication.getAppContext(), SipAccountRegistrationService.class).setAction(action));
        CallFixtures.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addRegistersTheLineAndRemoveUnregistersItAndTellsTheServer() {
        send(SipAccountRegistrationService.ADD_SIP_ACCOUNT_SERVICE);

        // Registration must be reported both through the shared flag and through an account whose
        // id URI matches the one held by the login manager.
        assertTrue(SipRegistrationState.SIP_REGISTERED);
        assertEquals(LoginManager.getmInstance().getAccountId(), SipServiceCommand.getAccount().getIdUri());
        assertEquals("sip:4932221000101@localhost", LoginManager.getmInstance().getAccountId());

        send(SipAccountRegistrationService.REMOVE_SIP_ACCOUNT_SERVICE);
        // One second of idle time lets delayed unregister work on the main looper run before the
        // local state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(SipServiceCommand.getAccount());
        assertFalse(SipRegistrationState.SIP_REGISTERED);
        // The server learns of the removal asynchronously, so this polls the backend probe until
        // it no longer reports the line as registered.
        BackendRule.await(() -> !BackendProbe.sipRegistered(backend.getBackend(), CallFixtures.MY_LINE));
    }

    @Test
    public void aConfigurationWithoutAPortRegistersNoAccount() {
        // The signed-in user's stored VoIP configuration has its port cleared and is saved back.
        // The service then reads a configuration with a null port when the add action arrives.
        MagisVoipConfiguration configuration = LoginManager.getmInstance().getMagisUser().getMagisPhone().getMagisVoipConfiguration();
        configuration.setVoipPort(null);
        UserRepository.getInstance(UserDatabase.getInstance(MagisApplication.getAppContext())).saveMagisPhoneConfiguration(configuration);

        send(SipAccountRegistrationService.ADD_SIP_ACCOUNT_SERVICE);

        // With no port, the add action must leave no SIP account behind and must not set the
        // registration flag.
        assertNull(SipServiceCommand.getAccount());
        assertFalse(SipRegistrationState.SIP_REGISTERED);
    }
}
