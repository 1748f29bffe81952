/*
 * Extends a drag-select RecyclerView so that an optional empty view replaces the list whenever the
 * adapter holds no items. setAdapter moves a single data observer from the old adapter to the new
 * one. The observer and setEmptyView both recompute visibility through updateEmptyState, which
 * does nothing until both an empty view and an adapter are present.
 */
package com.sellevio.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;

public class EmptySelectRecycleView extends DragSelectRecyclerView {

    private View emptyView;
    public EmptySelectRecycleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter){
        // Unregistering stops a replaced adapter from toggling this view's visibility later.
        final Adapter oldAdapter = getAdapter();
        if(oldAdapter != null){
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);

        }
        super.setAdapter(adapter);
        adapter.registerAdapterDataObserver(adapterObserver);

        updateEmptyState();
    }

    private void updateEmptyState(){
        if(emptyView != null && getAdapter() != null){
            // Exactly one of the two views is visible: the empty view at zero items, the list
            // otherwise.
            boolean isEmptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(isEmptyViewVisible?VISIBLE:GONE);
            setVisibility(isEmptyViewVisible?GONE:VISIBLE);
        }
    }

    public void setEmptyView(View v){
        emptyView = v;
        updateEmptyState();
    }

    /**
     * Only the callbacks that can change the item count, plus the general onChanged, trigger a
     * recheck. Range changes and moves keep the count unchanged.
     */
    final private RecyclerView.AdapterDataObserver adapterObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    Log.i("EmptySelectRecycleView", "onItemRangeInserted" + itemCount);
                    updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateEmptyState();
                }
            };
}
