package com.quatatec.browser.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

/**
 * Finds and changes which app opens web links by default.
 */
public class DefaultBrowserHelper {
    /**
     * Package of the default browser found by the last isDefaultBrowser call.
     */
    public static String browserPackageName = "";

    /**
     * True when web links go to one app without asking, not to the system's chooser.
     */
    public static boolean isDefaultBrowser(Context context) {
        // Only the scheme matters here. MATCH_DEFAULT_ONLY limits the match to activities that
        // accept CATEGORY_DEFAULT.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // With no default chosen, resolveActivity returns the system chooser, whose package is
        // "android".
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            browserPackageName = "";
            return false;
        }
        browserPackageName = info.activityInfo.packageName;
        return true;
    }

    /**
     * True when this app is the default browser.
     */
    public static boolean checkDefaultBrowser(Context context) {
        // isDefaultBrowser must run first, because the comparison reads the field that call sets.
        return isDefaultBrowser(context) && browserPackageName.equals(context.getPackageName());
    }

    /**
     * Clears this app's default. Another app's default can only be cleared on its page in the
     * system settings, which is opened instead; the result is then false.
     */
    public static boolean clearDefaultBrowser(Activity activity) {
        if (!isDefaultBrowser(activity)) {
            return true;
        }
        if (browserPackageName.equals(activity.getPackageName())) {
            // This call clears only this app's own preferred activities.
            activity.getPackageManager().clearPackagePreferredActivities(browserPackageName);
            return true;
        }
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + browserPackageName)));
        return false;
    }

    /**
     * Opens a web link so the system asks which browser to use; when this app is chosen as
     * "always", MainActivity receives the link and reports the outcome.
     */
    public static void requestDefaultBrowser(Activity activity) {
        // Any http url works; the system only needs a web link to ask which app opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.baidu.com/"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }
}
