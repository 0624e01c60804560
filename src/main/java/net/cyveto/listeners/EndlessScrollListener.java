package net.cyveto.listeners;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its last item. Page 1
 * is the one the caller loaded itself, so the first call asks for page 2. A page is asked for
 * once; the next request waits until the list has grown. A list that shrinks (e.g. cleared for a
 * refresh) starts the counting over.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private final Context context;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    /**
     * True while a requested page has not arrived yet.
     */
    private boolean loading;

    /**
     * @param loading true when a page is already on its way as the listener is set, so nothing
     *                more is asked for until the list grows.
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager, Context context, boolean loading) {
        this.layoutManager = layoutManager;
        this.context = context;
        this.loading = loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            loading = false;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // A layout pass reports (0, 0): it records an arrived page, but only a real scroll asks
        // for more.
        if (!(dx == 0 && dy == 0) && !loading && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            previousTotalItemCount = totalItemCount;
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    /**
     * Loads the given page (2, 3, ...) and adds its items to the list.
     */
    public abstract void onLoadMore(int page);
}
