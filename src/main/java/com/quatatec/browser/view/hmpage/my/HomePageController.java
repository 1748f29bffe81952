/*
 * A lazily created, app-wide singleton that builds the home page views once and coordinates them.
 * It inflates a pager with two pages, the link view at index 0 and the cell grid at index 1, plus
 * a page indicator, and fills both from HomeCellManager. As the manager's CellChangeListener it
 * forwards cell additions and removals to the grid, and it tracks edit mode, turning pager swipes
 * off and on. Url loads go through whichever HomePageBase was last registered with setHomePage.
 */
package com.quatatec.browser.view.hmpage.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.quatatec.browser.R;
import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.data.HomePageEvent;
import com.quatatec.browser.view.hmpage.HomePageBase;
import com.quatatec.browser.view.hmpage.my.homecellview.CellItemInfo;
import com.quatatec.browser.view.hmpage.my.homecellview.HomePageCellView;
import com.quatatec.browser.view.hmpage.my.homelinkview.HomeYiDianPageLinkView;
import com.quatatec.browser.view.hmpage.my.homelinkview.LinkItemInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomePageController implements CellChangeListener {

    private View rootView;
    private Context context;
    private HomeViewPager viewPager;

    private CirclePageIndicator indicator;
    private HomeYiDianPageLinkView linkView;
    private HomePageCellView cellView;

    private HomeCellManager cellManager;
    private boolean linksReady;
    private List<LinkItemInfo> pendingLinks;

    private HomePageBase homePage;
    private boolean editing;

    private static HomePageController instance;

    public static HomePageController getInstance() {
        if (null == instance)
            instance = new HomePageController(SunApp.getAppContext());
        return instance;
    }

    /**
     * The manager and its listener are set up before initViews, which reads links and cells from
     * it.
     */
    private HomePageController(Context ctx) {
        context = ctx;

        cellManager = new HomeCellManager(context);
        cellManager.setListener(this);

        initViews();
    }

    public HomeCellManager getCellManager() {
        return cellManager;
    }

    public void setHomePage(HomePageBase base) {
        homePage = base;
    }

    public void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.homepage_layout, null);

        viewPager = (HomeViewPager) rootView.findViewById(R.id.hp_container);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        linkView = (HomeYiDianPageLinkView) LayoutInflater.from(context).inflate(R.layout.homepage_yidian_link, null);

        cellView = (HomePageCellView) LayoutInflater.from(context).inflate(R.layout.homepage_cell, null);

        // The order here fixes the indexes that HomePageDelegate.onFling and switchPage rely on: 0
        // is the link page, 1 the cell grid.
        List<View> pageViews = new ArrayList<>();
        pageViews.add(linkView);
        pageViews.add(cellView);

        HomePagerAdapter adapter = new HomePagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        List<LinkItemInfo> links = cellManager.getLinks();
        linkView.setHomePageController(this);
        linkView.loadData(links);

        List<CellItemInfo> cells = cellManager.getCells();
        cellView.setHomePageController(this);
        cellView.loadData(cells);
    }

    public View getRootView() {
        return rootView;
    }


    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    public void resumeCellEdit() {
        cellView.resumeEdit();
    }

    public void resumeLinkEdit() {
        linkView.resumeEdit();
    }

    /**
     * Leaves edit mode on both pages; the cell grid saves its order and turns pager swipes back on.
     */
    public void finishEdit() {
        resumeLinkEdit();
        resumeCellEdit();
    }

    /**
     * While editing, pager swipes are off and HomePageDelegate.onFling consumes every swipe.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        // Entering edit mode posts a HomePageEvent with value 22; leaving it posts nothing and
        // only re-enables swipes.
        if (this.editing) {
            viewPager.disableSwipe();
            HomePageEvent counter = new HomePageEvent();
            counter.setValue(22);
            EventBus.getDefault().post(counter);
        } else
            viewPager.enableSwipe();
    }

    public void openAddCellPage(String cellIds) {
        HomePageEvent counter = new HomePageEvent();
        // The pending group is stored before the event with value 33 is posted, so it is already
        // set when any subscriber runs.
        cellManager.setPendingGroup(cellIds);
        counter.setValue(33);
        EventBus.getDefault().post(counter);
    }

    public void loadUrl(String url) {
        // Needs a prior setHomePage, since homePage is dereferenced directly; the base then drops
        // null or empty urls.
        homePage.loadUrlInto(null, null, url);
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    public void addCell(CellItemInfo cellItemInfo) {
        cellView.addCell(cellItemInfo);
    }

    @Override
    public void deleteCell(CellItemInfo cellItemInfo) {
        cellView.deleteCell(cellItemInfo);
    }

    /**
     * Reloads the cells from the database into the grid, e.g. after the add-shortcut screen.
     */
    public void refresh() {
        cellManager.loadCells();
        cellView.loadData(cellManager.getCells());
    }

    public void refreshCells() {
        // Returns early if the grid has not been inflated.
        if (null == cellView)
            return;
        cellView.notifyDataSetInvalidated();
    }


    public void removeCell(CellItemInfo cellItemInfo) {
        cellManager.removeCell(cellItemInfo);
    }

    public void switchPage() {
        // Example: on page 1 next is 0, on page 0 next is 1; the move is animated.
        int next = viewPager.getCurrentItem() == 0 ? 1 : 0;
        viewPager.setCurrentItem(next, true);
    }

    public void relayoutAll() {
        // linksReady is cleared here and set again by showLinks, which also hands any pendingLinks
        // to the link view and clears them.
        linksReady = false;
        linkView.relayout();
        cellView.relayout();
    }

    public void showLinks() {
        linksReady = true;
        if (null != pendingLinks) {
            linkView.loadData(pendingLinks);
            pendingLinks = null;
        }
    }

    public void refreshLinks() {
        cellManager.refreshLinks();
        linkView.reloadLinkData(cellManager.getLinks());
    }

    /**
     * Does the same as refreshLinks; info is not used.
     */
    public void onLinksChanged(String info) {
        cellManager.refreshLinks();
        linkView.reloadLinkData(cellManager.getLinks());
    }
}
