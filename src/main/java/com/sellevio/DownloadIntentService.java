package com.sellevio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sellevio.data.DownloadTaskManager;

/**
 * Hands a network change (0 none, 1 mobile, 2 Wi-Fi) to the task manager, which resumes the
 * pending downloads on Wi-Fi.
 */
public class DownloadIntentService extends IntentService {

    /**
     * The name is used for the service's worker thread.
     */
    public DownloadIntentService() {
        super(DownloadIntentService.class.getName());
    }

    /**
     * The state uses the 0/1/2 codes listed above; each call queues one intent.
     */
    public static void onNetworkChanged(Context context, int state) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction("network_changed");
        intent.putExtra("state", state);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as 0, the same as no network.
        final int state = intent.getIntExtra("state", 0);
        // The manager updates the download list, so it runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DownloadTaskManager.getInstance().handleNetworkChange(state);
            }
        });
    }
}
