/*
 * Shows a bottom popup menu of browser actions over the main activity, sliding it up and down and
 * toggling the activity's pop mask. An item click hides the menu and forwards the action to a
 * PopMenuActionListener. A touch listener on the full-size container closes the menu when the user
 * taps outside both the menu and the anchor bar. After the show animation ends, a handler message
 * refreshes the hovered state of the night-mode, no-image and incognito items from settings. On a
 * configuration change the views are inflated again after a short delay, and the menu is reshown
 * if it was open.
 */
package com.quatatec.browser.view.popmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltanix.AppInjector;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.SettingRepository;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.browser.util.ListViewTweaks;
import com.skin.core.SkinManager;

public class PopMenuView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Filled by injection in the single-argument constructor; refreshCheckStates reads the
     * no-image mode index from it.
     */
    public SettingRepository settings;
    /**
     * Message code the handler uses to recognise the refresh request posted after the show
     * animation.
     */
    private final int refreshMessageWhat = 100;
    private View containerView = null;
    private View menuContainer = null;
    private TextView addBookmarkItem;
    private TextView refreshItem;
    private TextView shareItem;
    private Context context = null;
    private PopMenuActionListener actionListener = null;
    private TextView nightModeItem;
    private TextView noPicItem;
    private TextView historyItem;
    /**
     * 菜单anchor锚点view
     */
    private View anchorView;

    public PopMenuView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
        // The anchor is the activity's bottom bar, so this constructor needs a MainActivity
        // context.
        anchorView = ((MainActivity) context).bottomBarLayout;
        // Injection runs after initViews, and settings stays null until then, so initViews must
        // not read it.
        AppInjector.getInstance().getComponent().inject(this);
    }

    /**
     * Only stores the context: no layout is inflated, and no anchor or settings are set.
     */
    public PopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setScreenFull(boolean isFull) {
    }

    /**
     * Clears the context, anchor and listener. After this, item clicks reach no listener and
     * getMain returns null.
     */
    public void release() {
        context = null;
        anchorView = null;
        actionListener = null;
    }

    private void initViews(Context context) {
        // Inflated without a parent and added as the only child, so removeAllViews in rebuildViews
        // discards the whole menu.
        containerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_menu_window_container, null);
        addView(containerView);
        menuContainer = containerView.findViewById(R.id.menu_container);
        containerView.setOnTouchListener(this);
        // The menu starts hidden; isMenuShowing treats any state other than GONE as showing.
        menuContainer.setVisibility(View.GONE);
        noPicItem = (TextView) menuContainer.findViewById(R.id.menu_no_pic);
        refreshItem = (TextView) menuContainer.findViewById(R.id.menu_refresh);
        TextView downloadManagerItem = (TextView) menuContainer.findViewById(R.id.menu_dowload_manager1);
        TextView settingItem = (TextView) menuContainer.findViewById(R.id.menu_settings1);
        addBookmarkItem = (TextView) menuContainer.findViewById(R.id.menu_add_slide_bookmark);
        TextView exitItem = (TextView) menuContainer.findViewById(R.id.menu_exit1);
        shareItem = (TextView) menuContainer.findViewById(R.id.menu_share);
        nightModeItem = (TextView) menuContainer.findViewById(R.id.menu_night_mode_page1);
        // Looks up the same id as noPicItem, so both names refer to one view, and its click
        // listener is set through this variable.
        TextView readModeItem = (TextView) menuContainer.findViewById(R.id.menu_no_pic);
        historyItem = (TextView) menuContainer.findViewById(R.id.menu_no_history1);
        TextView bookmarkListItem = (TextView) menuContainer.findViewById(R.id.menu_bookmarklist);
        bookmarkListItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        refreshItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        addBookmarkItem.setOnClickListener(this);
        readModeItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);
        downloadManagerItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        nightModeItem.setOnClickListener(this);
        // Applies the current skin to the freshly inflated views, which also covers rebuilds after
        // a configuration change.
        SkinManager.getInstance().applySkin(containerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Schedules the rebuild 150 ms after the change on the calling thread's looper; any
        // exception thrown by the rebuild is caught and ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    rebuildViews();
                } catch (Exception e) {
                }
            }
        }, 150);
        super.onConfigurationChanged(newConfig);
    }

    private void rebuildViews() {
        // The showing state is read before the old views are removed, because initViews inflates
        // the menu hidden.
        boolean isShowing = isMenuShowing();
        removeAllViews();
        initViews(context);
        if (isShowing) {
            // Reopens with the show animation, which also refreshes the toggle states when it
            // ends.
            showWithAnimation();
        }
        requestLayout();
    }

    /**
     * 判断是否在显示menu
     */
    public boolean isMenuShowing() {
        return menuContainer.getVisibility() != View.GONE;
    }

    private int getPopHeight() {
        // Returns 0 before the menu has been laid out, which makes the slide distances zero.
        return menuContainer.getHeight();
    }

    MainActivity getMain() {
        // Returns null for any other context, including after release.
        if (context instanceof MainActivity) {
            return (MainActivity) context;
        }
        return null;
    }

    void hideMenu() {
        // Hides at once with no animation; getMain must be non-null here.
        getMain().setPopMaskVisible(false);
        menuContainer.setVisibility(View.GONE);
        containerView.setVisibility(View.GONE);
    }

    public void hideWithAnimation() {
        // Slides the menu down by its own height over 180 ms, while the container fades out over
        // 170 ms starting with the slide. Both views become GONE when the slide ends.
        int height = getPopHeight();
        getMain().setPopMaskVisible(false);
        Animation anim = null;
        try {
            anim = new TranslateAnimation(0, 0, 0, height);
        } catch (Exception e) {
        }
        if (anim == null) {
            containerView.setVisibility(View.GONE);
            menuContainer.setVisibility(View.GONE);
        }
        anim.setDuration(180);

        final Animation anima = new AlphaAnimation(1f, 0);
        anima.setDuration(170);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                containerView.startAnimation(anima);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                containerView.setVisibility(View.GONE);
                menuContainer.setVisibility(View.GONE);
            }
        });
        // With a height of 0 (not yet laid out), the views are hidden immediately instead. For a
        // 400 px tall menu, the slide runs from 0 to 400 px below its place.
        if (height > 0) {
            menuContainer.startAnimation(anim);
        } else {
            containerView.setVisibility(View.GONE);
            menuContainer.setVisibility(View.GONE);
        }
    }

    private void showMenu() {
        getMain().setPopMaskVisible(true);
        containerView.setVisibility(View.VISIBLE);
        menuContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Goes through the handler so refreshCheckStates runs as a separate message after the
     * animation callback returns.
     */
    private void postRefreshMessage() {
        Message refreshMessage = new Message();
        refreshMessage.what = refreshMessageWhat;
        handler.sendMessage(refreshMessage);

    }

    /**
     * Makes both views visible first, then slides the menu up from one menu-height below into
     * place in 100 ms with deceleration. The pop mask is shown at animation start only if the
     * activity is reachable. At the end the animation is cleared and the toggle states are
     * refreshed.
     */
    public void showWithAnimation() {
        int height = getPopHeight();
        containerView.setVisibility(View.VISIBLE);
        menuContainer.setVisibility(View.VISIBLE);
        Animation anim = new TranslateAnimation(0, 0, height, 0);
        anim.setInterpolator(new DecelerateInterpolator(0.7f));
        anim.setDuration(100);
        // Fill-after keeps the final position until onAnimationEnd clears the animation.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getMain() != null) {
                    getMain().setPopMaskVisible(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuContainer.clearAnimation();
                postRefreshMessage();
            }
        });
        menuContainer.startAnimation(anim);
    }

    void setActionListener(PopMenuActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each item first closes the menu and then, if a listener is set, forwards its action;
        // unknown ids do nothing.
        switch (v.getId()) {
            case R.id.menu_no_history1:
                hideMenu();
                if (actionListener != null) {
                    // Toggles incognito from the current setting and mirrors the new state on the
                    // history item's hovered flag right away.
                    if (BrowserSettings.getInstance().isIncognitoMode()) {
                        actionListener.setIncognitoMode(false);
                        historyItem.setHovered(false);
                    } else {
                        actionListener.setIncognitoMode(true);
                        historyItem.setHovered(true);
                    }
                }
                break;
            case R.id.menu_exit1:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onExit();
                }
                break;
            case R.id.menu_dowload_manager1:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onDownloadClick();
                }
                break;
            case R.id.menu_settings1:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onSettingsClick();
                }
                break;
            case R.id.menu_night_mode_page1:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onFullScreenClick();
                }
                break;
            case R.id.menu_no_pic:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onNoImageModeClick();
                }
                break;
            case R.id.menu_share:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onShare();
                }
                break;
            case R.id.menu_refresh:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onStopOrRefresh();
                }
                break;
            case R.id.menu_add_slide_bookmark:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onAddQuickClick();
                }
                break;
            case R.id.menu_bookmarklist:
                hideMenu();
                if (actionListener != null) {
                    actionListener.onOpenSidebar();
                }
                break;
        }
    }

    /**
     * Bound to the thread that constructs the view, so refresh messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshMessageWhat) {
                refreshCheckStates();
            }
        }
    };

    void refreshCheckStates() {
        // Hovered state marks the active toggles. No-image mode counts as on for any index above
        // zero: 0 is off, while 1 or 2 is on.
        nightModeItem.setHovered(ImmersiveMode.isNightMode());
        int flag = settings.getNoImageModeIndex();
        if (flag > 0) {
            noPicItem.setHovered(true);
        } else {
            noPicItem.setHovered(false);
        }
        historyItem.setHovered(BrowserSettings.getInstance().isIncognitoMode());
    }

    /**
     * Only add-bookmark, refresh and share are changed here; the other items stay enabled.
     */
    void disableItems() {
        addBookmarkItem.setEnabled(false);
        refreshItem.setEnabled(false);
        shareItem.setEnabled(false);
    }

    void enableItems() {
        addBookmarkItem.setEnabled(true);
        refreshItem.setEnabled(true);
        shareItem.setEnabled(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the menu is closed, every touch falls through to the views below. While it is
        // open, only ACTION_DOWN is inspected and all other events are consumed.
        if (isMenuShowing()) {
            int eventType = event.getActionMasked();
            if (eventType == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                int[] location = new int[2];
                menuContainer.getLocationOnScreen(location);
                int menuLeft = location[0], menuTop = location[1];
                // Converts the menu's size to screen coordinates by adding its width and height to
                // its on-screen origin. For example, origin (0, 1500) with size 1080x400 gives
                // right 1080 and bottom 1900.
                int menuRight = location[0] + menuContainer.getRight() - menuContainer.getLeft();
                int menuBottom = location[1] + menuContainer.getBottom() - menuContainer.getTop();

                anchorView.getLocationOnScreen(location);
                int anchorTop = location[1];
                // The anchor band covers only the bar's vertical extent, so a tap at that height
                // passes through at any x.
                int anchorBottom = location[1] + anchorView.getBottom() - anchorView.getTop();
                if (y <= menuBottom && y >= menuTop && x <= menuRight && x >= menuLeft) {
                    //点击菜单区域
                    return true;
                } else if (y < anchorBottom && y >= anchorTop) {
                    //点击锚点区域
                    return false;
                } else {
                    //点击空白区域
                    this.hideWithAnimation();
                    // The context is cast to MainActivity to pass its URL input view along with
                    // the tap's y coordinate.
                    ListViewTweaks.onOutsideTouch(((MainActivity) context).getUrlInputView(), y);
                    return true;
                }
            } else {
                // 不响应其他类型事件
                return true;
            }
        } else {
            return false;
        }
    }

    public View getView() {
        return this;
    }

    void resume() {
        // Re-reads the toggle states from settings on resume.
        refreshCheckStates();
    }

    /**
     * Leaving the screen closes the menu at once.
     */
    void pause() {
        if (isMenuShowing()) {
            hideMenu();
        }
    }

}
