package com.quatatec.browser.db;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Static helpers for URL checks and bitmap encoding and decoding.
 */
public class UrlUtils {

    private static final String[] schemes = {
        "http:",
        "https:",
        "about:",
        "data:",
        "javascript:",
        "file:",
        "ftp:",
        "rtsp:",
        "content:"
    };

    /**
     * Matches by case-sensitive prefix, so "HTTP:" is not recognized. A null URL returns false.
     */
    public static boolean hasKnownScheme(String url) {
        if (url == null) {
            return false;
        }

        for (int i = 0; i < schemes.length; i++) {
            if (url.startsWith(schemes[i])) {
                return true;
            }
        }
        return false;
    }

    public static String getHost(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        return compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * A null format falls back to PNG. A null bitmap returns null.
     */
    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (null == bitmap) {
            return null;
        }

        final Bitmap.CompressFormat type = (null != format ? format : Bitmap.CompressFormat.PNG);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(type, quality, output);
        byte[] result = output.toByteArray();

        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null cursor, a negative column, or an empty blob gives null. A blob that cannot be decoded
     * also yields null from BitmapFactory.
     */
    public static Bitmap readBitmap(Cursor cursor, int num) {
        if (null == cursor || num < 0) {
            return null;
        }

        byte[] bytes = cursor.getBlob(num);

        if (null != bytes && bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }
}
