/*
 * Drives the sign-up screen: the user picks a country prefix, types a number and taps ready, and
 * the fragment asks signupLoginTransitionListener for a verification call to the prefixed number.
 * The ready path checks connectivity and then requests phone permissions when PermissionUtils says
 * to. It reaches continueSignUpProcess either directly or through onPermissionGranted with code 7.
 * continueSignUpProcess checks the typed length and takes a country id from the selected prefix
 * text, so a spinner selection must have set prfPrefix first. Other taps open the terms page in a
 * browser or switch to the login screen.
 */
package com.welsafen.magis.ui.new_screens;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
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

import com.crashlytics.android.Crashlytics;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.adapters.CountryCodeAdapter;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.NetworkUtils;
import com.welsafen.magis.utils.PermissionUtils;

/**
 * Shares editor, deviceId, the country lists and the transition listener with the login screen
 * through BaseRegistrationFragment.
 */
public class NewRegisterFragment extends BaseRegistrationFragment implements View.OnClickListener {

    private Unbinder unbinder;

    @BindView(R.id.sp_country)
    Spinner spCountry;
    @BindView(R.id.terms_and_policies)
    TextView termsAndPolicies;
    @BindView(R.id.btn_ready)
    Button ready;
    @BindView(R.id.log_in)
    TextView login;
    @BindView(R.id.register_phonenumber)
    EditText number;

    /**
     * Selected prefix text, null until the spinner listener first reports a selection;
     * continueSignUpProcess depends on it being set.
     */
    public String prfPrefix;
    public int prfPosition;
    public String countryCodeFromSelection;
    /**
     * Set by continueSignUpProcess before the length check, so it also holds numbers that were
     * then rejected.
     */
    public String callingNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        unbinder = ButterKnife.bind(this, view);

        //Swallow the back key
        view.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                return (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });


        // Recolors the host activity's top container for this screen; the try-again screen sets a
        // different color.
        if (null != getActivity()) {
            ((MainRegistrationActivity) getActivity()).topContainer.setBackgroundColor(getResources().getColor(R.color.login_reg_bgd));
        }

        //Pass the typed number on to MainRegistrationActivity
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MainRegistrationActivity) getActivity()).setUserInputNumber(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        termsAndPolicies.setOnClickListener(this);
        login.setOnClickListener(this);
        ready.setOnClickListener(this);

        //Spinner
        if (null != countriesPrefixArray && null != countriesNameArray) {
            String countryCodeForSpinner;
            CountryCodeAdapter adapter;

            adapter = new CountryCodeAdapter(getActivity(), countriesPrefixArray);
            // The SIM country code wins when non-null and non-empty; otherwise the IP-based code
            // is used as is.
            if (null != countryCodeBySIM && !countryCodeBySIM.isEmpty()) {
                countryCodeForSpinner = countryCodeBySIM;
            } else {
                countryCodeForSpinner = countryCodeByIP;
            }

            spCountry.setAdapter(adapter);
            // The listener is attached after this call, and the spinner's first selection report
            // to it is what fills prfPrefix.
            spCountry.setSelection(MainRegistrationActivity.getIndex(countriesNameArray, spCountry, countryCodeForSpinner));

            spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spCountry.getItemAtPosition(position);
                    prfPosition = spCountry.getSelectedItemPosition();
                    prfPrefix = countriesPrefixArray.get(position);
                    countryCodeFromSelection = countriesNameArray.get(position);
                    // Only the country name is saved here; the login screen also saves the
                    // stripped prefix.
                    editor.putString("Country_Name", countryCodeFromSelection);
                    editor.apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        return view;
    }

    @Override
    public void onPermissionGranted(int permissionCode) {
        // Any other permission code is ignored.
        switch (permissionCode) {
            // Request code of the sign-up permission request
            case 7:
                continueSignUpProcess();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("NRF", "onStart");
        // The number handed in is shown once; a later start keeps what the user typed since.
        if (null != getActivity() && null != getArguments() && getArguments().containsKey("numberField")) {
            String value = getArguments().getString("numberField");
            number.setText(value);
            getArguments().remove("numberField");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("NRF", "onResume");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.terms_and_policies:
                try {
                    // startActivity throws when no app can handle the view intent; the exception
                    // is logged to Crashlytics and the tap does nothing more.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/terms-and-policies/")));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                break;

            case R.id.btn_ready:
                // Disabled before any check, so even the offline return below leaves the button
                // for enableButtonWithDelay to handle.
                v.setEnabled(false);
                enableButtonWithDelay(v);
                if (!NetworkUtils.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    return;
                }

                // When shouldAskPermission is true, the sign-up continues only from
                // onPermissionGranted; otherwise it continues right away.
                if (PermissionUtils.shouldAskPermission()) {
                    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
                    // Code 7 here must match the case in onPermissionGranted.
                    checkPermissions(permissions, 7, R.string.permission_registration_rationale);
                } else {
                    continueSignUpProcess();
                }
                break;

            case R.id.log_in:
                number.clearFocus();
                // Focus is dropped from the number field before the listener switches screens.
                signupLoginTransitionListener.onTransitionToLogin();
                break;
        }
    }

    /**
     * A refusal leaves the user on this screen with no request sent.
     */
    @Override
    public void onPermissionNotGranted() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void continueSignUpProcess(){
        // The empty check and the length check both use the raw field text, spaces included.
        if (number.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_number), Toast.LENGTH_LONG).show();
        } else {
            String prefix = prfPrefix.replaceAll("\\(.*?\\)", "");
            // With prfPrefix "(DE) +49" and "1701234" typed, this yields "+491701234".
            callingNumber = prefix.concat(number.getText().toString().trim()).trim();
            // Accepts 7 to 13 characters inclusive: "123456" (6) is rejected, "1234567" (7)
            // passes.
            if (number.getText().toString().length() < 7 || number.getText().toString().length() > 13) {
                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_phone), Toast.LENGTH_LONG).show();
            } else {
                // Takes the text from the second character up to the first ')', so "(DE) +49"
                // gives "DE"; the prefix must contain a ')' after its first character.
                String countryId = prfPrefix.substring(1, prfPrefix.indexOf(")"));
                // The last argument is false here, while the try-again screen passes true.
                signupLoginTransitionListener.onRequestVerificationCall(AppConstants.APP_CONTEXT_ID, callingNumber, deviceId, countryId, false);
            }
        }
    }
}
