/*
 * Binds DownloadListActivity's view fields to the views found by id in the given root, and routes
 * clicks on the title-bar back area to onBack. The constructor fills every field, failing through
 * Utils when a required view is missing or has the wrong type. unbind clears all the fields again
 * and may run only once.
 */
package com.sellevio.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatatec.browser.R;

public class DownloadListActivity_ViewBinding implements Unbinder {
  private DownloadListActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View titleBackView;

  @UiThread
  public DownloadListActivity_ViewBinding(final DownloadListActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'title'", TextView.class);
    target.mTitleBarRightCb = Utils.findRequiredViewAsType(source, R.id.topbar_right_cb, "field 'mTitleBarRightCb'", CheckBox.class);
    target.mActionBarRightRl1 = Utils.findRequiredViewAsType(source, R.id.action_bar_right_rl1, "field 'mActionBarRightRl1'", RelativeLayout.class);
    target.download_list = Utils.findRequiredViewAsType(source, R.id.downloading_list, "field 'download_list'", FrameLayout.class);
    target.top_shadow = Utils.findRequiredView(source, R.id.top_shadow, "field 'top_shadow'");
    target.bottom_shadow = Utils.findRequiredView(source, R.id.bottom_shadow, "field 'bottom_shadow'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.downloading_view, "field 'recyclerView'", EmptySelectRecycleView.class);
    target.downloadBottombar = Utils.findRequiredViewAsType(source, R.id.download_bottom, "field 'downloadBottombar'", LinearLayout.class);
    target.downloadDelete = Utils.findRequiredViewAsType(source, R.id.delete_download_lt, "field 'downloadDelete'", LinearLayout.class);
    target.downloadRestart = Utils.findRequiredViewAsType(source, R.id.restart_download_lt, "field 'downloadRestart'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.title_back_layout, "method 'onBack'");
    titleBackView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick burst
    // of taps calls onBack once.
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
    DownloadListActivity target = this.target;
    // A second unbind finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.mTitleBarRightCb = null;
    target.mActionBarRightRl1 = null;
    target.download_list = null;
    target.top_shadow = null;
    target.bottom_shadow = null;
    target.recyclerView = null;
    target.downloadBottombar = null;
    target.downloadDelete = null;
    target.downloadRestart = null;

    // The listener captures the activity, so removing it releases that reference.
    titleBackView.setOnClickListener(null);
    titleBackView = null;
  }
}
