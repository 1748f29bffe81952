package com.quatatec.browser.view.toolbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that swallows exceptions thrown while bringing a point into view.
 */
public class FixedEditText extends EditText {
	
	/**
	 * True only while super.bringPointIntoView runs, so scrollTo can tell its own calls apart.
	 */
	private boolean bringingPointIntoView = false;

	public FixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean bringPointIntoView(int offset) {
		boolean ret = false;
		try {
			bringingPointIntoView = true;
			ret = super.bringPointIntoView(offset);
		} catch (Exception e) { /* ignored */ }
		bringingPointIntoView = false;
		return ret;
	}

	/**
	 * Only applies the Y value while a bringPointIntoView call is ongoing; otherwise keeps the current vertical scroll.
	 */
	@Override
	public void scrollTo(int x, int y) {
	    super.scrollTo(x, bringingPointIntoView ? y : getScrollY());
	}
}
