/*
 * Overlay for choosing a rectangular crop region: it dims everything outside the box, outlines the
 * box and draws L-shaped corner handles. On ACTION_DOWN the touch is classified, using a 35px band
 * around each edge, as moving the whole box, one edge or a corner. The offset between the finger
 * and the grabbed edge is recorded, and the code then falls into ACTION_MOVE, which applies the
 * new position clamped to the view bounds and to a 140px minimum side. getCropRect reports the box
 * in this view's coordinates.
 */
package com.quatatec.browser.activity.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;

class CropView extends View {   

    /**
     * Edges of the selection in this view's pixel coordinates, as returned by getCropRect.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropRight = 0;
    private int cropBottom = 0;

    /**
     * Distance from the finger to the grabbed edge at ACTION_DOWN; subtracting it on move stops
     * the edge from jumping to the finger. With the left edge at 180 and a touch at 200 the offset
     * is 20, so dragging to 300 puts the edge at 280.
     */
    float dragOffsetX = 0, dragOffsetY = 0;

    float downX = 0, downY = 0;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; a corner sets two flags at once, one horizontal
     * and one vertical.
     */
    boolean movingBox = false; // whole selection window
    boolean movingLeft = false; //l-r size
    boolean movingRight = false; // r-l size
    boolean movingTop = false; // t-b size
    boolean movingBottom = false; //b-t size
    Paint maskPaint = new Paint(); //mask out around selection
    Paint borderPaint = new Paint();// selection border
    Paint handlePaint = new Paint();// corner handles
    private int lineColor;

    private Context context=null;

    /**
     * Sizes given to the constructor, not measured ones; they bound the clamping and the mask.
     */
    private int viewHeight; 
    private int viewWidth;

    CropView(final Context context, final int viewWidth, final int viewHeight){
        super(context);
        this.context = context;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
       
        // The box starts as a square from 1/6 to 5/6 of the width, centred vertically. For
        // 1080x1920 that is left 180, right 900, side 720, top (1920-720)/2 = 600 and bottom 1320.
        cropLeft = this.viewWidth / 6;
        cropRight = this.viewWidth * 5 / 6;
        cropTop = (this.viewHeight - (cropRight - cropLeft)) / 2;
        cropBottom = cropTop + (cropRight - cropLeft);

        lineColor = context.getResources().getColor(R.color.skin_capture_line_color);
        // The skin manager's color is the value kept, replacing the resource color read just
        // above.
        lineColor = SkinManager.getInstance().getResourceManager().getColor("skin_capture_line_color");
    }


    /* DIMENSIONS
    * CORNER / EDGE RECOGNITION AREA
    * - 35
    * 
    * MINIMUM DIMENSION
    * - 140
    * 
    * INITIAL CROP BOX
    * - 1/6 to 5/6 of the width, a square centered vertically
    * 
    * CROP CORNER ICON
    * - 6 dp thick
    * - 10 dp long
    * 
    * CROP OUTLINE
    * - 1.5 dp
    * 
    */

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getRawX(); 
        float y = event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Classification uses view-relative coordinates, the same space as the crop edges.
                downX= event.getX();
                downY= event.getY();

                // Flags left over from an earlier gesture are cleared before the new touch is
                // classified.
                movingBox = false;
                movingLeft = false;
                movingRight = false;
                movingTop = false;
                movingBottom = false;

