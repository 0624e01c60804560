// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads, not served): a View that, once
// loadAd is called, shows a plain placeholder, a grey box with the word "Ad" on it. Without an exact
// size from the layout it takes the banner size, 320 x 50 dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        setBackgroundColor(Color.GRAY);
        setContentDescription("Ad");
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loaded) {
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
        }
    }
}
