/*
 * Checks that setting rows write through the shared SettingRepository in BrowserSettings. A check
 * row flips its stored flag and its checkbox together. A list row stores the chosen index and
 * shows that index's label.
 */
package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingItemViewTest {

    @Test
    public void rowsWriteTheirKeyThroughTheSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingRepository settings = BrowserSettings.getInstance().appSettings;

        // check row: SlideToBackForward
        assertTrue(activity.backForward.checkView.isChecked());
        // The row starts checked, so one click must store false.
        activity.backForward.performClick();
        assertFalse(settings.getSlideToBackForward());
        assertFalse(activity.backForward.checkView.isChecked());

        // list row: TextSize
        activity.fontSize.performClick();
        // Idling lets the dialog opened by the click appear before ShadowDialog reads the latest
        // one; picking index 0 stores 0 and shows Huge.
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(0, settings.getTextSize());
        assertEquals("Huge", activity.fontSize.spinnerTextView.getText().toString());
    }
}
