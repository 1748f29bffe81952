/*
 * Runs CaptureActivity under Robolectric and pushes synthetic camera preview frames through the
 * shadow camera's preview callback. A frame with no code must leave the activity running. A frame
 * showing a QR code must finish it with RESULT_OK and the encoded text in the "decodeString"
 * extra. The frames are built by zxing's QR writer, so no real camera or image file is involved.
 */
package com.quatatec.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A 640x480 preview frame (the shadow camera's size) showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        // A 300 by 300 matrix of modules, with true meaning dark.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // This is the YUV 4:2:0 size: 640*480 = 307200 luma bytes plus 153600 chroma bytes, 460800
        // in all. Only the luma plane is filled.
        byte[] data = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                // The offsets 170 = (640-300)/2 and 90 = (480-300)/2 centre the code in the frame.
                int cx = x - 170, cy = y - 90;
                boolean dark = cx >= 0 && cx < 300 && cy >= 0 && cy < 300 && code.get(cx, cy);
                // Dark modules become 0 and everything else 255, so the code sits on a white
                // margin.
                data[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        return data;
    }

    @Test
    public void previewFrameWithQrCodeReturnsItsText() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The preview is taken as the first child of the content view. Its holder is passed to
        // surfaceCreated by hand before the camera's callback is used.
        SurfaceView preview = (SurfaceView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        activity.surfaceCreated(preview.getHolder());

        // a frame without a code: the scan goes on
        shadowOf(activity.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(activity.isFinishing());

        shadowOf(activity.camera).invokePreviewCallback(frame("http://example.com/a"));
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The extra holds exactly the text that was encoded.
        assertEquals("http://example.com/a", shadow.getResultIntent().getStringExtra("decodeString"));
    }
}
