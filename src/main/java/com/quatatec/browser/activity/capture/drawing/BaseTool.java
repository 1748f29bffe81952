/*
 * Base for the capture drawing tools. A gesture runs onPress, then onMove any number of times,
 * then onRelease, which draws the finished shape on the cache canvas, calls the subclass commit to
 * record it, and resets the working points. Subclasses keep each committed shape with a snapshot
 * of its paint, so drawHistory can replay every shape and undo can drop the newest one.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTool {
    protected Paint paint;

    /**
     * These are parallel history lists: entry i of startPoints, endPoints and paints describes one
     * committed shape, so they must grow and shrink together.
     */
    public List<PointF> startPoints = new ArrayList<>();
    public List<PointF> endPoints = new ArrayList<>();
    public List<Paint> paints = new ArrayList<>();

    public PointF startPoint, endPoint;
    public int type;

    public BaseTool(int type, Paint paint) {
        this.type = type;
        this.paint = paint;
    }

    /**
     * 将两个点重置为新的原点
     */
    public void resetPoints() {
        // New objects are made rather than zeroing the old ones, because commit may have stored
        // the old references in the history lists.
        startPoint = new PointF(0, 0);
        endPoint = new PointF(0, 0);
    }

    /**
     * 获取画笔
     *
     * @return
     */
    public Paint getPaint() {
        return this.paint;
    }

    /**
     * 设置颜色
     *
     * @param col
     */
    public void setColor(int col) {
        this.paint.setColor(col);
    }

    /**
     * 设置笔触大小
     *
     * @param size
     */
    public void setStrokeWidth(int size) {
        this.paint.setStrokeWidth(size);
    }

    /**
     * 触摸手势方法，按下笔，
     *
     * @param x
     * @param y
     * @param cacheCanvas
     */
    public void onPress(float x, float y, Canvas cacheCanvas) {
        resetPoints();
        startPoint.x = x;
        startPoint.y = y;
    }

    /**
     * 触摸手势方法，移动笔，更新终点
     *
     * @param x
     * @param y
     * @param cacheCanvas
     */
    public void onMove(float x, float y, Canvas cacheCanvas) {
        endPoint.x = x;
        endPoint.y = y;
    }

    /**
     * 通过画笔将图设置到画布上
     *
     * @param x
     * @param y
     * @param cacheCanvas
     */
    public void onRelease(float x, float y, Canvas cacheCanvas) {
        endPoint.x = x;
        endPoint.y = y;
        // Without a canvas the shape is not drawn, but commit still records it.
        if (cacheCanvas != null) {
            drawCurrent(cacheCanvas);
        }
        commit();
        resetPoints();
    }

    /**
     * 将当前几何图形的点信息放入集合
     */
    public abstract void commit();

    /**
     * 根据历史记录绘画
     *
     * @param cacheCanvas
     */
    public abstract void drawHistory(Canvas cacheCanvas);


    public abstract void drawCurrent(Canvas cacheCanvas);

    /**
     * 撤销最后一条记录
     */
    public boolean undo() {
        // Drops the newest entry from each parallel list, and returns false without changing
        // anything when the history is empty.
        if (startPoints.size() > 0) {
            startPoints.remove(startPoints.size() - 1);
            endPoints.remove(endPoints.size() - 1);
            paints.remove(paints.get(paints.size() - 1));
            return true;
        } else {
            return false;
        }
    }
}
