/*
 * Connects NewRegisterFragment's five view fields to the inflated layout when ButterKnife.bind
 * runs in onCreateView, and nulls them in unbind. Each lookup throws, with the quoted field name
 * in the message, if the layout lacks the id or holds a different view type there.
 */
package com.welsafen.magis.ui.new_screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class NewRegisterFragment_ViewBinding implements Unbinder {
  private NewRegisterFragment target;

  @UiThread
  public NewRegisterFragment_ViewBinding(NewRegisterFragment target, View source) {
    this.target = target;

    target.spCountry = Utils.findRequiredViewAsType(source, R.id.sp_country, "field 'spCountry'", Spinner.class);
    target.termsAndPolicies = Utils.findRequiredViewAsType(source, R.id.terms_and_policies, "field 'termsAndPolicies'", TextView.class);
    target.ready = Utils.findRequiredViewAsType(source, R.id.btn_ready, "field 'ready'", Button.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.log_in, "field 'login'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.register_phonenumber, "field 'number'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewRegisterFragment target = this.target;
    // A second call throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spCountry = null;
    target.termsAndPolicies = null;
    target.ready = null;
    target.login = null;
    target.number = null;
  }
}
