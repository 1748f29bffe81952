/*
 * Saves open browser tabs between sessions in the activity's private files. A "tab_state" index
 * file holds a version, the tab count, the current index and each tab id, and TabStateFile keeps
 * one snapshot file per tab. loadState restores the active tab at once, then the rest one at a
 * time through chained RestoreTabTask runs, deleting stale files as it goes. Saves are queued in
 * pendingSaves and written one SaveTabTask at a time on AsyncTask's serial executor; a
 * SaveStateTask writes the index when the queue empties. saveAllTabs does the same work
 * synchronously, and destroy sets a flag that every task checks.
 */
package com.quatatec.browser.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * 桌面持久化存储
 */
public class DeskPersistentStore {

    private Activity activity;
    private TabHost tabHost;
    /**
     * Ids still waiting to be restored, in saved order. It is null when no restore is running,
     * which restoreNextTab treats as nothing to do.
     */
    private Deque<Integer> pendingTabIds;
    private RestoreTabTask restoreTask;
    private SaveStateTask saveStateTask;
    /**
     * While this is non-null, startNextSave starts nothing, so at most one tab save runs at a
     * time.
     */
    private SaveTabTask saveTabTask;
    /**
     * Set only by destroy. Tasks check it before touching the tab host or files.
     */
    private boolean destroyed;
    /**
     * FIFO of dirty tabs waiting to be saved; contains() checks before each add keep out
     * duplicates.
     */
    private Deque<BrowserTab> pendingSaves;
    /**
     * When true, finished restore tasks create no tab but still advance the chain and its index
     * counter.
     */
    private boolean suppressRestore = false;



    /**
     * Deletes every file whose name starts with "cryptonito", whether or not a tab still uses it.
     */
    private void deleteIncognitoTabFiles() {
        for (String name : activity.fileList()) {
            if (name.startsWith("cryptonito")) {
                deleteFileAsync(name);
            }
        }
    }

    /**
     * Parses a tab id from file names with either prefix and deletes the file when no tab with
     * that id exists; for example "tab12" is removed if tab 12 is gone. Names with neither prefix
     * keep "not a number" and fail to parse, so they are kept. "tab_state" fails too, because
     * "_state" is not a number.
     */
    private void deleteOrphanTabFiles() {

        for (String name : activity.fileList()) {
            int tabId = -1;
            String number = "not a number";
            if (name.startsWith("cryptonito")) {
                // Skips the ten characters of the prefix.
                number = name.substring(10);
            } else if (name.startsWith("tab")) {
                number = name.substring(3);
            }
            try {
                tabId = Integer.parseInt(number);
                if (tabHost.getTabManager().findTabById(tabId) == null) {
                    deleteFileAsync(name);
                }
            } catch (NumberFormatException e) {
            }
        }

    }

    private void deleteTabFile(int tabId) {

        // Removes only the non-incognito file name for this id.
        deleteFileAsync(TabStateFile.fileNameFor(false, tabId));
    }

    /**
     * Uses the same name parsing, but deletes files whose id is at or above nextTabId. For
     * example, with 5, "tab5" and "tab9" go and "tab4" stays. Ids from 5 up are not in the index
     * just read, so their files cannot be restored.
     */
    private void deleteTabFilesFrom(int nextTabId) {

        for (String name : activity.fileList()) {
            int tabId;
            String number = "not a number";
            if (name.startsWith("cryptonito")) {
                number = name.substring(10);
            } else if (name.startsWith("tab")) {
                number = name.substring(3);
            }
            try {
                tabId = Integer.parseInt(number);
                if (tabId >= nextTabId) {
                    deleteFileAsync(name);
                }
            } catch (NumberFormatException e) {
            }
        }

    }

