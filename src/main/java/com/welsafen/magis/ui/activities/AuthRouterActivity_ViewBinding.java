/*
 * Looks up eight views of AuthRouterActivity by id and assigns them to its fields: the retry
 * layout and button, the logo, the loading, splash and terms labels, and the sign-up and login
 * buttons. unbind nulls the same eight fields. Each lookup names its field in the error text, so a
 * missing or wrongly typed view reports which field failed.
 */
package com.welsafen.magis.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class AuthRouterActivity_ViewBinding implements Unbinder {
  private AuthRouterActivity target;

  @UiThread
  public AuthRouterActivity_ViewBinding(AuthRouterActivity target) {
    // Uses the activity window's decor view as the search root, so the content view must be set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthRouterActivity_ViewBinding(AuthRouterActivity target, View source) {
    this.target = target;

    target.retryLayout = Utils.findRequiredViewAsType(source, R.id.retry_layout, "field 'retryLayout'", LinearLayout.class);
    target.retryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'retryBtn'", Button.class);
    target.splashLogo = Utils.findRequiredViewAsType(source, R.id.iv_splash_logo, "field 'splashLogo'", ImageView.class);
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tvLoading'", TextView.class);
    target.tvSplashText = Utils.findRequiredViewAsType(source, R.id.tv_splash_text, "field 'tvSplashText'", TextView.class);
    target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tv_terms_and_policies, "field 'tvTerms'", TextView.class);
    target.btnSighUp = Utils.findRequiredViewAsType(source, R.id.btn_splash_sign_up, "field 'btnSighUp'", Button.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_splash_login, "field 'btnLogin'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthRouterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so a repeated unbind hits the check above and throws.
    this.target = null;

    target.retryLayout = null;
    target.retryBtn = null;
    target.splashLogo = null;
    target.tvLoading = null;
    target.tvSplashText = null;
    target.tvTerms = null;
    target.btnSighUp = null;
    target.btnLogin = null;
  }
}
