/*
 * Builds a vertical list of link groups from LinkData inside the hp_link_wrapper layout, inflating
 * one LinkGroupView per group that has items. Taps on a link come back through onTouch, which
 * looks up the URL and hands it to the controller to load. As each group is built, its title frame
 * and body view are saved in two lists. setCustomColor walks those lists to apply day or night
 * colours, both after a rebuild and on each skin-change event. onFinishInflate must run before
 * onLinkData, because onLinkData adds the groups to mWrapper.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.browser.util.DensityUtils;
import com.quatatec.browser.view.hmpage.my.HomePageController;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageLinkView extends FrameLayout implements LinkTouchListener {

    public HomePageController mController;
    /**
     * True while registered with the default EventBus. Attach and detach check it so the view
     * never registers twice and is unregistered only once.
     */
    private boolean mReg = false;

    /**
     * Night colours for link bodies: text, background and pressed state, all fully opaque ARGB.
     */
    private int nightTextColor = 0xffdcdcdc;
    private int nightGroundColor = 0xff3c3c3c;
    private int nightTouchColor = 0xff292929;

    private int dayTextColor = 0xff000000;
    private int dayGroundColor = 0xffffffff;
    private int dayTouchColor = 0xfff0f0f0;

    /**
     * Colours for each group's title strip. Title and description text share one colour.
     */
    private int dayTitleBg = 0xfffafafa;
    private int nightTitleBg = 0xff333333;
    private int dayTitleColor = 0xff222222;
    private int nightTitleColor = 0xffdddddd;

    /**
     * Last data given to onLinkData. getUrl searches it to turn a tap into a URL.
     */
    private LinkData mLinkList;

    /**
     * Filled in the same loop as mTitleList, with one entry per group shown, in display order.
     */
    private final ArrayList<GroupDataView> mViewList = new ArrayList<>();
    private ArrayList<FrameLayout> mTitleList = new ArrayList<>();

    private LinearLayout mWrapper;

    public HomePageLinkView(Context context) {
        this(context, null);
    }

    public HomePageLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registering here lets the view receive skin events even before it is attached to a
        // window.
        EventBus.getDefault().register(this);
        mReg = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mReg) {
            EventBus.getDefault().register(this);
            mReg = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReg) {
            EventBus.getDefault().unregister(this);
            mReg = false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWrapper = (LinearLayout) findViewById(R.id.hp_link_wrapper);
    }

    public void setHomePageController(HomePageController controller) {
        mController = controller;
    }

    /**
     * Delivered on the main thread because repainting touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChanged(ImmersiveMode.SkinChangedEvent event) {
        setCustomColor();
    }

    /**
     * Throws away every group view and rebuilds from data. Null data is ignored, so the current
     * views stay.
     */
    public void onLinkData(LinkData data) {
        if (data == null) {
            return;
        }
        mLinkList = data;

        // The lists are cleared along with the views, so a later recolour never reaches views that
        // were removed.
        mViewList.clear();
        mTitleList.clear();
        mWrapper.removeAllViews();
        for (LinkGroupInfo group : mLinkList.data) {
            // Groups with null or empty groupData get no row. For example, groups with 3, 0 and 5
            // items give two LinkGroupView rows.
            if (group.groupData == null || group.groupData.size() <= 0) {
                continue;
            }

            // Inflating with a null parent drops the layout's own root params, so params are set
            // on the view below.
            LinkGroupView linkgroup = (LinkGroupView) LayoutInflater.from(getContext()).inflate(R.layout.homepage_linkgroup, null);
            SkinManager.getInstance().applySkin(linkgroup);
            // Passing this as the touch listener makes each tap in the group's body arrive at
            // onTouch with the group id and item index.
            linkgroup.loadData(group, this);

            // Label title
            FrameLayout labelFrameLayout = (FrameLayout) linkgroup.findViewById(R.id.group_label);
            ImageView labelIcon = (ImageView) linkgroup.findViewById(R.id.group_label_icon);
            // With no bitmap, the icon keeps whatever the layout gives it.
            if (group.groupIconBitmap != null)
                labelIcon.setImageBitmap(group.groupIconBitmap);
            mTitleList.add(labelFrameLayout);

            // Label body
            GroupDataView view = (GroupDataView) linkgroup.findViewById(R.id.group_data);
            mViewList.add(view);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Adds 20dp above and below each group, converted to pixels for the screen density.
            params.setMargins(0, DensityUtils.dp2px(20), 0, DensityUtils.dp2px(20));
            linkgroup.setLayoutParams(params);

            mWrapper.addView(linkgroup);
        }
        // New views get the right day or night colours at once, instead of waiting for the next
        // skin event.
        setCustomColor();
    }

    /**
     * Reads ImmersiveMode.isNightMode at call time. With no groups built it does nothing.
     */
    public void setCustomColor() {
        for (GroupDataView view : mViewList) {
            if (ImmersiveMode.isNightMode()) {
                view.setCustomColor(nightTextColor, nightTouchColor, nightGroundColor);
            } else {
                view.setCustomColor(dayTextColor, dayTouchColor, dayGroundColor);
            }
        }
        for (FrameLayout title : mTitleList) {
            setTitleColor(title);
        }
    }

    /**
     * The frame must contain group_label_title and group_label_desc.
     */
    private void setTitleColor(FrameLayout title) {
        TextView groupTitle = (TextView) title.findViewById(R.id.group_label_title);
        TextView groupDesc = (TextView) title.findViewById(R.id.group_label_desc);
        if (ImmersiveMode.isNightMode()) {
            title.setBackgroundColor(nightTitleBg);
            groupTitle.setTextColor(nightTitleColor);
            groupDesc.setTextColor(nightTitleColor);
        } else {
            title.setBackgroundColor(dayTitleBg);
            groupTitle.setTextColor(dayTitleColor);
            groupDesc.setTextColor(dayTitleColor);
        }
    }

    public void loadData(LinkData data) {
        onLinkData(data);
    }

    /**
     * Returns the URL at index in the first group whose groupId matches. It returns null if no
     * group matches or the index is past the end; for example, index 4 in a 4-item group gives
     * null. onLinkData must have stored data first.
     */
    String getUrl(int groupId, int index) {
        for (LinkGroupInfo group : mLinkList.data) {
            if (group.groupId == groupId) {
                if (index >= group.groupData.size())
                    return null;
                return group.groupData.get(index).itemUrl;
            }
        }
        return null;
    }

    @Override
    public void onTouch(int groupId, int index) {
        // A tap that maps to no URL is dropped quietly.
        String url = getUrl(groupId, index);
        if (url == null) {
            return;
        }

        // setHomePageController must have been called before any tap reaches this line.
        mController.loadUrl(url);
    }

    public void setEdit(boolean edit) {
    }
}
