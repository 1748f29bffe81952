/*
 * Shows the bookmark tree one folder at a time and acts on its rows: a tap opens a URL or enters a
 * folder, and a long press opens a popup menu whose picked label selects an action. onCreateView
 * looks up the root folder, builds the adapter and views, and schedules the first load on a pool
 * thread 300 ms later. Later reloads go through refreshList, which loadItems feeds according to
 * currentFolderId. contextItem carries the long-pressed row into onPick, and the recorded touch
 * point places the menu. The fragment stays registered with EventBus from onCreateView until
 * onDestroy, and it reloads on BookmarkEvent types 1401 and 1415.
 */
package com.quatatec.browser.bkhis.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.bkhis.BaseFragment;
import com.quatatec.browser.bkhis.activity.EditBookmarkActivity;
import com.quatatec.browser.bkhis.activity.EditQuickActivity;
import com.quatatec.browser.bkhis.activity.ManageBookmarksActivity;
import com.quatatec.browser.data.TabEvent;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.db.model.SearchEntry;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;
import com.quatatec.browser.view.menu.MenuListView;
import com.quatatec.browser.view.menu.MenuWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bookmark list for one folder at a time. currentFolderId starts at 1, the top level; folder rows
 * carry isFolder == true, and tapping one descends into it while the folder button climbs back up.
 */
public class BookmarkFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MenuListView.OnMenuPickListener {
    private View rootView;
    private ListView listView;
    private TextView emptyView;
    private ImageView refreshImage;
    public BookmarkAdapter adapter;
    private RelativeLayout folderButton;
    /**
     * rootTitle and rootId are filled in onCreateView from HistoryManager. When there is no root
     * folder entry, rootTitle stays null and rootId stays 0, and loadItems then skips both root
     * branches, so folder 1 lists only its own children.
     */
    private String rootTitle;
    private long rootId;
    /**
     * Id of the folder whose rows are listed. loadItems reads it to choose the query, onItemClick
     * and the folder button change it, and openManageBookmarks passes it on.
     */
    private long currentFolderId;
    private Handler handler;
    private MenuWindow popupMenu;
    /**
     * The row last long-pressed, kept so that onPick and its helpers can act on it once a popup
     * entry is chosen.
     */
    private PageRecord contextItem;
    /**
     * Last ACTION_DOWN position inside the list, in list coordinates, used to anchor the popup
     * menu.
     */
    private int touchX;
    private int touchY;
    /**
     * Posted once by onCreateView for the first load. onDestroy removes it from the handler and
     * sets it to null, so a pending load is dropped when the fragment is destroyed.
     */
    private Runnable reloadRunnable;

    public BookmarkFragment() {
        this.handler = new Handler();
        this.popupMenu = null;
        this.reloadRunnable = new Runnable() {
            @Override
            public void run() {
                BookmarkFragment.this.loadItemsAsync();
                return;
            }
        };
        this.currentFolderId = 1;
    }

