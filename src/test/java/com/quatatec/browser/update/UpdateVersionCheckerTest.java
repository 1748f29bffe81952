/*
 * Runs UpdateVersionChecker against a local DataServer and captures the Message it sends to the
 * handler. check starts the server with the given tab-separated lines and points RemoteDataSource
 * at it. It then polls the main looper until a message arrives. tearDown stops the server and
 * clears the setting so the address does not reach later tests.
 */
package com.quatatec.browser.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quatatec.browser.view.hmpage.my.RemoteDataSource;
import com.quatatec.stub.DataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionCheckerTest {

    private final List<Message> messages = new ArrayList<>();
    private DataServer server;

    @After
    public void tearDown() {
        server.stop();
        RemoteDataSource.setServer(null);
    }

    private Message check(String... lines) throws Exception {
        // Port 0 lets the system pick a free port; url() then reports the address actually in use.
        server = new DataServer(Arrays.asList(lines)).start(0);
        RemoteDataSource.setServer(server.url());
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the Looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        new UpdateVersionChecker(RuntimeEnvironment.getApplication(), handler).check();
        // Up to 500 rounds of 10 ms, about five seconds, since the check replies from another
        // thread. If nothing arrives, get(0) throws.
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return messages.get(0);
    }

    @Test
    public void newerVersionOffersTheApkOnTheConfiguredServer() throws Exception {
        // The line offers version 99 with a relative download path, which must come back resolved
        // against the configured server.
        Message msg = check("version\t99\t9.9\tNew things\t/sun-9.9.apk");
        assertEquals(6, msg.what);
        assertEquals(server.url() + "/sun-9.9.apk", msg.getData().getString("apkDownloadUrl"));
    }

    @Test
    public void serverWithoutVersionReportsNetworkError() throws Exception {
        // A reply holding a group line but no version line must produce what 5.
        assertEquals(5, check("group\t1\tNews\t\t").what);
    }
}
