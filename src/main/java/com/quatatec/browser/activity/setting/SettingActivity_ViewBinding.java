/*
 * Binds SettingActivity to its layout. The constructor looks up seven views and stores them in the
 * activity's fields. It attaches debounced click listeners for six methods and keeps those views
 * in this binder's own fields. The update row is both a field and a click target. unbind nulls the
 * activity fields, removes every listener, and throws if called twice.
 */
package com.quatatec.browser.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatatec.browser.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View clearDataView;

  private View resetView;

  private View defaultBrowserView;

  private View feedbackView;

  private View aboutView;

  private View updateSettingsView;

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Lookups run one after another, and a missing id throws at once with the quoted field name in
    // the message.
    target.titlebar = Utils.findRequiredView(source, R.id.title_bar, "field 'titlebar'");
    target.items = Utils.findRequiredViewAsType(source, R.id.setting_items, "field 'items'", LinearLayout.class);
    target.titleBack = Utils.findRequiredView(source, R.id.title_back_layout, "field 'titleBack'");
    target.fontSize = Utils.findRequiredViewAsType(source, R.id.font_size_settings, "field 'fontSize'", SettingItemView.class);
    target.backForward = Utils.findRequiredViewAsType(source, R.id.back_forward_settings, "field 'backForward'", SettingItemView.class);
    // update_settings is needed both as a field and as a click target. So it is found once as a
    // plain View, then cast to SettingItemView with castView and also wired to onUpdate. The
    // message names both uses.
    view = Utils.findRequiredView(source, R.id.update_settings, "field 'updateView' and method 'onUpdate'");
    target.updateView = Utils.castView(view, R.id.update_settings, "field 'updateView'", SettingItemView.class);
    // Kept here so unbind can remove this view's listener.
    updateSettingsView = view;
    // The debouncing listener keeps rapid repeat taps from starting several update checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpdate(v);
      }
    });
    target.backText = Utils.findRequiredView(source, R.id.action_back_title, "field 'backText'");
    // The clear-data, reset, default-browser, feedback and about rows are bound only for their
    // click methods. Their views are kept in this binder, not in the activity.
    view = Utils.findRequiredView(source, R.id.clear_data_settings, "method 'onClearData'");
    clearDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearData(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_settings, "method 'onReset'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReset(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.def_bro_settings, "method 'onSetDef'");
    defaultBrowserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetDef(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_settings, "method 'onFb'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFb(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_settings, "method 'onAbout'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAbout(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields releases its references to the view tree.
    target.titlebar = null;
    target.items = null;
    target.titleBack = null;
    target.fontSize = null;
    target.backForward = null;
    target.updateView = null;
    target.backText = null;

    // Each stored view loses its listener and is then dropped, so no listener keeps the activity
    // reachable.
    updateSettingsView.setOnClickListener(null);
    updateSettingsView = null;
    clearDataView.setOnClickListener(null);
    clearDataView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    defaultBrowserView.setOnClickListener(null);
    defaultBrowserView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
  }
}
