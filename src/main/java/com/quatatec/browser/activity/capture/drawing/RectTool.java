/*
 * Draws rectangles from the drag box. One RectF is reused for the live preview, and a copy of it
 * plus a paint copy is stored for each committed rectangle for drawHistory and undo.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class RectTool extends BaseTool {

    RectF rect = null;
    public List<RectF> rects = new ArrayList<RectF>();

    public RectTool(int type, Paint paint) {
        super(type, paint);
        rect = new RectF();
    }

    @Override
    public void drawCurrent(Canvas cacheCanvas) {
        rect.left = startPoint.x;
        rect.right = endPoint.x;
        rect.top = startPoint.y;
        rect.bottom = endPoint.y;
        cacheCanvas.drawRect(rect, paint);
    }

    @Override
    public void commit() {
        // rect holds what the last drawCurrent set, so it matches the release point only when
        // onRelease got a canvas. The copy keeps later gestures from changing the stored
        // rectangle.
        rects.add(new RectF(rect));
        paints.add(new Paint(paint));
    }

    @Override
    public void drawHistory(Canvas cacheCanvas) {
        for (int i = 0, ii = rects.size(); i < ii; i++) {
            cacheCanvas.drawRect(rects.get(i), paints.get(i));
        }
    }

    @Override
    public boolean undo() {
        if (rects.size() > 0) {
            rects.remove(rects.size() - 1);
            paints.remove(paints.get(paints.size() - 1));
            return true;
        } else {
            return false;
        }
    }
}
