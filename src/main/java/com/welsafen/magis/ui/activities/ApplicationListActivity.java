/*
 * Lets the user pick one installed app and returns it to the calling screen as an install request.
 * onCreate binds the views and starts a background thread running appListTask, which fills and
 * sorts appDataList. The task then switches to the UI thread to hide the progress bar and fill the
 * single-choice list. appNamesList mirrors appDataList in the same order, so a checked row index
 * selects the matching app. The add menu action only acts once appsFetched is true: it packs the
 * checked app into the result intent and finishes.
 */
package com.welsafen.magis.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.data.repository.PhoneAppsRepository;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.user.AppPackageInfo;
import com.welsafen.magis.user.VirtualAppInstallRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationListActivity extends BaseActivity {

    public static final int EXTRA_GET_INSTALLED_APPS = 1;
    public static final int EXTRA_GET_STORAGE_APPS = 2;
    public static final String EXTRA_KEY_APPS = "key ic_apps";

    /**
     * Single-choice list whose row indices line up with appDataList.
     */
    @BindView(R.id.lv_installed_apps)
    ListView mListViewView;
    @BindView(R.id.pb_loading_apps)
    ProgressBar mProgressBar;

    private ArrayAdapter<String> adapter;
    private List<String> appNamesList = new ArrayList<>();
    private List<AppPackageInfo> appDataList = new ArrayList<>();
    private PhoneAppsRepository userPhoneAppsRepo;
    /**
     * Set only after populateList has shown a non-empty list. It gates the add action and decides
     * whether the list is built or refreshed.
     */
    private boolean appsFetched;
    private List<String> systemAppsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_apps);
        // Read before the loader thread starts, because the task passes it to the repository.
        systemAppsList = Arrays.asList(getResources().getStringArray(R.array.system_apps_list));
        // Must follow setContentView so the bound views exist, and must precede the thread so
        // mProgressBar is set when the task posts back.
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setActionBarTitle(getResources().getString(R.string.apps));
        userPhoneAppsRepo = PhoneAppsRepository.getInstance();
        new Thread(appListTask).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_app, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // With no apps loaded, the add action does nothing and the screen stays open.
            if (appsFetched && appDataList.size() > 0) {
                // Row 0 is pre-checked in populateList, so the checked position indexes the
                // parallel appDataList even if the user never taps a row.
                AppPackageInfo appPackageInfo = appDataList.get(mListViewView.getCheckedItemPosition());
                VirtualAppInstallRequest installRequest = new VirtualAppInstallRequest(appPackageInfo);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("extra_app_data", installRequest);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Loads and sorts the installed apps off the UI thread, then shows them.
    private Runnable appListTask = new Runnable() {
        @Override
        public void run() {
            appDataList.clear();
            appNamesList.clear();
            appDataList.addAll(userPhoneAppsRepo.getInstalledApps(ApplicationListActivity.this, systemAppsList));
            // Orders by name with String.compareTo, which is case-sensitive: "Zoom" sorts before
            // "alarm" because uppercase letters have lower code points.
            Collections.sort(appDataList, new Comparator<AppPackageInfo>() {
                @Override
                public int compare(final AppPackageInfo appA, final AppPackageInfo appB) {
                    return appA.getName().toString().compareTo(appB.getName().toString());
                }
            });
            // Views may only be touched on the UI thread, so the loaded results are applied there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (appsFetched) {
                        refreshUi();
                    } else {
                        populateList();
                    }
                }
            });
        }
    };

    private void refreshUi() {
        adapter.notifyDataSetChanged();
    }

    private void populateList() {
        if (appDataList != null && appDataList.size() > 0) {
            for (AppPackageInfo appPackageInfo : appDataList) {
                appNamesList.add(appPackageInfo.getName().toString());
            }
            if (appNamesList != null && appNamesList.size() > 0) {
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, appNamesList);
                mListViewView.setAdapter(adapter);
                mListViewView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Checking the first row gives the add action a selection to read before the user
                // taps anything.
                mListViewView.setItemChecked(0, true);
                appsFetched = true;
            }
        }
    }

}
