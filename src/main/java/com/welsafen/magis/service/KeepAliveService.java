/*
 * Keeps a socket.io connection to the backend alive as a sticky Android service and ties it to the
 * lifetime of the SIP account. Start intents pass through onHandleIntent, which can open or close
 * the socket, send an outgoing SIP call request, or arm a ten-second timer on a private
 * HandlerThread. When the timer fires, it asks SipAccountRegistrationService to remove the SIP
 * account, unless a call is incoming or this device began an outgoing call. Socket listeners and
 * broadcast receivers run on separate threads and share the mutable fields, including the
 * outgoingInitiator flag and the static SOCKET_CONNECTED and SIP_KILL_SERVICE_RUNNING flags. On a
 * socket connect more than five minutes after the previous one, missed calls and messages are
 * fetched over REST, stored locally, marked viewed on the server and announced to the UI. Device
 * idle changes tear the socket down or bring it back.
 */
package com.welsafen.magis.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.broadcast.CallState;
import com.welsafen.magis.broadcast.SipRegistrationState;
import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.data.LogCallDao;
import com.welsafen.magis.data.NewsMessage;
import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.repository.ContactResolver;
import com.welsafen.magis.data.repository.NewsRepository;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.local.NewsDatabase;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.response.MissedCallsResponse;
import com.welsafen.magis.rest.model.response.MissedMessagesResponse;
import com.welsafen.magis.rest.model.update.MarkCallsResponse;
import com.welsafen.magis.rest.model.update.MarkMessagesResponse;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.voice.DialerActivity;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import net.gotev.sipservice.BroadcastEventEmitter;
import net.gotev.sipservice.BroadcastEventReceiver;
import net.gotev.sipservice.CodecPriority;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeepAliveService extends Service {

    /**
     * Intent actions that onHandleIntent compares against the start intent's action; callers set
     * one of these before calling startService.
     */
    public static final String ACTION_KEEPALIVE_START_SOCKET = "com.welsafen.magis.datingphone.service.action.START_SOCKET";
    public static final String ACTION_KEEPALIVE_STOP_SOCKET = "com.welsafen.magis.datingphone.service.action.STOP_SOCKET";
    public static final String ACTION_KEEPALIVE_STOP_SERVICE = "com.welsafen.magis.datingphone.service.action.STOP_SERVICE";
    public static final String ACTION_KEEPALIVE_START_SERVICE = "com.welsafen.magis.datingphone.service.action.START_SERVICE";

    /**
     * A start intent with this action must carry the dialled number in the "SipCallReq" extra and
     * the caller's id in "MobileNoId".
     */
    public static final String ACTION_KEEPALIVE_SEND_SIP_CALL_REQ = "com.welsafen.magis.datingphone.service.action.SEND_SIP_CALL_REQ";
    public static final String ACTION_SIP_REGISTRATION_OK = "com.welsafen.magis.datingphone.service.action.SIP_OK";

    /**
     * This action re-arms the ten-second timer, but only while SIP_KILL_SERVICE_RUNNING is already
     * true.
     */
    public static final String ACTION_SIP_KILL_TIMER = "com.welsafen.magis.datingphone.service.action.SIP_KILL_TIMER";

    public static final String REGISTER_SIP_FROM_NOTIFICATION = "SIP_REGISTER_FROM_NOTIFICATION";

    public static final String ACTION_USER_NOT_MAGIS = "com.welsafen.magis.datingphone.service.action.USER_NOT_MAGIS";
    public static final String ACTION_USER_MAGIS = "com.welsafen.magis.datingphone.service.action.USER_MAGIS";
    public static final String ACTION_USER_NOT_AVAILABLE = "com.welsafen.magis.datingphone.service.action.USER_NOT_AVAILABLE";
    public static final String ACTION_USER_AVAILABLE = "com.welsafen.magis.datingphone.service.action.USER_AVAILABLE";

    /**
     * Static so other components can read it. While it is true, a disconnected incoming call does
     * not arm another timer. The timer runnable clears it once it has acted.
     */
    public static boolean SIP_KILL_SERVICE_RUNNING = false;
    private boolean sipOk;
    /**
     * Static connection flag for other components. startSocket and the doze receiver set it to
     * true before the server confirms anything. Disconnect, errors, doze teardown, stopSocket and
     * onDestroy set it to false.
     */
    public static boolean SOCKET_CONNECTED = false;
    private final String TAG = "KeepAliveService";
    /**
     * The only socket instance; null means none is open. The start action and the doze receiver
     * check for null so they never open a second connection.
     */
    private Socket mSocket;
    private String token;
    private HostnameVerifier myHostnameVerifier;
    private IO.Options options;

    private SmsRepository magisSmsRepository;
    private NewsRepository magisNewsRepository;

    /**
     * Reassigned for each missed message in turn, so it holds only the value for the message being
     * built.
     */
    private int convId;
    private String fromUserName;
    private Random random;

    private Looper looper;
    private Handler handlerLoop;
    private HandlerThread handlerThread;

    private RestClient postServiceApi;
    private Context context;

    private LogCallDao mCallsDao;
    private int MobileNoId;
    private int toUserId;
    private int mCallID;

    /**
     * The last parsed outgoing-call payload. If parsing fails partway, the fields not yet reached
     * keep their previous values.
     */
    private JSONObject dataOutgoing;
    private boolean successOutgoing;
    private String messageOutgoing;
    private boolean localUserOutgoing;
    private String mobileNoIdOutgoing;

    /**
     * The last parsed incoming-call payload. socketIdIncoming and messageIncoming are later passed
     * to sendSipServerStatus when SIP registration succeeds.
     */
    private JSONObject dataIncoming;
    private boolean successIncoming;
    private String messageIncoming;
    private String socketIdIncoming;
    private String mobileNoIdIncoming;

    /**
     * Set by the OUTGOING_INITIATION broadcast and cleared by a successful incoming-call event.
     * While it is true, the timer runnable keeps the SIP account and the SIP OK action does not
     * report server status.
     */
    private boolean outgoingInitiator = false;

    private boolean isCallIncomingBool = false;
    /**
     * Starts at 0, so the first connect is always more than the expiry window after it and always
     * fetches missed items.
     */
    private long connectedTimestamp;

    /**
     * The expiry window is 5 * 60 * 1000 = 300000 ms. The product is computed as an int and
     * widened to long.
     */
    int expirationTimeMinutes = 5;
    long expirationTimeinMilliseconds = expirationTimeMinutes * 60 * 1000;

    /**
     * Handles the server's incoming-call event off the socket thread. If the payload is for this
     * user's VoIP number and reports success, it arms the timer that removes the SIP account.
     */
    private Emitter.Listener onSipIncomingCallListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // args[0] is the event payload, parsed from its string form into a JSON
                        // object.
                        dataIncoming = new JSONObject(args[0].toString());
                        successIncoming = dataIncoming.getBoolean("success");
                        messageIncoming = dataIncoming.getString("message");
                        socketIdIncoming = dataIncoming.getString("socketId");
                        mobileNoIdIncoming = dataIncoming.getString("mobileNoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Uses the logged-in user's VoIP number, or an empty string when the user has
                    // no phone record.
                    String userAccNo = (LoginManager.getmInstance().getMagisUser().getMagisPhone() != null) ? LoginManager.getmInstance().getMagisUser().getMagisPhone().getVoipPhoneNumber() : "";

                    // Both sides are trimmed, so leading or trailing whitespace does not cause a
                    // mismatch.
                    if (mobileNoIdIncoming.trim().equals(userAccNo.trim())) {

                        if (successIncoming) {

                            // An incoming call replaces any earlier outgoing initiation, so the
                            // timer runnable is allowed to remove the account again.
                            outgoingInitiator = false;

                            // Kill service after 10 seconds if ongoing call is not started
                            if (handlerThread.getState() == Thread.State.NEW) {
                                // A HandlerThread can be started only once. The state check lets
                                // repeated arming reuse the same thread.
                                handlerThread.start();
                            }
                            // getLooper blocks until the started thread has prepared its looper.
                            looper = handlerThread.getLooper();
                            // A new Handler is built on the shared looper and stored in
                            // handlerLoop, because the runnable calls removeCallbacks through this
                            // field.
                            handlerLoop = new Handler(looper);
                            startHandler(handlerLoop);
                        }
                        Log.d(TAG, "onSipIncomingCallListener: Success: " + successIncoming + " Message: " + messageIncoming + " SocketIdIncoming: " + socketIdIncoming + " MobileNoIdIncoming: " + mobileNoIdIncoming);
                    } else {
                        Log.d(TAG, "Incoming call ID is not for you");
                    }
                    Log.d(TAG, "onSipIncomingCallListener: Success: " + successIncoming + " Message: " + messageIncoming + " SocketIdIncoming: " + socketIdIncoming);
                }
            }.start();
        }
    };

    /**
     * Stores the server's reply to an outgoing call request into the dataOutgoing fields, on its
     * own thread.
     */
    private Emitter.Listener onSipOutgoingCallListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "run:  onSipOutgoingCallListener");
                        dataOutgoing = new JSONObject(args[0].toString());
                        successOutgoing = dataOutgoing.getBoolean("success");
                        messageOutgoing = dataOutgoing.getString("message");
                        localUserOutgoing = dataOutgoing.getBoolean("localUser");
                        mobileNoIdOutgoing = dataOutgoing.getString("mobileNoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    };

    /**
     * Logs the chat payload on a short-lived thread.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Thread() {
                @Override
                public void run() {
                    Log.d(TAG, "MESSAGE CHAT TEST RECEIVED: " + args[0].toString());
                }
            }.start();
        }
    };

    private Emitter.Listener onNewTest = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Thread() {
                @Override
                public void run() {
                    Log.d(TAG, "MESSAGE TEST RECEIVED: " + args[0].toString());
                }
            }.start();
        }
    };

    /**
     * Runs for the first connect and for each automatic reconnect. It decides whether enough time
     * has passed to fetch missed items.
     */
    private Emitter.Listener onConnected = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Thread() {
                @Override
                public void run() {
                    SOCKET_CONNECTED = true;

                    // Example: on the first connect, connectedTimestamp is 0, so the gap is the
                    // current epoch milliseconds, far above 300000, and both fetches run. On a
                    // reconnect 120000 ms later, the gap is under 300000, so nothing is fetched.
                    if (Math.abs(connectedTimestamp - System.currentTimeMillis()) > expirationTimeinMilliseconds){
                        Log.d(TAG, "Time is more than 30 minutes");
                        getMissedCalls(token);
                        getMissedMessages(token);
                    } else {
                        Log.d(TAG, "Time is less than 30 minutes");
                    }
                    // Updated in both branches, so the window counts from the last connect, not
                    // from the last fetch.
                    connectedTimestamp = System.currentTimeMillis();

                    Log.d(TAG, "onConnected: CONNECTED TO SOCKET");
                }
            }.start();
        }
    };

    /**
     * args[0] carries the reason the socket client gives for the disconnect.
     */
    private Emitter.Listener onDisconnected = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Thread() {
                @Override
                public void run() {
                    SOCKET_CONNECTED = false;
                    Log.d(TAG, "onDisconnected: DISCONECTED FROM SOCKET " + args[0].toString());
                }
            }.start();
        }
    };

    private Emitter.Listener onConnectedError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Thread() {
                @Override
                public void run() {
                    SOCKET_CONNECTED = false;
                    Log.d(TAG, "onConnectedError: ERROR ON CONNECTION TO SOCKET" + args[0].toString());
                }
            }.start();
        }
    };

    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Thread() {
                @Override
                public void run() {
                    SOCKET_CONNECTED = false;
                    Log.d(TAG, "onError: SOCKET ERRROR" + args[0]);

                }
            }.start();
        }
    };

    public void sendSipServerStatus(boolean serverOk, String messageFromOutgoing, String socketIdIn) {
    }

    /**
     * Runs ten seconds after startHandler posts it. It does nothing unless SIP is registered.
     */
    private Runnable stopServiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (SipRegistrationState.SIP_REGISTERED) {
                // While an incoming call is flagged, the account is kept and the timer is simply
                // cleared.
                if (CallState.SIP_INCOMING_CALL) {
                    handlerLoop.removeCallbacks(this);
                    SIP_KILL_SERVICE_RUNNING = false;
                    Log.d(TAG, "IMA INCOMING IMA SIP REGISTRACIJA");
                } else if (!outgoingInitiator) {
                    SIP_KILL_SERVICE_RUNNING = false;
                    Intent i = new Intent(context, SipAccountRegistrationService.class);
                    i.setAction("com.welsafen.magis.datingphone.REMOVE_SIP_ACCOUNT_SERVICE");
                    startService(i);
                    handlerLoop.removeCallbacks(this);
                    Log.d(TAG, "NEMA incoming");
                }
            }
        }
    };

    /**
     * Records that this device started an outgoing call, which stops the timer runnable from
     * removing the SIP account.
     */
    BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welsafen.magis.datingphone.service.action.OUTGOING_INITIATION".equals(intent.getAction())) {
                outgoingInitiator = true;
            }
        }
    };

    /**
     * Reacts to device idle changes. Entering idle closes the socket and drops SIP registration.
     * Leaving idle reopens the socket if none is open.
     */
    BroadcastReceiver dozeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            boolean isDozeMode;

            // isDeviceIdleMode exists only from API 23. On older releases, power save mode is used
            // as the signal instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isDozeMode = (pm != null) && pm.isDeviceIdleMode();
            } else {
                isDozeMode = (pm != null) && pm.isPowerSaveMode();
            }

            if (isDozeMode) {
                if (mSocket != null) {
                    // disconnect, then off() to remove every listener so no late events fire, then
                    // close. The reference is set to null so a later startSocket builds a fresh
                    // socket.
                    mSocket.disconnect();
                    mSocket.off();
                    mSocket.close();
                    mSocket = null;
                    SOCKET_CONNECTED = false;
                    Log.d(TAG, "DOZE KILL SOCKET");
                    // The SIP account is removed only if it is currently registered.
                    if (SipRegistrationState.SIP_REGISTERED) {
                        Intent i = new Intent(context, SipAccountRegistrationService.class);
                        i.setAction("com.welsafen.magis.datingphone.REMOVE_SIP_ACCOUNT_SERVICE");
                        startService(i);
                    }
                }
            } else {
                SOCKET_CONNECTED = true;
                if (mSocket == null) {
                    startSocket();
                    Log.d(TAG, "DOZE START SOCKET");
                }
            }
        }
    };

    /**
     * Receives the SIP library's codec list. Only codecs whose names start with "G.711u" stay
     * enabled, at maximum priority. Every other codec is disabled.
     */
    BroadcastEventReceiver sipEvents = new BroadcastEventReceiver() {
        @Override
        public void onReceivedCodecPriorities(ArrayList<CodecPriority> codecPriorities) {
            for (CodecPriority codec : codecPriorities) {
                if (codec.getCodecName().startsWith("G.711u")) {
                    codec.setPriority(CodecPriority.PRIORITY_MAX);
                } else {
                    codec.setPriority(CodecPriority.PRIORITY_DISABLED);
                }
            }

            Log.d(TAG, "sipEvents registered");
        }
    };

    /**
     * Listens to the SIP library's CALL_STATE broadcasts. When a call disconnects, it arms the
     * ten-second timer.
     */
    BroadcastReceiver isCallIncoming = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // 6 is the disconnected call state
            if (intent.getIntExtra("call_state", -1) == 6) {

                // The timer is armed only when the call was flagged as incoming and no kill timer
                // is already marked as running.
                if (CallState.SIP_INCOMING_CALL && !SIP_KILL_SERVICE_RUNNING) {
                    // Kill service after 10 seconds if ongoing call is not started
                    if (handlerThread.getState() == Thread.State.NEW) {
                        handlerThread.start();
                    }
                    looper = handlerThread.getLooper();
                    handlerLoop = new Handler(looper);
                    startHandler(handlerLoop);
                    isCallIncomingBool = false;
                    Log.d(TAG, "PJSIP STATUS - DISCONNECTED (STARTING TIMER)");
                }
                if (SIP_KILL_SERVICE_RUNNING) {
                    Log.d(TAG, "PJSIP STATUS - DISCONNECTED (TIMER STOPED TIMER)");
                }
            }
        }
    };

    /**
     * Only logs whether the ACTION_SIP_REGISTRATION_OK action has already set sipOk.
     */
    BroadcastReceiver registerSipFromNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sipOk) {
                Log.d(TAG, "registerSipFromNotification: SIP ALREADY REGISTERED");
            } else {
                Log.d(TAG, "registerSipFromNotification: STARTING SERVICE WITH NOTIFICATION");
            }
        }
    };

    public KeepAliveService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after it is killed and call this
        // again with a null intent, which onHandleIntent ignores.
        onHandleIntent(intent);
        return START_STICKY;
    }

    /**
     * Dispatches one start intent on the main thread by comparing its action with the ACTION_*
     * constants. Actions that match none of them are ignored.
     */
    private void onHandleIntent(Intent intent) {

        Log.d(TAG, "on handle intent");
        if (intent != null) {
            Log.d(TAG, intent.getAction());
            final String action = intent.getAction();
            if (ACTION_KEEPALIVE_START_SOCKET.equals(action)) {
                // The null check keeps a single socket if the start action arrives twice.
                if (mSocket == null) {
                    startSocket();
                }
            } else if (ACTION_KEEPALIVE_STOP_SOCKET.equals(action)) {
                if (mSocket != null) {
                    // stopSocket also calls stopSelf, so this action ends the whole service.
                    stopSocket();
                }
            } else if (ACTION_KEEPALIVE_STOP_SERVICE.equals(action)) {
                stopSelf();
            } else if (ACTION_KEEPALIVE_SEND_SIP_CALL_REQ.equals(action)) {
                String number = intent.getStringExtra("SipCallReq");
                String mobNoId = intent.getStringExtra("MobileNoId");

                // A "00" international prefix becomes "+": "0044123" becomes "+44123".
                if (number.startsWith("00")) {
                    number = "+" + number.substring(2, number.length());
                }
                // Adds "+" to any number still lacking it: "44123" becomes "+44123", and "+44123"
                // is unchanged.
                number = (!number.startsWith("+") && !number.startsWith("00")) ? "+" + number : number;
                sendSipCallRequest(number, mobNoId);
            } else if (ACTION_SIP_REGISTRATION_OK.equals((action))) {
                // Sets sipOk, which registerSipFromNotification checks.
                sipOk = true;
                if (!outgoingInitiator){
                    sendSipServerStatus(true, messageIncoming, socketIdIncoming);
                }
            } else if (ACTION_SIP_KILL_TIMER.equals((action))){
                if(SIP_KILL_SERVICE_RUNNING){
                    if (handlerThread.getState() == Thread.State.NEW) {
                        handlerThread.start();
                    }
                    looper = handlerThread.getLooper();
                    handlerLoop = new Handler(looper);
                    startHandler(handlerLoop);
                    Log.d(TAG, "Sip Kill Timer started from action");
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is kept so the receivers and REST callbacks can use it after
        // this call returns.
        context = this.getApplicationContext();

        Log.d(TAG, "onCreate");
        // Uses the REST client shared by the application. All missed-item requests go through it.
        postServiceApi = MagisApplication.getRestClient();

        mCallsDao = DaoManager.getmInstance().getDaoSession(this).getLogCallDao();
        magisSmsRepository = SmsRepository.getInstance(SmsDatabase.getInstance(getApplicationContext()));
        magisNewsRepository = NewsRepository.getInstance(NewsDatabase.getInstance(getApplicationContext()));

        IntentFilter outgoingIntent = new IntentFilter();
        outgoingIntent.addAction("com.welsafen.magis.datingphone.service.action.OUTGOING_INITIATION");

        // Subscribes to the SIP library's broadcasts so onReceivedCodecPriorities can adjust
        // codecs.
        sipEvents.register(this);

        // register to CALL_STATE intent
        IntentFilter callState = new IntentFilter();
        callState.addAction(BroadcastEventEmitter.getAction(BroadcastEventEmitter.BroadcastAction.CALL_STATE));
        IntentFilter dialerIntentFilter = new IntentFilter("REGISTER_SIP_FROM_NOTIFICATION");
        // Idle mode changes arrive through this system broadcast action.
        IntentFilter dozeFilter = new IntentFilter(android.os.PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        // These four receivers are registered here and unregistered as the same set in onDestroy.
        // Unregistering a receiver that was never registered would throw.
        registerReceiver(dozeReceiver, dozeFilter);
        registerReceiver(registerSipFromNotification, dialerIntentFilter);
        registerReceiver(bReceiver, outgoingIntent);
        registerReceiver(isCallIncoming, callState);
        // The thread is created but not started. The first arming of the timer starts it, and
        // onDestroy quits it.
        handlerThread = new HandlerThread("MyHandlerThread");
    }

    /**
     * Builds and connects the socket with the user's token, then attaches every event listener.
     * Callers check that mSocket is null first.
     */
    public void startSocket() {

        token = LoginManager.getmInstance().getMagisUser().getToken();

        try {
            // Platform default hostname verifier
            myHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // One OkHttp client, using the platform hostname verifier, serves both the websocket
            // and the HTTP polling transports.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().hostnameVerifier(myHostnameVerifier).build();

            // These set process-wide defaults for every socket that IO creates afterwards, not
            // just this one.
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            String uri = AppConstants.BASE_URL_PRODUCTION;

            options = new IO.Options();
            options.callFactory = okHttpClient;
            options.webSocketFactory = okHttpClient;
            // The auth token travels as a query parameter on the handshake.
            options.query = "token=" + token;
            // Automatic reconnection retries after 5000 ms. Each successful retry fires "connect"
            // again, which runs onConnected.
            options.reconnection = true;
            options.reconnectionDelay = 5000;
            // With forceNew false, IO may reuse an existing manager for the same URI instead of
            // opening a new one.
            options.forceNew = false;

            mSocket = IO.socket(uri, options);
        } catch (URISyntaxException e) {
            Log.e("Socket: ", e.toString());
        }

        // Listeners are attached before connect(), so the first "connect" event cannot be missed.
        mSocket.on("onSipOutgoingCall", onSipOutgoingCallListener);
        mSocket.on("onSipIncomingCall", onSipIncomingCallListener);
        mSocket.on("onChatMessage", onNewMessage);
        mSocket.on("onNewTest", onNewTest);
        mSocket.on("connect", onConnected);
        mSocket.on("disconnect", onDisconnected);
        mSocket.on("connect_error", onConnectedError);
        mSocket.on("error", onError);
        mSocket.connect();

        // Marks the socket as connected as soon as connect() is called; onConnected sets the flag
        // again once the server confirms.
        SOCKET_CONNECTED = true;
        Log.d(TAG, "Started");
    }

    /**
     * Closes the socket and stops the service. onDestroy then runs its own teardown and clears
     * mSocket.
     */
    public void stopSocket() {
        mSocket.disconnect();
        mSocket.off();
        mSocket.close();
        stopSelf();
        SOCKET_CONNECTED = false;
        Log.d(TAG, "Stopped");
    }

    /**
     * Fetches missed messages asynchronously and stores them as SMS or news conversations. After
     * that it refreshes the UI and marks the messages viewed on the server.
     */
    private void getMissedMessages(String auth) {
        postServiceApi.getUrlService().getMissedMessages(auth).enqueue(new Callback<MissedMessagesResponse>() {
            @Override
            public void onResponse(Call<MissedMessagesResponse> call, Response<MissedMessagesResponse> response) {

                // Only a 200 response with a non-empty list is processed. Only in that case does
                // markMissedMessagesAsViewed run.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response.body().getMissedMessages() != null) {
                        if (!response.body().getMissedMessages().isEmpty()) {

                            for (int i = 0; i < response.body().getMissedMessages().size(); i++) {

                                // The pattern has no zone field, so setting UTC makes the
                                // created-at text read as UTC. getTime then gives epoch
                                // milliseconds whatever the device's time zone.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date value = null;

                                try {
                                    value = formatter.parse(response.body().getMissedMessages().get(i).getCreatedAt().toString());
                                    formatter.setTimeZone(TimeZone.getDefault());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                random = new Random();

                                // Only the "SMS" and "NEWS" types are stored. Other types are
                                // skipped but are still marked viewed afterwards.
                                if (response.body().getMissedMessages().get(i).getType().equals("SMS")) {
                                    SmsMessage lastConvMessage = magisSmsRepository.getMostRecentConversation(response.body().getMissedMessages().get(i).getFromPhonenumber(), true);

                                    // Reuses the sender's existing conversation id so the message
                                    // joins that thread. Zero counts as no conversation. Otherwise
                                    // a random id from 0 to 9998 is drawn, for example 417.
                                    if (lastConvMessage != null && lastConvMessage.getConvId() != 0) {
                                        convId = lastConvMessage.getConvId();
                                    } else {
                                        convId = random.nextInt(9999);
                                    }

                                    // The sender's number is looked up in the device contacts to
                                    // get a display name.
                                    fromUserName = new ContactResolver().getContactNameFromNumber(context, response.body().getMissedMessages().get(i).getFromPhonenumber());

                                    SmsMessage missedSmsMessage = new SmsMessage();
                                    missedSmsMessage.setFromUser(response.body().getMissedMessages().get(i).getFromPhonenumber());
                                    missedSmsMessage.setToUser(response.body().getMissedMessages().get(i).getToPhonenumber());
                                    missedSmsMessage.setConvId(convId);
                                    // The resolved sender name is stored in the toUserName field.
                                    missedSmsMessage.setToUserName(fromUserName);
                                    missedSmsMessage.setMessage(response.body().getMissedMessages().get(i).getMessage());
                                    missedSmsMessage.setTimeStamp(value.getTime());
                                    missedSmsMessage.setType(response.body().getMissedMessages().get(i).getType());
                                    missedSmsMessage.setViewed(false);
                                    missedSmsMessage.setOpened(false);
                                    // The user id stored is the recipient's id from the response.
                                    missedSmsMessage.setUserId(response.body().getMissedMessages().get(i).getToUserId());

                                    magisSmsRepository.saveMagisSms(missedSmsMessage);
                                } else if(response.body().getMissedMessages().get(i).getType().equals("NEWS")) {
                                    // Same conversation-id rule as for SMS, but looked up in the
                                    // news repository.
                                    NewsMessage lastConvMessage = magisNewsRepository.getMostRecentConversation(response.body().getMissedMessages().get(i).getFromPhonenumber(), true);

                                    if (lastConvMessage != null && lastConvMessage.getConvId() != 0) {
                                        convId = lastConvMessage.getConvId();
                                    } else {
                                        convId = random.nextInt(9999);
                                    }

                                    fromUserName = new ContactResolver().getContactNameFromNumber(context, response.body().getMissedMessages().get(i).getFromPhonenumber());

                                    NewsMessage missedNewsMessage = new NewsMessage();
                                    missedNewsMessage.setFromUser(response.body().getMissedMessages().get(i).getFromPhonenumber());
                                    missedNewsMessage.setToUser(response.body().getMissedMessages().get(i).getToPhonenumber());
                                    missedNewsMessage.setConvId(convId);
                                    missedNewsMessage.setToUserName(fromUserName);
                                    missedNewsMessage.setMessage(response.body().getMissedMessages().get(i).getMessage());
                                    missedNewsMessage.setTimeStamp(value.getTime());
                                    missedNewsMessage.setType(response.body().getMissedMessages().get(i).getType());
                                    missedNewsMessage.setViewed(false);
                                    missedNewsMessage.setOpened(false);
                                    missedNewsMessage.setUserId(response.body().getMissedMessages().get(i).getToUserId());

                                    magisNewsRepository.saveMagisNews(missedNewsMessage);
                                }
                            }
                            // One UI broadcast is sent after the whole batch is stored, then the
                            // server is told to mark the messages viewed.
                            sendHomeScreenUpdateUi();
                            markMissedMessagesAsViewed(auth);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MissedMessagesResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Asks the server to mark missed messages viewed. The result is only logged.
     */
    private void markMissedMessagesAsViewed(String auth) {
        postServiceApi.getUrlService().setMarkedMissedMessages(auth).enqueue(new Callback<MarkMessagesResponse>() {
            @Override
            public void onResponse(Call<MarkMessagesResponse> call, Response<MarkMessagesResponse> response) {
                Log.d(TAG, "Missed messages marked to BE as viewed");
            }

            @Override
            public void onFailure(Call<MarkMessagesResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches missed calls asynchronously and inserts each one into the local call log as an
     * unviewed missed call for the logged-in user. Then it refreshes the UI and marks the calls
     * viewed on the server.
     */
    private void getMissedCalls(String auth) {
        postServiceApi.getUrlService().getMissedCalls(auth).enqueue(new Callback<MissedCallsResponse>() {
            @Override
            public void onResponse(Call<MissedCallsResponse> call, Response<MissedCallsResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response.body().getMissedCals() != null) {
                        if (!response.body().getMissedCals().isEmpty()) {
                            for (int i = 0; i < response.body().getMissedCals().size(); i++) {
                                // The created-at text is parsed as UTC, as in getMissedMessages.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                                Date value = null;
                                try {
                                    value = formatter.parse(response.body().getMissedCals().get(i).getCreatedAt().toString());
                                    formatter.setTimeZone(TimeZone.getDefault());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                CallLog logCalls = new CallLog();

                                // A row is inserted only while a user is logged in; otherwise the
                                // call is skipped.
                                if (LoginManager.getmInstance().getMagisUser() != null) {
                                    toUserId = (int) LoginManager.getmInstance().getMagisUser().getId();
                                    logCalls.setToUserId(toUserId);
                                    // DialerActivity.MISSED_CALL_LOG marks this row as a missed
                                    // call.
                                    logCalls.setIncomingCall(DialerActivity.MISSED_CALL_LOG);
                                    logCalls.setCallNumber(response.body().getMissedCals().get(i).getFromPhonenumber());
                                    logCalls.setTimeStamp(value.getTime());
                                    logCalls.setLogViewed(false);
                                    mCallsDao.insert(logCalls);
                                }
                            }
                            sendHomeScreenUpdateUi();
                            markMissedCallsAsViewed(auth);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MissedCallsResponse> call, Throwable t) {

            }
        });
    }

    /**
     * LocalBroadcastManager delivers the update only to receivers in this process.
     */
    private void sendHomeScreenUpdateUi() {
        Intent intent = new Intent();
        intent.setAction("SMS_HOME_UPDATE_CONVERSATION_UI");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Asks the server to mark missed calls viewed. The result is only logged.
     */
    private void markMissedCallsAsViewed(String token) {
        postServiceApi.getUrlService().setMarkedMissedCalls(token).enqueue(new Callback<MarkCallsResponse>() {
            @Override
            public void onResponse(Call<MarkCallsResponse> call, Response<MarkCallsResponse> response) {
                Log.d(TAG, "Missed calls marked to BE as viewed");
            }

            @Override
            public void onFailure(Call<MarkCallsResponse> call, Throwable t) {

            }
        });
    }

    private void sendKeepAlive(String text) {
        mSocket.emit("onChatMessage", text);
    }

    /**
     * Sends the call request as a JSON string on "onSipOutgoingCall", the same event name the
     * outgoing listener handles. With no socket, the request is logged and dropped.
     */
    public void sendSipCallRequest(String toUserNumber, String mobileNoId) {
        JSONObject sipCallModel = new JSONObject();

        try {
            sipCallModel.put("toUserNumber", toUserNumber);
            sipCallModel.put("mobileNoId", mobileNoId);
        } catch (JSONException e) { }

        if (mSocket == null) {
            Log.d(TAG, "sendSipCallRequest: Socket is null");
        } else {
            mSocket.emit("onSipOutgoingCall", sipCallModel.toString());
            Log.d(TAG, "EMIT sendSipCallRequest: " + sipCallModel.toString());
        }

    }

    /**
     * Each call posts another copy of the runnable, due in 10000 ms. Repeated arming can therefore
     * queue more than one.
     */
    private void startHandler(Handler handler) {
        Log.d(TAG, "Kill Service timer started");
        handler.postDelayed(stopServiceRunnable, 1000 * 10);
    }

    /**
     * Closes the socket if it is open, clears the connection flag, unregisters every receiver
     * registered in onCreate, and stops the timer thread.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
            mSocket.close();
            mSocket = null;
        }
        SOCKET_CONNECTED = false;

        unregisterReceiver(bReceiver);
        unregisterReceiver(isCallIncoming);
        unregisterReceiver(registerSipFromNotification);
        unregisterReceiver(dozeReceiver);
        sipEvents.unregister(this);

        // Quitting the looper discards any pending timer, so the runnable cannot fire after the
        // service is destroyed.
        handlerThread.quit();

        super.onDestroy();
    }
}
