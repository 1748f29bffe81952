package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for recyclerview-swipe 1.0.x's SwipeMenuAdapter, which the served 1.1.4 no longer has:
 * the item view comes from onCreateContentView and its holder from onCompatCreateViewHolder.
 * SwipeMenuRecyclerView 1.1.4 adds the swipe menu around it itself.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unlike 1.0.x, no swipe menu layout wraps the view.
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }
}
