/*
 * Animates expanding and collapsing groups. The view starts an animation on its adapter, and for
 * that group the adapter reports a single child of a second view type, an AnimationRow. A
 * ValueAnimator moves the adapter's animatedHeight; the row lays itself out at that height and
 * draws child views measured in advance. At the end, the adapter either shows the real children or
 * has the list collapse the group. The adapter's animatingGroup, -1 when idle, is the shared
 * state, so only one group animates at a time. Animation needs setAdapter to have linked an
 * AnimatedExpandableListAdapter first.
 */
package net.cyveto.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView whose groups can open and close with an animation: while a group
 * animates, its children are shown as one row that draws them and grows (or shrinks) to their
 * height; then the real child rows take its place (or the group collapses).
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The back reference lets startAnimation measure against the view's width and height and
        // call collapseGroup when it finishes.
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
            this.adapter.listView = this;
        }
    }

    /**
     * Expands the group, animating its children open when the group row is on screen.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        // While any group is animating, the request is refused with false and nothing is expanded.
        if (adapter != null && adapter.animatingGroup != -1) {
            return false;
        }
        // The animation state is set before expandGroup, so when the list asks for the group's
        // children it already gets the single animation row.
        if (adapter != null && isGroupOnScreen(groupPosition)) {
            adapter.startAnimation(groupPosition, true);
        }
        return expandGroup(groupPosition);
    }

    /**
     * Collapses the group, animating its children closed when the group row is on screen.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (adapter != null && adapter.animatingGroup != -1) {
            return false;
        }
        // A plain adapter, a group that is not expanded or a group whose row is off screen
        // collapses at once, without animation.
        if (adapter == null || !isGroupExpanded(groupPosition) || !isGroupOnScreen(groupPosition)) {
            return collapseGroup(groupPosition);
        }
        // The group stays expanded while the animation runs. notifyDataSetChanged swaps its
        // children for the one animation row, and collapseGroup runs only when the animator ends.
        adapter.startAnimation(groupPosition, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    private boolean isGroupOnScreen(int groupPosition) {
        // Checks only the group row's flat position against the visible range, so a group whose
        // row is scrolled off counts as off screen even if some of its children show.
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        return flatPosition >= getFirstVisiblePosition() && flatPosition <= getLastVisiblePosition();
    }

    /**
     * The adapter for AnimatedExpandableListView: subclasses give the children through
     * getGroupChildrenCount and getGroupChildView in place of getChildrenCount and getChildView.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private AnimatedExpandableListView listView;
        private int animatingGroup = -1;
        private List<View> animatingChildren;
        private int animatedHeight;
        private AnimationRow animationRow;

        public abstract int getGroupChildrenCount(int groupPosition);

        public abstract View getGroupChildView(int groupPosition, int childPosition, boolean isLastChild,
                                               View convertView, ViewGroup parent);

        @Override
        public final int getChildrenCount(int groupPosition) {
            // While its group animates, the adapter reports one child, the AnimationRow, so the
            // list lays out a single row instead of the real ones.
            return groupPosition == animatingGroup ? 1 : getGroupChildrenCount(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            // Two types keep the list from recycling an AnimationRow as a real child or the other
            // way round: type 1 is the animation row and type 0 a real child.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return groupPosition == animatingGroup ? 1 : 0;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            if (groupPosition != animatingGroup) {
                return getGroupChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            // A recycled AnimationRow is reused. It is stored so the animator's updates can ask it
            // for a new layout.
            animationRow = convertView instanceof AnimationRow
                    ? (AnimationRow) convertView : new AnimationRow(parent.getContext());
            animationRow.adapter = this;
            return animationRow;
        }

        /**
         * Makes and measures the group's child rows, then runs the height from 0 to their total
         * height (expanding) or back (collapsing).
         */
        private void startAnimation(final int groupPosition, final boolean expanding) {
            int count = getGroupChildrenCount(groupPosition);
            // Children are measured at the list's inner width with unlimited height, so their
            // heights add up to the full height the animation runs to.
            int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            animatingChildren = new ArrayList<>();
            int totalHeight = 0;
            for (int i = 0; i < count; i++) {
                // A null convertView yields fresh views that are never attached to the list. They
                // are laid out here by hand because they are only drawn.
                View child = getGroupChildView(groupPosition, i, i == count - 1, null, listView);
                child.measure(widthSpec, heightSpec);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                // E.g. three children of 40, 50 and 60 px sum to 150, and on a list 120 px high
                // the cap below cuts that to 120.
                totalHeight += child.getMeasuredHeight();
                animatingChildren.add(child);
            }
            // Rows past the bottom of the list would not be seen growing.
            totalHeight = Math.min(totalHeight, listView.getHeight());
            animatingGroup = groupPosition;
            // Collapsing starts from the full height and expanding from 0.
            animatedHeight = expanding ? 0 : totalHeight;
            // Cleared so the update listener touches no row until getChildView hands one out for
            // this animation.
            animationRow = null;

            ValueAnimator animator = ValueAnimator.ofInt(animatedHeight, expanding ? totalHeight : 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the new height and asks the row for a new layout; the
                    // row's onMeasure reads that height from the adapter.
                    animatedHeight = (Integer) animation.getAnimatedValue();
                    if (animationRow != null) {
                        animationRow.requestLayout();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resetting animatingGroup first makes getChildrenCount report the real count
                    // again before the list refreshes or collapses the group.
                    animatingGroup = -1;
                    animatingChildren = null;
                    animationRow = null;
                    if (expanding) {
                        // When expanding, the group is already open, so a data refresh is enough
                        // to put the real children in place of the row.
                        notifyDataSetChanged();
                    } else {
                        // When collapsing, the group is closed only now, after the row has shrunk
                        // to 0.
                        listView.collapseGroup(groupPosition);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * The single row that stands for an animating group's children: it draws them one under the
     * other, cut to the current animated height.
     */
    private static class AnimationRow extends View {

        AnimatedExpandableListAdapter adapter;

        AnimationRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full width offered and the current animated height, whatever height the
            // list asks for.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), adapter.animatedHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws nothing once the animation has ended and the children list has been cleared.
            if (adapter.animatingChildren == null) {
                return;
            }
            canvas.save();
            // Clipping to the row's current height hides the children below its edge. Each child
            // is drawn at the top, and the canvas then moves down by that child's height.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View child : adapter.animatingChildren) {
                child.draw(canvas);
                canvas.translate(0, child.getHeight());
            }
            canvas.restore();
        }
    }
}
