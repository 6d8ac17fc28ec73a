package com.welsafen.magis.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.managers.CallPreferences;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.broadcast.CallState;
import com.welsafen.magis.data.LogCallDao;
import com.welsafen.magis.data.repository.ContactResolver;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.service.SipAccountRegistrationService;
import com.welsafen.magis.ui.activities.BasePermissionActivity;
import com.welsafen.magis.utils.NotificationHelper;
import com.welsafen.magis.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import net.gotev.sipservice.SipAccountData;
import net.gotev.sipservice.SipServiceCommand;

import org.pjsip.pjsua2.pjsip_inv_state;

public class IncomingCallActivity extends BasePermissionActivity {

    private static final String TAG = "IncomingCallActivity";
    private static final int SENSOR_SENSITIVITY = 4;
    private static final String[] PERMISSIONS_AUDIO = {"android.permission.RECORD_AUDIO"};
    @BindView(R.id.tv_calling_person_name)
    TextView callerPhoneName;
    @BindView(R.id.tv_calling_person_phone)
    TextView tvCallerPhoneNo;
    @BindView(R.id.iv_answer_call)
    ImageView answerCall;
    @BindView(R.id.iv_reject_call)
    ImageView rejectCall;
    @BindView(R.id.tv_timer)
    TextView mTimer;
    @BindView(R.id.iv_mic_mute_icon)
    ImageView micMuteButton;
    @BindView(R.id.iv_speaker_on_icon)
    ImageView speakerOnButton;
    final Timer callTimer = new Timer();
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private LogCallDao mCallsDao;
    private String mAccountID;
    private int mCallID;
    private long startTime = 0L;
    private Handler customHandler = new Handler();
    private boolean incomingCallBoll;
    private String callerPhone;
    private String callerName;
    private boolean micToogle = false;
    private boolean speakerToggle = false;
    private AudioManager mAudioManager;
    private String toUserName = "";
    private int toUserId;
    private int callLogStatusCall = DialerActivity.INCOMING_CALL_LOG;
    private MagisContactRepository magisContactRepository;
    private UserRepository userRepo;
    private boolean firstCall;
    private static LoginManager loginSessionManager;
    private boolean isCallConfirmed = false;

    private Sensor mProximity;
    private SensorManager mSensorManager;
    public static final String RESUME_INCOMING_CALL = "incoming_call_in_progress";
    private PowerManager.WakeLock proximityWakeLock;
    private PowerManager powerManager;

    private SipAccountData mSipAccount;
    private String voipServer;
    private String voipPort;
    private String voipRealm;
    private String userLogin;
    private String userPhone;
    Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpWindowParameters();
        setContentView(R.layout.activity_incoming_call);
        ButterKnife.bind(this);
        context = getApplicationContext();

        callerPhone = getIntent().getStringExtra("VoipPhone");
        mAccountID = getIntent().getStringExtra("mAccountID");
        mCallID = getIntent().getIntExtra("mCallID", mCallID);

        magisContactRepository = MagisContactRepository.getInstance(ContactDatabase.getInstance(this));
        //persisting the details in local db
        userRepo = UserRepository.getInstance(UserDatabase.getInstance(context));
        loginSessionManager = LoginManager.getmInstance();

        mCallsDao = DaoManager.getmInstance().getDaoSession(this).getLogCallDao();
        firstCall = CallPreferences.getmInstance().isFirstCall();

