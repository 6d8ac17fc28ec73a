package com.welsafen.magis.voice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class IncomingCallActivity_ViewBinding implements Unbinder {
  private IncomingCallActivity target;

  @UiThread
  public IncomingCallActivity_ViewBinding(IncomingCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IncomingCallActivity_ViewBinding(IncomingCallActivity target, View source) {
    this.target = target;

    target.callerPhoneName = Utils.findRequiredViewAsType(source, R.id.tv_calling_person_name, "field 'callerPhoneName'", TextView.class);
    target.tvCallerPhoneNo = Utils.findRequiredViewAsType(source, R.id.tv_calling_person_phone, "field 'tvCallerPhoneNo'", TextView.class);
    target.answerCall = Utils.findRequiredViewAsType(source, R.id.iv_answer_call, "field 'answerCall'", ImageView.class);
    target.rejectCall = Utils.findRequiredViewAsType(source, R.id.iv_reject_call, "field 'rejectCall'", ImageView.class);
    target.mTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'mTimer'", TextView.class);
    target.micMuteButton = Utils.findRequiredViewAsType(source, R.id.iv_mic_mute_icon, "field 'micMuteButton'", ImageView.class);
    target.speakerOnButton = Utils.findRequiredViewAsType(source, R.id.iv_speaker_on_icon, "field 'speakerOnButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IncomingCallActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.callerPhoneName = null;
    target.tvCallerPhoneNo = null;
    target.answerCall = null;
    target.rejectCall = null;
    target.mTimer = null;
    target.micMuteButton = null;
    target.speakerOnButton = null;
  }
}
