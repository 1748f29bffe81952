/*
 * Static helpers for the bookmark screens. They build intents that ask for a url to open in the
 * current tab, a new tab or a new window, broadcast such an intent and close the screen, pin a
 * page to the home page, open a folder screen, and create, rename or delete folders. Folder
 * changes go through HistoryManager and then post a BookmarkEvent of type 1401 on the default
 * EventBus so listeners can reload. Deleting a folder runs on a new thread after the user confirms
 * in a dialog.
 */
package com.quatatec.browser.bkhis.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.quatatec.browser.R;
import com.quatatec.browser.bkhis.activity.SingleDirActivity;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;
import com.quatatec.browser.view.hmpage.my.HomePageController;
import com.quatatec.browser.view.hmpage.my.homecellview.CellItemInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class BookmarkHelper {

    public static int pendingFlag = 0;

    /**
     * newTab picks the action string; the receiver reads the url from the "url" extra.
     */
    public static Intent createOpenUrlIntent(String url, boolean newTab) {
        Intent intent = new Intent();
        if (newTab) {
            intent.setAction("openinnewtab");
        } else {
            intent.setAction("openincurrenttab");
        }
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent createOpenNewWindowIntent(String url) {
        Intent intent = new Intent();
        intent.setAction("openinnewwin");
        intent.putExtra("url", url);
        return intent;
    }


    /**
     * The broadcast is sent before the activity is finished.
     */
    public static void broadcastAndFinish(Activity activity, Intent aIntent) {
        activity.sendBroadcast(aIntent);
        activity.finish();
    }

    /**
     * The cell id is the url's hashCode as a decimal string, so the same url always yields the
     * same id; for example, a hash of -42 gives "-42". A null url throws here.
     */
    public static void addToHomePage(Context context, String url, String title) {
        CellItemInfo aCellItemInfo = new CellItemInfo();
        aCellItemInfo.cellId = Integer.valueOf(url.hashCode()).toString();
        aCellItemInfo.title = title;
        aCellItemInfo.url = url;
        aCellItemInfo.iconPath = null;

        HomePageController.getInstance().getCellManager().addCell(aCellItemInfo);
    }

    private static void startDirectoryActivity(Context context, long id, String title, long parent) {
        Intent intent = new Intent(context, SingleDirActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("parent", parent);
        context.startActivity(intent);
    }

    /**
     * isRoot opens the top level with id -1 and no title and ignores item; otherwise a null item
     * opens nothing.
     */
    public static void openBookmarkDirectory(Context context, PageRecord item, boolean isRoot, long parent) {
        if (isRoot) {
            startDirectoryActivity(context, -1, null, parent);
        } else if (item != null) {
            startDirectoryActivity(context, item.id, item.title, parent);
        }
    }

    /**
     * Returns -1 when the entry found by this title already sits under parent. With add set, it
     * inserts a folder record and returns its id, or 0 if the insert returned null; otherwise it
     * passes id, title and parent to updateEntry and returns id unchanged. findEntryByTitle yields
     * one entry, so only that entry's parent is compared.
     */
    public static long createFolder(Context context, String title, long id, boolean add, long parent) {
        PageRecord item = HistoryManager.getInstance().findEntryByTitle(context, title);

        // A folder of the same title under the same parent is a duplicate.
        if (item != null && item.parentId == parent) {
            Toast.makeText(context, R.string.cannot_make_newfolder, Toast.LENGTH_SHORT).show();
            return -1;

        }

        if (add) {
            item = HistoryManager.getInstance().addEntry(context, null, title, null, null, parent, true);
            if (item != null) {
                id = item.id;
            } else {
                id = 0;
            }
        } else {
            HistoryManager.getInstance().updateEntry(context, id, null, title, parent);
        }

        // Posted in both branches, including after a failed insert, and carries the same id that
        // is returned.
        EventBus.getDefault().post(new BookmarkEvent().setType(1401).setFolderId(id));
        return id;
    }

    public static void checkBookmark(Context context, PageRecord item, boolean add) {
        if (item == null) {
            return;
        }
    }

    public static void onBookmarkSaved(final Context context, String title, String url, String favicon, String folder) {
    }

    /**
     * 显示删除对话框
     */
    public static void showDeleteFolderDialog(final Context context, final long id, final String title) {
        // Only the positive button deletes; the negative button just closes the dialog.
        CustomAlertDialog.createBuilder(context)
                .setTitle(R.string.ct_menu_remove_bookmark)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(context.getString(R.string.delete_folder_warning, title))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion runs on a new thread, so the event is posted from that
                        // thread after every record is handled.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                // Children are removed before the folder itself; each record is
                                // both removed and marked deleted.
                                deleteChildren(id);
                                HistoryManager.getInstance().removeEntry(context, id);
                                HistoryManager.getInstance().setDeleted(context, id, true);
                                EventBus.getDefault().post(new BookmarkEvent().setType(1401));
                            }

                            // Walks the tree depth first: each child is removed and marked, then
                            // its own children are visited. A null child list ends that branch.
                            private void deleteChildren(long id) {
                                ArrayList<PageRecord> children = HistoryManager.getInstance().getChildren(context, id);
                                if (children == null) {
                                    return;
                                }

                                for (PageRecord item : children) {
                                    HistoryManager.getInstance().removeEntry(context, item.id);
                                    HistoryManager.getInstance().setDeleted(context, item.id, true);
                                    deleteChildren(item.id);
                                }
                            }
                        };

                        new Thread(r).start();

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
