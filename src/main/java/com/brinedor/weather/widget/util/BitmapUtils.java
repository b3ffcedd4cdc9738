/*
 * Builds the widget's images: decodeFile loads a stored background image, toRoundedCorner masks a
 * copy of it to rounded corners, and textToBitmap renders text into an image sized to fit. Output
 * uses ARGB_8888 so transparent areas keep their alpha.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmaps for the widget's background and its current temperature.
 */
public class BitmapUtils {

    /**
     * The image file at path, or null when it can't be decoded.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A copy of bitmap with its corners rounded to radiusPx.
     */
    public static Bitmap toRoundedCorner(Bitmap bitmap, float radiusPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first, as an opaque mask on the transparent output.
        canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
        // SRC_IN keeps the source only where the mask already has alpha, so pixels outside the
        // rounded corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect serves as source and destination, so the bitmap is copied at its own size
        // without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * text drawn in textColor, with a shadow of shadowColor, on a transparent bitmap just big
     * enough for it.
     */
    public static Bitmap textToBitmap(Context context, String text, int textColor,
                                      float textSizePx, int shadowColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSizePx);
        paint.setColor(textColor);
        // Shadow of radius 1, offset 1 px right and 1 px down.
        paint.setShadowLayer(1, 1, 1, shadowColor);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(text));
        // ascent is negative, so descent minus ascent is the full line height; for example ascent
        // -28 and descent 7 give 35 px.
        int height = metrics.descent - metrics.ascent;
        // text must be non-empty: an empty string measures 0 px wide, and createBitmap throws
        // IllegalArgumentException for a zero width.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Putting the baseline at -ascent places the tallest glyphs at the top edge; with ascent
        // -28 the baseline is at y 28.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
