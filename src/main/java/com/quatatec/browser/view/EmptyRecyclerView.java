/*
 * Switches between the list and a separate empty view. An observer registered on the current
 * adapter checks the item count again after changes, insertions and removals, and setAdapter and
 * setEmptyView run the same check.
 */
package com.quatatec.browser.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {
	private View emptyView;

	final private AdapterDataObserver adapterObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			updateEmptyState();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			updateEmptyState();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			updateEmptyState();
		}
	};

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateEmptyState() {
		// Does nothing until both an empty view and an adapter are set, so setAdapter and
		// setEmptyView may be called in either order.
		if (emptyView != null && getAdapter() != null) {
			boolean empty = getAdapter().getItemCount() == 0;
			emptyView.setVisibility(empty ? VISIBLE : GONE);
			setVisibility(empty ? GONE : VISIBLE);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter old = getAdapter();
		// Unregistering from the old adapter stops its later changes from toggling this view.
		if (old != null) {
			old.unregisterAdapterDataObserver(adapterObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(adapterObserver);
		}

		updateEmptyState();
	}

	public void setEmptyView(View view) {
		emptyView = view;
		updateEmptyState();
	}

}
