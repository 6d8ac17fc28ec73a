/*
 * Connects EnterSmsCodeFragment's code field and start button to its inflated layout, and clears
 * them on unbind.
 */
package com.welsafen.magis.ui.new_screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class EnterSmsCodeFragment_ViewBinding implements Unbinder {
  private EnterSmsCodeFragment target;

  @UiThread
  public EnterSmsCodeFragment_ViewBinding(EnterSmsCodeFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type fails here, with an exception naming the field.
    target.smsCode = Utils.findRequiredViewAsType(source, R.id.sms_code, "field 'smsCode'", EditText.class);
    target.start = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'start'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterSmsCodeFragment target = this.target;
    // Can only succeed once: the target reference is nulled first, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smsCode = null;
    target.start = null;
  }
}
