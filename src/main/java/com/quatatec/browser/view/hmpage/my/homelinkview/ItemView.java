/*
 * One link cell with a normal state and an edit state. In edit mode it shows the delete cross,
 * hides the new-item dot and count badge, and hides itself entirely if it is the add cell. Out of
 * edit mode, only the cell whose title matches the app-centre title string can show the red dot,
 * and only when AppCenterPrefs allows it. init fills the title and a fallback icon from a
 * LinkItemInfo and clears the add flag.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.util.AppCenterPrefs;

public class ItemView extends RelativeLayout {
    /**
     * Marks the add cell. init clears it and setAdd sets it.
     */
    private boolean mIsAdd;
    private String mUrl;
    private String mTitle;
    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ItemView(Context context) {
        super(context);
    }

    private boolean mIsEdit;
    /**
     * Looks up cross_icon, new_icon and update_appnum on every call, so the layout must contain
     * all three.
     */
    public void setEdit(boolean edit) {
        ImageView del = (ImageView)findViewById(R.id.cross_icon);
        ImageView tip = (ImageView)findViewById(R.id.new_icon);

        TextView tv = (TextView) findViewById(R.id.update_appnum);
        // The count badge is hidden here, and every branch below keeps it hidden.
        tv.setVisibility(View.INVISIBLE);
        tip.setImageResource(R.drawable.home_red_dot_middle);
        tv.setBackgroundResource(R.drawable.home_red_dot_big);
        tv.setTextColor(getContext().getResources().getColor(R.color.white));
        mIsEdit = edit;
        if (edit) {
            del.setVisibility(VISIBLE);
            if(tip.getVisibility() == VISIBLE){
                tip.setVisibility(View.INVISIBLE);
            }
            if(tv.getVisibility()==View.VISIBLE){
                tv.setVisibility(View.INVISIBLE);
            }

            if(mIsAdd){
                setVisibility(View.GONE);
            }
        } else {
            del.setVisibility(View.INVISIBLE);
            String appCenterTitle = getContext().getString(R.string.homepage_appcenter_title);
            // Compares the raw title kept by init, not the filtered one.
            if(mTitle!=null && mTitle.equals(appCenterTitle)){
                // The tip is marked as shown the moment it appears. Whether a later call shows it
                // again depends on shouldShowNewTip.
                if(AppCenterPrefs.shouldShowNewTip(getContext())){
                    tip.setVisibility(View.VISIBLE);
                    AppCenterPrefs.setNewTipShown(getContext(),true);
                    tv.setVisibility(View.INVISIBLE);
                }else{
                    tip.setVisibility(View.INVISIBLE);
                    tv.setVisibility(View.INVISIBLE);
                }
            }else{
                tip.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.INVISIBLE);
            }
            if(mIsAdd) {
                setVisibility(View.VISIBLE);
            }
        }
    }
    @SuppressLint("NewApi") public void init(LinkItemInfo ai) {
        TextView tv = (TextView) findViewById(R.id.item_title);
        ImageView iv = (ImageView) findViewById(R.id.item_img);
        // Only the fallback logo is set here. A non-null itemIcon is not loaded by this method.
        if (ai.itemIcon == null)
            iv.setBackgroundResource(R.drawable.logo_default_website);
        String title = filterTitle(ai.itemTitle);
        mTitle = ai.itemTitle;
        mUrl = ai.itemUrl;
        tv.setText(title);
        mIsAdd = false;
    }
    public String filterTitle(String orgTitle) {
        // Returns the title unchanged.
        return orgTitle;
    }
    public void setOnDeleteListener(int id, OnClickListener listener) {
        // The id goes into the view tag, and the listener is set on the whole cell. A listener can
        // read the id back with getTag.
        ImageView btnV = (ImageView) findViewById(R.id.cross_icon);
        setTag(id);
        setOnClickListener(listener);
    }

    public boolean isAdd(){
        return mIsAdd;
    }

    public void setAdd(boolean val){
        mIsAdd = val;
    }
}
