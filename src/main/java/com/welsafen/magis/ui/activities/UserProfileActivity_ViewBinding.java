/*
 * ButterKnife binding for UserProfileActivity. The constructor looks up each bound view by id
 * under a source view, checks its type and writes it into the activity's fields; unbind sets those
 * fields to null and drops the activity reference.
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

public class UserProfileActivity_ViewBinding implements Unbinder {
  private UserProfileActivity target;

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target) {
    // Uses the activity window's decor view as the lookup root, so the content view must already
    // be set, as onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    this.target = target;

    target.mImageViewEditName = Utils.findRequiredViewAsType(source, R.id.iv_edit_user_name, "field 'mImageViewEditName'", ImageView.class);
    target.mTextViewUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTextViewUserName'", TextView.class);
    target.mTextViewUserNumber = Utils.findRequiredViewAsType(source, R.id.tv_user_phone, "field 'mTextViewUserNumber'", TextView.class);
    target.mTextViewUserID = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'mTextViewUserID'", TextView.class);
    target.mTextViewVersionName = Utils.findRequiredViewAsType(source, R.id.tv_app_version_name, "field 'mTextViewVersionName'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.tv_active_security_type, "field 'mType'", TextView.class);
    target.mLevel = Utils.findRequiredViewAsType(source, R.id.tv_active_security_level, "field 'mLevel'", TextView.class);
    target.mHidden = Utils.findRequiredViewAsType(source, R.id.tv_hidden, "field 'mHidden'", TextView.class);
    target.mPin = Utils.findRequiredViewAsType(source, R.id.tv_pin, "field 'mPin'", TextView.class);
    target.mCaller = Utils.findRequiredViewAsType(source, R.id.tv_caller, "field 'mCaller'", TextView.class);
    target.btnPayment = Utils.findRequiredViewAsType(source, R.id.btn_billing, "field 'btnPayment'", Button.class);
    target.signOut = Utils.findRequiredViewAsType(source, R.id.sign_out_layout, "field 'signOut'", LinearLayout.class);
    target.billingAndPayment = Utils.findRequiredViewAsType(source, R.id.billing_and_payment, "field 'billingAndPayment'", LinearLayout.class);
    target.importContats = Utils.findRequiredViewAsType(source, R.id.ll_import_contacts, "field 'importContats'", LinearLayout.class);
    target.backupAndRestore = Utils.findRequiredViewAsType(source, R.id.backup_restore, "field 'backupAndRestore'", LinearLayout.class);
    target.magisNumberLayout = Utils.findRequiredViewAsType(source, R.id.magis_number_layout, "field 'magisNumberLayout'", LinearLayout.class);
    target.btnRestore = Utils.findRequiredViewAsType(source, R.id.btn_restore, "field 'btnRestore'", Button.class);
  }

  /**
   * Unbinding a second time throws, because the target reference is cleared on the first call;
   * after unbinding every bound field in the activity is null.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageViewEditName = null;
    target.mTextViewUserName = null;
    target.mTextViewUserNumber = null;
    target.mTextViewUserID = null;
    target.mTextViewVersionName = null;
    target.mType = null;
    target.mLevel = null;
    target.mHidden = null;
    target.mPin = null;
    target.mCaller = null;
    target.btnPayment = null;
    target.signOut = null;
    target.billingAndPayment = null;
    target.importContats = null;
    target.backupAndRestore = null;
    target.magisNumberLayout = null;
    target.btnRestore = null;
  }
}
