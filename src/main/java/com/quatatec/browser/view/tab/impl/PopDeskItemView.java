/*
 * Row view for one tab entry: it inflates a layout with title, url, favicon and close views and
 * forwards taps on the close button and the content area to an ItemOperateListener, passing the
 * stored tab's id. DeskAdapter fills a row by calling setItemData, then setPosition, then
 * setItemOperateListener; setPosition rewrites the title with a one-based number and reads the url
 * text, so it must come after setItemData. The child views are inflated only by the
 * single-argument constructor, which is the one the adapter uses.
 */
package com.quatatec.browser.view.tab.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.view.tab.TabInfo;

/**
 * <p/>
 * 书签
 */
public class PopDeskItemView extends FrameLayout implements View.OnClickListener {
    private TextView titleView = null;
    private TextView urlView = null;
    private ImageView faviconView = null;
    private ImageView closeView = null;
    private View contentView = null;
    private ItemOperateListener operateListener;
    /**
     * Public so PopDeskListView can read the tab id of a dismissed row.
     */
    public TabInfo itemData = null;
    /**
     * Zero-based adapter index; stays 0 until setPosition is called.
     */
    private int position = 0;

    public PopDeskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopDeskItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches into this FrameLayout, so the findViewById calls below search the new children.
        inflater.inflate(R.layout.pop_desks_window_item, this, true);
        contentView = findViewById(R.id.content_item);
        titleView = (TextView) findViewById(R.id.title);
        urlView = (TextView) findViewById(R.id.url);
        faviconView = (ImageView) findViewById(R.id.favicon);
        closeView = (ImageView) findViewById(R.id.close);

        closeView.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }


    public void setItemData(TabInfo data) {
        if (data != null) {
            // Uses the zero-based position left from the previous binding; the adapter's
            // setPosition call right after replaces this text with the one-based number.
            titleView.setText(position + ". " + data.title);
            urlView.setText(data.url);
            // A null icon leaves the current image in place; only the null-data branch below
            // clears the favicon.
            setFavIcon(data.icon);
        } else {
            titleView.setText("");
            urlView.setText("");
            faviconView.setImageBitmap(null);
        }

        itemData = data;
    }

    @Override
    public void onClick(View v) {
        // Both branches read itemData.id, so a listener should only be set on a row that has data;
        // the close tap also passes the stored position so the listener can remove the adapter
        // entry at that index.
        if (v.getId() == R.id.close) {
            if (operateListener != null) {
                operateListener.onItemClose(itemData.id, position);
            }
        } else if (v.getId() == R.id.content_item) {
            if (operateListener != null) {
                operateListener.onItemClick(itemData.id);
            }
        }
    }

    public void setItemOperateListener(ItemOperateListener listener) {
        operateListener = listener;
    }

    /**
     * Needs itemData set first; otherwise only the stored position changes. Position 0 shows "1. "
     * followed by the title, or the default desk name when the title equals the home string.
     */
    public void setPosition(int position) {
        this.position = position;
        if (itemData != null) {
            if (itemData.title.equals(getContext().getString(R.string.home))) {
                titleView.setText((this.position + 1) + ". " + getContext().getString(R.string.desk_item_default_name));
            } else {
                titleView.setText((this.position + 1) + ". " + itemData.title);
            }
            // Compares the url text set by setItemData with a literal rather than a resource
            // string; on a match the url line is removed from layout.
            if (urlView.getText().equals("Homepage")) {
                urlView.setVisibility(View.GONE);
            }
        }
    }

    public void highlight() {
        // Marks only the inner content view hovered, not this row.
        contentView.setHovered(true);
    }

    /**
     * Callbacks carry the tab id; onItemClose also receives the row's adapter position.
     */
    public static interface ItemOperateListener {
        void onItemClick(int desk);
        void onItemClose(int desk, int position);
    }

    public void setTitleAndUrl(String title, String url) {
        // Uses the stored position plus one, matching setPosition's numbering, but skips its
        // home-title substitution.
        titleView.setText((position + 1) + ". " + title);
        urlView.setText(url);
    }

    public void setFavIcon(Bitmap favIcon) {
        if (favIcon != null) {
            faviconView.setImageBitmap(favIcon);
        }

    }
}
