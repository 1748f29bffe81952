/*
 * Renders one home-page shortcut cell: a title, a rounded icon and a delete icon that is shown
 * only in edit mode. onFinishInflate must run before init or setEdit, because both use the child
 * views it looks up. init either shows the "add" cell, when given null, or binds a CellItemInfo.
 * It uses the item's cached bitmap, or loads iconPath asynchronously through ImageLoader and
 * stores the result back into the info. mIcon records which icon the view currently expects, so a
 * late load for a view that has since been rebound is ignored.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quatatec.browser.R;
import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.db.helper.table.CellEntity;
import com.quatatec.browser.view.RoundRectImageView;

public class CellItemView extends FrameLayout {
	
	private boolean mIsEdit;
	private boolean mIsAdd;
	private String mTitle;
	private String mUrl;

	
	public TextView mTitleView;
	public RoundRectImageView mImageView;
	public FrameLayout mWrapper;
	public ImageView mDeleteView;
    private String mIcon;


	public CellItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CellItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CellItemView(Context context) {
		super(context);
	}
	
	public void setEdit(boolean edit) {
		
		if (edit) {
			mDeleteView.setVisibility(View.VISIBLE);
		}
		else {
			mDeleteView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		mTitleView = (TextView)findViewById(R.id.item_title);
		mImageView = (RoundRectImageView)findViewById(R.id.item_icon);
		mDeleteView = (ImageView)findViewById(R.id.item_delete);
		mWrapper = (FrameLayout)findViewById(R.id.item_wrapper);
	}

	/**
	 * Cuts the title at the earliest listed separator found after the first character, for example
	 * "News - Today" becomes "News". A title starting with a separator, or containing none, is
	 * returned whole.
	 */
	public String filterTitle(String title) {
		if(title == null) {
			return title;
		}
		String splitTitle = title;
		int[] charList = new int[] { ' ', ',', 0xFF0C, '-', '_', '|', ':' , 0xFF1A, '(', 0xFF08 };
		int count = charList.length;
		int min = splitTitle.length();
		for (int i = 0; i < count; i++) {
			int index = splitTitle.indexOf(charList[i]);
			if (index > 0 && index < min) {
				min = index;
			}
		}
		if (min > 0) {
			splitTitle = splitTitle.substring(0, min);
		}
		return splitTitle;
	}


	
	/**
	 * Shared by all cells; icons are cached both in memory and on disk.
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();
	public void init(final CellItemInfo info, final int position) {
        // Resets the icon first, because recycled views may still show the previous cell's image.
        mImageView.setImageResource(R.drawable.default_web_icon);
        mIcon = null;
		// a null info stands for the "add" cell
		if (info == null) {
            mImageView.setImageResource(R.drawable.homepage2_add);
			mIsAdd = true;
			mTitle = "";
			mDeleteView.setVisibility(View.INVISIBLE);
			mTitleView.setText(mTitle);
			mIcon = "";
			return;
		}
		
		mIsAdd = false;
		String title = info.title;
		filterTitle(title);
		
		mTitle = info.title;
		mUrl = info.url;
		mTitleView.setText(info.title);
		mTitleView.setVisibility(View.VISIBLE);
		if (info.img != null) {
			mImageView.setImageBitmap(info.img);
		}
		else {
			if (info.iconPath != null) {
				mIcon = info.iconPath;
				ImageLoader.getInstance().loadImage(info.iconPath, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Log.i("", "cell:onLoadingFailed");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Applies the bitmap only if mIcon is the same String object as this
						// request's URI. A view rebound to another cell or to the "add" cell no
						// longer matches, so it keeps its own icon.
						if (mIcon == imageUri) {
							info.img = loadedImage;
							mImageView.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Log.i("", "cell:onLoadingCancelled");
						// Only the cell at position 0 retries after a cancelled load.
						if(0 == position) {
							tryLoadImageAgain(info);
						}
					}
				});
			}
		}
	}

	/**
	 * Retries the icon load once after 100 ms on the creating thread's Looper. On success it also
	 * saves the favicon through CellEntity.
	 */
	private void tryLoadImageAgain(final CellItemInfo info) {
		Handler  handler = new Handler();
		Runnable runnable = new Runnable(){
			@Override
			public void run(){
				ImageLoader.getInstance().loadImage(info.iconPath, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Log.i("", "cell:onLoadingFailed");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (mIcon == imageUri) {
							info.img = loadedImage;
							mImageView.setImageBitmap(loadedImage);
							CellEntity.getInstance().saveFavicon(SunApp.getAppContext(),imageUri,loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Log.i("", "cell:onLoadingCancelled");
					}
				});
			}
		};
		handler.postDelayed(runnable, 100);
	}
	
	/**
	 * Tags the whole view with its position, so the listener can read which cell was clicked.
	 */
	public void setOnDeleteListener(int position, OnClickListener listener) {
		setTag(position);
		this.setOnClickListener(listener);
	}

	public boolean isAdd() {
		return mIsAdd;
	}

	public void setAdd(boolean isAdd) {
		mIsAdd = isAdd;
	}

	

}
