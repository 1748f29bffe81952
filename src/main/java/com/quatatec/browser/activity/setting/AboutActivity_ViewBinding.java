/*
 * Binds AboutActivity to its layout. The constructor finds each required view in source and stores
 * it in the activity's @BindView fields. It also attaches debounced click listeners that call
 * onAbout and onBack, and keeps those two views so their listeners can be removed later. unbind
 * reverses all of this, and it can run only once.
 */
package com.quatatec.browser.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatatec.browser.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View aboutAgreementView;

  private View titleBackView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // text names the field in that error message.
    target.aboutVersion = Utils.findRequiredViewAsType(source, R.id.about_version_value, "field 'aboutVersion'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'title'", TextView.class);
    target.updateLayout = Utils.findRequiredView(source, R.id.about_version_layout, "field 'updateLayout'");
    target.agreeLayout = Utils.findRequiredView(source, R.id.about_agreement_layout, "field 'agreeLayout'");
    view = Utils.findRequiredView(source, R.id.about_agreement, "method 'onAbout'");
    aboutAgreementView = view;
    // A DebouncingOnClickListener ignores rapid repeat clicks, so onAbout runs once per burst of
    // taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAbout(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_back_layout, "method 'onBack'");
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // unbind nulls target on its first run, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aboutVersion = null;
    target.title = null;
    target.updateLayout = null;
    target.agreeLayout = null;

    // Clearing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer keep it reachable.
    aboutAgreementView.setOnClickListener(null);
    aboutAgreementView = null;
    titleBackView.setOnClickListener(null);
    titleBackView = null;
  }
}
