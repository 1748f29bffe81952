package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Paint;

/**
 * The paint the drawing tools share: smooth round strokes, moved by an offset.
 */
public class ToolSettings extends Paint {
    /**
     * Paint itself ignores these; they are only carried for code that draws with this paint.
     */
    public int offsetX;
    public int offsetY;

    public ToolSettings() {
        super(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.STROKE);
        setStrokeJoin(Paint.Join.ROUND);
        setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }
}
