/*
 * Runs the browser's pop-up menu. It builds a PopMenuView over the activity's content area and
 * receives that view's menu actions as its listener. Each action is passed on to the activity, its
 * desk and current tab, the BrowserSettings singleton or the injected settings repository. It can
 * also start other activities. The presenter shares one static wake lock for the keep-screen-on
 * option. The presenter is usable from construction until release(), which detaches the view and
 * drops the activity reference.
 */
package com.quatatec.browser.view.popmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.SettingRepository;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.ScreenOrientationMode;
import com.quatatec.browser.activity.setting.SettingActivity;
import com.quatatec.browser.bkhis.activity.AddQuickActivity;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.OrientationHelper;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;
import com.quatatec.browser.view.fullscreen.FullScreenPrefs;
import com.quatatec.browser.view.scroller.PageControlMode;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.eg.view.EasyReadFragment;
import com.sellevio.DownloadModule;
import com.caltanix.AppInjector;

public class PopMenuPresenter implements PopMenuActionListener {


    /**
     * Filled by dependency injection at the end of the constructor, so it stays null while the
     * constructor runs and for any presenter built with a null activity.
     */
    public SettingRepository settings;

    private MainActivity activity = null;
    private PopMenuView popMenuView = null;

    /**
     * Shared by every presenter and every call, so turning "always on" off from one activity
     * releases a lock acquired through another.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * A null activity returns at once, leaving popMenuView and settings unset. Otherwise the
     * listener is registered before the view is attached, so the menu never sits on screen without
     * a receiver for its actions.
     */
    public PopMenuPresenter(MainActivity activity) {
        this.activity = activity;
        if (this.activity == null) {
            return;
        }
        popMenuView = new PopMenuView(this.activity);
        popMenuView.setActionListener(this);
        attachPopMenu(true);
        AppInjector.getInstance().getComponent().inject(this);
    }

    @SuppressWarnings("deprecation")
    public static void setScreenAlwaysOn(Activity activity, boolean alwaysOn) {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The lock is created only once, from the first caller's PowerManager, and reused after
        // that.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "for debug purpose tag");
            // Without reference counting, one release() undoes any number of earlier acquire()
            // calls, so repeated "on" clicks need only one "off".
            wakeLock.setReferenceCounted(false);
        }
        if (alwaysOn) {
            wakeLock.acquire();
        } else {
            // Guarding with isHeld() lets "off" be requested when the lock was never acquired.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

    }

    private void attachPopMenu(boolean attach) {
        View v = popMenuView.getView();
        // The menu is layered over the window's standard content FrameLayout and fills it in both
        // directions, rather than being placed in the activity's own layout.
        FrameLayout contentParent = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (attach) {
            contentParent.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        } else {
            contentParent.removeView(v);
        }
    }

    /**
     * Whether the easy-read view is the desk's top view.
     */
    private boolean isEasyReadShowing() {
        return activity.getDesk().getTopView() instanceof EasyReadFragment;
    }


    public void refreshMenuState() {
        BrowserTab tab = null;
        if (activity != null && activity.getDesk() != null) {
            tab = activity.getDesk().getCurrentTab();
        }
        // A home-page tab or a visible easy-read view takes the animated hide; otherwise the menu
        // is hidden directly. The show animation then runs in both cases. With no current tab, the
        // direct hide is used.
        if (tab != null && (tab.isHomePage() || isEasyReadShowing())) {
            popMenuView.hideWithAnimation();
        } else {
            popMenuView.hideMenu();
        }
        popMenuView.showWithAnimation();
    }

    public void syncScreenFull() {
        // The view's full-screen flag is copied from the stored preference rather than from the
        // current window state.
        boolean fullscreen = FullScreenPrefs.getInstance(activity).isFullscreen();
        popMenuView.setScreenFull(fullscreen);
    }

    public void onResume() {
        try {
            popMenuView.resume();
        } catch (Exception e) {
        }
    }

    public void onPause() {
        try {
            popMenuView.pause();
        } catch (Exception e) {
        }
    }

