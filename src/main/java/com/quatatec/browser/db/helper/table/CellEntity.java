/*
 * Maps the home-page cell table and holds static and instance helpers that read and write it
 * through the shared DbHelper's cell DAO. Each helper catches SQLException and returns a fallback
 * instead of throwing: 0 for counts, null for lists and true for the existence checks. saveFavicon
 * stores a page icon through the bookmark content provider, not in this table.
 */
package com.quatatec.browser.db.helper.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.db.provider.BookmarkStore;
import com.quatatec.browser.db.helper.DbHelper;
import com.quatatec.browser.view.hmpage.util.TopDomainUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 主页链接表
 */
@DatabaseTable(tableName = "tb_cell")
public class CellEntity {
    /**
     * Lazily created empty entity on which the instance helpers can be called. Nothing here saves
     * its fields.
     */
    private static CellEntity instance;

    public static CellEntity getInstance() {
        if (instance == null) {
            instance = new CellEntity();
        }
        return instance;
    }

    public CellEntity() {
    }

    @DatabaseField(generatedId = true)
    public long id;
    //链接名
    @DatabaseField
    public String title;
    //链接地址评
    @DatabaseField
    public String url;
    //图片地址
    @DatabaseField
    public String imgUrl;
    //排序
    @DatabaseField
    public int index;
    //唯一id
    @DatabaseField
    public String cellId;

    /**
     * createOrUpdate keys on id. An id with no stored row, such as the default 0, inserts a new
     * row with a generated id; otherwise the stored row is overwritten. Returns the rows changed,
     * or 0 on failure.
     */
    public static long saveCell(CellEntity entity) {
        long result = 0;
        DbHelper db = DbHelper.getInstance();
        try {
            CreateOrUpdateStatus status = db.getCellDao().createOrUpdate(entity);
            result = status.getNumLinesChanged();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public long updateIndex(CellEntity entity, long id) {
        long result = 0;
        DbHelper db = DbHelper.getInstance();
        try {
            UpdateBuilder<CellEntity, Long> updateBuilder = db.getCellDao().updateBuilder();
            // Only the index column of the row with the given id is written; the other fields of
            // entity are ignored.
            updateBuilder.updateColumnValue("index", entity.index).where().eq("id", id);
            updateBuilder.update();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public static int deleteByCellId(String cellId) {
        int result = 0;
        DbHelper db = DbHelper.getInstance();
        try {
            DeleteBuilder<CellEntity, Long> deleteBuilder = db.getCellDao().deleteBuilder();
            // LIKE with no wildcards matches the whole value, ignoring ASCII case in SQLite, while
            // % or _ inside cellId act as wildcards. Every matching row is removed and the count
            // is returned.
            deleteBuilder.where().like("cellid", cellId);
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<CellEntity> getAll() {
        DbHelper db = DbHelper.getInstance();
        List<CellEntity> list = null;
        try {
            // Ascending index gives the display order. A failed query returns null, not an empty
            // list.
            list = db.getCellDao().queryBuilder()
                    .orderBy("index", true)
                    .query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Boolean existsByUrl(String url) {
        // Starts true, so a failed query reports the url as present. The LIKE match behaves as in
        // deleteByCellId.
        boolean result = true;
        DbHelper db = DbHelper.getInstance();
        try {
            QueryBuilder<CellEntity, Long> queryBuilder = db.getCellDao().queryBuilder();
            queryBuilder.where().like("url", url);
            result = queryBuilder.queryForFirst() != null;
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public Boolean existsByTitle(String title) {
        // Same rules as existsByUrl, applied to the title column.
        boolean result = true;
        DbHelper db = DbHelper.getInstance();
        try {
            QueryBuilder<CellEntity, Long> queryBuilder = db.getCellDao().queryBuilder();
            queryBuilder.where().like("title", title);
            result = queryBuilder.queryForFirst() != null;
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public void saveFavicon(Context context, String url, Bitmap icon) {
        ContentResolver mResolver = context.getContentResolver();
        if (icon != null) {
            String topDomain = TopDomainUtils.extractTopDomain(url);
            // Icons are keyed by "home/" plus the top domain of the url, so pages on one top
            // domain share one icon.
            url = "home/" + topDomain;
            Cursor cursor = mResolver.query(BookmarkStore.Favicons.CONTENT_URI, null, "url_key=?", new String[]{url}, null);
            // An icon already stored under that key is kept, and the new one is not written over
            // it.
            if (cursor != null && cursor.moveToFirst()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("url_key", url);
            byte[] data = UrlUtils.toPngBytes(icon);
            values.put("favicon", data);
            mResolver.insert(BookmarkStore.Favicons.CONTENT_URI, values);
        }
    }
}
