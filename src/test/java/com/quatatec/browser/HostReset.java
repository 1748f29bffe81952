package com.quatatec.browser;

import android.os.AsyncTask;

import com.quatatec.browser.app.SunApp;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part between two tests. The app reads its store off the main thread (list loads,
 * favicons), and screens an earlier test left open keep answering events. Such a read, still
 * running as the next test starts, would make the store's provider for the app that has gone, and
 * the next test would find the earlier test's rows. Before each test this waits for those reads to
 * end, then drops any provider they made, so that each test starts on its own store.
 */
public class HostReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Waits at most 10 seconds of wall time. Past that, the reset runs whether or not reads
        // are still going.
        long end = System.currentTimeMillis() + 10000;
        // Each pool counts as idle only when nothing is running and nothing is queued.
        while (!(idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(SunApp.getCachedExecutor()))
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // On interrupt, this returns without dropping the providers.
                return;
            }
        }
        ShadowContentResolver.reset();
    }

    private static boolean idle(Executor executor) {
        // Both executors must be ThreadPoolExecutors, or this throws ClassCastException.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
