/*
 * Places an outgoing SIP call and shows its screen until the call ends. onCreate reads the number
 * and name from the intent, normalizes the number against the region stored in shared preferences,
 * rejects the user's own number, and asks a REST endpoint whether the number maps to a destination
 * line. It then starts a 20-second countdown that polls SIP registration and calls
 * SipServiceCommand.makeCall once the account is registered. Call progress arrives through
 * callStateReceiver, which drives the ringing-tone service, the mute and hang-up controls and the
 * on-screen timer. The close paths lead through checkSipAccountStatus(false) or
 * startCallAfterTime(false) into finishActivity, and they clear the static
 * DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS flag.
 */
package com.welsafen.magis.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.data.LogCallDao;
import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.ContactResolver;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.broadcast.SipRegistrationState;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.response.DestinationUserResponse;
import com.welsafen.magis.service.KeepAliveService;
import com.welsafen.magis.service.RingingToneService;
import com.welsafen.magis.service.SipAccountRegistrationService;
import com.welsafen.magis.ui.activities.BaseActivity;
import com.welsafen.magis.ui.adapters.KeypadAdapter;
import com.welsafen.magis.utils.DisplayUtils;
import com.welsafen.magis.utils.NotificationHelper;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import net.gotev.sipservice.BroadcastEventEmitter;
import net.gotev.sipservice.SipAccountData;
import net.gotev.sipservice.SipServiceCommand;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own proximity listener and keypad listener: proximity readings switch the
 * screen off near the ear, and key presses go into the dial field and out as DTMF tones.
 */
public class OutgoingCallActivity extends BaseActivity implements SensorEventListener, KeypadAdapter.KeyPressListener {

