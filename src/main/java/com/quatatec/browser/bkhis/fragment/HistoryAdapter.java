/*
 * Feeds a sticky-header list of visited pages and groups the rows by the calendar day each was
 * last modified. assignDateGroups runs on construction and on each setItems; it writes into every
 * record a midnight timestamp used as the header id and a label of today, yesterday or the date.
 * getView fills a row and wires its star to add or remove a bookmark for that url, then posts a
 * BookmarkEvent of type 1401 so other screens refresh. getHeaderView shows the label.
 */
package com.quatatec.browser.bkhis.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.FavoriteRecord;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.util.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FavoriteRecord> items;

    ImageLoader.ImageLoadCallback imageCallback = new ImageLoader.ImageLoadCallback() {

        @Override
        public void onLoadFailed(ImageView view) {
            if (view != null) {
                view.setImageDrawable(SkinManager.getInstance().getSkinResources().getDrawable("skin_bookmark_icon_web"));
            }
        }

        @Override
        public void onLoaded(ImageView view, Drawable d) {
            if (view != null) {
                view.setImageDrawable(d);
            }
        }
    };



    /**
     * Labels the records at once, so headers have text before the first draw.
     */
    HistoryAdapter(Context aContext, ArrayList<FavoriteRecord> aItems) {
        context = aContext;
        inflater   = LayoutInflater.from(aContext);
        items = aItems;

        this.assignDateGroups();

    }

    /**
     * Relabels the new list but does not call notifyDataSetChanged.
     */
    void setItems (ArrayList<FavoriteRecord> items) {
        this.items = items;
        this.assignDateGroups();
    }

    /**
     * Formats modifiedTime as yyyy-MM-dd and parses it back, which drops the time of day. A record
     * modified at 15:30 on some day gets a visitTime equal to that day's local midnight, so all
     * records of one day share a header id. The label compares against today's midnight: after it
     * is today, after the midnight 24 hours earlier is yesterday, and otherwise the date string
     * itself.
     */
    private void assignDateGroups() {

        if (items == null) {
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (FavoriteRecord item : items) {
            try {
                Date date = new Date(item.modifiedTime);
                String key = dateFormat.format(date);
                // Overwrites the record's own visitTime and note fields, so the values loaded with
                // the record are replaced for this list.
                item.visitTime = dateFormat.parse(key).getTime();

                // The comparison is strict, so a time exactly at today's midnight is labelled
                // yesterday.
                if (item.modifiedTime > getTodayStart()) {
                    item.note = context.getResources().getString(R.string.history_group_today);
                } else if(item.modifiedTime > (getTodayStart() - DateUtils.DAY_IN_MILLIS)) {
                    item.note = context.getResources().getString(R.string.history_group_yesterday);
                } else {
                    item.note = key;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Local midnight of the current day in the default time zone, rebuilt on each call.
     */
    public long getTodayStart() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * A null or empty url counts as not bookmarked without asking HistoryManager.
     */
    private boolean isBookmarked(String url) {
        if (url != null && !url.equals("")) {
            return HistoryManager.getInstance().hasBookmark (context, url);
        }
        return false;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int aIndex) {
        return (items == null) ? null : items.get(aIndex);
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    /**
     * Returns the bare row when the list or the record at this position is null.
     */
    @Override
    public View getView(int aPosition, View convertView, ViewGroup parent) {

        HistoryHolder holder = null;

        if (convertView == null) {
            convertView =   inflater.inflate (R.layout.history_item, null);

            holder = new HistoryHolder();

            holder.icon = (ImageView) convertView.findViewById (R.id.favicon);
            holder.visitCount = (TextView) convertView.findViewById (R.id.visits);

            View innerwrapper = convertView.findViewById (R.id.innerWrapper);

            holder.title    =(TextView) innerwrapper.findViewById (R.id.title);
            holder.url      = (TextView) innerwrapper.findViewById (R.id.url);

            holder.starButton = (ImageView) convertView.findViewById (R.id.addtobookmark);

            convertView.setTag (holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }

        if (items == null) {
            return convertView;
        }

        final FavoriteRecord item = items.get(aPosition);

        if (item == null) {
            return convertView;
        }

        if (item.url != null) {
            ImageLoader.getInstance().load(item.url, holder.icon, imageCallback);
        }

        holder.title.setText (item.title);
        holder.url.setText (item.url);

        // The star state is read from HistoryManager on every bind.
        if (HistoryManager.getInstance().hasBookmark(context, item.url)) {
            holder.starButton.setImageResource (R.drawable.bookmark_history_star_on);
        } else {
            holder.starButton.setImageResource (R.drawable.bookmark_history_star_normal);
        }

        // The click does a new lookup, so it toggles from the current bookmark state and not the
        // one drawn at bind time. It removes by url or adds an entry with value 1, then swaps the
        // star image in place.
        holder.starButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (item == null) {
                    return;
                }

                if (isBookmarked(item.url)) {
                    HistoryManager.getInstance().removeEntryByUrl(context, item.url);

                    ImageView imgView =(ImageView) view;
                    imgView.setImageResource (R.drawable.bookmark_history_star_normal);

                } else {
                    PageRecord pageRecord = HistoryManager.getInstance().addEntry(context, item.url, item.title, item.icon, 1);

                    ImageView imgView =(ImageView) view;
                    imgView.setImageResource (R.drawable.bookmark_history_star_on);

                    BookmarkHelper.checkBookmark(context, pageRecord, true);
                }

                EventBus.getDefault().post(new BookmarkEvent().setType(1401));  //通知页面更新
            }
        });

        return convertView;
    }

    /**
     * Shows the note written by assignDateGroups and hides the expand arrow of the header layout.
     */
    @Override
    public View getHeaderView(int aPosition, View convertView, ViewGroup parent) {
        RelativeLayout aView = null;
        if (convertView != null && convertView instanceof TextView) {
            aView = (RelativeLayout) convertView;
        } else {
            aView = (RelativeLayout) inflater.inflate(R.layout.history_header, null);
        }

        SkinManager.getInstance().applySkin(aView);

        if (this.items == null) {
            return convertView;
        }

        final FavoriteRecord item = this.items.get(aPosition);
        if (item == null) {
            return convertView;
        }

        TextView txv = (TextView) aView.findViewById(R.id.history_group_listitem);
        txv.setText(item.note);

        ImageView arrow = (ImageView) aView.findViewById(R.id.history_expandle_list_arrow);
        arrow.setVisibility(View.GONE);

        return aView;
    }

    /**
     * Uses the midnight visitTime, so rows of the same day share one id; a null record gets 0.
     */
    @Override
    public long getHeaderId(int aPosition) {
        if (this.items == null) {
            return 0;
        }

        final FavoriteRecord item = this.items.get(aPosition);

        return (item == null) ? 0 : item.visitTime;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Caches one row's child views as the row's tag.
     */
    private static class HistoryHolder {

        TextView title;
        TextView url;
        TextView visitCount;
        ImageView starButton;
        ImageView icon;
    }


}
