/*
 * Collects a title and address and saves them either as a home-page shortcut or as a bookmark in a
 * chosen folder, depending on which of two tiles is selected. onCreate binds the views, selects
 * the bookmark tile by default and fills the fields from the launching intent's title and url
 * extras. The folder button opens BookmarkDirActivity with request code 10, and onActivityResult
 * reads back the chosen folder's name and id. Saving requires a non-blank title, checks for
 * duplicates, writes through BookmarkHelper or HistoryManager and finishes. Cancelling finishes
 * and posts a BookmarkEvent.
 */
package com.quatatec.browser.bkhis.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.bkhis.fragment.BookmarkHelper;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.db.helper.table.CellEntity;
import com.quatatec.browser.util.ListViewTweaks;
import com.quatatec.browser.util.MethodInvoker;

import org.greenrobot.eventbus.EventBus;

public class AddQuickActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the chosen folder outlives a single instance of the screen; 1 is the root folder
	 * id, matched by getFolderLabel and BookmarkDirActivity.
	 */
	private static long folderId = 1;
	private FrameLayout lightappItemTop;
	private FrameLayout bookmarkItemTop;
	private TextView lightappItemTitle;
	private TextView bookmarkItemTitle;
	private ImageView lightappItemImg;
	private ImageView bookmarkItemImg;
	private EditText urlTitleInput;
	private EditText addressInput;
	private Button bookmarkFolderButton;
	private Button saveButton;
	private Button cancelButton;
	private LinearLayout locationWrapper;
	/**
	 * After onCreate exactly one of these two flags is true, because selectLightapp and
	 * selectBookmark each set one and clear the other; the save branch of onClick reads them to
	 * pick the storage path.
	 */
	private boolean lightappSelected = false;
	private boolean bookmarkSelected = false;
	private String url;
	private String title;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bh_add_shorcut);
		// Views must be bound before applyBookmarkDefault and loadIntentData, since both write to
		// them.
		initViews();

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.add_new_bookmark);
        ((ImageView) findViewById(R.id.action_back_icon)).setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.action_back_title);
        tv.setText(R.string.cancel);
        TextView confirm = (TextView) findViewById(R.id.titlebar_right);
        confirm.setText(R.string.ok);
        
        tv.setVisibility(View.VISIBLE);
        confirm.setVisibility(View.VISIBLE);
        
        tv.setOnClickListener(this);
        confirm.setOnClickListener(this);
        
		// Runs selectBookmark, which resets folderId to the root, so each new screen starts at the
		// root folder even though initViews labelled the button with the previous static value.
		applyBookmarkDefault();
		loadIntentData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10 matches the request code passed to startActivityForResult in onClick; a null intent
		// or missing extras leave the folder and its label unchanged.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				}
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String text = getResources().getString(R.string.bookmark_folder) + ":";
					bookmarkFolderButton.setText(text + bundle.getString("foldername"));
					// Falls back to root id 1 when the extra is absent.
					folderId = bundle.getLong("folderid", 1);
				}
			}
		}
	}

	private void initViews() {
		lightappItemTop = (FrameLayout) findViewById(R.id.lightapp_item_top);
		bookmarkItemTop = (FrameLayout) findViewById(R.id.bookmark_item_top);
		lightappItemTop.setOnClickListener(this);
		bookmarkItemTop.setOnClickListener(this);

		lightappItemImg = (ImageView) findViewById(R.id.lightapp_item_img);
		bookmarkItemImg = (ImageView) findViewById(R.id.bookmark_item_img);
		lightappItemTitle = (TextView) findViewById(R.id.lightapp_item_title);
		bookmarkItemTitle = (TextView) findViewById(R.id.bookmark_item_title);

		urlTitleInput = (EditText) findViewById(R.id.url_title);
		addressInput = (EditText) findViewById(R.id.address);
		
		locationWrapper = (LinearLayout) findViewById(R.id.location_wrapper);
		bookmarkFolderButton = (Button) findViewById(R.id.bookmark_folder);
		bookmarkFolderButton.setText(getFolderLabel(folderId));
		bookmarkFolderButton.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
	}

	private void applyBookmarkDefault() {
		selectBookmark();
	}

	private void loadIntentData() {
		// Any exception while reading extras or filling fields is printed, and the fields keep
		// whatever was already set.
		try {
			Intent intent = this.getIntent();
			if (intent != null) {
				type = intent.getIntExtra("type", R.string.ct_menu_addshortcut);
				title = intent.getStringExtra("title");
				url = intent.getStringExtra("url");
			}

			urlTitleInput.setText(title);
			// Puts the cursor after the title, so a title "News" gives position 4; an empty or
			// null title puts it at 0.
			if (TextUtils.isEmpty(title)) {
				urlTitleInput.setSelection(0);
			} else {
				urlTitleInput.setSelection(title.length());
			}
			addressInput.setText(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the method name to MethodInvoker for obj; validateTitle uses it to call showError on
	 * the title field.
	 */
	private void callMethod(Object obj, String methodName) {
		MethodInvoker invoker = new MethodInvoker(obj);

		invoker.invoke(methodName);
	}

	private boolean validateTitle() {
		boolean result = true;
		// Trimming first means a title of only spaces fails; on failure the field gets its error
		// text and the method returns false.
		String name = urlTitleInput.getText().toString().trim();
		Resources resources = getResources();
		if (name.length() == 0) {
			urlTitleInput.setError(resources.getText(R.string.shortcut_needs_title));
			callMethod(urlTitleInput, "showError");
			result = false;
		}

		return result;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(urlTitleInput.getWindowToken(), 0);
	}

	private void selectLightapp() {
		lightappSelected = true;
		bookmarkSelected = false;
		bookmarkItemImg.setImageResource(R.drawable.bookmark_adddlg_bk_icon_enable);
		bookmarkItemTitle.setTextColor(getResources().getColor(R.color.skin_bookmark_add_text_color2));
		lightappItemTitle.setTextColor(0xFF4BA1F8);
		lightappItemImg.setImageResource(R.drawable.bookmark_adddlg_homepage_icon_enable_on);
		// INVISIBLE rather than GONE keeps the folder row's space, so the layout does not shift
		// when switching tiles; folderId is left as it was.
		locationWrapper.setVisibility(View.INVISIBLE);
	}

	private void selectBookmark() {
		bookmarkItemImg.setImageResource(R.drawable.bookmark_adddlg_bk_icon_enable_on);
		lightappItemTitle.setTextColor(getResources().getColor(R.color.skin_bookmark_add_text_color2));
		bookmarkItemTitle.setTextColor(0xFF4BA1F8);
		lightappItemImg.setImageResource(R.drawable.bookmark_adddlg_homepage_icon_enable);
		lightappSelected = false;
		bookmarkSelected = true;
		// Switching to the bookmark tile always resets the folder to the root.
		folderId = 1;
		bookmarkFolderButton.setText(getFolderLabel(folderId));
		locationWrapper.setVisibility(View.VISIBLE);
		// bookmarkSelected was just set to true, so the button is always shown here.
		bookmarkFolderButton.setVisibility(bookmarkSelected ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == lightappItemTop) {
			selectLightapp();
		} else if (v == bookmarkItemTop) {
			selectBookmark();
		} else if (v == bookmarkFolderButton) {
			hideKeyboard();
			Intent intent = new Intent(this, BookmarkDirActivity.class);
			intent.putExtra("current_dir", folderId);
			this.startActivityForResult(intent, 10);
		} else if (v == saveButton || v.getId() == R.id.titlebar_right) {//save
			hideKeyboard();
			if (validateTitle()) {
				String title = urlTitleInput.getText().toString().trim();
				String urlStr = addressInput.getText().toString().trim();
				// RESULT_OK is set before any outcome is known, so duplicate cases also report OK
				// to the caller.
				setResult(RESULT_OK);
				if (lightappSelected) {
					// A home-page shortcut counts as a duplicate when either its url or its title
					// already exists; the screen then closes without adding anything.
					if(CellEntity.getInstance().existsByUrl(urlStr) || CellEntity.getInstance().existsByTitle(title)) {
						ListViewTweaks.showToast(this, R.string.deskview_bookmark_exist, 0L);
						finish();
						return;
					}
					BookmarkHelper.addToHomePage(this, urlStr, title);
					ListViewTweaks.showToast(this, R.string.bookmark_add_success, 0L);
				}
				if (bookmarkSelected) {
					// For bookmarks only the url is checked, through hasBookmarkUrl.
					boolean isExist = hasBookmarkUrl(urlStr);
					if (isExist == false) {
						// Saved under the current folderId; the success toast and the 1401 event
						// follow only when a record comes back.
						PageRecord entry = HistoryManager.getInstance().addEntry(this, urlStr, title, null, folderId);
						BookmarkHelper.checkBookmark(this, entry, true);
						if (entry != null) {
							ListViewTweaks.showToast(this, R.string.bookmark_add_success, 0L);
							EventBus.getDefault().post(new BookmarkEvent().setType(1401));
						}
					} else {
						ListViewTweaks.showToast(this, R.string.deskview_bookmark_exist, 0L);
					}
				}
				finish();
			}
		} else if (v == cancelButton || v.getId() == R.id.action_back_title) {//cancel
			hideKeyboard();
			finish();
			EventBus.getDefault().post(new BookmarkEvent().setType(1419));
		}
	}

	/**
	 * True when HistoryManager returns any record for this url.
	 */
	private boolean hasBookmarkUrl(String url) {
		PageRecord entry = HistoryManager.getInstance().findEntryByUrl(this, url);
		return entry != null;
	}

	/**
	 * Id 1 maps to the localized root-folder name without a lookup; other ids append the stored
	 * record's title after the bookmark_folder string and a colon, and an id with no record
	 * returns null.
	 */
	private String getFolderLabel(long id) {
		String folderTitle = getResources().getString(R.string.bookmark_folder) + ":";
		if (id == 1L) {
			folderTitle = folderTitle + getResources().getString(R.string.slidingmenu_bookmark_root_folder);
		} else {
			PageRecord entry = HistoryManager.getInstance().findEntryById(this, id);
			if (entry != null) {
				folderTitle += entry.title;
			} else {
				return null;
			}
		}
		return folderTitle;
	}
}
