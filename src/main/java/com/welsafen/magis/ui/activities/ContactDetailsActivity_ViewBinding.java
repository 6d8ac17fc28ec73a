/*
 * Looks up each view the activity marks with @BindView inside a root view and assigns it to the
 * matching field, then clears those fields on unbind. Utils.findRequiredViewAsType throws when an
 * id is missing or has the wrong view type, so a layout mismatch fails at bind time rather than at
 * first use.
 */
package com.welsafen.magis.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.view.CircleImageView;

public class ContactDetailsActivity_ViewBinding implements Unbinder {
  private ContactDetailsActivity target;

  @UiThread
  public ContactDetailsActivity_ViewBinding(ContactDetailsActivity target) {
    // Uses the window's decor view as the search root, so setContentView must have run first, as
    // it does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactDetailsActivity_ViewBinding(ContactDetailsActivity target, View source) {
    this.target = target;

    target.dialContactNumber = Utils.findRequiredViewAsType(source, R.id.iv_detail_dial_contact, "field 'dialContactNumber'", ImageView.class);
    target.messageContactNumber = Utils.findRequiredViewAsType(source, R.id.iv_detail_message_contact, "field 'messageContactNumber'", ImageView.class);
    target.detailContactImage = Utils.findRequiredViewAsType(source, R.id.iv_detail_contact_image, "field 'detailContactImage'", CircleImageView.class);
    target.detailContactName = Utils.findRequiredViewAsType(source, R.id.tv_detail_contact_name, "field 'detailContactName'", TextView.class);
    target.detailContactMobile = Utils.findRequiredViewAsType(source, R.id.tv_detail_contact_mobile, "field 'detailContactMobile'", TextView.class);
    target.detailContactEmail = Utils.findRequiredViewAsType(source, R.id.tv_detail_contact_email, "field 'detailContactEmail'", TextView.class);
    target.detailContactGeneralInfo = Utils.findRequiredViewAsType(source, R.id.tv_detail_contact_general, "field 'detailContactGeneralInfo'", TextView.class);
    target.detailContactMobileInfo = Utils.findRequiredViewAsType(source, R.id.tv_detail_contact_mobile_info, "field 'detailContactMobileInfo'", TextView.class);
    target.contactInformationHolder = Utils.findRequiredViewAsType(source, R.id.contacts_detail_holder, "field 'contactInformationHolder'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactDetailsActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the activity's references to its views.
    target.dialContactNumber = null;
    target.messageContactNumber = null;
    target.detailContactImage = null;
    target.detailContactName = null;
    target.detailContactMobile = null;
    target.detailContactEmail = null;
    target.detailContactGeneralInfo = null;
    target.detailContactMobileInfo = null;
    target.contactInformationHolder = null;
  }
}
