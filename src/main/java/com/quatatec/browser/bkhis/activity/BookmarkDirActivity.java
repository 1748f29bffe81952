/*
 * Lets the user pick a bookmark folder and returns its name and id to the caller. onCreate
 * flattens the folder tree into the folders list, starting at root id 1, then marks the folder
 * given by the current_dir extra and binds FolderAdapter. FolderAdapter reads that same list and
 * draws each row indented by depth with a radio mark. Tapping a row sends back foldername and
 * folderid extras with RESULT_OK; back, cancel and the title back area return RESULT_OK with no
 * extras.
 */
package com.quatatec.browser.bkhis.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;

import java.util.ArrayList;

public class BookmarkDirActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView folderList;
	private Button cancelButton;
	private Button confirmButton;
	private FolderAdapter adapter;
	/**
	 * Shared by loadFolders, which fills it, the adapter, which reads it, and onItemClick, which
	 * maps a tapped position to a record.
	 */
	private ArrayList<PageRecord> folders = new ArrayList<PageRecord>();
	private String selectedFolderName;
	private long selectedFolderId;

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.activity_bookmarks_folders);

		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.select_location);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.title_back_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, null);
				finish();
			}
		});
		folderList = (ListView) findViewById(R.id.folderlist);
		cancelButton = (Button) findViewById(R.id.cancel);
		confirmButton = (Button) findViewById(R.id.confirm);
		folderList.setOnItemClickListener(this);
		folderList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		selectedFolderName = null;
		// Must run before the adapter is used, since FolderAdapter counts and draws this list
		// directly.
		loadFolders(1L);
		adapter = new FolderAdapter(this);
		// Runs before setAdapter so the first draw already shows the current folder's radio as on.
		selectCurrentFolder();
		folderList.setAdapter(adapter);
	}

	private void selectCurrentFolder() {
		// Expects the launching intent to carry extras, as AddQuickActivity supplies current_dir;
		// if several records share the id, the last match wins.
		long id = getIntent().getExtras().getLong("current_dir");
		for (int i = 0; i < adapter.getCount(); i++) {
			PageRecord item = (PageRecord) adapter.getItem(i);
			if (item.id == id) {
				adapter.setSelectedPosition(i);
			}
		}
	}

	/**
	 * Pre-order walk: each child is added just before its own subtree, so the flat list reads like
	 * an outline. Root with children A and B, where A holds A1, gives root, A, A1, B. Only the top
	 * call with id 1 adds the root record, its title replaced by the localized root name.
	 */
	private void loadFolders(long id) {
		if (id == 1L) {
			try {
				PageRecord record = HistoryManager.getInstance().findEntryById(this, 1L);
				if (record != null) {
					record.title = getResources().getString(R.string.slidingmenu_bookmark_root_folder);
					folders.add(record);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayList<PageRecord> tempFolders = HistoryManager.getInstance().listFolders(this, id);
		if (tempFolders.size() > 0) {
			for (int i = 0; i < tempFolders.size(); i++) {
				PageRecord record = tempFolders.get(i);
				if (record != null) {
					folders.add(record);
					loadFolders(record.id);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and returns RESULT_OK without folder data, so the caller keeps its
		// current folder.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the radio and redraws before the choice is returned.
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetInvalidated();
		PageRecord entry = folders.get(position);
		if (entry != null) {
			selectedFolderName = entry.title;
			selectedFolderId = entry.id;
			Bundle bundle = new Bundle();
			bundle.putString("foldername", selectedFolderName);
			bundle.putLong("folderid", selectedFolderId);
			// The extras go onto the launching intent, which already holds current_dir; the caller
			// reads foldername and folderid from it.
			setResult(RESULT_OK, getIntent().putExtras(bundle));
			finish();
		} else {
			// A null row returns a result without folder extras.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			setResult(RESULT_OK, null);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		setResult(RESULT_OK);
		super.onDestroy();
	}

	class FolderAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private final int paddingUnit;
		/**
		 * -1 means no row is marked.
		 */
		private int selectedPosition = -1;

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public FolderAdapter(Context context) {
			this.context = context;
			paddingUnit = context.getResources().getDimensionPixelSize(R.dimen.bookmark_folder_item_left);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return folders != null ? folders.size() : 0;
		}

		@Override
		public Object getItem(int location) {
			return folders != null ? folders.get(location) : null;
		}

		@Override
		public long getItemId(int location) {
			// Ids are not used; onItemClick looks rows up by position in folders.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag and skip the view lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.bookmarks_folderitem, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.foldername);
				holder.radioView = (ImageView) convertView.findViewById(R.id.radio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameView.setText(folders.get(position).title);
			// Indent grows with the depth field, capped at 8 steps; for example, depth 3 with a
			// unit of 10px gives 30px start padding.
			holder.nameView.setPaddingRelative(Math.min(folders.get(position).depth, 8) * paddingUnit, holder.nameView.getPaddingTop(), holder.nameView.getPaddingRight(), holder.nameView.getPaddingBottom());
			if (position == selectedPosition) {
				holder.radioView.setImageDrawable(context.getResources().getDrawable(R.drawable.skin_common_radio_on));
			} else {
				holder.radioView.setImageDrawable(context.getResources().getDrawable(R.drawable.skin_common_radio_normal));
			}

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			ImageView radioView;
		}
	}
}
