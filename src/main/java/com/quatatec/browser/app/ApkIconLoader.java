package com.quatatec.browser.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ApkIconLoader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {




    public ApkIconLoader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        return isApkUri(imageUri)?this.loadApkStream(imageUri, extra):super.getStreamFromOtherSource(imageUri, extra);
    }

    protected InputStream loadApkStream(String imageUri, Object extra) {
        String filePath = this.stripApkScheme(imageUri);
        // loadApkIcon returns null for a null path, a missing file or any failure, so createStream
        // can receive null.
        Drawable drawable = this.loadApkIcon(this.context, filePath);
        return DrawableStreamFactory.getInstance().createStream(drawable);
    }

    private Drawable loadApkIcon(Context context, String apkPath) {
        Drawable icon = null;
        if (apkPath != null && (new File(apkPath)).exists()) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo info = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // The archive is not installed, so both source paths are pointed at the APK
                    // file to let the package manager resolve the icon from it.
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                    icon = packageManager.getApplicationIcon(appInfo);
                }

                return icon;
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }
        } else {
            return null;
        }
    }



    private boolean isApkUri(String uri) {
        // Locale.US keeps lowercasing the same whatever the device locale is.
        return uri.toLowerCase(Locale.US).startsWith("apk://");
    }

    private String stripApkScheme(String uri) {
        if (!this.isApkUri(uri)) {
            throw new IllegalArgumentException(String.format("URI [%1$s] doesn\'t have expected scheme [%2$s]", new Object[]{uri, "apk"}));
        } else {
            return uri.substring("apk://".length());
        }
    }
}
