package com.quatatec.browser.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The top bar inflated from toolbar_stub; initialize() attaches its ToolbarController.
 */
public class ToolbarView extends FrameLayout {
    private ToolbarController delegate;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The controller exists from inflation on: MainActivity hands it the fullscreen manager before
     * initialize().
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        delegate = new ToolbarController(this);
    }

    public void initialize() {
        // Callable only after onFinishInflate; before it delegate is null, so this throws and
        // getDelegate returns null.
        delegate.attach();
    }

    public View getView() {
        return this;
    }

    public ToolbarController getDelegate() {
        return delegate;
    }
}
