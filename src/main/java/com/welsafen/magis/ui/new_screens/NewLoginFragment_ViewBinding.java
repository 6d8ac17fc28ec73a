/*
 * Connects NewLoginFragment's view fields to the inflated layout and releases them again. The
 * constructor runs through ButterKnife.bind in the fragment's onCreateView; it looks up each view
 * by id and stores it in the matching package-private field. unbind nulls those fields and its own
 * target, so after onDestroyView neither object holds on to the views.
 */
package com.welsafen.magis.ui.new_screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class NewLoginFragment_ViewBinding implements Unbinder {
  private NewLoginFragment target;

  @UiThread
  public NewLoginFragment_ViewBinding(NewLoginFragment target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field name in the message, if the id is missing from the
    // layout or the view is not of the given type, so the layout must contain all nine ids.
    target.spCountry = Utils.findRequiredViewAsType(source, R.id.sp_country, "field 'spCountry'", Spinner.class);
    target.signUp = Utils.findRequiredViewAsType(source, R.id.sign_up, "field 'signUp'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.usernameLogin = Utils.findRequiredViewAsType(source, R.id.login_number, "field 'usernameLogin'", EditText.class);
    target.passwordLogin = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'passwordLogin'", TextInputEditText.class);
    target.forgotPass = Utils.findRequiredViewAsType(source, R.id.forgot_pass, "field 'forgotPass'", TextView.class);
    target.passTitle = Utils.findRequiredViewAsType(source, R.id.pass_title, "field 'passTitle'", TextView.class);
    target.otherAccount = Utils.findRequiredViewAsType(source, R.id.other_account, "field 'otherAccount'", TextView.class);
    target.passLayout = Utils.findRequiredViewAsType(source, R.id.pass_layout, "field 'passLayout'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewLoginFragment target = this.target;
    // A second unbind throws because the first cleared target; the fragment calls it once per
    // onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spCountry = null;
    target.signUp = null;
    target.btnLogin = null;
    target.usernameLogin = null;
    target.passwordLogin = null;
    target.forgotPass = null;
    target.passTitle = null;
    target.otherAccount = null;
    target.passLayout = null;
  }
}
