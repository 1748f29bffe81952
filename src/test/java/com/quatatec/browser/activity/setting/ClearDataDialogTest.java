/*
 * Tests the clear-data dialog opened from settings. With a cookie set and the cache item unticked,
 * confirming removes the cookie and shows the clear_done toast; with the default ticks confirmed,
 * clearing fails and the clear_failed toast shows instead.
 */
package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.quatatec.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClearDataDialogTest {

    @Test
    public void clearingTheTickedItemsRemovesCookies() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CookieManager.getInstance().setCookie("http://example.com/", "session=1");

        activity.findViewById(R.id.clear_data_settings).performClick();
        // Idling lets the dialog open before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // untick the cache: clearing it needs the browser window's views
        ListView items = dialog.getListView();
        // Clicking position 2 toggles that item's tick.
        items.performItemClick(items.getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // getCookie gives null once no cookie is left for the URL.
        assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
        assertEquals(activity.getString(R.string.clear_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedClearIsNotReportedAsDone() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.clear_data_settings).performClick();
        ShadowLooper.idleMainLooper();
        // the cache stays ticked: clearing it fails without the browser window's views
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The failure toast, not the done toast, must be the latest one.
        assertEquals(activity.getString(R.string.clear_failed), ShadowToast.getTextOfLatestToast());
    }
}
