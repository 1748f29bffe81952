/*
 * Coordinates the main browser screen's dialogs, context-menu actions, sharing, full-screen video,
 * file choosing, memory trimming and exit flow on behalf of MainActivity. The constructor builds
 * the tab list first, then the window limit that wraps it, then injects the settings repository,
 * so those steps must keep that order. New tabs go through one window-count check before the tab
 * manager inserts them after the current tab. Exit either shows a confirm dialog whose options
 * write to the private "main" preferences, or falls back to a double-press timer. The pending file
 * chooser is shared by requestFileChooser, onActivityResult and onDestroy.
 */
package com.quatatec.browser.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.caltanix.AppInjector;
import com.sellevio.DownloadModule;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.SettingRepository;
import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.FileChooserHandler;
import com.quatatec.browser.tabs.ImageShareTask;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.tabs.TabManager;
import com.quatatec.browser.tabs.TabManager.LoadSource;
import com.quatatec.browser.tabs.WallpaperSetter;
import com.quatatec.browser.tabs.WindowLimit;
import com.quatatec.browser.utils.ShortcutUtils;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.view.FullscreenHelper;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;
import com.quatatec.browser.view.fullscreen.FullScreenPrefs;
import com.quatatec.browser.view.menu.MenuAdapter;
import com.quatatec.browser.view.toolbar.ToolbarCertificateHandler;
import com.quatatec.eg.webclient.ContextInfo;
import com.quatatec.eg.client.CertificateHandler;
import com.quatatec.eg.client.SunView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

/**
 * Handles the dialogs, context menu actions, sharing and exit flow of {@link MainActivity}.
 */
public class MainActivityController {

    /**
     * Shared by every controller instance. It remembers rtsp urls launched within the last second
     * so that repeated redirects do not start the viewer twice. Vector's synchronized methods let
     * the launch path and the delayed removal touch it safely.
     */
    static Vector<String> recentIntentUrls = new Vector<String>();

    /**
     * Filled only by the injection call at the end of the constructor, so it is null before that
     * call returns; the download helpers pass it on.
     */
    @Inject SettingRepository settings;

    private MainActivity activity;
    private SharedPreferences prefs;

    /** Limits the number of open windows and frees memory when asked */
    private WindowLimit windowLimit;

    /**
     * Time in milliseconds of the last back press that showed the "once more" toast. Starting at 0
     * makes the first press always show the toast.
     */
    private long   lastBackPress = 0;
    /**
     * Set only once camera permission is granted. Cancelled in onDestroy if still unfinished, so
     * the web callback always gets an answer.
     */
    private FileChooserHandler fileChooser;
    /**
     * Kept in a field so the certificate dialog's button can reach the handler built for the tab
     * being shown.
     */
    private CertificateHandler certificateHandler;

    /**
     * Created in initFromIntent and handed to the activity. It is destroyed and cleared in
     * onDestroy.
     */
    private TabListAdapter desk;
    /**
     * Created lazily on the first custom view request and then reused for later videos.
     */
    private FullscreenHelper fullscreenVideo = null;


    /** Constructor called by {@link MainActivity} to bootstrap an instance */
    public MainActivityController(MainActivity mainActivity, Bundle savedInstanceState) {
        this.activity = mainActivity;
        // The private "main" preferences file holds the "end_app_prompt" flag that decides between
        // the confirm dialog and double-press exit.
        this.prefs = mainActivity.getSharedPreferences("main", Context.MODE_PRIVATE);

        /** Sets up the tab list */
        initFromIntent(savedInstanceState);

        // This needs desk, so it has to run after initFromIntent, which creates the tab
        // list.
        windowLimit = new WindowLimit(WindowLimit.getMaxWindowCount(mainActivity), WindowLimit.forDesk(desk));

        // 注入各种控件
        AppInjector.getInstance().getComponent().inject(this);
    }

