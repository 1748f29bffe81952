/*
 * Scroll view that lays out one row per adapter entry in an inner LinearLayout and lets rows be
 * swiped away through DragHelper, acting as its DragCallback. bind registers an observer so each
 * adapter change rebuilds the rows through refreshItems; the container is found in
 * onFinishInflate, so bind needs the view inflated first. findDraggableView records the touched
 * row in selectedIndex, which onDismiss and removeViewInLayout then use to find the adapter entry
 * and report the deletion to the TabBarListener. onMeasure caps the height at 70% of the display
 * height.
 */
package com.quatatec.browser.view.tab.impl;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quatatec.browser.R;
import com.quatatec.browser.view.tab.TabInfo;

public class PopDeskListView extends ScrollView implements DragHelper
        .DragCallback {
    private TabBarListener deskListener = null;
    private LinearLayout itemContainer;
    private DeskAdapter adapter;
    private DragHelper dragHelper;
    /**
     * Child index of the row last found under a touch; -1 until the first hit.
     */
    private int selectedIndex = -1;


    public PopDeskListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        final float density = getResources().getDisplayMetrics().density;
        final float touchSlop = ViewConfiguration.get(context)
                .getScaledPagingTouchSlop();
        dragHelper = new DragHelper(0, this, density, touchSlop);
    }

    public void bind(DeskAdapter adapter, TabBarListener listener) {
        this.adapter = adapter;
        deskListener = listener;
        // Both callbacks rebuild the rows; refreshItems also runs at once so the list matches the
        // adapter without waiting for a change.
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshItems();
            }

            @Override
            public void onInvalidated() {
                refreshItems();
            }
        });
        refreshItems();
    }

    private int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full display height in pixels, read again on each measure pass.
        return manager.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Example: on a 2000 px display desireHeight is 1400; an EXACTLY or UNSPECIFIED size of
        // 1800 drops to 1400 with its mode kept, an AT_MOST limit of 1800 becomes AT_MOST 1400,
        // and sizes at or below 1400 pass unchanged.
        int desireHeight = (int) (getScreenHeight(getContext()) * 0.7);

        int measuredMode = MeasureSpec.getMode(heightMeasureSpec);

        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (measuredMode == MeasureSpec.EXACTLY && !(measuredHeight <= desireHeight)) {
            measuredHeight = desireHeight;
        }

        if (measuredMode == MeasureSpec.UNSPECIFIED && !(measuredHeight <= desireHeight)) {
            measuredHeight = desireHeight;
        }

        int heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, measuredMode);
        if (measuredMode == MeasureSpec.AT_MOST && !(measuredHeight <= desireHeight)) {
            heightSpec = MeasureSpec.makeMeasureSpec(desireHeight, measuredMode);
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void removeViewInLayout(View view) {
        // Instead of detaching the child, this reports the tab at selectedIndex as deleted,
        // refreshes the adapter and animates the view back to offset 0; it needs a prior hit in
        // findDraggableView and does not remove the adapter entry itself.
        TabInfo tabinfo = (TabInfo) adapter.getItem(selectedIndex);
        deskListener.onDeskDeleted(tabinfo.id);
        adapter.notifyDataSetChanged();
        settleView(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DragHelper gets the first look; scrolling handles only what it does not claim.
        return dragHelper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dragHelper.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void settleView(View view) {
        dragHelper.animateTo(view, 0.0F);
    }

    @Override
    public View findDraggableView(MotionEvent event) {
        // Adds the scroll offsets so the touch point is compared with row bounds in content
        // coordinates.
        final float x = event.getX() + getScrollX();
        final float y = event.getY() + getScrollY();
        View draggingView = null;
        boolean foundDesk = false;
        int count = itemContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = itemContainer.getChildAt(i);
            // Rows hidden with GONE by refreshItems are skipped.
            if (v.getVisibility() != VISIBLE) {
                continue;
            }
            // Left and top edges are inclusive, right and bottom exclusive, so a point on a shared
            // edge hits only the lower row.
            if (!(x >= v.getLeft() && x < v.getRight())) continue;
            if (!(y >= v.getTop() && y < v.getBottom()))
                continue;
            foundDesk = true;
            draggingView = v;
            // This child index is used as the adapter position, which holds because refreshItems
            // adds rows in adapter order.
            selectedIndex = i;
            break;
        }
        return foundDesk ? draggingView : null;
    }

    @Override
    public View getDragHandle(View v) {
        return v.findViewById(R.id.content_item);
    }

    @Override
    public boolean canDrag(View v) {
        return true;
    }

    @Override
    public void onDragStart(View view) {
        // Keeps ancestors from intercepting the rest of the gesture once a drag begins.
        requestDisallowInterceptTouchEvent(true);
        view.setActivated(true);
    }

    @Override
    public void onDismiss(View view) {
        // The row is read before removal because removing the child shifts later indices.
        View selectedView = itemContainer.getChildAt(selectedIndex);
        itemContainer.removeView(view);
        // removeItem edits the shared tab list and the observer then rebuilds rows; the listener
        // gets the id from the row saved above.
        adapter.removeItem(adapter.getItem(selectedIndex));
        adapter.notifyDataSetChanged();
        if (selectedView instanceof PopDeskItemView) {
            int desk = ((PopDeskItemView) selectedView).itemData.id;
            deskListener.onDeskDeleted(desk);
        }
    }

    @Override
    public void onDragEnd(View view) {
        view.setActivated(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setScrollbarFadingEnabled(true);
        itemContainer = (LinearLayout) findViewById(R.id.linear_layout);
    }

    public void refreshItems() {
        // The container is cleared before rebuilding and stays empty when no adapter is bound.
        itemContainer.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View convertView = null;
            if (i < itemContainer.getChildCount()) {
                convertView = itemContainer.getChildAt(i);
                convertView.setVisibility(VISIBLE);
            }
            View v = adapter.getView(i, convertView, itemContainer);
            if (convertView == null) {
                //空method实现以取消所有专注点击
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                v.setSoundEffectsEnabled(false);
                itemContainer.addView(v);
            }
        }
        for (int i = adapter.getCount(); i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setVisibility(GONE);
        }

    }
}
