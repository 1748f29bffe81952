/*
 * Checks Rfc2047Decoder on B and Q encoded-words, on plain text, and on a charset it cannot
 * resolve.
 */
package com.sellevio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.UnsupportedEncodingException;

@RunWith(RobolectricTestRunner.class)
public class Rfc2047DecoderTest {

    @Test
    public void decodesBAndQ() throws Exception {
        // "文件.txt" in UTF-8, as DownloadConfirm finds it in a Content-Disposition header
        assertEquals("\u6587\u4ef6.txt", Rfc2047Decoder.decode("=?UTF8?B?5paH5Lu2LnR4dA==?="));
        // Two encoded-words separated only by a space join with the space dropped. In Q form, "_"
        // becomes a space and =E9 becomes é in ISO-8859-1.
        assertEquals("caf\u00e9 menu.pdf", Rfc2047Decoder.decode("=?ISO-8859-1?Q?caf=E9_menu?= =?UTF-8?Q?.pdf?="));
        // Text with no encoded-word comes back unchanged.
        assertEquals("plain.txt", Rfc2047Decoder.decode("plain.txt"));
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void refusesUnknownCharset() throws Exception {
        // An unknown charset throws rather than returning the raw text.
        Rfc2047Decoder.decode("=?NO-SUCH-SET?B?YQ==?=");
    }
}
