/*
 * Freehand drawing. onPress starts a Path, onMove extends it with smoothed quadratic segments and
 * redraws it on the cache canvas, and onRelease finishes, draws and commits it before the reset.
 * Each committed stroke is kept as a Path copy with a Paint copy in parallel lists that
 * drawHistory replays and undo trims.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class PenTool extends BaseTool {

    private float lastX;
    private float lastY;
    Path path = null;
    public List<Path> paths = new ArrayList<Path>();

    public PenTool(int type, Paint paint) {
        super(type, paint);
        path = new Path();
    }

    @Override
    public void drawCurrent(Canvas cacheCanvas) {
        cacheCanvas.drawPath(path, paint);
    }

    @Override
    public void onPress(float x, float y, Canvas cacheCanvas) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void onMove(float x, float y, Canvas cacheCanvas) {
        //当滑动距离超过4时，才添加曲线段
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            // The control point is the previous accepted point, and the curve ends halfway to the
            // new one. For example, with last (0,0) and a touch at (10,4): 10 ≥ 4, so the curve
            // ends at (5,2) and (10,4) becomes the last point.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            //更新最后操作坐标，方便下次move事件绘制
            lastX = x;
            lastY = y;
        }
        if (cacheCanvas != null) {
            drawCurrent(cacheCanvas);
        }

    }

    @Override
    public void onRelease(float x, float y, Canvas cacheCanvas) {
        path.lineTo(lastX, lastY);
        if (cacheCanvas != null) {
            drawCurrent(cacheCanvas);
        }
        commit();
        path.reset();
    }

    @Override
    public void commit() {
        // Copies are needed because path is reset after commit and paint can still change later.
        paths.add(new Path(path));
        paints.add(new Paint(paint));
    }

    @Override
    public void drawHistory(Canvas cacheCanvas) {
        if (cacheCanvas == null) {
            return;
        }
        for (int i = 0, ii = paths.size(); i < ii; i++) {
            cacheCanvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean undo() {
        if (paths.size() > 0) {
            paths.remove(paths.get(paths.size() - 1));
            paints.remove(paints.get(paints.size() - 1));
            return true;
        } else {
            return false;
        }
    }
}
