package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private MainActivity main;
    private SettingActivity settings;

    @Before
    public void openSettingsOverTheBrowser() {
        Host.prepare();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // as the pop menu's "Settings" builds it
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(main, SettingActivity.class.getName());
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void resetRestoresTheDefaultsAndTheRows() {
        settings.backForward.performClick();
        assertFalse(settings.backForward.checkView.isChecked());
        settings.findViewById(R.id.reset_settings).performClick();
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
        assertEquals("http://browser.example/mobile/advice", main.getDesk().getCurrentTab().getLoadingUrl());
        assertTrue(settings.isFinishing());
    }
}
