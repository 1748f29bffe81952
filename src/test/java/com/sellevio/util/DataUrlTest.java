/*
 * Checks DataUrl parsing: a base64 payload with its declared mime type, a percent-encoded payload
 * with no mime type, and MalformedURLException for bad input. isDataUrl must only match the data
 * scheme at the start.
 */
package com.sellevio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.MalformedURLException;

@RunWith(RobolectricTestRunner.class)
public class DataUrlTest {

    @Test
    public void decodesBase64AndPlain() throws Exception {
        DataUrl b64 = new DataUrl("data:image/png;base64,AAEC/w==");
        assertEquals("image/png", b64.getMimeType());
        assertArrayEquals(new byte[]{0, 1, 2, (byte) 0xff}, b64.getData());
        // With no mime type given, getMimeType falls back to text/plain, and %2C and %20 are
        // unescaped to a comma and a space.
        DataUrl plain = new DataUrl("data:,Hello%2C%20World");
        assertEquals("text/plain", plain.getMimeType());
        assertEquals("Hello, World", new String(plain.getData(), "UTF-8"));
    }

    @Test
    public void refusesMalformed() {
        // The scheme must come first, so a "data:" found later in the url does not count.
        assertFalse(DataUrl.isDataUrl("http://a.com/data:,x"));
        // These cases are a base64 marker with no comma or payload, an invalid percent escape, and
        // a url that is not in the data scheme. Each must throw from the constructor.
        for (String url : new String[]{"data:text/plain;base64", "data:,bad%zz", "http://a.com/"}) {
            try {
                new DataUrl(url);
                fail(url);
            } catch (MalformedURLException expected) {
            }
        }
    }
}
