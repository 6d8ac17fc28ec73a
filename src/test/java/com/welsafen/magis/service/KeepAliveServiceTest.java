/*
 * Robolectric tests of KeepAliveService against the backend served by BackendRule, where a second
 * socket.io client plays the other user's phone. setUp makes both users with their lines, connects
 * the other phone and records every onSipOutgoingCall reply it receives. callMeUntil then drives
 * the server until it reports my line offline or ringing, and only after that does startKeepAlive
 * run the service with the start-socket action. The tests check what the service stores on
 * connect, the timer an incoming call arms, and that the stop action closes the socket. tearDown
 * closes the other phone and destroys the service only if a test started it.
 */
package com.welsafen.magis.service;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.rest.UrlService;
import com.welsafen.magis.ui.activities.SmsActivity;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.voice.DialerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * A copy-on-write list because socket.io callbacks add replies on the client's own thread
     * while the test thread clears and reads the list.
     */
    private final List<String> otherPhoneEvents = new CopyOnWriteArrayList<>();
    private Socket otherPhone;
    private String myToken;
    /**
     * Stays null until startKeepAlive runs, which is why tearDown checks it before destroying.
     */
    private ServiceController<KeepAliveService> keepAlive;

    /** The other user's phone, connected to the server's socket with its own token. */
    @Before
    public void setUp() throws Exception {
        CallFixtures.resetSip();
        String otherToken = CallFixtures.userWithLine(backend, "+491702222222", CallFixtures.OTHER_LINE, false);
        myToken = CallFixtures.userWithLine(backend, "+491701111111", CallFixtures.MY_LINE, true);
        otherPhone = socket(otherToken);
        // The listener is registered before connect so that no reply to an early call is lost.
        otherPhone.on("onSipOutgoingCall", args -> otherPhoneEvents.add(args[0].toString()));
        otherPhone.connect();
    }

    /** A phone's own socket to the server, with its user's token. */
    private static Socket socket(String token) throws Exception {
        IO.Options options = new IO.Options();
        // The server learns which user a socket belongs to from the token in the handshake query.
        options.query = "token=" + token;
        // forceNew gives every socket its own connection instead of a shared manager, so my phone
        // and the other phone connect as two separate users.
        options.forceNew = true;
        return IO.socket(AppConstants.BASE_URL_PRODUCTION, options);
    }

    @After
    public void tearDown() {
        otherPhone.close();
        if (keepAlive != null) {
            keepAlive.destroy();
        }
    }

    /** The other phone calls my line until the server answers it with the given message. */
    private void callMeUntil(String message) throws Exception {
        // The call names my line as the callee.
        String request = new JSONObject().put("toUserNumber", CallFixtures.MY_LINE).put("mobileNoId", "7").toString();
        // Up to 50 attempts, and each one waits at most 100 × 50 ms = 5 s for a reply. If the
        // reply lacks the message, it pauses 200 ms and retries, which gives the server about 50 ×
        // 5.2 s to notice a socket connecting or closing.
        for (int i = 0; i < 50; i++) {
            // Cleared before every emit so that only this attempt's reply is examined.
            otherPhoneEvents.clear();
            otherPhone.emit("onSipOutgoingCall", request);
            for (int wait = 0; wait < 100 && otherPhoneEvents.isEmpty(); wait++) {
                Thread.sleep(50);
            }
            // Matching on the list's text finds the message anywhere inside any reply's JSON.
            if (otherPhoneEvents.toString().contains(message)) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("the server never answered " + message);
    }

    private void startKeepAlive() {
        // Start id 1 here; the stop test later sends its stop intent to the same instance with
        // start id 2.
        keepAlive = Robolectric.buildService(KeepAliveService.class,
                new Intent(KeepAliveService.ACTION_KEEPALIVE_START_SOCKET)).create().startCommand(0, 1);
    }

    @Test
    public void onConnectItStoresTheMissedCallsAndMessagesAndMarksThemSeen() throws Exception {
        // "User offline" shows my line has no socket, so this call and the chat message that
        // follows land in my missed lists on the server.
        callMeUntil("User offline");
        otherPhone.emit("onChatMessage", new JSONObject().put("toUserNumber", CallFixtures.MY_LINE).put("message", "Hi").toString());
        BackendRule.await(() -> missed(true) == 1);

        startKeepAlive();

        SmsRepository sms = SmsRepository.getInstance(SmsDatabase.getInstance(MagisApplication.getAppContext()));
        // Waits until the message is stored locally and both server lists are empty, meaning the
        // service has stored and then marked everything as seen.
        BackendRule.await(() -> sms.getMostRecentConversation(CallFixtures.OTHER_LINE, true) != null
                && missed(true) == 0 && missed(false) == 0);
        SmsMessage message = sms.getMostRecentConversation(CallFixtures.OTHER_LINE, true);
        assertEquals("Hi", message.getMessage());
        // Exactly one call-log row is expected: the missed call from the other line.
        List<CallLog> calls = DaoManager.getmInstance().getDaoSession(MagisApplication.getAppContext()).getLogCallDao().loadAll();
        assertEquals(1, calls.size());
        assertEquals(CallFixtures.OTHER_LINE, calls.get(0).getCallNumber());
        assertEquals(DialerActivity.MISSED_CALL_LOG, calls.get(0).getIncomingCall());
    }

    @Test
    public void aMessageHandedToMyConnectedSocketIsStoredOnMyNextConnect() throws Exception {
        List<String> handed = new CopyOnWriteArrayList<>();
        // My own socket, separate from the service, so the server can hand the message over live.
        Socket myPhone = socket(myToken);
        myPhone.on("onChatMessage", args -> handed.add(args[0].toString()));
        myPhone.connect();
        // "Ringing" shows the server now sees my socket connected.
        callMeUntil("Ringing");
        otherPhone.emit("onChatMessage", new JSONObject().put("toUserNumber", CallFixtures.MY_LINE).put("message", "Hi").toString());
        BackendRule.await(() -> !handed.isEmpty());
        // Closed before the service starts, so the message was delivered to a socket but never
        // stored; the service must still fetch it on its next connect.
        myPhone.close();
        // The message list is opened before the service stores anything, so the later count check
        // shows that it refreshes from storage.
        ListView list = Robolectric.buildActivity(SmsActivity.class).setup().get().findViewById(R.id.sms_list);

        startKeepAlive();

        SmsRepository sms = SmsRepository.getInstance(SmsDatabase.getInstance(MagisApplication.getAppContext()));
        BackendRule.await(() -> sms.getMostRecentConversation(CallFixtures.OTHER_LINE, true) != null);
        assertEquals("Hi", sms.getMostRecentConversation(CallFixtures.OTHER_LINE, true).getMessage());
        // The open message list shows it as it is stored.
        BackendRule.await(() -> list.getAdapter().getCount() == 1);
    }

    /** How many missed messages (or calls) the server still has for me. */
    private int missed(boolean messages) {
        // Asks the REST API with my token; execute() is synchronous. true counts missed messages
        // and false counts missed calls. Any failure becomes an AssertionError, so an await using
        // it fails rather than spins.
        UrlService api = MagisApplication.getRestClient().getUrlService();
        try {
            return messages ? api.getMissedMessages(myToken).execute().body().getMissedMessages().size()
                    : api.getMissedCalls(myToken).execute().body().getMissedCals().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anIncomingCallArmsTheTimerThatRemovesTheSipAccountAndStopSocketClosesTheSocket() throws Exception {
        // Adds the SIP account first and runs the started services, then idles the main looper so
        // all of that settles before the keep-alive connects.
        MagisApplication.getAppContext().startService(new Intent(MagisApplication.getAppContext(), SipAccountRegistrationService.class)
                .setAction(SipAccountRegistrationService.ADD_SIP_ACCOUNT_SERVICE));
        CallFixtures.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        startKeepAlive();

        callMeUntil("Ringing");
        Intent remove = null;
        // Advances the main looper one second per pass for at most 40 passes, with a short real
        // sleep so the socket thread can deliver the call. It stops at the first service start the
        // app requests, which must be the remove-account intent.
        for (int i = 0; i < 40 && remove == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
            remove = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(SipAccountRegistrationService.REMOVE_SIP_ACCOUNT_SERVICE, remove.getAction());

        // The stop action goes to the same service instance, which must then stop itself.
        keepAlive.withIntent(new Intent(KeepAliveService.ACTION_KEEPALIVE_STOP_SOCKET)).startCommand(0, 2);
        assertTrue(shadowOf(keepAlive.get()).isStoppedBySelf());
        // After the service stops, the server reports my line offline again, proving the socket
        // was closed.
        callMeUntil("User offline");
    }
}
