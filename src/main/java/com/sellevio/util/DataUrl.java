/*
 * Parses the URL once in the constructor and keeps the MIME type and the payload bytes for the
 * getters. Any parse failure, including bad Base64 or a broken % escape, comes out as a
 * MalformedURLException.
 */
package com.sellevio.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;

/**
 * A data: URL (data:[mime][;base64],payload) split into its MIME type and decoded bytes.
 */
public class DataUrl {

    private String mimeType;
    private byte[] data;

    public static boolean isDataUrl(String url) {
        return url != null && url.startsWith("data:");
    }

    public DataUrl(String url) throws MalformedURLException {
        // A null, a non-data URL and one without a comma all get -1 and are refused below.
        int comma = isDataUrl(url) ? url.indexOf(',') : -1;

        if (comma < 0) {
            throw new MalformedURLException("Not a data URL");
        }

        // Index 5 skips "data:". For "data:text/plain;charset=utf-8,a%20b", meta is
        // "text/plain;charset=utf-8" and the MIME type is "text/plain".
        String meta = url.substring(5, comma);
        String payload = url.substring(comma + 1);
        int semicolon = meta.indexOf(';');
        mimeType = semicolon < 0 ? meta : meta.substring(0, semicolon);

        if (mimeType.length() == 0) {
            mimeType = "text/plain";
        }

        try {
            if (meta.endsWith(";base64")) {
                data = Base64.decode(payload, Base64.DEFAULT);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                for (int i = 0; i < payload.length(); i++) {
                    char ch = payload.charAt(i);

                    if (ch == '%') {
                        // The two characters after % are read as hex, so "%20" writes byte 0x20. A
                        // % with fewer than two characters left throws, and that becomes a
                        // MalformedURLException.
                        out.write(Integer.parseInt(payload.substring(i + 1, i + 3), 16));
                        i += 2;
                    } else {
                        out.write(ch);
                    }
                }

                data = out.toByteArray();
            }
        } catch (RuntimeException e) {
            throw new MalformedURLException("Bad data URL payload");
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }
}
