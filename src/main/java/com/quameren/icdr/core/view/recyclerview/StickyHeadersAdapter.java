package com.quameren.icdr.core.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Supplies the sticky section headers of a RecyclerView. Rows with the same header id share one
 * header.
 */
public interface StickyHeadersAdapter<T extends RecyclerView.ViewHolder> {

    T onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(T holder, int position);

    long getHeaderId(int position);

    /**
     * Called when a shown header moves; screenPosition 0 is the header at the top of the list.
     */
    void onHeaderPositionChanged(T holder, int screenPosition);
}
