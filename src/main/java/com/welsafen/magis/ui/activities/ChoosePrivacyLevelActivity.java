/*
 * Shows three privacy levels (high, mid, low) in a list and turns a tap into a stored security
 * level plus settings, which it hands back to the caller as a RESULT_OK intent. High and mid need
 * an authenticated user. Without one, a password dialog registers the user first and then resumes
 * the chosen level. Depending on stage type and whether a PIN already exists, a choice goes
 * through the PIN setup fragment, a confirmation dialog, or straight to privacySetupFinished. That
 * method persists the level, sends it to the server, logs an analytics event and finishes. The
 * selection handlers set privacyMode, currentSecurityLevel and currentPrivacySettings, and
 * privacySetupFinished and the fragment callbacks read those shared fields afterwards.
 */
package com.welsafen.magis.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.security.PasswordStorageManager;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.UserPrivacy;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.ApiError;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.service.RegistrationService;
import com.welsafen.magis.ui.adapters.PrivacyLevelAdapter;
import com.welsafen.magis.ui.fragments.CustomizePrivacyFragment;
import com.welsafen.magis.ui.fragments.SetupPinFragment;
import com.welsafen.magis.user.PrivacyLevelInfo;
import com.welsafen.magis.utils.DeviceUtils;
import com.welsafen.magis.security.AppLockManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChoosePrivacyLevelActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SetupPinFragment.PinSetupListener, CustomizePrivacyFragment.CustomizeFinishedListener {

    /**
     * Read once in onCreate and defaults to false when the extra is absent.
     */
    public static final String KEY_FLAG_CREATE_NEW_MODE = "key_new_mode";
    /**
     * Result extra holding the chosen level string ("high", "mid" or "low"), set by
     * privacySetupFinished.
     */
    public static final String KEY_PRIVACY_LEVEL = "key_level";
    /**
     * Result extra holding the MagisPrivacySettings object that matches the chosen level.
     */
    public static final String KEY_PRIVACY_SETTINGS = "key_settings";
    /**
     * Intent extra selecting STAGE_TYPE_REGISTRATION or STAGE_TYPE_SETTINGS; onCreate reads -1
     * when it is absent.
     */
    public static final String KEY_LAYOUT_TYPE = "key_layout";
    public static final int REQUEST_GET_PRIVACY_LEVEL = 7;
    /**
     * In registration, choosing high always opens PIN setup, even when a PIN already exists.
     */
    public static final int STAGE_TYPE_REGISTRATION = 8;
    /**
     * In settings, PIN setup opens only when no PIN exists yet; otherwise high shows a
     * confirmation dialog and mid finishes directly.
     */
    public static final int STAGE_TYPE_SETTINGS = 9;
    /**
     * List indexes shared by getAdapterData and onItemClick. getAdapterData inserts at 0, 1, 2 in
     * that order, and that works only because each index equals the list's size at that moment;
     * adding index 2 first to an empty list would throw IndexOutOfBoundsException.
     */
    private static final int BASE_LEVEL_POSITION = 2;
    private static final int MID_LEVEL_POSITION = 1;
    private static final int HIGH_LEVEL_POSITION = 0;
    @BindView(R.id.lv_privacy_levels)
    ListView mListViewPrivacyLevels;
    @BindView(R.id.fl_choose_privacy_container)
    FrameLayout mRootLayout;
    @BindView(R.id.tv_privacy_setup_title)
    TextView mTextViewTitle;
    /**
     * Rebuilt by every getAdapterData call; onItemClick flips the active flags on its entries in
     * place.
     */
    private ArrayList<PrivacyLevelInfo> listPrivacyInfo;
    private FragmentManager mFragmentManager;
    private PrivacyLevelAdapter mAdapter;
    private int mCurrentStageType;
    private MagisPrivacySettings currentPrivacySettings;
    private SetupPinFragment pinLockFragment;
    private boolean shouldCreateNewMode;
    /**
     * Captured once in onCreate, so a PIN created later in this activity's lifetime does not
     * change it.
     */
    private boolean userHasPinAlredySetup;
    private AppLockManager mAppLockSecurityManager;
    /**
     * True between onStart and onStop; after a registration succeeds, the chosen level is applied
     * only while this is true.
     */
    private boolean appInForeground;

    private RestClient restClient;
    private String token;
    /**
     * The PIN sent with the privacy-change request; it is empty for low or when no password is
     * stored.
     */
    private String pinCode = "";
    /**
     * Set together with currentSecurityLevel by each selection path; the dialog text and the
     * PIN-sending rule read this one.
     */
    private String privacyMode = "";
    private PasswordStorageManager mPasswordStorageManager;
    private RestClient postServiceApi;
    private String deviceId;
    AlertDialog.Builder iconChangedPopup;
    /**
     * Read when the activity object is constructed and passed to the registration request as the
     * device token.
     */
    public String devicetoken = FirebaseInstanceId.getInstance().getToken();

    String currentSecurityLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and setupLayoutView runs after bind
        // because it uses the bound views.
        setContentView(R.layout.activity_choose_privacy_level);
        getSupportActionBar().setElevation(0f);
        setActionBarTitle(getResources().getString(R.string.choose_your_privacy));
        ButterKnife.bind(this);
        restClient = MagisApplication.getRestClient();
        mAppLockSecurityManager = AppLockManager.getmInstance(this);
        // Reads the logged-in user's token once; the privacy-change and registration calls both
        // use it.
        token = LoginManager.getmInstance().getMagisUser().getToken();
        postServiceApi = MagisApplication.getRestClient();
        deviceId = DeviceUtils.getDeviceId(this);
        // Without the extra the value is -1, setupLayoutView is skipped and the layout keeps its
        // defaults.
        mCurrentStageType = getIntent().getIntExtra(KEY_LAYOUT_TYPE, -1);
        shouldCreateNewMode = getIntent().getBooleanExtra(KEY_FLAG_CREATE_NEW_MODE, false);
        userHasPinAlredySetup = mAppLockSecurityManager.hasPinSecurityEnabled();
        if (mCurrentStageType != -1) {
            setupLayoutView(mCurrentStageType);
        }
        mListViewPrivacyLevels.setOnItemClickListener(this);
        mFragmentManager = getFragmentManager();
        // One PIN fragment instance is reused; openPINSetupFragment sets its arguments each time
        // it is shown.
        pinLockFragment = new SetupPinFragment();
        mPasswordStorageManager = AppLockManager.getmInstance(this).getPasswordManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        appInForeground = true;
        // Rebuilding on every start makes the active row follow the level stored in
        // AppLockManager.
        refreshAdapterData();
    }

    @Override
    protected void onStop() {
        appInForeground = false;
        super.onStop();
    }

    private void refreshAdapterData()  {
        // Builds a fresh adapter from freshly built data, which drops any active flags a tap set
        // earlier.
        mAdapter = new PrivacyLevelAdapter(this, getAdapterData(), mCurrentStageType);
        mListViewPrivacyLevels.setAdapter(mAdapter);
    }


    /**
     * Only the settings stage changes the title, the white background and the text color;
     * registration keeps the layout's defaults.
     */
    private void setupLayoutView(int stageType) {
        switch (stageType) {
            case STAGE_TYPE_SETTINGS:
                setActionBarTitle(getResources().getString(R.string.privacy_lvl));
                mRootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                mTextViewTitle.setTextColor(fetchPrimaryTextColor());
                break;
        }
    }

    private int fetchPrimaryTextColor() {
        final TypedValue value = new TypedValue ();
        // Resolves textColorPrimary from the current theme through a TypedArray.
        final TypedArray arr = obtainStyledAttributes(value.data, new int[] {android.R.attr.textColorPrimary});
        // Returns 0 (transparent) when the attribute does not resolve.
        int primaryColor = arr.getColor(0, 0);
        // Returns the TypedArray to the framework pool; it must not be read after this.
        arr.recycle();
        return primaryColor;
    }



    /**
     * High and mid carry PIN and notification lines, while low carries only its cover text and
     * image.
     */
    private ArrayList<PrivacyLevelInfo> getAdapterData() {
        listPrivacyInfo = new ArrayList<>();
        PrivacyLevelInfo highPrivacy = new PrivacyLevelInfo();
        highPrivacy.setmName(getResources().getString(R.string.high_privacy));
        highPrivacy.setmDisableInfo(getResources().getString(R.string.high_privacy_description));
        highPrivacy.setmPinInfo(getResources().getString(R.string.pin_code_protected));
        highPrivacy.setmNotifiationInfo(getResources().getString(R.string.no_notifications));
        highPrivacy.setmImage(R.drawable.privacy_settings_security_icon_high);


        PrivacyLevelInfo midPrivacy = new PrivacyLevelInfo();
        midPrivacy.setmName(getResources().getString(R.string.mid_privacy));
        midPrivacy.setmPinInfo(getResources().getString(R.string.pin_code_protected));
        midPrivacy.setmDisableInfo(getResources().getString(R.string.icon_visible));
        midPrivacy.setmNotifiationInfo(getResources().getString(R.string.notifications));
        midPrivacy.setmImage(R.drawable.privacy_settings_security_icon_mid);

        PrivacyLevelInfo lowPrivacy = new PrivacyLevelInfo();
        lowPrivacy.setmName(getResources().getString(R.string.low_privacy));
        lowPrivacy.setmDisableInfo(getResources().getString(R.string.cover_open));
        lowPrivacy.setmImage(R.drawable.privacy_settings_security_icon_base);

        String currentMode = AppLockManager.getmInstance(this)
                .getCurrentSecurityLevelForUser();
        // Marks the stored level's entry active; any other value leaves no entry active.
        switch (currentMode) {
            case "high":
                highPrivacy.setmActive(true);
                break;

            case "mid":
                midPrivacy.setmActive(true);
                break;

            case "low":
                lowPrivacy.setmActive(true);
                break;
        }

        // Insertion order must follow the position constants because onItemClick maps the tapped
        // index back through them.
        listPrivacyInfo.add(HIGH_LEVEL_POSITION, highPrivacy);
        listPrivacyInfo.add(MID_LEVEL_POSITION, midPrivacy);
        listPrivacyInfo.add(BASE_LEVEL_POSITION, lowPrivacy);
        return listPrivacyInfo;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed so an open fragment is popped instead of the
        // activity closing.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With a PIN or customize fragment on the back stack, back pops it, restores the title and
        // rebuilds the list so the row tapped earlier reverts to the stored level.
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
            getSupportActionBar().setTitle(getString(R.string.privacy_lvl));
            refreshAdapterData();
            mAdapter.notifyDataSetChanged();
        }
        else {
            super.onBackPressed();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Makes the tapped row the only active one before any dialog or fragment opens, so the
        // list shows the choice while the flow continues.
        for (int i = 0; i < listPrivacyInfo.size(); i++) {
            if (i == position) {
                listPrivacyInfo.get(i).setmActive(true);
            } else {
                listPrivacyInfo.get(i).setmActive(false);
            }
        }
        mAdapter.notifyDataSetChanged();


        // High and mid need an authenticated user; otherwise the password popup registers the user
        // and gets the position so it can resume the same level.
        if (position == HIGH_LEVEL_POSITION) {
            if (LoginManager.getmInstance().getMagisUser().getIsAuthenticated())
                onHighPrivacySelected();
            else
                showSetPasswordPopup(position);
        } else if (position == MID_LEVEL_POSITION) {
            if (LoginManager.getmInstance().getMagisUser().getIsAuthenticated())
                onMidPrivacySelected();
            else
                showSetPasswordPopup(position);
        } else {
            // Low needs neither a PIN nor authentication: it takes the default base settings and
            // finishes right away.
            privacyMode = "low";
            currentSecurityLevel = "low";
            currentPrivacySettings = MagisPrivacySettings.createDefaultBaseSettingsObject();
            privacySetupFinished();

        }
    }

    /**
     * Mid opens PIN setup when no PIN exists; with a PIN it finishes immediately.
     */
    private void onMidPrivacySelected() {
        privacyMode = "mid";
        currentSecurityLevel = "mid";
        currentPrivacySettings = MagisPrivacySettings.createDefaultMidSettingsObject();
        if (!userHasPinAlredySetup) {
            openPINSetupFragment(privacyMode);
        } else {
            privacySetupFinished();
        }
    }

    /**
     * High opens PIN setup in registration every time. In settings it opens PIN setup only when no
     * PIN exists. Otherwise it shows the confirmation dialog with the stored password, and
     * confirming resaves that password and finishes. Any other stage value only sets the fields.
     */
    private void onHighPrivacySelected() {
        privacyMode = "high";
        currentSecurityLevel = "high";
        currentPrivacySettings = MagisPrivacySettings.createDefaultHighSettingsObject();
        switch (mCurrentStageType) {
            case STAGE_TYPE_REGISTRATION:
                openPINSetupFragment(currentSecurityLevel);
                break;
            case STAGE_TYPE_SETTINGS:
                if (!userHasPinAlredySetup) {
                    openPINSetupFragment(privacyMode);
                } else {
                    String pass = mPasswordStorageManager.getPassword();
                    showIconPopupChangeAlert(pass, true);
                }
                break;
        }
    }

    /**
     * Sets the result before finish so the caller receives it. Then it saves the level and
     * settings through LoginManager, updates the app-lock state and sends the change to the
     * server. The server call runs asynchronously and its callback only logs, so it never delays
     * finishing.
     */
    private void privacySetupFinished() {
        Intent intent = new Intent();
        intent.putExtra(KEY_PRIVACY_LEVEL, currentSecurityLevel);
        intent.putExtra(KEY_PRIVACY_SETTINGS, currentPrivacySettings);
        setResult(RESULT_OK, intent);
        LoginManager.getmInstance().saveSecurityForUser(currentSecurityLevel, currentPrivacySettings);
        mAppLockSecurityManager.updateAppState(currentSecurityLevel);

        String pass = mAppLockSecurityManager.getPasswordManager().getPassword();
        // Example: for mode "mid" with a stored password "123456", "123456" is sent; for "low" an
        // empty PIN is sent even if a password is stored.
        if (pass != null && !privacyMode.equals("low")) {
            pinCode = pass;
        } else {
            pinCode = "";
        }
        sendPrivacyChanged(token, pinCode, privacyMode);

        // The event name carries the level, for example "Privacy level changed to: high", and the
        // user id goes in as a string.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("user_id", String.valueOf(LoginManager.getmInstance().getMagisUser().getId()));
        AppsFlyerLib.getInstance().trackEvent(this, "Privacy level changed to: " + currentSecurityLevel, eventValue);

        finish();
    }

    private void openCustomizePrivacyFragment() {
        CustomizePrivacyFragment fragment = CustomizePrivacyFragment.newInstance(shouldCreateNewMode);
        mFragmentManager
                .beginTransaction()
                .add(R.id.fl_choose_privacy_container, fragment, "customize_fragment")
                .addToBackStack("customize")
                .commit();
        // Prepare & update toolbar for fragments
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getResources().getString(R.string.privacy_level_mid));
    }

    /**
     * Replaces the container's content and adds it to the back stack, so back returns to the list.
     * The fragment receives the mode under "privacyLevel".
     */
    private void openPINSetupFragment(String mode) {
        Bundle arguments = new Bundle();
        arguments.putString("privacyLevel", mode);
        pinLockFragment.setArguments(arguments);
        mFragmentManager
                .beginTransaction()
                .replace(R.id.fl_choose_privacy_container, pinLockFragment, "pin_fragment")
                .addToBackStack("pin")
                .commit();
        // Prepare & update toolbar for fragments
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Stores the settings three ways: as settings, inside the user's UserPrivacy, and as the
     * user's privacy id. Then registration always opens PIN setup. Settings opens PIN setup only
     * without a PIN and otherwise finishes. The level passed comes from the stored UserPrivacy,
     * not from privacyMode.
     */
    @Override
    public void onCustomizeFinished(MagisPrivacySettings currentPrivacySettings) {
        this.currentPrivacySettings = currentPrivacySettings;
        UserRepository userRepository = UserRepository.getInstance(UserDatabase.getInstance(this));
        userRepository.saveMagisPrivacySettings(currentPrivacySettings);
        UserPrivacy privacy = LoginManager.getmInstance().getMagisUser().getUserPrivacy();
        privacy.setMagisPrivacySettings(currentPrivacySettings);
        userRepository.saveUserPrivacy(privacy);
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        user.setPrivacyId(privacy.getId());
        userRepository.saveUser(user);

        if (mCurrentStageType == STAGE_TYPE_REGISTRATION) {
            openPINSetupFragment(privacy.getSecurityLevel());
        } else if (mCurrentStageType == STAGE_TYPE_SETTINGS) {
            if (!userHasPinAlredySetup) {

                openPINSetupFragment(privacy.getSecurityLevel());
            } else {
                privacySetupFinished();
            }
        }
    }

    /**
     * Enqueues the request asynchronously; both callbacks only log, so neither success nor failure
     * changes the flow.
     */
    public void sendPrivacyChanged(String token, String PIN, String mode) {

        restClient.getUrlService().privacyChanged(token, PIN, mode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("zz", "Privacy Changed");
                } else {
                    Log.d("zz", "Privacy Changed not success");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("zz", "Privacy Changed onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Called by the PIN fragment when setup completes and runs the shared finishing path.
     */
    @Override
    public void onPinSetupFinished() {
        privacySetupFinished();
    }



    /**
     * The message and the disguised-icon row depend on privacyMode, and that row is shown only for
     * high.
     */
    @Override
    public void showIconPopupChangeAlert(String confirmedPinCode, boolean showConfirmation) {
        iconChangedPopup = new AlertDialog.Builder(this);
        LayoutInflater li = LayoutInflater.from(this);
        final View view = li.inflate(R.layout.dialog_privacy_change, null);
        iconChangedPopup.setTitle(getResources().getString(R.string.just_sec));
        iconChangedPopup.setView(view);
        TextView messageBody = view.findViewById(R.id.confirm_message);
        messageBody.setText(getResources().getString(privacyMode.equalsIgnoreCase("high") ? R.string.high_privacy_confirm_message : R.string.mid_privacy_confirm_message));
        iconChangedPopup.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                // Stores the given PIN as the app-lock password before finishing.
                mPasswordStorageManager.savePassword(confirmedPinCode);

                final Handler handler = new Handler();
                // Waits 1000 ms, then dismisses the dialog and runs the finishing path.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        onPinSetupFinished();
                    }
                }, 1000);

                iconChangedPopup.setView(R.layout.view_import_contacts_success);

                //hide keyboard
                DeviceUtils.hideKeyboard(ChoosePrivacyLevelActivity.this);

            }
        });
        iconChangedPopup.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the level stays as it was
                dialog.cancel();
            }
        });
        if (privacyMode.equals("high")) view.findViewById(R.id.disguised_icon_layout).setVisibility(View.VISIBLE);
        iconChangedPopup.show();
    }


    /*
        Show set password popup.
     */

    public void showSetPasswordPopup(final int privacyPosition) {

        // A custom password dialog that registers the user before high or mid can be applied. An
        // empty password or one shorter than 6 characters only shows a toast: "abc12" (5) is
        // rejected and "abc123" is accepted.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_password);
        // Any close, whether from cancel or from success, rebuilds the list so the tapped row
        // reverts to the stored level.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshAdapterData();
            }
        });
        final TextView popupMsg = dialog.findViewById(R.id.pass_popup_msg);
        final EditText password = dialog.findViewById(R.id.password);
        TextView start = dialog.findViewById(R.id.btn_start);

        popupMsg.setText(getResources().getString(R.string.set_pass_msg_1) + " " + getResources().getString(R.string.set_pass_msg_3) + " " + getResources().getString(R.string.set_pass_msg_2));

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (password.getText().toString().isEmpty()) {
                    Toast.makeText(ChoosePrivacyLevelActivity.this, getResources().getString(R.string.enter_pass), Toast.LENGTH_LONG).show();
                } else if (password.getText().toString().length() < 6) {
                    Toast.makeText(ChoosePrivacyLevelActivity.this, getResources().getString(R.string.pass_characters), Toast.LENGTH_LONG).show();

                } else {
                    SharedPreferences pref = getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
                    // Sends the invitation id saved in shared preferences, or "" if none is
                    // stored.
                    String invitationId = pref.getString("Invitation_Id", "");

                    // Register the user with the entered password
                    RegistrationService registrationService = new RegistrationService();
                    // Registers with the platform "ANDROID", the device id, an empty fourth field,
                    // the typed password, the device token and the source "Privacy".
                    registrationService.sendRegister(token, "ANDROID", deviceId, "", password.getText().toString(), devicetoken, "Privacy", invitationId);
                    registrationService.setRegistrationListener(new RegistrationService.RegistrationListener() {
                        @Override
                        public void onRegistrationSuccess() {

                            // On success the dialog closes, which triggers the list rebuild, and
                            // the chosen level is then applied only while the activity is in the
                            // foreground.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (appInForeground) {
                                if (privacyPosition == HIGH_LEVEL_POSITION) {
                                    onHighPrivacySelected();
                                } else if (privacyPosition == MID_LEVEL_POSITION) {
                                    onMidPrivacySelected();
                                }
                            }
                        }

                        @Override
                        public void onRegistrationFailure(ApiError apiError) {

                            // Failures are ignored while the activity is finishing or when no
                            // error object arrives; otherwise the error message is shown as a
                            // toast.
                            if (isFinishing()) {
                                return;
                            }

                            if (apiError == null) {
                                return;
                            }

                            Toast.makeText(ChoosePrivacyLevelActivity.this, "" + apiError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });


        // Back or an outside tap closes the dialog without registering, and the dismiss listener
        // still restores the list.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background define the dialog's
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
