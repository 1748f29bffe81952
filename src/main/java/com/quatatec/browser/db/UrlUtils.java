/*
 * Static helpers for url strings and bitmaps: scheme checks, normalizing and display formatting of
 * urls, host lookup, compressing a Bitmap to bytes, and decoding one from a cursor blob.
 * normalize, both normalizeUrl forms and SuggestionItem.matchesDisplay share one normalizing rule.
 * formatUrl gives the scheme-free text that HistoryManager shows.
 */
package com.quatatec.browser.db;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UrlUtils {

    /**
     * Compared as case-sensitive prefixes, so "HTTP:" is not known.
     */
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

    /**
     * The marker that opens the native home page instead of a web page.
     */
    public static String getHomeUrl() {
        return "homeUrl";
    }

    /**
     * Trims the url and gives it "http://" when it has no scheme; never null.
     */
    public static String normalize(String url) {
        String result = normalizeUrl(url, true);
        return result == null ? "" : result;
    }

    public static String normalizeUrl(String url) {
        return normalizeUrl(url, true);
    }

    /**
     * Trims the url and lower-cases its scheme; addScheme puts "http://" before a url that has
     * none. A null url gives null.
     */
    public static String normalizeUrl(String url, boolean addScheme) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        int colon = url.indexOf(':');
        if (colon > 0 && url.substring(0, colon).matches("[a-zA-Z][a-zA-Z0-9+.-]*")
                && !url.substring(colon + 1).matches("\\d+(/.*)?")) {
            return url.substring(0, colon).toLowerCase() + url.substring(colon);
        }
        return (addScheme && url.length() > 0) ? "http://" + url : url;
    }

    /**
     * The url for display: without its scheme and without a trailing "/".
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
        return result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
    }

    public static String getHost(String url) {
        // Empty or null gives null without parsing; otherwise it returns Uri's host, which is
        // itself null for a url without an authority.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        // Lossless PNG; the quality of 100 is passed on but PNG output does not depend on it.
        return compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (null == bitmap) {
            return null;
        }

        // A null format falls back to PNG; quality goes unchanged to Bitmap.compress.
        final Bitmap.CompressFormat type = (null != format ? format : Bitmap.CompressFormat.PNG);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(type, quality, output);
        byte[] result = output.toByteArray();

        // Closing a ByteArrayOutputStream has no effect, so the bytes are already complete before
        // it.
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Bitmap readBitmap(Cursor cursor, int column) {
        // A negative column, which Cursor.getColumnIndex returns for a missing column, gives null.
        if (null == cursor || column < 0) {
            return null;
        }

        byte[] bytes = cursor.getBlob(column);

        // Empty or null blobs give null; BitmapFactory.decodeByteArray also returns null for bytes
        // it cannot decode.
        if (null != bytes && bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }
}