    public boolean isMenuShowing() {
        return popMenuView.isMenuShowing();
    }


    @Override
    public void onStopOrRefresh() {
        // The tab is stopped only while it is part way through loading. For example, at progress
        // 40 it is stopped and then reloaded, while at 0 or 100 it is only reloaded.
        BrowserTab tab = activity.getDesk().getCurrentTab();
        if (tab != null) {
            if (tab.getCurrentView().getProgress() < 100 && tab.getCurrentView().getProgress() > 0) {
                tab.stopLoading();
            }
            tab.reload();
        }
    }

    @Override
    public void onAlwaysLightClick() {
        // This toggles on the stored setting, not on the wake lock. The toast, shifted up by 30%
        // of the screen height, appears only when the option turns on.
        if (!BrowserSettings.getInstance().isScreenAlwaysLight()) {
            Toast toast = Toast.makeText(activity,
                    R.string.screen_always_light_open_toast,
                    Toast.LENGTH_SHORT);
            toast.setMargin(0.0f, 0.3f);
            toast.show();
            setScreenAlwaysOn(activity, true);
            BrowserSettings.getInstance().setScreenAlwaysLight(true);
        } else {
            setScreenAlwaysOn(activity, false);
            BrowserSettings.getInstance().setScreenAlwaysLight(false);
        }
    }

    @Override
    public void onReadModeClick() {
        activity.getBrowserController().openReadMode();
    }