    /**
     * Types 1401 and 1415 reload the current folder through refreshList, which queries on the main
     * thread; all other types are ignored. showRemoveDialog posts 1401, so a deletion refreshes
     * this list as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtBookMark(BookmarkEvent event) {
        int level = event.getType();
        switch (level) {
            case 1401:
            case 1415: {
                this.refreshList();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtWebViewLifeCur(TabEvent event) {
        int rank = event.getType();
        if (rank == 20) {
            this.onWebViewStateChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_bookmarks, vg, false);
        // Only the title is taken from the root entry; the id is then looked up again by that
        // title.
        SearchEntry rootEntry = HistoryManager.getInstance().getRootFolder(this.getActivity());
        if (rootEntry != null) {
            this.rootTitle = rootEntry.title;
            this.rootId = HistoryManager.getInstance().getFolderId(this.getActivity(), this.rootTitle);
        }
        adapter = new BookmarkAdapter(this.getActivity(), null);
        this.adapter.setMode(BookmarkAdapter.ViewMode.NORMAL);
        this.initViews();
        // The list starts empty and is filled when this delayed load's onPostExecute runs.
        this.handler.postDelayed(this.reloadRunnable, 300);
        // Registered once, though the view can be made again while the fragment lives;
        // unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return this.rootView;
    }

    private void initViews() {
        this.folderButton = (RelativeLayout) this.rootView.findViewById(R.id.folderbtn);
        this.folderButton.setOnClickListener(this);

        this.listView = (ListView) this.rootView.findViewById(R.id.scroll);
        this.listView.setDividerHeight(1);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);

        this.listView.setFastScrollEnabled(true);

        this.emptyView = (TextView) this.rootView.findViewById(android.R.id.empty);

        this.refreshImage = (ImageView) this.rootView.findViewById(R.id.refresh_img);
        this.initPlaceholder();
        // Remember the touch position so the popup menu opens where the user pressed
        this.listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch to the list, so clicks and
                // long clicks still fire.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    BookmarkFragment.this.touchX = ((int) event.getX());
                    BookmarkFragment.this.touchY = ((int) event.getY());
                }

                return false;
            }
        });
    }

    private void updateEmptyState() {
        if (this.adapter.isEmpty()) {
            this.refreshImage.clearAnimation();
            // The refresh image is hidden whether or not there
            // are items, and only the empty text depends on the adapter.
            this.refreshImage.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            return;
        }

        this.refreshImage.clearAnimation();
        this.refreshImage.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    /**
     * Chooses the rows for currentFolderId. Example with rootId 5: at folder 1, the children of 1
     * are listed below a built folder row titled rootTitle with id 5. Tapping that row sets
     * currentFolderId to 5. For 5, and also for 6, the list is then the root children of 5 with
     * the children of folder 6 placed in front of them.
     */
    private ArrayList<PageRecord> loadItems() {
        ArrayList<PageRecord> result;
        if (this.currentFolderId == 1 && this.rootTitle != null) {
            result = HistoryManager.getInstance().getChildren(this.getActivity(), this.currentFolderId);
            // Folder entry leading to the root folder, shown first
            PageRecord item = new PageRecord();
            item.title = this.rootTitle;
            item.isFolder = true;
            item.id = this.rootId;

            // Placed at index 0, so it is the first row. Its id is rootId, so tapping it leads
            // into the merged root view.
            result.add(0, item);
        }
        else if (this.rootTitle != null && (this.currentFolderId == this.rootId || this.currentFolderId == this.rootId + 1)) {
            // The root folder and the folder following it are shown as one list
            result = HistoryManager.getInstance().getRootChildren(this.getActivity(), this.rootId);
            ArrayList<PageRecord> otherItems = HistoryManager.getInstance().getChildren(this.getActivity(), this.rootId + 1);
            result.addAll(0, otherItems);
        } else {
            result = HistoryManager.getInstance().getChildren(this.getActivity(), this.currentFolderId);
        }

        return result;
    }