        toUserId = (int) LoginManager.getmInstance().getMagisUser().getId();

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );


        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        if (PermissionUtils.shouldAskPermission()) {
            checkPermissions(PERMISSIONS_AUDIO, 4, R.string.permission_audio_rationale);
        } else {
            proceedWithCallInitialization();
        }
        saveUserLastActiveDate();
        setupViewListeners();

        registerReceiver(receiver, new IntentFilter(net.gotev.sipservice.BroadcastEventEmitter.getAction(net.gotev.sipservice.BroadcastEventEmitter.BroadcastAction.CALL_STATE)));
    }

    private void proceedWithCallInitialization() {
        getSipAccount();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioManager.setSpeakerphoneOn(false);

        if (getIntent().getAction() != null && getIntent().getAction().equals(RESUME_INCOMING_CALL)) {
            toUserName = getIntent().getStringExtra("display_name");
            callerPhone = getIntent().getStringExtra("display_number");
            mAccountID = getIntent().getStringExtra("display_mAccountID");
            mCallID = getIntent().getIntExtra("display_mCallID", 0);
            rejectCall.setEnabled(true);
            getSipAccount();
            SipServiceCommand.getCallStatus(this, mAccountID, mCallID);
        } else if (toUserName != null && !toUserName.isEmpty()) {
            toUserName = "";
        } else {
            if (callerPhone.startsWith("0")) {
                String phone = callerPhone.substring(1);
            }

            MagisContact magisContact = magisContactRepository.getMagisContact(callerPhone);

            if (magisContact != null)
                toUserName = magisContact.getDisplayName();
            else
                toUserName = new ContactResolver().getContactNameFromNumber(this, callerPhone);
        }
        if (!toUserName.isEmpty()) {
            callerPhoneName.setText(toUserName);
        } else {
            callerPhoneName.setText("");
        }

        SipServiceCommand.getCallStatus(context, mAccountID, mCallID);
        tvCallerPhoneNo.setText(callerPhone);
        NotificationHelper.getInstance(this).createIncomingCallNotification(this, toUserName, callerPhone, mAccountID, mCallID);
    }

    /**
     * Save the user last active date
     */
    private void saveUserLastActiveDate() {
        String lastActiveDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        MagisUser user = loginSessionManager.getMagisUser();
        user.setLastActiveDate(lastActiveDate);
        userRepo.saveUser(user);
    }

    /**
     * Sets up the window as a full-screen call screen shown over the lock screen
     */
    private void setUpWindowParameters() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Handling the various view listeners
     */
    private void setupViewListeners() {
        answerCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SipServiceCommand.acceptIncomingCall(IncomingCallActivity.this, mAccountID, mCallID);
                incomingCallBoll = true;
                answerCall.setVisibility(View.GONE);
                mTimer.setVisibility(View.VISIBLE);
                startTime = System.currentTimeMillis();
                customHandler.postDelayed(updateTimerThread, 0);
                micMuteButton.setVisibility(View.VISIBLE);
                speakerOnButton.setVisibility(View.VISIBLE);
            }
        });

        rejectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (incomingCallBoll) {
                    SipServiceCommand.hangUpActiveCalls(IncomingCallActivity.this, mAccountID);
                } else {
                    SipServiceCommand.declineIncomingCall(IncomingCallActivity.this, mAccountID, mCallID);
                }
                incomingCallBoll = true;
                CallState.SIP_INCOMING_CALL = false;
                isCallConfirmed = true;
                checkSipAccountStatus(false);
                NotificationHelper.getInstance(IncomingCallActivity.this).cancelNotification(NotificationHelper.TAG_CALLS, NotificationHelper.ID_INCOMING_CALL);
                finishActivity();
            }
        });

        micMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (micToogle) {
                    micMuteButton.setImageResource(R.drawable.mic_mute_icon);
                    SipServiceCommand.setCallMute(IncomingCallActivity.this, mAccountID, mCallID, false);
                    micToogle = false;
                    Log.d("KK", "Mute toogle OFF");
                } else {
                    micMuteButton.setImageResource(R.drawable.mic_icon);
                    SipServiceCommand.setCallMute(IncomingCallActivity.this, mAccountID, mCallID, true);
                    micToogle = true;
                    Log.d("KK", "Mute toogle ON");
                }
            }
        });


        speakerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speakerToggle) {
                    speakerOnButton.setImageResource(R.drawable.speaker_mute_icon);
                    mAudioManager.setSpeakerphoneOn(false);
                    speakerToggle = false;
                    Log.d("KK", "Speaker toogle OFF");
                } else {
                    speakerOnButton.setImageResource(R.drawable.speaker_icon);
                    mAudioManager.setSpeakerphoneOn(true);
                    speakerToggle = true;
                    Log.d("KK", "Speaker toogle ON");

                }
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        proceedWithCallInitialization();
    }

    @Override
    public void onPermissionNotGranted(int requestCode) {
        rejectCall.callOnClick();
    }

    private void registerSensorListener() {
        mSensorManager.registerListener(sensorEventListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void releaseProximity() {
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
            proximityWakeLock = null;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.d("IncomingCall", "onDestroy");
        super.onDestroy();
        unregisterReceiver(receiver);
        mSensorManager.unregisterListener(sensorEventListener);
        releaseProximity();
        customHandler.removeCallbacks(updateTimerThread);
        callTimer.cancel();
    }

private void saveCallLogInDb(String phone, boolean isCallCofirmed) {
    CallLog callLog = new CallLog();
    callLog.setToUserId(toUserId);
    callLog.setCallNumber(phone);
    callLog.setIncomingCall(callLogStatusCall);
    callLog.setCallerName(toUserName);
    callLog.setTimeStamp(System.currentTimeMillis());
    callLog.setLogViewed(isCallCofirmed);
    mCallsDao.insert(callLog);
}

private Runnable updateTimerThread = new Runnable() {
    public void run() {
        timeInMilliseconds = System.currentTimeMillis() - startTime;
        updatedTime = timeSwapBuff + timeInMilliseconds;
        int secs = (int) (updatedTime / 1000);
        int mins = secs / 60;
        secs = secs % 60;
        mTimer.setText("" + String.format("%02d", mins) + ":"
                + String.format("%02d", secs));
        customHandler.postDelayed(this, 1000);
    }
};

BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        int intState = intent.getIntExtra("call_state", -1);
        pjsip_inv_state state = pjsip_inv_state.swigToEnum(intState);
        // Only the states of this screen's call are taken.
        if (intent.getIntExtra("call_id", -1) != mCallID) return;


        if (intState == 0) {
            Log.d(TAG, "PJSIP " + TAG + " STATUS - NULL");
        }

        if (intState == 1) {
            Log.d(TAG, "PJSIP " + TAG + " STATUS - CALLING");
        }

        if (intState == 2) {
            Log.d(TAG, "PJSIP " + TAG + " STATUS - INCOMING");
        }

        if (intState == 3) {
            Log.d(TAG, "PJSIP " + TAG + " STATUS - EARLY");
        }

        if (intState == 4) {
            Log.d(TAG, "PJSIP " + TAG + " STATUS - CONNECTING");
        }

        if (intState == 5) {
            Log.d(TAG, "PJSIP " + TAG + " STATUS - CONFIRMED");
            answerCall.setVisibility(View.GONE);
            isCallConfirmed = true;
            incomingCallBoll = true;
            mTimer.setVisibility(View.VISIBLE);
            startTime = intent.getLongExtra("connectTimestamp", 0);
            customHandler.postDelayed(updateTimerThread, 0);
            registerSensorListener();
        }

        if (intState == 6) {
            Log.d(TAG, "PJSIP " + TAG + " STATUS - DISCONECTED");

            if (!incomingCallBoll) {
                callLogStatusCall = DialerActivity.MISSED_CALL_LOG;
            }
            saveCallLogInDb(callerPhone, isCallConfirmed);
            CallState.SIP_INCOMING_CALL = false;
            NotificationHelper.getInstance(IncomingCallActivity.this).cancelNotification(NotificationHelper.TAG_CALLS, NotificationHelper.ID_INCOMING_CALL);
            mSensorManager.unregisterListener(sensorEventListener);
            isCallConfirmed = false;
            finishActivity();
        }
    }
};

