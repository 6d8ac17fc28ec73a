package com.welsafen.magis.ui.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Closes the app: started with action "close_app" in a cleared task, it ends that task.
 */
public class PowerOffActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("close_app".equals(getIntent().getAction())) {
            finishAndRemoveTask();
        }
    }
}
