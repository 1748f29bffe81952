/*
 * Stand-in for com.anthonycr.grant.PermissionsResultAction (the "grant" permissions library),
 * which no registry serves: the callback of PermissionsManager.
 */
package com.anthonycr.grant;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PermissionsResultAction {
    private final Set<String> waiting = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    void waitFor(List<String> permissions) {
        waiting.addAll(permissions);
    }

    /** True once the action has been answered (first denial, or every permission granted). */
    boolean onResult(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (waiting.remove(permissions[i]) && results[i] != PackageManager.PERMISSION_GRANTED) {
                onDenied(permissions[i]);
                return true;
            }
        }
        if (waiting.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
