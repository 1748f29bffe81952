/*
 * Keeps the tab row and the action buttons in step with the pager. onPageSelected marks the chosen
 * tab and shows only that page's buttons, and it also runs once from onCreate. Tab clicks move the
 * pager, and action clicks call into the fragment the adapter holds for that page. Back is offered
 * to the current page's fragment first.
 */
package com.quatatec.browser.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.bkhis.fragment.BookmarkFragment;
import com.quatatec.browser.bkhis.fragment.HistoryFragment;

/**
 * Bookmarks and history screen (MainActivity.openBookmarks): a pager with BookmarkFragment and
 * HistoryFragment, tabs above it and the page's actions below it.
 */
public class BHActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private HistoryBookmarkPageAdapter adapter;

    /**
     * onClick tells these views apart by identity.
     */
    private TextView bookmarkTab, historyTab, manageButton, clearTodayButton, clearAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bh);

        bookmarkTab = (TextView) findViewById(R.id.bh_tab_bookmark);
        historyTab = (TextView) findViewById(R.id.bh_tab_history);
        manageButton = (TextView) findViewById(R.id.bh_manage);
        clearTodayButton = (TextView) findViewById(R.id.bh_clear_today);
        clearAllButton = (TextView) findViewById(R.id.bh_clear_all);
        // One listener serves all five views; onClick routes each to its action.
        for (View v : new View[]{bookmarkTab, historyTab, manageButton, clearTodayButton, clearAllButton}) {
            v.setOnClickListener(this);
        }

        viewPager = (ViewPager) findViewById(R.id.bh_pager);
        adapter = new HistoryBookmarkPageAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // The listener fires only on later page changes, so the starting page's state is applied
        // here by hand.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        if (v == bookmarkTab) {
            viewPager.setCurrentItem(0);
        } else if (v == historyTab) {
            viewPager.setCurrentItem(1);
        } else if (v == manageButton) {
            ((BookmarkFragment) adapter.getItem(0)).openManageBookmarks();
        } else if (v == clearTodayButton) {
            ((HistoryFragment) adapter.getItem(1)).clearSelected();
        } else if (v == clearAllButton) {
            ((HistoryFragment) adapter.getItem(1)).clearAll();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has handled Back itself; only otherwise does the
        // default Back behaviour run.
        if (!adapter.getItem(viewPager.getCurrentItem()).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageSelected(int position) {
        bookmarkTab.setSelected(position == 0);
        historyTab.setSelected(position == 1);
        // Manage belongs to bookmarks and both clear buttons belong to history; for example,
        // position 1 hides manage and shows the two clear buttons.
        manageButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        clearTodayButton.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        clearAllButton.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
