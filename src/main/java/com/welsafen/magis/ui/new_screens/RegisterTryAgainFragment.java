/*
 * Shows a retry screen with two choices: ask for another verification call, or move on to entering
 * an SMS code. The number and country are read from the arguments when the view is created, and
 * each tap passes them on unchanged to signupLoginTransitionListener.
 */
package com.welsafen.magis.ui.new_screens;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.utils.AppConstants;

public class RegisterTryAgainFragment extends BaseRegistrationFragment implements View.OnClickListener {
    private Unbinder unbinder;
    private String callingNumber;
    private String country;

    @BindView(R.id.call_again)
    TextView callAgain;
    @BindView(R.id.send_sms)
    TextView sendSms;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_smtg_went_wrong, container, false);
        unbinder = ButterKnife.bind(this, layout);

        // The arguments must be set with "phone_number" and "country" before the view is created;
        // a missing bundle throws here.
        Bundle bundleGetNumber = this.getArguments();
        callingNumber = bundleGetNumber.getString("phone_number");
        country = bundleGetNumber.getString("country");

        ((MainRegistrationActivity) getActivity()).topContainer.setBackgroundColor(getResources().getColor(R.color.status_bar_color));

        callAgain.setOnClickListener(this);
        sendSms.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_again:
                // Same request as the register screen's, but with true as the last argument.
                signupLoginTransitionListener.onRequestVerificationCall(AppConstants.APP_CONTEXT_ID, callingNumber, deviceId, country, true);
                break;

            case R.id.send_sms:
                signupLoginTransitionListener.onTransitionToEnterSMSCode(callingNumber, country);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPermissionGranted(int permissionCode) {
        switch (permissionCode) {
        // Code 1 leads to the same transition as the send_sms tap.
        case 1:
            signupLoginTransitionListener.onTransitionToEnterSMSCode(callingNumber, country);
            break;
        }
    }

    @Override
    public void onPermissionNotGranted() {

    }
}
