/*
 * Draws straight lines from the start of a drag to its end. Each committed line is kept as its two
 * points plus a paint copy, and drawHistory replays all of them.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LineTool extends BaseTool {

    public LineTool(int type, Paint paint) {
        super(type, paint);
    }

    @Override
    public void drawCurrent(Canvas cacheCanvas) {
        cacheCanvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
    }

    @Override
    public void commit() {
        // The points can be stored by reference because onRelease calls resetPoints right after
        // commit, and that gives the tool new PointF objects.
        startPoints.add(startPoint);
        endPoints.add(endPoint);
        paints.add(new Paint(paint));
    }

    @Override
    public void drawHistory(Canvas cacheCanvas) {
        for (int i = 0, ii = startPoints.size(); i < ii; i++) {
            float startX = startPoints.get(i).x;
            float endX = endPoints.get(i).x;
            float startY = startPoints.get(i).y;
            float endY = endPoints.get(i).y;
            cacheCanvas.drawLine(startX, startY, endX, endY, paints.get(i));
        }
    }
}
