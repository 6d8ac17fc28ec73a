package com.welsafen.magis.voice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class DialerActivity_ViewBinding implements Unbinder {
  private DialerActivity target;

  @UiThread
  public DialerActivity_ViewBinding(DialerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialerActivity_ViewBinding(DialerActivity target, View source) {
    this.target = target;

    target.tvDialPad = Utils.findRequiredViewAsType(source, R.id.tv_dialpad_field, "field 'tvDialPad'", EditText.class);
    target.start = Utils.findRequiredViewAsType(source, R.id.start, "field 'start'", TextView.class);
    target.stop = Utils.findRequiredViewAsType(source, R.id.stop, "field 'stop'", TextView.class);
    target.mImageRemoveText = Utils.findRequiredViewAsType(source, R.id.iv_remove_text_keypad, "field 'mImageRemoveText'", ImageView.class);
    target.mImageHide = Utils.findRequiredViewAsType(source, R.id.iv_hide_keypad, "field 'mImageHide'", ImageView.class);
    target.mRegitrationErrorView = Utils.findRequiredViewAsType(source, R.id.fl_error_view, "field 'mRegitrationErrorView'", LinearLayout.class);
    target.tabsViewPager = Utils.findRequiredViewAsType(source, R.id.activity_dialer_pager, "field 'tabsViewPager'", ViewPager.class);
    target.successViewMsg = Utils.findRequiredView(source, R.id.view_import_contacts_success, "field 'successViewMsg'");
    target.dialerKeysContainer = Utils.findRequiredViewAsType(source, R.id.activity_dialer_frame_container, "field 'dialerKeysContainer'", RelativeLayout.class);
    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.activity_dialer_tabs, "field 'mSlidingTabLayout'", TabLayout.class);
    target.dialerGrid = Utils.findRequiredViewAsType(source, R.id.activity_dialer_pad, "field 'dialerGrid'", RecyclerView.class);
    target.fabButton = Utils.findRequiredViewAsType(source, R.id.view_fab_button, "field 'fabButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialerActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvDialPad = null;
    target.start = null;
    target.stop = null;
    target.mImageRemoveText = null;
    target.mImageHide = null;
    target.mRegitrationErrorView = null;
    target.tabsViewPager = null;
    target.successViewMsg = null;
    target.dialerKeysContainer = null;
    target.mSlidingTabLayout = null;
    target.dialerGrid = null;
    target.fabButton = null;
  }
}