                // check inside box
                if (downX < cropRight - 35 && downX > cropLeft + 35 && downY < cropBottom - 35 && downY > cropTop + 35) {
                    // Reached only when the touch lies more than 35px inside all four edges, for
                    // example 215 < x < 865 for a box from 180 to 900.
                    movingBox = true;
                    dragOffsetX = downX - cropLeft;
                    dragOffsetY = downY - cropTop;
                } else if ((downX > cropLeft - 35 && downX < cropLeft + 35)) { // cheks if user clicked on l region
                    // The left band reaches 35px either side of the edge. Within it, a touch near
                    // the top or bottom grabs that corner, and one between them grabs the edge. A
                    // touch in the band beyond both corners grabs nothing. At the 140px minimum
                    // width the left and right 70px bands cannot overlap.
                    if (downY > cropTop - 35 && downY < cropTop + 35) { //top left corner
                        movingLeft = true;
                        dragOffsetX = downX - cropLeft;
                        movingTop = true;
                        dragOffsetY = downY - cropTop;
                    } else if (downY > cropBottom - 35 && downY < cropBottom + 35) { // bot left corner
                        movingLeft = true;
                        dragOffsetX = downX - cropLeft;
                        movingBottom = true;
                        // A bottom corner measures its offset from cropBottom, because that is the
                        // edge the move will set.
                        dragOffsetY = downY - cropBottom;
                    } else if (downY > cropTop && downY < cropBottom) { // straight left
                        movingLeft = true;
                        dragOffsetX = downX - cropLeft;
                    }

                    // right
                } else if ((downX > cropRight - 35 && downX < cropRight + 35)) {
                    // The right band mirrors the left one, with offsets measured from cropRight.
                    if (downY > cropTop - 35 && downY < cropTop + 35) { //topright corner
                        dragOffsetX = downX - cropRight;
                        movingRight = true;
                        movingTop = true;
                        dragOffsetY = downY - cropTop;
                    } else if (downY > cropBottom - 35 && downY < cropBottom + 35) { //botright corner
                        dragOffsetX = downX - cropRight;
                        movingRight = true;
                        movingBottom = true;
                        dragOffsetY = downY - cropBottom;
                    } else if (downY > cropTop && downY < cropBottom) { // straight right
                        dragOffsetX = downX - cropRight;
                        movingRight = true;
                    }
                    // top
                } else if (downY > cropTop - 35 && downY < cropTop + 35) {
                    // Top and bottom bands count only between the left and right edges, since the
                    // corners were already matched above.
                    if (downX > cropLeft && downX < cropRight) {
                        movingTop = true;
                        dragOffsetY = downY - cropTop;
                    }
                    // bottom
                } else if (downY > cropBottom - 35 && downY < cropBottom + 35) {
                    if (downX > cropLeft && downX < cropRight) {
                        movingBottom = true;
                        dragOffsetY = downY - cropBottom;
                    }
                }

                // fall through: the new touch position is applied right away
            case MotionEvent.ACTION_MOVE:
                // The whole box keeps its width and height, and each axis is clamped at 0 and then
                // shifted back inside the view. With height 720 and viewHeight 1920, a finger
                // asking for top 1400 gives bottom 2120, so bottom becomes 1920 and top 1200.
                if (movingBox) {

                    int width = cropRight - cropLeft;
                    int height = cropBottom - cropTop;

                    cropTop = (int) (event.getY() - dragOffsetY);
                    if (cropTop < 0) {
                        cropTop = 0;
                    }
                    cropBottom = cropTop + height;
                    if (cropBottom > viewHeight) {
                        cropBottom = viewHeight;
                        cropTop = cropBottom - height;
                    }

                    cropLeft = (int) (event.getX() - dragOffsetX);
                    if (cropLeft < 0) {
                        cropLeft = 0;
                    }
                    cropRight = cropLeft + width;
                    if (cropRight > viewWidth) {
                        cropRight = viewWidth;
                        cropLeft = cropRight - width;
                    }

                }
                // Clamping to 0 comes first; otherwise the edge is held 140px from the opposite
                // one. With right at 900 and the finger asking for left 800, the box would be 100
                // wide, so left becomes 760.
                if (movingLeft) {
                    cropLeft = (int) (event.getX() - dragOffsetX);
                    if (cropLeft < 0) {
                        cropLeft = 0;
                    } else if (cropRight - cropLeft < 140) {
                        cropLeft = cropRight-140;
                    }
                }
                // The same rule applied to the right edge: capped at viewWidth, otherwise kept at
                // least 140px right of the left edge.
                if (movingRight) {
                    cropRight = (int) (event.getX() - dragOffsetX);
                    if (cropRight > viewWidth) {
                        cropRight = viewWidth;
                    } else if (cropRight - cropLeft < 140) {
                        cropRight = cropLeft + 140;
                    }
                }
                // Vertical edges follow the same pattern against 0 and viewHeight, so a corner
                // drag applies one horizontal and one vertical rule.
                if (movingTop) {
                    cropTop = (int) (event.getY() - dragOffsetY);
                    if (cropTop < 0) { 
                        cropTop = 0;
                    } else if (cropBottom - cropTop < 140) {
                        cropTop = cropBottom - 140;
                    }
                }
                if (movingBottom) {
                    cropBottom = (int) (event.getY() - dragOffsetY);
                    if (cropBottom > viewHeight) { 
                        cropBottom = viewHeight;
                    } else if (cropBottom - cropTop < 140) {
                        cropBottom = cropTop + 140;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // Releasing ends the drag; the next ACTION_DOWN must classify the touch again.
                movingBox = false;
                movingLeft = false;
                movingRight = false;
                movingTop = false;
                movingBottom = false;
                break;
            default:
                break;
        }

        invalidate();

        // Returning false on ACTION_DOWN when nothing was grabbed means Android sends no later
        // events of that gesture to this view.
        return movingBox || movingLeft || movingRight || movingTop || movingBottom;
    }

