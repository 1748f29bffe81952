/*
 * Keeps the search words typed in the url bar together with the time each was last used, through a
 * lazily created shared instance. add looks the word up with find and then either refreshes the
 * date of the row it found or inserts a new row, so repeating a word does not add rows. clear
 * empties the table.
 */
package com.quatatec.browser.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quatatec.browser.db.model.HistoryRecord;
import com.quatatec.browser.db.provider.BookmarkStore;

/**
 * Search words typed in the url bar, one row per word with the date it was last used.
 */
public class SuggestionStore {

    private static SuggestionStore instance;

    public static SuggestionStore getInstance() {
        if (instance == null) {
            instance = new SuggestionStore();
        }

        return instance;
    }

    public HistoryRecord find(Context context, String word) {
        // SQLite's = compares TEXT case-sensitively by default, so Cats and cats are different
        // words; only the first matching row is read.
        Cursor c = context.getContentResolver().query(BookmarkStore.Searches.CONTENT_URI,
                new String[]{"_id", "search", "date"}, "search = ?", new String[]{word}, null);
        HistoryRecord record = null;

        if (c != null && c.moveToFirst()) {
            record = new HistoryRecord();
            record.id = c.getLong(0);
            record.name = c.getString(1);
            record.timestamp = c.getLong(2);
        }

        // The cursor is closed whether or not a row was found; a null cursor from the resolver
        // just yields null.
        if (c != null) {
            c.close();
        }

        return record;
    }

    public void add(Context context, String word) {
        ContentResolver resolver = context.getContentResolver();
        HistoryRecord record = find(context, word);
        ContentValues values = new ContentValues();
        values.put("search", word);
        // Milliseconds since the epoch. Both branches below write it, so an existing word gets a
        // fresh date.
        values.put("date", System.currentTimeMillis());

        if (record != null) {
            // The update targets the found row's _id, not the word, so it changes exactly that one
            // row.
            resolver.update(BookmarkStore.Searches.CONTENT_URI, values, "_id = ?", new String[]{String.valueOf(record.id)});
        } else {
            resolver.insert(BookmarkStore.Searches.CONTENT_URI, values);
        }
    }

    public void clear(Context context) {
        context.getContentResolver().delete(BookmarkStore.Searches.CONTENT_URI, null, null);
    }
}
