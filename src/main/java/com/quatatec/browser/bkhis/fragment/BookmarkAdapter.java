/*
 * Backs a bookmark list view with a list of PageRecord rows and draws each row in one of three
 * ways, chosen by the ViewMode passed to setMode. NORMAL shows a favicon or folder icon, MANAGE
 * shows an edit button, and any other mode, including SELECT, shows check boxes. getView inflates
 * or reuses a row and sets its icon, then bindItem sets visibility for the mode and bindClick
 * wires the edit button, which reads the row position back from a view tag. Check states are kept
 * by position in a static map, so setItems, the constructor and addItem must seed entries before a
 * row is bound or getCheckedCount runs.
 */
package com.quatatec.browser.bkhis.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.bkhis.activity.EditBookmarkActivity;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkAdapter extends BaseAdapter {

    /**
     * NORMAL and MANAGE each have their own branch in bindItem; SELECT falls to the else branch,
     * which also catches a mode that was never set.
     */
    public enum ViewMode {
        MANAGE,
        SELECT,
        NORMAL;
    }

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PageRecord> items;
    /**
     * Static, so check states and the folder count are shared by every BookmarkAdapter instance;
     * each constructor replaces the map for all of them.
     */
    private static HashMap<Integer, Boolean> checkedStates;
    /**
     * Number of folder records in the last list given to a constructor or setItems; addItem and
     * removeItem leave it unchanged.
     */
    private static int folderCount;
    /**
     * Null until setMode is called; a null mode inflates the manage layout and binds rows like
     * SELECT.
     */
    private ViewMode mode;

    /**
     * Returns the shared map itself, so a change a caller makes shows in every adapter.
     */
    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Caches one row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    private static class ItemHolder {
        private ImageView icon;
        private ImageView dragHandle;
        private TextView title;
        private TextView url;
        private ImageView editButton;
        private ImageView selectBox;
    }

    /**
     * Writes an entry for each position from 0 to items.size()-1; entries at higher positions left
     * by an earlier, longer list stay in the map.
     */
    public void setAllChecked(boolean checked) {
        if (items == null || checkedStates == null) {
            return;
        }

        try {
            for (int i = 0; i < items.size(); i++)
                checkedStates.put(i, checked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each position below items.size() must have an entry, since unboxing a missing value throws;
     * setItems, the constructor and addItem fill them first.
     */
    public int getCheckedCount() {
        if (checkedStates == null) {
            return 0;
        }

        int count = 0;
        // Example: three items with states {0:true, 1:false, 2:true} give 2.
        for (int i = 0; i < items.size(); i++)
            if (checkedStates.get(i)) {
                count++;
            }

        return count;
    }

    public int getFolderCount() {
        return folderCount;
    }

    /**
     * Shared by every row: a failed load sets the skin's generic web icon and a successful one
     * sets the loaded drawable; either way the view handed back may be null.
     */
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
     * Counts records whose isFolder flag is set, the same flag that makes a row show as a folder.
     */
    private int countFolders () {
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < items.size() ; i++) {
            if (items.get(i).isFolder) {
                count++;
            }
        }
        return count;
    }

    /**
     * Recounts folders and clears all checks for the new list; a null list keeps the old count and
     * states. It does not call notifyDataSetChanged, so the caller refreshes the view.
     */
    public void setItems (ArrayList<PageRecord> items) {
        this.items = items;
        if (this.items != null) {

            folderCount = this.countFolders();

            setAllChecked(false);
        }

    }

    /**
     * Seeds an unchecked entry per item when the list is non-null; a null list leaves the new map
     * empty.
     */
    public BookmarkAdapter(Context context, ArrayList<PageRecord> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        checkedStates = new HashMap<Integer, Boolean>();
        if (this.items != null) {
            setAllChecked(false);
            folderCount = this.countFolders();
        }
    }

    /**
     * Sets text and visibility for one row and tags both buttons with the position so click
     * handlers can find the record. The closing steps override the mode branches: a folder always
     * shows its icon, the url line shows only when the url is non-empty, and the drag handle is
     * always hidden.
     */
    private void bindItem(ItemHolder holder, final int position) {
        final PageRecord item = items.get(position);
        boolean fixed = item.fixed;

        holder.title.setText(item.title);
        holder.url.setText(item.url);

        holder.editButton.setTag(position);
        holder.selectBox.setTag(position);

        if (mode == ViewMode.NORMAL) {
            holder.icon.setVisibility(View.VISIBLE);

            if (fixed) {
                holder.dragHandle.setVisibility(View.GONE);
            } else {
                holder.dragHandle.setVisibility(View.GONE); //普通模式下不显示拖动按钮
            }

            holder.selectBox.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);

            if (item.isFolder) {
                holder.editButton.setVisibility(View.GONE);

            }
        } else if (mode == ViewMode.MANAGE) {
            holder.dragHandle.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);

            holder.selectBox.setVisibility(View.GONE);

            // A record whose path is "system", in any case, gets no edit button in MANAGE mode.
            if (!TextUtils.isEmpty(item.path) && item.path.equalsIgnoreCase("system")) {
                holder.editButton.setVisibility(View.GONE);
            } else {
                holder.editButton.setVisibility(View.VISIBLE);
            }

            if (item.isFolder) {
                holder.url.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
            }
        } else {
            holder.dragHandle.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            // Needs a check entry for this position; setItems, the constructor and addItem fill them.
            if (checkedStates.get(position)) {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setImageDrawable(SkinManager.getInstance().getSkinResources().getDrawable("skin_alert_dialog_bt_check_on"));
            } else {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setImageDrawable(SkinManager.getInstance().getSkinResources().getDrawable("skin_alert_dialog_bt_check_off"));
            }

            if (item.isFolder) {
                holder.url.setVisibility(View.GONE);
            }


            holder.dragHandle.setVisibility(View.GONE);
        }

        // Runs after the mode branches, so a folder shows its icon even in MANAGE and SELECT,
        // where the branches hid it.
        if (item.isFolder) {
            holder.icon.setBackgroundDrawable(null);

            holder.icon.setVisibility(View.VISIBLE);

        }

        // Decides url visibility last and overrides the folder rules above, so a folder with a
        // non-empty url still shows it.
        if (item.url != null && !item.url.isEmpty()) {
            holder.url.setVisibility(View.VISIBLE);
        } else {
            holder.url.setVisibility(View.GONE);
        }

        holder.dragHandle.setVisibility(View.GONE);  //不需要拖动

    }

    /**
     * Sets a new listener on each bind. The handler reads the position from the button's tag
     * instead of capturing it, so a recycled row acts on the record it currently shows.
     */
    private void bindClick(final ItemHolder holder) {
        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view == null) {
                    return;
                }
                try {
                    // edit bookmark list item
                    int index = Integer.parseInt(view.getTag().toString());
                    // Any failure, such as a tag that does not parse or an index past the end of a
                    // list that has shrunk, is caught and printed below.
                    PageRecord item = items.get(index);
                    if (item != null) {
                        // A folder opens its directory screen with parentId passed as the
                        // parent value; any other record opens the editor by id.
                        if (item.isFolder) {
                            ///跳转到 当前item 所指定的 文件夹
                            BookmarkHelper.openBookmarkDirectory(context, item, false, item.parentId);
                        } else {
                            Intent intent = new Intent(context, EditBookmarkActivity.class);
                            Bundle bookmark = new Bundle();
                            bookmark.putLong("id", item.id);

                            intent.putExtra("bookmark", bookmark);
                            intent.putExtra("edit_bookmark", true);
                            context.startActivity(intent);
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The layout is picked only when a row is first inflated: NORMAL uses the plain row and any
     * other mode uses the manage row. A recycled view keeps whichever layout it was built with, so
     * the mode should be set before rows are first built.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        if (convertView == null) {
            if (mode == ViewMode.NORMAL) {
                convertView = inflater.inflate(R.layout.bookmarks_listitem, null);
            } else {
                convertView = inflater.inflate(R.layout.bookmarks_manage_listitem, null);
            }

            holder = new ItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.favicon);
            holder.dragHandle = (ImageView) convertView.findViewById(R.id.item_drag);

            View innerWrapper = convertView.findViewById(R.id.innerWrapper);
            holder.title = (TextView) innerWrapper.findViewById(R.id.title);
            holder.url = (TextView) innerWrapper.findViewById(R.id.url);

            holder.editButton = (ImageView) convertView.findViewById(R.id.edit);
            holder.selectBox = (ImageView) convertView.findViewById(R.id.select);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }


        //设置皮肤资源
        SkinManager.getInstance().applySkin(convertView);

        PageRecord item = items.get(position);

        // NORMAL rows show a folder icon or load the page favicon asynchronously through
        // imageCallback. Other modes always set the folder icon here, and bindItem then hides it
        // for non-folders.
        if (mode == ViewMode.NORMAL) {
            if (item.isFolder) {
                holder.icon.setImageDrawable(SkinManager.getInstance().getSkinResources().getDrawable("skin_bookmark_icon_folder"));
            } else {
                ImageLoader.getInstance().load(item.url, holder.icon, imageCallback);
            }
        } else {
            holder.icon.setImageDrawable(SkinManager.getInstance().getSkinResources().getDrawable("skin_bookmark_icon_folder"));
        }

        bindItem(holder, position);
        bindClick(holder);

        return convertView;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        return (items != null) && (items.size() > position) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Removes by equals and refreshes. Check entries stay keyed by position, so after a removal
     * each later row takes the state of the position it moves into.
     */
    public void removeItem(PageRecord item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * A null record is replaced with an empty PageRecord; pos must lie between 0 and size, or
     * ArrayList.add throws.
     */
    public void addItem(PageRecord pageRecord, int pos) {
        if (pageRecord == null) {
            pageRecord = new PageRecord();
        }
        items.add(pos, pageRecord);
        // The new last position gets an unchecked entry if it has none, so binding it finds one.
        if (!checkedStates.containsKey(items.size() - 1)) {
            checkedStates.put(items.size() - 1, false);
        }
        notifyDataSetChanged();
    }

    public void setMode(ViewMode mode) {
        this.mode = mode;
    }

    public ViewMode getMode() {
        return mode;
    }
}
