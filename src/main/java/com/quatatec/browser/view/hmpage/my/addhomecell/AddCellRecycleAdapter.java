/*
 * RecyclerView adapter for the same add-shortcut list, showing a checkbox image instead of a
 * button. Tapping an item's icon toggles its added flag. Turning it on saves a new cell through
 * the cell manager; turning it off deletes it by cellId. Either way a toast names the item.
 */
package com.quatatec.browser.view.hmpage.my.addhomecell;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatatec.browser.R;
import com.quatatec.browser.view.RoundRectImageView;
import com.quatatec.browser.view.hmpage.my.HomePageController;
import com.quatatec.browser.view.hmpage.my.homecellview.CellItemInfo;

import java.util.List;

public class AddCellRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<AddCellItemInfo> mAddList;
    /**
     * Same image options as AddCellAdapter: memory and disk cache, with a placeholder while
     * loading.
     */
    static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.default_web_icon)
            .build();

    public AddCellRecycleAdapter(Context context, List<AddCellItemInfo> mAddList) {
        this.mContext = context;
        this.mAddList = mAddList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; this is the only holder type created, which keeps the cast in
        // onBindViewHolder valid.
        View cellItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_addcell_recycle_item, null);
        return new CellViewHolder(cellItemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddCellItemInfo itemInfo = mAddList.get(position);
        ((CellViewHolder) holder).bind(itemInfo);
    }

    @Override
    public int getItemCount() {
        return mAddList.size();
    }

    /**
     * Caches the four views of one row so bind does not look them up again.
     */
    class CellViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkBox;
        private TextView titleView;
        private TextView descView;
        private RoundRectImageView iconView;

        public CellViewHolder(View itemView) {
            super(itemView);
            // The commit view is an ImageView in this layout and shows only the checked or
            // unchecked drawable.
            checkBox = (ImageView) itemView.findViewById(R.id.hp_add_cell_item_commit);
            titleView = (TextView) itemView.findViewById(R.id.hp_add_cell_item_title);
            descView = (TextView) itemView.findViewById(R.id.hp_add_cell_item_desc);
            iconView = (RoundRectImageView) itemView.findViewById(R.id.hp_add_cell_item_icon);
        }

        public void bind(final AddCellItemInfo item) {
            titleView.setText(item.itemTitle);
            descView.setText(item.itemDesc);
            ImageLoader.getInstance().displayImage(item.itemIcon, iconView, options);

            // Holders are recycled, so the checkbox must be reset from the item's flag on every
            // bind.
            if (item.added) {
                checkBox.setImageResource(R.drawable.ic_common_checkbox_on);
            } else {
                checkBox.setImageResource(R.drawable.ic_common_checkbox_off);
            }

            // Only the icon reacts to taps, and the listener is replaced on each bind so it acts
            // on the item now bound.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped on the shared item, so the state survives scrolling and
                    // rebinding.
                    item.added = !item.added;
                    if (item.added) {
                        checkBox.setImageResource(R.drawable.ic_common_checkbox_on);
                        String string = mContext.getResources().getString(R.string.hp_mock_cell_add_added);
                        CellItemInfo info = new CellItemInfo();
                        info.cellId = item.itemId;
                        info.title = item.itemTitle;
                        info.url = item.itemUrl;
                        info.iconPath = item.itemIcon;
                        // addCell does nothing when the URL is already stored, so re-checking a
                        // stored item saves nothing new.
                        HomePageController.getInstance().getCellManager().addCell(info);
                        Toast.makeText(mContext, "\"" + item.itemTitle + "\"" + string, Toast.LENGTH_SHORT).show();
                    } else {
                        checkBox.setImageResource(R.drawable.ic_common_checkbox_off);
                        CellItemInfo info = new CellItemInfo();
                        info.cellId = item.itemId;
                        info.title = item.itemTitle;
                        info.url = item.itemUrl;
                        info.iconPath = item.itemIcon;
                        String string = mContext.getResources().getString(R.string.hp_mock_cell_add_cancel);
                        // The fresh CellItemInfo has no row id; removeCell needs only cellId, here
                        // the item's itemId, to delete the row and notify the listener.
                        HomePageController.getInstance().getCellManager().removeCell(info);
                        Toast.makeText(mContext, "\"" + item.itemTitle + "\"" + string, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
