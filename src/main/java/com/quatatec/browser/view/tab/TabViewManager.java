/*
 * Manages a full-screen tab bar overlay placed over the activity's content view. It fills the bar
 * with TabInfo entries copied from the desk's tabs and shows or hides it on request. The listener
 * reacts to the user's actions in the bar by selecting, closing or opening tabs through the desk
 * and browser controller, and posts a DeskEvent after most of them. Bus events about the desk and
 * tabs trigger a debounced reload of the list or an update of one item's title. create registers
 * the manager with the EventBus, and unregister undoes that.
 */
package com.quatatec.browser.view.tab;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.data.TabEvent;
import com.quatatec.browser.data.DeskEvent;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.tabs.TabModel;
import com.quatatec.browser.view.tab.impl.TabBarListener;
import com.quatatec.browser.view.tab.impl.TabBarView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabViewManager {


    private TabBarView tabBarView=null;
    /**
     * True between showTabsNow and hideTabs; refreshTabs updates the bar view only while it is
     * set.
     */
    private boolean active;
    /**
     * Set by hideTabs and cleared by showTabsNow; while set, onOutsideTouch does nothing unless no tabs
     * remain.
     */
    private boolean hidden=false;
    /**
     * Root view of the bar; attachView re-adds it or moves it to the top of the container.
     */
    private View tabBarRoot=null;
    private ViewGroup container;

    /**
     * Filled lazily from the desk by getTabModel; it stays null until the desk exists.
     */
    private TabListAdapter tabModel;
    private TabBarListener tabBarListener =new TabBarListener() {

        @Override
        public void onDeskSelected(int id) {
            selectTab(id);
            // No more tabs?
            if (mainActivity.getDesk().getCount()<=0) {
                onOutsideTouch();
            }
            syncCurrentTab();
            EventBus.getDefault().post(new DeskEvent(1006));
	    scheduleRefresh();
        }

        @Override
        public void onDeskDeleted(int id) {
            // Unlike selection, deletion does not call scheduleRefresh itself.
            hideTabs(false);
            closeTab(id);
            EventBus.getDefault().post(new DeskEvent(1006));
        }

        @Override
        public void onOutsideTouch() {
            int count = mainActivity.getDesk().getCount();
            // Acts when the bar is not hidden, or when no tabs remain, so an empty desk always
            // closes the bar and the menu.
            if (!hidden || count == 0) {
                hideTabs(false);
                hideMenu();
                EventBus.getDefault().post(new DeskEvent(1006));
		scheduleRefresh();
                syncCurrentTab();
            }
        }

        @Override
        public void onNewDesk() {
            hideTabs(false);
            mainActivity.getBrowserController().openNewWindow();
        }
    };


	/**
	 * id is passed to getTabById, so it is a tab id, not an index.
	 */
	private void selectTab(int id) {
		if(getTabModel()!=null){
			BrowserTab tab = getTabModel().getTabById(id);
			if (tab != null) {
				if (tabCount() == 1) { // only one tab open
					tab.activate();
				}
				// show the appropriate page
				getTabModel().setCurrentTab(tab, false);
			}
		}
	}

	private void closeTab(int id) {
		if(getTabModel()!=null){
			// The id is mapped to a position because removeTab takes a position.
			int pos = getTabModel().indexOfTab(id);
			getTabModel().removeTab(pos);	
		}
	}
        /**
         * Bound to the looper of the thread that constructs the manager; it runs refreshTask.
         */
        private Handler handler=new Handler();

	/**
	 * This same instance is passed once to tabBarView.setTabs and is refilled in place by
	 * refreshTabs rather than replaced.
	 */
	ArrayList<TabInfo> tabList=new ArrayList<TabInfo>();

	public static TabViewManager create(MainActivity activity) {
		return new TabViewManager(activity);
	}

	private void hideMenu() {
		mainActivity.getBrowserController().hideMenu();
	}

	
		
	public void hideTabsIfActive(boolean animate) {
		if(isActive())
			hideTabs(animate);
	}
	public void toggleTabs(boolean animate) {
		if(!isActive())
			showTabsNow();
		else
			hideTabs(animate);
		
	}


	public boolean isActive() {
		return active;
	}
	public int tabCount() {
		if(getTabModel()!=null){
			return getTabModel().getCount();
		}
		// -1 lets callers tell a missing desk apart from zero tabs.
		return -1;
	}


        private MainActivity mainActivity;

	protected TabModel getTabModel() {
		if(tabModel==null){
			tabModel=mainActivity.getDesk();
		}
		return tabModel;
	}
	private TabViewManager(MainActivity activity) {
		this.mainActivity=activity;
		// Registration happens before the view is built; initView also performs the first list
		// load.
		EventBus.getDefault().register(this);
                initView(this.mainActivity);
	}

	private void initView(MainActivity activity) {
		tabBarView = new TabBarView(activity);
                tabBarView.setListener(this.tabBarListener);

                tabBarRoot = tabBarView.getView();

		// The bar is added over android.R.id.content and fills it, covering the activity's
		// content.
		FrameLayout container = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		if (tabBarRoot != null) {
			container.addView(tabBarRoot, params);
		}
		this.container = container;
		tabBarView.setTabs(tabList);
                tabBarView.setAnimated(false);

                refreshTabs();
	}

    public void unregister() {
                EventBus.getDefault().unregister(this);
        }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtDesk(DeskEvent query) {
        // These desk event types only schedule a refresh; 1006, which this class posts itself, is
        // not among them.
        switch (query.getType()) {
            case 12:
            case 63:
            case 2:
            case 3:
                scheduleRefresh();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtSunViewLifeCur(TabEvent entry) {
        // Types 8 and 9 reload the whole list, 10 changes one item's title, and 11 maps the tab id
        // to an index and passes it on only when it is found.
        switch (entry.getType()) {
            case 8:
            case 9:
		scheduleRefresh();
                break;
            case 10:
                {
                    int id = entry.getTabId();
                    String title = entry.getHint();
                    updateTab(id, title);
                }
                break;
            case 11:
                {
                    int index = -1;
                    int id = entry.getTabId();
                    if(getTabModel()!=null){
                        index = getTabModel().indexOfTab(id);
                    }
                    if (index >= 0) {
                        onTabProgressChanged(index);
                    }
                }
                break;
        }
    }

    private void showTabsNow() {
	this.active=true;
	this.hidden=false;
	// attachView runs first, so the bar is the topmost child of the container when it animates in.
	attachView();
	tabBarView.refresh();
	syncCurrentTab();
	tabBarView.showWithAnimation();
        
    }

	private void syncCurrentTab() {
		BrowserTab tab = mainActivity.getDesk().getCurrentTab();
		if (tab!=null) {
			tabBarView.highlightItem(tab.getTabId());
		}
		
	}
	
	
	public void hideTabs(boolean animate) {
        this.active=false;
        tabBarView.setAnimated(animate);
        this.hidden=true;
        tabBarView.hide();
        tabBarView.setAnimated(animate);
	}


    private void loadTabs() {
        // Appends one TabInfo per desk tab in desk order. Only refreshTabs clears tabList first,
        // so calling this alone would duplicate entries.
        TabListAdapter tabModel=mainActivity.getDesk();
        if (tabModel==null) {
            return;
        }

        final int count = tabModel.getCount();
        String homeLabel = mainActivity.getString(R.string.home);
        for (int index = 0; index < count; index++) {
            BrowserTab item = tabModel.getTab(index);
            TabInfo tabInfo=new TabInfo();
            tabInfo.id=item.getTabId();
            tabInfo.title=item.getTitle();
            tabInfo.url=item.getUrl();
            tabInfo.icon=item.getFavicon();
            // A tab on the home page shows the home label in place of its page data.
            if (item.isHomePage()) {
                tabInfo.title=homeLabel;
                tabInfo.url="Homepage";
            }
            // A busy tab whose title is null or the text "null" shows the loading string, while an
            // idle one falls back to its URL; home-page tabs already carry the home label.
            if (!item.idle) {
                if(tabInfo.title==null|| tabInfo.title.equalsIgnoreCase("null"))
                tabInfo.title=mainActivity.getString(R.string.url_loading);    
            } else {
                if (item.idle && (tabInfo.title == null || tabInfo.title.equalsIgnoreCase("null"))) {
                    tabInfo.title = tabInfo.url;
		}
            }
            
            tabList.add(tabInfo);
        }


    }


    private void attachView() {
        // Ends with the bar as the last, topmost child: it is added if missing, or removed and
        // re-added when another view sits above it.
        int childCount = container.getChildCount();
        int idx = container.indexOfChild(tabBarRoot);
        if (idx<0) {
            container.addView(tabBarRoot, ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.FILL_PARENT);
        }
        else if(idx!= childCount-1){
            container.removeView(tabBarRoot);
            container.addView(tabBarRoot, ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.FILL_PARENT);
        }
    }

    private Runnable refreshTask=new Runnable() {
        public void run() {
            refreshTabs();
        }
    };

    private void scheduleRefresh(){
       // Cancelling the pending task before posting means a burst of calls within 20 ms ends in a
       // single refreshTabs after the last one.
       handler.removeCallbacks(refreshTask); 
       handler.postDelayed(refreshTask, 20);
    }

    public void refreshTabs() {
        // The list is reloaded every time; the bar is redrawn and re-highlighted only while
        // active.
        tabList.clear();
	loadTabs();
	if(isActive()){
	    tabBarView.refresh();
	    syncCurrentTab();
	}
    }

    private void updateTab(int id, String title) {
        // Returns when the desk, the tab or the title is null; otherwise the bar item gets the new
        // title together with the tab's current URL.
        TabListAdapter tabModel=mainActivity.getDesk();
        if (tabModel==null) {
            return;
        }
        BrowserTab tab = tabModel.getTabById(id);
        if (tab==null) {
            return;
        }
        if(title==null){
            return;
        }
        String url = tab.getUrl();
        if(title==null){
            title=tab.getTitle();
        }
	tabBarView.updateItem(id, title, url);
	tabBarView.refresh();
    }
	
	private void onTabProgressChanged(int index) {
	}


	



}
