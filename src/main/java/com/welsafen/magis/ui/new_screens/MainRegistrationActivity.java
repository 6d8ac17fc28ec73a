/*
 * Runs the phone-number sign-up and login flow inside one fragment container, swapping the
 * register, login, calling, SMS-code and try-again fragments as they call back through
 * RegistrationCallbacks. Each request method sends a Retrofit call. Its callback either changes
 * the screen at once, when the activity is in the foreground, or sets a pending redirect flag that
 * onResume replays later. A confirmed verification leads to ChooseCountryActivity or
 * PreparingHomeActivity, and a successful login goes through onLoginFinished to the home screens.
 * On each resume, unless the user chose to update later, a background task reads the store page's
 * version and may show a recommend or force update dialog.
 */
package com.welsafen.magis.ui.new_screens;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import jonathanfinerty.once.Once;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.manager.AutoBackupManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.broadcast.CallStateReceiver;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.ApiError;
import com.welsafen.magis.rest.ApiErrorParser;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.response.LoginResponse;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.rest.model.response.SmsResponse;
import com.welsafen.magis.security.AppLockManager;
import com.welsafen.magis.ui.activities.BaseActivity;
import com.welsafen.magis.ui.activities.HomeActivity;
import com.welsafen.magis.ui.activities.PreparingHomeActivity;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.CountryCodes;
import com.welsafen.magis.utils.DeviceUtils;
import com.welsafen.magis.utils.NetworkUtils;
import com.galtato.library.core.GaltaTo;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Hosts the registration and login fragments and carries out the network requests they ask for
 * through the RegistrationCallbacks methods, so the fragments never call the REST client
 * themselves.
 */
public class MainRegistrationActivity extends BaseActivity implements RegistrationCallbacks{

    /**
     * Platform value sent as a fixed field with every confirmVerification request.
     */
    private static final String ANDROID = "ANDROID";

    /**
     * Kept for the whole activity; it backs the fragment lookups made by handleTransition.
     */
    private FragmentManager mFragmentManager;
    /**
     * A transaction can be committed only once, so this field is begun in onCreate for
     * startFragment and begun again in handleTransition before each reuse; the other transitions
     * use their own local transactions.
     */
    private FragmentTransaction mFragmentTransaction;

    /**
     * True between onResume and onPause. The Retrofit callbacks read it to choose between moving
     * the UI now and recording a redirect flag for onResume.
     */
    private boolean isOnForeground;

    /**
     * Non-null only while registered. The register and unregister methods use this null check so
     * the receiver is never registered twice or unregistered when absent.
     */
    private CallStateReceiver verificationCallReciever;
    private LoginManager mLoginMenager;
    /**
     * Body of the last successful call-verification response; handleRedirectToCallVerification
     * reads its code, which may happen later, from onResume.
     */
    private RegistrationResponse verificationModel;
    /**
     * The phone number, country and second-call flag are saved by requestVerificationCall so that
     * deferred redirects and the try-again screen can rebuild their fragment arguments.
     */
    private String mPhoneNumber;
    private String mCountry;
    private boolean mSecondCall;
    /**
     * Saved by requestConfirmVerification and read by handleTransitionToChooseCountry, which may
     * run later from onResume.
     */
    private boolean mCallEnded;
    private boolean mFromCallVerification;
    /**
     * Body of the successful confirmVerification response, used to build the next activity's
     * intent.
     */
    private RegistrationResponse confirmedModel;
    /**
     * The update dialog currently shown, if any; onResume cancels it before a new version check
     * can show another one.
     */
    AlertDialog updateDialog;
    private RestClient postServiceApi;
    /**
     * Token from a login answered with HTTP 202; requestLoginRetry sends it to ask for a new
     * verification code.
     */
    private String sessionToken;
    private UserRepository magisUserRepository;

    /**
     * Country names and their prefixes share indices: the entry at index i of the prefix list
     * belongs to the name at index i, in ascending prefix order.
     */
    private ArrayList<String> countryNameArray;
    private ArrayList<String> countryPrefixArray;
    /**
     * Private "mySharedPreferences" file; the login flow writes the wallpaper_change flag through
     * this editor.
     */
    private SharedPreferences myShardPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Default preferences, holding the firstTime and authenticated flags that startFragment reads.
     */
    private SharedPreferences prefs;

    @BindView(R.id.rootView) RelativeLayout rootView;
    @BindView(R.id.top_container) LinearLayout topContainer;
    @BindView(R.id.fragment_container) FrameLayout fragmentContainer;

    /**
     * Country code sent with the verification requests. onCreate sets it from the IP code when
     * that is non-empty, and otherwise from the SIM code.
     */
    public String getmDeviceCountryCodeBySimOrIp() {
        return mDeviceCountryCodeBySimOrIp;
    }

    public void setmDeviceCountryCodeBySimOrIp(String mDeviceCountryCode) {
        this.mDeviceCountryCodeBySimOrIp = mDeviceCountryCode;
    }

    private String mDeviceCountryCodeBySimOrIp;

    /**
     * Only onCreate reads this flag: while it is false, the first fragment is started there.
     */
    private boolean isCallingRegisterFragment = false;
    private String TAG = getClass().getSimpleName();

    /**
     * Set when the recommend-update dialog is dismissed or postponed; from then on onResume skips
     * the version check for this activity instance.
     */
    private boolean updateLaterClicked = false;
    /**
     * Read once in the constructor and sent as the device token in every login request.
     */
    private String deviceToken;
    /**
     * Pending redirects recorded while the activity is in the background. onResume handles at most
     * one of them per call, in this order, and clears it.
     */
    private boolean loginFinished = false, redirectToChooseCountry = false, redirectToCallVerification = false, redirectToTryAgain = false;
    /**
     * Starts as true. startFragment replaces it with the stored "authenticated" flag, and call
     * verification sets it to false on HTTP 202 and true on HTTP 203.
     */
    private boolean showLoginPasswordField;

