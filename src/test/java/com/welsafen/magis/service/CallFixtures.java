package com.welsafen.magis.service;

import android.content.Context;
import android.content.Intent;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.broadcast.CallState;
import com.welsafen.magis.broadcast.SipRegistrationState;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.rest.UrlService;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.voice.DialerActivity;

import net.gotev.sipservice.SipAccountData;
import net.gotev.sipservice.SipServiceCommand;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Users with a line at the backend replacement, the app's user logged in, and the started services
 * run as the system runs them, for the tests of the call screens and services.
 */
public class CallFixtures {

    public static final String MY_LINE = "+4932221000101";
    public static final String OTHER_LINE = "+4932221000102";

    /** Empties the SIP stand-in and the call flags, which outlive a test in the process. */
    public static void resetSip() {
        Context context = MagisApplication.getAppContext();
        UserDatabase.getInstance(context);
        for (SipAccountData account; (account = SipServiceCommand.getAccount()) != null; ) {
            SipServiceCommand.removeAccount(context, account.getIdUri());
        }
        SipRegistrationState.SIP_REGISTERED = false;
        CallState.SIP_STACK_STARTED = false;
        CallState.SIP_INCOMING_CALL = false;
        DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS = false;
    }

    /** A user at the backend with that free German line, logged in to the app if asked; its token. */
    public static String userWithLine(BackendRule backend, String phone, String line, boolean logIn) throws IOException {
        UrlService api = MagisApplication.getRestClient().getUrlService();
        RegistrationResponse confirmed = backend.signUp(phone);
        List<?> voip = api.purchaseNumberForUser(confirmed.getToken(), line, 0, "+49", 0, "DE", "", "DE")
                .execute().body().getListOfVoip();
        if (logIn) {
            LoginManager.getmInstance().saveUserLoginData(confirmed, UserManager.USER_VERIFIED_STAGE);
            LoginManager.getmInstance().saveUserLoginData(voip, UserManager.USER_UPDATE_VOIP_CONFIGURATION_DATA);
        }
        return confirmed.getToken();
    }

    /** The SIP account the other user's phone registers: "sip:<line digits>@localhost". */
    public static void registerOtherPhone() {
        SipServiceCommand.setAccount(MagisApplication.getAppContext(), new SipAccountData().setHost("localhost")
                .setUsername(OTHER_LINE.substring(1)).setPassword("secret").setRealm("localhost"));
    }

    /** Runs the started SipAccountRegistrationService commands; the other started services are handed back. */
    public static List<Intent> runStartedServices() {
        List<Intent> others = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(SipAccountRegistrationService.class.getName())) {
                Robolectric.buildIntentService(SipAccountRegistrationService.class, intent).create().get().onHandleIntent(intent);
            } else {
                others.add(intent);
            }
        }
        return others;
    }
}
