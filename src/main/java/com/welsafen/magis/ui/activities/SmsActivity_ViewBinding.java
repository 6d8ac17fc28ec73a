/*
 * Binds the six @BindView fields of SmsActivity to views found by id under a root view, and nulls
 * them again when unbound.
 */
package com.welsafen.magis.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class SmsActivity_ViewBinding implements Unbinder {
  private SmsActivity target;

  @UiThread
  public SmsActivity_ViewBinding(SmsActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set;
    // SmsActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmsActivity_ViewBinding(SmsActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has a
    // different type.
    target.mySwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh_data, "field 'mySwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEdit'", EditText.class);
    target.inviteSearchLayout = Utils.findRequiredViewAsType(source, R.id.invite_search_layout, "field 'inviteSearchLayout'", LinearLayout.class);
    target.noMessagesLayout = Utils.findRequiredViewAsType(source, R.id.no_messages_layout, "field 'noMessagesLayout'", LinearLayout.class);
    target.listLayout = Utils.findRequiredViewAsType(source, R.id.list_layout, "field 'listLayout'", LinearLayout.class);
    target.supportMsgs = Utils.findRequiredViewAsType(source, R.id.support_msgs, "field 'supportMsgs'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmsActivity target = this.target;
    // A second unbind throws; target is cleared first, so the binding drops its reference to the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mySwipeRefreshLayout = null;
    target.searchEdit = null;
    target.inviteSearchLayout = null;
    target.noMessagesLayout = null;
    target.listLayout = null;
    target.supportMsgs = null;
  }
}
