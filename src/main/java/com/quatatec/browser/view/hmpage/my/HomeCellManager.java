/*
 * Keeps the home page's shortcut cells and quick links as in-memory lists. On first run each list
 * is seeded from a JSON asset and written to the database; on later runs it is read back from the
 * database. A SharedPreferences flag per list records that seeding has been done. The constructor
 * loads links and then cells. addCell and removeCell change the stored cells and notify the
 * CellChangeListener, and saveCells writes index changes back. loadNewCells fetches the list of
 * addable apps from RemoteDataSource on an IO thread and hands it to the caller on the main
 * thread, behind a cancelable progress dialog.
 */
package com.quatatec.browser.view.hmpage.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatatec.browser.R;
import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.db.helper.table.CellEntity;
import com.quatatec.browser.db.helper.table.LinkEntity;
import com.quatatec.browser.util.AppCenterPrefs;
import com.quatatec.browser.view.hmpage.util.TopDomainUtils;
import com.quatatec.browser.view.hmpage.my.addhomecell.AddGroupCellInfo;
import com.quatatec.browser.view.hmpage.my.addhomecell.NewCellListListener;
import com.quatatec.browser.view.hmpage.my.homecellview.CellItemInfo;
import com.quatatec.browser.view.hmpage.my.homelinkview.LinkItemInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeCellManager {
    /**
     * Preference flag that is set once the asset cells have been saved. While it is false,
     * loadCells seeds from cell.ini; once it is true, loadCells reads only the database.
     */
    private static final String KEY_INSERT_CELL_TO_DB = "INSERT_CELL_TO_DB";
    /**
     * Matching flag for links: once true, loadLinks reads LinkEntity rows instead of link.ini.
     */
    private static final String KEY_LINK_FROM_FS = "LINK_FROM_FS";

    private final Context context;
    private RemoteDataSource remote = new RemoteDataSource();
    private List<CellItemInfo> cells;
    private List<LinkItemInfo> links;
    /**
     * May be null; every call through it is null-checked first.
     */
    CellChangeListener listener;
    /**
     * Set by setPendingGroup and cleared by the next loadNewCells call, which falls back to "0"
     * when nothing is pending.
     */
    private String pendingGroup;
    /**
     * Shared between loadNewCells and its subscriber callbacks; it is nulled after dismissal so a
     * second completion path does nothing.
     */
    private ProgressDialog progressDialog;

    public HomeCellManager(Context context) {
        this.context = context;
        loadLinks();
        loadCells();
    }

    public void setListener(CellChangeListener listener) {
        this.listener = listener;
    }


    /**
     * Returns the live list, not a copy. refreshLinks assigns a new list, so a reference taken
     * earlier keeps the old contents.
     */
    public List<LinkItemInfo> getLinks() {
        return links;
    }

    public void refreshLinks() {
        loadLinks();
    }

    public List<CellItemInfo> getCells() {
        return cells;
    }

    /**
     * Always replaces cells with a fresh list. If the database returns null, cells stays empty
     * rather than null.
     */
    public void loadCells() {
        cells = new ArrayList<>();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean fromDb = sp.getBoolean(KEY_INSERT_CELL_TO_DB, false);
        if (fromDb) {
            List<CellEntity> cellEntityList = CellEntity.getAll();
            if (cellEntityList == null) return;
            for (CellEntity entity : cellEntityList) {
                CellItemInfo itemInfo = new CellItemInfo();
                itemInfo.id = entity.id;
                itemInfo.index = entity.index;
                itemInfo.title = entity.title;
                itemInfo.url = entity.url;
                itemInfo.cellId = entity.cellId;
                itemInfo.iconPath = entity.imgUrl;
                cells.add(itemInfo);
            }
        } else {
            // 首次加载时从assets读取默认快捷入口并写入数据库
            cells = readCellsFromAssets();
            // For each asset cell, the favicon is fetched and stored only when an icon path
            // exists. The id left on the entity by saveCell is copied back so that later saveCells
            // calls address the stored row.
            for (CellItemInfo itemInfo : cells) {
                CellEntity entity = toCellEntity(itemInfo);
                if (!TextUtils.isEmpty(entity.imgUrl)) {
                    Bitmap bitmap = AppCenterPrefs.loadBitmap(context, entity.imgUrl);
                    CellEntity.getInstance().saveFavicon(context, entity.url, bitmap);
                }
                CellEntity.saveCell(entity);
                itemInfo.id = entity.id;
            }

            // commit() writes synchronously, and the flag is set only after the loop. If the
            // process dies mid-loop, the next start reads the asset and saves again.
            sp.edit().putBoolean(KEY_INSERT_CELL_TO_DB, true).commit();
        }
    }

    /**
     * 加载更多热门应用
     *
     * @param callback 获取成功/失败监听器
     */
    public void loadNewCells(final NewCellListListener callback, final Activity activity) {
        // Takes the pending group and clears it, so each setPendingGroup affects exactly one call.
        if (pendingGroup == null) {
            pendingGroup = "0";
        }
        String groupId = pendingGroup;
        pendingGroup = null;

        // The request always asks the server for type 0.
        Observable<AddGroupCellInfo> observable = remote.getGroupItems(0);
        // The work runs on the IO scheduler and results are observed on the main thread, so the
        // callback may touch views. The Subscription is kept so the dialog's cancel can stop it.
        final Subscription subscription = observable.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AddGroupCellInfo>() {
            @Override
            public void onNext(AddGroupCellInfo result) {
                deliver(result);
            }

            @Override
            public void onCompleted() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reuses onCompleted to dismiss the dialog before reporting the failure to the
                // caller.
                onCompleted();
                callback.onFailed();
            }


            public void deliver(final AddGroupCellInfo result) {

                callback.onNewCellList(result);

            }
        });

        // An indeterminate, cancelable dialog. Cancelling it unsubscribes, so no callback fires
        // afterwards, and then finishes the activity.
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.url_loading), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        subscription.unsubscribe();
                        activity.finish();
                    }
                });
    }

    /**
     * Deletes by cellId, the server-side item id, not by the row id. Callers therefore only need
     * cellId to be set.
     */
    public void removeCell(CellItemInfo info) {
        CellEntity.deleteByCellId(info.cellId);

        if (listener != null) {
            listener.deleteCell(info);
        }
    }

    /**
     * An entry whose URL is already stored is ignored entirely: no listener call and no save. The
     * listener is notified before the save, so it sees info.id still unset.
     */
    public void addCell(CellItemInfo info) {
        if (CellEntity.getInstance().existsByUrl(info.url)) {
            return;
        }

        if (null != listener) {
            listener.addCell(info);
        }
        CellEntity entity = toCellEntity(info);
        CellEntity.saveCell(entity);
        info.id = entity.id;
    }

    /**
     * Maps the fields one to one; iconPath becomes imgUrl.
     */
    public CellEntity toCellEntity(CellItemInfo info) {
        CellEntity entity = new CellEntity();
        entity.id = info.id;
        entity.index = info.index;
        entity.title = info.title;
        entity.url = info.url;
        entity.imgUrl = info.iconPath;
        entity.cellId = info.cellId;
        return entity;
    }

    /**
     * Reads cell.ini through the application-wide asset manager and joins its lines without
     * separators, which JSON tolerates. It parses the result as a JSON array of CellItemInfo and
     * returns null on any exception.
     */
    public List<CellItemInfo> readCellsFromAssets() {
        AssetManager am = SunApp.getAppContext().getAssets();
        try {
            InputStream input = am.open("cell.ini");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = "";
            StringBuilder builder = new StringBuilder(line);
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String str = builder.toString();

            Gson gson = new Gson();
            List<CellItemInfo> result = gson.fromJson(str, new TypeToken<List<CellItemInfo>>() {
            }.getType());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On the database path, links ordered by getAllByNum are converted to LinkItemInfo; a null
     * result leaves links empty.
     */
    private void loadLinks() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean fromDb = sp.getBoolean(KEY_LINK_FROM_FS, false);
        if (fromDb) {
            links = new ArrayList<>();
            List<LinkEntity> linkEntityList = LinkEntity.getInstance().getAllByNum();
            if (linkEntityList == null) return;
            for (LinkEntity entity : linkEntityList) {
                LinkItemInfo itemInfo = new LinkItemInfo();
                itemInfo.itemId = entity.id;
                itemInfo.itemTitle = entity.title;
                itemInfo.itemUrl = entity.url;
                itemInfo.itemIcon = entity.imgUrl;
                links.add(itemInfo);
            }
        } else {
            links = readLinksFromAssets();
            for (LinkItemInfo itemInfo : links) {
                LinkEntity entity = toLinkEntity(itemInfo);
                // Downloads and stores a favicon only when the asset entry carries no base64
                // image.
                if (TextUtils.isEmpty(entity.imgBase64)) {
                    Bitmap bitmap = AppCenterPrefs.loadBitmap(context, entity.imgUrl);
                    LinkEntity.getInstance().saveFavicon(context, entity.url, bitmap);
                }
                LinkEntity.getInstance().saveEntity(entity);
                itemInfo.itemId = entity.id;
            }

            sp.edit().putBoolean(KEY_LINK_FROM_FS, true).commit();
        }
    }

    private LinkEntity toLinkEntity(LinkItemInfo itemInfo) {
        LinkEntity entity = new LinkEntity();
        entity.id = itemInfo.itemId;
        entity.title = itemInfo.itemTitle;
        entity.url = itemInfo.itemUrl;
        entity.imgUrl = itemInfo.itemIcon;
        entity.imgBase64 = itemInfo.itemBASE64;
        // The top domain is derived from the URL so stored links can be matched by domain.
        entity.topDomain = TopDomainUtils.extractTopDomain(entity.url);
        return entity;
    }

    /**
     * Same steps as readCellsFromAssets, applied to link.ini and LinkItemInfo.
     */
    public List<LinkItemInfo> readLinksFromAssets() {
        AssetManager am = SunApp.getAppContext().getAssets();
        try {
            InputStream input = am.open("link.ini");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = "";
            StringBuilder builder = new StringBuilder(line);
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String str = builder.toString();

            Gson gson = new Gson();
            List<LinkItemInfo> result = gson.fromJson(str, new TypeToken<List<LinkItemInfo>>() {
            }.getType());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callers set each item's index before calling; each row is updated through its database id,
     * so items that were never saved have no row to update.
     */
    public void saveCells(List<CellItemInfo> cells) {
        for (CellItemInfo itemInfo : cells) {
            CellEntity entity = toCellEntity(itemInfo);
            CellEntity.getInstance().updateIndex(entity, itemInfo.id);
        }
    }

    /**
     * Consumed by the next loadNewCells call.
     */
    public void setPendingGroup(String groupId) {
        pendingGroup = groupId;
    }
}
