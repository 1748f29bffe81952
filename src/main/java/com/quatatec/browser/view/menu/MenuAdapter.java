/*
 * Turns a Menu into list rows. The constructor copies the menu's visible items once, in menu
 * order, into MenuEntry wrappers, and the count, ids and row views all read that copy. Each row is
 * a simple_list_item_1 TextView showing the item's title; an item hidden or shown on the menu
 * later is not reflected.
 */
package com.quatatec.browser.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for the visible items of a Menu.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Filled once by the constructor; adapter positions index this list, not the menu.
     */
    private final List<MenuEntry> items = new ArrayList<>();

    public MenuAdapter(Context context, Menu menu) {
        this.context = context;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are skipped, so a position can differ from the menu index. For example,
            // if menu item 1 is hidden, position 1 holds menu item 2.
            if (item.isVisible()) {
                items.add(new MenuEntry(item));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the menu item's own id, not the position.
        return items.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is, on the assumption that it is a TextView
        // inflated from this same layout.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(items.get(position).item.getTitle());
        return view;
    }

    /**
     * One picked entry of the menu.
     */
    public static class MenuEntry {
        private final MenuItem item;

        MenuEntry(MenuItem item) {
            this.item = item;
        }

        public int getItemId() {
            return item.getItemId();
        }
    }
}
