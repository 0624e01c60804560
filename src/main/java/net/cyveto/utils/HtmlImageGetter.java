package net.cyveto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Gives Html.fromHtml an empty drawable for each image and loads the image through Glide; once it
 * arrives the drawable takes it (scaled down to the TextView's width if wider) and the TextView
 * lays its text out again to show it.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LoadedDrawable drawable = new LoadedDrawable();
        Glide.with(context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.image = new BitmapDrawable(context.getResources(), resource);
                drawable.image.setBounds(0, 0, width, height);
                drawable.setBounds(0, 0, width, height);
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }

    /**
     * Draws nothing (and takes no room) until the image is set.
     */
    private static class LoadedDrawable extends Drawable {
        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
