/*
 * Draws a fixed label at the current end point with a size-50 text paint. commit and drawHistory
 * do nothing, so no text is kept in the history.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextTool extends BaseTool {
    String label = "sss";
    /**
     * Field initializers run after super(), so paint is already set when it is copied here.
     */
    Paint textPaint = new Paint(this.paint);

    public TextTool(int type, Paint paint) {
        super(type, paint);
        textPaint.setTextSize(50);// 设置字体大小
        textPaint.setTypeface(Typeface.DEFAULT);

    }

    @Override
    public void commit() {

    }

    @Override
    public void drawHistory(Canvas cacheCanvas) {


    }

    @Override
    public void drawCurrent(Canvas cacheCanvas) {
        cacheCanvas.drawText(label, endPoint.x, endPoint.y, textPaint);
    }
}