    /**
     * Gives the same result as refreshList, but only the query runs on the pool executor. The
     * adapter update, notify and empty-state check run on the main thread in onPostExecute.
     */
    private void loadItemsAsync() {
        new AsyncTask<Void, Void, ArrayList<PageRecord>>() {
            @Override
            protected ArrayList<PageRecord> doInBackground(Void... params) {
                return BookmarkFragment.this.loadItems();
            }

            @Override
            protected void onPostExecute(ArrayList<PageRecord> result) {
                this.showRecords(result);
            }

            protected void showRecords(ArrayList<PageRecord> list) {
                BookmarkFragment.this.adapter.setItems(list);
                BookmarkFragment.this.adapter.notifyDataSetChanged();
                BookmarkFragment.this.updateEmptyState();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
    }

    private void initPlaceholder() {
    }

    /**
     * Synchronous reload used after events and after folder navigation. It queries HistoryManager
     * on the calling thread, then updates the adapter and the empty state.
     */
    private void refreshList() {
        ArrayList<PageRecord> list = this.loadItems();
        this.adapter.setItems(list);
        this.adapter.notifyDataSetChanged();
        this.updateEmptyState();
    }

    /**
     * Folder rows get the bm_folder_popup labels and other rows the bm_popup_third labels. The
     * menu window is created once and reused. It is shown at the recorded touch point, and its
     * pick listener is set again after each show. Returning true consumes the long press, so no
     * item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
        this.contextItem = (PageRecord) this.adapter.getItem(position);
        if (this.popupMenu == null) {
            this.popupMenu = new MenuWindow(this.getActivity());
        }

        if (this.contextItem.isFolder) {
            String[] items2 = this.getActivity().getResources().getStringArray(R.array.bm_folder_popup);
            this.popupMenu.showAtAnchor(this.listView, this.touchX, this.touchY, items2);
        } else {
            String[] items1 = this.getActivity().getResources().getStringArray(R.array.bm_popup_third);
            this.popupMenu.showAtAnchor(this.listView, this.touchX, this.touchY, items1);
        }

        MenuListView menuList = this.popupMenu.getListView();
        menuList.setMenuPickListener(this);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        PageRecord item = (PageRecord) this.adapter.getItem(position);
        // A null row is ignored.
        if (item == null) {
            return;
        }

        if (item.isFolder) {
            // Entering any folder shows the folder button; it is hidden again only when climbing
            // reaches folder 1.
            this.currentFolderId = item.id;
            this.folderButton.setVisibility(View.VISIBLE);
            this.refreshList();
        } else {
            Intent intent = BookmarkHelper.createOpenUrlIntent(item.url, false);
            BookmarkHelper.broadcastAndFinish(this.getActivity(), intent);
        }
    }

    /**
     * Climbs one level. From rootId it goes straight to 1. Otherwise it goes to the parent, and a
     * parent of rootId + 1 is mapped to rootId, because those two folders are listed together.
     * Example with rootId 5: a folder whose parent is 6 climbs to 5, and the next click goes from
     * 5 to 1, which hides the button.
     */
    @Override
    public void onClick(View v) {
        if (v == this.folderButton) {
            if (this.currentFolderId == this.rootId) {
                this.currentFolderId = 1;
            } else {
                this.currentFolderId = HistoryManager.getInstance()
                        .getParentId(this.getActivity(), this.currentFolderId);
                // The rootId != 0 check skips this mapping when no root folder was found.
                if (this.rootId != 0 && this.currentFolderId == this.rootId + 1) {
                    this.currentFolderId = this.rootId;
                }
            }
            this.refreshList();
            if (this.currentFolderId == 1) {
                this.folderButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false in every folder; a subfolder is left only through the folder button.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * currentFolderId is passed as the long extra "id".
     */
    public void openManageBookmarks() {
        Intent intent = new Intent();
        intent.putExtra("id", this.currentFolderId);
        intent.setClassName(this.getActivity(), ManageBookmarksActivity.class.getName());
        this.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the folder button whenever a subfolder is listed. This only redraws the adapter
        // and does not reload the items.
        if (this.currentFolderId != 1) {
            this.folderButton.setVisibility(View.VISIBLE);
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The runnable is set to null after it is removed, so this block runs at most once.
        if (this.reloadRunnable != null) {
            this.handler.removeCallbacks(this.reloadRunnable);
            this.reloadRunnable = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Confirming marks the bookmark deleted through setDeleted with true rather than removing it,
     * posts BookmarkEvent 1401, which reloads this list and HistoryFragment's, and then calls
     * checkBookmark with false. Cancel only closes the dialog.
     */
    public void showRemoveDialog(final PageRecord item) {
        CustomAlertDialog.createBuilder(this.getActivity())
                .setTitle(R.string.ct_menu_remove_bookmark)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(BookmarkFragment.this.getActivity()
                        .getString(R.string.delete_bookmark_warning, item.title))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HistoryManager.getInstance().setDeleted(BookmarkFragment.this.getActivity(), item.id, true);
                EventBus.getDefault().post(new BookmarkEvent().setType(1401));
                BookmarkHelper.checkBookmark(BookmarkFragment.this.getActivity(), item, false);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * An action is chosen by comparing the picked label with string resources, so the entries in
     * bm_popup_third and bm_folder_popup must match these strings exactly. A label that matches
     * none of them only dismisses the popup, and the popup is dismissed after every pick.
     */
    @Override
    public void onPick(int index, String name) {
        if (name.equals(this.getResString(R.string.ct_menu_open_in_new_desk_bg))) {
            this.openUrl(this.contextItem.url, true);
        } else if (name.equals(this.getResString(R.string.ct_menu_remove_bookmark))) {
            this.showRemoveDialog(this.contextItem);
        } else if (name.equals(this.getResString(R.string.ct_menu_edit_bookmark))) {
            this.openEditBookmark(this.contextItem);
        } else if (name.equals(this.getResString(R.string.ct_menu_addshortcut))) {
            this.addShortcut(this.contextItem);
        } else if (name.equals(this.getResString(R.string.ct_menu_sendto_desktop))) {
            this.sendToDesktop(this.contextItem);
        } else if (name.equals(this.getResString(R.string.ct_menu_rename_folder))) {
            BookmarkHelper.openBookmarkDirectory(this.getActivity(), this.contextItem, false,
                    this.currentFolderId);
        } else if (name.equals(this.getResString(
                R.string.ct_menu_delete_root_folder))) {
            BookmarkHelper.showDeleteFolderDialog(this.getActivity(), this.contextItem.id,
                    this.contextItem.title);
        } else if (name.equals(this.getResString(R.string.ct_menu_open_in_new_desk))) {
            // Broadcasts the URL for a new window, then finishes the host activity itself. The
            // background option instead goes through broadcastAndFinish with background set to
            // true.
            this.sendUrlBroadcast(this.contextItem.url);
            this.getActivity().finish();
        } else if (name.equals(this.getResString(R.string.ct_menu_shareit))) {
            this.shareBookmark(this.contextItem.title, this.contextItem.url);
        }

        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
        }
    }

    private String getResString(int strId) {
        Resources res = this.getActivity().getResources();
        return res.getString(strId);
    }

    private void openUrl(String url, boolean background) {
        Intent intent = BookmarkHelper.createOpenUrlIntent(url, background);
        BookmarkHelper.broadcastAndFinish(this.getActivity(), intent);
    }

    private void sendUrlBroadcast(String url) {
        Intent intent = BookmarkHelper.createOpenNewWindowIntent(url);
        this.getActivity().sendBroadcast(intent);
    }

    /**
     * The id is nested in a Bundle under "bookmark", alongside the boolean extra edit_bookmark set
     * to true.
     */
    private void openEditBookmark(PageRecord item) {
        Intent intent = new Intent(this.getActivity(), EditBookmarkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", item.id);
        intent.putExtra("bookmark", bundle);
        intent.putExtra("edit_bookmark", true);
        this.getActivity().startActivity(intent);
    }

    /**
     * addShortcut and sendToDesktop start the same EditQuickActivity with the same title and url
     * extras. Only the "type" extra differs: it holds the string resource id of the chosen label.
     */
    private void addShortcut(PageRecord item) {
        Intent intent = new Intent(this.getActivity(), EditQuickActivity.class);
        intent.putExtra("type", R.string.ct_menu_addshortcut);
        intent.putExtra("title", item.title);
        intent.putExtra("url", item.url);
        this.getActivity().startActivity(intent);
    }

    private void sendToDesktop(PageRecord item) {
        Intent intent = new Intent(this.getActivity(), EditQuickActivity.class);
        intent.putExtra("type", R.string.ct_menu_sendto_desktop);
        intent.putExtra("title", item.title);
        intent.putExtra("url", item.url);
        this.getActivity().startActivity(intent);
    }

    private void shareBookmark(String title, String url) {
        Resources resources = this.getResources();
        // The shared text is the URL followed by share_content_start, app_name and
        // share_content_end; the title goes in the subject.
        String end = resources.getString(R.string.share_content_start) +
                resources.getString(R.string.app_name) +
                resources.getString(R.string.share_content_end);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", url + end);
        intent.putExtra("android.intent.extra.SUBJECT", title);
        try {
            this.getActivity().startActivity(Intent.createChooser(intent, this.getString(R
                    .string.choosertitle_sharevia)));
        } catch (ActivityNotFoundException e) {
        }
    }

    private void onWebViewStateChanged(){
        
    }
}
