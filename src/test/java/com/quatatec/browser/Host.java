package com.quatatec.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import androidx.test.platform.app.InstrumentationRegistry;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The host's part that a device gives the app: a window in touch mode, free disk space, and the download service bound in process. */
public class Host {
    /**
     * Called before each activity is built. The disk stats and the binding are set on every call;
     * the service itself is made only once per JVM.
     */
    public static void prepare() {
        // A phone's window is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // 1 GB free, in 4 KB blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        // and in the public Download folder, where downloads go
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 262144, 262144, 262144);
        // Between tests the host drops the main looper's pending messages, which would leave the
        // downloader's batched callbacks waiting for ever: deliver each one at once.
        FileDownloader.disableAvoidDropFrame();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // One service for the JVM, as its own process outlives the app's starts: a new one would take
        // the in-process event flow from the downloader the app stays bound to.
        if (downloader == null) {
            downloader = Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(service);
        }
        // Binding to this component hands back the one binder from onBind instead of starting a
        // service. This is set on each call because each test has its own application object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloader);
    }

    /**
     * Static, so it outlives a test. It stays null until the first prepare().
     */
    private static IBinder downloader;
}
