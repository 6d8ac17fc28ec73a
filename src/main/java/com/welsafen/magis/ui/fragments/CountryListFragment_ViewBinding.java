/*
 * Sets the view fields of CountryListFragment from an inflated view and clears them again. The
 * constructor runs once per bind and sets seven fields, and unbind nulls the same seven. unbind
 * may run only once per binding: a second call finds no target and throws IllegalStateException.
 */
package com.welsafen.magis.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsafen.magis.datingphone.R;

public class CountryListFragment_ViewBinding implements Unbinder {
  private CountryListFragment target;

  @UiThread
  public CountryListFragment_ViewBinding(CountryListFragment target, View source) {
    // Holding the target lets unbind reach the fragment's fields later.
    this.target = target;

    // The progress and skip containers are optional (@Nullable in the base); every other lookup
    // is required and throws at bind time, naming the field.
    target.pbContainer = Utils.findOptionalViewAsType(source, R.id.pb_container, "field 'pbContainer'", FrameLayout.class);
    target.recyclerViewCountries = Utils.findRequiredViewAsType(source, R.id.list_countries, "field 'recyclerViewCountries'", RecyclerView.class);
    target.skipLayout = Utils.findOptionalViewAsType(source, R.id.skip_layout, "field 'skipLayout'", LinearLayout.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'edPassword'", EditText.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", Button.class);
    target.tvSkip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'tvSkip'", TextView.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.pass_layout, "field 'passwordLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountryListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // keeps the fragment reachable.
    this.target = null;

    // Every field set in the constructor is cleared here, so a field added to one list must also
    // be added to the other.
    target.pbContainer = null;
    target.recyclerViewCountries = null;
    target.skipLayout = null;
    target.edPassword = null;
    target.btnStart = null;
    target.tvSkip = null;
    target.passwordLayout = null;
  }
}
