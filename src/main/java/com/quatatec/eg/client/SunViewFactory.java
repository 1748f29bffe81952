package com.quatatec.eg.client;

import android.app.Activity;

/**
 * Looks up SunViews by index or as the current one. addSunView registers a view.
 */
public interface SunViewFactory {
	public SunView getSunView(int index);
	public SunView getCurrentSunView();
	public void bindActivity(Activity activity);
	public void addSunView(SunView sunView);
}