private SensorEventListener sensorEventListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (event.values[0] >= -SENSOR_SENSITIVITY && event.values[0] <= SENSOR_SENSITIVITY) {
                if (proximityWakeLock == null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                    proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "myWakeLock:");
                    proximityWakeLock.acquire();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
};

@Override
protected void onResume() {
    super.onResume();
}

@Override
protected void onPause() {
    super.onPause();
}

@Override
public void onBackPressed() {
    // Back navigation is ignored on the call screen
}

private void getSipAccount() {
    mAccountID = LoginManager.getmInstance().getAccountId();
    voipServer = LoginManager.getmInstance().getMagisUser().getMagisPhone().getMagisVoipConfiguration().getVoipServer();
    mSipAccount = new SipAccountData();
    voipPort = LoginManager.getmInstance().getMagisUser().getMagisPhone().getMagisVoipConfiguration().getVoipPort();
    voipRealm = voipServer + ":" + voipPort;
    userLogin = LoginManager.getmInstance().getMagisUser().getUserPhoneNumber();
    userPhone = LoginManager.getmInstance().getMagisUser().getMagisPhone().getVoipPhoneNumber();
}

private void checkSipAccountStatus(boolean isCallAccepted) {
    Intent mServiceIntent;
    if (isCallAccepted) {
        mServiceIntent = new Intent(this, SipAccountRegistrationService.class);
        mServiceIntent.setAction("com.welsafen.magis.datingphone.ADD_SIP_ACCOUNT_SERVICE");
        startService(mServiceIntent);
    } else {
        mServiceIntent = new Intent(this, SipAccountRegistrationService.class);
        mServiceIntent.setAction("com.welsafen.magis.datingphone.REMOVE_SIP_ACCOUNT_SERVICE");
        startService(mServiceIntent);
    }
}

@Override
protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    toUserName = intent.getStringExtra("display_name");
    callerPhone = intent.getStringExtra("display_number");
    mAccountID = intent.getStringExtra("display_mAccountID");
    mCallID = intent.getIntExtra("display_mCallID", -1);
    rejectCall.setEnabled(true);
}

private void finishActivity() {
    if (this.getCallingActivity() == null) {
        finishAndRemoveTask();
    } else
        this.finish();
}
}
