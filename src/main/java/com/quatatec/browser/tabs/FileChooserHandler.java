/*
 * Opens the system content picker for a page's file input and gives the outcome to the page's
 * callback at most once. open stores the callback and starts the chooser. The activity must pass
 * the result of request 400 to onResult, which converts it with FileChooserParams.parseResult.
 * finished is never reset, so one handler serves a single request.
 */
package com.quatatec.browser.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Lets the user pick a file for a page's file input (request 400).
 */
public class FileChooserHandler {

    private final Activity activity;
    private ValueCallback<Uri[]> callback;
    private boolean finished;

    public FileChooserHandler(Activity activity) {
        this.activity = activity;
    }

    public void open(ValueCallback<Uri[]> callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), 400);
        } catch (Exception e) {
            // If the chooser cannot be started, the page is answered at once with a cancelled
            // result.
            onResult(Activity.RESULT_CANCELED, null);
        }
    }

    public void onResult(int resultCode, Intent data) {
        // A second result, such as one arriving after the cancel above, is dropped.
        if (finished) {
            return;
        }
        finished = true;
        if (callback != null) {
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
