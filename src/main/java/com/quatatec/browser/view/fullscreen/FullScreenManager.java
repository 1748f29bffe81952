/*
 * Moves the top bar, top content and bottom bar in and out of view while the browser is
 * fullscreen, and switches the window's FLAG_FULLSCREEN. Entry points such as setFullscreen,
 * applyMode, refreshForTab and animateBars follow one pattern: cancel the ToolbarAnimator, set
 * targets for its four offsets, then start it; the animator calls back setTopContentOffset,
 * setTopBarOffset, setTopBarBottomMargin and setBottomBarOffset to move the views. controlShown
 * and contentShown record the last visibility chosen for the top and bottom bars, and the
 * FloatingFullscreenButton is shown while bars are hidden so the user can bring them back. Most
 * entry points return at once until setFullscreen(true, ...) has set fullscreen.
 */
package com.quatatec.browser.view.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.data.FullScreenChangedEvent;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabManager;
import com.quatatec.browser.utils.MathUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Fullscreen Manager.
 */
public class FullScreenManager {

    /**
     * Base animation length in ms for a full bar-height move; ToolbarAnimator shortens it in
     * proportion to the distance actually travelled.
     */
    private final long duration = 300;

    private boolean fullscreen = false;

    /**
     * Locked fullscreen state. When suspended, bar visibility is not changed.
     */
    private boolean suspended = false;

    private int holdCount = 0;

    /**
     * When set, the window's fullscreen flag is not applied.
     */
    private boolean fromUser = false;

    /**
     * Handles animation for control bars.
     */
    private ToolbarAnimator toolbarAnimator = new ToolbarAnimator(this);

    /**
     * Last chosen visibility of the top bar (controlShown) and the bottom bar (contentShown);
     * refreshForTab uses them to skip work when nothing has to change.
     */
    private boolean controlShown = true;
    private boolean contentShown = true;

    /**
     * Cached values.
     */
    final int topBarHeight;
    int bottomBarHeight;

    /**
     * Views.
     */
    private ViewGroup topBar, topContent, bottomBar;
    private FloatingFullscreenButton floatingButton;
    private TabManager tabProvider;

    /**
     * Created on the constructing thread, so hideRunnable runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private boolean keepTopControl = false;
    /**
     * Posted by animateBars with a delay to hide both bars (mask 3) again.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (FullScreenManager.this) {
                hideBarsPartially(3);
            }
        }
    };

    /**
     * Window wrapper.
     */
    Window window;
    protected Context context;

    /**
     * topBar must carry FrameLayout.LayoutParams, because getTopBarParams casts to that type.
     */
    public FullScreenManager(Window window, ViewGroup topContent, ViewGroup topBar,
            ViewGroup bottomBar, TabManager tabProvider) {

        this.window = window;
        context = window.getContext();

        this.topBar = topBar;
        this.topContent = topContent;
        this.bottomBar = bottomBar;

        // Bar heights in px are the full travel of the offsets and the divisors in
        // ToolbarAnimator's duration scaling.
        topBarHeight = context.getResources().getDimensionPixelSize(R.dimen.top_bar_layout_height);
        bottomBarHeight = context.getResources().getDimensionPixelSize(
                R.dimen.bottom_container_height);

        // The button's constructor reads this.window, so it is created after window is assigned.
        floatingButton = new FloatingFullscreenButton(context, this);
        this.tabProvider = tabProvider;
    }

    /**
     * Targets controlBottom to the full top-bar height; contentTop follows to that height only
     * when fromBusy is true, otherwise it goes to 0. The caller must start the animation.
     */
    private void setTopBarVisible(boolean fromBusy) {
        toolbarAnimator.setControlBottomTo(topBarHeight);
        toolbarAnimator.setContentTopTo(fromBusy ? topBarHeight : 0f);
        controlShown = true;
    }

    /**
     * Targets bottomTop to the full bottom-bar height, and bottomBottom to that height only when
     * fromBusy is true.
     */
    private void setBottomBarVisible(boolean fromBusy) {
        toolbarAnimator.setContentBottomTo(fromBusy ? bottomBarHeight : 0f);
        toolbarAnimator.setBottomTopTo(bottomBarHeight);
        contentShown = true;
    }

    private void hideTopBar() {
        toolbarAnimator.setControlBottomTo(0f);
        toolbarAnimator.setContentTopTo(0f);
        controlShown = false;
    }

