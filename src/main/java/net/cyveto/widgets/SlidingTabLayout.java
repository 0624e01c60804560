/*
 * Keeps a horizontally scrolling row of text tabs in step with a ViewPager. setViewPager builds
 * one tab per adapter page inside the inner TabStrip and registers a PageListener. Each scroll or
 * selection callback passes the page position and fraction to TabStrip, which stores them and
 * redraws its indicator, and to scrollToTab, which scrolls the row to follow. setDistributeEvenly
 * only affects tabs built by a later setViewPager call, while setSelectedIndicatorColors takes
 * effect on the strip's next draw.
 */
package net.cyveto.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of text tabs, one per page of a ViewPager (titled by its adapter's getPageTitle), with
 * an indicator under the selected tab that follows the pager as it scrolls. Tapping a tab shows
 * its page. The tab text colour may be given as android:textColor in the layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of this scroll view; its child at index i is the tab for adapter page i,
     * which both onDraw and scrollToTab rely on.
     */
    private final TabStrip tabStrip;
    /**
     * Tab click listeners read this field when they fire, so a click goes to whichever pager was
     * set last, not necessarily the one the tab was built for.
     */
    private ViewPager viewPager;
    private boolean distributeEvenly;
    /**
     * Holds 0 when the layout gives no android:textColor; createTab then leaves each tab's own
     * default colour in place, so a fully transparent colour cannot be chosen here.
     */
    private final int tabTextColor;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the full width when the tabs are narrower than the
        // view, which the equal weights of distributeEvenly need to share out.
        setFillViewport(true);
        // Only android:textColor is requested, so index 0 of the returned array is that attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        tabTextColor = a.getColor(0, 0);
        a.recycle();
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The indicator takes the colours in turn, one per tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array must hold at least one colour, because onDraw picks an entry by the selected
        // position modulo its length.
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /**
     * True gives every tab an equal share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Only read while setViewPager builds the tabs, so it has to be set before that call.
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Makes one tab per page of the pager's adapter and follows the pager from then on.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets a later call rebuild the tabs instead of adding a second set.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        // The listener is added before the adapter check, so a pager without an adapter is still
        // followed; with no tabs, TabStrip.onDraw finds no child and draws nothing.
        viewPager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTab(adapter.getPageTitle(i));
            // A final copy of the loop index for the click listener to capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            if (distributeEvenly) {
                // Zero width with weight 1 gives each tab an equal share; for example, three tabs
                // on a 900 px strip get 300 px each.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Puts the indicator under the pager's current page at once, before any scroll callback
        // arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0);
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        // 16 dp converted to pixels for the current screen; at a density of 2.0 that is 32 px on
        // each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        if (tabTextColor != 0) {
            tab.setTextColor(tabTextColor);
        }
        tab.setText(title);
        return tab;
    }

    /**
     * Scrolls so that the tab's left edge, moved on by the same fraction of its width as the page
     * swipe, sits at the view's left edge. For example, a tab at left 200 with width 120 and
     * offset 0.5 gives scrollX 260. A position with no tab leaves the scroll unchanged.
     */
    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip and the scroll position both take the same position and fraction, so the
            // indicator and the row move together while swiping.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A selection made without a swipe, such as a tab tap, snaps both the indicator and
            // the row to the whole position.
            tabStrip.onPageScrolled(position, 0);
            scrollToTab(position, 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tabs; it draws the indicator along its bottom edge.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * Used for every tab until setSelectedIndicatorColors replaces it.
         */
        private int[] indicatorColors = {0xFF33B5E5};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; clearing the flag is what lets the indicator
            // be drawn at all.
            setWillNotDraw(false);
            // Indicator thickness: 3 dp in pixels.
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        }

        /**
         * The offset is the fraction from 0 to 1 that the pager has moved from this position
         * towards the next one.
         */
        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The indicator is drawn in onDraw, so the tabs themselves are drawn over it
            // afterwards.
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Between two pages the edges blend linearly. For example, with the selected tab at 0
            // to 100, the next at 100 to 250 and offset 0.4, the indicator spans 40 to 160. On the
            // last tab there is no next one, so it stays put.
            if (selectionOffset > 0f && next != null) {
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // The colour follows the selected position only and changes at whole positions; with
            // two colours, position 3 uses the second one.
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
