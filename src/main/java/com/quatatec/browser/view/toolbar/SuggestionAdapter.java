/*
 * Feeds a list of Suggestion entries to an Android list widget, building or reusing a
 * SuggestionItemView for each row, binding it to its entry and the shared listener, and reapplying
 * the skin every time a row is shown. The constructor keeps the caller's list itself rather than a
 * copy, so callers change that list in place and then call refresh to redraw the rows.
 */
package com.quatatec.browser.view.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skin.core.SkinManager;
import com.quatatec.browser.db.SuggestionItem;

import java.util.List;

class SuggestionAdapter extends BaseAdapter {
    /**
     * Stays null until setListener is called, and rows bound before then receive null.
     */
    private SuggestionListener listener;
    private final Context context;
    private final List<Suggestion> items;
    private final UrlInputView urlInput;

    public SuggestionAdapter(Context context, UrlInputView urlInput, List<Suggestion> items) {
        this.context = context;
        this.urlInput = urlInput;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Suggestion item = items.get(position);
        SuggestionItemView sview = (SuggestionItemView) convertView;
        // A new row view is built only when there is no recycled view to reuse; otherwise the
        // recycled view is rebound.
        if (convertView == null || !(convertView instanceof SuggestionItemView)) {
            sview = new SuggestionItemView(context, urlInput);
        }
        // The last-row flag is true for the final position only: with 4 items, only position 3
        // gets true.
        sview.bind(item, listener, position == getCount() - 1);
        // The skin is applied after binding on every call, so new and recycled rows are both
        // restyled.
        SkinManager.getInstance().apply(sview);
        return sview;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public static class Suggestion {
        private String text;
        private SuggestionItem record;

        public Suggestion(SuggestionItem record, String title) {
            this.record = record;
            this.text = title;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o != null && o instanceof Suggestion) {
                Suggestion item = (Suggestion) o;
                // Two suggestions are equal only when both their text and their records are equal.
                result = text.equals(item.text);
                result = result && record.equals(item.record);
            }
            return result;
        }

        String getText() {
            return text;
        }

        SuggestionItem getRecord() {
            return record;
        }

        @Override
        public int hashCode() {
            // Multiplication binds tighter than XOR, so a text hash of 2 and a record hash of 7
            // give (2*53)^7 = 106^7 = 109.
            return text.hashCode() * 53 ^ record.hashCode();
        }
    }

    public interface SuggestionListener {
        void onItemClicked(SuggestionItem item);

        void onItemDeleted(SuggestionItem item);

        void onItemEdited(SuggestionItem item);
    }
}
