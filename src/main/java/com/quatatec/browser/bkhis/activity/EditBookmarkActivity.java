/*
 * Runs a form that adds a bookmark or edits an existing one. onCreate reads the intent to choose
 * the mode and fill in the title, address and folder. Each OK tap calls saveBookmark, which
 * normalizes and validates the input, checks for duplicates, then adds or updates the record
 * through HistoryManager. A success posts a type-1401 BookmarkEvent with the chosen folder. The
 * folder changes either through the BookmarkDirActivity result or through incoming 1401 events.
 * The screen is registered with EventBus from onCreate until onDestroy.
 */
package com.quatatec.browser.bkhis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.bkhis.fragment.BookmarkHelper;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.util.ListViewTweaks;
import com.quatatec.browser.util.MethodInvoker;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

import java.net.URI;
import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for adding a bookmark or, when the intent has "edit_bookmark" set, editing one. Results
 * go through HistoryManager, and other screens hear about them as a type-1401 BookmarkEvent.
 */
public class EditBookmarkActivity extends BaseActivity implements View.OnClickListener {
	private EditText titleEdit;

	private EditText addressEdit;

	private Button folderButton;

	private Button saveButton;

	private Button cancelButton;

	private TextView titleBarTitle;
	
	TextView rightTitle;

	/**
	 * Static, so every instance shares it and the value outlives the screen. It is the folder the
	 * save writes into, set from the intent, the folder picker result or a 1401 event.
	 */
	private static long currentFolderId;

	private String title;

	private String url;

	private boolean sameNameDuplicate = false;

	/**
	 * Id of a record found with the same URL by isDuplicateUrl. While it is above 0 in add mode,
	 * saveBookmark overwrites that record instead of adding a new one.
	 */
	private long existingId = -1;

	private long bookmarkId = -1;

	/**
	 * Folder the bookmark started in. isChanged compares against it to detect a move.
	 */
	private long parentId;

	/**
	 * Taken from the "needDelayFinish" extra and true when that extra is absent. When true,
	 * finishActivity waits 50 ms before finishing.
	 */
	private boolean delayFinish = false;
	
