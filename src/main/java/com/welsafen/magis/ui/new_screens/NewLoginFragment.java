/*
 * Drives the phone-number login screen. A country spinner fills prfPrefix, and the user types a
 * number and, when the password field is shown, a password. The login and forgot-password taps
 * strip parenthesized text from the prefix, prepend it to the number and pass the result to
 * signupLoginTransitionListener. Shared state comes from the inherited editor, deviceId, country
 * lists and listener. MainRegistrationActivity also shares state: it receives each edit of the
 * number and decides whether the password field starts visible. A login tap disables the button,
 * and within this class only setLoginBtnEnable turns it back on.
 */
package com.welsafen.magis.ui.new_screens;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.adapters.CountryCodeAdapter;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.NetworkUtils;

/**
 * Handles its own clicks; onClick routes the four clickable views by id to one private handler
 * each.
 */
public class NewLoginFragment extends BaseRegistrationFragment implements View.OnClickListener {

    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView to null the bound
     * view fields below.
     */
    private Unbinder unbinder;

    /**
     * Bound views are set in onCreateView and become null after onDestroyView, so code that may
     * run outside that window, like setLoginBtnEnable, must check for null.
     */
    @BindView(R.id.sp_country)
    Spinner spCountry;
    @BindView(R.id.sign_up)
    TextView signUp;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.login_number)
    EditText usernameLogin;
    @BindView(R.id.login_password)
    TextInputEditText passwordLogin;
    @BindView(R.id.forgot_pass)
    TextView forgotPass;
    @BindView(R.id.pass_title)
    TextView passTitle;
    @BindView(R.id.other_account)
    TextView otherAccount;
    @BindView(R.id.pass_layout)
    TextInputLayout passLayout;

    // No prefix until the country spinner reports its selection, which it can't without lists.
    private String prfPrefix = "";
    private int prfPosition;
    /**
     * Country name at the selected spinner position, saved under the Country_Name preference.
     */
    private String countryCodeFromSelection;
    /**
     * Trimmed field text captured on each login tap, read back only inside loginBtnClicked.
     */
    private String usernameCredential;
    private String passwordCredential;
    private boolean lastUserAuthenticated;
    /**
     * Static, so it is shared by every instance; it is set only to true here and nothing in this
     * class sets it back to false.
     */
    public static boolean USING_RTL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the layout direction of the current resources configuration once, when the
        // fragment is created.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            USING_RTL = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Must run before any bound field is touched below, since it fills them from the inflated
        // view.
        unbinder = ButterKnife.bind(this, view);

        //Swallow the back key
        view.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Returns true only for the down event of the back key, which consumes it; every
                // other key and the back key's up event pass on.
                return (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        // Queued on the shared editor rather than written; it is stored when editor.apply() runs,
        // as the spinner listener below does.
        editor.putString("Device_ID", deviceId);

        //Pass the typed number on to MainRegistrationActivity
        usernameLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Fires on each edit, so the activity always holds the current raw text, untrimmed and
            // without the country prefix.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MainRegistrationActivity) getActivity()).setUserInputNumber(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // All four clickable views share this fragment's onClick.
        btnLogin.setOnClickListener(this);
        signUp.setOnClickListener(this);
        forgotPass.setOnClickListener(this);
        otherAccount.setOnClickListener(this);

        //Spinner
        if (null != countriesPrefixArray && null != countriesNameArray) {
            CountryCodeAdapter adapter;
            String countryCodeSim;

            // The SIM country code wins when it is non-null and non-empty; otherwise the IP-based
            // code is used even if it is itself null or empty.
            if (null != countryCodeBySIM && !countryCodeBySIM.isEmpty()){
                countryCodeSim = countryCodeBySIM;
            }else{
                countryCodeSim = countryCodeByIP;
            }

            // The adapter shows countriesPrefixArray, and the listener indexes countriesNameArray
            // by the same position, so both lists must have the same length and order.
            adapter = new CountryCodeAdapter(getActivity(), countriesPrefixArray);
            spCountry.setAdapter(adapter);
            // Preselects the entry whose index getIndex finds for the chosen country code.
            spCountry.setSelection(MainRegistrationActivity.getIndex(countriesNameArray, spCountry, countryCodeSim));

            // Attached after setSelection; the spinner still reports its current selection to it
            // once laid out, and that call is what first fills prfPrefix.
            spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {

                    spCountry.getItemAtPosition(position);
                    // Stores the selected position.
                    prfPosition = spCountry.getSelectedItemPosition();
                    prfPrefix = countriesPrefixArray.get(position);
                    countryCodeFromSelection = countriesNameArray.get(position);

                    if(null != prfPrefix){
                        // The non-greedy pattern removes each parenthesized segment on its own:
                        // "(DE) +49" becomes " +49", saved trimmed as "+49".
                        String prefix = prfPrefix.replaceAll("\\(.*?\\)", "");
                        editor.putString("Country_No_Prefix", prefix.trim());
                        editor.putString("Country_Name", countryCodeFromSelection);
                        // apply writes asynchronously and also stores any other entry pending on
                        // the editor, such as Device_ID from onCreateView.
                        editor.apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Reads from the app's default preferences file, not from whatever file editor writes to.
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lastUserAuthenticated = sh.getBoolean("authenticated", false);
        sh.getBoolean("firstTime", true);

        // The activity's flag sets the starting state; otherAccount's text then records which
        // state is showing, and otherAccountBtnClicked reads that text back.
        if (((MainRegistrationActivity) getActivity()).getShowLoginPasswordField()) {
            passLayout.setVisibility(View.VISIBLE);
            passTitle.setVisibility(View.VISIBLE);
            forgotPass.setVisibility(View.VISIBLE);
            otherAccount.setVisibility(View.VISIBLE);
            otherAccount.setText(getResources().getString(R.string.no_pass));
        } else {
            passLayout.setVisibility(View.GONE);
            passTitle.setVisibility(View.GONE);
            forgotPass.setVisibility(View.GONE);
            otherAccount.setVisibility(View.VISIBLE);
            otherAccount.setText(getResources().getString(R.string.other_account));
        }
        return view;
    }


    @Override
    public void onStart() {
        Log.d("NLF", "onStart");
        super.onStart();
        // Re-read on every start, so the password field and its title follow the activity's flag
        // again, while forgotPass and otherAccount keep whatever otherAccountBtnClicked set.
        boolean showPasswordField =((MainRegistrationActivity) getActivity()).getShowLoginPasswordField();
        passLayout.setVisibility(showPasswordField ? View.VISIBLE : View.GONE);
        passTitle.setVisibility(showPasswordField ? View.VISIBLE : View.GONE);

        // The key is never removed, so each start puts the handed-in number back over anything
        // typed; a missing key gives null, which empties the field.
        if (null != getActivity() && null != getArguments()) {
            String value = getArguments().getString("numberField");
            usernameLogin.setText(value);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("NLF", "onResume");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("NLF", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs before onStart, which then sets the same text again.
        if (null != getActivity() && null != getArguments()) {
            String value = getArguments().getString("numberField");
            usernameLogin.setText(value);
        }
    }

    @Override
    public void onClick(View v) {
        // Any id not listed is ignored.
        switch (v.getId()) {
            case R.id.btn_login:
                loginBtnClicked();
                break;

            case R.id.sign_up:
                signUpBtnClicked();
                break;

            case R.id.forgot_pass:
                forgotPasswordBtnClicked();
                break;

            case R.id.other_account:
                otherAccountBtnClicked();
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null until the next onCreateView.
        unbinder.unbind();
    }

    private void signUpBtnClicked() {
        // Focus is dropped from both fields before the listener switches screens.
        usernameLogin.clearFocus();
        passwordLogin.clearFocus();
        signupLoginTransitionListener.onTransitionToSignUp();
    }

    private void loginBtnClicked() {
        // Offline taps stop here with a toast, before anything is read or the button is disabled.
        if (!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }

        usernameCredential = usernameLogin.getText().toString().trim();
        passwordCredential = passwordLogin.getText().toString().trim();

        // Only the number is required; an empty password is still sent.
        if (TextUtils.isEmpty(usernameCredential)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_fields), Toast.LENGTH_LONG).show();
            return;
        }

        // Stays disabled after the request goes out; setLoginBtnEnable is the way back.
        btnLogin.setEnabled(false);
        // With prfPrefix "(DE) +49" and "1701234" typed, prefix is " +49", the concatenation "
        // +491701234", and the trimmed number "+491701234".
        String prefix = prfPrefix.replaceAll("\\(.*?\\)", "");
        String concatNumber = prefix.concat(usernameCredential.trim());
        String withoutSpaceNumber = concatNumber.trim();
        // The last argument is the stripped prefix without trimming, unlike the number, which is
        // trimmed after concatenation.
        signupLoginTransitionListener.onRequestLogin(AppConstants.APP_CONTEXT_ID, deviceId, withoutSpaceNumber, passwordCredential, prefix);
    }

    public void setLoginBtnEnable(boolean enabled) {
        // btnLogin is null when this is called outside the bound window, and then the call does
        // nothing.
        if (null != btnLogin) {
            btnLogin.setEnabled(enabled);
        }
    }

    private void forgotPasswordBtnClicked() {
        // The empty check runs on untrimmed text, so a field with only spaces passes and the
        // request carries just the prefix.
        String enteredNumber = usernameLogin.getText().toString();
        if (enteredNumber.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.forgot_pass_toast), Toast.LENGTH_SHORT).show();
        } else {
            // Builds the number the same way as loginBtnClicked: parenthesized text removed,
            // prefix prepended, result trimmed.
            String prefix = prfPrefix.replaceAll("\\(.*?\\)", "");
            String concatNumber = prefix.concat(enteredNumber.trim());
            String withoutSpaceNumber = concatNumber.trim();
            signupLoginTransitionListener.onRequestForgotPassword(withoutSpaceNumber);
        }
    }

    private void otherAccountBtnClicked() {
        // Compares the label with the two string resources to tell which state is showing and
        // switches to the other; any other text leaves the views as they are.
        if (otherAccount.getText().equals(getResources().getString(R.string.other_account))) {
            passLayout.setVisibility(View.VISIBLE);
            passTitle.setVisibility(View.VISIBLE);
            forgotPass.setVisibility(View.VISIBLE);
            otherAccount.setVisibility(View.VISIBLE);
            otherAccount.setText(getResources().getString(R.string.no_pass));
        } else if (otherAccount.getText().equals(getResources().getString(R.string.no_pass))) {
            passLayout.setVisibility(View.GONE);
            passTitle.setVisibility(View.GONE);
            forgotPass.setVisibility(View.GONE);
            otherAccount.setVisibility(View.VISIBLE);
            otherAccount.setText(getResources().getString(R.string.other_account));
        }
    }

}
