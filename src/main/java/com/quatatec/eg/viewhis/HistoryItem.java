package com.quatatec.eg.viewhis;

import android.os.Bundle;
import android.view.ViewGroup;

import com.skin.core.SkinManager;
import com.quatatec.eg.client.SunView;

/**
 * One page of a ViewHistoryManager: a SlideFrameLayout holding the item's view, with an error view
 * on top while a load has failed. Views come from the manager's view source and go back to it
 * through releaseSunView. saveState(true) keeps the view's state and releases the view; activate
 * brings it back.
 */
public class HistoryItem {
    private final ViewHistoryManager manager;
    /**
     * Low byte: 1 web page, 2 home page. 0x100 marks an item opened without a url.
     */
    private final int type;
    private final SlideFrameLayout layout;
    private SunView view;
    /**
     * Keeps the last view set even after releaseView clears view.
     */
    private SunView sourceView;
    private SunView errorView;
    private String url;
    private Bundle viewState;
    private boolean loaded;
    private boolean preloading;
    boolean hasError;

    private HistoryItem(int type, ViewHistoryManager manager) {
        this.type = type;
        this.manager = manager;
        layout = new SlideFrameLayout(manager.getContext());
    }

    public static HistoryItem create(int type, ViewHistoryManager manager) {
        HistoryItem item = new HistoryItem(type, manager);
        item.ensureView();
        return item;
    }

    /**
     * Wraps a view made elsewhere, for example a preloaded page.
     */
    public static HistoryItem fromView(SunView view, ViewHistoryManager manager) {
        // loaded is set so that activate does not load the url again over the given page.
        HistoryItem item = new HistoryItem(view.getSunViewType(), manager);
        item.url = view.getUrl();
        item.loaded = true;
        item.setView(view);
        return item;
    }

    /**
     * The view is only made again when the item is activated.
     */
    public static HistoryItem fromBundle(Bundle b, ViewHistoryManager manager) {
        // A missing type counts as 1, a web page.
        HistoryItem item = new HistoryItem(b.getInt("type", 1), manager);
        item.url = b.getString("url");
        item.viewState = b.getBundle("view");
        return item;
    }

    private void setView(SunView v) {
        view = v;
        sourceView = v;
        if (v != null) {
            // At index 0, below an error view already added.
            layout.addSunViewAt(v, 0);
        }
    }

    private void ensureView() {
        if (view != null) {
            return;
        }
        setView(manager.getViewSource().getSunView(type));
        if (view != null && viewState != null) {
            // A state that fails to restore leaves loaded false, so load fetches the url instead.
            loaded = view.restoreState(viewState) != null;
            // Used once; a later release keeps a fresh state.
            viewState = null;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The view's own url once it has one (a web page moves on by itself), else the item's.
     */
    public String getUrl() {
        String viewUrl = view != null ? view.getUrl() : null;
        // An empty url from the view counts as none.
        return viewUrl != null && !viewUrl.isEmpty() ? viewUrl : url;
    }

    public SunView getView() {
        return view;
    }

    public SunView getSourceView() {
        return sourceView;
    }

    public SlideFrameLayout getLayout() {
        return layout;
    }

    public SunView getErrorView() {
        return errorView;
    }

    /**
     * Lays the error view over the page. Its "reload" tap goes to the page's client.
     */
    public void showError(SunView errView, String failingUrl) {
        if (errView == null) {
            return;
        }
        // At most one error view: an earlier one goes back to the view source first.
        removeErrorView();
        errorView = errView;
        if (view != null) {
            errView.setWebViewClient(view.getSunViewClient());
        }
        if (failingUrl != null) {
            // A null failingUrl keeps the item's url.
            url = failingUrl;
        }
        layout.addSunView(errView);
        layout.setError(true);
    }

    private void removeErrorView() {
        if (errorView == null) {
            return;
        }
        layout.removeView(errorView.getView());
        manager.getViewSource().releaseSunView(errorView);
        errorView = null;
        layout.setError(false);
    }

    /**
     * Once a reload has cleared hasError, removes the error view and runs task.
     * @return true if the error view was removed
     */
    public boolean attachTask(Runnable task) {
        // While hasError is still set, or with no error view shown, task does not run.
        if (errorView == null || hasError) {
            return false;
        }
        removeErrorView();
        task.run();
        return true;
    }

    /**
     * Makes the view again if it was released and loads the url if it has not been loaded.
     * A home page's url only marks it: nothing is loaded into a native page.
     */
    public void activate(int index) {
        load();
    }

    public void load() {
        ensureView();
        // loaded is set before loadUrl, so another call while the page loads does not load it
        // again.
        if (view != null && !loaded && url != null && !view.isNativePage()) {
            loaded = true;
            view.loadUrl(url);
        }
    }

    /**
     * @param release also hand the view back to the view source, keeping its state for activate
     */
    public Bundle saveState(boolean release) {
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("url", getUrl());
        // Without a view the state kept from an earlier release is saved again, so repeated saves
        // lose nothing.
        Bundle state = viewState;
        if (view != null) {
            state = new Bundle();
            view.saveState(state);
        }
        if (state != null) {
            b.putBundle("view", state);
        }
        if (release && view != null) {
            viewState = state;
            // Taken while the view still exists, since getUrl falls back to url once it is gone.
            url = getUrl();
            releaseView();
        }
        return b;
    }

    private void releaseView() {
        if (view == null) {
            return;
        }
        layout.removeView(view.getView());
        manager.getViewSource().releaseSunView(view);
        view = null;
        // Cleared so that the load after activate fetches the url again when the state did not
        // restore.
        loaded = false;
    }

    public void reload() {
        if (view != null) {
            view.reload();
        }
    }

    public void stop() {
        if (view != null) {
            view.stopLoading();
        }
    }

    public void destroy() {
        // The error view goes first; both views go back to the view source before the layout
        // leaves its parent.
        removeErrorView();
        releaseView();
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    public boolean isPending() {
        return preloading;
    }

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }

    public int getProgress() {
        return view != null ? view.getProgress() : 0;
    }

    public void applySkin() {
        SkinManager.getInstance().applySkin(layout);
    }
}