    @Override
    public void onHideMenu() {
        try {
            activity.browserController.hideMenu();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDownloadClick() {
        DownloadModule.openDownloads(activity);
    }

    @Override
    public void onSettingsClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(activity, SettingActivity.class.getName());
        // These flags bring an already running settings screen to the front instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void onRotateScreenClick() {
        // Saving the orientation currently in use as the rotate mode, then applying it, locks the
        // screen to whatever way it faces now.
        ScreenOrientationMode mode = OrientationHelper.getCurrentOrientation(activity);
        BrowserSettings.getInstance().setRotateMode(mode);
        OrientationHelper.applyOrientation(activity, mode);
        Toast.makeText(activity, R.string.screen_always_same_roate_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSystemRotationClick() {
        // This does nothing when the mode is already AS_SYSTEM. Otherwise the mode is saved first,
        // so it stays AS_SYSTEM even if the system setting cannot be read and the requested
        // orientation is left as it was.
        if (BrowserSettings.getInstance().getRotateMode() != ScreenOrientationMode.AS_SYSTEM) {
            BrowserSettings.getInstance().setRotateMode(ScreenOrientationMode.AS_SYSTEM);
            try {
                // A value of 1 means auto-rotate is on, so orientation follows the sensor. Any
                // other value pins the screen to portrait.
                if (Settings.System.getInt(activity.getApplicationContext().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION) == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFullScreenClick() {
        if (!ImmersiveMode.isEnabled()) {
            ImmersiveMode.enable();
        } else {
            ImmersiveMode.disable();
        }
        // The check marks are refreshed after the toggle, so the menu item shows the new immersive
        // state.
        popMenuView.refreshCheckStates();
    }

    @Override
    public void setIncognitoMode(boolean isIncognito) {
        // The setting is stored before the toast is shown, and each toast uses the same raised
        // margin as the always-light toast.
        BrowserSettings.getInstance().setIncognitoMode(isIncognito);
        if (isIncognito) {
            Toast toast = Toast.makeText(activity,
                    R.string.incognito_mode_open_toast,
                    Toast.LENGTH_SHORT);
            toast.setMargin(0.0f, 0.3f);
            toast.show();
        } else {
            Toast toast = Toast.makeText(activity,
                    R.string.incognito_mode_close_toast,
                    Toast.LENGTH_SHORT);
            toast.setMargin(0.0f, 0.3f);
            toast.show();
        }
    }

    @Override
    public void showPageModeDialog() {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = CustomAlertDialog.createBuilder(activity);
        builder.setTitle(R.string.page_mode_slide);
        // Both choices start unchecked on every opening, whatever page mode is stored. The
        // listener only records ticks, and nothing is saved until confirm.
        final boolean[] checked = {false, false};
        builder.setMultiChoiceItems(R.array.set_pagemode_dialog_item, checked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                }
        ).setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, ticking only the second item stores PAGE_KEY. With neither ticked,
                // the stored mode stays as before, but the scroll view and check marks are still
                // refreshed.
                if (checked[0] && checked[1]) {
                    BrowserSettings.getInstance().setPageModel(PageControlMode.PAGE_FLOAT_AND_KEY);
                } else if (checked[0]) {
                    BrowserSettings.getInstance().setPageModel(PageControlMode.PAGE_FLOAT);
                } else if (checked[1]) {
                    BrowserSettings.getInstance().setPageModel(PageControlMode.PAGE_KEY);
                }
                activity.pageScrollView.updateVisibility();
                popMenuView.refreshCheckStates();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.setting_cancel, null);
        builder.show();
    }

    @Override
    public void onNoImageModeClick() {
        // 0 means images are shown; 1 and 2 are no-image modes
        int mode = settings.getNoImageModeIndex();
        // The toggle always goes back to 0 from either no-image mode, and from 0 it always selects
        // mode 1. Any other stored value is left untouched and gives no feedback.
        if (mode == 1 || mode == 2) {
            Toast.makeText(activity, R.string.toast_no_imgmode_closed, Toast.LENGTH_SHORT)
                    .show();
            settings.setNoImageModeIndex(0);
            popMenuView.refreshCheckStates();
        } else if (mode == 0) {
            Toast.makeText(activity, R.string.toast_no_imgmode_opened, Toast.LENGTH_SHORT)
                    .show();
            settings.setNoImageModeIndex(1);
            popMenuView.refreshCheckStates();
        }
    }

    @Override
    public void setEasyReadMode(boolean isEasyReadMode) {
        // The read mode is stored as 1 or 0. The toast appears only when the mode is switched off.
        if (isEasyReadMode) {
            BrowserSettings.getInstance().setReadMode(1);
        } else {
            BrowserSettings.getInstance().setReadMode(0);
            Toast.makeText(activity, R.string.menu_easyread_close_toast, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void release() {
        // The full-screen preference is reset even when the view was already released. A second
        // call therefore skips the view teardown, because popMenuView is already null.
        FullScreenPrefs.reset();
        if (popMenuView != null) {
            attachPopMenu(false);
            popMenuView.setActionListener(null);
            popMenuView.release();
            popMenuView = null;
        }
        activity = null;
    }

    @Override
    public void onDrawPicture() {
        activity.getCaptureManager().openCapturePicActivity();
    }

    @Override
    public void onExit() {
        activity.getBrowserController().onExitRequested();
    }

    @Override
    public void onShare() {
        activity.getBrowserController().shareCurrentPage();
    }

    public void hideMenu() {
        // The menu is hidden with animation, with no check of the current tab, unlike
        // refreshMenuState.
        popMenuView.hideWithAnimation();
    }

    @Override
    public void onAddQuickClick() {
        String title;
        String url;
        // A tab with no URL opens nothing. A null or empty title is replaced by the resource
        // string for untitled bookmarks before both values are passed as the "title" and "url"
        // extras.
        BrowserTab tab = activity.getDesk().getCurrentTab();
        if (tab != null) {
            title = tab.getTitle();
            url = tab.getUrl();
            if (url == null)
                return;

            if (title == null || TextUtils.isEmpty(title)) {
                title = activity.getResources().getString(R.string.slidingmenu_bookmark_notitle);
            }
            Intent intent = new Intent(activity, AddQuickActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onOpenSidebar() {
        // After release() the activity is null, so this and onFindInPage do nothing then.
        if (activity != null) {
            activity.openBookmarks();
        }
    }

    @Override
    public void onFindInPage() {
        if (activity != null) {
            activity.openSearch();
        }
    }

}
