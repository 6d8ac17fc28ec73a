/*
 * Runs the SMS step of phone verification: it asks signupLoginTransitionListener to send a code to
 * the number from the arguments, then hands a code back through getFirebaseInvitationID. The code
 * is either typed and submitted with the start button, or read automatically from an incoming
 * message. onCreate starts the Play Services SMS Retriever, onStart registers a receiver for its
 * SMS_RETRIEVED broadcast, and onDestroyView unregisters that receiver. The receiver pulls the
 * code out of the message with AUTH_CODE_REGEX and submits it without user action. Both paths pass
 * true and false as the second and third arguments.
 */
package com.welsafen.magis.ui.new_screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnFailureListener;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterSmsCodeFragment extends BaseRegistrationFragment {

    /**
     * Matches a line that starts with "<#> ", runs up to its first colon and a space, then ends
     * with two space-separated tokens; group 1, the first token, is taken as the code. For
     * example, "<#> Your code: 482913 Ab3x" yields 482913.
     */
    private static final String AUTH_CODE_REGEX = "^<#>\\s[^:]*\\:\\s(\\S*)\\s(\\S*)$";
    @BindView(R.id.sms_code)
    EditText smsCode;
    @BindView(R.id.btn_start)
    Button start;
    private Unbinder unbinder;
    private String phoneNumber;
    private String country;

    private IntentFilter intentSmsVerificationFilter;
    /**
     * Non-null exactly while registered; it keeps onStart from registering twice and onDestroyView
     * from unregistering twice.
     */
    private BroadcastReceiver smsReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before any view exists, so the retriever starts once per fragment
        // creation, not once per view.
        startSmsRetriever();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_sms_code, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        phoneNumber = bundle.getString("phone_number");
        country = bundle.getString("country");

        // The verification SMS is requested on each view creation when online; when offline, only
        // a toast is shown.
        if (NetworkUtils.isOnline(getActivity()))
            signupLoginTransitionListener.onRequestVerificationSMS(AppConstants.APP_CONTEXT_ID, phoneNumber, deviceId);
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isOnline(getActivity()))
                {
                    // An empty field is rejected with a toast before anything is sent; the text is
                    // not trimmed, so a single space counts as input.
                    if (smsCode.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.sms_code_empty), Toast.LENGTH_LONG).show();
                        return;
                    } else
                        signupLoginTransitionListener.getFirebaseInvitationID(AppConstants.APP_CONTEXT_ID, true, false, phoneNumber, country, smsCode.getText().toString(), deviceId);
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop does not unregister, so onStart may run again while the receiver is still
        // registered; the null check keeps it to one registration.
        if (getActivity() != null && smsReceiver == null) {
            smsReceiver = new SmsRetrievedReceiver();
            // Only broadcasts from senders holding SmsRetriever.SEND_PERMISSION are delivered to
            // this receiver.
            getActivity().registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"), SmsRetriever.SEND_PERMISSION, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (getActivity() != null && smsReceiver != null) {
            // Clearing the field lets a later onStart register again.
            getActivity().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    //if after the specified time sms is not received then again back to sign up
    private void timeToReceiveSMS() {
        // Counts 60000 ms with no work per tick; when it finishes, it toasts and returns to
        // sign-up only if the fragment still has an activity.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.sms_not_arrived), Toast.LENGTH_SHORT).show();
                    signupLoginTransitionListener.onTransitionToSignUp();
                }
            }
        }.start();

    }

    public class SmsRetrievedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

                // Any status other than SUCCESS, such as a timeout, leaves the screen unchanged.
                if (smsRetrieverStatus.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Get SMS message contents
                    String retrievedCode = "";
                    String retrievedSMS = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    // MULTILINE makes ^ and $ match at each line break, so the code line may be
                    // any line of the message; find stops at the first line that matches.
                    Pattern pattern = Pattern.compile(AUTH_CODE_REGEX, Pattern.MULTILINE);
                    Matcher codeMatcher = pattern.matcher(retrievedSMS);

                    if (codeMatcher.find())
                        retrievedCode = codeMatcher.group(1);

                    // Extract the one-time code from the message and complete verification
                    smsCode.setText(retrievedCode);
                    // When nothing matched, retrievedCode stays empty, the field is cleared and
                    // nothing is submitted.
                    if (smsCode.getText().length() > 0)
                        signupLoginTransitionListener.getFirebaseInvitationID(AppConstants.APP_CONTEXT_ID, true, false, phoneNumber, country, retrievedCode, deviceId);
                }
            }
        }
    }

    private void startSmsRetriever() {
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        // Both listeners do nothing; if the retriever fails to start, no SMS_RETRIEVED broadcast
        // arrives and the code has to be typed.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failed to start retriever
            }
        });
    }
}
