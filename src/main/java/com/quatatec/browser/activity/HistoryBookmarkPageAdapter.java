/*
 * The pages are fragments rather than views. instantiateItem adds a page's fragment to the pager
 * container, or adopts the one the fragment manager restored under the same tag. finishUpdate then
 * runs the pending adds, so the fragment's view exists when isViewFromObject compares it. getItem
 * hands callers the same fragment objects that the pager shows.
 */
package com.quatatec.browser.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.caltanix.AppInjector;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.SettingRepository;
import com.quatatec.browser.bkhis.BaseFragment;
import com.quatatec.browser.bkhis.fragment.BookmarkFragment;
import com.quatatec.browser.bkhis.fragment.HistoryFragment;

/**
 * The two pages of BHActivity: bookmarks (0) and history (1). The fragments are platform
 * fragments, added to the pager once under the tag "bh:" + position and kept while it lives.
 */
public class HistoryBookmarkPageAdapter extends PagerAdapter {

    /**
     * This field and settings are filled by inject() inside the constructor.
     */
    public BrowserSettings browserSettings;

    public SettingRepository settings;

    private final FragmentManager fragmentManager;

    /**
     * Created up front; instantiateItem may swap an entry for a restored fragment, so getItem
     * gives the attached one only after that has run.
     */
    private final BaseFragment[] fragments = {new BookmarkFragment(), new HistoryFragment()};

    public HistoryBookmarkPageAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        AppInjector.getInstance().getComponent().inject(this);
    }

    public BaseFragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment restored by the fragment manager takes the place of the new one.
        Fragment restored = fragmentManager.findFragmentByTag("bh:" + position);
        if (restored != null) {
            // Replacing the entry keeps getItem pointing at the fragment that is actually
            // attached, not at the fresh instance that was never added.
            fragments[position] = (BaseFragment) restored;
        } else {
            fragmentManager.beginTransaction()
                    .add(container.getId(), fragments[position], "bh:" + position)
                    .commitAllowingStateLoss();
        }
        return fragments[position];
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        fragmentManager.executePendingTransactions();
    }

    /**
     * Empty: fragments are never removed, so both pages stay attached once created.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches only after finishUpdate has executed the add, because a fragment's view is null
        // before then.
        return ((Fragment) object).getView() == view;
    }
}
