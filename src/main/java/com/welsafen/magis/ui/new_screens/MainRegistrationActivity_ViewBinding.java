/*
 * Connects MainRegistrationActivity's fragment container, top container and root view to views in
 * its window, and clears them on unbind; topContainer is the bar that CallingRegisterFragment
 * recolours.
 */
package com.welsafen.magis.ui.new_screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class MainRegistrationActivity_ViewBinding implements Unbinder {
  private MainRegistrationActivity target;

  @UiThread
  public MainRegistrationActivity_ViewBinding(MainRegistrationActivity target) {
    // Uses the window's decor view as the search root, so lookups cover the whole window, and the
    // layout must already be set for them to succeed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainRegistrationActivity_ViewBinding(MainRegistrationActivity target, View source) {
    this.target = target;

    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'topContainer'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainRegistrationActivity target = this.target;
    // After the first unbind all three fields are null, and a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentContainer = null;
    target.topContainer = null;
    target.rootView = null;
  }
}
