/*
 * Converts a Drawable into an in-memory PNG byte stream through one shared instance. Bitmap
 * drawables are encoded as they are; any other drawable is first drawn onto a new ARGB_8888 bitmap
 * of its intrinsic size.
 */
package com.quatatec.browser.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Turns a drawable into a PNG stream for the image loader.
 */
public class DrawableStreamFactory {

    private static final DrawableStreamFactory instance = new DrawableStreamFactory();

    public static DrawableStreamFactory getInstance() {
        return instance;
    }

    /**
     * @return null for a null drawable
     */
    public InputStream createStream(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without an intrinsic size report -1, so each side is clamped to at least 1
            // pixel; a ColorDrawable, for example, becomes a 1x1 bitmap.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas before draw, or the drawable paints into whatever
            // bounds it last held.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
