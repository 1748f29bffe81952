/*
 * Stand-in for the AndroidPicker file picker (cn.qqtheme.framework, here under its shrunk name
 * e.a_2), which no registry serves: a dialog that walks folders from a start folder and hands the
 * chosen one to a_3.a(String). Only the folder mode (0) that the callers use is done.
 * a(boolean) shows hidden folders, a(String) sets the start folder, a(a_3) the listener, h() shows.
 */
package cn.qqtheme.framework.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 {
    public interface a_3 {
        void a(String dir);
    }

    private final Activity activity;
    private boolean showHidden = true;
    private File current = Environment.getExternalStorageDirectory();
    private a_3 listener;

    public a_2(Activity activity, int mode) {
        this.activity = activity;
    }

    public void a(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public void a(String root) {
        current = new File(root);
    }

    public void a(a_3 listener) {
        this.listener = listener;
    }

    public void h() {
        final List<File> dirs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (current.getParentFile() != null) {
            dirs.add(current.getParentFile());
            names.add("..");
        }
        File[] files = current.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() && (showHidden || !file.getName().startsWith("."))) {
                    dirs.add(file);
                    names.add(file.getName());
                }
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(current.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        current = dirs.get(which);
                        h();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.a(current.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
