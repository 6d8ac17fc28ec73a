/*
 * Plays a ringback tone on the voice-call stream at full volume while a start intent asks for
 * ringing. The first such request starts one countdown that sounds a one-second tone every four
 * seconds for ten minutes and then stops the service. onDestroy cancels the countdown and releases
 * the tone generator.
 */
package com.welsafen.magis.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class RingingToneService extends Service{

    private static final String TAG = "RingingToneService";
    private ToneGenerator toneGenerator;
    private boolean shouldRing;
    public static String RINGING_SOUND_COUNTDOWN;
    private CountDownTimer ringingTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        toneGenerator = new ToneGenerator (AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
        Log.d(TAG, "RingingToneService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Only the boolean extra keyed by RINGING_SOUND_COUNTDOWN starts ringing. A false or
            // missing extra leaves a running countdown as it is.
            shouldRing = intent.getBooleanExtra(RINGING_SOUND_COUNTDOWN, false);
            if (shouldRing) {
                try {
                    // The timer is created once per service instance, so repeated start requests
                    // while ringing neither restart nor stack the ten-minute countdown.
                    if (ringingTimer == null) {
                        // 600000 ms total with a 4000 ms interval gives about 150 ticks. Each tick
                        // plays 1000 ms of tone followed by about 3000 ms of silence.
                        ringingTimer = new CountDownTimer(600000, 4000) {
                            public void onTick(long millisUntilFinished) { //every 4 seconds - make a sound
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK, 1000);
                            }

                            public void onFinish() {
                                //stop ringing and the service after 600 seconds
                                toneGenerator.stopTone();
                                stopSelf();
                            }
                        };
                        ringingTimer.start();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Create ringing tone failed");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The timer exists only if a ringing request arrived, hence the null check. The generator
        // is always created in onCreate.
        if (ringingTimer != null)
            ringingTimer.cancel();
        toneGenerator.release();
        Log.d (TAG, "RingingToneService onDestroy");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
