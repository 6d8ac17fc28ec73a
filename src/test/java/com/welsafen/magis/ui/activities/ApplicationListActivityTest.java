/*
 * Checks the installed-app picker: which apps it offers, their order, and what it returns for the
 * chosen one. Packages are added to Robolectric's package manager with a label, an APK path and
 * system flags. The list is read once its adapter appears, one row is clicked, and the add menu
 * action is triggered. The activity's result intent must then carry an install request built from
 * the chosen package.
 */
package com.welsafen.magis.ui.activities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.VirtualAppInstallRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationListActivityTest {

    /**
     * Adds a fake package whose label is the non-localized label. The source path follows
     * /data/app/<package>/base.apk, and the system flag is set only when asked.
     */
    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsTheInstalledAppsByNameAndReturnsTheChosenOne() {
        install("org.example.zeta", "Zeta", false);
        install("org.example.alpha", "alpha", false);
        install("org.example.beta", "Beta", false);
        // System apps are offered only when system_apps_list names them.
        install("com.android.chrome", "Chrome", true);
        install("com.android.settings", "Settings", true);

        ApplicationListActivity activity = Robolectric.setupActivity(ApplicationListActivity.class);
        ListView list = activity.findViewById(R.id.lv_installed_apps);
        // The adapter is set after the installed apps are loaded, so the list is polled until it
        // has one.
        BackendRule.await(() -> list.getAdapter() != null);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i));
        }
        // The names come back in case-sensitive order, so "alpha" sorts after every capitalized
        // name. Chrome is listed while Settings is not, although both are installed as system
        // apps.
        assertEquals(Arrays.asList("Beta", "Chrome", "Zeta", "alpha"), names);

        // Position 2 in the sorted list is "Zeta", so the result must describe org.example.zeta.
        shadowOf(list).performItemClick(2);
        shadowOf(activity).clickMenuItem(R.id.action_add);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The chosen app comes back as a serialized VirtualAppInstallRequest under
        // "extra_app_data", carrying the package name and the APK path given at install.
        VirtualAppInstallRequest request = (VirtualAppInstallRequest) shadow.getResultIntent().getSerializableExtra("extra_app_data");
        assertEquals("org.example.zeta", request.getAppPackageInfo().getPackageName());
        assertEquals("/data/app/org.example.zeta/base.apk", request.getAppPackageInfo().getPath());
    }
}
