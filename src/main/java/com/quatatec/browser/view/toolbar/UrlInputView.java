/*
 * Shows the current tab's url in an editable field, draws load progress as a thin bar along the
 * bottom, and turns submitted text into a url or a search address. Child views are found in
 * onFinishInflate. setToolbar and onAttached must follow before use, since most paths call the
 * ToolbarController or the suggestion popup. While the field has focus, each text change queries
 * the history for typed-url and navigation suggestions, then shows or hides the popup. Submitting
 * hands the url to the toolbar and ends editing, which puts the tab's url back.
 */
package com.quatatec.browser.view.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.SuggestionItem;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.search.SearchEngines;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.view.toolbar.popup.SuggestionPopup;
import com.quatatec.browser.view.toolbar.widget.FixedEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The location bar: a tab's url and load progress, and the field where a url or search words are
 * typed, with suggestions from the history below it.
 */
public class UrlInputView extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, View.OnClickListener, SuggestionAdapter.SuggestionListener {
    /**
     * Applies to each of the two suggestion kinds, so up to 16 rows.
     */
    private static final int MAX_SUGGESTIONS = 8;

    UrlEditText editText;
    private ImageView iconView;
    private TextView actionView;
    private ToolbarController toolbar;
    private int loadProgress;
    private final Paint progressPaint = new Paint();
    /**
     * Started by setProgressState and finished by resetLoading.
     */
    private final ProgressSimulator simulator = new ProgressSimulator(this);
    /**
     * The same list is given to the adapter; updateSuggestions refills it and then refreshes the
     * adapter.
     */
    private final List<SuggestionAdapter.Suggestion> suggestions = new ArrayList<>();
    private SuggestionAdapter adapter;
    private SuggestionPopup popup;

