/*
 * Backs a grid of home-page shortcut cells and keeps their on-screen order apart from the list
 * that stores them. mItems holds every CellItemInfo, and mData holds indexes into mItems in
 * display order, so dragging, deleting and saving only rearrange mData. Outside edit mode one
 * extra trailing position shows the "add" cell. getView binds a CellItemView for each position,
 * and a click on a cell's delete icon is handed to CellLayer.onDelete with that position.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;

import java.util.ArrayList;
import java.util.List;

public class CellAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Display order as indexes into mItems; several positions may hold the same index.
     */
    private List<Integer> mData;
    private List<CellItemInfo> mItems;
    private Context mContext;
    private TextView txtAge;
    /**
     * Position of the cell being dragged; getView hides it while mShowItem is false.
     */
    private int mHoldPosition = -1;
    private boolean mDeleting;
    private boolean mEdit;
    private boolean mMoving;
    private boolean isChanged = false;
    private boolean mShowItem = true;
    private int mAddPos = 0;
    /**
     * Bound views by position, so clearAllViewAnimation can stop their animations; positions from
     * 80 up are not tracked.
     */
    private CellItemView[] mViewList = new CellItemView[80];
    private final CellLayer mCellLayer;


    /**
     * Starts in stored order, so mData is 0..n-1 and position equals index.
     */
    public CellAdapter(Context context, List<CellItemInfo> items, CellLayer cellLayer) {
        mItems = items;
        mData = new  ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            mData.add(i);
        }
        mAddPos = mData.size() - 1;
        mContext = context;
        mCellLayer = cellLayer;
    }
    

	/**
	 * Returns the index of the entry with the same cellId, or appends the item and returns its new
	 * index.
	 */
	private int checkAndAddItem(CellItemInfo item) {
		for (int i = 0; i < mItems.size(); i++) {
			CellItemInfo origin = mItems.get(i);
			if (item.cellId.equals(origin.cellId)) {
				return i;
			}
		}
		mItems.add(item);
		return mItems.size()-1;
	}
    
	/**
	 * Finds an entry matching by cellId or by url, and returns -1 when none matches; the list
	 * itself is left unchanged.
	 */
	private int checkAndRemoveItem(CellItemInfo item) {
		for (int i = 0; i < mItems.size(); i++) {
			CellItemInfo c = mItems.get(i);
			if (item.cellId.equals(c.cellId) || item.url.equals(c.url)) {
				return i;
			}
		}
		return -1;
	}

    /**
     * The returned index is appended to mData whether the item was new or already stored.
     */
    public void addCell(CellItemInfo item) {
    	item.index = mItems.size();
    	int index = checkAndAddItem(item);
    	mData.add(index);
    	notifyDataSetChanged();
    }
    
    /**
     * Only the first display position that points at the matched entry is dropped; mItems keeps
     * the entry and the adapter is not notified here.
     */
    public void deleteCell(CellItemInfo item) {
    	int index = checkAndRemoveItem(item);
    	if (index > -1) {
    		for (int i = 0; i < mData.size(); i++) {
    			if (mData.get(i) == index) {
    				mData.remove(i);
    				return;
    			}
    		}
    	}
    }

    @Override
    public void onClick(View v) {
        // The tag is the position set on the delete view in getView.
        int position = (Integer) v.getTag();
        mCellLayer.onDelete(position);
    }
    
    /**
     * Writes each item's display position into its index field and returns the same mItems list;
     * items no longer in mData keep their old index.
     */
    public List<CellItemInfo> saveCellListOrder() {
    	for (int i = 0; i < mData.size(); i++) {
    		CellItemInfo info = mItems.get(mData.get(i));
    		info.index = i;
    	}
    	return mItems;
    }
    
    /**
     * Looks up by storage index in mItems, not by display position.
     */
    public CellItemInfo getCellItem(int position) {
    	if (position >= 0 && position < mItems.size()) {
    		return mItems.get(position);
    	}
    	return null;
    }

    @Override
    public int getCount() {
        // The extra position outside edit mode is the trailing "add" cell.
        return mEdit ? mData.size() : mData.size() + 1;
    }

    public int getIndex(int position) {
    	// The "add" cell position has no stored item, so it maps to -1.
    	if (position == mData.size()) {
    		return -1;
    	}
    	return mData.get(position);
    }
    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getHoldPosition() {
        return mHoldPosition;
    }

    public void setHoldPosition(int holdPosition) {
        mHoldPosition = holdPosition;
    }

    /**
     * Removes the cell from the display order only; the returned info is still in mItems.
     */
    public CellItemInfo delete(int position) {
		int id = mData.get(position);
		CellItemInfo info = mItems.get(id);
        mData.remove(position);
        mAddPos = mItems.size() - 1;
        notifyDataSetChanged();
        return info;
    }

    public void clearAllViewAnimation() {
        for (CellItemView view : mViewList) {
            if (view != null) {
                view.clearAnimation();
            }
        }
    }

    public void setEdit(boolean edit) {
        mEdit = edit;
    }

    /**
     * item前后顺序调换
     */
    public void exchange(int startPosition, int endPosition) {
    	System.out.println(startPosition + "--" + endPosition);
        mHoldPosition = endPosition;
        Object object = getItem(startPosition);

        System.out.println(startPosition + "========" + endPosition);
        Log.d("ON", "startPostion ==== " + startPosition);
        Log.d("ON", "endPosition ==== " + endPosition);

        if (startPosition < endPosition) {
            mData.add(endPosition + 1, (Integer) object);
            mData.remove(startPosition);
            
        } else {
            mData.add(endPosition, (Integer) object);
            mData.remove(startPosition + 1);
        }
        notifyDataSetChanged();
    }
    
	public void showDropItem(boolean showItem) {
		Log.i("", "showDropItem:" + showItem);
		mShowItem = showItem;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        CellItemView holder = (CellItemView) convertView; 
        ItemViewHolder viewHolder;
 
        if (null == holder) { 
        	viewHolder = new ItemViewHolder();
        	
            // Inflated without a parent; the layout's root must be a CellItemView for this cast.
            CellItemView view = (CellItemView) LayoutInflater.from(mContext).inflate(R.layout.home_cell_item, null);
            view.mDeleteView.setOnClickListener(this);
            holder = view;
            convertView = view;
        } else {  
            viewHolder = (ItemViewHolder) convertView.getTag(); 
        } 

        // the trailing "add" cell is only shown outside edit mode
        if (position == mData.size() && mEdit == false) {
        	holder.init(null, position);
            holder.setVisibility(View.VISIBLE);
            return convertView;
        }
        
        // Converts the display position to a storage index before binding.
        int id = mData.get(position);
        if (position < mViewList.length)
            mViewList[position] = holder;
        // onClick reads this tag to learn which position to delete.
        holder.mDeleteView.setTag(position);
        holder.init(mItems.get(id), position);
        holder.invalidate();
        holder.clearAnimation();
        holder.setVisibility(View.VISIBLE);
        
        SkinManager.getInstance().applySkin(holder);
        
        holder.setEdit(mEdit);

		// Leaves an empty slot where the dragged cell will drop.
		if (position == mHoldPosition && !mShowItem) {
			holder.setVisibility(View.INVISIBLE);
		}      

        convertView.setTag(viewHolder);
        // The deleting and moving flags are cleared once any regular cell has been bound.
        if (mDeleting) {
            mDeleting = false;
        }
        
        if (mMoving) {
            mMoving = false;
        }
        return holder;
    } 
    
    
    public static class ItemViewHolder { 
        public TextView mTitleText; 
        public ImageView mImageIcon;  
        public ImageView mImageBg;
        public ImageView mImageForegro;
        public ImageView mDeleteImg; 
    }


    public void setDelete(boolean deleting) {
        mDeleting = deleting;
    }

    public boolean getDelete() {
        return mDeleting;
    }

    public void setMove(boolean moving) {
        mMoving = moving;
    }

    public boolean getMove() {
        return mMoving;
    }

	/**
	 * Returns a new list of the items in display order.
	 */
	public List<CellItemInfo> getItemsByOrder() {
		ArrayList<CellItemInfo> array = new ArrayList<CellItemInfo>();
		for (int i = 0; i < mData.size(); i++) {
			int id = mData.get(i);
			array.add(mItems.get(id));
		}
		return array;
	}

	/**
	 * Replaces the stored list and resets the order to 0..n-1.
	 */
	public void reloadInfo(List<CellItemInfo> items) {
		mItems = items;
		mData.clear();
        for (int i = 0; i < items.size(); i++) {
            mData.add(i);
        }
        
        notifyDataSetChanged();
	}

	/**
	 * Every item with a matching id gets the new bitmap and its previous bitmap is recycled; no
	 * redraw is requested here.
	 */
	public void updateImage(long id, Bitmap bmp) {
		for (CellItemInfo  info : mItems) {
			if (info.id == id) {
				Bitmap oldbmp = info.img;
				info.img = bmp;
				if(oldbmp != null) {
					oldbmp.recycle();
				}
			}
		}
	}

	/**
	 * Joins the cellIds in display order with "_", for example "a_b" for cells a then b; returns
	 * "0" when there are no cells.
	 */
	public String getCellIdsList() {
		String ids = "0";
		if (null != mData && mData.size() > 0) {
			StringBuilder builder = new StringBuilder();
			String spliter = "_";
			builder.append("");
			for (int index : mData) {
				CellItemInfo item = mItems.get(index);
				builder.append(item.cellId);
				builder.append(spliter);
			}
			ids = builder.toString();
			if (ids.endsWith(spliter)) {
				ids = ids.substring(0, ids.length() - spliter.length());
			}
		}
		return ids;
	}



}
