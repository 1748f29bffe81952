/*
 * Checks that the About screen's version row reports the installed version as current, against a
 * local DataServer serving one version record. The server's URL is set on RemoteDataSource before
 * settings opens; clicking About in settings gives the intent that builds AboutActivity. tearDown
 * stops the server and clears the URL so later tests do not reach it.
 */
package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quatatec.browser.R;
import com.quatatec.browser.view.hmpage.my.RemoteDataSource;
import com.quatatec.stub.DataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private DataServer server;

    @After
    public void tearDown() {
        server.stop();
        RemoteDataSource.setServer(null);
    }

    @Test
    public void versionRowChecksForUpdates() throws Exception {
        // the server's newest version is the one installed
        server = new DataServer(Collections.singletonList("version\t1\t1.0\tSame\t/sun.apk")).start(0);
        RemoteDataSource.setServer(server.url());
        Intent open = new Intent(Intent.ACTION_VIEW).setClassName(RuntimeEnvironment.getApplication(), SettingActivity.class.getName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        settings.findViewById(R.id.about_settings).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // The count before the click lets the loop wait for a new toast rather than an old one.
        int toasts = ShadowToast.shownToastCount();
        about.findViewById(R.id.about_version_layout).performClick();
        // Polls up to 500 rounds of 10 ms, about five seconds, draining the main looper each time
        // so the toast posted after the check can show.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With the server offering the installed version, the toast must say there is nothing
        // newer.
        assertEquals(about.getString(R.string.zas_new_version_now), ShadowToast.getTextOfLatestToast());
    }
}
