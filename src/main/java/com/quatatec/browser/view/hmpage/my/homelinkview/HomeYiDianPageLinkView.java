/*
 * Shows a flat grid of link items in a five-column SwipeMenuRecyclerView, found inside the
 * yidian_page_view child, and handles taps, long presses and per-item delete clicks. linkList is
 * the adapter's own backing list, so changes made here appear once the adapter is notified. A long
 * press puts the adapter and controller into edit mode, and resumeEdit takes the adapter back out.
 * HomeLinkEvent messages from EventBus end editing or reload links through the controller. The
 * view registers in its constructor, re-registers on attach if needed, and unregisters on detach.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.data.HomeLinkEvent;
import com.quatatec.browser.db.helper.table.LinkEntity;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.browser.view.hmpage.my.HomePageController;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeYiDianPageLinkView extends FrameLayout{

    public HomePageController mController;
    /**
     * Tracks EventBus registration, so attach and detach never register or unregister twice.
     */
    private boolean mReg = false;

    /**
     * Found in onFinishInflate. initGridView looks up the grid inside it.
     */
    private View mNewTabPageView;

    /**
     * Shared with the adapter, so a position from an adapter callback indexes straight into this
     * list.
     */
    public List<LinkItemInfo> linkList = new ArrayList<LinkItemInfo>();
    private SwipeMenuRecyclerView mDragGridView;
    private HomeLinkAdapter mAdapter;
    private RelativeLayout urlRl;

    private ImageView scanImage;

    private int nightTextColor = 0xffdcdcdc;
    private int nightGroundColor = 0xff3c3c3c;
    private int nightTouchColor = 0xff292929;

    private int dayTextColor = 0xff000000;
    private int dayGroundColor = 0xffffffff;
    private int dayTouchColor = 0xfff0f0f0;

    private int dayTitleBg = 0xfffafafa;
    private int nightTitleBg = 0xff333333;
    private int dayTitleColor = 0xff222222;
    private int nightTitleColor = 0xffdddddd;

    private EditText urlEt;

    public HomeYiDianPageLinkView(Context context) {
        this(context, null);
    }

    public HomeYiDianPageLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeYiDianPageLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

        mNewTabPageView = findViewById(R.id.yidian_page_view);
    }

    public void setHomePageController(HomePageController controller) {
        mController = controller;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChanged(ImmersiveMode.SkinChangedEvent event) {
    }

    /**
     * Code 33 ends edit mode, and code 34 (a tab got a site's icon) reloads the links. Other codes are ignored,
     * and so is a null controller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtHomeLinkEdit(HomeLinkEvent event) {
        if (event.getCode() == 33) {

            if (mController != null)
                mController.finishEdit();

        } else if (event.getCode() == 34) {

            if (mController != null) {
                mController.onLinksChanged(event.getLabel());
            }
        }
    }

    /**
     * Appends to linkList instead of replacing it, and builds a new adapter each time, so calling
     * it twice shows duplicates. Use reloadLinkData to replace the items.
     */
    public void onLinkData(List<LinkItemInfo> data) {
        if(data == null){
            return;
        }
        this.linkList.addAll(data);

        initGridView();
    }

    /**
     * One listener instance, handed to each adapter that initGridView builds.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener(){

        @Override
        public void onItemClick(int position) {

            // Positions outside the list are ignored. For example, with 5 items, positions 0 to 4
            // load a URL and 5 does nothing.
            if(position >=0 && position <linkList.size()) {

                LinkItemInfo item = linkList.get(position);

                if(mController != null) {
                    mController.loadUrl(item.itemUrl);
                }
            }
        }

        @Override
        public void onItemLongClick(int position) {
            // A long press on any item enters edit mode, whatever its position.
            startEdit();
        }

        @Override
        public void onItemSubViewClick(int pos) {
            // pos must be a valid index. The id is read before the item leaves the list. Then the
            // database row is deleted, the item is removed from the list, and the adapter is told
            // that only that row went away.
            long deleteId = linkList.get(pos).itemId;
            LinkEntity.deleteById(deleteId);
            linkList.remove(pos);
            mAdapter.notifyItemRemoved(pos);
        }
    };

    /**
     * Needs mNewTabPageView from onFinishInflate. The adapter shares linkList itself, so changes
     * to that list show up after a notify call.
     */
    private void initGridView(){

        mDragGridView = (SwipeMenuRecyclerView) mNewTabPageView.findViewById(R.id.hp_recycler_view);
        mAdapter = new HomeLinkAdapter(getContext(), mDragGridView, linkList);
        mAdapter.setOnItemClickListener(onItemClickListener);
        mDragGridView.setAdapter(mAdapter);

        // Five columns, so for example 12 items lay out in rows of 5, 5 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        mDragGridView.setLayoutManager(layoutManager);

    }

    /**
     * Replaces the items shown. Null is ignored, and if no adapter has been built yet, the call
     * falls back to onLinkData, which builds the grid.
     */
    public void reloadLinkData(List<LinkItemInfo> items){

        if(items == null){
            return;
        }

        if(mAdapter == null){
            onLinkData(items);
            return;
        }

        // Clearing and refilling keeps the same list object the adapter holds, so adapter
        // positions still line up with linkList.
        linkList.clear();
        linkList.addAll(items);

        mAdapter.setLinkItems(linkList);

        // A full refresh, because any item may have changed.
        mAdapter.notifyDataSetChanged();
    }

    public void reloadLinkItemByUrl(String url){
    }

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

    public void loadData(List<LinkItemInfo> data) {
        onLinkData(data);
    }

    public void setCustomColor() {


    }

    public void setEdit(boolean edit) {
        // mController must already be set.
        mController.setEditing(edit);
    }

    /**
     * INVISIBLE hides urlRl but keeps its space, so the grid does not shift. mController must be
     * non-null.
     */
    private void startEdit(){
        if(mAdapter != null) {
            mAdapter.setEditMode(true);
        }
        if(urlRl != null){
            urlRl.setVisibility(View.INVISIBLE);
        }
        mController.setEditing(true);
    }

    private void goScan() {

    }

    private void openSearchPage() {

    }

    public void relayout(){
        // Works only after initGridView has created the grid.
        mDragGridView.requestLayout();
    }

    /**
     * Undoes the adapter and urlRl parts of startEdit. The controller's editing flag is left as it
     * is.
     */
    public void resumeEdit(){
        if(mAdapter != null) {
            mAdapter.setEditMode(false);
        }

        if(urlRl != null){
            urlRl.setVisibility(View.VISIBLE);
        }
    }
}