    private void hideBottomBar() {
        toolbarAnimator.setContentBottomTo(0f);
        toolbarAnimator.setBottomTopTo(0f);
        contentShown = false;
    }

    /**
     * Updates the bars for the current tab's busy state.
     */
    public void refreshForTab() {
        if (!fullscreen) {
            return;
        }
        BrowserTab tab = tabProvider.getCurrentTab();
        if (tab == null) {
            return;
        }
        if (holdCount <= 0) {
            resetHoldCount();
        }
        // busy comes from tab.isHomePage(). When busy with the bottom bar hidden, the method
        // returns if the top bar is shown and otherwise shows only the top bar; when not busy with
        // both bars hidden it returns. Every other case hides the bottom bar, shows or hides the
        // top bar by busy, and shows the floating button.
        boolean busy = tab.isHomePage();
        if (busy) {
            if (!contentShown) {
                if (controlShown) {
                    return;
                } else {
                    toolbarAnimator.cancelAnimation();
                    setTopBarVisible(true);
                    toolbarAnimator.startAnimation(duration);
                    return;
                }
            }
        } else {
            if (!controlShown && !contentShown) {
                return;
            }
        }
        toolbarAnimator.cancelAnimation();
        hideBottomBar();
        if (busy) {
            setTopBarVisible(true);
        } else {
            hideTopBar();
        }
        toolbarAnimator.startAnimation(duration);
        if (floatingButton != null) {
            floatingButton.show();
        }
    }

    /**
     * Mode 1 targets the top bar (and hides the bottom one when busy), mode 2 the bottom bar, mode
     * 3 both; any other value sets no target, so nothing moves but the floating button is still
     * shown. The button is hidden only for mode 3.
     */
    public void applyMode(int modes) {
        if (!fullscreen) {
            return;
        }
        BrowserTab tab = tabProvider.getCurrentTab();
        if (tab == null) {
            return;
        }
        if (holdCount <= 0) {
            resetHoldCount();
        }

        // Cancelling first snaps a running animation to its targets and then clears them, so the
        // switch below starts from an empty target set.
        toolbarAnimator.cancelAnimation();
        final boolean busy = tab.isHomePage();

        switch (modes) {
            case 1:
                setTopBarVisible(busy);
                if (busy) {
                    hideBottomBar();
                }
                break;
            case 2:
                setBottomBarVisible(busy);
                break;
            case 3:
                setTopBarVisible(busy);
                setBottomBarVisible(true);
                break;
        }
        toolbarAnimator.startAnimation(duration);

        if (floatingButton != null) {
            if (modes != 3) {
                floatingButton.show();
            } else {
                floatingButton.hide();
            }
        }
    }

    private FrameLayout.LayoutParams getTopBarParams() {
        return (FrameLayout.LayoutParams) topBar.getLayoutParams();
    }

    /**
     * Brings contentTop and bottomBottom back to full bar heights; the setter coupling in
     * ToolbarAnimator raises controlBottom and bottomTop along with them.
     */
    private void animateToDefault(long animDuration) {
        toolbarAnimator.cancelAnimation();
        toolbarAnimator.setContentTopTo(topBarHeight);
        toolbarAnimator.setContentBottomTo(bottomBarHeight);
        toolbarAnimator.startAnimation(animDuration);
    }

    private synchronized void resetHoldCount() {
        holdCount = 0;
    }

    /**
     * Turns a raw offset into an eased pixel offset: offset / viewHeight is clamped to 0..1,
     * passed twice through MathUtils.interpolate and scaled back by viewHeight. An offset beyond
     * the height, such as 80 for a 56 px bar, is treated as ratio 1.
     */
    private float computeScaledOffset(int viewHeight, float offset) {
        final float h = viewHeight;
        final float percentage = offset / h;
        final float bounded = MathUtils.clamp(percentage, 0, 1);
        final float scaled = MathUtils.interpolate(MathUtils.interpolate(bounded));
        return h * scaled;
    }

    /**
     * Moves the top bar's position between topMargin and translationY without changing where it is
     * drawn: the margin becomes topBarHeight when the translation equals topBarHeight, 0 when the
     * translation is negative, and otherwise stays. With height 56, margin 0 and translation 56
     * become margin 56 and translation 0; margin 56 and translation -10 become margin 0 and
     * translation 46. Margin plus translation is the same before and after.
     */
    private void syncTopBarMargin() {
        FrameLayout.LayoutParams lp = getTopBarParams();
        int marginTop = lp.topMargin, translationY = (int) topBar.getTranslationY();
        int targetMarginTop = translationY == this.topBarHeight ? this.topBarHeight
                : (translationY < 0 ? 0 : marginTop);
        if (marginTop != targetMarginTop) {
            lp.topMargin = targetMarginTop;
            topBar.setLayoutParams(lp);
            topBar.setTranslationY(translationY + marginTop - targetMarginTop);
        }
    }

