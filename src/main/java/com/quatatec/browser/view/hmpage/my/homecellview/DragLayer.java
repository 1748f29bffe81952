/*
 * Shows a floating copy of a dragged cell above the grid, then moves it and drops it. startDrag
 * takes a snapshot of the cell's wrapper and shows it in one reused overlay ImageView, enlarged by
 * 10%, and records where the drag started. onDrag moves that copy by offsets measured from the
 * start. stopDrag either hides the copy at once, or animates it onto a target point and only then
 * calls the DragController's onDragEnd. Call startDrag before onDrag or stopDrag, because it
 * stores the origin they use, and call setDragController before stopDrag.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DragLayer extends FrameLayout {

    /**
     * A single overlay view, created once in the constructor and reused for every drag; it stays
     * invisible between drags.
     */
    private ImageView mDragView;
    /**
     * 10% of the snapshot width; half of it is subtracted on both axes so the enlarged copy
     * spreads evenly around the cell.
     */
    private float mWidthDelta;
    /**
     * Where the copy was placed when the drag began; onDrag adds its offsets to this point, not to
     * the current position.
     */
    private float mOriX;
    private float mOriY;
    private DragController mDragController;
    private int mImageTop;
    private int mImageLeft;

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Added as a child once here, so each drag only changes its image, size, position and
        // visibility.
        mDragView = new ImageView(getContext());
        mDragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mDragView.setVisibility(INVISIBLE);
        addView(mDragView);
    }


    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }


    public void startDrag(CellItemView cell, int touchX, int touchY) {
        View wrapper = cell.mWrapper;

        mDragView.setVisibility(VISIBLE);
        cell.mTitleView.setVisibility(GONE);

        // The old cache is discarded first so the snapshot shows the wrapper as it looks now;
        // caching is switched off again once the bitmap is taken.
        wrapper.destroyDrawingCache();
        wrapper.setDrawingCacheEnabled(true);
        Bitmap cachedBitmap = wrapper.getDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(cachedBitmap);
        wrapper.setDrawingCacheEnabled(false);


        // For example, a 200×180 snapshot gives a 220×198 overlay, and widthDelta 20 shifts it 10
        // px left and 10 px up.
        int newDragW = (int) ((double) bitmap.getWidth() * 1.1);
        int newDragH = (int) ((double) bitmap.getHeight() * 1.1);

        BitmapDrawable drawable = (BitmapDrawable) cell.mImageView.getDrawable();

        mDragView.setImageBitmap(bitmap);
        LayoutParams params = (LayoutParams) mDragView.getLayoutParams();
        params.width = newDragW;
        params.height = newDragH;
        mDragView.setLayoutParams(params);

        float widthDelta = bitmap.getWidth() * 0.1f;

        // The wrapper's offset is kept so stopDrag can place the drop with the same formula
        // startDrag used for the pickup.
        mImageTop = wrapper.getTop();
        mImageLeft = wrapper.getLeft();

        float initX = touchX + wrapper.getLeft() - widthDelta / 2;
        float initY = touchY + wrapper.getTop() - widthDelta / 2;

        mOriX = initX;
        mOriY = initY;

        mWidthDelta = widthDelta;


        mDragView.setX(mOriX);
        mDragView.setY(mOriY);

        // Grows the copy from 90% to full size over 300 ms as a pickup cue.
        ScaleAnimation animation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.ABSOLUTE, mOriX+newDragW / 2, Animation.ABSOLUTE, mOriY+newDragH/2);
        animation.setDuration(300);
        mDragView.startAnimation(animation);



    }


    public void onDrag(float offsetX, float offsetY) {
        float newX = mOriX + offsetX;
        float newY = mOriY + offsetY;
        // Only the top edge is clamped; the copy can still move past the other edges.
        if (newY < 0) {
            newY = 0;
        }
        mDragView.setX(newX);
        mDragView.setY(newY);
    }

    public void stopDrag(int x, int y) {
        // (-1, -1) means there is no drop target, so the copy disappears without any animation.
        if (x == -1 && y == -1) {
            mDragController.onDragEnd();
            mDragView.setVisibility(INVISIBLE);
        } else {


            Log.i("", " draglayer x:" + x + ":y:" + y);
            Log.i("", " draglayer mx:" + mDragView.getX() + ":my:" + mDragView.getY());


            AnimationSet set = new AnimationSet(false);
            // The end point repeats startDrag's placement for a touch at (x, y); for example,
            // x=100, current getX()=250, mImageLeft=30 and mWidthDelta=20 give dX = -150 + 30 - 10
            // = -130.
            int dX = (int) ((x - mDragView.getX()) + mImageLeft - mWidthDelta/2f);
            int dY = (int) ((y - mDragView.getY()) + mImageTop - mWidthDelta/2f);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dY);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDragController.onDragEnd();
                    mDragView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            set.addAnimation(translateAnimation);

            // Shrinks to 90% during the slide, with the pivot at the drop position plus half the
            // overlay's size.
            float centerX = x + mImageLeft - mWidthDelta/ 2f + mDragView.getWidth() / 2;
            float centerY = y + mImageTop - mWidthDelta/ 2f + mDragView.getHeight() / 2;
            ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
            set.addAnimation(animation);

            set.setDuration(300);
            mDragView.startAnimation(set);


        }
    }
}
