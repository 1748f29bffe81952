/*
 * Serves a fixed list of prebuilt views as pages, each view acting as its own page key; the count
 * follows the list, which is held by reference.
 */
package com.quatatec.browser.view.hmpage.my;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomePagerAdapter extends PagerAdapter {

    List<View> views;

    @Override
    public int getCount() {
        return views.size();
    }

    public HomePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // MATCH_PARENT on both sides. The view must have no parent here, and destroyItem
        // detaches it.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position again rather than using object, which here is the same
        // view.
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