    /** If this is an embedded rtsp url and we can launch the stock video viewer, do it.
     * @param activity current activity
     * @param targetUrl the url intending to redirect to
     * @return did the rtsp url was handled and launched ok
     */
    public static boolean launchRtspUrl(Activity activity, String targetUrl) {

        if (targetUrl == null || activity == null)
            return false;

        String rtspScheme = Uri.parse(targetUrl).getScheme();
        boolean isRtsp = rtspScheme != null && rtspScheme.equalsIgnoreCase("rtsp");

        if (!isRtsp)
            return false;

        try {
            // The same url is launched at most once per second: it is remembered here and
            // removed by the delayed runnable below, so a repeated redirect inside that window is
            // skipped but still reported as handled.
            if (!recentIntentUrls.contains(targetUrl)) {
                // The url is parsed as an intent URI and marked browsable before launch. A parse
                // or launch failure jumps to the catch before the url is recorded, so a failed
                // attempt is not throttled.
                Intent intent = Intent.parseUri(targetUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivityIfNeeded(intent, -1);
                recentIntentUrls.add(targetUrl);
                // The no-argument Handler posts onto the calling thread's looper. After 1000 ms it
                // drops the url, so the same stream can be launched again.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                recentIntentUrls.remove(targetUrl);
                            }
                        },
                        1000);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static boolean launchExternalApp(Activity activity, String targetUrl) {

        if (targetUrl == null || activity == null) {
            return false;
        }

        try {
            // Only the first prefix starts an ACTION_VIEW activity. Urls with the second prefix
            // are reported as handled without starting anything, and all other urls return false.
            if (targetUrl.startsWith("baidu")) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                return true;
            } else if (targetUrl.startsWith("dianping")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /** Lets the window limit free memory */
    public void onLowMemory() {
        if (windowLimit != null) windowLimit.freeMemory();
    }

    /**
     * Potentially perform memory saving tasks
     */
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_BACKGROUND and every higher level (moderate, complete) free memory. Lighter
        // running-state levels below it are ignored.
        if (windowLimit != null && level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) windowLimit.freeMemory();
    }

    public void onDestroy() {

        // Releases the window limit before destroying the tab list it was built around.
        if (windowLimit != null) windowLimit.release();
        if (desk != null) desk.destroy();

        if (fileChooser != null && !fileChooser.isFinished())
        {
            // Answers the pending chooser with a cancel, so the page's file input callback is not
            // left waiting after the activity goes away.
            fileChooser.onResult(Activity.RESULT_CANCELED, null);
            fileChooser = null;
        }

        desk = null;

        // Dropping the activity reference ends the controller's use of it. Methods that
        // dereference activity must not run after this.
        activity = null;
    }

    /** Passes the file chooser result on to the pending chooser
     * @param requestCode the action type expected
     * @param resultcode indicator of a legal user choice or a cancel
     * @param data a file as the result of the selection
     */
    public void onActivityResult(final int requestCode, final int resultcode, final Intent data) {
        switch (requestCode) {
            // Only results for request code 400 reach the file chooser. Other request codes fall
            // through and are ignored.
            case 400:
                if (fileChooser != null)
                    fileChooser.onResult(resultcode, data);
                break;
        }
    }

    private void showExitConfirmDialog(){
        final List<String> options_string = new ArrayList<String>();
        final List<OptionItem> options = new ArrayList<OptionItem>();

        options_string.add(activity.getString(R.string.clear_history_title));
        // Both options start unchecked. The checked state lives in each OptionItem, and the click
        // listener below keeps it in step with the dialog's checkboxes.
        OptionItem clearHistoryOption = new ClearHistoryOption(false);
        options.add(clearHistoryOption);

        options_string.add(activity.getString(R.string.no_remind));
        OptionItem noRemindOption = new NoRemindOption(false);
        options.add(noRemindOption);


        // The initial checkbox states are copied from the option objects by index, so
        // options_string and options must be appended in the same order.
        boolean[] initiallySelected = new boolean[options_string.size()];
        for (int i = 0; i < initiallySelected.length; i++) {
            initiallySelected[i] = options.get(i).checked;
        }

        AlertDialog.Builder builder = CustomAlertDialog.createBuilder(activity);

        builder.setTitle(R.string.exit_popup_dialog_title);
        builder.setMultiChoiceItems(options_string.toArray(new String[]{}), initiallySelected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean checked) {
                        options.get(i).setChecked(checked);
                    }
                });

        // apply every selected option, then exit if all succeeded
        builder.setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolean success = true;
                for (int index = 0; index < options.size(); index++) {
                    // apply is called first so every option runs even after an earlier one fails;
                    // success only stays true if all of them return true.
                    success = options.get(index).apply()&& success;
                }
                // exit
                if(success){
                    exitApp();
                }
            }
        });

        // Cancel only closes the dialog. No option is applied and the app stays open.
        builder.setNegativeButton(R.string.setting_cancel, null);

        builder.show();

    }

    public void exitApp() {

        // A full-screen orientation saved in the preferences is switched off before leaving, so
        // the next launch does not start in it.
        if (FullScreenPrefs.getInstance(SunApp.getInstance()).isFullscreenOrientation()) {
            FullScreenPrefs.getInstance(null).setFullscreenAndOrientation(false);
        }

        // Downloads, then the tab manager, are told about the exit before the activity finishes.
        DownloadModule.onExit(activity, true);

        activity.getDesk().onExit();
        activity.finish();

    }

    /**
     * Removing the key, rather than writing true, lets onExitRequested fall back to its default of
     * true, so the confirm dialog shows again.
     */
    public void resetExitPrompt(){
        //set end app prompt again
        prefs.edit().remove("end_app_prompt").apply();
    }

    public void onExitRequested() {

        // A missing key counts as true. The dialog is shown until the "no remind" option is
        // confirmed while ticked.
        boolean endAppPrompt = prefs.getBoolean("end_app_prompt", true);

        if (endAppPrompt) {
            showExitConfirmDialog();
        }else{
            exitOnDoublePress();
        }
    }

    private void exitOnDoublePress() {
        long currentTime = System.currentTimeMillis();
        // Two presses less than 3000 ms apart exit. For example, presses at 10000 and 12500 ms
        // differ by 2500, so the second exits. A press at 14000 after one at 10000 only shows the
        // toast again and restarts the window.
        if( currentTime - lastBackPress >= 3000L) {
            Toast.makeText(activity, R.string.once_more_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPress = currentTime;
        } else {
            exitApp();
        }
    }

    /** Closes the bottom pop menu */
    public void hideMenu() {
        if (activity.bottomToolbar != null) activity.bottomToolbar.closePopMenu();
    }

    /** Switches read mode on or off */
    public void openReadMode() {
        BrowserSettings browserSettings = BrowserSettings.getInstance();
        // Read mode is stored as an int. The current state is flipped, so on becomes 0 and off
        // becomes 1.
        browserSettings.setReadMode(browserSettings.isReadModeOn() ? 0 : 1);
        hideMenu();
    }

    /** Reloads the current page after the settings were reset, so it shows them */
    public void reloadSettings() {
        BrowserTab tab = activity.getCurrentPage();
        if (tab != null) tab.reload();
    }

    public void openNewWindow() {
        // When the limit is reached, isWindowLimitReached has already shown its toast and no tab
        // opens.
        if (!isWindowLimitReached()) loadHomePage(LoadSource.FROM_TOOLBAR);
    }

    private void loadHomePage(final LoadSource source) {
        // Posting to the view's queue opens the home tab on the UI thread after the current event
        // has finished.
        activity.sunViewShower.post(new Runnable() {
            public void run() {
                activity.getDesk().openNewTab(UrlUtils.getHomeUrl(), source);
            }
        });
    }

    /**
     * @param imageUrl url of the image to save
     */
    private void saveImage(String imageUrl) {
        BrowserLauncher.download(activity, settings, imageUrl, null, null);
    }

    /**
     * Saves the link target
     */
    private void saveLinkAddress(String url) {
        BrowserLauncher.download(activity, settings, url, null, null);
    }

    /**
     * Adds supplied url as shortcut to desktop
     *
     * @param url link url
     */
    private void addShortcutToDesktop(String url) {
        // The title comes from the current tab, not from the link, so a shortcut for a
        // long-pressed link carries the page's title.
        String title = activity.getDesk().getCurrentTab().getTitle();
        // The cast assumes the bundled drawable is a BitmapDrawable. The same bitmap is used as
        // both the favicon and the touch icon.
        Bitmap favicon = ((BitmapDrawable) (activity.getResources().getDrawable(R.drawable.browser_desktop_pattern))).getBitmap();
        Bitmap touchIcon = favicon;

        Intent shortcutIntent = ShortcutUtils.createShortcutIntent(activity, url, title, favicon, touchIcon);

        activity.sendBroadcast(shortcutIntent);
    }

    /**
     * Handles a selected context menu item.
     */
    boolean onContextMenuItem(MenuAdapter.MenuEntry item) {

        // The long-press target recorded by the activity supplies the url, title or image url for
        // each action below.
        ContextInfo contextInfo = activity.contextMenuInfo;
        switch (item.getItemId()) {
            case R.id.open_in_new_desk_context_menu_id:
            case R.id.open_image_in_new_desk_context_menu_id: {

                // Both "new desk" items open the link as a long-press load, inserted after the
                // current tab.
                loadLongPressedUrl(contextInfo.url);
            }
            break;

            case R.id.open_in_new_top_desk_context_menu_id:
            case R.id.open_image_context_menu_id: {
                // These items use the same insert-after-current path, but tag the load as coming
                // from a link.
                loadUrl(contextInfo.url, LoadSource.FROM_LINK);
            }
            break;

            case R.id.curpage_copylink_context_menu_id: {
                copyToClipboard(contextInfo.url);
                Toast.makeText(activity, R.string.copylink, Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.free_copy_context_menu_id: {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The link's title, not its url, is copied here, using the older text-only
                // clipboard call.
                clipboard.setText(contextInfo.title);
                Toast.makeText(activity, R.string.copylinktitle, Toast.LENGTH_SHORT).show();
            }
            break;

            case R.id.curpage_add_to_desktop_context_menu_id: {
                addShortcutToDesktop(contextInfo.url);
            }

            break;
            case R.id.save_link_address_context_menu_id: {
                saveLinkAddress(contextInfo.url);
            }
            break;
            case R.id.save_image_context_menu_id: {
                saveImage(contextInfo.imageUrl);
            }
            break;

            case R.id.page_info_id: {
                showPageInfo(activity.getDesk().getCurrentTab());
            }
            break;

            case R.id.open_image_share_context_menu_id: {
                new ImageShareTask(activity, contextInfo.imageUrl).start();
            }
            break;

            case R.id.set_wallpaper_menu_id: {
                new WallpaperSetter(activity, contextInfo.imageUrl).start();
            }
            break;

            case R.id.share_link_address_context_menu_id: {
                String message = activity.getString(R.string.share_link);
                String subject = activity.getString(R.string.from_browser)
                        + activity.getString(R.string.app_name);

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared text is the share prefix, the page title, " , ", the from-app subject
                // and the url, in that order.
                i.putExtra(Intent.EXTRA_TEXT, message + contextInfo.title + " , " + subject + " " + contextInfo.url);

                String title = activity.getResources().getString(R.string.share_link_chooser_title);
                Intent chooser = Intent.createChooser(i, title);
                activity.startActivity(chooser);
            }
            default: {
                return false;
            }
        }

        return false;
    }

    /**
     * Shows the url and title of the given {@link BrowserTab}, with a button to view the
     * certificate when the page has a known security level.
     */
    public void showPageInfo(BrowserTab tab) {

        // A new certificate handler is built for each dialog, tied to the tab being shown, and
        // stored for the certificate button.
        certificateHandler = new ToolbarCertificateHandler(activity, this, tab);

        View pageInfoView = LayoutInflater.from(activity).inflate(R.layout.page_info_dlg, null);
        final SunView sunView = tab.getCurrentView();

        String url = tab.getUrl();
        String title = tab.getTitle();

        // Missing url or title values are shown as empty text rather than passed to setText as
        // null.
        if (null == url) url = "";
        if (null == title) title = "";

        ((TextView) pageInfoView.findViewById(R.id.address)).setText(url);
        ((TextView) pageInfoView.findViewById(R.id.title)).setText(title);
        AlertDialog.Builder alertDialogBuilder = CustomAlertDialog.createBuilder(activity)
                .withTitle(R.string.page_info).setIcon(android.R.drawable.ic_dialog_info).setView(pageInfoView)
                .setPositiveButton(R.string.ok, null)
                .setOnCancelListener(null);

        //only show view certificate button if page security level is not unknown
        if(sunView != null && sunView.getSecurityLevel() != 0) {
            alertDialogBuilder.setNeutralButton(R.string.view_certificate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sunView.requestCertificate(certificateHandler);
                }
            });
        }

        alertDialogBuilder.show();
    }

    public void showCustomView(final SunView view,
                               final View customView,
                               final WebChromeClient.CustomViewCallback callback)
    {

        /** Create if appropriate and show the custom view */
        if (fullscreenVideo == null)
            fullscreenVideo = new FullscreenHelper(activity);

        // The helper receives the page view, the custom view and the callback that must be called
        // when the custom view is dismissed.
        fullscreenVideo.show(view, customView, callback);
    }

    boolean isCustomViewShowing() {
        // Without a helper no video has ever been shown, so nothing can be showing.
        return (fullscreenVideo != null) ? fullscreenVideo.isShowing() : false;
    }

    public boolean hideCustomView() {

        boolean succeeded = false;
        if (fullscreenVideo != null)
        {
            try {
                // Any exception while hiding is reported as false, the same as a hide that did not
                // succeed.
                succeeded = fullscreenVideo.hide();
            } catch(Exception e) {
                return false;
            }
        }

        return succeeded;
    }

    /** Opens the url in a new tab right after the current one */
    public boolean loadUrl(String url, LoadSource source) {
        // The window count is checked before anything else, so a refused load shows the limit
        // toast and returns false.
        if (isWindowLimitReached()) return false;

        if (activity == null) return false;

        TabManager desk = activity.getDesk();
        if (desk == null) return false;

        BrowserTab current = desk.getCurrentTab();
        if (current != null) {
            // The new tab goes right after the current one and records it by id. For example, with
            // the current tab at index 2, the link opens at index 3. Without a current tab nothing
            // is inserted and false is returned.
            desk.insertTab(url, source, desk.getCurrentIndex() + 1, current.getId());
        } else return false;

        return true;
    }

    public void loadLongPressedUrl(String url) {
        loadUrl(url, LoadSource.FROM_LONGPRESS);
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text also serves as the clip's label.
        ClipData clip = ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clip);
    }

    public void shareCurrentPage() {
        SunView sunView = activity.getDesk().getCurrentSunView();
        if (sunView == null) return;

        // The page view is assumed to be an Android View. It is captured with its longest side at
        // 400 px in the low-quality RGB_565 format.
        Bitmap bitmap = captureViewBitmap((View) sunView, 400, true);
        sharePage(sunView.getUrl(), sunView.getTitle(), bitmap);
    }

    public void sharePage(String url, String title, Bitmap bitmap) {

        Resources resources = activity.getResources();
        String shareInfo = resources.getString(R.string.share_content_start)
                + resources.getString(R.string.app_name)
                + resources.getString(R.string.share_content_end);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The chosen app gets the url followed by the from-app text. The url and optional
        // screenshot also travel under the custom "url" and "share_screenshot" extras.
        intent.putExtra(Intent.EXTRA_TEXT, url + shareInfo);
        intent.putExtra("url", url);
        if (bitmap != null) {
            intent.putExtra("share_screenshot", bitmap);
        }
        try {
            // When no app can receive the share, the exception is caught and nothing is shown.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_link_chooser_title)));
        } catch (ActivityNotFoundException ex) {
            // if no app handles it, do nothing
        }
    }

    /**
     * Returns a copy of the view scaled so its longer side equals size, or full size when size is
     * 0 or less. It returns null when there is neither a drawing cache nor a measured size, or
     * when memory runs out.
     */
    public Bitmap captureViewBitmap(View v, int size, boolean lowQuality) {

        Bitmap screenshot = null;

        /** Enables the drawing cache if needed */
        boolean drawingCacheWasEnabled = v.isDrawingCacheEnabled();
        if (!drawingCacheWasEnabled)
            v.setDrawingCacheEnabled(true);

        // The drawing cache is the first choice. The measured-size branch below redraws the view
        // only when no cache is available.
        Bitmap drawCache = v.getDrawingCache();


        try {
            if (drawCache != null ) {
                double h = drawCache.getHeight();
                double w = drawCache.getWidth();
                int newW = (int) w;
                int newH = (int) h;
                if (size > 0) {
                    // For a 1080x1920 cache with size 400, scale is 400/1920. That gives newW =
                    // round(1080*400/1920) = 225 and newH = 400, keeping the aspect ratio.
                    double scale = (double) size / Math.max(w, h);
                    newW = (int) (Math.round(w * scale));
                    newH = (int) (Math.round(h * scale));
                }

                Bitmap scaled = Bitmap.createScaledBitmap(drawCache, newW, newH, true);
                // In low quality the scaled copy is converted to RGB_565 and the intermediate
                // bitmap is recycled. Otherwise the scaled bitmap is returned as is.
                if (lowQuality && scaled.getConfig() != Bitmap.Config.RGB_565) {
                    screenshot = scaled.copy(Bitmap.Config.RGB_565, false);
                    scaled.recycle();
                } else {
                    screenshot = scaled;
                }

            }

            else if  ((v.getMeasuredHeight() > 0) && (v.getMeasuredWidth() > 0))
            {

                double h = v.getMeasuredHeight();
                double w = v.getMeasuredWidth();
                int newW = (int) w;
                int newH = (int) h;
                if (size > 0) {
                    double scale = (double) size / Math.max(w, h);
                    newW = (int) (Math.round(w * scale));
                    newH = (int) (Math.round(h * scale));
                }
                Bitmap.Config config = null;
                if (lowQuality) config = Bitmap.Config.RGB_565;
                else config = Bitmap.Config.ARGB_8888;
                // RGB_565 halves memory per pixel compared with ARGB_8888, at the cost of alpha
                // and colour depth.
                screenshot = Bitmap.createBitmap(newW, newH, config);

                Canvas c = new Canvas(screenshot);
                // The canvas is scaled by the same ratios used for the target size, so the
                // full-size view is drawn shrunk into the smaller bitmap.
                c.scale((float) (newW / w), (float) (newH / h));
                v.draw(c);
            }
        } catch (OutOfMemoryError e) {
        }


        /** Does clean up to restore drawing state */
        if (!drawingCacheWasEnabled)
            v.setDrawingCacheEnabled(false);

        return screenshot;
    }

    private void initFromIntent(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();

        if (intent != null) {
            Uri uri = intent.getData();
        }

        // Must run before the constructor builds the window limit, which wraps this adapter.
        desk = new TabListAdapter(activity);
        activity.setDesk(desk);
    }

    public void requestFileChooser(final ValueCallback<Uri[]> callback) {
        // The file chooser is only opened once camera permission has been granted. When it is
        // denied, the callback is answered with no files.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // A fresh handler replaces any earlier one. Its result arrives later through
                // onActivityResult.
                fileChooser = new FileChooserHandler(activity);
                fileChooser.open(callback);
            }

            @Override
            public void onDenied(String permission) {
                // A null value tells the web view that no file was chosen, so the page's file
                // input is released.
                callback.onReceiveValue(null);
            }
        });
    }

    private boolean isWindowLimitReached()
    {
        // A toast is shown each time the check fails. Callers only need to stop, not report the
        // refusal themselves.
        if (activity.getDesk().getCount() >= WindowLimit.getMaxWindowCount(activity)) {
            Toast.makeText(activity, R.string.max_window_limit, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    private abstract class OptionItem {
        /**
         * Mirrors the dialog checkbox at the same index. apply reads it when the positive button
         * is pressed.
         */
        boolean checked;

        public OptionItem(boolean checked){
            this.checked = checked;
        }

        /**
         * Performs the option's action and returns whether it succeeded. The dialog exits only
         * when every option returns true.
         */
        abstract boolean apply();

        public void setChecked(boolean checked){
            this.checked = checked;
        }
    }

    private class ClearHistoryOption extends OptionItem {
        public ClearHistoryOption(boolean checked){
            super(checked);
        }

        @Override
        boolean apply(){
            // History is cleared only when the option is ticked. This option always reports
            // success.
            if(this.checked){
                BrowserLauncher.clearHistory(activity);
            }

            return true;
        }
    }

    private class NoRemindOption extends OptionItem {
        public NoRemindOption(boolean checked){
            super(checked);
        }

        @Override
        public boolean apply(){
            // Written on every confirm, not only when ticked. An unticked box stores true, which
            // keeps the prompt. A ticked box stores false, so later exits use the double-press
            // path.
            prefs.edit().putBoolean("end_app_prompt", !checked).apply();
            return true;
        }
    }

}
