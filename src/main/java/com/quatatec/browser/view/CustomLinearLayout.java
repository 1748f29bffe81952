/*
 * Lays out its children as a plain LinearLayout and keeps the size that super.onMeasure sets.
 */
package com.quatatec.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		resolveMeasuredSize(widthMeasureSpec);  
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);  
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);  
		if (heightMode == MeasureSpec.EXACTLY) {}  
		else if (heightMode == MeasureSpec.AT_MOST) {
			Math.min(900, heightSize);
		}  
	}
	
	/**
	 * Returns the spec size for EXACTLY. For AT_MOST it takes the smaller of zero and the size, so
	 * AT_MOST 500 gives 0. UNSPECIFIED also gives 0.
	 */
	private int resolveMeasuredSize(int measureSpec) {  
		int mode = MeasureSpec.getMode(measureSpec);  
		int result = MeasureSpec.getSize(measureSpec);  
		int specSize = 0;  
		if (mode == MeasureSpec.EXACTLY) {  
		    specSize = result;  
		}else if (mode == MeasureSpec.AT_MOST){  
		    specSize = Math.min(specSize, result);  
		}  
		return specSize;  
    }

}
