/*
 * Shows the bookmarks of one folder in a drag-sortable list and lets the user open subfolders,
 * reorder entries, add bookmarks or folders, and select and delete entries. Each reload asks
 * HistoryManager for the records of currentFolderId and hands them to the BookmarkAdapter, which
 * also holds the per-position check states. A drag move only reorders the adapter in memory and
 * sets orderChanged. The order is written by saveOrder, which runs before the user leaves a folder
 * or the screen. A long press switches the adapter from MANAGE to SELECT mode, where clicks toggle
 * check states that deleteSelected later reads, and bookmark events from EventBus trigger reloads.
 */
package com.quatatec.browser.bkhis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.bkhis.fragment.BookmarkAdapter;
import com.quatatec.browser.bkhis.fragment.BookmarkHelper;
import com.quatatec.browser.bkhis.view.DragListView;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for button clicks, list item clicks and long clicks, and the
 * DragListView move, drop and fixed-item callbacks, all wired in initViews.
 */
public class ManageBookmarksActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		DragListView.DragMoveListener, DragListView.DragDropListener,
		DragListView.FixedItemsListener {

	private BookmarkAdapter adapter;

	private DragListView listView;

	private Context context;

	private TextView emptyView;

	private TextView newFolderButton, addBookmarkButton, addBookmarkDivider,
			importExportButton, deleteButton;

	private LinearLayout buttonContainer, backButton;

	private RelativeLayout titleBar, folderButton, titleContainer,selectAllLayout;

	private TextView titleText;

	/**
	 * Folder whose children are listed. Id 1 is handled as the top level: back leaves the screen
	 * there and the folder button is hidden.
	 */
	private long currentFolderId = 1L;

	/**
	 * Tracks whether every row is checked, so the select-all control toggles between checking and
	 * clearing all rows.
	 */
	private static boolean selectAllActive = false;

	private ImageView selectAllIcon;

	/**
	 * Adapter positions of checked rows; deleteSelected looks items up by these indexes, so they
	 * must be used before the list is reloaded.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

	/**
	 * Running count of checked rows, kept in step with item clicks and select-all;
	 * updateSelectionCount compares it with the row total.
	 */
	private long selectedCount = 0;

	/**
	 * Set once a drag has reordered the adapter, so that leaving the folder or the screen first
	 * persists the order through saveOrder.
	 */
	private boolean orderChanged = false;

	/**
	 * TYPE_LOCAL hides every editing button and blocks select mode; readListType chooses it from
	 * the intent's bookmarktype extra.
	 */
	private ListType listType = ListType.TYPE_NORMAL;
	
	private final String authority = "com.android.browser";

    private final Uri baseUri = Uri.parse("content://" + authority);

    private final Uri bookmarksUri = Uri.withAppendedPath(baseUri, "bookmarks");
	
	private int displayMode = 1;

	String sortOrder = "_id ASC";

	long lastBookmarkId = 0L;

	private enum ListType {
		TYPE_NORMAL, TYPE_LOCAL
	}
	
	/**
	 * Holds the string expected in the bookmarktype extra; toString returns it for the comparison
	 * in readListType.
	 */
	public  enum BookmarkTypeName {
		
		NAME_LOCAL("localBookMark");
		
		 
		private String type;
		BookmarkTypeName(String type) {
	    
	        this.type = type;
	    }

	    @Override
	    public String toString() {
	        return type;
	    }
	}

	/**
	 * Runs on the main thread because it touches the adapter and views. Event types 1415 and 1401
	 * both reload the current folder, and any other type is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvtBookMark(BookmarkEvent data) {
		int evtLevel = data.getType();
		switch (evtLevel) {
		
		case 1415:
			reloadBookmarks();
			break;
		case 1401:
			reloadBookmarks();
			break;
		default:
			return;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_manage_bookmarks);
		
		context = this;
		// Callers can open the screen inside a given folder through the id extra; without it the
		// list starts at folder 1.
		currentFolderId = getIntent().getLongExtra("id", 1L);

		this.initViews();

		this.initAdapter();

		this.updateEmptyView();

		this.readListType();
		// Registered after the adapter is built, since a delivered event goes straight to
		// reloadBookmarks, which uses the adapter; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	private void initViews() {

		// Initialize the Folder Button
		folderButton = (RelativeLayout) findViewById(R.id.folderbtn);
		folderButton.setOnClickListener(this);
		((TextView)findViewById(R.id.titlebar_title)).setText(R.string.manage_bookmark);
		((LinearLayout)findViewById(R.id.title_back_layout)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Persists a pending drag order, then closes the screen directly instead of
				// climbing one folder as the back key does.
				if (orderChanged) {
					saveOrder();
				}
				ManageBookmarksActivity.this.finish();
			}
			
		});
		// Instantiate the title bar
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		backButton = (LinearLayout) findViewById(R.id.back);
		titleContainer = (RelativeLayout) findViewById(R.id.title_container);
		titleText = (TextView) findViewById(R.id.title);
		selectAllLayout = (RelativeLayout) findViewById(R.id.selectall_relative);
		selectAllIcon=(ImageView) findViewById(R.id.selectall);
		// Initialize the ListView
		listView = (DragListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.emptyview);

		// Instantiate the button container (All the action buttons for manage)
		buttonContainer = (LinearLayout) findViewById(R.id.button_container);
		newFolderButton = (TextView) findViewById(R.id.newfolder);
		addBookmarkButton = (TextView) findViewById(R.id.addbookmark);
		addBookmarkDivider = (TextView) findViewById(R.id.addbookmark_rightdiver);
		importExportButton = (TextView) findViewById(R.id.importorexport);
		deleteButton = (TextView) findViewById(R.id.delete);
		
		// Set up the list view
		listView.setLocked(false);
		listView.setFastScrollEnabled(false);
		listView.setDragListener(this);
		listView.setDropListener(this);
		listView.setFixedItemsListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// Set up the buttons
		backButton.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		newFolderButton.setOnClickListener(this);
		addBookmarkButton.setOnClickListener(this);
		importExportButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		// Delete stays disabled until at least one row is checked.
		setDeleteEnabled(false);
	}

	private void initAdapter() {
		// Create the adapter and attach to the listView
		 ArrayList<PageRecord> records = HistoryManager.getInstance().getBookmarks(context, currentFolderId);
		
		adapter = new BookmarkAdapter(context, records);

		listView.setAdapter(adapter);
		// MANAGE is the browsing mode; SELECT is entered only by a long press.
		adapter.setMode(BookmarkAdapter.ViewMode.MANAGE);
		selectAllActive = false;
	}
	
	private void updateEmptyView(){
		if (adapter.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	private void readListType() {

		// read the list type from the extras
		Intent parseIntent = getIntent();
		String typeName = parseIntent.getStringExtra("bookmarktype");

		// A missing extra means a normal list, and any value other than the local name also yields
		// TYPE_NORMAL.
		if (typeName != null) {
			
			if (typeName.equals(BookmarkTypeName.NAME_LOCAL.toString())) {
				this.listType = ListType.TYPE_LOCAL;
			} else {
				this.listType = ListType.TYPE_NORMAL;
			}

			listView.setLocked(false);

			// A local list is view-only here, so every action button and select-all are hidden.
			if (this.listType == ListType.TYPE_LOCAL) {
				deleteButton.setVisibility(View.GONE);
				newFolderButton.setVisibility(View.GONE);
				addBookmarkButton.setVisibility(View.GONE);
				addBookmarkDivider.setVisibility(View.GONE);
				importExportButton.setVisibility(View.GONE);
				selectAllLayout.setVisibility(View.GONE);
			}
		} else {
			this.listType = ListType.TYPE_NORMAL;
		}
	}

	/**
	 * Replaces the adapter contents with a fresh query of the current folder and re-evaluates the
	 * empty view, so callers change currentFolderId first and then call this.
	 */
	private void reloadBookmarks() {
		ArrayList<PageRecord> records = HistoryManager.getInstance().getBookmarks(this.context,currentFolderId);
		adapter.setItems(records);
		adapter.notifyDataSetChanged();
		this.updateEmptyView();
	}

	private void saveOrder() {
		// Positions are written in descending order: with 3 rows, the top row gets 3, the next 2
		// and the last 1.
		int count = adapter.getCount();

		// An exception stops the remaining updates and is only logged; the event below is posted
		// either way.
		try {
			for (int i = 0; i < count; i++) {
				PageRecord e = (PageRecord) adapter.getItem(i);
				if (e != null)
					HistoryManager.getInstance().updatePosition(context, e.id, count - i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		EventBus.getDefault().post(new BookmarkEvent().setType(1401));
	}

	@Override
	public void onBackPressed() {
		// In SELECT mode back only leaves selection and restores the normal title bar. Otherwise
		// it climbs one folder, and closes the screen only from folder 1.
		if (adapter.getMode() == BookmarkAdapter.ViewMode.SELECT) {
			adapter.setMode(BookmarkAdapter.ViewMode.MANAGE);
			adapter.notifyDataSetChanged();
			resetSelection();
			setSelectMode(false);
			titleContainer.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.VISIBLE);
		} else {
			// Saves the pending drag order before the folder is left or the screen closes.
			if (orderChanged) {
				saveOrder();
			}
			if (currentFolderId != 1L) {
				currentFolderId = HistoryManager.getInstance().getParentFolderId(context, currentFolderId);
				// Reaching the top folder hides the folder button, which is shown only inside
				// subfolders.
				if (currentFolderId == 1L) {
					folderButton.setVisibility(View.GONE);
				}
				reloadBookmarks();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Clears the checks both in selectedPositions and in the adapter, zeroes the count and resets
	 * the select-all icon.
	 */
	private void resetSelection() {
		selectAllActive = false;
		selectedCount = 0;
		selectedPositions.clear();
		adapter.setAllChecked(false);

		selectAllIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.skin_checkbox_all_normal));
	}

	/**
	 * Rebuilds selectedPositions from the adapter's check states, or just empties it when passed
	 * false. It must run after setAllChecked so it reads the new states.
	 */
	private void collectSelected(boolean shouldCollect) {

		selectedPositions.clear();

		if (shouldCollect) {
			for (int i = 0; i < adapter.getCount(); i++) {
				boolean b = adapter.getCheckedStates().get(i);
				if (b)
					selectedPositions.add(i);
			}
		}
	}

	public void showDeleteDialog() {
		AlertDialog.Builder builder = CustomAlertDialog.createBuilder(this);
		builder.setTitle(R.string.ct_menu_remove_bookmark);
		builder.setMessage(getString(R.string.delete_bookmark_warning_dialog));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion runs before resetSelection because deleteSelected reads
				// selectedPositions, which resetSelection clears; the reload then drops the
				// removed rows.
				deleteSelected();
				resetSelection();
				adapter.setMode(BookmarkAdapter.ViewMode.MANAGE);
				reloadBookmarks();
				setSelectMode(false);
				titleContainer.setVisibility(View.INVISIBLE);
				titleBar.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(new BookmarkEvent().setType(1401));
			}
		});

		// Cancel only dismisses the dialog and leaves the selection as it is.
		builder.setNegativeButton(R.string.cancel, null).show();
	}

	public void onClick(View v) {

		// Goes up one level like back in MANAGE mode, but also saves any pending order and clears
		// the selection.
		if (v == folderButton) {

			selectAllIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.skin_checkbox_all_normal));
			
			if (orderChanged) {
				saveOrder();
			}

			currentFolderId = HistoryManager.getInstance().getParentFolderId(context, currentFolderId);

			reloadBookmarks();
			resetSelection();

			if (currentFolderId == 1L) {
				folderButton.setVisibility(View.GONE);
			}

		} else if (v == backButton) {

			onBackPressed();

		} else if (v == addBookmarkButton) {

			Intent addBookmarkIntent = new Intent(this, EditBookmarkActivity.class);
			addBookmarkIntent.putExtra("is_folder", false);
			// The new bookmark goes into the folder being shown, with an empty title and a bare
			// scheme prefilled as the URL.
			addBookmarkIntent.putExtra("parent", currentFolderId);
			// reset the extra values
			addBookmarkIntent.putExtra("title", "");
			addBookmarkIntent.putExtra("url", "http://");
			startActivity(addBookmarkIntent);

		} else if (v == newFolderButton) {

			try {
				// Any failure opening the folder editor is logged and the screen stays as it is.
				BookmarkHelper.openBookmarkDirectory(context, null, true, currentFolderId);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (v == deleteButton) {

			showDeleteDialog();
		} else if (v == selectAllLayout) {
			// The first tap checks every row and collects all positions; the second clears both.
			// The resulting count then updates the title and the delete button.
			if (!selectAllActive) {
				selectAllActive = true;
				adapter.setAllChecked(true);
				this.collectSelected(true);
				selectedCount = adapter.getCheckedCount();
				selectAllIcon.setHovered(true);
			} else {
				selectAllActive = false;
				adapter.setAllChecked(false);
				this.collectSelected(false);
				selectedCount = 0;
				selectAllIcon.setHovered(false);
			}

			updateSelectionCount(selectedCount);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PageRecord pr = (PageRecord) adapter.getItem(position);
		boolean needSaveOrder = pr.fixed;  

		// In MANAGE mode only folder rows react, opening that folder after saving any pending
		// order. In SELECT mode a click toggles the row's check state and keeps selectedCount and
		// selectedPositions in step.
		if (adapter.getMode() == BookmarkAdapter.ViewMode.MANAGE) {
			if (pr.isFolder) { // Is a folder, drill down
				if (this.orderChanged)
					this.saveOrder();

				currentFolderId = pr.id;

				reloadBookmarks();

				folderButton.setVisibility(View.VISIBLE);
			}
		} else {
			try {
				if (adapter.getCheckedStates().get(position)) {
					selectedCount -= 1;
					adapter.getCheckedStates().put(position, false);
					if (selectedPositions.contains(position))
						selectedPositions.remove((Integer) position);
				} else {
					selectedCount += 1;
					adapter.getCheckedStates().put(position, true);
					selectedPositions.add(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			updateSelectionCount(selectedCount);
			
			adapter.notifyDataSetChanged();
		}

	}

	private void updateSelectionCount(long numSelected) {
		// Select-all shows as active only when every row is checked: 3 of 3 turns it on, while 2
		// of 3 or 0 of 0 does not.
		if (numSelected > 0 && numSelected == adapter.getCount()) {
			selectAllActive = true;
			selectAllIcon.setHovered(true);
			
		} else {
			selectAllActive = false;
			selectAllIcon.setHovered(false);
		}
		if (numSelected > 0) {
			setDeleteEnabled(true);
		} else {
			setDeleteEnabled(false);
		}
		// The current count is formatted into the selection title.
		titleText.setText(getString(R.string.bookmark_manage_select,numSelected));
	}

	private void setDeleteEnabled(boolean isEnable) {
		if (isEnable) {
			deleteButton.setEnabled(true);
			
		} else {
			deleteButton.setEnabled(false);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Local lists offer no select mode, since it would bring back delete and select-all.
		if (listType == ListType.TYPE_LOCAL) {
			return false;
		}

		// Entering SELECT mode locks dragging and swaps the title bar for the selection header
		// with a count of 0.
		adapter.setMode(BookmarkAdapter.ViewMode.SELECT);

		adapter.notifyDataSetChanged();

		setSelectMode(true);

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 100 with an OK result reloads the list and posts the shared bookmark
		// event.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			reloadBookmarks();
			EventBus.getDefault().post(new BookmarkEvent().setType(1401));
		}

	}

	private void setSelectMode(boolean isSelectMode) {
		if (isSelectMode) {
			// The folder button is hidden during selection and restored on exit only inside a
			// subfolder.
			if(folderButton.getVisibility() == View.VISIBLE){
				folderButton.setVisibility(View.GONE);
			}
			
			titleBar.setVisibility(View.INVISIBLE);
			titleContainer.setVisibility(View.VISIBLE);
			// Locking stops drag moves, so the checked positions keep pointing at the same rows.
			listView.setLocked(true);
			titleText.setText(getString(R.string.bookmark_manage_select,0));
			deleteButton.setVisibility(View.VISIBLE);
			setDeleteEnabled(false);
			newFolderButton.setVisibility(View.GONE);
			addBookmarkButton.setVisibility(View.GONE);
			addBookmarkDivider.setVisibility(View.GONE);
			importExportButton.setVisibility(View.GONE);
			selectAllLayout.setVisibility(View.VISIBLE);
		} else {
			if (currentFolderId != 1L) {
				folderButton.setVisibility(View.VISIBLE);
			}

			listView.setLocked(false);
			if (listType == ListType.TYPE_LOCAL) {
				
				titleText.setText("bookmark_cloud_sync");
				deleteButton.setVisibility(View.GONE);
				newFolderButton.setVisibility(View.GONE);
				addBookmarkButton.setVisibility(View.GONE);
				addBookmarkDivider.setVisibility(View.GONE);
				importExportButton.setVisibility(View.GONE);
				selectAllLayout.setVisibility(View.GONE);
			} else {			
				titleText.setText(R.string.manage_bookmark);
				deleteButton.setVisibility(View.GONE);
				newFolderButton.setVisibility(View.VISIBLE);
				addBookmarkButton.setVisibility(View.VISIBLE);
				addBookmarkDivider.setVisibility(View.VISIBLE);
				importExportButton.setVisibility(View.GONE);
				selectAllLayout.setVisibility(View.GONE);
			}

		}

	}

	
	/**
	 * Walks the folder depth-first. Each child is deleted from the bookmarks and from its records,
	 * and then its own children are removed the same way. A null or empty child list ends the
	 * recursion. The parent itself is left to the caller.
	 */
	private void deleteFolderTree(long parentId) {
		ArrayList<PageRecord> childPR = HistoryManager.getInstance().getChildBookmarks(context, parentId);

		if (childPR != null) {
			for (PageRecord pageRecord : childPR) {
				HistoryManager.getInstance().deleteBookmark(context, pageRecord.id);
				HistoryManager.getInstance().deleteBookmarkRecords(context, pageRecord.id, true);
				deleteFolderTree(pageRecord.id);
			}
		}

	}

	private void deleteSelected() {

		if (selectedPositions != null) {

			for(Integer pos : selectedPositions){
				PageRecord item = (PageRecord) adapter.getItem(pos);

				if (item != null) {
					// The subtree is cleared first, and only then is the selected item itself
					// deleted.
					deleteFolderTree(item.id);
					HistoryManager.getInstance().deleteBookmark(context, item.id);
					
					HistoryManager.getInstance().deleteBookmarkRecords(context, item.id, true);
					
					BookmarkHelper.checkBookmark(context, item, false);
				}
			}
			
			selectedPositions.clear();
		}

	}

	@Override
	public void onItemMoved(int from, int to) {

		// Moving a row to its own index does nothing. Otherwise the record is removed and re-added
		// at the target index, and only the adapter changes until saveOrder runs.
		if (from != to) {
			PageRecord pr = ((PageRecord) adapter.getItem(from));

			adapter.removeItem(pr);
			adapter.addItem(pr, to);
			adapter.notifyDataSetChanged();
			orderChanged = true;
		}
	}

	@Override
	public int getFixedItemCount() {
		if (adapter != null) {
			return adapter.getFolderCount();
		} else
			return 0;
	}

	@Override
	public void onItemDropped(int from, int to) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This balances the register call in onCreate, so the bus stops delivering events to this
		// activity.
		EventBus.getDefault().unregister(this);
	}
}
