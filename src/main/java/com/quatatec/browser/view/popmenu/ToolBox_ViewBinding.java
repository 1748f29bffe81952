/*
 * Connects a ToolBox to six views found by id in a source view. Five of them are also stored in
 * the ToolBox's TextView fields, and all six route their clicks to the ToolBox's single onClick.
 * The views are kept here so that unbind() can later detach their listeners and clear the ToolBox
 * fields. That can happen only once per binding.
 */
package com.quatatec.browser.view.popmenu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatatec.browser.R;

/**
 * Each view field holds the view that carries a click listener, so unbind() can remove it even
 * after the ToolBox's own fields are cleared.
 */
public class ToolBox_ViewBinding implements Unbinder {
  private ToolBox target;

  private View pageScrollView;

  private View readModeView;

  private View lockScreenView;

  private View alwaysLightView;

  private View findInPageView;

  private View drawPictureView;

  @UiThread
  public ToolBox_ViewBinding(ToolBox target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.menu_key_page_scroll1, "field 'pageScroll' and method 'onClick'");
    target.pageScroll = Utils.castView(view, R.id.menu_key_page_scroll1, "field 'pageScroll'", TextView.class);
    pageScrollView = view;
    // Because the listener is a debouncing one, rapid repeat taps do not all reach onClick, which
    // must tell the six views apart by the view it is given.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_easy_read1, "field 'readMode' and method 'onClick'");
    target.readMode = Utils.castView(view, R.id.menu_easy_read1, "field 'readMode'", TextView.class);
    readModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_rotate_screen, "field 'lockScreen' and method 'onClick'");
    target.lockScreen = Utils.castView(view, R.id.menu_rotate_screen, "field 'lockScreen'", TextView.class);
    lockScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_light_always_setting, "field 'alwaysLight' and method 'onClick'");
    target.alwaysLight = Utils.castView(view, R.id.menu_light_always_setting, "field 'alwaysLight'", TextView.class);
    alwaysLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_find_inpage, "field 'findInPage' and method 'onClick'");
    target.findInPage = Utils.castView(view, R.id.menu_find_inpage, "field 'findInPage'", TextView.class);
    findInPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The draw-picture view has only a click handler and no ToolBox field, so unbind() clears its
    // listener but no field.
    view = Utils.findRequiredView(source, R.id.menu_drawpicture1, "method 'onClick'");
    drawPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolBox target = this.target;
    // The target is cleared first, so a second unbind() fails here instead of clearing the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // ToolBox fields are cleared before the listeners are removed, and the draw-picture view has
    // no field to clear.
    target.pageScroll = null;
    target.readMode = null;
    target.lockScreen = null;
    target.alwaysLight = null;
    target.findInPage = null;

    pageScrollView.setOnClickListener(null);
    pageScrollView = null;
    readModeView.setOnClickListener(null);
    readModeView = null;
    lockScreenView.setOnClickListener(null);
    lockScreenView = null;
    alwaysLightView.setOnClickListener(null);
    alwaysLightView = null;
    findInPageView.setOnClickListener(null);
    findInPageView = null;
    drawPictureView.setOnClickListener(null);
    drawPictureView = null;
  }
}
