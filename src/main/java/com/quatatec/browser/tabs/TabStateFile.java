/*
 * Keeps each tab's saved view history as raw bytes in an app-private file and reads it back with
 * the url and title stored inside. write and delete choose the file name by the incognito flag,
 * while load always opens the non-incognito name. load returns null only for a missing file; read
 * errors propagate, and a state that won't unmarshall surfaces as an IOException.
 */
package com.quatatec.browser.tabs;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One file per tab holding the bytes of its ViewHistoryManager state ("tab" or "cryptonito" and
 * the tab id).
 */
public class TabStateFile {

    public static class TabSnapshot {
        public byte[] state;
        public String url;
        public String title;
    }

    public static String fileNameFor(boolean incognito, int id) {
        // For example, id 7 gives "cryptonito7" when incognito and "tab7" otherwise.
        return (incognito ? "cryptonito" : "tab") + id;
    }

    /**
     * @return null when no state file exists for the tab
     */
    public static TabSnapshot load(int id, Context context) throws IOException {
        InputStream in;
        try {
            in = context.openFileInput(fileNameFor(false, id));
        } catch (FileNotFoundException e) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        TabSnapshot snapshot = new TabSnapshot();
        snapshot.state = bytes.toByteArray();
        // The state is a marshalled Bundle (ViewHistoryManager.saveState) carrying the current url
        // and title.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(snapshot.state, 0, snapshot.state.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before the
            // bundle is read.
            parcel.setDataPosition(0);
            Bundle bundle = parcel.readBundle();
            if (bundle != null) {
                snapshot.url = bundle.getString("mCurrentUrl");
                snapshot.title = bundle.getString("mCurrentTitle");
            }
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            parcel.recycle();
        }
        return snapshot;
    }

    public static void write(int id, Object state, Context context, boolean incognito) throws IOException {
        // Any state that is not a byte array, null included, is skipped without touching the file.
        if (!(state instanceof byte[])) {
            return;
        }
        // MODE_PRIVATE replaces an existing file of the same name.
        FileOutputStream out = context.openFileOutput(fileNameFor(incognito, id), Context.MODE_PRIVATE);
        try {
            out.write((byte[]) state);
        } finally {
            out.close();
        }
    }

    public static void delete(int id, Context context, boolean incognito) {
        context.deleteFile(fileNameFor(incognito, id));
    }
}
