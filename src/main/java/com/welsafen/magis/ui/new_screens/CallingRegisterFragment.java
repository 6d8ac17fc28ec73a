/*
 * Runs the call-verification step of registration: it shows the number being verified, counts down
 * 40 seconds on a text clock and a PieProgressView, and cycles this screen and the activity's top
 * bar through three background colours every five seconds. A local broadcast carrying the
 * verification result is passed to signupLoginTransitionListener, together with the number,
 * country and code from the arguments and the device id. When the countdown ends, the screen moves
 * to try-again after a first call or to sign-up after a second. If the screen is not in the
 * foreground at that point, the move waits in a flag until onResume. On a second call each tick
 * also compares the entered number with the SIM's line number, and a mismatch stops the countdown
 * behind a dialog. The timer, the receiver and the colour runnable all start in onCreateView and
 * stop in onDestroyView, and onActivityCreated replaces the timer after a restore.
 */
package com.welsafen.magis.ui.new_screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.view.PieProgressView;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.DeviceUtils;

import java.util.Calendar;

public class CallingRegisterFragment extends BaseRegistrationFragment implements View.OnClickListener {

    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.edit_number)
    TextView editNumber;
    @BindView(R.id.calling_number)
    TextView callingNumber;
    @BindView(R.id.pie_progress)
    PieProgressView pieProgressView;
    @BindView(R.id.container)
    ConstraintLayout container;
    private Unbinder unbinder;

    private TelephonyManager telephonyManager;
    private String phoneNumber;
    private String country;
    /**
     * Read from the calling_second_time argument; it picks where the screen goes when the
     * countdown ends and turns on the number check made on each tick.
     */
    private boolean secondCall;
    private String verificationCode;
    /**
     * Replaced rather than restarted when the countdown resumes from saved state; onFinish,
     * onDestroyView, editNumberClicked and the mismatch dialog each cancel whichever instance is
     * current.
     */
    CountDownTimer timer;
    private Handler customHandler;
    /**
     * Step handed to the pie on each tick and advanced there; it is saved and restored along with
     * the remaining time.
     */
    int progress = 1;
    int progressMax = 40;
    /**
     * Remaining countdown time, 40 × 1000 = 40000 ms at start; field initializers run in order, so
     * progressMax is already set here. onTick overwrites it with the time left, so a saved state
     * holds the current remainder.
     */
    long millisInFuture = progressMax * 1000;
    /**
     * 360 / (40000 / 1000) = 360 / 40 = 9, passed with every setProgress call, so 40 ticks of 9
     * add up to 360.
     */
    int multiplyBy = 360 / (int) (millisInFuture / 1000);
    /**
     * Index of the next background colour, cycling 0, 1, 2 and back to 0.
     */
    private int colorStep = 0;
    /**
     * Set by onFinish when the countdown ends off the foreground; onResume performs the stored
     * redirect and clears the flag, and the same holds for redirectToSignUp.
     */
    private boolean redirectToTryAgain = false;
    private boolean redirectToSignUp = false;
    private View view;
    public static final int NUM_COLORS = 2;
    /**
     * Static, so one value is shared by every instance in the process; it gates the colour
     * runnable, and this class only ever sets it to false.
     */
    public static boolean running = true;

    // forwards the call verification result to the listener
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean callingCodeReceived = intent.getBooleanExtra("com.welsafen.magis.datingphone.extra_verification_received", false);
            // The boolean extra defaults to false when it is absent; this screen passes true as
            // the third argument, where the SMS screen passes false.
            signupLoginTransitionListener.getFirebaseInvitationID(AppConstants.APP_CONTEXT_ID, callingCodeReceived, true, phoneNumber, country, verificationCode, deviceId);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the thread running onCreate, the main thread, so the colour runnable posted
        // to it runs there too.
        customHandler = new Handler();
        deviceId = DeviceUtils.getDeviceId(getActivity());
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_register_call, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Local broadcast only, registered with each view. It is unregistered in onDestroyView and
        // in editNumberClicked.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("com.welsafen.magis.datingphone.verification_received"));

        Bundle bundle = getArguments();
        // Arguments must be present; phone_number, country and verification_code are kept for the
        // broadcast receiver and for the redirects.
        phoneNumber = bundle.getString("phone_number");
        country = bundle.getString("country");
        secondCall = bundle.getBoolean("calling_second_time");
        verificationCode = bundle.getString("verification_code");

        callingNumber.setText(phoneNumber);
        //to disable back button
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Returning true consumes the key-down of BACK, so default back handling does not
                // run while this view receives keys; other keys pass through.
                return event.getAction() == android.view.KeyEvent.ACTION_DOWN &&
                        keyCode == android.view.KeyEvent.KEYCODE_BACK;
            }
        });
        editNumber.setOnClickListener(this);
        // The first run paints only if the fragment is already visible; either way it posts the
        // next run 5000 ms later and advances colorStep.
        runnable.run();
        scheduleNextTimer();
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the step, the time left and the wall-clock moment of saving, which
        // onActivityCreated uses to subtract the time spent away.
        outState.putInt("progress_count", progress);
        outState.putLong("timer_millis", millisInFuture);
        outState.putLong("time", Calendar.getInstance().getTimeInMillis());
    }

    //if the activity is killed while sleep and then waked up
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            long time = savedInstanceState.getLong("time");
            long timeElapsedInMillis = Calendar.getInstance().getTimeInMillis() - time;
            // Example: saved with 25000 ms left and progress 16, restored 7000 ms later, gives
            // millisInFuture = 18000 and progress = 16 + 7 - 1 = 22. If the time away exceeds the
            // time left, millisInFuture is zero or negative, and CountDownTimer calls onFinish as
            // soon as it is started.
            millisInFuture = savedInstanceState.getLong("timer_millis") - timeElapsedInMillis;
            long secondsElapsed = timeElapsedInMillis / 1000;
            progress = savedInstanceState.getInt("progress_count") + (int) secondsElapsed - 1;
            // The countdown started in onCreateView goes on from the restored time instead.
            timer.cancel();
            timer = getTimer();
            timer.start();
        }
    }

    private CountDownTimer getTimer() {
        // Ticks every 1000 ms for millisInFuture, so a timer rebuilt after a restore runs only the
        // remainder.
        return new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                millisInFuture = millisUntilFinished;
                pieProgressView.setProgress(progress++, multiplyBy);
                // Seconds are zero-padded to two digits; for example, 7400 ms left gives 7 and
                // shows 00:07.
                time.setText("00:" + String.format("%1$02d", millisInFuture / 1000));
                //only on the second call
                if (secondCall)
                    checkCorrectNumberAutomatically();
            }

            @Override
            public void onFinish() {

                signupLoginTransitionListener.unregisterCallVerificationReceiver();
                time.setText("00:00");
                // Sets the pie to the final step of 40, so it shows full however many ticks
                // actually ran.
                pieProgressView.setProgress(progressMax, multiplyBy);
                timer.cancel();
                running = false;
                // isOnForeground comes from the base class; when it is false the redirect is
                // stored in a flag, and onResume performs it later.
                if (!secondCall) {
                    if (isOnForeground)
                        handleRedirectToTryAgain();
                    else
                        redirectToTryAgain = true;
                }
                else {
                    if (isOnForeground)
                        handleRedirectToSignUp();
                    else
                        redirectToSignUp = true;
                }
            }
        };

    }

    //cycles the background colour every five seconds while running
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // Colours change only when a fragment of this class is found under its class-name
                // tag and is visible; otherwise the cycle still advances without painting.
                CallingRegisterFragment timerFragment = (CallingRegisterFragment) getFragmentManager().findFragmentByTag(CallingRegisterFragment.class.getName());
                if (getActivity() != null && timerFragment != null && timerFragment.isVisible()) {

                    if (colorStep == 0) {
                        ((MainRegistrationActivity) getActivity()).topContainer.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
                        container.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
                    } else if (colorStep == 1) {
                        ((MainRegistrationActivity) getActivity()).topContainer.setBackgroundColor(getResources().getColor(R.color.login_reg_bgd));
                        container.setBackgroundColor(getResources().getColor(R.color.login_reg_bgd));
                    } else {
                        ((MainRegistrationActivity) getActivity()).topContainer.setBackgroundColor(getResources().getColor(R.color.call_pink));
                        container.setBackgroundColor(getResources().getColor(R.color.call_pink));
                    }
                }
                // Reposts itself every 5000 ms while running is true; once running is false, the
                // next run neither paints nor reschedules.
                customHandler.postDelayed(this, 5000);
                // NUM_COLORS is 2, the highest index, so colorStep goes 0, 1, 2, 0 and three
                // colours are used.
                if (colorStep == NUM_COLORS)
                    colorStep = 0;
                else
                    colorStep++;
            }

        }
    };

    private void handleRedirectToSignUp() {
        // Used after a second call runs out: goes to sign-up and shows the authentication error
        // toast.
        signupLoginTransitionListener.onTransitionToSignUp();
        Toast.makeText(getActivity(), getResources().getString(R.string.error_message_auth), Toast.LENGTH_LONG).show();
    }


    private void handleRedirectToTryAgain() {
        // Passes the number and country back for another attempt, with false as the third
        // argument.
        signupLoginTransitionListener.onTransitionToTryAgain(phoneNumber, country, false);
    }

    private void scheduleNextTimer() {
        // progress starts at 1, so a fresh view always gets a countdown; once progress is past 60,
        // no new timer is made.
        if (progress <= 60) {
            timer = getTimer();
            timer.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        running = false;
        // The timer is cancelled before unbind, so no tick writes to the view fields that unbind
        // clears; both receivers and the pending colour run are then released.
        timer.cancel();
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        signupLoginTransitionListener.unregisterCallVerificationReceiver();
        customHandler.removeCallbacks(runnable);
    }

    //when the fragment is not visible cause user get another screen active it will redirect to proper screen(try again/ sign)
    @Override
    public void onResume() {
        super.onResume();
        // The colour cycle stopped in onPause goes on.
        customHandler.removeCallbacks(runnable);
        // Removing first leaves a single pending run, even if one was already posted.
        customHandler.postDelayed(runnable, 5000);
        // Sign-up is checked before try-again, so at most one redirect runs per resume.
        if (redirectToSignUp) {
            handleRedirectToSignUp();
            redirectToSignUp = false;
        } else if (redirectToTryAgain) {
            handleRedirectToTryAgain();
            redirectToTryAgain = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending colour run while paused; onResume posts it again.
        customHandler.removeCallbacks(runnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public BroadcastReceiver getCallReceiver() {
        // Returns the same instance registered in onCreateView, so unregistering through it
        // removes that registration.
        return mReceiver;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == (R.id.edit_number))
            editNumberClicked();

    }

    private void editNumberClicked() {
        // Leaves for sign-up so the number can be re-entered, releasing both receivers and
        // stopping the countdown and the colour cycle; both the edit link and the mismatch dialog
        // call it.
        signupLoginTransitionListener.unregisterCallVerificationReceiver();
        signupLoginTransitionListener.onTransitionToSignUp();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getCallReceiver());
        timer.cancel();
        running = false;
    }

    //needs READ_PHONE_STATE
    private void checkCorrectNumberAutomatically() {
        String telephoneNumber = telephonyManager.getLine1Number();
        // A null or empty line number, which some devices report, skips the check for this tick.
        if (telephoneNumber != null && !telephoneNumber.isEmpty()) {
            // PhoneNumberUtils.compare matches numbers loosely, ignoring formatting such as spaces
            // and dashes.
            if (!PhoneNumberUtils.compare(phoneNumber, telephoneNumber)) {
                //The number you entered is not correct.. dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.app_space_icon);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage("The number you entered is not correct.\nPlease edit your number and try again.");
                builder.setPositiveButton(getString(R.string.edit_number), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editNumberClicked();
                    }

                });
                // Not cancelable, so the only way to close it is the edit button. The countdown
                // stops, so the check is not repeated on the next tick.
                builder.setCancelable(false);
                timer.cancel();
                builder.show();
            }
        }
    }
}
