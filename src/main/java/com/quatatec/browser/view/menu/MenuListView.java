package com.quatatec.browser.view.menu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The list of a MenuWindow; a tap on a row is reported as a pick of its index and text.
 */
public class MenuListView extends ListView implements AdapterView.OnItemClickListener {
    private OnMenuPickListener pickListener;

    public MenuListView(Context context) {
        super(context);
        // The list listens to its own taps; setting another item click listener would replace this
        // one.
        setOnItemClickListener(this);
    }

    public void setMenuPickListener(OnMenuPickListener listener) {
        this.pickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pickListener != null) {
            // name is the row item's toString(); with MenuWindow's ArrayAdapter of strings that is
            // the word itself.
            pickListener.onPick(position, String.valueOf(getItemAtPosition(position)));
        }
    }

    public interface OnMenuPickListener {
        void onPick(int index, String name);
    }
}
