/*
 * Binds the dialog's OK button from its window decor view into okBtn, and clears it again on
 * unbind. The one-argument constructor uses the decor view as the lookup root.
 * findRequiredViewAsType fails at bind time if dialog_btn is absent or is not a Button.
 */
package com.welsafen.magis.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class AppUpdatesActivityDialog_ViewBinding implements Unbinder {
  private AppUpdatesActivityDialog target;

  @UiThread
  public AppUpdatesActivityDialog_ViewBinding(AppUpdatesActivityDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppUpdatesActivityDialog_ViewBinding(AppUpdatesActivityDialog target, View source) {
    this.target = target;

    target.okBtn = Utils.findRequiredViewAsType(source, R.id.dialog_btn, "field 'okBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppUpdatesActivityDialog target = this.target;
    // A second unbind is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.okBtn = null;
  }
}