    /**
     * Current top-bar offset as margin plus translation; setFullscreen seeds contentTop from it.
     */
    protected int getTopBarBottom() {
        FrameLayout.LayoutParams lp = getTopBarParams();
        return (int) (lp.topMargin + topBar.getTranslationY());
    }

    protected int getTopBarMarginBottom() {
        FrameLayout.LayoutParams lp = getTopBarParams();
        return lp.bottomMargin;
    }

    /**
     * Adds back the topBarHeight that setTopContentOffset subtracts; setFullscreen seeds
     * controlBottom from it.
     */
    protected int getTopContentBottom() {
        return (int) (topBarHeight + topContent.getTranslationY());
    }

    /**
     * Reverses the subtraction in setBottomBarOffset; setFullscreen seeds bottomTop from it.
     */
    protected int getBottomBarTop() {
        return (int) (bottomBarHeight - bottomBar.getTranslationY());
    }

    /**
     * Called by ToolbarAnimator as contentTop changes; subtracting the current margin makes margin
     * plus translation equal the eased offset, after which syncTopBarMargin may shift the amount
     * into the margin.
     */
    void setTopBarOffset(float offset) {
        FrameLayout.LayoutParams lp = getTopBarParams();
        int marginTop = lp.topMargin;
        topBar.setTranslationY(computeScaledOffset(topBarHeight, offset) - marginTop);
        syncTopBarMargin();
    }

    /**
     * Called as bottomBottom changes; writes the raw offset, without easing, as the top bar's
     * bottom margin.
     */
    void setTopBarBottomMargin(float offset) {
        FrameLayout.LayoutParams lp = getTopBarParams();
        lp.bottomMargin = (int) offset;
        topBar.setLayoutParams(lp);
    }

    void setTopContentOffset(float offset) {
        topContent.setTranslationY(computeScaledOffset(topBarHeight, offset) - topBarHeight);
    }

    void setBottomBarOffset(float offset) {
        bottomBar.setTranslationY(bottomBarHeight - computeScaledOffset(bottomBarHeight, offset));
    }

