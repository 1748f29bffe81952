/*
 * Wraps a PopupWindow around a SuggestionView and shows it as a drop-down below an anchor, as wide
 * as the root view. The setters pass through to the popup or its content. The anchor must be set
 * before show, which measures the content again on each call and then moves an open popup or opens
 * a new one, so calling show after the rows change resizes it.
 */
package com.quatatec.browser.view.toolbar.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quatatec.browser.view.toolbar.UrlInputView;

/**
 * A drop-down under an anchor view holding a SuggestionView, sized to its rows and to the room
 * below the anchor.
 */
public class PopupWindowBase {
    private final PopupWindow popup;
    private final SuggestionView content;
    private View anchorView;

    public PopupWindowBase(Context context, AttributeSet attrs, int defStyleAttr) {
        // Built with the caller's attributes and style, so the theme's popup look applies.
        popup = new PopupWindow(context, attrs, defStyleAttr);
        content = new SuggestionView(context);
        popup.setContentView(content);
    }

    /**
     * A modal popup is dismissed by a touch outside it; it never takes the focus, so typing goes on
     * in the url bar.
     */
    public void setModal(boolean modal) {
        popup.setOutsideTouchable(modal);
    }

    public void setInputMethodMode(int mode) {
        popup.setInputMethodMode(mode);
    }

    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setAdapter(ListAdapter adapter) {
        content.setAdapter(adapter);
    }

    public ListView getListView() {
        return content.getListView();
    }

    public void setUrlBar(UrlInputView.UrlEditText urlBar) {
        content.setUrlBar(urlBar);
    }

    public void setFooterVisible(int visibility) {
        content.setFooterVisible(visibility);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        content.setDeleteClickListener(listener);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show() {
        // Uses the root view's width, so the list spans the window rather than just the anchor.
        int width = anchorView.getRootView().getWidth();
        // The room below the anchor caps the height. AT_MOST lets fewer rows give a shorter popup:
        // 3 rows of 150 px with 800 px of room measure 150 px tall.
        int maxHeight = popup.getMaxAvailableHeight(anchorView);
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        // A width of 0, as before the first layout, falls back to MATCH_PARENT.
        popup.setWidth(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(content.getMeasuredHeight());
        // An open popup is moved and resized in place instead of being shown again.
        if (popup.isShowing()) {
            // Shifting x by -anchor.getLeft() lines the popup's left edge up with the anchor's
            // parent: an anchor 48 px from its parent's left moves the popup 48 px left.
            popup.update(anchorView, -anchorView.getLeft(), 0, popup.getWidth(), popup.getHeight());
        } else {
            popup.showAsDropDown(anchorView, -anchorView.getLeft(), 0);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }
}
