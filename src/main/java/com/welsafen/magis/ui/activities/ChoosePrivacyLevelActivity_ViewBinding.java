/*
 * Binds the three ButterKnife-annotated views of ChoosePrivacyLevelActivity by id and clears them
 * again on unbind. The one-argument constructor searches the activity window's decor view.
 * findRequiredViewAsType fails when a view is missing or has the wrong type.
 */
package com.welsafen.magis.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class ChoosePrivacyLevelActivity_ViewBinding implements Unbinder {
    private ChoosePrivacyLevelActivity target;

    @UiThread
    public ChoosePrivacyLevelActivity_ViewBinding(ChoosePrivacyLevelActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChoosePrivacyLevelActivity_ViewBinding(ChoosePrivacyLevelActivity target, View source) {
        this.target = target;

        target.mListViewPrivacyLevels = Utils.findRequiredViewAsType(source, R.id.lv_privacy_levels, "field 'mListViewPrivacyLevels'", ListView.class);
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.fl_choose_privacy_container, "field 'mRootLayout'", FrameLayout.class);
        target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.tv_privacy_setup_title, "field 'mTextViewTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChoosePrivacyLevelActivity target = this.target;
        // Clearing target makes unbind one-shot; a second call throws instead of nulling the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListViewPrivacyLevels = null;
        target.mRootLayout = null;
        target.mTextViewTitle = null;
    }
}
