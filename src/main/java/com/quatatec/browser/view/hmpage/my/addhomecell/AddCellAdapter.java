/*
 * List adapter for the screen where users add home shortcuts. Each AddCellItemInfo becomes a row
 * with icon, title, description and a commit button. Pressing the button marks the item added,
 * builds a CellItemInfo from it and passes it to the cell manager reached through
 * HomePageController. Rows themselves are not clickable; only the button reacts.
 */
package com.quatatec.browser.view.hmpage.my.addhomecell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.view.hmpage.my.HomePageController;
import com.quatatec.browser.view.hmpage.my.homecellview.CellItemInfo;

import java.util.List;

/**
 * 首页界面快捷入口 - 添加新快捷入口卡片项adapter
 * @see AddCellItemInfo
 */
public class AddCellAdapter extends BaseAdapter  {

    /**
     * Used for inflation and for reading the toast string.
     */
    Context mContext;
    /**
     * Not copied, so the added flags written here are visible to whoever holds the list.
     */
    List<AddCellItemInfo> mAddList;

    /**
     * Shared by all instances; images are cached in memory and on disk, and the default web icon
     * shows while one loads.
     */
    static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.default_web_icon)
            .build();

    public AddCellAdapter(Context context, List<AddCellItemInfo> mAddList) {
        this.mContext = context;
        this.mAddList = mAddList;
    }

    @Override
    public int getCount() {
        return mAddList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids carry no stable identity across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only newly inflated views go through the skin manager; recycled views are reused as they are.
            convertView = formAddedCell();
        }

        FrameLayout vCell = (FrameLayout) convertView;

        final AddCellItemInfo itemInfo = mAddList.get(position);

        // The button's enabled state and text are reset on every bind, because a recycled view
        // still shows the previous row's state.
        TextView vCommit = (TextView) vCell.findViewById(R.id.hp_add_cell_item_commit);

        TextView vTitle = (TextView) vCell.findViewById(R.id.hp_add_cell_item_title);
        vTitle.setText(itemInfo.itemTitle);

        TextView vDesc = (TextView) vCell.findViewById(R.id.hp_add_cell_item_desc);
        vDesc.setText(itemInfo.itemDesc);

        ImageView vIcon = (ImageView) vCell.findViewById(R.id.hp_add_cell_item_icon);
        ImageLoader.getInstance().displayImage(itemInfo.itemIcon, vIcon, options);

        if (itemInfo.added) {
            vCommit.setEnabled(false);
            vCommit.setText(R.string.hp_mock_cell_add_added);
        } else {
            vCommit.setEnabled(true);
            vCommit.setText(R.string.hp_mock_cell_add_add);
        }

        // A new listener is attached on each bind so the click acts on the row now shown at this
        // position.
        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setText(R.string.hp_mock_cell_add_added);
                // Records the choice in the list, so the next bind shows the button disabled.
                mAddList.get(position).added = true;
                String string = mContext.getResources().getString(R.string.hp_mock_cell_add_added);
                CellItemInfo info = new CellItemInfo();
                info.cellId = itemInfo.itemId;
                info.title = itemInfo.itemTitle;
                info.url = itemInfo.itemUrl;
                info.iconPath = itemInfo.itemIcon;
                // addCell skips URLs already stored, but the toast below is shown either way.
                HomePageController.getInstance().getCellManager().addCell(info);
                Toast.makeText(mContext,"\"" + itemInfo.itemTitle + "\"" + string,Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    /**
     * Inflated without a parent, and the skin is applied once here rather than on every bind.
     */
    private View formAddedCell() {
        View cellItemView = LayoutInflater.from(mContext).inflate(R.layout.homepage_addcell_item,null);
        SkinManager.getInstance().applySkin(cellItemView);
        return cellItemView;
    }

    // 列表项本身不可点击
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
