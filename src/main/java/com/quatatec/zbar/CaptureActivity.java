/*
 * Opens the camera on resume and shows its preview in a SurfaceView built in onCreate, then
 * decodes preview frames one at a time until a QR code is read. The camera and the surface holder
 * can arrive in either order, so onResume and surfaceCreated each start the preview only when the
 * other is already there. Each frame comes through a one-shot callback that onPreviewFrame re-arms
 * after a failed decode, and a successful read ends the activity with the result. onPause releases
 * the camera, and onResume opens it again.
 */
package com.quatatec.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the camera. The first code read comes back as the String extra
 * "decodeString" with RESULT_OK; Back leaves with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // no camera, or it is in use
            finish();
            return;
        }
        // This turns only the on-screen preview; the frames handed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null tells surfaceCreated there is no camera to start, and it makes a repeated
            // onPause do nothing.
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // If the camera cannot draw to the surface, the scan ends with no result set, which
            // the caller sees as canceled.
            finish();
            return;
        }
        camera.startPreview();
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that a later onResume waits for surfaceCreated instead of drawing on a
        // destroyed surface.
        holder = null;
    }

    /**
     * Reads each preview frame until one holds a QR code.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null) {
            // No code was found in this frame, so ask for the next one. A successful read below
            // does not re-arm, so frames stop coming.
            cam.setOneShotPreviewCallback(this);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("decodeString", text));
        finish();
    }

    /**
     * The QR code's text in a preview frame (its luminance plane comes first), or null.
     */
    static String decode(byte[] data, int width, int height) {
        try {
            // The crop spans the whole frame (left 0, top 0, full width and height), and false
            // means no mirroring. Any ReaderException, such as no code found or a failed checksum,
            // gives null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
