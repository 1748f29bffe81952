/*
 * Exercises the settings screen opened over a running MainActivity. Resetting restores the
 * defaults, and feedback loads its page in the browser's current tab and closes settings. The
 * title bar names the screen, and the update row fetches version data from a local DataServer. The
 * @Before method prepares the host, starts the main activity and lets its looper run before
 * settings is built, so tests that route back to the browser find a live desk.
 */
package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.view.hmpage.my.RemoteDataSource;
import com.quatatec.stub.DataServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Kept so the feedback test can inspect the tab that the settings screen loads its page into.
     */
    private MainActivity main;
    private SettingActivity settings;

    @Before
    public void openSettingsOverTheBrowser() {
        Host.prepare();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // idleFor runs main-looper tasks scheduled within the next two seconds, so MainActivity's
        // posted work is done before settings is built.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // as the pop menu's "Settings" builds it
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(main, SettingActivity.class.getName());
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void resetRestoresTheDefaultsAndTheRows() {
        // Turning the row off first gives reset something to change; otherwise the check after
        // reset would pass without proving anything.
        settings.backForward.performClick();
        assertFalse(settings.backForward.checkView.isChecked());
        settings.findViewById(R.id.reset_settings).performClick();
        // Reset asks for confirmation and only the positive button applies it; idle() then runs
        // whatever the click posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.backForward.checkView.isChecked());
        assertTrue(BrowserSettings.getInstance().appSettings.getSlideToBackForward());
        assertEquals(settings.getString(R.string.reset_setting_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackOpensItsPageInTheBrowser() {
        settings.findViewById(R.id.feedback_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The address is read from the main activity's current tab, and settings must be finishing
        // afterward.
        assertEquals("http://browser.example/mobile/advice", main.getDesk().getCurrentTab().getLoadingUrl());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void titleBarNamesTheScreen() {
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.titlebar_title)).getText().toString());
    }

    @Test
    public void softwareUpdateRowOffersANewerVersion() throws Exception {
        // The DataServer serves one tab-separated version record, and its URL replaces the remote
        // source for this test only.
        DataServer server = new DataServer(Arrays.asList("version\t99\t9.9\tNew things\t/sun-9.9.apk")).start(0);
        RemoteDataSource.setServer(server.url());
        try {
            settings.findViewById(R.id.update_settings).performClick();
            // The fetch completes asynchronously, so the loop polls up to 500 times, 10 ms apart
            // (about 5 s of real time), idling the looper until a dialog appears.
            for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_message);
            // The dialog message must end with the record's notes on their own line.
            assertTrue(message.getText().toString().endsWith("\nNew things"));
        } finally {
            // The server is stopped and the override cleared in finally, so later tests are not
            // pointed at a stopped server even if an assertion fails.
            server.stop();
            RemoteDataSource.setServer(null);
        }
    }
}
