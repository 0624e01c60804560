package net.cyveto.links;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a quote as a box with rounded corners and a stripe down its leading edge; the text is
 * indented by the stripe's width plus the gap.
 */
public class RoundedQuoteSpan implements LeadingMarginSpan, LineBackgroundSpan {

    private final int backgroundColor;
    private final int stripeColor;
    private final float stripeWidth;
    private final float gap;

    public RoundedQuoteSpan(int backgroundColor, int stripeColor, float stripeWidth, float gap) {
        this.backgroundColor = backgroundColor;
        this.stripeColor = stripeColor;
        this.stripeWidth = stripeWidth;
        this.gap = gap;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return (int) (stripeWidth + gap);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style style = p.getStyle();
        int color = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(stripeColor);
        c.drawRect(x, top, x + dir * stripeWidth, bottom, p);
        p.setStyle(style);
        p.setColor(color);
    }

    /**
     * Each line draws its part of the box; only the quote's first line rounds the top corners
     * and only its last line the bottom ones.
     */
    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        boolean firstLine = true;
        boolean lastLine = true;
        if (text instanceof Spanned) {
            firstLine = start <= ((Spanned) text).getSpanStart(this);
            lastLine = end >= ((Spanned) text).getSpanEnd(this);
        }
        int color = p.getColor();
        p.setColor(backgroundColor);
        float radius = stripeWidth;
        c.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, p);
        float middle = (top + bottom) / 2f;
        if (!firstLine) {
            c.drawRect(left, top, right, middle, p);
        }
        if (!lastLine) {
            c.drawRect(left, middle, right, bottom, p);
        }
        p.setColor(color);
    }
}
