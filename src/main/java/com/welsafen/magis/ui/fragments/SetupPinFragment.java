package com.welsafen.magis.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;

/**
 * Sets up the app-lock PIN for the privacy level given in the "privacyLevel" argument: the user
 * enters 4 digits, then the same digits again. The confirmed PIN goes to the activity, a
 * {@link PinSetupListener}, which shows what the level changes and stores the PIN.
 */
public class SetupPinFragment extends Fragment {

    private static final int PIN_LENGTH = 4;

    private TextView mTitle;
    private EditText mPinField;
    private String mFirstPin;

    public interface PinSetupListener {
        void onPinSetupFinished();

        void showIconPopupChangeAlert(String confirmedPin, boolean showConfirmation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_pin, container, false);
        mTitle = view.findViewById(R.id.tv_pin_title);
        mPinField = view.findViewById(R.id.et_pin_code);
        mFirstPin = null;
        mTitle.setText(getString(R.string.pin_setup_title, getArguments().getString("privacyLevel")));
        view.findViewById(R.id.btn_pin_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(mPinField.getText().toString());
            }
        });
        return view;
    }

    /**
     * The first entry asks for the confirmation; a confirmation that differs starts over.
     */
    private void onPinEntered(String pin) {
        mPinField.setText("");
        if (pin.length() != PIN_LENGTH) {
            mPinField.setError(getString(R.string.pin_length));
        } else if (mFirstPin == null) {
            mFirstPin = pin;
            mTitle.setText(R.string.pin_confirm_title);
        } else if (!mFirstPin.equals(pin)) {
            mFirstPin = null;
            mTitle.setText(getString(R.string.pin_setup_title, getArguments().getString("privacyLevel")));
            mPinField.setError(getString(R.string.pin_mismatch));
        } else {
            ((PinSetupListener) getActivity()).showIconPopupChangeAlert(pin, true);
        }
    }
}
