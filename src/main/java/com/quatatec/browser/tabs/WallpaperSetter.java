/*
 * Loads an image by url on a pool thread with ImageShareTask.loadBitmap, makes it the device
 * wallpaper, and reports the outcome in a toast on the UI thread.
 */
package com.quatatec.browser.tabs;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quatatec.browser.R;

/**
 * Sets a page's image as the wallpaper.
 */
public class WallpaperSetter extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    private final String imageUrl;

    public WallpaperSetter(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    public void start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Bitmap bitmap = ImageShareTask.loadBitmap(imageUrl);
        if (bitmap == null) {
            return false;
        }
        try {
            // Errors from the wallpaper service are caught, so a refused bitmap and an unloadable
            // image both end in the same failure toast.
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Toast.makeText(activity, done ? R.string.wallpaper_set : R.string.image_load_failed, Toast.LENGTH_SHORT).show();
    }
}
