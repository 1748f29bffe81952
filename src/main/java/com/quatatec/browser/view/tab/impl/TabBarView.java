/*
 * Controller for the popup tab list: it inflates the container layout, wires the PopDeskListView
 * to a DeskAdapter, shows and hides the panel with slide animations, and routes row and toolbar
 * events to a TabBarListener. setListener must be called before setTabs, because setTabs hands the
 * listener held at that moment to the list view, and setTabs must run before highlightItem or
 * updateItem can find rows. Rows are located by the tab id stored as each row's tag in the inner
 * LinearLayout. While the panel is showing, touches reaching the window view are consumed, and a
 * press outside both the panel and the bottom bar reports an outside touch.
 */
package com.quatatec.browser.view.tab.impl;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.util.DensityUtils;
import com.quatatec.browser.util.ListViewTweaks;
import com.quatatec.browser.view.tab.TabInfo;

import java.util.ArrayList;

public class TabBarView implements View.OnClickListener, View.OnTouchListener, PopDeskItemView.ItemOperateListener {
    private Context context = null;
    private MainActivity activity = null;
    private View windowView = null;
    private View menuContainer = null;
    private PopDeskListView listView = null;
    private DeskAdapter adapter = null;
    private TabBarListener listener = null;
    private int screenHeight = 0;
    private LinearLayout itemContainer = null;
    private int activeTabId = -1;
    private PopDeskItemView activeItemView = null;//当前激活的书签
    private View anchorView;
    private boolean animated;

    public TabBarView(MainActivity act) {
        context = act;
        this.activity = act;
        // Failures in inflation or metric reads are swallowed, leaving the fields null and
        // screenHeight 0.
        try {
            initContainer(this.activity);

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // screenHeight feeds the auto-scroll threshold in showWithAnimation.
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
        }
    }

    private void initContainer(Context context) {
        LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; getView returns this root for the caller to place.
        windowView = infl.inflate(R.layout.pop_desks_window_container, null);
        // This touch listener carries the outside-press dismissal in onTouch.
        windowView.setOnTouchListener(this);

        menuContainer = windowView.findViewById(R.id.pop_menu_container);
        listView = (PopDeskListView) windowView.findViewById(R.id.menu_content_list);
        // Looked up by the same id PopDeskListView uses for its rows; findItemView and indexOfItem
        // search it.
        itemContainer = (LinearLayout) windowView.findViewById(R.id.linear_layout);
        windowView.findViewById(R.id.toolbar_new_desk).setOnClickListener(this);
        SkinManager.getInstance().applySkin(windowView);
    }

    private int getPopHeight() {
        // Measured height, so it is 0 before the first measure pass and the slides then have no
        // travel.
        int height = menuContainer.getMeasuredHeight();

        Log.d("PopDesksWindow", "getPopHeight " + height);
        return height;
    }

