/*
 * FrameLayout with no behaviour of its own; the shorter constructors chain to the three-argument
 * one, passing null attributes and style 0.
 */
package com.quatatec.browser.view.hmpage.my.addhomecell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AddCellItemView extends FrameLayout {
    public AddCellItemView(Context context) {
        this(context,null);
    }

    public AddCellItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AddCellItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
