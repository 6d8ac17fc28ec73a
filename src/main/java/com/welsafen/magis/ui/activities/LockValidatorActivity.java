/*
 * Checks a typed PIN against the one held by AppLockManager's password manager, each time the
 * unlock button is tapped. A match sets RESULT_OK and finishes; a miss clears the field and puts
 * an error on it.
 */
package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.security.AppLockManager;

/**
 * Asks for the app-lock PIN. The right PIN finishes with RESULT_OK; leaving the screen
 * otherwise (Back) finishes with RESULT_CANCELED.
 */
public class LockValidatorActivity extends BaseActivity {

    private EditText mPinField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_validator);
        mPinField = findViewById(R.id.et_pin);
        findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validatePin();
            }
        });
    }

    private void validatePin() {
        // The stored PIN is read again on every tap, so a change made elsewhere applies at once. A
        // null stored PIN matches no input at all.
        String pin = AppLockManager.getmInstance(this).getPasswordManager().getPassword();
        if (pin != null && pin.equals(mPinField.getText().toString())) {
            setResult(RESULT_OK);
            finish();
        } else {
            mPinField.setText("");
            mPinField.setError(getString(R.string.lock_wrong_pin));
        }
    }
}
