/*
 * Supplies PopDeskItemView rows for a list of TabInfo entries, reusing a passed-in row when one is
 * given and filling it with the tab's data, its index and the shared operate listener. Each row is
 * tagged with its tab id and highlighted when that id matches the current tab reported by the
 * TabListAdapter taken from the MainActivity context. The list is held by reference, so removeItem
 * and outside assignments to tabs change the same list the caller sees; notifyDataSetChanged must
 * follow for observers to rebuild rows.
 */
package com.quatatec.browser.view.tab.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skin.core.SkinManager;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.view.tab.TabInfo;

import java.util.ArrayList;

/**
 * <p/>
 * 书签列表
 */
public class DeskAdapter extends BaseAdapter {
    ArrayList<TabInfo> tabs = null;
    private Context context;
    private int selectedIndex = 0;
    private PopDeskItemView.ItemOperateListener itemListener = null;
    private TabListAdapter tabManager;

    public DeskAdapter(Context context, ArrayList<TabInfo> desks) {
        this.context = context;
        tabs = desks;
        // The context is cast to MainActivity, so the adapter must be built with that activity; a
        // null manager only turns off highlighting in getView.
        tabManager = ((MainActivity) (this.context)).getDesk();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs != null ? tabs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null when the list is missing or the position is at or past its end, so removeItem
        // receives null instead of an exception.
        return tabs != null && position < tabs.size() ? tabs.get(position) : null;
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to item; a null item is ignored.
     */
    void removeItem(Object item) {
        if (item == null) {
            return;
        }
        tabs.remove(item);
    }

    @Override
    public long getItemId(int position) {
        if (tabs != null) {
            TabInfo info = tabs.get(position);
            // A null entry maps to id -1, the same as a missing list.
            return info != null ? info.id : -1;
        }
        return -1;
    }

    void setItemListener(PopDeskItemView.ItemOperateListener l) {
        itemListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = new PopDeskItemView(context);
        } else {
            view = convertView;
        }
        TabInfo item = tabs.get(position);
        ((PopDeskItemView) view).setItemData(item);
        ((PopDeskItemView) view).setPosition(position);
        ((PopDeskItemView) view).setItemOperateListener(itemListener);
        if (item != null) {
            // TabBarView finds a row by this tag.
            view.setTag(item.id);
        }
        SkinManager.getInstance().applySkin(view);
        if (tabManager != null && item != null) {
            // Only the row whose tab id equals the current tab's id is highlighted; other rows get
            // setHovered(false) on the row view itself, while highlight marks the inner content
            // view.
            if (tabManager.getCurrentTab() != null && tabManager.getCurrentTab().getId() == item.id) {
                ((PopDeskItemView) view).highlight();
            } else {
                view.setHovered(false);
            }
        }
        return view;
    }
}
