/*
 * Wires the list view and progress bar of ApplicationListActivity from its layout when bound, and
 * nulls both on unbind so the activity keeps no stale view references. Lookups start from the
 * window decor view unless a root view is passed in.
 */
package com.welsafen.magis.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class ApplicationListActivity_ViewBinding implements Unbinder {
  private ApplicationListActivity target;

  @UiThread
  public ApplicationListActivity_ViewBinding(ApplicationListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApplicationListActivity_ViewBinding(ApplicationListActivity target, View source) {
    this.target = target;

    target.mListViewView = Utils.findRequiredViewAsType(source, R.id.lv_installed_apps, "field 'mListViewView'", ListView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading_apps, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplicationListActivity target = this.target;
    // Clearing target first makes any later unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewView = null;
    target.mProgressBar = null;
  }
}
