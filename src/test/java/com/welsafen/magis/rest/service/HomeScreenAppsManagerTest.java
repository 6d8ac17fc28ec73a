package com.welsafen.magis.rest.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.local.AppDatabase;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.DownloadQueueManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenAppsManagerTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = MagisApplication.getAppContext();
    private final List<String> events = new ArrayList<>();
    private HomeScreenAppsManager manager;
    private MagisUser user;

    @Before
    public void logIn() throws IOException {
        UserDatabase.getInstance(context);
        ReflectionHelpers.setStaticField(HomeScreenAppsManager.class, "INSTANCE", null);
        LoginManager.getmInstance().saveUserLoginData(backend.signUp("+491707777777"), UserManager.USER_VERIFIED_STAGE);
        user = LoginManager.getmInstance().getMagisUser();
        DownloadQueueManager.getInstance().resetQueue();
        manager = HomeScreenAppsManager.getInstance();
        manager.setHomeScreenAppsListener(new HomeScreenAppsManager.HomeScreenAppsListener() {
            @Override
            public void onRequestStarted() {
                events.add("started");
            }

            @Override
            public void onRequestAppsFailed() {
                events.add("failed");
            }
        });
    }

    @Test
    public void aSecondFetchQueuesAndStoresNothingTwice() {
        List<Intent> added = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.welsafen.magis.datingphone.virtual external app added"));

        manager.getHomeScreenApps(user.getToken());
        BackendRule.await(() -> added.size() == 1);
        manager.getHomeScreenApps(user.getToken());
        BackendRule.await(() -> added.size() == 2);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        DaoSession session = AppDatabase.getInstance(context).getDaoSession();
        assertEquals(1, DownloadQueueManager.getInstance().getSize());
        assertEquals(1, session.getIconDropAppDao().count());
        assertEquals(1, session.getWidgetAppDao().count());
    }

    @Test
    public void aRefusedFetchTellsTheListenerAndClearsHomePrepared() {
        user.setHomePrepeared(true);

        manager.getHomeScreenApps("unknown token");

        BackendRule.await(() -> events.contains("failed"));
        assertFalse(user.isHomePrepeared());
        assertEquals(0, DownloadQueueManager.getInstance().getSize());
    }
}
