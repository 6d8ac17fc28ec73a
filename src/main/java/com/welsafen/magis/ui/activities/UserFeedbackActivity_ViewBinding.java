/*
 * Binds the feedback screen's three views to the activity's fields and clears them again. The
 * constructor looks each view up by id in the source view, and unbind nulls the same fields.
 */
package com.welsafen.magis.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class UserFeedbackActivity_ViewBinding implements Unbinder {
  private UserFeedbackActivity target;

  @UiThread
  public UserFeedbackActivity_ViewBinding(UserFeedbackActivity target) {
    // With no source view given, the lookups search the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserFeedbackActivity_ViewBinding(UserFeedbackActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has a different type.
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_user_message, "field 'etMessage'", EditText.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send_feedback, "field 'btnSend'", Button.class);
    target.serverResponseView = Utils.findRequiredViewAsType(source, R.id.server_response, "field 'serverResponseView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFeedbackActivity target = this.target;
    // A second unbind call throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMessage = null;
    target.btnSend = null;
    target.serverResponseView = null;
  }
}
