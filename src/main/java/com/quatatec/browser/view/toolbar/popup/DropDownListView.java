package com.quatatec.browser.view.toolbar.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The suggestion list; with the selection hidden it acts as in touch mode, so no row shows selected.
 */
public class DropDownListView extends ListView {
    private boolean listSelectionHidden;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListSelectionHidden(boolean hideListSelection) {
        this.listSelectionHidden = hideListSelection;
    }

    @Override
    public boolean isInTouchMode() {
        // Reporting touch mode is what keeps the list from drawing a selected row.
        return listSelectionHidden || super.isInTouchMode();
    }
}
