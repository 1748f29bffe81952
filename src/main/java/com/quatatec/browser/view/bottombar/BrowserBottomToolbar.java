/*
 * Wires the bottom bar's six buttons to the activity's current tab and to a pop-menu presenter.
 * After inflation, back and forward start disabled, and only setCanGoBack and setCanGoForward
 * change that. The presenter lives from setup() until release(), so the menu and tools buttons do
 * nothing outside that span.
 */
package com.quatatec.browser.view.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.view.popmenu.PopMenuPresenter;
import com.quatatec.browser.view.popmenu.ToolBox;

/**
 * The bottom bar inflated from bottombar_stub: back, forward, home, tabs, the pop menu and the tool
 * panel.
 */
public class BrowserBottomToolbar extends LinearLayout implements View.OnClickListener {
    private PopMenuPresenter presenter;
    private View backButton, forwardButton;

    public BrowserBottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = findViewById(R.id.bottom_back);
        forwardButton = findViewById(R.id.bottom_forward);
        int[] ids = {R.id.bottom_back, R.id.bottom_forward, R.id.bottom_home, R.id.bottom_tabs, R.id.bottom_menu, R.id.bottom_tools};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // Both buttons start disabled until a caller enables them; these calls rely on the two
        // fields looked up just above.
        setCanGoBack(false);
        setCanGoForward(false);
    }

    private MainActivity getActivity() {
        // The toolbar must be inflated with a MainActivity as its context, or this cast fails.
        return (MainActivity) getContext();
    }

    public void setup() {
        presenter = new PopMenuPresenter(getActivity());
    }

    public void setCanGoBack(boolean value) {
        backButton.setEnabled(value);
    }

    public void setCanGoForward(boolean value) {
        forwardButton.setEnabled(value);
    }

    public void togglePopMenu() {
        // A menu that is showing gets closed. Otherwise the presenter syncs its full-screen state
        // first and then refreshes its menu state; nothing happens before setup().
        if (isPopMenuShowing()) {
            closePopMenu();
        } else if (presenter != null) {
            presenter.syncScreenFull();
            presenter.refreshMenuState();
        }
    }

    public boolean isPopMenuShowing() {
        return presenter != null && presenter.isMenuShowing();
    }

    public void refreshPopMenu() {
        presenter.refreshMenuState();
    }

    public void closePopMenu() {
        if (presenter != null) {
            presenter.hideMenu();
        }
    }

    public void resetPopMenu() {
        if (presenter != null) {
            // Forwards to the presenter's onPause, and does nothing before setup() or after
            // release().
            presenter.onPause();
        }
    }

    public void release() {
        if (presenter != null) {
            presenter.release();
            // Cleared so later calls fall into the null checks instead of reaching a released
            // presenter.
            presenter = null;
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = getActivity();
        // May be null when no tab is open; back, forward and home then do nothing, while tabs,
        // menu and tools still respond.
        BrowserTab tab = activity.getCurrentPage();
        switch (v.getId()) {
            case R.id.bottom_back:
                // goBack runs only if the tab itself can go back, whatever the button's enabled
                // state says.
                if (tab != null && tab.canGoBack()) {
                    tab.goBack();
                }
                break;
            case R.id.bottom_forward:
                if (tab != null && tab.canGoForward()) {
                    tab.goForward();
                }
                break;
            case R.id.bottom_home:
                if (tab != null) {
                    tab.navigateTo(UrlUtils.getHomeUrl());
                }
                break;
            case R.id.bottom_tabs:
                activity.showTabs();
                break;
            case R.id.bottom_menu:
                togglePopMenu();
                break;
            case R.id.bottom_tools:
                if (presenter != null) {
                    // Each tap builds a new ToolBox from the activity and the presenter; the
                    // object is not kept here.
                    new ToolBox(activity, presenter);
                }
                break;
        }
    }
}
