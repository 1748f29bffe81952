/*
 * Stand-in for com.anthonycr.grant.PermissionsManager (the "grant" permissions library), which no
 * registry serves. Asks Android for the missing permissions; the activity hands the answer on
 * through notifyPermissionsChange (BaseActivity.onRequestPermissionsResult does).
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionsManager {
    private static PermissionsManager instance;
    private final List<PermissionsResultAction> pending = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /** Calls onGranted at once when every permission is held, else asks for the missing ones. */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        action.waitFor(missing);
        pending.add(action);
        activity.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (Iterator<PermissionsResultAction> it = pending.iterator(); it.hasNext(); ) {
            if (it.next().onResult(permissions, results)) {
                it.remove();
            }
        }
    }
}
