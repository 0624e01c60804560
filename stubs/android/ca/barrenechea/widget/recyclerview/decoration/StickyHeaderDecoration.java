// Stand-in for ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration (header-decor,
// not served): makes room above the first item of each header id and draws the header there; the
// header of the top visible item sticks to the top until the next header pushes it up. Vertical
// lists only.
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Forgets the headers made so far, e.g. after the adapter's data changed.
     */
    public void clearHeaderCache() {
        headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int headerHeight = 0;
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            headerHeight = getHeader(parent, position).itemView.getHeight();
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    private boolean hasHeader(int position) {
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(key);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headerCache.put(key, holder);
        }
        // Binds, measures and lays out the header on every call, even when cached; header-decor's
        // class does this only when it first creates the header for an id.
        adapter.onBindHeaderViewHolder(holder, position);

        View header = holder.itemView;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        long previousHeaderId = -1;
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            View child = parent.getChildAt(layoutPos);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            // The top child draws its header (sticky); further children draw one only where a new id starts.
            if (layoutPos == 0 || (headerId != previousHeaderId && hasHeader(position))) {
                View header = getHeader(parent, position).itemView;
                int top = getHeaderTop(parent, child, header, position, layoutPos);
                canvas.save();
                canvas.translate(parent.getPaddingLeft(), top);
                header.draw(canvas);
                canvas.restore();
            }
            previousHeaderId = headerId;
        }
    }

    private int getHeaderTop(RecyclerView parent, View child, View header, int position, int layoutPos) {
        int headerHeight = header.getHeight();
        int top = (int) child.getY() - headerHeight;
        if (layoutPos == 0) {
            // Sticks at the top, unless the next group's header pushes it up.
            long currentId = adapter.getHeaderId(position);
            int count = parent.getChildCount();
            for (int i = 1; i < count; i++) {
                int nextPosition = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != currentId) {
                    View next = parent.getChildAt(i);
                    int offset = (int) next.getY() - (headerHeight + getHeader(parent, nextPosition).itemView.getHeight());
                    if (offset < 0) {
                        return offset;
                    }
                    break;
                }
            }
            top = Math.max(0, top);
        }
        return top;
    }
}
