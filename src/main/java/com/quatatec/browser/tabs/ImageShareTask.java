/*
 * Loads an image by url on a pool thread, stores it in the device's media store and, back on the
 * UI thread, opens a share chooser for the stored copy. doInBackground turns the url into a bitmap
 * through loadBitmap and then turns the bitmap into a content uri. Any failure along the way
 * yields null, and onPostExecute then shows a toast instead of sharing. WallpaperSetter reuses
 * loadBitmap.
 */
package com.quatatec.browser.tabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.quatatec.browser.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a page's image and offers it to the apps that share images.
 */
public class ImageShareTask extends AsyncTask<Void, Void, Uri> {

    protected final Activity activity;
    protected final String imageUrl;

    public ImageShareTask(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    public void start() {
        // The shared pool lets this task run alongside other tasks instead of queuing behind them
        // on AsyncTask's serial default executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * @return the image at url (http(s) or a base64 data: url), null when it can't be had
     */
    static Bitmap loadBitmap(String url) {
        if (url == null) {
            return null;
        }
        try {
            if (url.startsWith("data:")) {
                // Only the text after the first comma is decoded; with no comma, indexOf gives -1,
                // so the whole string is decoded.
                byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        Bitmap bitmap = loadBitmap(imageUrl);
        if (bitmap == null) {
            return null;
        }
        // insertImage returns null when the media store refuses the image, which becomes a null
        // uri and the failure toast.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", imageUrl);
        return uri != null ? Uri.parse(uri) : null;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            Toast.makeText(activity, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_link_chooser_title)));
    }
}
