/*
 * Binds a SettingItemView to its inflated children. It finds six required views by id in source
 * and stores them in the row's package-private fields. unbind nulls them and throws if called
 * twice. No click listeners are set here, because the row handles its own clicks.
 */
package com.quatatec.browser.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatatec.browser.R;

public class SettingItemView_ViewBinding implements Unbinder {
  private SettingItemView target;

  @UiThread
  public SettingItemView_ViewBinding(SettingItemView target, View source) {
    this.target = target;

    // Each lookup throws if setting_item_layout lacks the id or has a view of another type there.
    // So the layout must contain all six views.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'titleView'", TextView.class);
    target.descView = Utils.findRequiredViewAsType(source, R.id.header_summary, "field 'descView'", TextView.class);
    target.moreView = Utils.findRequiredViewAsType(source, R.id.setting_more_icon, "field 'moreView'", ImageView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.header_switch, "field 'checkView'", CheckBox.class);
    target.spinnerTextView = Utils.findRequiredViewAsType(source, R.id.setting_more_text, "field 'spinnerTextView'", TextView.class);
    target.splitView = Utils.findRequiredView(source, R.id.set_item_split, "field 'splitView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingItemView target = this.target;
    // target is cleared on the first unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.descView = null;
    target.moreView = null;
    target.checkView = null;
    target.spinnerTextView = null;
    target.splitView = null;
  }
}
