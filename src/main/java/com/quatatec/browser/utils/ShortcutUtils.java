package com.quatatec.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.quatatec.browser.activity.MainActivity;

public class ShortcutUtils {

    /**
     * The launcher broadcast that puts a home screen shortcut opening url in this browser; the
     * touch icon is preferred to the favicon.
     */
    public static Intent createShortcutIntent(Context context, String url, String title, Bitmap favicon, Bitmap touchIcon) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The explicit class makes the shortcut open this browser rather than any app handling the
        // url.
        open.setClass(context, MainActivity.class);
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // Falls back to the favicon, which may itself be null.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, touchIcon != null ? touchIcon : favicon);
        // Asks the launcher not to add a second shortcut with the same name.
        intent.putExtra("duplicate", false);
        return intent;
    }
}
