/*
 * Draws circles from a drag. Each committed circle is kept as its start and end points plus a
 * paint copy, and drawHistory redraws all of them.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleTool extends BaseTool {

    public CircleTool(int type, Paint paint) {
        super(type, paint);
    }

    /**
     * 画圆，半径取宽高一半中的较大者
     *
     * @param cacheCanvas
     */
    @Override
    public void drawCurrent(Canvas cacheCanvas) {
        float cx = startPoint.x;
        float dx = endPoint.x;
        float cy = startPoint.y;
        float dy = endPoint.y;

        // The center is the midpoint of the drag box and the radius is half its longer side. For
        // example, start (10,20) and end (50,30) give center (30,25) and radius max(20,5)=20.
        float radius = Math.max(Math.abs(cx - dx) / 2, Math.abs(cy - dy) / 2);//半径
        float x = (dx - cx) / 2 + cx;
        float y = (dy - cy) / 2 + cy;
        cacheCanvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public void commit() {
        startPoints.add(startPoint);
        endPoints.add(endPoint);
        // The paint is copied so later color or width changes leave committed circles as they
        // were.
        paints.add(new Paint(paint));
    }


    @Override
    public void drawHistory(Canvas cacheCanvas) {
        for (int i = 0, ii = startPoints.size(); i < ii; i++) {

            float cx = startPoints.get(i).x;
            float dx = endPoints.get(i).x;
            float cy = startPoints.get(i).y;
            float dy = endPoints.get(i).y;

            float radius = Math.max(Math.abs(cx - dx) / 2, Math.abs(cy - dy) / 2);//半径
            float x = (dx - cx) / 2 + cx;
            float y = (dy - cy) / 2 + cy;
            cacheCanvas.drawCircle(x, y, radius, paints.get(i));
        }
    }
}