    /**
     * Deletes run on AsyncTask.SERIAL_EXECUTOR, the same queue the save tasks use. A delete queued
     * before a save therefore runs first.
     */
    private void deleteFileAsync(final String fileName) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return deleteInBackground(voids);
            }

            protected Void deleteInBackground(Void... voids) {
                // activity is null after destroy, and then the delete is skipped.
                if (activity != null) {
                    activity.deleteFile(fileName);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Takes the next id and starts a RestoreTabTask whose onPostExecute calls back here, so
     * restores run strictly one after another. When the queue is empty it becomes null and orphan
     * files are deleted. This runs only after every restored tab exists, so their files are kept.
     */
    private void restoreNextTab() {
        if (!destroyed) {
            if (pendingTabIds == null) {
                return;
            }

            if (pendingTabIds.isEmpty()) {
                pendingTabIds = null;
                deleteOrphanTabFiles();
                onRestoreFinished();

                restoreTask = null;
                return;
            }

            int tabId = pendingTabIds.removeFirst();

            restoreTask = new RestoreTabTask();
            restoreTask.execute(tabId);
        }
    }

    private void onRestoreFinished() {
    }



    /**
     * activeTabId and activeTabIndex give the id and saved position of the tab restored
     * synchronously. restoreIndex counts the saved positions the async chain has handled and skips
     * over activeTabIndex.
     */
    private int activeTabId;
    private int activeTabIndex;
    private int restoreIndex;
    private String currentUrl;
    private String currentTitle;

    //恢复标签状态
    private int restoreTabState() {

        // Returns one more than the highest id listed, so ids 3, 7 and 4 give 8; it returns 0 if
        // the file is missing, has another version or is invalid. Only the entry at the saved
        // current index is loaded now and made current, and the others go to pendingTabIds. If
        // that snapshot fails to load, its id is neither restored nor queued. An exception partway
        // through keeps the ids already queued and the bound reached so far.
        int nextTabId = 0;
        assert tabHost.getTabManager().getCount() == 0;


        // Allows disk reads on the calling thread for now; the old policy is put back in finally.
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
        DataInputStream in = null;
        try {
            if (!activity.getFileStreamPath("tab_state").exists()) {
                return 0;
            }
            in = new DataInputStream(new BufferedInputStream(activity.openFileInput("tab_state")));
            int version = in.readInt();
            // Any value other than 7 is taken as an unknown format, so nothing is restored.
            if (version != 7) {
                return 0;
            }

            activeTabId = -1;
            int count = in.readInt();
            int index = in.readInt();
            // A negative count, or an index not below count, is treated as corrupt. The exception
            // is swallowed below and 0 is returned with nothing restored; a negative index passes
            // this check and simply matches no entry.
            if (count < 0 || index >= count) {

                throw new IOException();
            }

            for (int i = 0; i < count; i++) {
                int tabId = in.readInt();
                if (activeTabId == -1 && i == index) {
                    TabStateFile.TabSnapshot snapshot = TabStateFile.load(tabId, activity);
                    if (snapshot != null) {
                        activeTabId = tabId;
                        activeTabIndex = i;
                        TabManager tabManager = this.tabHost.getTabManager();
                        BrowserTab tab = tabManager.createTab(tabId, TabManager.LoadSource.FROM_RESTORE, -1, snapshot.url, snapshot.title);
                        assert tab != null;
                        tab.savedState = snapshot.state;
                        // createTab is given position -1, so the tab's index is looked up
                        // afterwards to make it current.
                        tabManager.setCurrentIndex(tabManager.indexOfTabId(tabId));
                        if (tab != null && tab.getCurrentView() != null) {
                            tab.getCurrentView().requestFocus();
                        }
                    }
                }else{
                    pendingTabIds.addLast(tabId);
                }
                if (tabId >= nextTabId) {
                    nextTabId = tabId + 1;
                }
            }

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            StrictMode.setThreadPolicy(savedPolicy);
            // Reset in finally so the async chain always starts counting at saved position 0.
            this.restoreIndex = 0;

        }

        return nextTabId;
    }

    /**
     * synchronized so the SaveStateTask's background write and a synchronous write from
     * saveAllTabs do not overlap on "tab_state".
     */
    private synchronized void writeStateBytes(byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(activity.openFileOutput("tab_state", Context.MODE_PRIVATE));
        out.write(data);
        out.close();
    }

    /**
     * Writes an int 7, the tab count, the current index, then every tab id in list order. For
     * example, ids 4 and 9 with the second tab current give 7, 2, 1, 4, 9.
     */
    private byte[] serializeState() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        DataOutputStream out = new DataOutputStream(bytes);

        out.writeInt(7);
        TabManager tabManager = this.tabHost.getTabManager();
        int count = tabManager.getCount();
        out.writeInt(count);

        out.writeInt(tabManager.getCurrentIndex());
        for (int i = 0; i < count; i++) {
            BrowserTab tab = tabManager.getTab(i);
            out.writeInt(tab.getTabId());
        }
        out.close();
        return bytes.toByteArray();
    }


    /**
     * Returns while a tab save is running. Otherwise it saves the oldest queued tab, or writes the
     * index when the queue is empty. Each SaveTabTask calls back here when it finishes, so one
     * call empties the whole queue and ends with an index write.
     */
    private void startNextSave() {
        if (saveTabTask != null) {
            return;
        }
        if (pendingSaves.isEmpty()) {
            saveStateTask = new SaveStateTask();
            saveStateTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            BrowserTab tab = pendingSaves.removeFirst();
            saveTabTask = new SaveTabTask(tab);
            saveTabTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }


    /**
     * Loads one snapshot in the background. Then, on the main thread, it adds the tab and
     * continues the restore chain.
     */
    private class RestoreTabTask extends AsyncTask<Integer, Void, Void> {
        int tabId;
        TabStateFile.TabSnapshot restoredTab = null;

        protected Void loadTabInBackground(Integer... tabIds) {
            if (destroyed || isCancelled()) {
                return null;
            }
            try {
                tabId = tabIds[0];
                // An IOException leaves restoredTab null, so that tab is skipped but the chain
                // goes on.
                restoredTab = TabStateFile.load(tabId, activity);
            } catch (IOException e) {
            }
            return null;
        }

        protected void onTabRestored(Void aVoid) {
            if (destroyed || isCancelled()) {
                return;
            }
            if (restoredTab != null && !suppressRestore) {
                TabManager tabManager = DeskPersistentStore.this.tabHost.getTabManager();
                BrowserTab tab = tabManager.findTabById(activeTabId);
                int tabIndex = -1;
                if (tab != null) {
                    tabIndex = tabManager.indexOfTab(tab);
                }
                int position = -1;
                // Tabs saved before the active one get the active tab's current index as position,
                // and later tabs get -1. For example, with saved ids A, B, C, D and C active
                // (activeTabIndex 2): A has restoreIndex 0 and B has 1, both below 2; D has 3 and
                // gets -1.
                if (tabIndex >= 0 && restoreIndex < activeTabIndex) {
                    position = Math.max(0, tabIndex);
                }

                BrowserTab pendingTab = tabManager.createTab(tabId, TabManager.LoadSource.FROM_RESTORE, position, restoredTab.url, restoredTab.title);
                pendingTab.savedState = restoredTab.state;

            }
            // The index advances even when no tab was made, which keeps saved positions aligned.
            // It steps over the active tab's slot, because that tab was restored synchronously and
            // never queued; after B, restoreIndex goes from 2 to 3.
            restoreIndex++;
            if (restoreIndex == activeTabIndex) {
                restoreIndex++;
            }
            restoreNextTab();
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            return loadTabInBackground(integers);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onTabRestored(aVoid);
        }
    }

    /**
     * Takes the tab's snapshot on the main thread in onPreExecute and writes it in the background.
     * On success it clears the tab's dirty flag, then starts the next save.
     */
    private class SaveTabTask extends AsyncTask<Void, Void, Void> {
        boolean saved = false;
        int tabId;
        Object pendingState;
        boolean incognito;
        BrowserTab tab;

        SaveTabTask(BrowserTab tab) {
            this.tab = tab;
            this.tabId = tab.getTabId();
            // Always false here, so writes use the regular file name.
            this.incognito = false;
        }

        protected Void saveTabInBackground(Void... nothing) {
            // pendingState is null when onPreExecute returned early after destroy or cancellation,
            // and then nothing is written.
            if (pendingState != null) {
                try {

                    TabStateFile.write(tabId, pendingState, activity, incognito);
                    saved = true;
                } catch (IOException e) {

                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the tab's state file is deleted rather than kept, and
                    // saved stays false, so the tab remains dirty.
                    Log.w("DeskPersistentStore", "Out of memory error while attempting to save tab state.  Erasing.");
                    TabStateFile.delete(tabId, activity, incognito);
                }
            }
            return null;
        }

        protected void onSaveFinished(Void aVoid) {
            if (destroyed || isCancelled()) {
                return;
            }
            if (saved) {
                tab.clearDirty();
            }
            // This must be cleared before startNextSave, which returns early while it is non-null.
            saveTabTask = null;
            startNextSave();

        }


        @Override
        protected void onPreExecute() {
            if (destroyed || isCancelled()) {
                return;
            }
            pendingState = tab.createSnapshot();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return saveTabInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveFinished(aVoid);
        }
    }

    /**
     * Serialises the index on the main thread in onPreExecute, where the tab list is read, and
     * writes the bytes in the background.
     */
    private class SaveStateTask extends AsyncTask<Void, Void, Void> {
        byte[] stateBytes;
        boolean written = false;

        @Override
        protected void onPreExecute() {
            if (destroyed || isCancelled()) {
                return;
            }
            try {
                stateBytes = serializeState();
            } catch (IOException e) {
                stateBytes = null;
            }


        }

        @Override
        protected Void doInBackground(Void... voids) {
            return writeStateInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onStateWritten(aVoid);
        }

        protected Void writeStateInBackground(Void... nothing) {

            if (stateBytes != null) {
                if (stateBytes != null) {
                    try {
                        writeStateBytes(stateBytes);
                    } catch (IOException e) {
                    }
                }
                stateBytes = null;
                // Set after a write attempt with bytes present, even if that write threw.
                // saveAllTabs reads it to decide whether to write the index again.
                written = true;
            }

            return null;
        }

        protected void onStateWritten(Void aVoid) {
            if (destroyed || isCancelled()) {
                return;
            }
            saveStateTask = null;

        }
    }

    /**
     * The restore fields stay unset until loadState or discardState runs.
     */
    public DeskPersistentStore(TabHost tabHost, Activity activity) {

        pendingSaves = new ArrayDeque<>();
        this.tabHost = tabHost;
        this.activity = activity;
    }


    /**
     * Queues the tab only if it is dirty and not yet queued, then starts the queue. With nothing
     * queued and no save running, this still starts an index write.
     */
    public void saveTabAsync(BrowserTab tab) {
        if (!pendingSaves.contains(tab) && tab.isDirty()) {
            pendingSaves.addLast(tab);
        }

        startNextSave();
    }

    /**
     * The restore chain keeps running and deleting files, but creates no more tabs.
     */
    public void suppressRestore() {
        suppressRestore = true;
    }

    public void cleanupStaleFiles() {
        deleteIncognitoTabFiles();
    }

    /**
     * Cancels the restore and index tasks with interruption and the tab save without it, then
     * empties both queues. It drops the activity and tab host; running tasks see destroyed and
     * stop. Later calls that use tabHost, such as saveAllTabs, would dereference null.
     */
    public void destroy() {

        destroyed = true;
        if (restoreTask != null) {
            restoreTask.cancel(true);
        }
        if (pendingSaves != null) {
            pendingSaves.clear();
        }

        if (pendingTabIds != null) {
            pendingTabIds.clear();
        }

        if (saveTabTask != null) {
            saveTabTask.cancel(false);
        }

        if (saveStateTask != null) {
            saveStateTask.cancel(true);
        }

        tabHost = null;
        activity = null;

        System.gc();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    //加载持久标签的历史状态
    public int loadState() {
        // Restores from the index and returns the next free tab id (0 if nothing was restored). It
        // then queues deletion of the index and of tab files with ids at or above that bound, and
        // starts the async chain. The index delete is on the serial executor, so a later index
        // write is queued after it.
        suppressRestore = false;
        pendingTabIds = new ArrayDeque<>();
        int nextTabId = 0;

        try {
            nextTabId = restoreTabState();

            deleteFileAsync("tab_state");  //清除文件标签状态

            deleteTabFilesFrom(nextTabId);
            restoreNextTab();
        } catch (Exception e) {
            Log.d("DeskPersistentStore", "loadState exception: " + e.toString(), e);
        }

        return nextTabId;
    }

    //判断是否存在持久标签
    public boolean hasSavedState() {

        // Reads the same index as restoreTabState but loads only the current tab's snapshot, to
        // fill currentUrl and currentTitle. It returns true only if the file is valid, count is
        // positive and that snapshot gives a non-null title. Any exception returns false.
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
        DataInputStream in = null;
        currentUrl = null;
        currentTitle = null;
        try {
            if (!activity.getFileStreamPath("tab_state").exists()) {
                return false;
            }
            in = new DataInputStream(new BufferedInputStream(activity.openFileInput("tab_state")));
            int version = in.readInt();
            if (version != 7) {
                return false;
            }
            int count = in.readInt();
            int index = in.readInt();
            if (count < 0 || index >= count) {

                return false;
            }

            for (int i = 0; i < count; i++) {
                int tabId = in.readInt();


                if (i == index) {
                    TabStateFile.TabSnapshot snapshot = TabStateFile.load(tabId, activity);
                    if (snapshot != null) {
                        restoreUrlAndTitle(snapshot.state);
                        // Only the current entry is needed, so reading stops after it.
                        break;
                    }
                }

            }
            if (count <= 0 || currentTitle == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            StrictMode.setThreadPolicy(savedPolicy);

        }

        return true;
    }

    /**
     * Works like loadState with a bound of 0. It queues deletion of the index and every tab file
     * with a non-negative id. The empty queue makes restoreNextTab run orphan cleanup and end the
     * chain at once, and the result is always 0.
     */
    public int discardState() {
        suppressRestore = false;
        pendingTabIds = new ArrayDeque<>();
        int nextTabId = 0;

        try {
            deleteFileAsync("tab_state");
            deleteTabFilesFrom(nextTabId);
            restoreNextTab();
        } catch (Exception e) {
        }

        return nextTabId;
    }

    /**
     * Unpacks the snapshot bytes as a Parcel holding a Bundle. An empty or missing bundle leaves
     * both fields null, so hasSavedState returns false.
     */
    private void restoreUrlAndTitle(byte[] state) {
        Parcel in = Parcel.obtain();
        in.unmarshall(state, 0, state.length);
        in.setDataPosition(0);

        Bundle bundle = in.readBundle();
        if (bundle != null && !bundle.isEmpty()) {
            currentUrl = bundle.getString("mCurrentUrl");
            currentTitle = bundle.getString("mCurrentTitle");
        }
    }

    String getCurrentUrl() {
        return currentUrl;
    }

    String getCurrentTitle() {
        return currentTitle;
    }

    /**
     * Drops the tab from both queues and cancels a running restore or save for its id. A cancelled
     * task's onPostExecute does not run, so its chain is restarted here. The tab's regular state
     * file is then queued for deletion.
     */
    public void removeTab(BrowserTab tab) {

        pendingSaves.remove(tab);
        if (pendingTabIds != null) {
            pendingTabIds.remove(Integer.valueOf(tab.getTabId()));

        }
        if (restoreTask != null && restoreTask.tabId == tab.getTabId()) {
            restoreTask.cancel(false);
            restoreTask = null;
            restoreNextTab();
        }

        if (saveTabTask != null && saveTabTask.tabId == tab.getTabId()) {
            saveTabTask.cancel(false);
            saveTabTask = null;
            startNextSave();
        }
        deleteTabFile(tab.getTabId());
    }

    /**
     * Saves synchronously on the calling thread, with disk writes allowed for now. Only the
     * current tab is added here; other dirty tabs must already be queued. A running tab save is
     * cancelled, and its tab is queued again if cancel succeeded before it saved. Each queued
     * snapshot is then written directly, followed by the index.
     */
    public void saveAllTabs() {

        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        TabManager tabManager = this.tabHost.getTabManager();
        BrowserTab currentTab = tabManager.getCurrentTab();

        if (currentTab != null && !pendingSaves.contains(currentTab) && currentTab.isDirty()) {
            pendingSaves.addLast(currentTab);
        }
        if (saveTabTask != null) {
            if (saveTabTask.cancel(false) && !saveTabTask.saved) {
                BrowserTab tab = saveTabTask.tab;
                if (!pendingSaves.contains(tab) && tab.isDirty()) {
                    pendingSaves.addLast(tab);
                }
            }

            saveTabTask = null;
        }

        Iterator<BrowserTab> browserTabIterator = pendingSaves.iterator();
        BrowserTab next;
        while (browserTabIterator.hasNext()) {
            next = browserTabIterator.next();
            try {
                TabStateFile.write(next.getTabId(), next.createSnapshot(), activity, false);

            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the tab's file is deleted and the loop moves on to the next
                // tab.
                TabStateFile.delete(next.getTabId(), activity, false);
            }

        }

        pendingSaves.clear();
        // Writes the index if no index task exists, or if cancelling it succeeded before it wrote;
        // && binds tighter than ||. A task that already finished cannot be cancelled, so its write
        // stands.
        if (saveStateTask == null || saveStateTask.cancel(false)
                && !saveStateTask.written) {
            byte[] data = null;
            try {
                data = serializeState();
                writeStateBytes(data);
            } catch (IOException e) {

            }

        }
        StrictMode.setThreadPolicy(savedPolicy);
    }


}
