/*
 * Connects a cell grid layer and a drag overlay layer, both taken from the inflated children, to
 * one shared DragController. It also passes the grid's edit, delete and touch events on to a
 * HomePageController. onFinishInflate must run before the other methods. loadData must run before
 * addCell, deleteCell, onCellTouch or resumeEdit, because they cast and use the adapter that
 * loadData installs. setHomePageController must be called before any forwarded event arrives.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quatatec.browser.R;
import com.quatatec.browser.view.hmpage.my.HomePageController;

import java.util.List;

public class HomePageCellView extends FrameLayout implements CellEditListener,CellTouchListener {

    private CellLayer mCellLayer;
    private DragLayer mDragLayer;
    private HomePageController mHomePageController;
    private DragController mDragController;


    public HomePageCellView(Context context) {
        this(context, null);
    }

    public HomePageCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initCellView();
    }

    public void addCell(CellItemInfo item) {
        ((CellAdapter)mCellLayer.getAdapter()).addCell(item);
    }
    public void deleteCell(CellItemInfo item) {
        ((CellAdapter)mCellLayer.getAdapter()).deleteCell(item);
    }

    public void notifyDataSetInvalidated() {
        CellAdapter adapter = (CellAdapter) mCellLayer.getAdapter();
        // The adapter stays null until loadData sets one, so an early call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

    private void initCellView() {
        // The one controller is given to both layers and receives both layers back, so it can link
        // a pickup in the grid with the drawing in the overlay.
        mDragController = new DragController();
        mCellLayer = findViewById(R.id.cell_layer);
        mCellLayer.setDragController(mDragController);
        mCellLayer.setCellEditListener(this);
        mCellLayer.setCellTouchListener(this);
        mDragLayer = findViewById(R.id.drag_layer);
        mDragLayer.setDragController(mDragController);
        mDragController.setDragLayer(mDragLayer);
        mDragController.setCellLayer(mCellLayer);
    }


    public void loadData(List<CellItemInfo> dataList) {
        // Each call builds a new adapter, which replaces any earlier list on the grid.
        CellAdapter cellAdapter = new CellAdapter(getContext(), dataList, mCellLayer);
        mCellLayer.setAdapter(cellAdapter);
    }

    public void setHomePageController(HomePageController controller) {
        mHomePageController = controller;
    }

    @Override
    public void onCellEdit(boolean isEditMode) {
        mHomePageController.setEditing(isEditMode);
    }
    @Override
    public void onCellDelete(CellItemInfo item) {
        mHomePageController.removeCell(item);
    }
    @Override
    public void onCellTouch(int position) {
        CellAdapter adapter = (CellAdapter) mCellLayer.getAdapter();
        // Position -1 is the trailing "add" cell, which opens the add-shortcut screen with the
        // current id order instead of opening a link.
        if (position == -1) {
            String uuids = adapter.getCellIdsList();
            //这里保存
            mHomePageController.openAddCellPage(uuids);
        } else {
            // A position without an item is ignored instead of loading anything.
            CellItemInfo item = adapter.getCellItem(position);
            if (item == null) {
                return;
            }
            String targetUrl = item.url;
            if (!checkScheme(item.url)) {
                targetUrl = "http://" + targetUrl;
            }
            mHomePageController.loadUrl(targetUrl);
        }

    }

    boolean checkScheme(String url) {
        int indexOf = url.indexOf("://");
        if (indexOf > 2 && indexOf < 7) {
            return true;
        }
        return false;
    }

    public void resumeEdit() {
        // Ends edit mode in the grid first, then saves the adapter's current cell order through
        // the controller's cell manager.
        mCellLayer.resumeEdit();
        CellAdapter adapter = (CellAdapter) mCellLayer.getAdapter();
        mHomePageController.getCellManager().saveCells(adapter.saveCellListOrder());
    }

    public void relayout() {
        mCellLayer.requestLayout();
    }

}
