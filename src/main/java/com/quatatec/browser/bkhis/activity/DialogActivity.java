/*
 * Sizes the activity window as a dialog: subclasses call setupDialog, which reads the display's
 * rotation and width and writes a width, wrapped height and full opacity into the window's
 * attributes.
 */
package com.quatatec.browser.bkhis.activity;

import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.quatatec.browser.activity.BaseActivity;

public class DialogActivity extends BaseActivity {
	/**
	 * Portrait uses 84% of the display width and any rotation uses half; height always wraps the
	 * content.
	 */
	protected void setupDialog() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int orientation = display.getRotation();
		WindowManager.LayoutParams params = getWindow().getAttributes();

		if (orientation == Surface.ROTATION_0) {
			// A 1000px-wide display gives 840px; the cast drops any fraction.
			int width = (int) (0.84 * display.getWidth());

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = width;
			params.alpha = 1.0f;
		} else {
			int width = (int) (0.5 * display.getWidth());

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = width;
			params.alpha = 1.0f;
		}
		// Writing the params back applies the new size.
		getWindow().setAttributes(params);
	}
}
