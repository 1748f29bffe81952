/*
 * Checks the tools dialog opened from the bottom bar. It is first tested alone against a recording
 * listener, then inside MainActivity against a page whose shadow engine lists what it is asked to
 * do. Helpers start the app on one page, open the tools dialog and tap an entry, tap views, and
 * send key presses; each tool tap is followed by two seconds of main-looper time. The tests cover
 * find in page, keeping the screen on, page turning by buttons and volume keys, rotation lock and
 * read mode.
 */
package com.quatatec.browser.view.popmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.ShadowPageWebView;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {

    @Test
    public void eachToolCallsItsAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // The proxy implements every listener method by appending the method's name and returning
        // null, so the order of calls can be compared afterwards.
        PopMenuActionListener listener = (PopMenuActionListener) Proxy.newProxyInstance(
                PopMenuActionListener.class.getClassLoader(), new Class[]{PopMenuActionListener.class},
                (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        int[] ids = {R.id.menu_find_inpage, R.id.menu_drawpicture1, R.id.menu_light_always_setting};
        for (int id : ids) {
            // A new ToolBox is made for each id, and the entry is looked up on the latest shown
            // dialog.
            new ToolBox(activity, listener);
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        // One call per tap, in the same order as ids.
        assertEquals(Arrays.asList("onFindInPage", "onDrawPicture", "onAlwaysLightClick"), calls);
    }

    private MainActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Starts the app on a page; its engine notes what is asked of it. */
    private ShadowPageWebView start() {
        Host.prepare();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        activity.getUrlInputView().getUrlBar().setText("http://example.com/a");
        activity.getUrlInputView().getUrlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        // Returns the current WebView's shadow, so tests can read its recorded calls and its
        // reload count.
        return Shadow.extract(activity.getDesk().getCurrentWebView());
    }

    /**
     * The bottom tools button opens a dialog, and the entry is clicked on the latest dialog.
     */
    private void tool(int item) {
        activity.findViewById(R.id.bottom_tools).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Sends a full down-up pair, as a real key press does.
     */
    private void press(int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void findInPageFindsStepsAndCancels() {
        ShadowPageWebView engine = start();
        tool(R.id.menu_find_inpage);
        EditText box = (EditText) activity.findViewById(R.id.main_search_box);
        assertTrue(box.isShown());
        box.setText("word");
        click(R.id.main_search_down);
        click(R.id.main_search_up);
        click(R.id.main_search_cancel);
        // Search sends the text, and the arrows step forward and back. Cancel searches for empty
        // text, as the trailing "find " shows.
        assertEquals(Arrays.asList("find word", "next", "previous", "find "), engine.calls);
        assertFalse(box.isShown());
    }

    @Test
    public void keepScreenOnHoldsAndReleasesItsLock() throws Exception {
        // The lock is shared by every start; this one makes its own.
        Field shared = PopMenuPresenter.class.getDeclaredField("wakeLock");
        shared.setAccessible(true);
        // The field is static, so set(null, null) clears it for every instance and this start
        // creates a fresh lock.
        shared.set(null, null);
        start();
        tool(R.id.menu_light_always_setting);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The first tap takes the lock and the second lets go of that same lock.
        assertTrue(lock.isHeld());
        tool(R.id.menu_light_always_setting);
        assertFalse(lock.isHeld());
    }

    @Test
    public void pageScrollModeButtonsAndVolumeKeysTurnPages() {
        ShadowPageWebView engine = start();
        tool(R.id.menu_key_page_scroll1);
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = modes.getListView();
        // Ticks the first two entries of the mode list before confirming; the steps below show
        // that both the on-screen buttons and the volume keys then turn pages.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(R.id.fling_down);
        click(R.id.fling_up);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // Each button click and each volume key press gives one scroll, down before up in both
        // pairs.
        assertEquals(Arrays.asList("down", "up", "down", "up"), engine.calls);
    }

    @Test
    public void rotationLockSetsAndClearsTheRequestedOrientation() {
        start();
        // Auto-rotation is switched on first; the first tap then locks to portrait and the second
        // returns to following the sensor.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        tool(R.id.menu_rotate_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        tool(R.id.menu_rotate_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void readModePromptStoresTheModeAndReloadsThePage() {
        ShadowPageWebView engine = start();
        tool(R.id.menu_easy_read1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(BrowserSettings.getInstance().isReadModeOn());
        // Confirming saves the mode in BrowserSettings and reloads the open page exactly once.
        assertEquals(1, engine.getReloadInvocations());
    }
}
