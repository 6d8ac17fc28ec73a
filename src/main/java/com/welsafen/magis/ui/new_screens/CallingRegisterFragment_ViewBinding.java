/*
 * Connects CallingRegisterFragment's five annotated view fields to views in its inflated layout,
 * and clears them again on unbind.
 */
package com.welsafen.magis.ui.new_screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.view.PieProgressView;

public class CallingRegisterFragment_ViewBinding implements Unbinder {
  private CallingRegisterFragment target;

  @UiThread
  public CallingRegisterFragment_ViewBinding(CallingRegisterFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type, so a layout change fails at bind time.
    target.pieProgressView = Utils.findRequiredViewAsType(source, R.id.pie_progress, "field 'pieProgressView'", PieProgressView.class);
    target.callingNumber = Utils.findRequiredViewAsType(source, R.id.calling_number, "field 'callingNumber'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.editNumber = Utils.findRequiredViewAsType(source, R.id.edit_number, "field 'editNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallingRegisterFragment target = this.target;
    // Nulls its reference to the target first, so a second unbind throws; the fragment's
    // onDestroyView cancels the timer before calling this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pieProgressView = null;
    target.callingNumber = null;
    target.container = null;
    target.time = null;
    target.editNumber = null;
  }
}
