/*
 * Lets the user name one bookmark folder, either creating a new folder or renaming an existing
 * one, and passes the result to BookmarkHelper.createFolder. The intent supplies the parent
 * folder, the folder id and an optional current title. A title means rename; without one, a
 * default name is proposed from the parent's folder count. Both title-bar buttons hide the
 * keyboard and close the screen, but only OK saves.
 */
package com.quatatec.browser.bkhis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.bkhis.fragment.BookmarkHelper;
import com.quatatec.browser.db.HistoryManager;

public class SingleDirActivity extends BaseActivity implements View.OnClickListener {

	private EditText folderNameBox;

	private long parentId, folderId;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The short delay lets the window finish attaching before the keyboard is forced up for
		// the name box.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(folderNameBox, InputMethodManager.SHOW_FORCED);
			}
		}, 100);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.bookmarks_add_folder);
		
		TextView titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText(R.string.ct_menu_rename_folder);
		ImageView action_back_icon =(ImageView)findViewById(R.id.action_back_icon);
		action_back_icon.setVisibility(View.GONE);
		TextView action_back_title = (TextView)findViewById(R.id.action_back_title);
		action_back_title.setText(R.string.cancel);
		TextView titlebar_right = (TextView)findViewById(R.id.titlebar_right);
		titlebar_right.setText(R.string.ok);
		
		action_back_title.setVisibility(View.VISIBLE);
		titlebar_right.setVisibility(View.VISIBLE);
		
		action_back_title.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);
		
		folderNameBox = (EditText) findViewById(R.id.book_input_folder_name);

		// Both ids default to 0 when the extra is missing.
		parentId = intent.getLongExtra("parent", 0);
		folderId = intent.getLongExtra("id", 0);

		String folderTitle = intent.getStringExtra("title");
		// Update title
		if (folderTitle != null) {
			folderNameBox.setText(folderTitle);
			titlebar_title.setText(R.string.ct_menu_rename_folder);
		} else {
			// The default name gets a number when the parent already has folders; with 2 existing
			// folders it is the new-directory text followed by 2.
			int folderCount = HistoryManager.getInstance().getFolderCount(this, parentId);
			if (folderCount > 0) {
				folderNameBox.setText(getResources().getString(R.string.new_directory) + folderCount);
			} else
				folderNameBox.setText(getResources().getString(R.string.new_directory));
			titlebar_title.setText(R.string.create_new_folder);
		}

	}

	@Override
	public void onClick(View v) {

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(folderNameBox.getWindowToken(), 0);

		if (v.getId() == R.id.titlebar_right) {

			// A negative folder id creates a new folder under parentId. Any other id, 0 included,
			// is passed on with the false flag for the existing folder.
			if (folderId < 0) {
				BookmarkHelper.createFolder(this, folderNameBox.getText().toString(), 0L, true,
						parentId);
			} else {
				BookmarkHelper.createFolder(this, folderNameBox.getText().toString(), folderId, false,
						parentId);
			}
		}

		finish();
	}
}