    /**
     * Number typed by the user, handed to the register and login fragments as the "numberField"
     * argument so it survives switching between them.
     */
    private String userInputNumber = "";


    /**
     * Runs before onCreate, so the device token is captured once per activity instance and not
     * refreshed later.
     */
    public MainRegistrationActivity(){
        deviceToken = FirebaseInstanceId.getInstance().getToken();
        showLoginPasswordField = true;
    }

    public boolean getShowLoginPasswordField(){
        return this.showLoginPasswordField;
    }

    /**
     * The stored value is used only by later fragment switches through startFragment or
     * handleTransition; fragments already shown are not updated.
     */
    public void setUserInputNumber(String number){
        this.userInputNumber = number;
    }

    /**
     * Excludes the whole window, decor view and descendants, from autofill. The view flag exists
     * only from API 26, so onCreate calls this behind a version check.
     */
    @TargetApi(26)
    private void disableAutoFill(){
        getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_register_login);
        // Must follow setContentView, because the bound views are looked up in the layout that was
        // just inflated.
        ButterKnife.bind(this);

        // Runs before any fragment starts so that the country name and prefix lists are ready when
        // fragments ask for them.
        initCountriesMap();

        magisUserRepository = UserRepository.getInstance(UserDatabase.getInstance(this));

        mFragmentManager = getSupportFragmentManager();
        // Begun here and committed by startFragment in the same onCreate.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mLoginMenager = LoginManager.getmInstance();
        postServiceApi = MagisApplication.getRestClient();
        myShardPreferences = getSharedPreferences("mySharedPreferences", MODE_PRIVATE);
        editor = myShardPreferences.edit();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as a first run, so a fresh install always opens on the register
        // fragment.
        boolean firstTime = prefs.getBoolean("firstTime",true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            disableAutoFill();
        }

        // Starts the first screen: registration on first run, otherwise login.
        if (!isCallingRegisterFragment) {
            startFragment(firstTime);
        }

        // Detects the soft keyboard from layout changes so the top container can be hidden while
        // typing.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (topContainer != null) {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    rootView.getWindowVisibleDisplayFrame(r);

                    // Height of the root view minus the bottom of the visible frame, which is
                    // roughly the keyboard height. Example: root 2000 px with visible bottom at
                    // 1400 gives 600, above the 300 px threshold, so the keyboard is treated as
                    // open.
                    final int heightDiff = rootView.getRootView().getHeight() - r.bottom;

