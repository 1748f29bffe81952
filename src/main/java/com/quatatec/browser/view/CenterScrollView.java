/*
 * Centers its single LinearLayout child vertically when the child fits, and pins it to the top
 * when the child is taller than the view, deciding again on each size change.
 */
package com.quatatec.browser.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class CenterScrollView extends ScrollView {

	public CenterScrollView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CenterScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		final Handler handler = new Handler();
		// Posting runs the check after the current pass instead of inside onSizeChanged itself.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (getChildCount() > 0) {
					// The first child must be a LinearLayout with FrameLayout params, or the casts
					// throw.
					LinearLayout container = (LinearLayout)getChildAt(0);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();

					boolean changed = false;
					// Example: a height of 800 with 1200 of content gives TOP, and 800 with 600 of
					// content gives CENTER; params are reset only when the gravity actually
					// changes.
					if (h < container.getMeasuredHeight() && lp.gravity != Gravity.TOP) {
						lp.gravity = Gravity.TOP;
						changed = true;
					} else if (h >= container.getMeasuredHeight() && lp.gravity != Gravity.CENTER) {
						lp.gravity = Gravity.CENTER;
						changed = true;
					}

					if (changed) {
						container.setLayoutParams(lp);
					}
				}
			}
		});
	}
}
