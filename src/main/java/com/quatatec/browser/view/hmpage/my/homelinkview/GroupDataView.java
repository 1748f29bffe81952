/*
 * Draws one group of link titles as a grid on a canvas and turns taps on it into cell indexes.
 * setCellList picks the layout from the group id: five columns with icons for group 1, three
 * text-only columns otherwise. It also trims the list to whole rows and sets the view height.
 * onDraw lays out each cell from the same padding, cell width and row pitch that computeTouchArea
 * and invalidateWithTouch use, so the three must change together. A touch marks one cell,
 * highlights it after 300 ms and reports a tap to the LinkTouchListener; new touches are then
 * blocked for another 300 ms.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GroupDataView extends View {
    private int mGroupId;
    private int mColumnNum;
    private int mTextColor;
    private int mTouchColor;
    private int mBackgroundColor;
    /**
     * How many pixels a finger may move between down and up and still count as a tap.
     */
    private int mTouchSlop;
    private int mInitX;
    private int mInitY;
    private int mLastX;
    private int mLastY;
    private boolean isTouching;
    /**
     * Linear index (row * columns + column) of the cell under the current touch.
     */
    private int mTouchCell;
    final int textSize;
    final int iconTextSize;
    private int leftPadding;
    private int topPadding;
    private int bottomPadding;
    final float mDp;
    float mSp;
    private int mRowHeight;
    private List<LinkItemInfo> mCellList;
    private int contentWidth;
    final int mTextHeight;
    final int iconWidth;
    final int mIconRowHeight;
    final int inner;
    private boolean mHasIcon;
    /**
     * Set once the delayed highlight has been drawn, so ACTION_UP forces a highlight repaint only
     * when the delay has not done it yet.
     */
    private boolean mHighlighted;
    private int iconInner;
    private LinkTouchListener mTouchListener;
    /**
     * Cleared for 300 ms after each gesture ends; ACTION_DOWN is ignored during that time.
     */
    private boolean isTouchAllowed = true;


    public GroupDataView(Context context) {
        this(context, null);
    }

    public GroupDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = 50;
        mColumnNum = 4;
        mTextColor = Color.BLACK;
        mBackgroundColor = Color.WHITE;
        mTouchColor = 0xFF2D96DD;
        iconTextSize = 11;
        textSize = 14;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.mDp = metrics.density;
        // Sizes are dp values scaled by screen density; at density 3, for example, the icon row is
        // 210 px.
        mTextHeight = (int) (30f * mDp);
        mIconRowHeight = (int) (70f * mDp);
        mSp = metrics.scaledDensity;
        leftPadding = (int) (16f * mDp);
        topPadding = (int) (24f * mDp);
        bottomPadding = 0;
        iconWidth = (int) (40f * mDp);
        inner = (int) (5f * mDp);
        setBackgroundColor(mBackgroundColor);
        iconInner = (int) (16 * mDp);
    }

    /**
     * setCellList replaces the column count set here, so only the slop survives a later
     * setCellList call.
     */
    public void config(int touchSlop, int columnNum) {
        mTouchSlop = touchSlop;
        mColumnNum = columnNum;
    }

    public void setCellList(int groupId, List<LinkItemInfo> cellList) {
        mGroupId = groupId;
        // These assignments overwrite fields for good, e.g. topPadding stays 0 for this view once
        // a non-icon group is set.
        if (mGroupId == 1) {
            mColumnNum = 5;
            leftPadding = 0;
            mHasIcon = true;
            mRowHeight = mIconRowHeight;
        } else {
            topPadding = 0;
            mColumnNum = 3;
            mRowHeight = (int) (48 * mDp);
        }

        // Only complete rows are kept, e.g. 11 items in 5 columns keep 10; fewer than a row are all kept.
        int shouldCut = cellList.size() < mColumnNum ? cellList.size() : cellList.size() / mColumnNum * mColumnNum;
        mCellList = cellList.subList(0, shouldCut);
        // The view must already have layout params, because the height is written straight into
        // them.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int rowNum = (cellList.size() / mColumnNum);
        rowNum = rowNum == 0 && cellList.size() > 0 ? 1 : rowNum;
        if (mHasIcon) {
            // For example, 10 icon cells make 2 rows, so the height is 2 * (70 dp + 16 dp) + 24 dp
            // = 196 dp.
            layoutParams.height = rowNum * (mIconRowHeight + iconInner) + topPadding;
        } else {
            layoutParams.height = rowNum * mRowHeight + topPadding;
        }

        setLayoutParams(layoutParams);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Computed before the empty check so touch code has a cell width even when nothing is
        // drawn; for example, 1080 px wide, no padding and 5 columns give 216 px.
        contentWidth = (getWidth() - leftPadding * 2) / mColumnNum;
        if (mCellList == null || mCellList.size() == 0) {
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mTextColor);
        paint.setStrokeWidth(1);
        if (mHasIcon) {
            // Icon titles follow the user's font scale (sp); plain titles use dp and do not.
            paint.setTextSize(iconTextSize * mSp);
        } else {
            paint.setTextSize(textSize * mDp);
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;

        int rowNum = (mCellList.size() / mColumnNum);
        // fewer cells than a full row: lay them all out in a single row
        if (rowNum == 0 && mCellList.size() > 0) {
            mColumnNum = mCellList.size();
            rowNum = 1;
        }
        for (int i = 0; i < rowNum; i++) {
            int startY = topPadding + mRowHeight * i;
            if (mHasIcon) {
                // Icon rows have the extra iconInner gap between them, which matches
                // computeTouchArea and invalidateWithTouch.
                startY = topPadding + (mRowHeight + iconInner) * i;
            }
            for (int j = 0; j < mColumnNum; j++) {
                int startX = leftPadding + contentWidth * j;
                if (isTouching && (i * mColumnNum + j == mTouchCell)) {
                    Paint paintCell = new Paint();
                    paintCell.setColor(mTouchColor);
                    canvas.drawRect(new Rect(startX, startY, startX + contentWidth, startY + mRowHeight), paintCell);
                }
                String title = mCellList.get(i * mColumnNum + j).itemTitle;

                int titleLen = (int) paint.measureText(title);
                if (mHasIcon) {
                    int iconPadding = (int) (6f * mDp);
                    int iconHeight = mRowHeight - mTextHeight;
                    // In icon mode the row is 70 dp, so this is a box of about 40 × 40 dp, centred
                    // in the column 6 dp below the row top; the 30 dp band below it holds the
                    // title.
                    Rect iconRect = new Rect(startX + (contentWidth - iconWidth) / 2, startY + iconPadding, startX + (contentWidth - iconWidth) / 2 + iconWidth, startY + iconHeight + iconPadding);
                    if (mCellList.get(i * mColumnNum + j).itemIconBitmap != null) {

                        Bitmap itemIconBitmap = mCellList.get(i * mColumnNum + j).itemIconBitmap;
                        if (itemIconBitmap != null) {
                            canvas.drawBitmap(itemIconBitmap,
                                    null, iconRect, new Paint());
                        }
                    }

                    if (titleLen > contentWidth) {
                        // Estimates by proportion how many characters fit, then drops three more
                        // for the ellipsis; for example, a 20-character title measuring 400 px in
                        // a 200 px cell keeps 7 characters plus "...".
                        int shouldCut = contentWidth * title.length() / titleLen;
                        shouldCut = shouldCut > 3 ? shouldCut - 3 : shouldCut;
                        title = title.substring(0, shouldCut) + "...";
                        titleLen = (int) paint.measureText(title);
                    }
                    // Subtracting the negative ascent moves from the top of the text box down to
                    // its baseline, which centres the title in the band below the icon.
                    canvas.drawText(title, startX + (contentWidth - titleLen) / 2, (startY + iconHeight + iconPadding + (mTextHeight - textHeight) / 2 - fontMetrics.ascent), paint);
                } else {
                    if (titleLen > contentWidth) {
                        int shouldCut = contentWidth * title.length() / titleLen;
                        shouldCut = shouldCut > 3 ? shouldCut - 3 : shouldCut;
                        title = title.substring(0, shouldCut) + "...";
                        titleLen = (int) paint.measureText(title);
                    }
                    // Same centring as the icon case, but within the whole row height.
                    canvas.drawText(title, startX + (contentWidth - titleLen) / 2, (startY + (mRowHeight - textHeight) / 2 - fontMetrics.ascent), paint);
                }

            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!isTouching) {
                    break;
                }
                // Sliding onto another cell cancels the touch and repaints the old cell without
                // its highlight; ACTION_UP then ignores the gesture.
                int touchCell = computeTouchArea(currentX, currentY);
                if (touchCell == mTouchCell) {
                    break;
                }
                isTouching = false;
                invalidateWithTouch();
                break;
            case MotionEvent.ACTION_DOWN:
                // Ignored during the 300 ms block that resumeAsync starts after each gesture.
                if (!isTouchAllowed) {
                    break;
                }
                isTouching = true;
                mInitX = (int) event.getX();
                mInitY = (int) event.getY();
                mTouchCell = computeTouchArea(currentX, currentY);
                mHighlighted = false;
                highlightLater();
                break;
            case MotionEvent.ACTION_UP:
                if (!isTouching) {
                    break;
                }
                mLastX = (int) event.getX();
                mLastY = (int) event.getY();
                // A tap counts only when the finger moved less than the touch slop on both axes.
                if (checkValidTouch()) {
                    if (!mHighlighted) {
                        // A quick tap ends before the delayed highlight appears, so the highlight
                        // is drawn here as feedback before the listener runs.
                        invalidateWithTouch();
                    }
                    if (mTouchListener != null) {
                        mTouchListener.onTouch(mGroupId, mTouchCell);
                    }
                }
                resumeAsync();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!isTouching) {
                    break;
                }
                resumeAsync();
                break;
        }
        // Returning true for every action keeps the following MOVE, UP and CANCEL events coming to
        // this view.
        return true;
    }


    public void setCustomColor(int textColor, int cellTouchColor, int backgroundColor) {
        mTextColor = textColor;
        mTouchColor = cellTouchColor;
        setBackgroundColor(backgroundColor);
        invalidate();
    }

    /**
     * Repaints only the touched cell's box, using the same row pitch as onDraw, and onDraw then
     * checks isTouching to decide whether to show or erase the highlight.
     */
    void invalidateWithTouch() {
        int rowNum = (mCellList.size() / mColumnNum);
        int touchRow = mTouchCell / mColumnNum;
        int touchCol = mTouchCell - mColumnNum * touchRow;
        int startX = leftPadding + contentWidth * touchCol;
        int startY = topPadding + (mHasIcon ? mRowHeight + iconInner : mRowHeight) * touchRow;
        Rect rect = new Rect(startX, startY, startX + contentWidth, startY + mRowHeight);
        invalidate(rect);
    }

    /**
     * Returns a linear cell index (row * columns + column); a point in the side padding maps to
     * the nearest column.
     */
    int computeTouchArea(int x, int y) {
        // Example at density 3 in icon mode: contentWidth 216, topPadding 72 and a row pitch of
        // 210 + 48 = 258; a touch at (500, 400) gives column 2, row 1, index 7.
        int touchColumn = Math.min((x - leftPadding) / contentWidth, mColumnNum - 1);
        int touchRow = (y - topPadding) / (mHasIcon ? mRowHeight + iconInner : mRowHeight);
        return touchRow * mColumnNum + touchColumn;
    }

    boolean checkValidTouch() {
        return (Math.abs(mInitX - mLastX) < mTouchSlop) && Math.abs(mInitY - mLastY) < mTouchSlop;
    }

    private void highlightLater() {
        // The Handler is bound to the calling thread's looper; if the finger has lifted or left
        // the cell within 300 ms, nothing is highlighted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTouching) {
                    return;
                }
                mHighlighted = true;
                invalidateWithTouch();
            }
        }, 300);
    }

    private void resumeAsync() {
        // Posted so it runs after the current event is handled, including ACTION_UP's repaint and
        // listener call; it then clears the highlight and starts the 300 ms block.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                isTouching = false;
                invalidateWithTouch();
                isTouchAllowed = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTouchAllowed = true;
                    }
                }, 300);
            }
        });
    }

    public void setTouchListener(LinkTouchListener touchListener) {
        mTouchListener = touchListener;
    }
}
