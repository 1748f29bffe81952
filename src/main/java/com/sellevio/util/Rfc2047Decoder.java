package com.sellevio.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes RFC 2047 encoded words (=?charset?B|Q?text?=) in a header value, such as a file name;
 * white space between two encoded words is dropped, other text is kept.
 */
public class Rfc2047Decoder {

    private static final Pattern WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");

    public static String decode(String text) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Matcher m = WORD.matcher(text);
        int end = 0;

        while (m.find()) {
            String between = text.substring(end, m.start());

            // Text before the first word is always kept. Between two words, white space alone is
            // dropped, so "=?UTF-8?Q?x?= =?UTF-8?Q?y?=" becomes "xy".
            if (end == 0 || between.trim().length() > 0) {
                sb.append(between);
            }

            byte[] bytes;

            // A broken word is refused like an unknown charset, so callers fall back the same way.
            try {
                bytes = m.group(2).equalsIgnoreCase("B") ? Base64.decode(m.group(3), Base64.DEFAULT) : decodeQ(m.group(3));
            } catch (RuntimeException e) {
                throw new UnsupportedEncodingException(m.group());
            }

            // An unknown charset name makes the String constructor throw
            // UnsupportedEncodingException.
            sb.append(new String(bytes, m.group(1)));
            end = m.end();
        }

        // Text after the last word is kept as it stands.
        return sb.append(text.substring(end)).toString();
    }

    /**
     * "Q" encoding: "_" is a space and "=XX" a byte in hex.
     */
    private static byte[] decodeQ(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            if (ch == '=') {
                // '=' needs two hex digits after it. A short or bad escape throws, and decode
                // turns that into UnsupportedEncodingException.
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(ch == '_' ? ' ' : ch);
            }
        }

        return out.toByteArray();
    }
}
