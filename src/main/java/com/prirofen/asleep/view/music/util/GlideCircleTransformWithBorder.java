/*
 * Glide transformation that circle-crops a bitmap and strokes a ring inside its edge. equals,
 * hashCode and updateDiskCacheKey are all derived from the pixel width and the color, so
 * transforms with equal settings share cache entries.
 */
package com.prirofen.asleep.view.music.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆形裁剪并加边框，borderWidth 单位 dp
 */
public class GlideCircleTransformWithBorder extends BitmapTransformation {

    private static final String ID = "com.prirofen.asleep.view.music.util.GlideCircleTransformWithBorder";

    private final float borderWidth;
    private final int borderColor;
    private final Paint borderPaint;

    public GlideCircleTransformWithBorder(int borderWidth, int borderColor) {
        // Converts dp to px with the system display density: 2 dp at density 3 gives a 6 px
        // stroke, and this pixel value is what equality and the cache keys use.
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
        this.borderColor = borderColor;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (borderWidth > 0) {
            // circleCrop returns a square bitmap, so half its width serves as both the centre and
            // the outer radius.
            float radius = result.getWidth() / 2f;
            Canvas canvas = new Canvas(result);
            // Insetting the radius by half the stroke keeps the ring inside the bitmap: a 100 px
            // image with a 6 px stroke is drawn at radius 47, covering 44 to 50.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, borderPaint);
            canvas.setBitmap(null);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideCircleTransformWithBorder) {
            GlideCircleTransformWithBorder other = (GlideCircleTransformWithBorder) o;
            return borderWidth == other.borderWidth && borderColor == other.borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (ID.hashCode() * 31 + Float.floatToIntBits(borderWidth)) * 31 + borderColor;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + borderWidth + borderColor).getBytes(CHARSET));
    }
}
