/*
 * Opens the sound and notification settings screen, with its title taken from the string
 * resources. On creation it inflates the layout, keeps its table, and asks the virtual
 * notification manager whether notifications are enabled for one fixed package.
 */
package com.welsafen.magis.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TableLayout;

import com.lody.virtual.client.ipc.VNotificationManager;
import com.welsafen.magis.datingphone.R;

public class SoundAndVibActivity extends BaseActivity {

    TableLayout tab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_and_vibration);
        tab=findViewById(R.id.tab);
        VNotificationManager.get().getService();
        // Checks notifications for that package under user id 0; the result is not stored.
        VNotificationManager.get().areNotificationsEnabledForPackage("com.facebook.orka", 0);
        setActionBarTitle(getResources().getString(R.string.pref_title_sound));
    }
    /**
     * Receiver whose onReceive has an empty body.
     */
    private BroadcastReceiver onNotice= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
