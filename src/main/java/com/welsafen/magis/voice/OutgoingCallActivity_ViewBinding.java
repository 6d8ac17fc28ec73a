/*
 * Binds the views of an outgoing-call screen to fields of an OutgoingCallActivity and clears them
 * again under ButterKnife's Unbinder contract. The one-argument constructor searches the activity
 * window's decor view, and the two-argument one searches any root view it is given. unbind may run
 * only once: it drops the held activity, then nulls each field the constructor set.
 */
package com.welsafen.magis.voice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class OutgoingCallActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null here is how a second unbind is
   * detected.
   */
  private OutgoingCallActivity target;

  @UiThread
  public OutgoingCallActivity_ViewBinding(OutgoingCallActivity target) {
    // The decor view is the window's root, so it contains whatever layout the activity has set;
    // the lookups below fail if that content is not yet in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutgoingCallActivity_ViewBinding(OutgoingCallActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field when the id is absent under source
    // or the view is not of the given class, so a layout lacking any of these ids cannot be bound.
    target.dialerPad = Utils.findRequiredViewAsType(source, R.id.activity_dialer_pad, "field 'dialerPad'", RecyclerView.class);
    target.keypadContainer = Utils.findRequiredViewAsType(source, R.id.keypad_container, "field 'keypadContainer'", RelativeLayout.class);
    target.keypadText = Utils.findRequiredViewAsType(source, R.id.keypad_text, "field 'keypadText'", TextView.class);
    target.keypadIcon = Utils.findRequiredViewAsType(source, R.id.iv_keypad_icon, "field 'keypadIcon'", ImageView.class);
    target.micMuteButton = Utils.findRequiredViewAsType(source, R.id.iv_mic_mute_icon, "field 'micMuteButton'", ImageView.class);
    target.speakerOnButton = Utils.findRequiredViewAsType(source, R.id.iv_speaker_on_icon, "field 'speakerOnButton'", ImageView.class);
    target.rejectCall = Utils.findRequiredViewAsType(source, R.id.iv_reject_call, "field 'rejectCall'", ImageView.class);
    target.mTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'mTimer'", TextView.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", LinearLayout.class);
    target.mTextViewCallerPhoneName = Utils.findRequiredViewAsType(source, R.id.tv_calling_person_name, "field 'mTextViewCallerPhoneName'", TextView.class);
    target.mTextViewCallerPhoneNo = Utils.findRequiredViewAsType(source, R.id.tv_calling_person_phone, "field 'mTextViewCallerPhoneNo'", TextView.class);
    target.tvDialPad = Utils.findRequiredViewAsType(source, R.id.tv_dialpad_field, "field 'tvDialPad'", EditText.class);
    target.userInfo = Utils.findRequiredViewAsType(source, R.id.user_info_layout, "field 'userInfo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutgoingCallActivity target = this.target;
    // Unbinding twice is reported as an error instead of being ignored.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // These thirteen nulls mirror the thirteen assignments in the constructor, so a field bound
    // there needs its line here too.
    target.dialerPad = null;
    target.keypadContainer = null;
    target.keypadText = null;
    target.keypadIcon = null;
    target.micMuteButton = null;
    target.speakerOnButton = null;
    target.rejectCall = null;
    target.mTimer = null;
    target.menuLayout = null;
    target.mTextViewCallerPhoneName = null;
    target.mTextViewCallerPhoneNo = null;
    target.tvDialPad = null;
    target.userInfo = null;
  }
}
