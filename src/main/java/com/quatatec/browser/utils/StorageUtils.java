package com.quatatec.browser.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The folder page captures are saved in (created when missing).
     */
    public static String getCaptureDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Capture");
        // The mkdirs result is not checked, so the path is returned even if the folder was not
        // created.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
