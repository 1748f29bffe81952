/*
 * A link group made of a label row (icon, title, description, fold icon) above a GroupDataView
 * body. Clicking the label switches the body between visible and gone. loadData hides the label
 * for group id 1 or an empty group, fills in the text, and gives the body the items and the touch
 * listener.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.browser.R;

public class LinkGroupView extends LinearLayout {

    private ImageView mIconView; // Label icon
    private TextView mTitleView; // Label title
    private TextView mDescView; // Label description
    private ImageView mFolderView; // The button fold/expand link body
    private GroupDataView mDataView; // The body
    /**
     * Starts unfolded, which matches the body being visible.
     */
    private boolean mFold = false; // Fold or not?
    private FrameLayout mLabelView;

    public LinkGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkGroupView(Context context) {
        this(context, null);
    }

    public LinkGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconView = (ImageView) findViewById(R.id.group_label_icon);
        mTitleView = (TextView) findViewById(R.id.group_label_title);
        mDescView = (TextView) findViewById(R.id.group_label_desc);
        mFolderView = (ImageView) findViewById(R.id.group_label_folder);
        mLabelView = (FrameLayout) findViewById(R.id.group_label);

        // The listener is set before mDataView is found. This works because no click can arrive
        // until onFinishInflate has finished.
        mLabelView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mFold) {
                    mFold = false;
                    mDataView.setVisibility(View.VISIBLE);
                } else {
                    mFold = true;
                    // GONE takes the body out of the layout, so the group shrinks to its label.
                    mDataView.setVisibility(View.GONE);
                }
            }
        });

        mDataView = (GroupDataView) findViewById(R.id.group_data);
    }

    public void loadData(LinkGroupInfo data, LinkTouchListener touch) {
        // For example, group 1 with 8 items shows only its body, with no label.
        if (data.groupId == 1|| data.groupData == null || data.groupData.size() == 0) {
            mLabelView.setVisibility(View.GONE);
        }
        mTitleView.setText(data.groupName);
        mDescView.setText(data.groupDesc);
        // The body gets the group id so that its touches report it along with the item index.
        mDataView.setCellList(data.groupId, data.groupData);
        mDataView.setTouchListener(touch);
    }
}
