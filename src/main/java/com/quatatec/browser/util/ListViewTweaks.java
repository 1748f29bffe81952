package com.quatatec.browser.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Small view helpers shared by the lists, the web view and the popups.
 */
public class ListViewTweaks {

    /**
     * Turns off the over-scroll glow of a list or a web view.
     */
    public static void apply(View view) {
        if (view != null) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Shows a short toast after delayMs on the main thread, with the application context so the
     * toast outlives a finishing activity.
     */
    public static void showToast(Context context, final int resId, long delayMs) {
        final Context appContext = context.getApplicationContext();
        // A delay of 0 still posts, so the toast shows after the current main-thread work. The
        // caller may be on any thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
            }
        }, delayMs);
    }

    /**
     * A tap that closed a popup and landed on the address bar (screen y) still reaches it.
     */
    public static void onOutsideTouch(View urlInputView, int y) {
        // A hidden address bar ignores the tap.
        if (urlInputView == null || !urlInputView.isShown()) {
            return;
        }
        int[] location = new int[2];
        // location[1] is the top edge in screen coordinates, the same space as a raw touch y.
        urlInputView.getLocationOnScreen(location);
        // Top edge inclusive, bottom exclusive: with top 100 and height 50, y 100 to 149 clicks.
        if (y >= location[1] && y < location[1] + urlInputView.getHeight()) {
            urlInputView.performClick();
        }
    }

    public static void handleTouch(View urlInputView, float rawY) {
        // The cast truncates, so 149.9 becomes 149.
        onOutsideTouch(urlInputView, (int) rawY);
    }
}
