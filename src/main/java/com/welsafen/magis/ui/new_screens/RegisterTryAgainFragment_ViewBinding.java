/*
 * Binds RegisterTryAgainFragment's two text views by id when ButterKnife.bind runs. Each lookup
 * throws with the field name if the view is missing or of another type, and unbind nulls both
 * fields.
 */
package com.welsafen.magis.ui.new_screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class RegisterTryAgainFragment_ViewBinding implements Unbinder {
  private RegisterTryAgainFragment target;

  @UiThread
  public RegisterTryAgainFragment_ViewBinding(RegisterTryAgainFragment target, View source) {
    this.target = target;

    target.callAgain = Utils.findRequiredViewAsType(source, R.id.call_again, "field 'callAgain'", TextView.class);
    target.sendSms = Utils.findRequiredViewAsType(source, R.id.send_sms, "field 'sendSms'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterTryAgainFragment target = this.target;
    // A second call throws, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callAgain = null;
    target.sendSms = null;
  }
}