    public View getView() {
        return windowView;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Hides the list, sliding it out when set animated.
     */
    public void hide() {
        hide(animated);
    }

    public boolean isShowing() {
        // The menu container's visibility, not the window view's, decides whether the panel counts
        // as showing.
        return menuContainer.getVisibility() != View.GONE;
    }

    public void hide(boolean animate) {
        try {
            // The mask is hidden before either path, so it disappears at once even while the slide
            // runs.
            activity.setPopMaskVisible(false);
            if (!animate) {
                windowView.setVisibility(View.GONE);
                menuContainer.setVisibility(View.GONE);
            } else {
                hideWithAnimation();
            }
        } catch (Exception e) {
        }
    }

    private void hideWithAnimation() {
        activity.setPopMaskVisible(false);
        int height = getPopHeight();
        // Slides the panel down by its own height over 120 ms while a 100 ms fade runs on the
        // whole window; both views go GONE only when the slide ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
        animation.setDuration(120);

        final Animation alphaAnimation = new AlphaAnimation(0.8f, 0f);
        alphaAnimation.setDuration(100);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                windowView.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                windowView.setVisibility(View.GONE);
                menuContainer.setVisibility(View.GONE);
            }
        });
        menuContainer.startAnimation(animation);
    }

    public void showWithAnimation() {
        int height = getPopHeight();
        windowView.setVisibility(View.VISIBLE);
        menuContainer.setVisibility(View.VISIBLE);

        // Views become visible before the slide so the panel starts one panel height below and
        // moves up; fill-after holds the end position until onAnimationEnd clears the animation.
        TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
        animation.setInterpolator(new DecelerateInterpolator(0.7f));
        animation.setDuration(100);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activity.setPopMaskVisible(true);
                if (adapter == null || listView == null) {
                    return;
                }

                //激活的选项卡位置较低时，将列表滚动到该位置

                int rowCount = indexOfItem(activeTabId) + 3;
                // Example: active row at index 10 gives rowCount 13; at 96 px per row that is 1248
                // px, above 0.85 × 1400 = 1190 on a 1400 px screen, so the list scrolls to 1248.
                // An unknown id gives index -1 and rowCount 2.
                int scrollHeight = rowCount * DensityUtils.dip2px(48);
                if (scrollHeight > screenHeight * 0.85) {
                    listView.scrollTo(0, scrollHeight);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuContainer.clearAnimation();
            }
        });
        menuContainer.startAnimation(animation);
    }


    public void setTabs(ArrayList<TabInfo> tabs) {
        if (adapter == null) {
            // The adapter is built once; later calls swap its list reference and bind again.
            adapter = new DeskAdapter(context, tabs);
        }

        adapter.tabs = tabs;
        adapter.setItemListener(this);
        listView.bind(adapter, listener);
        adapter.notifyDataSetChanged();
    }

    public void setListener(TabBarListener l) {
        listener = l;
    }

    @Override
    public void onItemClose(int tabId, int position) {
        // Removes the tagged row, then the adapter entry at the row's stored position, then
        // refreshes; the listener hears about the tab id last.
        View view = findItemView(tabId);
        if (view != null) {
            itemContainer.removeView(view);
        }
        adapter.removeItem(adapter.getItem(position));
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onDeskDeleted(tabId);
        }
    }

    private View findItemView(int tab) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View view = itemContainer.getChildAt(i);
            Object tag = view.getTag();
            // Tags are set by DeskAdapter.getView as the Integer tab id; rows without an Integer
            // tag are skipped.
            if (tag != null && tag instanceof Integer && ((Integer) tag).intValue() == tab) {
                return view;
            }
        }
        return null;
    }

    /**
     * Returns the child index of the first row tagged with the id, or -1 when none is.
     */
    private int indexOfItem(int tab) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View view = itemContainer.getChildAt(i);
            Object tag = view.getTag();
            if (tag != null && tag instanceof Integer && ((Integer) tag).intValue() == tab) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(int desk) {
        if (listener != null) {
            listener.onDeskSelected(desk);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the new-desk toolbar button is registered with this listener.
        if (v.getId() == R.id.toolbar_new_desk) {
            onNewDeskClicked();
        }
    }

    private void onNewDeskClicked() {
        if (listener != null) {
            listener.onNewDesk();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isShowing()) {
            //页签显示时消费触摸事件，按下位置在页签和锚点视图之外时关闭
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are screen-relative, matching getLocationOnScreen below.
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();

                int[] dskLocation = new int[2];
                if (menuContainer == null) {
                    return false;
                }
                menuContainer.getLocationOnScreen(dskLocation);
                int dsk_top = dskLocation[1];
                int dsk_left = dskLocation[0];
                // Right and bottom edges are the on-screen origin plus the view's width and
                // height.
                int dsk_right = dskLocation[0] + menuContainer.getRight() - menuContainer.getLeft();
                int dsk_bottom = dskLocation[1] + menuContainer.getBottom() - menuContainer.getTop();

                int[] location = new int[2];
                if (activity == null) {
                    return false;
                }
                anchorView = activity.bottomBarLayout;
                if(anchorView==null){
                    return false;
                }
                anchorView.getLocationOnScreen(location);//获取在整个屏幕的坐标
                int top = location[1];
                int bottom = location[1] + anchorView.getBottom() - anchorView.getTop();
                // A press inside the panel falls through to return true and is consumed; a press
                // within the bottom bar's vertical span returns false so the bar still gets it;
                // any other press calls onOutsideTouch and is consumed.
                if (rawY <= dsk_bottom && rawY >= dsk_top && rawX <= dsk_right && rawX >= dsk_left) {
                    //点击的为书签时不dismisspopwindow;
                } else if (rawY < bottom && rawY >= top) {
                    //点击的为地址栏时，不dismisspopwindow
                    return false;
                } else {
                    //其他点击都dismisspopwindow
                    if (listener != null) {
                        listener.onOutsideTouch();
                        ListViewTweaks.handleTouch(activity.getUrlInputView(), rawY);
                    }
                }
            }
            // Non-down events are consumed too while the panel is showing.
            return true;
        } else {
            return false;
        }
    }

    public void release() {
    }

    /**
     * activeTabId stores the tab id, not a row index. showWithAnimation maps it back to a row
     * through indexOfItem.
     */
    public void highlightItem(int desk) {
        View view = findItemView(desk);
        if (view != null && view instanceof PopDeskItemView) {
            PopDeskItemView item = (PopDeskItemView) view;
            item.highlight();
            activeItemView = item;
            activeTabId = desk;
        }
    }

    public void updateItem(int tab, String title, String url) {
        // Only the shown text changes; the adapter's TabInfo is not touched here, so a later
        // refresh redraws from whatever it holds.
        View view = findItemView(tab);
        if (view != null && view instanceof PopDeskItemView) {
            PopDeskItemView item = (PopDeskItemView) view;
            item.setTitleAndUrl(title, url);
        }

    }

    /**
     * Rebuilds the rows through the list view's observer; does nothing before setTabs.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
