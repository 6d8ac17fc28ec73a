/*
 * Connects the invite screen's search box, clear button, recipient list, progress bar and response
 * text to the fields of the UserInvites activity. The constructor performs the required lookups in
 * the source view; unbind releases them once and refuses any later call.
 */
package com.welsafen.magis.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class UserInvites_ViewBinding implements Unbinder {
  private UserInvites target;

  @UiThread
  public UserInvites_ViewBinding(UserInvites target) {
    // Defaults the lookup root to the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInvites_ViewBinding(UserInvites target, View source) {
    this.target = target;

    // A missing id or wrong widget type makes the lookup throw, naming the field in the message.
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEdit'", EditText.class);
    target.clearSearch = Utils.findRequiredViewAsType(source, R.id.clear_search, "field 'clearSearch'", ImageView.class);
    target.selectedRecipients = Utils.findRequiredViewAsType(source, R.id.selected_recipients_list, "field 'selectedRecipients'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.serverResponseView = Utils.findRequiredViewAsType(source, R.id.server_response, "field 'serverResponseView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInvites target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means the binding keeps no reference to the activity afterwards.
    this.target = null;

    // Nulls every field this binding filled in the constructor, all five.
    target.searchEdit = null;
    target.clearSearch = null;
    target.selectedRecipients = null;
    target.progressBar = null;
    target.serverResponseView = null;
  }
}