	private boolean editMode = false;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Opens the keyboard on the title field 100 ms after attach.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(titleEdit, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
		
		// Needed because onCreate's addressEdit.setText runs after the watcher is attached, which
		// already enabled OK. Disabling it 10 ms after attach means only a later user edit or
		// folder change turns OK back on.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setRightEnabled(false);
			}
		}, 10);
	}
	
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtBookMark(BookmarkEvent p) {
	    	// Only level 1401 changes the folder. This screen also receives its own
	    	// postBookmarkChanged event, which carries its folder, since it is registered for the
	    	// whole of its life.
	    	if(p.getType()==1401) {
	    		currentFolderId = p.getFolderId();
	    		folderButton.setText(getFolderName(currentFolderId));
	    	}
    }
    
    /**
     * A disabled OK gets a fixed translucent colour. An enabled one takes the skin's title colour.
     */
    private void setRightEnabled(boolean enabled) {
		if(!enabled) {
			rightTitle.setEnabled(false);
			rightTitle.setTextColor(0x3c7f7f7f);
		}else {
			rightTitle.setEnabled(true);
			int color = getResources().getColor(R.color.skin_set_title_color);
			rightTitle.setTextColor(color);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_compose_bookmarks);

		titleBarTitle = (TextView) findViewById(R.id.titlebar_title);
		titleBarTitle.setText(R.string.add_new_bookmark);
		
		ImageView backImg = (ImageView) findViewById(R.id.action_back_icon);
		backImg.setVisibility(View.GONE);
		TextView cancelTitle = (TextView) findViewById(R.id.action_back_title);
		cancelTitle.setText(R.string.cancel);

		rightTitle = (TextView) findViewById(R.id.titlebar_right);
		rightTitle.setText(R.string.ok);

		cancelTitle.setVisibility(View.VISIBLE);
		rightTitle.setVisibility(View.VISIBLE);

		cancelTitle.setOnClickListener(this);
		rightTitle.setOnClickListener(this);

		initViews();

		EventBus.getDefault().register(this);
		
		try {
			Intent intent = getIntent();
			if (intent != null) {
				editMode = intent.getBooleanExtra("edit_bookmark", false);
				if (editMode) {
					Bundle bundle = intent.getBundleExtra("bookmark");
					if (bundle != null) {
						bookmarkId = bundle.getLong("id", -1);
						PageRecord entry = HistoryManager.getInstance().findEntryById(this, bookmarkId);
						if (entry != null) {
							url = entry.url;
							title = entry.title;
							// In edit mode the record's parentId is read as its folder id.
							// parentId keeps the original so isChanged can detect a move.
							currentFolderId = entry.parentId;
							parentId = currentFolderId;
						}
						titleBarTitle.setText(R.string.ct_menu_edit_bookmark);
					}
				} else {
					title = intent.getStringExtra("title");
					url = intent.getStringExtra("url");
					// Without a "parent" extra, the add mode uses folder 1, which getFolderName
					// shows as the root folder.
					parentId = intent.getLongExtra("parent", 1);
					currentFolderId = parentId;
				}
				delayFinish = intent.getBooleanExtra("needDelayFinish", true);
			}
			
			// The title is set before the watcher is added, so filling it does not enable OK.
			titleEdit.setText(title);
			if (TextUtils.isEmpty(title)) {
				titleEdit.setSelection(0);
			} else {
				titleEdit.setSelection(title.length());
			}
			TextWatcher watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					setRightEnabled(true);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			titleEdit.addTextChangedListener(watcher);
			addressEdit.addTextChangedListener(watcher);

			addressEdit.setText(url);

			folderButton.setText(getFolderName(parentId));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.url_title);

		addressEdit = (EditText) findViewById(R.id.compose_address);

		folderButton = (Button) findViewById(R.id.folder);
		folderButton.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		saveButton.setVisibility(View.GONE);

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 matches the folder picker started in onClick. A missing "folderid" means
		// root (1). OK is enabled only if the picked folder differs from the current one.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			setVisible(true);

			if (data == null) {
				return;
			}

			Bundle bundle = data.getExtras();
			if (bundle != null) {
				folderButton.setText(bundle.getString("foldername"));
				long folderId = bundle.getLong("folderid", 1);
				if (currentFolderId != folderId) {
					currentFolderId = folderId;
					setRightEnabled(true);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The layout's save and cancel buttons are hidden in initViews, so the title-bar views are
		// what users actually tap. existingId is reset so that a match left over from an earlier
		// dialog cannot turn this save into an overwrite.
		if (view == saveButton || view.getId() == R.id.titlebar_right) {
			hideKeyboard();
			existingId = -1;
			if (saveBookmark()) {
				postBookmarkChanged();
				setResult(Activity.RESULT_OK);
				finishActivity();
			}
		} else if (view == cancelButton || view.getId() == R.id.action_back_title) {
			hideKeyboard();
			finishActivity();
		} else if (view == folderButton) {
			// If folder 1 has a position in the folder list, the picker opens with the current
			// folder and its result arrives in onActivityResult. Otherwise the helper opens the
			// root directory instead.
			if (HistoryManager.getInstance().findFolderPosition(this, 1L) >= 0) {
				hideKeyboard();
				Intent intent = new Intent(this, BookmarkDirActivity.class);
				intent.putExtra("current_dir", currentFolderId);
				startActivityForResult(intent, 10);
			} else {
				try {
					BookmarkHelper.openBookmarkDirectory(this, null, true, 1L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		setResult(Activity.RESULT_OK);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void finishActivity() {
		if (delayFinish) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 50);
		} else {
			finish();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
	}

	private boolean validateInputs(String title, String url) {
		boolean badTitle = title.length() == 0;
		boolean badAddress = url.equals("http://") || url.trim().length() == 0;

		Resources res = getResources();
		// Validate the inputs, show proper error if invalid inputs.
		if (badTitle || badAddress) {
			if (badTitle) {
				titleEdit.setError(res.getText(R.string.bookmark_needs_title));
				callMethod(titleEdit, "showError");
			}
			if (badAddress) {
				addressEdit.setError(res.getText(R.string.bookmark_needs_url));
				callMethod(addressEdit, "showError");
			}
			return false;
		}
		return true;
	}

	/**
	 * For example, "example.com" has no scheme and passes. A scheme that UrlUtils does not know is
	 * rejected with "cannot save". A string that java.net.URI cannot parse, such as one containing
	 * spaces, gets "not valid".
	 */
	private boolean validateUrl(String url) {
		Resources res = getResources();
		try {
			// "javascript:" URLs skip scheme checks. A URL with no scheme passes; a scheme not
			// known to UrlUtils.hasKnownScheme is rejected.
			if (!url.toLowerCase().startsWith("javascript:")) {
				String scheme = new URI(url).getScheme();
				if (!UrlUtils.hasKnownScheme(url) && scheme != null) {
					addressEdit.setError(res.getText(R.string.bookmark_cannot_save_url));
					callMethod(addressEdit, "showError");
					return false;
				}
			}
		} catch (URISyntaxException e) {
			addressEdit.setError(res.getText(R.string.bookmark_url_not_valid));
			callMethod(addressEdit, "showError");
			return false;
		}
		return true;
	}

	private boolean isChanged(String title, String url, long parent) {
		return !title.equals(this.title) || !url.equals(this.url) || parent != this.parentId;
	}

	/**
	 * Records the matched id in existingId as a side effect. In edit mode, matching the record
	 * being edited is not counted as a duplicate.
	 */
	private boolean isDuplicateUrl(String url) {
		PageRecord entry = HistoryManager.getInstance().findEntryByUrl(this, url);
		if (entry != null) {
			existingId = entry.id;
			return !(editMode && entry.id == bookmarkId);
		}
		return false;
	}

	/**
	 * needCancel is true only in add mode. There, OK calls saveBookmark again, and because
	 * isDuplicateUrl left existingId set, that call updates the matching record. In edit mode the
	 * dialog only informs the user and offers a single OK.
	 */
	private void showDuplicateDialog(boolean needCancel) {
		int messageId;
		if (!needCancel) {
			if (sameNameDuplicate) {
				messageId = R.string.same_name_warning_edit;
			} else {
				messageId = R.string.same_url_warning_edit;
			}
		} else {
			if (sameNameDuplicate) {
				messageId = R.string.same_name_warning;
			} else {
				messageId = R.string.same_url_warning;
			}
		}

		AlertDialog.Builder builder = CustomAlertDialog.createBuilder(this);
		builder.setTitle(R.string.duplicated_bookmark);
		if (needCancel) {
			builder.setMessage(messageId).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (saveBookmark()) {
						postBookmarkChanged();
						setResult(Activity.RESULT_OK);
						finishActivity();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
		} else {
			builder.setMessage(messageId).setPositiveButton(R.string.ok, null);
		}

		// After show, the dialog window is moved to the bottom edge and stretched to full width.
		AlertDialog dialog = builder.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.y = 1;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Returns true only when something was written. Every false return has already shown a field
	 * error or a dialog, and callers then skip the event and the finish.
	 */
	private boolean saveBookmark() {
		final String title = titleEdit.getText().toString().trim();
		String url = addressEdit.getText().toString();
		if (!TextUtils.isEmpty(url)) {
			// Only a non-empty address is normalized. An empty one stays "" and fails
			// validateInputs.
			url = UrlUtils.normalizeUrl(url).trim();
		}
		if (!validateInputs(title, url) || !validateUrl(url)) {
			return false;
		}

		// Reached from the add-mode duplicate dialog's OK. For example, if the typed URL matches
		// record 42, the first tap sets existingId to 42 and shows the dialog, and OK then
		// rewrites record 42 with the new title, URL and folder.
		if (existingId > 0 && !editMode) {
			HistoryManager.getInstance().updateEntry(this, existingId, url, title, currentFolderId);
			existingId = -1;
		} else {
			if (editMode) {
				// An edit that changes nothing is refused and shows the edit-mode duplicate
				// message.
				if (!isChanged(title, url, currentFolderId)) {
					showDuplicateDialog(false);
					return false;
				}

				if (isDuplicateUrl(url)) {
					showDuplicateDialog(false);
					return false;
				}

				HistoryManager.getInstance().updateEntry(this, bookmarkId, url, title, currentFolderId);
			} else {
				if (isDuplicateUrl(url)) {
					showDuplicateDialog(true);
					return false;
				}

				// A new record goes into currentFolderId. The helper is told it is bookmarked,
				// then a success toast is shown.
				PageRecord entry = HistoryManager.getInstance().addEntry(this, url, title, null, currentFolderId);
				BookmarkHelper.checkBookmark(this, entry, true);
				ListViewTweaks.showToast(this,R.string.bookmark_add_success,0L);
			}
		}

		return true;
	}

	private void callMethod(Object obj, String methodName) {
		new MethodInvoker(obj).invoke(methodName);
	}

	private void postBookmarkChanged() {
		// This screen receives the event too, and onEvtBookMark re-reads the same folder from it.
		BookmarkEvent p = new BookmarkEvent().setType(1401).setFolderId(currentFolderId);
		EventBus.getDefault().post(p);
	}

	/**
	 * Id 1 is the root and takes its name from resources. Any other id is looked up as a record,
	 * and null is returned when none is found.
	 */
	private String getFolderName(long folderId) {
		if (folderId == 1L) {
			return getResources().getString(R.string.slidingmenu_bookmark_root_folder);
		} else {
			PageRecord entry = HistoryManager.getInstance().findEntryById(this, folderId);
			if (entry != null) {
				return entry.title;
			}
		}
		return null;
	}
}
