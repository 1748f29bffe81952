/*
 * Finds a page's favicon on a shared background executor and delivers it to a callback on the main
 * thread. load records which url each view last asked for. findFavicon tries two keys in the
 * favicon store and then the matching home link. The posted result is dropped unless it still
 * belongs to the view's latest request.
 */
package com.quatatec.browser.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.db.helper.table.LinkEntity;
import com.quatatec.browser.db.provider.BookmarkStore;
import com.quatatec.browser.view.hmpage.util.TopDomainUtils;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a page's favicon from the favicon store (keyed by "home/" plus the top domain, then by the
 * page url) or from the home link's base64 image; decodes off the main thread and calls back on it.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private Context context;
    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The last page url asked for each view, so a recycled row gets only its own icon. */
    private final Map<ImageView, String> requests = new WeakHashMap<>();

    /**
     * onLoaded and onLoadFailed forward to onImageLoad and onError by default, so a subclass may
     * override either pair.
     */
    public static abstract class ImageLoadCallback {
        public void onLoaded(ImageView view, Drawable d) {
            onImageLoad(view, d);
        }

        public void onLoadFailed(ImageView view) {
            onError(view);
        }

        public void onImageLoad(ImageView view, Drawable d) {
        }

        public void onError(ImageView view) {
        }
    }

    /**
     * Synchronized so two threads asking at once still share one instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Keeps the application context, which outlives any activity passed in.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadImage(String pageUrl, ImageView view, ImageLoadCallback callback) {
        load(pageUrl, view, callback);
    }

    public void load(final String pageUrl, final ImageView view, final ImageLoadCallback callback) {
        // Recorded before the work starts, so a later request for the same view overwrites this
        // one.
        requests.put(view, pageUrl);
        SunApp.getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = findFavicon(pageUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after load("a", v) and then load("b", v), the map holds "b", so
                        // when the bitmap for "a" arrives it is discarded and only the callback
                        // for "b" runs.
                        if (!TextUtils.equals(pageUrl, requests.get(view))) {
                            return;
                        }
                        requests.remove(view);
                        if (bitmap != null) {
                            callback.onLoaded(view, new BitmapDrawable(view.getResources(), bitmap));
                        } else {
                            callback.onLoadFailed(view);
                        }
                    }
                });
            }
        });
    }

    private Bitmap findFavicon(String pageUrl) {
        // Falls back to the app context when init was never called.
        Context ctx = (context != null) ? context : SunApp.getAppContext();
        String topDomain = TopDomainUtils.extractTopDomain(pageUrl);
        try {
            // The home entry for the top domain is tried before an entry for the exact page url.
            for (String key : new String[]{"home/" + topDomain, pageUrl}) {
                Cursor cursor = ctx.getContentResolver().query(BookmarkStore.Favicons.CONTENT_URI,
                        new String[]{"favicon"}, "url_key=?", new String[]{key}, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            byte[] data = cursor.getBlob(0);
                            // An empty blob counts as missing, and the next key is tried.
                            if (data != null && data.length > 0) {
                                return BitmapFactory.decodeByteArray(data, 0, data.length);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            List<LinkEntity> links = LinkEntity.getInstance().findByTopDomain(topDomain);
            if (links != null) {
                for (LinkEntity link : links) {
                    if (TextUtils.equals(pageUrl, link.url) && !TextUtils.isEmpty(link.imgBase64)) {
                        // Strips a data-url prefix up to the first comma; without a comma the
                        // whole string is decoded.
                        byte[] data = Base64.decode(link.imgBase64.substring(link.imgBase64.indexOf(',') + 1), Base64.DEFAULT);
                        return BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including bad base64 or a query error, leaves the result null and leads
            // to onLoadFailed.
            e.printStackTrace();
        }
        return null;
    }
}
