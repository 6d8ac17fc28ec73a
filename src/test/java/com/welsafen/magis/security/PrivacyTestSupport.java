package com.welsafen.magis.security;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.AppIconHelper;
import com.welsafen.magis.utils.DeviceUtils;
import com.welsafen.magis.utils.NotificationHelper;

import org.robolectric.shadows.ShadowAppTask;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-up user at the "low" level on this test's application, and how a level shows on the
 * device.
 */
public class PrivacyTestSupport {

    public static void signUp(BackendRule backend, String phone) throws Exception {
        Context app = MagisApplication.getAppContext();
        // The singletons outlive a test's application: point them at this one.
        for (Class<?> singleton : new Class<?>[]{AppLockManager.class, NotificationHelper.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UserDatabase.getInstance(app);
        LoginManager.getmInstance().saveUserLoginData(backend.signUp(phone), UserManager.USER_VERIFIED_STAGE);
    }

    /** The app's recent task, watched for being excluded from the recent apps list. */
    public static ActivityManager.AppTask watchRecents() {
        Context app = MagisApplication.getAppContext();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        return task;
    }

    public static MagisUser user() {
        return LoginManager.getmInstance().getMagisUser();
    }

    /** Hidden: the launcher activity off, the disguised alias on, the task out of the recents. */
    public static void assertHidden(boolean hidden, ActivityManager.AppTask task) {
        Context app = MagisApplication.getAppContext();
        PackageManager packageManager = app.getPackageManager();
        assertEquals(hidden, DeviceUtils.getAppState(app) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(hidden, packageManager.getComponentEnabledSetting(new ComponentName(app, AppIconHelper.HIDDEN_ICON_ALIAS))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertEquals(hidden, shadowOf(task).isExcludedFromRecents());
    }
}