    /**
     * A new Rect on each call, so callers may change it without moving the box.
     */
    public Rect getCropRect() {
        return new Rect(this.cropLeft, this.cropTop, this.cropRight, this.cropBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //mask
        maskPaint.setStyle(Paint.Style.FILL);
        // Black at alpha 160 of 255 darkens the area outside the box while keeping it visible.
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(160);

        // The top and bottom strips span the full width, and the side strips cover only the rows
        // between them, so no area is darkened twice.
        canvas.drawRect(0f, 0f, this.viewWidth, cropTop, maskPaint); //top
        canvas.drawRect(0f, cropBottom, this.viewWidth, this.viewHeight, maskPaint); //bottom
        canvas.drawRect(0f, cropTop, cropLeft, cropBottom, maskPaint); //left
        canvas.drawRect(cropRight, cropTop, this.viewWidth, cropBottom, maskPaint); //right

        // crop
        borderPaint.setStyle(Paint.Style.STROKE);
        // The outline is 1.5dp wide, converted to pixels with the display density.
        float thickness = dpToPx(context,1.5f); //dp
        borderPaint.setStrokeWidth(thickness);
        borderPaint.setColor(lineColor);
        canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, borderPaint);
        
        // handles
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handlePaint.setStrokeWidth(dpToPx(context,6.0f)); //6dp
        handlePaint.setColor(lineColor);
        
        float length = dpToPx(context,10.0f); //10dp
        // Each handle line reaches half the handle thickness past the corner, so the two arms of
        // each L meet squarely. At density 2, mthick is 12.5 and each line overshoots by 6.25px.
        float mthick = dpToPx(context, 6.0f);
        canvas.drawLine(cropLeft, cropTop -mthick/2, cropLeft, cropTop+length, handlePaint); // tl top left
        canvas.drawLine(cropLeft-mthick/2, cropTop, cropLeft+length, cropTop, handlePaint); // tl left clockwise
        canvas.drawLine(cropRight, cropTop - mthick/2, cropRight, cropTop+length, handlePaint); //tr top right
        canvas.drawLine(cropRight+mthick/2, cropTop, cropRight -length, cropTop, handlePaint); //tr right clock
        canvas.drawLine(cropRight, cropBottom+mthick/2, cropRight, cropBottom-length, handlePaint); //br bot right
        canvas.drawLine(cropRight+mthick/2, cropBottom, cropRight-length, cropBottom, handlePaint); //br bot clock
        canvas.drawLine(cropLeft, cropBottom+mthick/2, cropLeft, cropBottom-length, handlePaint); //bl bot left
        canvas.drawLine(cropLeft-mthick/2, cropBottom, cropLeft+length, cropBottom, handlePaint); // bl bot clock
    }

	public float dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Returns dp x density + 0.5 as a float, with no truncation: 1.5dp at density 3 gives 5.0,
        // and 6dp at density 2 gives 12.5.
        return (dp * scale + 0.5f);
    }
}
