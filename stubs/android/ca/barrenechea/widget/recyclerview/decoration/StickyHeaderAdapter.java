// Stand-in for ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter (header-decor, not
// served): what StickyHeaderDecoration asks of the list's adapter.
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /**
     * The header id of the item at this position; items in a row with the same id share a header.
     */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
