package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.view.hmpage.my.RemoteDataSource;
import com.quatatec.stub.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void titleBarNamesTheScreen() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());
    }

    @Test
    public void softwareUpdateRowOffersANewerVersion() throws Exception {
        DataServer server = new DataServer(Arrays.asList("version\t99\t9.9\tNew things\t/sun-9.9.apk")).start(0);
        RemoteDataSource.setServer(server.url());
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            activity.findViewById(R.id.update_settings).performClick();
            for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_message);
            assertTrue(message.getText().toString().endsWith("\nNew things"));
        } finally {
            server.stop();
            RemoteDataSource.setServer(null);
        }
    }
}
