package com.quatatec.webview.impl;

import android.app.Activity;
import android.content.Context;

import com.quatatec.eg.client.SunViewFactory;

public class SunViewProvider implements SunViewFactory {
    private Context context;

    @Override
    public void bindActivity(Activity activity) {
        this.context = activity;
    }

    @Override
    public com.quatatec.eg.client.SunView getCurrentSunView() {
        return  getSunView(1);
    }

    /**
     * Only the low 8 bits of type count, so 0x101 also selects type 1; any other value returns
     * null.
     */
    @Override
    public com.quatatec.eg.client.SunView getSunView(int type) {

        // only the low byte selects the view type; type 1 is the only one supported
        int sunType = type & 0x000000FF;

        if (sunType != 1) {
            return null;
        }
        return createSunViewInstance();
    }

    /**
     * Uses the context from bindActivity, which is null if that was never called.
     */
    private com.quatatec.eg.client.SunView createSunViewInstance() {

        return new SunView(context);
    }

    @Override
    public void releaseSunView(com.quatatec.eg.client.SunView sunView) {
        if (sunView != null)
            sunView.destroy();
    }

}