                    EnterSmsCodeFragment enterSmsCodeFragment = ((EnterSmsCodeFragment) getSupportFragmentManager().findFragmentByTag(EnterSmsCodeFragment.class.getName()));
                    boolean enterSmsCodeFragmentVisiable = enterSmsCodeFragment == null ? false : enterSmsCodeFragment.isVisible();
                    // The container is shown when the keyboard takes at most 15% of the root
                    // height, or whenever the SMS-code fragment is visible, even with the keyboard
                    // open.
                    topContainer.setVisibility((enterSmsCodeFragmentVisiable) || heightDiff <= rootView.getRootView().getHeight() * 0.15 ? View.VISIBLE : View.GONE);
                }
            }
        });

        String simCountryCode = mLoginMenager.getUserSimCountryCode();
        String ipCountryCode = mLoginMenager.getUserIPCountryCode();

        Log.d(" CODDDE", "SIM: " + simCountryCode + " IP: " + ipCountryCode);

        // The IP-derived code wins when it is non-null and non-empty; otherwise the SIM code is
        // used, even if it is itself null.
        if (ipCountryCode != null && !ipCountryCode.isEmpty()){
            setmDeviceCountryCodeBySimOrIp(ipCountryCode);
        }else{
            setmDeviceCountryCodeBySimOrIp(simCountryCode);
        }
    }

    /**
     * Fills the two parallel lists from CountryCodes. Keys become names and values become
     * prefixes, in the ascending value order produced by sortByValues.
     */
    private void initCountriesMap(){
        countryNameArray = new ArrayList<>();
        countryPrefixArray = new ArrayList<>();
        Map countryCodes = CountryCodes.getAll();

        // The cast requires CountryCodes.getAll to return a HashMap instance, and the String casts
        // below require String keys and values.
        Map sortedMap = sortByValues((HashMap) countryCodes);
        Set set = sortedMap.keySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();  // get key
            String value = (String) sortedMap.get(key);
            countryNameArray.add(key);
            countryPrefixArray.add(value);
        }
    }

    /**
     * Puts the first screen in the container and adds it to the back stack; it commits the
     * transaction begun in onCreate, so it is meant to run once with that transaction.
     */
    public void startFragment(boolean firstTime){
        if (firstTime) {
            NewRegisterFragment newRegisterFragment = new NewRegisterFragment();
            Bundle bundle = new Bundle();
            // Passes the current number so the register fragment can prefill its field; it is
            // empty on a fresh start.
            bundle.putString("numberField",userInputNumber);
            newRegisterFragment.setArguments(bundle);
            mFragmentTransaction.replace(R.id.fragment_container, newRegisterFragment, NewRegisterFragment.class.getName());
            mFragmentTransaction.addToBackStack("");
            mFragmentTransaction.commitAllowingStateLoss();
        }else{
            // A login start reads whether the user was authenticated before, which decides whether
            // the login screen offers the password field.
            showLoginPasswordField = prefs.getBoolean("authenticated",false);
            NewLoginFragment newLoginFragment = new NewLoginFragment();
            mFragmentTransaction.replace(R.id.fragment_container, newLoginFragment, NewLoginFragment.class.getName());
            mFragmentTransaction.addToBackStack("");
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Copies the entries into a list, sorts them by the natural order of their values, and
     * reinserts them into a LinkedHashMap, which keeps insertion order, so iteration yields
     * ascending values. Collections.sort is stable, so equal values keep their original relative
     * order. String values compare character by character, so "20" sorts before "3".
     */
    public static HashMap sortByValues(HashMap map) {
        List list = new LinkedList(map.entrySet());

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue())
                        .compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    /**
     * Returns the last index below the spinner's count whose list entry equals the string, or 0
     * when none matches, so 0 also stands for "not found". The list must hold at least as many
     * entries as the spinner.
     */
    public static int getIndex(ArrayList<String> arrayList,Spinner myObjectSpinner, String myObjectString){
        int index = 0;

        for (int i=0;i<myObjectSpinner.getCount();i++){
            if (arrayList.get(i).equals(myObjectString)){
                index = i;
            }
        }
        return index;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before the pending redirects below so that transitions they trigger see the activity
        // as in the foreground.
        isOnForeground = true;
        // Runs on every resume, not only on the first one.
        DeviceUtils.saveEnrollmentAndRetentionDayInPreferences(this, prefs);

        Log.d("MainActivity", "onResume");
        // The chain is ordered and exclusive: if several flags were set while paused, only the
        // first true one is handled now, and the rest wait for a later resume.
        if (loginFinished) {
            onLoginFinished();
            loginFinished = false;

        } else if (redirectToChooseCountry) {
            handleTransitionToChooseCountry();
            redirectToChooseCountry = false;

        } else if (redirectToCallVerification) {
            handleRedirectToCallVerification();
            redirectToCallVerification = false;

        } else if (redirectToTryAgain) {
            handleTransitionToTryAgain();
            redirectToTryAgain = false;
        }

        // Drops a dialog left over from an earlier check; the check below can show it again if the
        // app is still out of date.
        if (updateDialog != null){
            updateDialog.cancel();
        }

        if (!updateLaterClicked){
            VersionCheckTask check = new VersionCheckTask();
            boolean isOnline = NetworkUtils.isOnline(MagisApplication.getAppContext());
            // A task instance can run only once, so a new instance is created for each resume and
            // started only when the device is online.
            if (isOnline && check.getStatus() != AsyncTask.Status.RUNNING) {
               check.execute();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("MainActivity", "onPause");
        // From here on, network callbacks record redirect flags instead of committing fragment
        // transactions.
        isOnForeground = false;
    }

    /**
     * Back on the first screens closes the activity, back on the calling screen is ignored, and
     * back from try-again or SMS-code returns to sign-up. Other fragments use the default
     * back-stack behavior, and nothing happens when the container is empty.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof NewRegisterFragment || fragment instanceof NewLoginFragment){
                finish();
            }else if (fragment instanceof CallingRegisterFragment){
               //do nothing
            }else if(fragment instanceof RegisterTryAgainFragment || fragment instanceof EnterSmsCodeFragment){
                onTransitionToSignUp();
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public ArrayList<String> getCountryNameArray() {
        return this.countryNameArray;
    }

    @Override
    public ArrayList<String> getCountryPrefixArray() {
        return this.countryPrefixArray;
    }

    /**
     * Switches to the register fragment, reusing it if it is already in the fragment manager.
     */
    @Override
    public void onTransitionToSignUp() {
        handleTransition(NewRegisterFragment.class.getName(), false);
    }

    /**
     * Switches to the login fragment, reusing it if it is already in the fragment manager.
     */
    @Override
    public void onTransitionToLogin() {
        handleTransition(NewLoginFragment.class.getName(), true);
    }

    /**
     * Clears the Once marker for the arrived verification call so a later call can be recorded
     * again, then shows the try-again screen. No back-stack entry is added, so back from that
     * screen goes through onBackPressed to sign-up.
     */
    @Override
    public void onTransitionToTryAgain(String phoneNumber, String country, boolean secondCall) {
        Once.clearDone("com.welsafen.magis.datingphone.verification_call_arrived");
        Log.d("zz"," try again starting");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle extras = new Bundle();
        extras.putString("phone_number", phoneNumber);
        extras.putString("country", country);
        // On a repeated attempt the fragment gets a flag and the user sees a toast that no code is
        // available.
        if (secondCall) {
            extras.putBoolean("calling_second_time", true);
            Toast.makeText(this, getResources().getString(R.string.code_not_available), Toast.LENGTH_SHORT).show();
        }
        RegisterTryAgainFragment registerTryAgainFragment = new RegisterTryAgainFragment();
        registerTryAgainFragment.setArguments(extras);
        fragmentTransaction.replace(R.id.fragment_container, registerTryAgainFragment, RegisterTryAgainFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onTransitionToEnterSMSCode(String phoneNumber, String country) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle extras = new Bundle();
        extras.putString("phone_number", phoneNumber);
        extras.putString("country", country);
        EnterSmsCodeFragment enterSmsCodeFragment = new EnterSmsCodeFragment();
        enterSmsCodeFragment.setArguments(extras);
        fragmentTransaction.replace(R.id.fragment_container, enterSmsCodeFragment, EnterSmsCodeFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The RegistrationCallbacks methods from here on only delegate to the private request methods
     * below, which own the network calls and their state.
     */
    @Override
    public void onRequestVerificationCall(String appContextId, String phoneNumber, String deviceId, String country, boolean secondCall) {
        requestVerificationCall(appContextId, phoneNumber, deviceId, country, secondCall);
    }

    @Override
    public void onRequestVerificationSMS(String appContextId, String phoneNumber, String deviceId) {
        requestVerificationSMS(appContextId, phoneNumber, deviceId);
    }

    @Override
    public void onRequestToConfirmVerification(String appContextId, boolean callEnded, boolean fromCallVerification, String phoneNumber, String countryName, String code, String deviceId, String invitedBy, String inviteByGroupId) {
        requestConfirmVerification(appContextId, callEnded, fromCallVerification, phoneNumber, countryName, code, deviceId, invitedBy, inviteByGroupId);
    }

    @Override
    public void onRequestLogin(String appContextId, String deviceId, String phoneNumber, String password, String countryPrefix) {
        requestLogin(appContextId, deviceId, phoneNumber, password, countryPrefix);
    }

    /**
     * Uses the token kept from the last login that was answered with HTTP 202; it stays null if no
     * such login happened.
     */
    @Override
    public void onRequestLoginRetry() {
        requestLoginRetry(sessionToken, AppConstants.APP_CONTEXT_ID);
    }

    @Override
    public void onRequestForgotPassword(String phoneNumber) {
        requestForgotPassword(phoneNumber);
    }

    /**
     * Entry point for confirming a code: it reads any invitation from a dynamic link first and
     * then calls onRequestToConfirmVerification.
     */
    @Override
    public void getFirebaseInvitationID(String appContextId, boolean callEnded, boolean fromCallVerification, String phoneNumber, String countryName, String code, String deviceId) {
        getFirebaseInviteId(appContextId, callEnded, fromCallVerification, phoneNumber,countryName, code, deviceId);
    }

    /**
     * Reuses the fragment already registered under the tag or creates a new one, merges the
     * current number into its arguments, and replaces the container with it on the back stack. The
     * boolean picks which fragment class to create when none exists.
     */
    private void handleTransition(String fragmentTag,boolean goToLoginFromRegisration) {

        // Needs a fresh transaction because the one in the field may already have been committed.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);

        Bundle extras = new Bundle();
        extras.putString("numberField", userInputNumber);

        if (fragment == null) {
            Fragment newFragment = goToLoginFromRegisration ? new NewLoginFragment() : new NewRegisterFragment();
            newFragment.setArguments(extras);
            mFragmentTransaction.replace(R.id.fragment_container, newFragment, fragmentTag);
        } else {
            // putAll keeps the fragment's other arguments and overwrites only "numberField" with
            // the current number.
            if (fragment.getArguments() == null)
                fragment.setArguments(extras);
            else
                fragment.getArguments().putAll(extras);
            mFragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        }
        mFragmentTransaction.addToBackStack("");
        mFragmentTransaction.commitAllowingStateLoss();

    }

    //Handles call verification logic
    private void requestVerificationCall(String appContextId, String phoneNumber, String deviceId, String country, final boolean secondCall) {
        // Saved before the request so that the callbacks, or a later onResume, can build the next
        // screen's arguments.
        mPhoneNumber = phoneNumber;
        mCountry = country;
        mSecondCall = secondCall;

        postServiceApi.getUrlService().verifyUserByCall(appContextId, phoneNumber, deviceId, getmDeviceCountryCodeBySimOrIp()).enqueue(new retrofit2.Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                if (response.isSuccessful()) {
                    verificationModel = response.body();
                    int responseCode = response.code();

                    // HTTP 202 means the number is already verified, so login opens without the
                    // password field; HTTP 203 means the user already exists, so login asks for
                    // the password.
                    if (responseCode == HttpURLConnection.HTTP_ACCEPTED || responseCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE){
                        if (responseCode == HttpURLConnection.HTTP_ACCEPTED){
                            showLoginPasswordField = false;
                            Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.user_already_verified), Toast.LENGTH_LONG).show();
                        }else if (responseCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE){
                            showLoginPasswordField = true;
                            Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.user_already_exists), Toast.LENGTH_LONG).show();
                        }

                        // Resets the calling screen's static running flag before leaving for
                        // login.
                        CallingRegisterFragment.running = false;

                        // user already verified so we have return him back on login screen
                        onTransitionToLogin();
                    } else {
                        // Any other success code means a call is coming: show the calling screen
                        // now, or let onResume do it later.
                        if (isOnForeground){
                            handleRedirectToCallVerification();
                        }else {
                            redirectToCallVerification = true;
                        }
                    }
                } else {
                    // Errors and network failures go to try-again, which always counts as a second
                    // attempt through handleTransitionToTryAgain.
                    if (isOnForeground){
                        handleTransitionToTryAgain();
                    } else {
                        redirectToTryAgain = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                if (isOnForeground){
                    handleTransitionToTryAgain();
                } else {
                    redirectToTryAgain = true;
                }
            }
        });
    }

    /**
     * Builds the calling screen from the saved request state and the last response; it assumes
     * verificationModel was set by a successful response.
     */
    private void handleRedirectToCallVerification() {
        transitionToVerificationCallScreen(mPhoneNumber, verificationModel, mCountry, mSecondCall);
    }

    /**
     * Always passes true for the second call, so the try-again screen gets the second-time flag
     * and the no-code toast.
     */
    private void handleTransitionToTryAgain() {
        onTransitionToTryAgain(mPhoneNumber, mCountry, true);
    }

    //Handles sms verification logic
    private void requestVerificationSMS(String appContextId, String phoneNumber, String deviceId) {
        // Unlike call verification, this callback changes screens without checking isOnForeground
        // and sets no redirect flag.
        postServiceApi.getUrlService().verifyUserBySms(appContextId, phoneNumber, deviceId, getmDeviceCountryCodeBySimOrIp()).enqueue(new retrofit2.Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                if (response.isSuccessful()) {
                    // 202 and 203 send the user to login as in call verification; any other
                    // success code keeps the current screen and only says an SMS is coming.
                    if (response.code() == HttpURLConnection.HTTP_ACCEPTED){
                        onTransitionToLogin();
                        Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.user_already_verified), Toast.LENGTH_LONG).show();
                        return;
                    }else if (response.code() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE){
                        onTransitionToLogin();
                        Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.user_already_exists), Toast.LENGTH_LONG).show();
                        return;
                    }else {
                        Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.sms_will_arrive), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // An error code or a network failure returns the user to sign-up with a toast.
                    Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.sms_not_arrived), Toast.LENGTH_SHORT).show();
                    onTransitionToSignUp();
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.sms_not_arrived), Toast.LENGTH_SHORT).show();
                onTransitionToSignUp();
            }
        });
    }

    private void requestConfirmVerification(String appContextId, final boolean callEnded,
                                            final boolean fromCallVerification, String phoneNumber,
                                            String countryName, String code, String deviceId,
                                            String invitedBy, String inviteByGroupId) {

        // Logs the attempt with an empty value map before the request is sent.
        HashMap<String, Object> eventValuePrev = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(this, "pre_verified", eventValuePrev);

        // Saved for handleTransitionToChooseCountry, which may run later from onResume.
        mCallEnded = callEnded;
        mFromCallVerification = fromCallVerification;
        postServiceApi.getUrlService().confirmVerification(appContextId, phoneNumber, getmDeviceCountryCodeBySimOrIp(), countryName, code, deviceId, ANDROID, invitedBy, inviteByGroupId).enqueue(new retrofit2.Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                if (response.isSuccessful()) {
                    confirmedModel = response.body();
                    // Saves the response at the verified stage before any screen change, so the
                    // data is stored even if the transition is deferred.
                    mLoginMenager.saveUserLoginData(confirmedModel, UserManager.USER_VERIFIED_STAGE);
                    if (isOnForeground){
                        handleTransitionToChooseCountry();
                    } else {
                        redirectToChooseCountry = true;
                    }
                } else {
                    // Server errors only show the parsed message, so the user stays on the current
                    // screen to try again.
                    ApiError error = ApiErrorParser.parseError(response);
                    Toast.makeText(MainRegistrationActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("CONFIRM", "success server error " + response.code() + " " + error.getMessage());
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                Log.d("CONFIRM", "onFailure server error");
                Toast.makeText(MainRegistrationActivity.this, "" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses the values saved by requestConfirmVerification; it assumes confirmedModel was set by a
     * successful response.
     */
    private void handleTransitionToChooseCountry() {
        transitionToChooseCountryScreen(mCallEnded, mFromCallVerification, confirmedModel);
    }

    //Handle login logic
    private void requestLogin(String appContextId, String deviceId, String phoneNumber, String password, String countryPrefix) {
        // Looked up before the request and captured by both callbacks, which re-enable its login
        // button if it is still added when the response arrives.
        NewLoginFragment loginFragment= (NewLoginFragment) getSupportFragmentManager().findFragmentByTag(NewLoginFragment.class.getName());

        postServiceApi.getUrlService().sendLogin(phoneNumber, password, deviceToken, deviceId, appContextId).enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                try{
                    if (response.isSuccessful()) {
                        LoginResponse loginResponse = response.body();
                        Log.d("KK", "Login response " + response.code());
                        // HTTP 202 means the device must be verified again: the session token is
                        // kept for requestLoginRetry and the resend-code dialog opens.
                        if (response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                            sessionToken = loginResponse.getToken();
                            // Empty country code: the dialog text shows the number as typed, since
                            // it already carries its prefix.
                            promptDialogForNewVerificationCode(phoneNumber, ""); // the number has its prefix already
                        }
                        // HTTP 200 is a full login: the user id and login-stage data are saved,
                        // and the server's wallpaper permission is stored when present.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            LoginResponse.LoginUser magisUser = response.body().getLoginUser();
                            if (magisUser != null) {
                                mLoginMenager.persistLoggedUserId(magisUser.getId());
                                mLoginMenager.saveUserLoginData(response.body(), UserManager.USER_LOGIN_STAGE);
                                if (response.body().getWallpapersModel() != null) {
                                    editor.putBoolean("wallpaper_change", response.body().getWallpapersModel().getAllowedWallpaperChange());
                                    editor.apply();
                                }
                            }
                            //store data and start home activity or verify activity
                            String userId = String.valueOf(mLoginMenager.getMagisUser().getId());
                            String deviceId = DeviceUtils.getDeviceId(MainRegistrationActivity.this);
                            String userMode = MagisApplication.getUserMode();
                            GaltaTo.INSTANCE.tagCuid(deviceId);
                            Bundle params = new Bundle();
                            params.putString("user_id", userId);
                            params.putString("device_id", deviceId);
                            params.putString("config", userMode);
                            appEventsLogger.logEvent("App Login", params);

                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("user_id", userId);
                            eventValue.put("device_id", deviceId);
                            eventValue.put("config", userMode);
                            AppsFlyerLib.getInstance().trackEvent(MainRegistrationActivity.this, "App Login", eventValue);

                            // Goes home now, or leaves it to onResume if the activity was paused
                            // while waiting.
                            if (isOnForeground){
                                onLoginFinished();
                            } else {
                                loginFinished = true;
                            }
                        }
                    } else {
                        ApiError error = ApiErrorParser.parseError(response);
                        // These two exact server messages are shown as one localized
                        // invalid-credentials text; any other message is shown as sent.
                        if (error.getMessage().equals("User not found") || error.getMessage().equals("Invalid password!")) {
                            Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.invalid_credentials), Toast.LENGTH_LONG).show();
                            Log.d("LOGIN_ERROR", error.getMessage() + "");
                        } else {
                            Toast.makeText(MainRegistrationActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    if (loginFragment != null && loginFragment.isAdded()) {
                        loginFragment.setLoginBtnEnable(true);
                    }
                }catch (Exception e){
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Log.d("KK", "A" + t.getMessage());
                Log.d("KK", "B" + t.getCause());
                t.fillInStackTrace();
                // Network failures show a different message depending on whether the device is
                // online at the time of the failure.
                if (NetworkUtils.isOnline(MainRegistrationActivity.this)) {
                    Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.problems), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
                if (loginFragment != null && loginFragment.isAdded()) {
                    loginFragment.setLoginBtnEnable(true);
                }
            }
        });
    }

    /**
     * Asks the server for a new verification code using the saved session token. A success is
     * silent, and an error code is only logged.
     */
    private void requestLoginRetry(String sessionToken, String appContextId) {
        postServiceApi.getUrlService().sendNewVerifyCode(sessionToken, "", "", appContextId).enqueue(new retrofit2.Callback<SmsResponse>() {
            @Override
            public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                if (!response.isSuccessful()) {
                    Log.d("NotSuccessRetry", response.message() + " " + response.code() + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<SmsResponse> call, Throwable t) {
                if (NetworkUtils.isOnline(MainRegistrationActivity.this)) {
                    Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.problems), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Requests a password reset for the number. A toast confirms only when the body reports
     * success; a successful response whose body reports failure shows nothing.
     */
    private void requestForgotPassword(String phone) {
        postServiceApi.getUrlService().sendForgotPassword(phone).enqueue(new retrofit2.Callback<SmsResponse>() {
            @Override
            public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                response.body();
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.forgot_pass_sent), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (!response.isSuccessful()) {
                    ApiError error = ApiErrorParser.parseError(response);
                    Toast.makeText(MainRegistrationActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SmsResponse> call, Throwable t) {
                t.fillInStackTrace();
                if (NetworkUtils.isOnline(MainRegistrationActivity.this)) {
                    Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.problems), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //Starts a new fragment with call data
    private void transitionToVerificationCallScreen(String phoneNumber, RegistrationResponse registrationResponse, String country, boolean secondCall) {
        registerCallVerificationReceiver();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle extras = new Bundle();

        extras.putString("phone_number", phoneNumber);
        extras.putBoolean("calling_second_time", secondCall);
        extras.putString("country", country);
        // Passes the code from the call-verification response to the calling screen; the response
        // must be non-null.
        extras.putString("verification_code", registrationResponse.getCode());

        CallingRegisterFragment callRegisterFragment = new CallingRegisterFragment();
        callRegisterFragment.setArguments(extras);
        fragmentTransaction.replace(R.id.fragment_container, callRegisterFragment, CallingRegisterFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    //Starts a new activity with confirmed data
    private void transitionToChooseCountryScreen(boolean callEnded, boolean fromCallVerification, RegistrationResponse registrationResponse) {
        // Picks the event name by verification type; a "Total verified" event is also logged
        // either way.
        String verificationType= fromCallVerification? "Verification via Phone" : "Verification via Sms" ;
        HashMap<String, Object> eventValue= new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(this,""+verificationType, eventValue);
        AppsFlyerLib.getInstance().trackEvent(this,"Total verified", eventValue);
        Intent i;
        // When isLineOnEnrol is 1, the user goes to country selection with the token and ids as
        // extras, and the full response is posted as a sticky event for the next activity; any
        // other value goes straight to home preparation.
        if (registrationResponse.isLineOnEnrol() == 1){
            i = new Intent(this, ChooseCountryActivity.class);
            i.putExtra("user_token", registrationResponse.getToken());
            i.putExtra("user_id", registrationResponse.getRegisterUser().getId());
            i.putExtra("user_phonenumber", registrationResponse.getRegisterUser().getPhonenumber());
            i.putExtra("second_verify", false);
            i.putExtra("registered", registrationResponse.isRegistered());
            i.putExtra("call_ended", callEnded);
            EventBus.getDefault().postSticky(registrationResponse);
        }else {
            i = new Intent(this, PreparingHomeActivity.class);
            i.setAction("home_setup");
            i.putExtra("key_registration", "from_registration");
        }
        startActivity(i);
        // Finishes this activity so back does not return to registration after verification.
        finish();
    }

    /**
     * Routes a logged-in user home. If the home is already prepared, it schedules auto-backup when
     * that preference is on and applies the user's security level to the app lock. Otherwise it
     * opens home preparation.
     */
    private void onLoginFinished() {
        AppLockManager lockManager = AppLockManager.getmInstance(getApplicationContext());

        if(mLoginMenager.getMagisUser().isHomePrepeared()) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isChecked = defaultSharedPreferences.getBoolean("key_auto_backup", false);
            if (isChecked) {
                new AutoBackupManager().scheduleAlarmForAutoBackup(this);
            }
        }

        if (!LoginManager.getmInstance().getMagisUser().isHomePrepeared()){
            Intent goHomeActivityIntent = new Intent(MainRegistrationActivity.this, PreparingHomeActivity.class);
            goHomeActivityIntent.setAction("home_setup");
            startActivity(goHomeActivityIntent);
            finish();
        }else {
            Intent goHomeActivityIntent = new Intent(MainRegistrationActivity.this, HomeActivity.class);
            // Updates the lock state before HomeActivity starts.
            lockManager.updateAppState(LoginManager.getmInstance().getMagisUser().getUserPrivacy().getSecurityLevel());
            startActivity(goHomeActivityIntent);
            finish();
        }
    }



    /**
     * Reads the pending dynamic link from the launching intent and takes the "invitedby" and
     * "inviteByGroupId" query values. It logs a user invite in preference to a group invite and
     * then confirms the verification with those values. The listeners are tied to this activity's
     * lifecycle.
     */
    private void getFirebaseInviteId( final String appContextID,
                                      final boolean callEnded,final boolean fromCallVerification,
                                      final String phoneNumber, final String countryName,
                                      final String code,final String deviceId){

        final SharedPreferences myShardPreferences =
                getSharedPreferences("mySharedPreferences", MODE_PRIVATE);

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                         Uri deepLink=null;

                        String invitedByGroup = null;
                        String invitedByUser=null;

                        // With no link data the invite values stay null, while a failed lookup
                        // sends empty strings instead.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            invitedByGroup = deepLink.getQueryParameter("inviteByGroupId");
                            invitedByUser = deepLink.getQueryParameter("invitedby");
                            HashMap<String, Object> eventValue = new HashMap<String, Object>();
                            if (invitedByUser != null) {
                                eventValue.put("invitation_id", invitedByUser);
                                AppsFlyerLib.getInstance().trackEvent(MainRegistrationActivity.this,
                                        "Invite by User received", eventValue);

                            }else if( invitedByGroup!= null){
                                eventValue.put("invitation_id", invitedByGroup);
                                AppsFlyerLib.getInstance().trackEvent(MainRegistrationActivity.this,
                                        "Invite by Group received", eventValue);

                            }

                            // Stores the user invite id; when it is null, putString removes the
                            // stored key.
                            SharedPreferences.Editor editor = myShardPreferences.edit();
                            editor.putString("Invitation_Id", invitedByUser);
                            editor.apply();
                        }

                        onRequestToConfirmVerification(appContextID, callEnded, fromCallVerification,phoneNumber,countryName,code,deviceId,
                                invitedByUser, invitedByGroup);

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("KK", "getDynamicLink:onFailure", e);
                        // A failed link lookup still confirms the verification, with empty invite
                        // values, so registration is not blocked.
                        onRequestToConfirmVerification(appContextID, callEnded, fromCallVerification,phoneNumber,countryName,code,deviceId,"", "");
                    }
                });
    }

    /**
     * Creates and registers the phone-state receiver only when none is held, so repeated calls are
     * harmless.
     */
    @Override
    public void registerCallVerificationReceiver() {
        Log.d(TAG, "registerCallVerificationReceiver");
        if (verificationCallReciever == null) {
            IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            verificationCallReciever = new CallStateReceiver();
            registerReceiver(verificationCallReciever, intentFilter);
        }
    }

    /**
     * Unregisters the receiver and clears the field only when one is held, so it is safe to call
     * more than once.
     */
    @Override
    public void unregisterCallVerificationReceiver() {
        Log.d(TAG, "unregisterCallVerificationReceiver");
        if (verificationCallReciever != null) {
            unregisterReceiver(verificationCallReciever);
            verificationCallReciever = null;
        }
    }

    /**
     * Fetches the store page in the background and extracts the latest version with two regex
     * passes. It compares that version with the installed versionName and returns "force",
     * "recommend", "nothing", or null when extraction fails. onPostExecute turns the result into a
     * dialog.
     */
    public class VersionCheckTask extends AsyncTask<String, Void, String> {

        String finalResult;

        @Override
        protected String doInBackground(String... params) {
            try {

                StringBuilder result = new StringBuilder();
                URL url = new URL("https://play.google.com/store/apps/details?id=com.welsafen.magis.datingphone");

                URLConnection hc = url.openConnection();
                if (hc != null) {
                    // The request identifies itself as a desktop browser; the regexes below are
                    // matched against the page text it receives.
                    hc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                    BufferedReader rd = new BufferedReader(
                            new InputStreamReader(hc.getInputStream()));


                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }
                    rd.close();

                    // The first pass takes capture group 1 from the first match, and the second
                    // pass runs on that extracted text rather than on the whole page.
                    String regexOne = "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";
                String appFirstStringVersion = getAppVersion(regexOne,
                        result.toString());

                // If the first pattern does not match, the task returns null and no dialog is
                // shown.
                if (appFirstStringVersion == null) { return null; }

                String regextwo = "htlgb\">([^<]*)</s";
                String webLatestVersion = getAppVersion(regextwo, appFirstStringVersion);

                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                String appCurrentVersion  = info.versionName;
                    // finalResult is set only when every step succeeds; an exception leaves it
                    // null, which also shows no dialog.
                    finalResult = compareVersions(webLatestVersion, appCurrentVersion);
                }
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return finalResult;
        }

        /**
         * Returns capture group 1 of the first match, or null when nothing matches or the pattern
         * is invalid.
         */
        private String getAppVersion(String patternString, String inputString) {
            try {
                Pattern pattern = Pattern.compile(patternString);
                if (pattern == null) {
                    return null;
                }

                Matcher matcher = pattern.matcher(inputString);
                if (matcher != null && matcher.find()) {
                    return matcher.group(1);
                } else {
                    return null;
                }
            } catch (PatternSyntaxException ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
                return null;
            }
        }

        /**
         * Compares the first four numeric parts of both versions, with the web version setting the
         * loop length. The app version needs at least as many parts, and fewer than four parts in
         * either version, or non-numeric parts, fall to the catch and give "nothing".
         */
        private String compareVersions(String webLatestVersion, String appCurrentVersion) {
            try {
                String[] webLatestVersionArray = webLatestVersion.split("\\.");
                String[] appCurrentVersionArray = appCurrentVersion.split("\\.");

                int webLatestVersionArrayInt[] = new int[webLatestVersionArray.length];
                int appCurrentVersionArrayInt[] = new int[appCurrentVersionArray.length];
                for (int i = 0; i < webLatestVersionArray.length; i++) {
                    webLatestVersionArrayInt[i] = Integer.parseInt(webLatestVersionArray[i]);
                    appCurrentVersionArrayInt[i] = Integer.parseInt(appCurrentVersionArray[i]);
                }

                // force update logic
                if (webLatestVersionArrayInt[0] == appCurrentVersionArrayInt[0]) {
                    if (webLatestVersionArrayInt[1] == appCurrentVersionArrayInt[1]) {
                        if (webLatestVersionArrayInt[2] == appCurrentVersionArrayInt[2]) {
                            if (webLatestVersionArrayInt[3] > appCurrentVersionArrayInt[3]) {
                                if (webLatestVersionArrayInt[3] - appCurrentVersionArrayInt[3] > 5) {
                                    return "force";
                                } else if (webLatestVersionArrayInt[3] - appCurrentVersionArrayInt[3] > 2) {
                                    return "recommend";
                                } else return "nothing";
                            } else {
                                // A web version equal to or older than the app always gives
                                // "nothing".
                                return "nothing";
                            }
                        } else if (webLatestVersionArrayInt[2] - appCurrentVersionArrayInt[2] > 0) {
                            if (webLatestVersionArrayInt[2] - appCurrentVersionArrayInt[2] <= 3) {
                                return "recommend";
                            } else if (webLatestVersionArrayInt[2] - appCurrentVersionArrayInt[2] > 3) {
                                return "force";
                            } else return "nothing";
                        } else {
                            return "nothing";
                        }
                    } else if (webLatestVersionArrayInt[1] > appCurrentVersionArrayInt[1]) {
                        return "force";
                    } else {
                        return "nothing";
                    }
                } else if (webLatestVersionArrayInt[0] > appCurrentVersionArrayInt[0]) {
                    return "force";
                } else {
                    return "nothing";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "nothing";
            }
        }

        @Override
        protected void onPostExecute(String versionType) {
            super.onPostExecute(versionType);
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainRegistrationActivity.this);

            // Skips the dialog when the activity is finishing, when extraction failed, or when no
            // update is needed.
            if (isFinishing()) return;

            if (versionType == null) return;
            if (versionType.equalsIgnoreCase("nothing")) return;

            alertDialogBuilder.setIcon(R.drawable.app_space_icon);
            alertDialogBuilder.setTitle(getString(R.string.app_name));

            // Both dialog kinds open the store app, falling back to the store web page when no app
            // handles the market URI.
            alertDialogBuilder.setPositiveButton(getString(R.string.goto_store),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.welsafen.magis.datingphone")));

                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.welsafen.magis.datingphone")));

                            }
                        }
                    });

            // The recommend dialog can be cancelled. Both "later" and any dismissal set
            // updateLaterClicked, so onResume stops checking for this activity instance.
            if (versionType.equalsIgnoreCase("recommend")) {
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setMessage(getString(R.string.update_recommend));

                alertDialogBuilder.setNegativeButton(getString(R.string.later),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                updateLaterClicked = true;
                            }
                        });

                alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener(){

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                        updateLaterClicked = true;
                    }
                });
            } else {
                // The force dialog cannot be cancelled and has only the store button. It is
                // cancelled on the next resume and shown again by the new check while the app is
                // still out of date.
                alertDialogBuilder.setMessage(getString(R.string.update_force));
                alertDialogBuilder.setCancelable(false);
            }

            // Kept in the field so onResume can cancel it.
            updateDialog = alertDialogBuilder.create();
            updateDialog.show();
        }
    }

    /**
     * Shows a custom dialog that offers to resend the verification code to the given number, or to
     * cancel.
     */
    public void promptDialogForNewVerificationCode(final String phoneNumber, final String countryCode) {
        final Dialog dialog = new Dialog(MainRegistrationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verification_code);
        TextView retryVerifyCode = dialog.findViewById(R.id.retry_verify_code_msg);
        TextView resendVerifyCode = dialog.findViewById(R.id.resend_verify_code);
        TextView cancel = dialog.findViewById(R.id.cancel);

        // Removes parenthesized parts from the country code and puts the trimmed number after it.
        // Example: "(AB) +12" with " 345" gives "+12345"; the login flow passes an empty code, so
        // only the trimmed number is shown.
        String phoneText = countryCode.replaceAll("\\(.*?\\)", "").concat(phoneNumber.trim()).trim();
        String retryMessage = getResources().getString(R.string.retry_verify_msg) + " " + phoneText + " " + getResources().getString(R.string.part_two);

        retryVerifyCode.setText(retryMessage);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Resends only when online, otherwise shows a toast. The dialog stays open after a resend,
        // so only cancel closes it.
        resendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOnline = NetworkUtils.isOnline(MainRegistrationActivity.this);
                if(isOnline){
                    onRequestLoginRetry();
                }else {
                    Toast.makeText(MainRegistrationActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }
}
