/*
 * Shows browsing history in a sticky-header list: a tap opens an entry, and a long press offers a
 * popup for adding a shortcut, opening in the background or removing the entry. loadHistoryAsync
 * reads the records from HistoryManager on a pool thread and hands them to the adapter on the main
 * thread. It runs 1000 ms after view creation, after clearing or removing entries, on
 * BookmarkEvent types 1401 and 1405, and on TabEvent type 10. firstLoad keeps the empty-history
 * text unset until a load has finished. selectedItem carries the long-pressed record into onPick.
 */
package com.quatatec.browser.bkhis.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.bkhis.BaseFragment;
import com.quatatec.browser.bkhis.activity.EditQuickActivity;
import com.quatatec.browser.data.TabEvent;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.FavoriteRecord;
import com.quatatec.browser.util.ListViewTweaks;
import com.quatatec.browser.view.menu.MenuListView;
import com.quatatec.browser.view.menu.MenuWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HistoryFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MenuListView.OnMenuPickListener {
    private View rootView;
    private HistoryAdapter adapter;
    private StickyListHeadersListView listView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private Handler handler;
    private MenuWindow popupMenu;
    /**
     * The record last long-pressed; onPick and addShortcut read it.
     */
    private FavoriteRecord selectedItem;
    private int touchX;
    private int touchY;
    /**
     * Stays true until the first load's onPostExecute clears it, so updateEmptyState does not set
     * the empty-history text before any data has arrived.
     */
    private boolean firstLoad;
    private Runnable reloadRunnable;

    public HistoryFragment() {
        this.handler = new Handler();
        this.popupMenu = null;
        this.firstLoad = true;
        this.reloadRunnable = new Runnable() {
            @Override
            public void run() {
                HistoryFragment.this.loadHistoryAsync();
            }
        };
    }

    /**
     * Types 1401 and 1405 reload history on a pool thread. BookmarkFragment's remove dialog posts
     * 1401, so deleting a bookmark reloads this list too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtBookMark(BookmarkEvent event) {
        int level = event.getType();
        switch (level) {
            case 1401:
            case 1405: {
                this.loadHistoryAsync();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtWebViewLifeCur(TabEvent event) {
        int rank = event.getType();
        if (rank == 10) {
            // refreshHistory runs on the main thread before the reload is queued, so the reload
            // reads what it left behind.
            HistoryManager.getInstance().refreshHistory(this.getActivity());
            this.loadHistoryAsync();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container,
                false);
        emptyLayout = (RelativeLayout) this.rootView
                .findViewById(R.id.history_empty_layout);
        emptyText = (TextView) this.rootView
                .findViewById(R.id.history_empty_text);
        initViews();
        // The first load is delayed 1000 ms; onDestroy removes the runnable if it has not run yet.
        handler.postDelayed(this.reloadRunnable, 1000);
        // The view can be made again while the fragment lives; it stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return this.rootView;
    }

    private void initViews() {
        this.adapter = new HistoryAdapter(this.getActivity(), null);
        this.listView = (StickyListHeadersListView) this.rootView
                .findViewById(R.id.his_list);
        ListViewTweaks.apply(this.listView);

        this.listView.setDividerHeight(1);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        // Runs with the new adapter before any data. Since firstLoad is still true, the empty text
        // keeps whatever the layout gives it.
        this.updateEmptyState();
        // Remember the touch position so the popup menu opens where the user pressed
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HistoryFragment.this.touchX = (int) event.getX();
                    HistoryFragment.this.touchY = (int) event.getY();
                }
                return false;
            }
        });
    }

    private void updateEmptyState() {
        if (this.adapter.isEmpty()) {
            this.listView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
            // Only after a finished load is the text set to empty_history.
            if (!this.firstLoad) {
                this.emptyText.setText(R.string.empty_history);
            }
        } else {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The query runs on the pool executor. The adapter update, the firstLoad change and the
     * empty-state check run on the main thread.
     */
    private void loadHistoryAsync() {
        new AsyncTask<Void, Void, ArrayList<FavoriteRecord>>() {
            @Override
            protected ArrayList<FavoriteRecord> doInBackground(Void... params) {
                return this.loadRecords();
            }

            @Override
            protected void onPostExecute(ArrayList<FavoriteRecord> result) {
                this.showRecords(result);
            }

            protected ArrayList<FavoriteRecord> loadRecords() {
                return HistoryManager.getInstance().getHistory(
                        HistoryFragment.this.getActivity());
            }

            protected void showRecords(ArrayList<FavoriteRecord> result) {
                HistoryFragment.this.adapter.setItems(result);
                HistoryFragment.this.adapter.notifyDataSetChanged();
                // Cleared before updateEmptyState, so an empty result from this load now shows the
                // empty_history text.
                HistoryFragment.this.firstLoad = false;
                HistoryFragment.this.updateEmptyState();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only; items are not reloaded on resume.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.reloadRunnable != null) {
            this.handler.removeCallbacks(this.reloadRunnable);
            this.reloadRunnable = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {

    }

    public void clearAll() {
        HistoryManager.getInstance().clearHistory(this.getActivity());
        this.loadHistoryAsync();
    }

    /**
     * Calls deleteHistory with the adapter's getTodayStart value and true, then reloads.
     */
    public void clearSelected() {
        HistoryManager.getInstance().deleteHistory(this.getActivity(),
                this.adapter.getTodayStart(), true);
        this.loadHistoryAsync();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap opens the record's URL in the foreground through broadcastAndFinish.
        FavoriteRecord record = (FavoriteRecord) this.adapter
                .getItem(position);
        Intent intent = BookmarkHelper.createOpenUrlIntent(record.url,
                false);
        BookmarkHelper.broadcastAndFinish(this.getActivity(), intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        this.selectedItem = (FavoriteRecord) this.adapter
                .getItem(position);
        // With no record at that position, returning false leaves the long press unconsumed and no
        // menu is shown.
        if (this.selectedItem == null) {
            return false;
        }

        String[] items = this.getActivity().getResources()
                .getStringArray(R.array.his_popup);

        if (this.popupMenu == null) {
            this.popupMenu = new MenuWindow(this.getActivity());
        }

        this.popupMenu.showAtAnchor(this.listView, this.touchX, this.touchY,
                items);
        MenuListView menuList = this.popupMenu.getListView();
        menuList.setMenuPickListener(this);
        return true;
    }

    private String getResString(int strId) {
        Resources res = this.getActivity().getResources();
        return res.getString(strId);
    }

    private void openUrl(String url, boolean background) {
        Intent intent = BookmarkHelper.createOpenUrlIntent(url, background);
        BookmarkHelper.broadcastAndFinish(this.getActivity(), intent);
    }

    @Override
    public void onPick(int index, String menuName) {
        // An action is chosen by comparing the picked label with string resources. Remove deletes
        // the entry by id and then reloads. Every pick dismisses the popup.
        if (menuName.equals(this.getResString(R.string.ct_menu_addshortcut))) {
            this.addShortcut();
        } else if (menuName.equals(this
                .getResString(R.string.ct_menu_open_in_new_desk_bg))) {
            this.openUrl(this.selectedItem.url, true);
        } else if (menuName.equals(this
                .getResString(R.string.ct_menu_remove_item))) {
            HistoryManager.getInstance().removeWebEntry(this.getActivity(),
                    this.selectedItem.id);
            this.loadHistoryAsync();
        }

        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
        }
    }

    /**
     * The "type" extra is the string resource id of the shortcut label; title and url come from
     * the long-pressed record.
     */
    private void addShortcut() {
        Intent intent = new Intent(this.getActivity(),
                EditQuickActivity.class);
        intent.putExtra("type", R.string.ct_menu_addshortcut);
        intent.putExtra("title", this.selectedItem.title);
        intent.putExtra("url", this.selectedItem.url);
        this.getActivity().startActivity(intent);
    }

}