    public static final String KEY_DISPLAY_NAME = "name";
    public static final String KEY_VOIP_PHONE_NUMBER = "phone";
    public static final String KEY_VOIP_CALLID = "callId";
    /**
     * Intent action for returning to a call that already exists; with it, onCreate takes the call
     * id from the intent and queries the call's status instead of dialing again.
     */
    public static final String RESUME_OUTGOING_CALL = "outgoing_call_in_progress";
    private final String TAG = "OutgoingActivity";
    @BindView(R.id.activity_dialer_pad)
    RecyclerView dialerPad;
    @BindView(R.id.keypad_container)
    RelativeLayout keypadContainer;
    @BindView(R.id.keypad_text)
    TextView keypadText;
    @BindView(R.id.iv_keypad_icon)
    ImageView keypadIcon;
    @BindView(R.id.iv_mic_mute_icon)
    ImageView micMuteButton;
    @BindView(R.id.iv_speaker_on_icon)
    ImageView speakerOnButton;
    @BindView(R.id.iv_reject_call)
    ImageView rejectCall;
    @BindView(R.id.tv_timer)
    TextView mTimer;
    @BindView(R.id.menu_layout)
    LinearLayout menuLayout;
    @BindView(R.id.tv_calling_person_name)
    TextView mTextViewCallerPhoneName;
    @BindView(R.id.tv_calling_person_phone)
    TextView mTextViewCallerPhoneNo;
    @BindView(R.id.tv_dialpad_field)
    EditText tvDialPad;
    @BindView(R.id.user_info_layout)
    RelativeLayout userInfo;
    /**
     * Timer state for updateTimerThread: timeInMilliseconds is the time since startTime, and
     * updatedTime adds timeSwapBuff to it before it is shown as mm:ss.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Set from the connectTimestamp extra of the CONFIRMED broadcast and compared with
     * System.currentTimeMillis, so it holds epoch milliseconds.
     */
    private long startTime = 0L;
    /**
     * Broadcast once from onCreate when the screen opens.
     */
    public static final String ACTION_OUTGOING_INITIATION = "com.welsafen.magis.datingphone.service.action.OUTGOING_INITIATION";
    private SipAccountData mSipAccount;
    private String mAccountID;
    private String voipServer;
    private String voipPort;
    private String userLogin;
    private String userPhone;
    private String voipRealm;
    private PhoneNumberUtil phoneUtil;
    private static LoginManager loginSessionManager;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    /**
     * A proximity reading between -4 and 4 counts as near; for example 0 is near and 5 is not.
     */
    private static final int SENSOR_SENSITIVITY = 4;
    private PowerManager powerManager;
    private PowerManager.WakeLock proximityWakeLock;
    private RestClient postServiceApi;
    private Context context;
    /**
     * Comes from the intent when resuming; otherwise every broadcast overwrites it with its
     * call_id extra, which is -1 when that extra is missing. Hang-up, mute and DTMF all use the
     * latest value.
     */
    private int mCallID;
    private String token;
    private String[] keyboardValues;
    private UserRepository userRepo;
    private boolean dialUserByAccount;
    /**
     * Used instead of the number when dialUserByAccount is true; it is filled either by the
     * 14-character rule in onCreate or by a successful destination lookup.
     */
    private String accountNumber;
    private String callerName;
    private String callerPhone;
    /**
     * National form of the number, used for the call log and the notification; it falls back to
     * the stripped number as dialed.
     */
    private String dialedNumberForDB;
    private CountDownTimer dialerTimer;
    private Handler customHandler = new Handler();
    private MagisContactRepository magisContactRepository;
    private LogCallDao mCallsDao;
    private String originalDialedNumber;
    private Phonenumber.PhoneNumber phoneNo;
    /**
     * Non-null and non-empty only when the number could be formatted to E.164; later formatting
     * steps use phoneNo only in that case.
     */
    private String callerPhoneCheck;
    /**
     * Region code read from the Country_Name preference and passed as the region to the E.164
     * formatter and to the parser.
     */
    private String prefixString;
    private SharedPreferences sharedpreferences;
    private int toUserId;
    private String badDid;
    private boolean startTimer;
    /**
     * micToogle is true while the microphone is muted; speakerToggle is true while the
     * speakerphone is on; micEnableButton turns true once the call reaches CALLING, EARLY or
     * CONNECTING.
     */
    private boolean micToogle = false;
    private boolean speakerToggle = false;
    private boolean micEnableButton = false;
    /**
     * Limits the ringing tone to 60 seconds after each start.
     */
    private CountDownTimer couuntDownTimer;
    private File file;
    /**
     * A random value from 0 to 9998, sent with the call request to the keep-alive service.
     */
    private String mobileNoId;
    /**
     * Maps a dialed number to the destination telephone line from the REST lookup; it is loaded
     * from the cache file and written back after each successful lookup.
     */
    private HashMap<String, String> listOfCachedContacts = new HashMap();
    private boolean ownNumberBool = false;
    private boolean dialPadVisible = false;
    private AudioManager mAudioManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing_call);


        // Both data sources are needed before checkForCallerName and saveCallLogInDb run later in
        // this method.
        magisContactRepository = MagisContactRepository.getInstance(ContactDatabase.getInstance(this));
        mCallsDao = DaoManager.getmInstance().getDaoSession(this).getLogCallDao();

        Window window = this.getWindow();
        // The status bar color set next has no effect unless the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));


        // Views must be bound before the listeners and texts below touch them.
        ButterKnife.bind(this);

        // Base context used for the toasts in getSipAccount and in the dialing timer.
        context = getBaseContext();

        // Access token for the destination lookup; the logged-in user must already exist here.
        token = LoginManager.getmInstance().getMagisUser().getToken();

        postServiceApi = MagisApplication.getRestClient();

        phoneUtil = PhoneNumberUtil.createInstance(this);
        userRepo = UserRepository.getInstance(UserDatabase.getInstance(context));

        loginSessionManager = LoginManager.getmInstance();

        keyboardValues = getResources().getStringArray(R.array.dialer_numbers);

        // Must run before checkForOwnNumber because it fills userPhone and userLogin; if the VoIP
        // settings are missing it finishes the activity, and the isFinishing check further down
        // then skips dialing.
        getSipAccount();


        Intent intent = new Intent();
        intent.setAction(ACTION_OUTGOING_INITIATION);
        sendBroadcast(intent);


        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The call starts on the earpiece; the speaker button switches to the speakerphone.
        mAudioManager.setSpeakerphoneOn(false);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Registers both the call-state receiver and the proximity listener; onDestroy undoes
        // both.
        registerCallReciver();

        file = new File(getCacheDir(), "cachedContacts.cache");



        // Resume path: the call already exists, so hang-up is enabled at once and the status
        // request acts on the stored call id; any exception from that request ends the call.
        if(getIntent().getAction() != null &&  getIntent().getAction().equals(RESUME_OUTGOING_CALL)){

            callerName = getIntent().getStringExtra(KEY_DISPLAY_NAME);
            callerPhone = getIntent().getStringExtra(KEY_VOIP_PHONE_NUMBER);
            mCallID =  getIntent().getIntExtra(KEY_VOIP_CALLID, 0);
            rejectCall.setEnabled(true);
            mTextViewCallerPhoneNo.setText(callerPhone);

            if (callerName != null) {
                mTextViewCallerPhoneName.setText(callerName);

            }

            try {
                SipServiceCommand.getCallStatus(this, mAccountID, mCallID);
            }catch (Exception e){
                Log.d("zz", e.getMessage());
                hangUpCall();
            }
        }else {

            // Fresh dial: asks the registration service to add the SIP account, which the dialing
            // timer then waits for.
            checkSipAccountStatus(true);
            callerPhone = getIntent().getStringExtra(KEY_VOIP_PHONE_NUMBER);
            callerName = getIntent().getStringExtra(KEY_DISPLAY_NAME);

        }

        sharedpreferences = getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        prefixString = sharedpreferences.getString("Country_Name", null);

        // The logged-in user's id, stored as toUserId on the call log.
        toUserId =(int) LoginManager.getmInstance().getMagisUser().getId();
        // Removes formatting characters, so "(555) 123-4567" becomes "5551234567"; the intent must
        // carry a number, because the length check below reads it.
        callerPhone = PhoneNumberUtils.stripSeparators(callerPhone);
        mTextViewCallerPhoneNo.setText(callerPhone);
        dialedNumberForDB = callerPhone;
        originalDialedNumber = callerPhone;

        // A 14-character string without a leading plus is dialed as an account: "12345678901234"
        // sets accountNumber and dialUserByAccount.
        if (callerPhone.length() == 14 && !callerPhone.startsWith("+")) {

            accountNumber = callerPhone;
            dialUserByAccount = true;

        }

        // Returns null when the number can't be formatted; with region "US", "5551234567" becomes
        // "+15551234567".
        callerPhoneCheck = PhoneNumberUtils.formatNumberToE164(callerPhone, prefixString);


        // Both branches check the own number; they differ only in whether the E.164 form replaces
        // callerPhone first.
        if (callerPhoneCheck != null && !callerPhoneCheck.isEmpty()) {

            callerPhone = callerPhoneCheck;


            checkForOwnNumber(callerPhone);

        } else {

            checkForOwnNumber(callerPhone);

        }

        // The lookup is asynchronous; if it succeeds before registration, the dialing timer's next
        // tick calls the returned account line instead of the number.
        getDestinationUserData(token, callerPhone);

        // The name is looked up with the E.164 form when formatting succeeded, before the 00
        // conversion below.
        callerName = checkForCallerName(callerPhone);

        // Outside the US, "+" becomes "00": "+4930123456" turns into "4930123456" and then
        // "004930123456". A null region skips this.
        if (prefixString != null && !prefixString.equals("US")) {

            callerPhone = removeLeadingPlus(callerPhone);
            callerPhone = addDoubleZero(callerPhone);

        }


        if (prefixString != null && !prefixString.isEmpty()) {
            try {
                // On a parse failure phoneNo stays null, so the number-based log entry and dialing
                // keep the unformatted number.
                phoneNo = phoneUtil.parse(callerPhone, prefixString);
            } catch (io.michaelrocks.libphonenumber.android.NumberParseException e) {
                e.printStackTrace();
            }

            //Stripping number for DB save


            if (callerPhoneCheck != null && !callerPhoneCheck.isEmpty()) {
                if (phoneNo != null) {

                    // Only a number in the user's own country is logged in national form, for
                    // example a +49 number for region DE becomes "030123456" after separators are
                    // stripped.
                    if (phoneUtil.getCountryCodeForRegion(prefixString) == phoneNo.getCountryCode()) {

                        dialedNumberForDB = phoneUtil.format(phoneNo, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

                        dialedNumberForDB = PhoneNumberUtils.stripSeparators(dialedNumberForDB);

                        dialedNumberForDB = dialedNumberForDB != null ? dialedNumberForDB : originalDialedNumber;

                    }

                }
            }
        }

        // On the first run the cache file does not exist; the resulting IOException is caught and
        // the map stays empty.
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            listOfCachedContacts = (HashMap<String, String>) ois.readObject();
            ois.close();

        } catch (IOException | ClassNotFoundException e) {

            e.printStackTrace();
        }

        Random rand = new Random();
        mobileNoId = Integer.toString(rand.nextInt(9999));

        // The hang-up button is disabled during a fresh dial until registration or the CALLING
        // state enables it.
        rejectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hangUpCall();

            }
        });


        speakerOnButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                // The icon shows the new speaker state; speakerToggle is what decides which way to
                // switch.
                if (speakerToggle) {

                    speakerOnButton.setImageResource(R.drawable.speaker_mute_icon);
                    mAudioManager.setSpeakerphoneOn(false);
                    speakerToggle = false;

                } else {

                    speakerOnButton.setImageResource(R.drawable.speaker_icon);
                    mAudioManager.setSpeakerphoneOn(true);
                    speakerToggle = true;

                }
            }
        });

        micMuteButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                // Taps do nothing until SIP is registered and the call has reached CALLING, EARLY
                // or CONNECTING.
                if (SipRegistrationState.SIP_REGISTERED && micEnableButton) {


                    if (micToogle) {
                        micMuteButton.setImageResource(R.drawable.mic_mute_icon);
                        SipServiceCommand.setCallMute(OutgoingCallActivity.this, mAccountID, mCallID, false);
                        micToogle = false;

                    } else {

                        micMuteButton.setImageResource(R.drawable.mic_icon);
                        SipServiceCommand.setCallMute(OutgoingCallActivity.this, mAccountID, mCallID, true);
                        micToogle = true;

                    }

                }

            }
        });




        keypadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Showing builds a new three-column adapter each time and pins the menu to the
                // bottom; hiding puts the menu back below the user info with a 20 dp margin.
                if (!dialPadVisible) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    menuLayout.setLayoutParams(params);

                    GridLayoutManager manager = new GridLayoutManager(OutgoingCallActivity.this, 3);
                    dialerPad.setLayoutManager(manager);
                    KeypadAdapter keypadAdapter = new KeypadAdapter(OutgoingCallActivity.this, new ArrayList<>(Arrays.asList(keyboardValues)));
                    keypadAdapter.setOnKeyPressedListener(OutgoingCallActivity.this);
                    dialerPad.setAdapter(keypadAdapter);

                    keypadContainer.setVisibility(View.VISIBLE);

                    keypadText.setText(getResources().getString(R.string.hide));

                    Animation slideUp = AnimationUtils.loadAnimation(OutgoingCallActivity.this, R.anim.translate_down_on);
                    slideUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            //hiding keyboard
                            InputMethodManager inputManager = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);

                            // The soft keyboard is hidden so it does not cover the keypad while it
                            // slides.
                            View currentFocus = null;
                            if (OutgoingCallActivity.this.getCurrentFocus() != null)
                                currentFocus = OutgoingCallActivity.this.getCurrentFocus();
                            if (currentFocus != null) {
                                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                        0);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The flag turns true only when the animation ends, so a second tap
                            // during the slide takes the show path again.
                            dialPadVisible = true;

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    keypadContainer.startAnimation(slideUp);

                } else {

                    // Hiding clears the flag at once, before the closing animation runs.
                    keypadContainer.setVisibility(View.GONE);
                    dialPadVisible = false;

                    keypadText.setText(getResources().getString(R.string.keypad));

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    params.addRule(RelativeLayout.BELOW, R.id.user_info_layout);
                    params.setMargins(0, DisplayUtils.dpToPx(20, OutgoingCallActivity.this), 0, 0);
                    menuLayout.setLayoutParams(params);

                    Animation slideUp = AnimationUtils.loadAnimation(OutgoingCallActivity.this, R.anim.translate_down_off);
                    slideUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            //hiding keyboard
                            InputMethodManager inputManager = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);

                            View currentFocus = null;
                            if (OutgoingCallActivity.this.getCurrentFocus() != null)
                                currentFocus = OutgoingCallActivity.this.getCurrentFocus();
                            if (currentFocus != null) {
                                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                        0);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            dialPadVisible = false;

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    keypadContainer.startAnimation(slideUp);

                }
            }
        });




        // getSipAccount may already have finished the activity, and only a fresh dial (no intent
        // action) starts a call here.
        if(!isFinishing()) {

            if(getIntent().getAction() == null){

                if (ownNumberBool) {

                    // Calling one's own number removes the SIP account, cancels the dialing
                    // notification and closes the screen without dialing.
                    Toast.makeText(this, getResources().getString(R.string.self_call), Toast.LENGTH_SHORT).show();

                    checkSipAccountStatus(false);
                    startCallAfterTime(false);
                    NotificationHelper.getInstance(this).cancelNotification(NotificationHelper.TAG_CALLS, NotificationHelper.ID_OUTGOING_CALL);
                    finishActivity();



                } else {

                    // Marks a call as in progress for DialerActivity; checkSipAccountStatus(false)
                    // and the DISCONNECTED state clear it again.
                    DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS = true;
                    rejectCall.setEnabled(false);
                    startCallAfterTime(true);

                    // The server is asked over the socket to tell the callee of the call.
                    Intent callRequest = new Intent(this, KeepAliveService.class);
                    // The number sent here is the normalized form, with 00 instead of + outside
                    // the US.
                    callRequest.setAction(KeepAliveService.ACTION_KEEPALIVE_SEND_SIP_CALL_REQ);
                    callRequest.putExtra("SipCallReq", callerPhone);
                    callRequest.putExtra("MobileNoId", mobileNoId);
                    startService(callRequest);
                }

            }

        }


        // mCallID is still 0 on a fresh dial, because no call-state broadcast has arrived yet.
        NotificationHelper.getInstance(this).createDialingNotification(this, callerName, dialedNumberForDB, mCallID);

        // The last active date is stored as year/month/day with zero padding.
        String formateDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        MagisUser magisUser = loginSessionManager.getMagisUser();
        magisUser.setLastActiveDate(formateDate);
        userRepo.saveUser(magisUser);


    }

    /**
     * Sets ownNumberBool when the number matches either the user's VoIP number or login number by
     * PhoneNumberUtils.compare; it never resets the flag.
     */
    private void checkForOwnNumber(String callerPhone) {

        if (PhoneNumberUtils.compare(callerPhone, userPhone) || PhoneNumberUtils.compare(callerPhone, userLogin)) {
            ownNumberBool = true;

        }

    }

    /**
     * Hangs up with the latest call id, cancels the dialing notification, removes the SIP account
     * and closes the screen.
     */
    private void hangUpCall() {

        SipServiceCommand.hangUpCall(this, mAccountID, mCallID);
        NotificationHelper.getInstance(this).cancelNotification(NotificationHelper.TAG_CALLS, NotificationHelper.ID_OUTGOING_CALL);

        checkSipAccountStatus(false);
        finishActivity();


    }


    /**
     * Numbers longer than 6 characters that don't start with 0 get "00" in front: "4930123456"
     * becomes "004930123456", while "030123" (6 characters) stays unchanged.
     */
    private String addDoubleZero(String callerPhone) {

        if (callerPhone.length() > 6 && !callerPhone.startsWith("00") && !callerPhone.startsWith("0")) {

            callerPhone = "00" + callerPhone;
        }

        return callerPhone;
    }

    /**
     * Drops a leading plus from numbers longer than 6 characters: "+4930123456" becomes
     * "4930123456".
     */
    private String removeLeadingPlus(String callerPhone) {

        if (callerPhone.length() > 6 && callerPhone != null && !callerPhone.isEmpty() && callerPhone.startsWith("+")) {

            callerPhone = callerPhone.substring(1);
        }

        return callerPhone;
    }

    /**
     * Looks up a name only when none came with the intent: first the app's contact repository,
     * then the device contacts through ContactResolver. The result is stored in callerName and
     * also returned.
     */
    private String checkForCallerName(String callerPhone) {


        if (callerName == null || callerName.isEmpty()) {

            if (callerPhone != null) {

                MagisContact magisContact = magisContactRepository.getMagisContact(callerPhone);

                if (magisContact != null) {

                    callerName = magisContact.getDisplayName();

                } else {

                    ContactResolver contactResolver = new ContactResolver();
                    callerName = contactResolver.getContactNameFromNumber(this, callerPhone);

                }

            } else {

                MagisContact magisContact = magisContactRepository.getMagisContact(callerPhone);

                if (magisContact != null) {

                    callerName = magisContact.getDisplayName();

                } else {

                    ContactResolver contactResolver = new ContactResolver();
                    callerName = contactResolver.getContactNameFromNumber(this, callerPhone);

                }


            }
        }

        return callerName;
    }


    /**
     * Turns a leading "00" into "+" for numbers longer than 6 characters: "004930123456" becomes
     * "+4930123456".
     */
    private String ifStartWithDoubleZeroAddPlus(String callerPhone) {

        if (callerPhone.length() > 6 && callerPhone.startsWith("00")) {

            callerPhone = callerPhone.substring(2);

            callerPhone = "+" + callerPhone;

        }

        return callerPhone;
    }

    /**
     * Drops a leading plus when a region is configured and the number is longer than 6 characters,
     * giving the digits-only form sent to makeCall.
     */
    private String formatPrefixForDialing(String callerPhone) {
        if (callerPhone.length() > 6 && prefixString != null && !prefixString.isEmpty() && callerPhone.startsWith("+")) {

            callerPhone = callerPhone.substring(1);

        }
        return callerPhone;
    }

    /**
     * Writes the callerPhone field as a side effect. When E.164 formatting and parsing both
     * succeeded it uses the international form without separators, so "+49 30 123456" becomes
     * "+4930123456"; otherwise it copies the argument. For numbers of 6 characters or fewer it
     * returns the field unchanged.
     */
    private String formatForInternationalDialing(String callerPhone) {


        if (callerPhone.length() > 6) {

            if (callerPhoneCheck != null && !callerPhoneCheck.isEmpty()) {
                if (phoneNo != null) {

                    this.callerPhone = phoneUtil.format(phoneNo, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    this.callerPhone = PhoneNumberUtils.stripSeparators(this.callerPhone);

                }
            } else {

                this.callerPhone = callerPhone;

            }

            return this.callerPhone;

        }

        return this.callerPhone;

    }

    /**
     * The entry is written when dialing starts, before the call's outcome is known; a null name or
     * number is stored as an empty string.
     */
    private void saveCallLogInDb(String callerPhone) {


        CallLog newCallLog = new CallLog();

        newCallLog.setToUserId(toUserId);
        newCallLog.setCallerName(callerName != null ? callerName : "");
        newCallLog.setIncomingCall(DialerActivity.OUTGOING_CALL_LOG);
        newCallLog.setCallNumber(callerPhone != null ? callerPhone : "");
        newCallLog.setTimeStamp(System.currentTimeMillis());
        newCallLog.setLogViewed(true);
        mCallsDao.insert(newCallLog);
    }


    /**
     * The receiver hears the SIP library's CALL_STATE action and the app's CODE action;
     * registering the sensor here ties both listeners to one pair of calls.
     */
    private void registerCallReciver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastEventEmitter.getAction(BroadcastEventEmitter.BroadcastAction.CALL_STATE));
        intentFilter.addAction("com.welsafen.magis.datingphone.net.gotev.CODE");
        registerReceiver(callStateReceiver, intentFilter);
        registerSensorListener();

    }

    private void unregisterCallReceiver() {

        unregisterReceiver(callStateReceiver);
        mSensorManager.unregisterListener(this);

    }

    /**
     * The numeric states follow the names logged below: 0 NULL, 1 CALLING, 2 INCOMING, 3 EARLY, 4
     * CONNECTING, 5 CONFIRMED, 6 DISCONNECTED.
     */
    BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int callState = intent.getIntExtra("call_state", -1);
            mCallID = intent.getIntExtra("call_id", -1);
            Log.d(TAG, "CALL ID" + mCallID);


            if (callState == 0) {
                Log.d(TAG, "PJSIP OutgoingCallActivity STATUS - NULL");


            }


            // CALLING starts the ringing tone with its 60-second limit and enables the mute and
            // hang-up controls.
            if (callState == 1) {
                Log.d(TAG, "PJSIP OutgoingCallActivity STATUS - CALLING");
                generateRingingTone(true);
                micEnableButton = true;
                rejectCall.setEnabled(true);
            }


            if (callState == 2) {
                Log.d(TAG, "PJSIP OutgoingCallActivity STATUS - INCOMING");
            }


            if (callState == 3) {
                Log.d(TAG, "PJSIP OutgoingCallActivity STATUS - EARLY");


                // For an account call the ringing tone keeps playing through EARLY; for a number
                // call it stops here.
                if (!dialUserByAccount) {
                    generateRingingTone(false);
                }
                micEnableButton = true;

            }


            if (callState == 4) {
                Log.d(TAG, "PJSIP OutgoingCallActivity STATUS - CONNECTING");
                generateRingingTone(false);
                micEnableButton = true;
                rejectCall.setEnabled(true);


            }

            if (callState == 5) {

                Log.d(TAG, "PJSIP OutgoingCallActivity - CONFIRMED");
                generateRingingTone(false);

                // The start time comes from the broadcast, so the shown duration counts from the
                // connect time the service reports; the timer runs at once and then every second.
                long callConnectedTime = intent.getLongExtra("connectTimestamp", 0);

                Log.d(TAG, "PJSIP OutgoingCallActivity - CONFIRMED" + callConnectedTime);
                mTimer.setVisibility(View.VISIBLE);
                startTime = callConnectedTime;
                customHandler.postDelayed(updateTimerThread, 0);


            }

            if (callState == 6) {

                Log.d(TAG, "PJSIP OutgoingCallActivity STATUS - DISCONECTED");
                generateRingingTone(false);
                NotificationHelper.getInstance(OutgoingCallActivity.this).cancelNotification(NotificationHelper.TAG_CALLS, NotificationHelper.ID_OUTGOING_CALL);
                // Cancels any pending dial and finishes; finishActivity is then called a second
                // time below.
                startCallAfterTime(false);
                DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS = false;

                    finishActivity();

            }


        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("KK", "OUTGOUNGCALL onResume");


    }

    @Override
    protected void onPause() {
super.onPause();
        Log.d("KK", "OUTGOUNGCALL onPAUSE");
    }

    /**
     * Teardown mirrors onCreate: it stops the tone, unregisters the receiver and sensor, releases
     * any proximity lock, and stops the call's timers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("KK", "OutgoingCall onDestroy");
        generateRingingTone(false);
        unregisterCallReceiver();
        releaseProximity();
        customHandler.removeCallbacks(updateTimerThread);
        if (dialerTimer != null)
            dialerTimer.cancel();
        if (couuntDownTimer != null)
            couuntDownTimer.cancel();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are updated; no new call is placed.
        callerName = intent.getStringExtra(KEY_DISPLAY_NAME);
        callerPhone = intent.getStringExtra(KEY_VOIP_PHONE_NUMBER);

    }
    /** Release held proximity lock */
    private void releaseProximity() {
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
            // Clearing the field lets the next near reading create a new lock.
            proximityWakeLock = null;
        }

    }

    // Register sensor.
    private void registerSensorListener() {
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

            // The first near reading takes a screen-off proximity lock, which turns the screen off
            // while the sensor is covered; no branch here releases it, so it stays held until
            // onDestroy.
            if (event.values[0] >= -SENSOR_SENSITIVITY && event.values[0] <= SENSOR_SENSITIVITY) {
                //near
                if (proximityWakeLock == null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                    proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag");
                    proximityWakeLock.acquire();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * With true, a 20-second countdown ticks once a second, starting at once. Each tick re-reads
     * the account, asks again for registration and, once registered with an account id, places the
     * call and cancels itself. If registration arrives around 3 seconds in, the fourth tick dials.
     * The call log is saved right after the timer starts. With false, any pending dial is
     * cancelled and the screen closes.
     */
    public void startCallAfterTime(boolean call) {

        if (call) {

            dialerTimer = new CountDownTimer(20000, 1000) {

                public void onTick(long millisUntilFinished) {

                    getSipAccount();

                    checkSipAccountStatus(true);
                    if (SipRegistrationState.SIP_REGISTERED && mAccountID != null && !mAccountID.isEmpty()) {

                        // The account line came either from the 14-character rule or from the
                        // destination lookup.
                        if (dialUserByAccount) {

                            callerPhone = accountNumber;

                            Log.d(TAG, "MAKE CALL TO ACCOUNT: " + callerPhone);

                            SipServiceCommand.makeCall(OutgoingCallActivity.this, mAccountID, callerPhone, voipRealm, voipServer);

                        } else {
                            // International form first, then the plus is removed: "+4930123456" is
                            // dialed as "4930123456".
                            callerPhone = formatForInternationalDialing(callerPhone);
                            callerPhone = formatPrefixForDialing(callerPhone);
                            Log.d(TAG, "MAKE CALL TO DID: " + callerPhone);

                            SipServiceCommand.makeCall(OutgoingCallActivity.this, mAccountID, callerPhone, voipRealm, voipServer);
                        }


                        if (callerName != null) {
                            mTextViewCallerPhoneName.setText(callerName);
                        }
                        // Cancelling here means makeCall is issued once.
                        dialerTimer.cancel();
                        rejectCall.setEnabled(true);
                    }
                }

                public void onFinish() {
                    // If registration never happened in 20 seconds, an error is shown, the account
                    // is removed and the screen closes; if it is registered but no account id was
                    // found, nothing happens here.
                    if (!SipRegistrationState.SIP_REGISTERED) {
                        Toast.makeText(context, getResources().getString(R.string.connecting_service_error), Toast.LENGTH_SHORT).show();
                        NotificationHelper.getInstance(OutgoingCallActivity.this).cancelNotification(NotificationHelper.TAG_CALLS, NotificationHelper.ID_OUTGOING_CALL);
                        checkSipAccountStatus(false);
                        finishActivity();


                    }
                }

            };

            dialerTimer.start();


            saveCallLogInDb(dialedNumberForDB);
        } else {

            if (dialerTimer != null) {
                dialerTimer.cancel();
            }

            finishActivity();
        }
    }


    /**
     * True asks the registration service to add the SIP account. False cancels dialing and
     * finishes through startCallAfterTime(false), asks for the account to be removed and clears
     * the in-progress flag, so it is a close path too.
     */
    private void checkSipAccountStatus(boolean addAccount) {
        if (addAccount) {
            Intent intent = new Intent(this, SipAccountRegistrationService.class);
            intent.setAction("com.welsafen.magis.datingphone.ADD_SIP_ACCOUNT_SERVICE");
            startService(intent);

        } else {

            startCallAfterTime(false);
            Intent intent = new Intent(this, SipAccountRegistrationService.class);
            intent.setAction("com.welsafen.magis.datingphone.REMOVE_SIP_ACCOUNT_SERVICE");
            startService(intent);
            DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS = false;

        }

    }

    /**
     * The server and port are read through a null-safe chain; both must exist, and then the realm
     * becomes "server:port", for example "host:5060". The user's own numbers are read only in that
     * case. Without them the activity shows an error, removes the account and closes.
     */
    private void getSipAccount() {

        mAccountID = LoginManager.getmInstance().getAccountId();

        voipServer = LoginManager.getmInstance().getMagisUser() != null && LoginManager.getmInstance().getMagisUser().getMagisPhone() != null &&
                LoginManager.getmInstance().getMagisUser().getMagisPhone().getMagisVoipConfiguration() != null ?
                LoginManager.getmInstance().getMagisUser().getMagisPhone().getMagisVoipConfiguration().getVoipServer() : null;

        voipPort = LoginManager.getmInstance().getMagisUser() != null &&
                LoginManager.getmInstance().getMagisUser().getMagisPhone() != null &&
                LoginManager.getmInstance().getMagisUser().getMagisPhone().getMagisVoipConfiguration() != null ?
                LoginManager.getmInstance().getMagisUser().getMagisPhone().getMagisVoipConfiguration().getVoipPort() : null;



        if (voipServer != null && voipPort != null) {
            mSipAccount = new SipAccountData();
            userLogin = LoginManager.getmInstance().getMagisUser().getUserPhoneNumber();
            userPhone = LoginManager.getmInstance().getMagisUser().getMagisPhone().getVoipPhoneNumber();

            userPhone = PhoneNumberUtils.stripSeparators(userPhone);
            userLogin = PhoneNumberUtils.stripSeparators(userLogin);



            voipRealm = voipServer + ":" + voipPort;

        } else {
            Toast.makeText(context, R.string.error_make_call, Toast.LENGTH_SHORT).show();
            startCallAfterTime(false);
            checkSipAccountStatus(false);

            finishActivity();
        }

    }


    /**
     * Retrofit delivers this callback on the main thread. A 200 response switches the dial to the
     * returned account line and stores it under the dialed number; any other response or a failure
     * leaves number-based dialing unchanged.
     */
    private void getDestinationUserData(String accessToken, final String dstUserPhone) {

        Call<DestinationUserResponse> destinationUserResponseCall = postServiceApi.getUrlService().getDestinationUserInfo(accessToken, dstUserPhone);
        destinationUserResponseCall.enqueue(new Callback<DestinationUserResponse>() {
            @Override
            public void onResponse(Call<DestinationUserResponse> call, Response<DestinationUserResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {


                    listOfCachedContacts.put(dstUserPhone, response.body().getUserDataInfo().getUserPhoneNumber().getDstUserVoipConfiguration().getDstUserTelephoneLine());
                    dialUserByAccount = true;
                    accountNumber = response.body().getUserDataInfo().getUserPhoneNumber().getDstUserVoipConfiguration().getDstUserTelephoneLine();

                    // Both branches overwrite the cache file with the whole map.
                    if (!file.exists()) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
                            oos.writeObject(listOfCachedContacts);
                            oos.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
                            oos.writeObject(listOfCachedContacts);
                            oos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<DestinationUserResponse> call, Throwable t) {


            }
        });


    }

    /**
     * True starts the tone service with the countdown extra and arms the 60-second stop timer;
     * false stops the service.
     */
    private void generateRingingTone(boolean value) {

        Intent ringingTone = new Intent(this, RingingToneService.class);
        if (value) {
            ringingTone.putExtra(RingingToneService.RINGING_SOUND_COUNTDOWN, true);
            startService(ringingTone);
            stopAudioByTimer();

        } else {

            stopService(ringingTone);


        }

    }


    /**
     * Ticks are ignored; only the end of the 60 seconds matters.
     */
    private void stopAudioByTimer() {


        couuntDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {



            }

            public void onFinish() {

                generateRingingTone(false);

            }

        };
        couuntDownTimer.start();


    }

    private void finishActivity() {

        Log.d("KK", "finish activity");

        // Without a calling activity, the task is closed and taken out of recents; when started
        // for a result, a plain finish returns to the caller.
        if(getCallingActivity() == null){
            finishAndRemoveTask();
        }else {
            finish();
        }

    }


    /**
     * The empty body keeps the back key from leaving the call screen; the user has to hang up.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    public void onKeyPressed(String key) {
        if (tvDialPad != null) {

            // The key goes in at the cursor and is sent as DTMF on the current call.
            int cursorPosition = tvDialPad.getSelectionStart();
            tvDialPad.getText().insert(cursorPosition, key);

            SipServiceCommand.sendDTMF(this, mAccountID, mCallID, key);
        }
    }



    /**
     * Shows the elapsed time as mm:ss and reposts itself every second until onDestroy removes it.
     * For 125000 ms, secs is 125, mins 2 and secs 5, giving "02:05"; minutes are not wrapped, so
     * 3725 seconds shows "62:05".
     */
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




}
