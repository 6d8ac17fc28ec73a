/*
 * Builds the home grid in refreshHome from three sources: packages installed in VirtualCore's
 * space, the signed-in user's icon drops that are not installed there, and the user's widgets. It
 * then sets the wallpaper file as the background when that file exists. Local broadcasts for added
 * apps, queue status and SMS updates all trigger the same refresh. The add-app entry returns a
 * pick that a lazily created VirtualAppHandler installs, and its main-thread callback refreshes
 * the grid again. The handler is quit in onDestroy.
 */
package com.welsafen.magis.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;
import com.welsafen.magis.data.AppWidgetApp;
import com.welsafen.magis.data.IconDropApp;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.download.WallpaperDownloader;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.service.KeepAliveService;
import com.welsafen.magis.user.VirtualAppInstallRequest;
import com.welsafen.magis.utils.DownloadQueueManager;
import com.welsafen.magis.utils.VirtualAppHandler;
import com.welsafen.magis.voice.DialerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen of a signed-in user: the apps of the virtual space, the icon drops and widgets
 * of the home setup on the downloaded wallpaper, and the entries to the app's screens.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "HomeActivity";
    /**
     * Request code for the app list; onActivityResult acts only on this code.
     */
    public static final int REQUEST_ADD_APP = 1;

    /**
     * The adapter is built on this very list; refreshHome clears and refills it in place and then
     * notifies, so the list object must never be replaced.
     */
    private final List<HomeApp> mHomeApps = new ArrayList<>();
    private ArrayAdapter<HomeApp> mAdapter;
    private VirtualAppHandler mVirtualAppHandler;

    /**
     * Any of the registered actions rebuilds the whole grid; the intent's content is not read.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshHome();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The signed-in user's socket to the server, stopped again on sign-out.
        startService(new Intent(this, KeepAliveService.class).setAction(KeepAliveService.ACTION_KEEPALIVE_START_SOCKET));

        GridView homeApps = findViewById(R.id.home_apps);
        // ArrayAdapter shows each item's toString, which HomeApp returns as its name.
        mAdapter = new ArrayAdapter<>(this, R.layout.item_home_app, mHomeApps);
        homeApps.setAdapter(mAdapter);
        homeApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mHomeApps, which is valid because the adapter shows that
                // same list.
                openHomeApp(mHomeApps.get(position));
            }
        });
        // Every listed id must exist in the layout and have a case in onClick, since each one gets
        // this activity as its listener.
        int[] entries = {R.id.home_dialer, R.id.home_messages, R.id.home_profile, R.id.home_privacy,
                R.id.home_feedback, R.id.home_sound, R.id.home_invites, R.id.home_add_app};
        for (int entry : entries) {
            findViewById(entry).setOnClickListener(this);
        }

        IntentFilter filter = new IntentFilter(PreparingHomeActivity.ACTION_APPS_ADDED);
        filter.addAction(DownloadQueueManager.ACTION_APP_IN_Q_STATUS);
        filter.addAction("SMS_HOME_UPDATE_CONVERSATION_UI");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver, filter);
        // Fills the grid once at start; later fills come from the receiver and from the install
        // callback.
        refreshHome();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
        if (mVirtualAppHandler != null) {
            // Checked for null because the handler is created only on the first install.
            mVirtualAppHandler.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_dialer:
                startActivity(new Intent(this, DialerActivity.class));
                break;
            case R.id.home_messages:
                startActivity(new Intent(this, SmsActivity.class));
                break;
            case R.id.home_profile:
                startActivity(new Intent(this, UserProfileActivity.class));
                break;
            case R.id.home_privacy:
                startActivity(new Intent(this, ChoosePrivacyLevelActivity.class)
                        .putExtra(ChoosePrivacyLevelActivity.KEY_LAYOUT_TYPE, ChoosePrivacyLevelActivity.STAGE_TYPE_SETTINGS));
                break;
            case R.id.home_feedback:
                startActivity(new Intent(this, UserFeedbackActivity.class));
                break;
            case R.id.home_sound:
                startActivity(new Intent(this, SoundAndVibActivity.class));
                break;
            case R.id.home_invites:
                startActivity(new Intent(this, UserInvites.class));
                break;
            case R.id.home_add_app:
                startActivityForResult(new Intent(this, ApplicationListActivity.class), REQUEST_ADD_APP);
                break;
        }
    }

    /**
     * The app picked in the app list is installed into the virtual space.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, installs nothing.
        if (requestCode == REQUEST_ADD_APP && resultCode == RESULT_OK && data != null) {
            // The pick travels as a Serializable extra under "extra_app_data", so the list screen
            // must use the same key.
            VirtualAppInstallRequest request = (VirtualAppInstallRequest) data.getSerializableExtra("extra_app_data");
            getVirtualAppHandler().addVirtualAppAsync(request);
        }
    }

    private VirtualAppHandler getVirtualAppHandler() {
        if (mVirtualAppHandler == null) {
            // Results are posted to a main-thread Handler, so the toast and the grid refresh run
            // on the UI thread.
            mVirtualAppHandler = new VirtualAppHandler("virtual", new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    InstallResult result = (InstallResult) msg.obj;
                    // A failed install still refreshes, so the grid shows whatever VirtualCore now
                    // holds.
                    if (!result.isSuccess) {
                        Toast.makeText(HomeActivity.this, R.string.home_app_install_failed, Toast.LENGTH_LONG).show();
                    }
                    refreshHome();
                }
            }, this);
        }
        return mVirtualAppHandler;
    }

    /**
     * Lists the virtual space's apps, then the icon drops not installed yet and the widgets, and
     * puts the wallpaper behind them once it is downloaded.
     */
    private void refreshHome() {
        mHomeApps.clear();
        // Lists user 0 of the virtual space; labels come from the device's PackageManager.
        for (InstalledAppInfo info : VirtualCore.get().getInstalledApps(0)) {
            mHomeApps.add(new HomeApp(appLabel(info.packageName), info.packageName, null));
        }
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        if (user != null) {
            user.resetMagisIconDropApps();
            user.resetMagisWidgetApps();
            for (IconDropApp app : user.getMagisIconDropApps()) {
                // An icon drop whose package is already in the virtual space is left out, so it
                // shows only once. With A installed and drops A and B, the grid holds A as a
                // package and B as a link.
                if (!VirtualCore.get().isAppInstalled(app.getPackageName())) {
                    mHomeApps.add(new HomeApp(app.getName(), null, app.getLink()));
                }
            }
            // Widgets are added without the installed check, always as links.
            for (AppWidgetApp app : user.getMagisWidgetApps()) {
                mHomeApps.add(new HomeApp(app.getName(), null, app.getLink()));
            }
        }
        // Notifies once after the whole rebuild, so the grid never shows a half-filled list.
        mAdapter.notifyDataSetChanged();
        File wallpaper = new File(getFilesDir(), WallpaperDownloader.WALLPAPER_FILE_NAME);
        // Without the file, the current background stays.
        if (wallpaper.exists()) {
            findViewById(R.id.home_root).setBackground(Drawable.createFromPath(wallpaper.getPath()));
        }
    }

    private String appLabel(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package unknown to the device's package manager is shown by its package name.
            return packageName;
        }
    }

    /**
     * An app of the virtual space starts through the engine's launch intent; an icon drop or a
     * widget opens its link.
     */
    private void openHomeApp(HomeApp app) {
        if (app.packageName != null) {
            // A null launch intent is only logged, so the tap shows nothing.
            Intent launch = VirtualCore.get().getLaunchIntent(app.packageName, 0);
            if (launch != null) {
                startActivity(launch);
            } else {
                Log.d(TAG, "no launch intent for " + app.packageName);
            }
        } else if (app.link != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.link)));
        }
    }

    /**
     * One icon of the home screen: an app of the virtual space (its package) or a link.
     */
    static class HomeApp {
        /**
         * refreshHome sets exactly one of packageName and link; openHomeApp checks packageName
         * first to pick the action.
         */
        final String name;
        final String packageName;
        final String link;

        HomeApp(String name, String packageName, String link) {
            this.name = name;
            this.packageName = packageName;
            this.link = link;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
