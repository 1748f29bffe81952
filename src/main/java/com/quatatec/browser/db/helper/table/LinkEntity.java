/*
 * Maps the link table, with one row per top domain, and keeps it as a short list of visited sites
 * ranked by visit count. saveLink builds an entity from a page and stores its icon through the
 * bookmark provider. It then merges the entity with any stored row for the same top domain through
 * saveEntity and trims the table to ten rows. Queries go through the shared DbHelper's link DAO,
 * and SQL failures are caught and turned into 0 or null results.
 */
package com.quatatec.browser.db.helper.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.db.provider.BookmarkStore;
import com.quatatec.browser.db.helper.DbHelper;
import com.quatatec.browser.view.hmpage.util.TopDomainUtils;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "tb_link")
public class LinkEntity {

    /**
     * Lazily created empty entity on which the instance helpers can be called. Its own fields are
     * not stored by anything here.
     */
    private static LinkEntity instance;

    public static LinkEntity getInstance() {
        if (instance == null) {
            instance = new LinkEntity();
        }
        return instance;
    }

    public LinkEntity() {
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

    //base64图片
    @DatabaseField
    public String imgBase64;

    //访问次数
    @DatabaseField
    public long num;

    //一级域名
    @DatabaseField(unique = true)
    public String topDomain;

    //把这个链接存入数据库
    public long saveLink(Context context, String title, String url, String imgUrl, Bitmap favicon) {
        // A fresh entity is filled here, so id and num both start at 0. A first visit to a domain
        // is therefore stored with a count of 0.
        LinkEntity linkEntity = new LinkEntity();
        linkEntity.title = title;
        linkEntity.url = url;
        linkEntity.topDomain = TopDomainUtils.extractTopDomain(linkEntity.url);

        // A null imgUrl leaves the field null; saveEntity then keeps the stored row's image.
        if (imgUrl != null) {
            linkEntity.imgUrl = imgUrl;
        }

        if (favicon != null) {
            // The icon goes to the provider, keyed by top domain, not into this row's image
            // fields.
            saveFavicon(context, url, favicon);
        }

        //保存实体
        saveEntity(linkEntity);
        //裁剪长度到10条
        trimToLimit();

        return 0;
    }

    /**
     * On a match with a stored row, that row keeps its id, title and url, and its images where the
     * new entity has none; its visit count goes up by one.
     */
    public long saveEntity(LinkEntity linkEntity) {
        long result = 0;
        DbHelper db = DbHelper.getInstance();
        try {
            Dao<LinkEntity, Long> linkDao = db.getLinkDao();
            //查找相同的一级域名
            List<LinkEntity> sameTops = findByTopDomain(linkEntity.topDomain);
            // topDomain is unique in the table. Without copying the stored id, createOrUpdate
            // would insert a second row, hit the constraint and return 0.
            if (sameTops != null && sameTops.size() > 0) {
                for (LinkEntity sameTop : sameTops) {
                    // Rows from the query normally already carry this domain. An empty one is
                    // recomputed from its url before comparing.
                    if (TextUtils.isEmpty(sameTop.topDomain)) {
                        sameTop.topDomain = TopDomainUtils.extractTopDomain(sameTop.url);
                    }
                    // Can throw if extractTopDomain returns null for a stored url.
                    if (sameTop.topDomain.equals(linkEntity.topDomain)) {
                        linkEntity.id = sameTop.id;
                        linkEntity.title = sameTop.title;
                        linkEntity.url = sameTop.url;
                        // Example: a stored row with num 4 is saved back with num 5.
                        linkEntity.num = sameTop.num + 1;
                        if (linkEntity.imgUrl == null) {
                            linkEntity.imgUrl = sameTop.imgUrl;
                        }
                        if (linkEntity.imgBase64 == null) {
                            linkEntity.imgBase64 = sameTop.imgBase64;
                        }
                        break;
                    }
                }
            }
            // With a copied id the stored row is updated; with id 0 a new row is created.
            CreateOrUpdateStatus status = linkDao.createOrUpdate(linkEntity);
            result = status.getNumLinesChanged();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        return result;
    }

    public static int deleteById(long id) {
        int result = 0;
        DbHelper db = DbHelper.getInstance();
        try {
            Dao<LinkEntity, Long> linkDao = db.getLinkDao();
            DeleteBuilder<LinkEntity, Long> deleteBuilder = linkDao.deleteBuilder();
            deleteBuilder.where().like("id", id);
            // Returns the rows removed, which is 0 when none matched or the delete failed.
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int trimToLimit() {
        int trimCount = 0;
        DbHelper db = DbHelper.getInstance();
        try {
            Dao<LinkEntity, Long> linkDao = db.getLinkDao();
            QueryBuilder<LinkEntity, Long> linkQuery = linkDao.queryBuilder();
            long max = 10;
            // Keeps at most 10 rows. Example: 13 rows give an excess of 3, so the 3 rows with the
            // smallest ids, the earliest inserted, are deleted. Because a merge keeps the stored
            // id, a domain that is revisited often can still be trimmed.
            long excess = linkQuery.countOf() - max;
            if (excess > 0) {
                List<LinkEntity> linkEntities = linkQuery.orderBy("id", true).limit(excess).query();
                trimCount = linkDao.delete(linkEntities);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return trimCount;
    }

    public List<LinkEntity> getAllByNum() {
        DbHelper db = DbHelper.getInstance();
        List<LinkEntity> list = null;
        try {
            Dao<LinkEntity, Long> linkDao = db.getLinkDao();
            // Most-visited first; no order is set here for ties. Returns null on failure.
            list = linkDao.queryBuilder()
                    .orderBy("num", false).query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<LinkEntity> findByTopDomain(String topDomain) {
        List<LinkEntity> list = null;
        DbHelper db = DbHelper.getInstance();
        try {
            Dao<LinkEntity, Long> linkDao = db.getLinkDao();
            QueryBuilder<LinkEntity, Long> queryBuilder = linkDao.queryBuilder();
            Where<LinkEntity, Long> where = queryBuilder.where();
            where.eq("topDomain", topDomain);
            // Uses exact equality on topDomain, unlike the LIKE matching used elsewhere. Returns
            // null on failure and an empty list when nothing matches.
            list = queryBuilder.query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public void saveFavicon(Context context, String url, Bitmap icon) {
        ContentResolver mResolver = context.getContentResolver();
        if (icon != null) {
            String topDomain = TopDomainUtils.extractTopDomain(url);
            // Uses the same keying as CellEntity.saveFavicon, "home/" plus the top domain, and
            // leaves an existing icon unchanged.
            url = "home/" + topDomain;
            Cursor cursor = mResolver.query(BookmarkStore.Favicons.CONTENT_URI, null, "url_key=?", new String[]{url}, null);
            if(cursor != null && cursor.moveToFirst()){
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
