package com.quatatec.eg.client;

import android.app.Activity;

/**
 * Gives SunViews by type or as the current one. releaseSunView takes a view back to be destroyed.
 */
public interface SunViewFactory {
	public SunView getSunView(int type);
	public SunView getCurrentSunView();
	public void bindActivity(Activity activity);
	public void releaseSunView(SunView sunView);
}
