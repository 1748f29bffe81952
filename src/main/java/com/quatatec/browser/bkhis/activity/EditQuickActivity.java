/*
 * Runs a dialog that names a shortcut for a fixed URL, with the address field read-only. The
 * intent's "type" extra is a string resource id that serves as both the heading and the mode. That
 * mode is either adding to the home page or sending a shortcut to the desktop. Save checks that
 * the trimmed title is non-empty, performs the chosen action, and finishes 50 ms later. Cancel
 * finishes at once and posts a type-1419 BookmarkEvent.
 */
package com.quatatec.browser.bkhis.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.browser.R;
import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.bkhis.fragment.BookmarkHelper;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.util.MethodInvoker;
import com.quatatec.browser.utils.ShortcutUtils;

import org.greenrobot.eventbus.EventBus;

public class EditQuickActivity extends DialogActivity implements View.OnClickListener {
	private EditText titleEdit;

	private EditText addressEdit;

	private Button saveButton;
	
	private Button cancelButton;

	private TextView titleView;
	
	private int shortcutType;
	
	private String title;

	private String url;
	
	/**
	 * The application context lets finishWithToast show its toast after this activity has
	 * finished.
	 */
	private Context context = SunApp.getAppContext();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_compose_shorcut);

		initViews();
		setupDialog();
		fillFields();
	}

	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.url_title);

		addressEdit = (EditText) findViewById(R.id.address);
		addressEdit.setEnabled(false);

		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.compose_title);
	}

	private void fillFields() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				// Defaults to the add-shortcut string when "type" is absent, so the home-page path
				// is taken.
				shortcutType = intent.getIntExtra("type", R.string.ct_menu_addshortcut);
				titleView.setText(shortcutType);
				
				title = intent.getStringExtra("title");
				url = intent.getStringExtra("url");
				
				// A missing title is taken as empty, so the address is still filled in.
				if (title == null) title = "";
			}
			
			titleEdit.setText(title);
			if (TextUtils.isEmpty(title)) {
				titleEdit.setSelection(0);
			} else {
				titleEdit.setSelection(title.length());
			}
			addressEdit.setText(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callMethod(Object obj, String methodName) {
		new MethodInvoker(obj).invoke(methodName);
	}
	
	/**
	 * Only an empty trimmed title fails, with its error shown through the reflective showError
	 * call.
	 */
	private boolean validateTitle() {
		boolean error = false;
		final String title = titleEdit.getText().toString().trim();
		Resources res = getResources();
		if (title.length() == 0) {
			titleEdit.setError(res.getText(R.string.shortcut_needs_title));
			callMethod(titleEdit, "showError");
			error = true;
		}else if(title.length()>4) {
			//快捷键名称过长了
		}
		
		if(error)
			return false;
		else
			return true;
		
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
	}

	private void finishWithToast() {
		Handler handler = new Handler();
		// After 50 ms the dialog finishes, then the success toast is shown, but only for the
		// home-page type.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				if(shortcutType==R.string.ct_menu_addshortcut)
					Toast.makeText(context, R.string.bookmark_add_success, Toast.LENGTH_SHORT).show();
			}
		}, 50);
		
	}
	
	@Override
	public void onClick(View view) {
		if (view == saveButton) {
			hideKeyboard();
			if(validateTitle()) {
				final String title = titleEdit.getText().toString().trim();
				final String url = addressEdit.getText().toString().trim();
				setResult(Activity.RESULT_OK);
				// If "type" is neither known string id, nothing is saved, yet RESULT_OK is still
				// set and the dialog closes.
				if(shortcutType==R.string.ct_menu_addshortcut) {
					BookmarkHelper.addToHomePage(this, url, title);
				} else if(shortcutType==R.string.ct_menu_sendto_desktop) {
					// The desktop pattern drawable is cast to BitmapDrawable, and the same bitmap
					// is passed as both icons.
					Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.browser_desktop_pattern)).getBitmap();
					sendBroadcast(ShortcutUtils.createShortcutIntent(this, url, title, icon, icon));
				}
				finishWithToast();
				
			}
		}else if(view==cancelButton) {
			hideKeyboard();
			finish();
			EventBus.getDefault().post(new BookmarkEvent().setType(1419));
		}
	}

}
