/*
 * Draws ellipses inside the drag box. drawCurrent fills the working rect, and commit stores a copy
 * of it plus a paint copy in parallel lists that drawHistory and undo use.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class OvalTool extends BaseTool {

    RectF rect = null;
    public List<RectF> rects = new ArrayList<RectF>();

    public OvalTool(int type, Paint paint) {
        super(type, paint);
        rect = new RectF();
    }

    @Override
    public void drawCurrent(Canvas cacheCanvas) {
        rect.left = startPoint.x;
        rect.right = endPoint.x;
        rect.top = startPoint.y;
        rect.bottom = endPoint.y;
        cacheCanvas.drawOval(rect, paint);
    }

    @Override
    public void commit() {
        // rect holds whatever the last drawCurrent set, so it matches the release point only when
        // onRelease got a canvas. The copy stops later gestures from changing the stored oval.
        rects.add(new RectF(rect));
        paints.add(new Paint(paint));
    }

    @Override
    public void drawHistory(Canvas cacheCanvas) {
        for (int i = 0, ii = rects.size(); i < ii; i++) {
            cacheCanvas.drawOval(rects.get(i), paints.get(i));
        }
    }

    @Override
    public boolean undo() {
        if (rects.size() > 0) {
            // Only rects and paints are trimmed here, because this tool fills rects instead of the
            // inherited point lists.
            rects.remove(rects.size() - 1);
            paints.remove(paints.get(paints.size() - 1));
            return true;
        } else {
            return false;
        }
    }
}
