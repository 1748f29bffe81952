/*
 * Shows a page's custom view in a black, full-window holder on the activity's decor view and hides
 * the system bars; hide() undoes both. The holder field is the showing flag. The saved UI
 * visibility and the callback are kept from show() until hide(), so each shown view needs one
 * matching hide().
 */
package com.quatatec.browser.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.quatatec.browser.activity.MainActivity;
import com.quatatec.eg.client.SunView;

/**
 * Shows a page's custom view (a video in fullscreen) over the whole window until hide().
 */
public class FullscreenHelper {
    private final MainActivity activity;
    private FrameLayout holder;
    private WebChromeClient.CustomViewCallback callback;
    private int savedUiVisibility;

    public FullscreenHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void show(SunView view, View customView, WebChromeClient.CustomViewCallback callback) {
        // A second custom view that arrives while one is up is refused at once: its own callback
        // is told it was hidden, and the first view stays shown.
        if (isShowing()) {
            callback.onCustomViewHidden();
            return;
        }
        this.callback = callback;
        holder = new FrameLayout(activity);
        holder.setBackgroundColor(Color.BLACK);
        holder.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View decor = activity.getWindow().getDecorView();
        ((FrameLayout) decor).addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is read before the immersive flags are set, so hide() can restore the bars exactly
        // as they were.
        savedUiVisibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public boolean isShowing() {
        return holder != null;
    }

    /**
     * @return false when no custom view was shown
     */
    public boolean hide() {
        if (holder == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        ((FrameLayout) decor).removeView(holder);
        decor.setSystemUiVisibility(savedUiVisibility);
        holder = null;
        // The page is told only after the holder is off screen, and the callback is then dropped
        // so a later show() starts fresh.
        callback.onCustomViewHidden();
        callback = null;
        return true;
    }
}
