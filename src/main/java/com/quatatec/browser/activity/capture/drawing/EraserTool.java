/*
 * Erases along a freehand path. The gesture builds a smoothed Path and draws it with a DST_OUT
 * paint, which clears the pixels it covers on the cache canvas. On release, copies of the path and
 * paint go into parallel lists for replay and undo. The eraser draws only with its own
 * eraserPaint, so setColor on the base paint does not change what it draws.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

public class EraserTool extends BaseTool {

    private float lastX;
    private float lastY;
    Path path = null;
    /**
     * Entry i of paths pairs with entry i of the inherited paints list.
     */
    public List<Path> paths = new ArrayList<Path>();
    Paint eraserPaint;

    public EraserTool(int type, Paint paint) {
        super(type, paint);
        path = new Path();

        eraserPaint = new Paint();
        eraserPaint.setColor(Color.WHITE);
        // DST_OUT keeps the destination only where the source is transparent, so strokes with this
        // opaque paint clear pixels instead of painting white.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(13);
    }

    @Override
    public void setStrokeWidth(int size) {
        super.setStrokeWidth(size);
        // Width must also go to eraserPaint, because only eraserPaint is used to draw the eraser.
        eraserPaint.setStrokeWidth(size);
    }

    @Override
    public void drawCurrent(Canvas cacheCanvas) {
        if (cacheCanvas != null) {
            cacheCanvas.drawPath(path, eraserPaint);
        }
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
        // Moves shorter than 4 pixels on both axes are ignored. Each curve uses the last accepted
        // point as its control and ends halfway to the new point.
        if (dx >= 4 || dy >= 4) {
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
        // The stroke is closed to the last accepted point; the release coordinates themselves are
        // not added.
        path.lineTo(lastX, lastY);
        drawCurrent(cacheCanvas);
        commit();
        path.reset();
    }

    @Override
    public void commit() {
        // Copies are stored because path is reset right after commit and eraserPaint's width can
        // still change.
        paths.add(new Path(path));
        paints.add(new Paint(eraserPaint));
    }


    @Override
    public void drawHistory(Canvas cacheCanvas) {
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