    public UrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        progressPaint.setColor(getResources().getColor(R.color.chrome_progress));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (UrlEditText) findViewById(R.id.url_bar);
        iconView = (ImageView) findViewById(R.id.url_icon);
        actionView = (TextView) findViewById(R.id.url_action);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnFocusChangeListener(this);
        actionView.setOnClickListener(this);
        setOnClickListener(this);
    }

    void setToolbar(ToolbarController toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Until this runs, adapter is null and afterTextChanged ignores typing.
     */
    void onAttached() {
        adapter = new SuggestionAdapter(getContext(), this, suggestions);
        adapter.setListener(this);
        popup = new SuggestionPopup(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setUrlBar(editText);
        // The footer's click comes back to onClick, where it takes the last branch.
        popup.setDeleteClickListener(this);
    }

    public UrlEditText getUrlBar() {
        return editText;
    }

    /**
     * A new blank tab became current: the bar is emptied and made ready for typing.
     */
    void switchToTempItem() {
        editText.setText(null);
        editText.requestFocus();
    }

    void showTabUrl(int tabId) {
        BrowserTab tab = toolbar.getCurrentTab();
        // Leaves the bar alone if the id is not the current tab's, or if the user is typing in it.
        if (tab == null || tab.getTabId() != tabId || editText.isFocused())
            return;
        String url = tab.getUrl();
        // A null url and the home url both show as an empty bar.
        editText.setText(url == null || url.equals(UrlUtils.getHomeUrl()) ? "" : url);
    }

    void setIcon(Bitmap favicon) {
        if (favicon != null)
            iconView.setImageBitmap(favicon);
        else
            iconView.setImageResource(R.drawable.skin_globe_favicon);
    }

    void setLoading(boolean loading) {
        actionView.setText(loading ? R.string.url_action_stop : R.string.url_action_reload);
    }

    public int getLoadProgress() {
        return loadProgress;
    }

    public void setLoadProgress(int progress) {
        // Invalidating redraws the bar through dispatchDraw.
        loadProgress = progress;
        invalidate();
    }

    void setProgressState(int lastProgress, int progress, boolean switched) {
        simulator.start(lastProgress, progress, switched);
    }

    void resetLoading() {
        simulator.finish();
        setLoadProgress(0);
    }

    void refreshView() {
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bar is drawn only for 1 to 99; both 0 and 100 hide it.
        if (loadProgress > 0 && loadProgress < 100) {
            int h = getHeight();
            // The bar is 3dp high at the bottom edge, with width proportional to progress: 1080 px
            // wide at 40 gives 432 px.
            canvas.drawRect(0, h - 3 * getResources().getDisplayMetrics().density,
                    getWidth() * loadProgress / 100f, h, progressPaint);
        }
    }

    /**
     * The url as shown to the user: without its scheme unless keepScheme; never null.
     */
    public static String formatUrl(String url, boolean keepScheme) {
        if (url == null)
            return "";
        return keepScheme ? url : UrlUtils.formatUrl(url);
    }

    /**
     * Text that is a url (a known scheme, or a web address without spaces) is loaded as it is;
     * other text is searched with the default search engine and kept in the search history.
     */
    String toUrl(String text) {
        text = text.trim();
        // "example.com" has no space and matches WEB_URL, so it is normalized and loaded. "weather
        // today" has a space, so it is searched. Text with a known scheme is loaded even if it
        // contains spaces.
        if (UrlUtils.hasKnownScheme(text) || (text.indexOf(' ') < 0 && Patterns.WEB_URL.matcher(text).matches()))
            return UrlUtils.normalize(text);
        // Only text that becomes a search is saved to the history.
        toolbar.saveHistory(text);
        return SearchEngines.getDefault(getContext()).getSearchUrl(text);
    }

    void submit(String text) {
        // Blank text neither loads nor searches, and editing stays open.
        if (text.trim().length() == 0)
            return;
        toolbar.onUrlSubmitted(toUrl(text));
        stopEditing();
    }

    void stopEditing() {
        hideSuggestions();
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // -1 when there is no tab; showTabUrl then returns without changing the text.
        showTabUrl(toolbar.getCurrentTab() != null ? toolbar.getCurrentTab().getTabId() : -1);
    }

    void hideSuggestions() {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    private void updateSuggestions(String text) {
        // Clearing first means an empty or unfocused field leaves no rows, and the popup is hidden
        // below.
        suggestions.clear();
        if (text.length() > 0 && editText.isFocused()) {
            HistoryManager history = HistoryManager.getInstance();
            for (SuggestionItem item : history.querySuggestions(getContext(), text, SuggestionItem.SuggestionType.URL_WHAT_YOU_TYPED, MAX_SUGGESTIONS))
                suggestions.add(new SuggestionAdapter.Suggestion(item, text));
            for (SuggestionItem item : history.querySuggestions(getContext(), text, SuggestionItem.SuggestionType.NAVSUGGEST, MAX_SUGGESTIONS))
                suggestions.add(new SuggestionAdapter.Suggestion(item, text));
        }
        // Refreshed before show, so the popup measures the new rows.
        adapter.refresh();
        if (suggestions.isEmpty()) {
            hideSuggestions();
        } else {
            popup.show();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves three sources: the stop/reload text, the bar itself, and the popup
        // footer.
        if (v == actionView) {
            toolbar.toggleLoading();
        } else if (v == this) {
            editText.requestFocus();
        } else {
            // the footer under the suggestions: clears the search history
            toolbar.clearHistory();
            hideSuggestions();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null for an input-method action. For a key event, only the down submits, so the
        // matching up does not submit twice. Returning true keeps the default handling away.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
            submit(editText.getText().toString());
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
            hideSuggestions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // adapter is null before onAttached, so text set during setup does not query the history.
        if (adapter != null)
            updateSuggestions(s.toString().trim());
    }

    /**
     * A row was tapped: its url, or for a search word the word, is submitted.
     */
    @Override
    public void onItemClicked(SuggestionItem item) {
        // submit passes the text through toUrl, so a search word becomes a search address.
        submit(item.getUrl());
    }

    @Override
    public void onItemDeleted(SuggestionItem item) {
    }

    /**
     * A row's arrow, or a row selected with the keys: its text is put in the bar for editing.
     */
    @Override
    public void onItemEdited(SuggestionItem item) {
        editText.setText(item.getUrl());
        // Puts the cursor after the inserted text.
        editText.setSelection(editText.getText().length());
    }

    /**
     * The editable url field of the location bar.
     */
    public static class UrlEditText extends FixedEditText {
        public UrlEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