    /**
     * Resets the hold count only when fullscreen, not suspended and the count is not positive,
     * then lets restoreBars retarget the bars.
     */
    public void refreshLayout() {
        if (fullscreen && !suspended && holdCount <= 0) {
            resetHoldCount();
        }
        restoreBars();
    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    private boolean pendingHide = false;
    private boolean controlPinned = false;

    /**
     * Targets controlBottom (unless controlPinned) and bottomTop to 0 and animates; outside
     * fullscreen or while suspended it returns after clearing pendingHide.
     */
    private void restoreBars() {
        pendingHide = false;
        if (!fullscreen || suspended) {
            return;
        }
        toolbarAnimator.cancelAnimation();
        if ( !controlPinned ) {
            toolbarAnimator.setControlBottomTo(0);
        }
        toolbarAnimator.setBottomTopTo(0);
        toolbarAnimator.startAnimation(duration);
    }

    /**
     * bars is a bit mask, 1 for the top and 2 for the bottom, so 3 covers both. With
     * keepTopControl set, controlBottom is lowered only while it is above contentTop.
     */
    private void hideBarsPartially(int bars) {
        if (suspended) {
            return;
        }
        if (fullscreen) {
            toolbarAnimator.cancelAnimation();
            if ((bars & 1) > 0) {
                if ( !keepTopControl || toolbarAnimator.controlBottom > toolbarAnimator.contentTop) {
                toolbarAnimator.setControlBottomTo(0);
                }
            }
            if ((bars & 2) > 0) {
                toolbarAnimator.setBottomTopTo(0);
                toolbarAnimator.setContentBottomTo(0);
            }
            toolbarAnimator.startAnimation(duration);
        }
    }

    /**
     * When shown, targets the outer values controlBottom and bottomTop to full height; otherwise
     * targets contentTop and bottomBottom, which through ToolbarAnimator's coupling also raise the
     * outer values. A positive delay schedules hideRunnable, replacing any pending one:
     * animateBars(true, 3, 2000) shows both bars and hides them again about 2 s later.
     */
    public void animateBars(boolean shown, int bars, int delay) {
        if (!fullscreen || suspended) {
            return;
        }
        toolbarAnimator.cancelAnimation();
        if (shown) {
            if ((bars & 1) > 0) {
                toolbarAnimator.setControlBottomTo(topBarHeight);
            }
            if ((bars & 2) > 0) {
                toolbarAnimator.setBottomTopTo(bottomBarHeight);
            }
        } else { // adjust content instead
            if ((bars & 1) > 0) {
                toolbarAnimator.setContentTopTo(topBarHeight);
            }
            if ((bars & 2) > 0) {
                toolbarAnimator.setContentBottomTo(bottomBarHeight);
            }
        }
        toolbarAnimator.startAnimation(duration);

        if (delay > 0) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, delay);
        }
    }

    /**
     * When isDisabledByDefault is set, only the window flag is touched. Otherwise the animator's
     * current values are seeded from the views before targets are set, so the animation starts
     * from where the bars really are; exiting, or entering while suspended, animates back to the
     * defaults and hides the floating button.
     */
    public void setFullscreen(boolean enable, boolean byUser) {
        if (BrowserSettings.getInstance().isDisabledByDefault()) {
            // Reads fromUser before byUser is stored, so the value from the previous call decides
            // the flag.
            if ( enable && !this.fromUser) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            return;
        }
        resetHoldCount();
        this.fromUser = byUser;

        if (enable && !suspended) {
            toolbarAnimator.cancelAnimation();
            // Fields are written directly, bypassing the setters, so seeding moves no view.
            toolbarAnimator.controlBottom = getTopContentBottom();
            toolbarAnimator.contentTop = getTopBarBottom();
            toolbarAnimator.bottomBottom = getTopBarMarginBottom();
            toolbarAnimator.bottomTop = getBottomBarTop();

            // Any exception from getCurrentTab is swallowed and treated like a missing tab, which
            // takes the busy path.
            BrowserTab tab = null;
            try {
                tab = tabProvider.getCurrentTab();
            } catch (Exception e) {
            }
            boolean busy = tab == null || tab.isHomePage();
            if (busy) {
                toolbarAnimator.setControlBottomTo(topBarHeight);
                toolbarAnimator.setContentTopTo(topBarHeight);
            } else {
                toolbarAnimator.setContentTopTo(0f);
                toolbarAnimator.setControlBottomTo(0f);
                controlShown = false;
            }
            toolbarAnimator.setContentBottomTo(0f);
            toolbarAnimator.setBottomTopTo(0f);
            toolbarAnimator.startAnimation(duration);
            contentShown = false;
            if (floatingButton != null) {
                floatingButton.show();
            }
        } else { // exit or suspended
            animateToDefault(duration);
            controlShown = true;
            contentShown = true;
            if (floatingButton != null) {
                floatingButton.hide();
            }
        }

        // byUser has been stored by now, so the current call decides: only enable without byUser
        // sets FLAG_FULLSCREEN. With FLAG_FULLSCREEN as the mask, the else branch clears that
        // flag.
        if ( enable && !fromUser) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Set before the event is posted, so subscribers to FullScreenChangedEvent read the new
        // state through isFullscreen.
        this.fullscreen = enable;
        dirty = false;
        EventBus.getDefault().post(new FullScreenChangedEvent());
    }

    private boolean dirty = false;
    /**
     * Leaves fullscreen as a user action, which clears FLAG_FULLSCREEN, and stores full,
     * full_orient and auto_full as false.
     */
    public void exitFullscreen() {
        setFullscreen(false, true);
        FullScreenPrefs.getInstance(context).setFullscreenAndOrientation(false);
        FullScreenPrefs.getInstance(context).setAutoFullscreen(false);
        dirty = false;
    }

    /**
     * state is passed on as the orientation constant that repositionForRotation compares with
     * Configuration.ORIENTATION_LANDSCAPE.
     */
    public void notifyButtonState(int state) {
        if (floatingButton != null) {
            floatingButton.repositionForRotation(state);
        }
    }

    /**
     * Drops the pending delayed hide and stops the button's EventBus delivery before releasing
     * both helpers.
     */
    public void destroy() {
        handler.removeCallbacks(hideRunnable);
        floatingButton.unregister();
        floatingButton = null;
        toolbarAnimator = null;
    }
}
