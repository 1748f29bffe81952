package com.quatatec.eg.client;

import android.app.Activity;

/**
 * Looks up SunViews by index or as the current one. releaseSunView takes a view back to be destroyed.
 */
public interface SunViewFactory {
	public SunView getSunView(int index);
	public SunView getCurrentSunView();
	public void bindActivity(Activity activity);
	public void releaseSunView(SunView sunView);
}
