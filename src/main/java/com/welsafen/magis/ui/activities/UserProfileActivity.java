/*
 * Runs the signed-in user's profile screen. It shows the user's phone number, either the user's
 * VoIP number or a "get number" link, and rows for sign-out, backup and restore, billing, and
 * contact import. onCreate binds the views, reads the logged-in user and auth token from
 * LoginManager, then populateProfileInfo fills the views, and every row click goes through
 * onClick. Sign-out runs as confirmation dialog, then the logoutUser REST call, then a device-wide
 * teardown only on HTTP 200. Backup needs an authenticated user; otherwise a set-password dialog
 * registers a password first. Billing chooses between a payment screen, a top-up screen and a
 * country chooser from the stored phone and the server balance.
 */
package com.welsafen.magis.ui.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.manager.AutoBackupManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.broadcast.TrialSubsNotificationReceiver;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.payment.activity.PaymentActivityWithLine;
import com.welsafen.magis.payment.activity.TopupYourCreditActivity;
import com.welsafen.magis.rest.ApiError;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.payment.BalanceResponse;
import com.welsafen.magis.rest.model.response.SmsResponse;
import com.welsafen.magis.rest.service.RegistrationService;
import com.welsafen.magis.security.AppLockManager;
import com.welsafen.magis.service.AndroidApkDownloadService;
import com.welsafen.magis.service.FileObserverService;
import com.welsafen.magis.service.KeepAliveService;
import com.welsafen.magis.service.SipAccountRegistrationService;
import com.welsafen.magis.utils.DeviceUtils;
import com.welsafen.magis.utils.DownloadQueueManager;
import com.welsafen.magis.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import net.gotev.sipservice.SipServiceCommand;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    @BindView (R.id.iv_edit_user_name)
    ImageView mImageViewEditName;


    @BindView (R.id.tv_user_name)
    TextView mTextViewUserName;


    @BindView (R.id.tv_user_phone)
    TextView mTextViewUserNumber;

    @BindView (R.id.tv_user_id)
    TextView mTextViewUserID;


    @BindView (R.id.tv_app_version_name)
    TextView mTextViewVersionName;

    @BindView (R.id.tv_active_security_type)
    TextView mType;

    @BindView (R.id.tv_active_security_level)
    TextView mLevel;

    @BindView (R.id.tv_hidden)
    TextView mHidden;

    @BindView (R.id.tv_pin)
    TextView mPin;

    @BindView (R.id.tv_caller)
    TextView mCaller;

    @BindView (R.id.btn_billing)
    Button btnPayment;
    @BindView (R.id.sign_out_layout)
    LinearLayout signOut;
    @BindView (R.id.billing_and_payment)
    LinearLayout billingAndPayment;
    @BindView (R.id.ll_import_contacts)
    LinearLayout importContats;
    @BindView (R.id.backup_restore)
    LinearLayout backupAndRestore;
    @BindView (R.id.magis_number_layout)
    LinearLayout magisNumberLayout;
    @BindView (R.id.btn_restore)
    Button btnRestore;

    /**
     * Default shared preferences, set in onCreate; logoutUser writes the "authenticated" flag
     * here.
     */
    private SharedPreferences prefs;
    private UserRepository userRepo;

    private RestClient postServiceApi;
    private static final String USERS_REFERENCE = "users";
    private LoginManager loginManager;
    /**
     * Firebase registration token, read when the activity object is constructed and sent as the
     * device token when a backup password is registered.
     */
    public String devicetoken = FirebaseInstanceId.getInstance().getToken();
    /**
     * token is the logged-in user's auth token, captured once in onCreate and passed to the
     * logout, balance and registration calls; deviceId comes from DeviceUtils.
     */
    private String token, deviceId;
    /**
     * Preferences file "mySharedPreferences", assigned only when sign-out is accepted.
     */
    private SharedPreferences pref;
    /**
     * Copied from "SipOk" in the sign-out accept handler just before logoutUser, whose response
     * callback reads it to decide whether to remove the SIP account.
     */
    private boolean sipOk;
    private Context context;
    /**
     * True between onStart and onStop; a successful password registration opens the backup screen
     * only while this is true.
     */
    private boolean appInForeground;
    private ActionMode mActionMode;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ButterKnife.bind(this);
        context = this;
        // ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
        // layout.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        userRepo = UserRepository.getInstance(UserDatabase.getInstance(this));
        postServiceApi = MagisApplication.getRestClient();
        loginManager = LoginManager.getmInstance();
        // onCreate assumes a logged-in user: getMagisUser() is dereferenced here and in the
        // billing check below without a null test.
        token = LoginManager.getmInstance().getMagisUser().getToken();
        deviceId = DeviceUtils.getDeviceId(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getResources().getString(R.string.pref_title_profile));
        mImageViewEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("zz", "onClick: ");
                // mActionMode is assigned only by onCreateActionMode on the number view's
                // selection callback, so it is null until a selection was started.
                if (mActionMode != null)
                    mActionMode.finish();
            }
        });

        populateProfileInfo();
        signOut.setOnClickListener(this);
        backupAndRestore.setOnClickListener(this);
        // Billing is usable only when the user has a Magis phone; without one the row and its
        // children are disabled and no click listener is attached, so taps do nothing.
        if (loginManager.getMagisUser().getMagisPhone() != null) {
            billingAndPayment.setEnabled(true);
            billingAndPayment.setOnClickListener(this);
            setLayoutChildDisabledEnabled(billingAndPayment, true);
        } else {
            billingAndPayment.setEnabled(false);
            setLayoutChildDisabledEnabled(billingAndPayment, false);

        }
        importContats.setOnClickListener(this);
        btnRestore.setOnClickListener(this);
    }

    /**
     * Enabling a LinearLayout does not change its children, so this sets the state on each direct
     * child so they render as enabled or disabled; grandchildren are left as they are.
     */
    private void setLayoutChildDisabledEnabled(LinearLayout layout, boolean enabled) {
        for (int idx = 0; idx < layout.getChildCount(); idx++) {
            layout.getChildAt(idx).setEnabled(enabled);
        }
    }


    /**
     * Fills the name and number views from LoginManager's current user and does nothing when there
     * is none.
     */
    private void populateProfileInfo() {

        if (loginManager.getMagisUser() != null) {
            // The name view shows the user's phone number.
            mTextViewUserName.setText(loginManager.getMagisUser().getUserPhoneNumber());

            // Called when the user selects the option to start selection mode.

            mTextViewUserNumber.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mActionMode = mode;
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });

            // A non-empty VoIP number is shown as selectable text so it can be copied; selecting
            // it goes through the callback above, which stores the ActionMode. Otherwise the view
            // becomes an underlined link that starts getting a number.
            if (loginManager.getMagisUser().getMagisPhone() != null && !loginManager.getMagisUser().getMagisPhone().getVoipPhoneNumber().isEmpty()) {
                mTextViewUserNumber.setText(loginManager.getMagisUser().getMagisPhone().getVoipPhoneNumber());
                mTextViewUserNumber.setTextIsSelectable(true);

            } else {

                int colorPrimary;
                // Context.getColor(int) exists from API 23 (M); older devices use the Resources
                // variant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorPrimary = getColor(R.color.colorPrimary);
                } else {
                    colorPrimary = getResources().getColor(R.color.colorPrimary);
                }
                mTextViewUserNumber.setTextIsSelectable(false);
                // Bitwise OR adds the underline flag while keeping the paint flags already set.
                mTextViewUserNumber.setPaintFlags(mTextViewUserNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mTextViewUserNumber.setTextColor(colorPrimary);
                mTextViewUserNumber.setText(getString(R.string.get_number));
                mTextViewUserNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Disabled first so that repeated taps can't open the country picker
                        // twice. The online branch calls enableButtononWithDelay; offline, the
                        // link is enabled again at once.
                        setmTextViewUserNumberEnabled(false);
                        if (NetworkUtils.isOnline(UserProfileActivity.this)) {
                            showChooseCountryFragment();

                            enableButtononWithDelay(v);

                        } else {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            setmTextViewUserNumberEnabled(true);
                        }
                    }
                });


            }


        }


    }

    /**
     * Turns tap handling on the number link on or off; the link's click handler disables it before
     * acting.
     */
    public void setmTextViewUserNumberEnabled(boolean flag) {
        mTextViewUserNumber.setEnabled(flag);
    }


    /**
     * Reads versionName from the package manager entry for this app's own package.
     */
    private String getAppVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }


    /**
     * The action bar's home/up button behaves as the back button; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appInForeground = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        appInForeground = false;
    }

    /**
     * Confirmation dialog for sign-out. Accept cancels pending downloads and starts the logout
     * call; decline just closes the dialog.
     */
    public void showConfirmationSignOutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pref_dialog_title_sign_out));
            builder.setMessage(getResources().getString(R.string.pref_dialog_message_sign_out));
            builder.setIcon(getResources().getDrawable(R.drawable.main_setting_signout_icon));
            builder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // sipOk must be set here, before logoutUser, because the response callback
                    // reads the field rather than the preference.
                    pref = getSharedPreferences("mySharedPreferences", MODE_PRIVATE);
                    sipOk = pref.getBoolean("SipOk", false);

                    // The download service gets the "cancel download" extra and the queue is reset
                    // before the logout request, so downloads stop even if the server then refuses
                    // the logout.
                    Intent intent = new Intent(UserProfileActivity.this, AndroidApkDownloadService.class);
                    intent.putExtra("cancel download", "");
                    startService(intent);
                    DownloadQueueManager.getInstance().resetQueue();

                    logoutUser(token);

                }
            });
            builder.setNegativeButton("DECLINE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();

    }

    /**
     * Checks prefs for three subscription keys ("userSubscribed", "daysLeft", "subscriptionType")
     * and removes each one found, applying each removal separately.
     */
    private void deleteSubscriptionDataFromPrefs() {

        if (prefs.contains("userSubscribed")) {
            pref.edit().remove("userSubscribed").apply();
        }
        if (prefs.contains("daysLeft")) {
            prefs.edit().remove("daysLeft").apply();
        }
        if (prefs.contains("subscriptionType")) {
            prefs.edit().remove("subscriptionType").apply();
        }

    }


    /**
     * Sends the logout request asynchronously. Retrofit on Android delivers the callback on the
     * main thread, so it can touch views and start activities. Local teardown runs only for a
     * successful response with code 200; any other 2xx does nothing, and a non-2xx response or a
     * network failure shows cant_signout.
     */
    private void logoutUser(String token) {

        Call<SmsResponse> call = postServiceApi.getUrlService().logoutUser(token);

        call.enqueue(new Callback<SmsResponse>() {
            @Override
            public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        if (sipOk) {
                            // The SIP account is removed through SipAccountRegistrationService
                            // only when SIP was marked OK and an account is still registered.
                            if (SipServiceCommand.getAccount() != null) {
                                Log.d("zz", "onDialogClosed:  account not null");
                                String userNo = SipServiceCommand.getAccount().getUsername();
                                String host = SipServiceCommand.getAccount().getHost();
                                Intent in = new Intent(context, SipAccountRegistrationService.class);
                                in.setAction("com.welsafen.magis.datingphone.REMOVE_SIP_ACCOUNT_SERVICE");
                                startService(in);
                            }


                        }

                        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(UserProfileActivity.this);
                        // Scheduled auto backup is cancelled only when the user turned it on under
                        // "key_auto_backup".
                        boolean autoBackupEnabled = defaultPrefs.getBoolean("key_auto_backup", false);
                        if (autoBackupEnabled) {
                            AutoBackupManager manager = new AutoBackupManager();
                            manager.cancelAutoBackup(UserProfileActivity.this);
                        }
                        SharedPreferences.Editor prefsEditor = prefs.edit();


                        // This and the analytics values below read the user while still logged in,
                        // before logOutUser runs further down.
                        prefsEditor.putBoolean("authenticated", LoginManager.getmInstance().getMagisUser().getIsAuthenticated());
                        prefsEditor.apply();

                        DeviceUtils.removeAllVappTasks(UserProfileActivity.this);
                        // Analytics
                        MagisUser user = LoginManager.getmInstance().getMagisUser();
                        // The same user id, device id and config mode go to both analytics loggers
                        // under the "App Logout" event.
                        Bundle params = new Bundle();
                        String userId = String.valueOf(user.getId());
                        String deviceId = DeviceUtils.getDeviceId(UserProfileActivity.this);
                        String configState = MagisApplication.getUserMode();
                        params.putString("user_id", userId);
                        params.putString("device_id", deviceId);
                        params.putString("config", configState);
                        appEventsLogger.logEvent("App Logout", params);
                        appEventsLogger.logEvent("fb_mobile_deactivate_app");
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("user_id", userId);
                        eventValue.put("device_id", deviceId);
                        eventValue.put("config", configState);
                        AppsFlyerLib.getInstance().trackEvent(context, "App Logout", eventValue);


                        // Background services are stopped by sending them their stop actions: the
                        // keep-alive socket and the file observer.
                        Intent p = new Intent(context, KeepAliveService.class);
                        p.setAction("com.welsafen.magis.datingphone.service.action.STOP_SOCKET");
                        context.startService(p);

                        Intent observerIntent = new Intent(context, FileObserverService.class);
                        observerIntent.setAction(FileObserverService.ACTION_STOP_FILE_OBSERVER);
                        context.startService(observerIntent);

                        LoginManager.getmInstance().logOutUser();
                        // NEW_TASK plus CLEAR_TASK wipes the back stack, so after logout the user
                        // cannot navigate back to signed-in screens; the "close_app" action tells
                        // PowerOffActivity why it was opened.
                        Intent offScreen = new Intent(context, PowerOffActivity.class);
                        offScreen.setAction("close_app");
                        offScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(offScreen);
                        AppLockManager.getmInstance(context).restoreAppDefaultPrivacy();

                        // Removes every notification this app has posted.
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();

                        /* subscription notification */

                        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // To cancel the trial/subscription alarm, the PendingIntent must match the
                        // scheduled one: same receiver component and request code 0.
                        // FLAG_UPDATE_CURRENT returns that existing PendingIntent instead of a new
                        // one.
                        Intent notificationReceiverIntent = new Intent(getBaseContext(), TrialSubsNotificationReceiver.class);
                        PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0, notificationReceiverIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                        mAlarmManager.cancel(receiverPendingIntent);

                        Toast.makeText(context, getResources().getString(R.string.logout_successful), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.cant_signout), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<SmsResponse> call, Throwable t) {
                Toast.makeText(context, getResources().getString(R.string.cant_signout), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * One listener for all rows and buttons, chosen by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sign_out_layout:
                showConfirmationSignOutAlert();
                break;
            // Backup needs an authenticated account (one with a password); otherwise the
            // set-password dialog opens first and leads to backup on success.
            case R.id.backup_restore:
                if (LoginManager.getmInstance().getMagisUser().getIsAuthenticated()) {
                    startBackupActivity();
                } else {
                    showSetPasswordPopup();
                }
                break;
            // The user is re-read from the local database by id, so the phone check uses the
            // stored record rather than LoginManager's copy. With a phone the payment screen
            // opens; without one the balance check decides.
            case R.id.billing_and_payment:
                if (loginManager.getMagisUser() != null) {
                    MagisUser user = userRepo.getUser(loginManager.getMagisUser().getId());
                    if (user.getMagisPhone() != null) {
                        startActivity(new Intent(UserProfileActivity.this, PaymentActivityWithLine.class));
                    } else {
                        checkUserBalance(token);
                    }
                }
                break;
            // When online, the tapped backup button hides itself; offline, only a message is
            // shown.
            case R.id.btn_backup:
                if (NetworkUtils.isOnline(this)) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(this, getText(R.string.offline_msg), Toast.LENGTH_SHORT).show();
                }

                break;
            // Offline, the restore button shows the offline message; online, it does nothing here.
            case R.id.btn_restore:
                if (!NetworkUtils.isOnline(this)) {
                    Toast.makeText(this, getText(R.string.offline_msg), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_import_contacts:
                startActivity(new Intent(this, ImportContactsActivity.class));
                break;
        }

    }


    private void startBackupActivity() {
        startActivity(new Intent(UserProfileActivity.this, BackupAndRestoreActivity.class));
    }

    /**
     * Dialog asking for a backup password. Input must be non-empty and at least 6 characters:
     * "abc12" (5) gets pass_characters, while "abc123" is sent. Registration is skipped with a
     * message when offline.
     */
    public void showSetPasswordPopup() {

        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_password);
        TextView title = dialog.findViewById(R.id.pass_popup_msg);

        final EditText password = dialog.findViewById(R.id.password);
        TextView dialogButton = dialog.findViewById(R.id.btn_start);
        title.setText(getResources().getString(R.string.set_pass_msg_1) + " " + getResources().getString(R.string.title_activity_backup) + " " + getResources().getString(R.string.set_pass_msg_2));
        // if button is clicked, register the password and close the dialog on success
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isOnline(UserProfileActivity.this)) {
                    if (password.getText().toString().isEmpty()) {
                        Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.enter_pass), Toast.LENGTH_LONG).show();
                    } else if (password.getText().toString().length() < 6) {
                        Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.pass_characters), Toast.LENGTH_LONG).show();
                    } else {

                        // The stored invitation id defaults to "" when none was saved and is sent
                        // with the registration.
                        SharedPreferences pref = getSharedPreferences("mySharedPreferences", MODE_PRIVATE);
                        String invitationId = pref.getString("Invitation_Id", "");
                        RegistrationService registrationService = new RegistrationService();
                        // Registers the password against the current token and device with
                        // platform "ANDROID" and the "Backup" purpose.
                        registrationService.sendRegister(token, "ANDROID", deviceId, "", password.getText().toString(), devicetoken, "Backup", invitationId);
                        registrationService.setRegistrationListener(new RegistrationService.RegistrationListener() {
                            @Override
                            public void onRegistrationSuccess() {
                                // On success the dialog is closed if still visible, and the backup
                                // screen opens only while this activity is in the foreground.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (appInForeground) {
                                    startBackupActivity();
                                }

                            }

                            @Override
                            public void onRegistrationFailure(ApiError error) {
                                // Failures are shown only while the activity is not finishing;
                                // appending "" turns a null message into the text "null".
                                if (!isFinishing()) {
                                    Toast.makeText(UserProfileActivity.this, error.getMessage() + "", Toast.LENGTH_LONG).show();

                                }
                            }
                        });

                    }


                } else {
                    Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        });
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }


    /**
     * Asks the server for the user's balance and parses it as a double. A positive value opens the
     * top-up screen, for example "5.50". Zero or less, for example "0.00", opens the country
     * chooser. An unsuccessful response also opens the chooser; a network failure shows the error
     * text.
     */
    public void checkUserBalance(String token) {

        Call<BalanceResponse> balResp = postServiceApi.getUrlService().checkUserBalance(token);
        balResp.enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                if (response.isSuccessful()) {
                    String balance = response.body().getData().getBalance();
                    Log.d("BALANCE", balance);
                    if (Double.parseDouble(balance) > 0.00) {
                        Intent intent = new Intent(UserProfileActivity.this, TopupYourCreditActivity.class);
                        startActivity(intent);
                    } else {
                        showChooseCountryFragment();

                    }
                } else {
                    showChooseCountryFragment();

                }
            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {

                Toast.makeText(UserProfileActivity.this, "ON_FAILURE_CHECK_BALANCE " + t.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("DIALER_ERROR", t.getMessage() + " jane");

            }
        });
    }

}
