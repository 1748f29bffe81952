/*
 * Maps DownloadTaskInfo objects to and from TASKS_MODEL rows for greenDAO. bindValues writes the
 * thirteen fields into statement slots 1 to 13 in column order. readEntity reads them back from
 * cursor columns offset to offset + 12 in the same order. _id is the row id, so an entity inserted
 * without an id receives the one SQLite assigns. Dates are stored as millisecond longs.
 */
package com.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sellevio.data.DownloadTaskInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * Table TASKS_MODEL: one row per download, keyed by the download id.
 */
public class TasksModelDao extends AbstractDao<DownloadTaskInfo, Long> {

    public static final String TABLENAME = "TASKS_MODEL";

    /**
     * The columns, in the order of DownloadTaskInfo's constructor; startTime is createdAt.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 must match the column order in createTable and the slot and offset
         * order in bindValues and readEntity; true marks _id as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property intId = new Property(1, Integer.class, "intId", false, "INT_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property url = new Property(3, String.class, "url", false, "URL");
        public final static Property path = new Property(4, String.class, "path", false, "PATH");
        public final static Property mimeType = new Property(5, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property soFar = new Property(7, Long.class, "soFar", false, "SO_FAR");
        public final static Property total = new Property(8, Long.class, "total", false, "TOTAL");
        public final static Property startTime = new Property(9, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property finishedAt = new Property(10, Date.class, "finishedAt", false, "FINISHED_AT");
        public final static Property flags = new Property(11, Integer.class, "flags", false, "FLAGS");
        public final static Property message = new Property(12, String.class, "message", false, "MESSAGE");
    }

    public TasksModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true gives CREATE TABLE IF NOT EXISTS "TASKS_MODEL" ...;
        // declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"TASKS_MODEL\" (\"_id\" INTEGER PRIMARY KEY,"
                + "\"INT_ID\" INTEGER,\"NAME\" TEXT,\"URL\" TEXT,\"PATH\" TEXT,\"MIME_TYPE\" TEXT,\"STATUS\" INTEGER,"
                + "\"SO_FAR\" INTEGER,\"TOTAL\" INTEGER,\"CREATED_AT\" INTEGER,\"FINISHED_AT\" INTEGER,\"FLAGS\" INTEGER,"
                + "\"MESSAGE\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DownloadTaskInfo entity) {
        // Clears bindings left on a reused statement, so that a field that is now null is not
        // written with the previous entity's value.
        stmt.clearBindings();
        // The array order is the column order, so index i goes to bind slot i + 1, because slots
        // are 1-based.
        Object[] values = {entity.getId(), entity.getIntId(), entity.getName(), entity.getUrl(), entity.getPath(),
                entity.getMimeType(), entity.getStatus(), entity.getSoFar(), entity.getTotal(), entity.getCreatedAt(),
                entity.getFinishedAt(), entity.getFlags(), entity.getMessage()};

        // A null value stays unbound, that is NULL.
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] instanceof Date) {
                // Written as epoch milliseconds, the form that readEntity turns back into a Date.
                stmt.bindLong(i + 1, ((Date) values[i]).getTime());
            } else if (values[i] != null) {
                // Long and Integer fields both bind as long; any other non-null type would fail
                // this Number cast.
                stmt.bindLong(i + 1, ((Number) values[i]).longValue());
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadTaskInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected DownloadTaskInfo readEntity(Cursor cursor, int offset) {
        DownloadTaskInfo entity = new DownloadTaskInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DownloadTaskInfo entity, int offset) {
        entity.setId(readKey(cursor, offset));
        // Checks isNull first because getInt on a NULL column gives 0, which would turn a missing
        // value into 0.
        entity.setIntId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        // getString gives null for a NULL column, so the text fields need no check.
        entity.setName(cursor.getString(offset + 2));
        entity.setUrl(cursor.getString(offset + 3));
        entity.setPath(cursor.getString(offset + 4));
        entity.setMimeType(cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // readKey serves here only as a nullable long reader for SO_FAR and TOTAL.
        entity.setSoFar(readKey(cursor, offset + 7));
        entity.setTotal(readKey(cursor, offset + 8));
        // Turns the stored milliseconds back into a Date; NULL stays null.
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setFinishedAt(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
        entity.setFlags(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMessage(cursor.getString(offset + 12));
    }

    @Override
    protected Long updateKeyAfterInsert(DownloadTaskInfo entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id, so an entity inserted without an id
        // leaves with one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DownloadTaskInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(DownloadTaskInfo entity) {
        // An entity whose id is null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
