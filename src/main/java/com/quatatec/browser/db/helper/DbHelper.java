/*
 * Opens the app's SQLite database through ORMLite and owns the schema of the link and cell tables
 * mapped by LinkEntity and CellEntity. The entity classes reach it through a lazily built shared
 * instance bound to the application context, and take their cached DAOs from it. Upgrading from
 * version 1 drops both tables and rebuilds them empty, as does any downgrade, so their rows are
 * lost in those cases.
 */
package com.quatatec.browser.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.db.helper.table.CellEntity;
import com.quatatec.browser.db.helper.table.LinkEntity;

import java.sql.SQLException;

/**
 * DbHelper
 * <p>数据库帮助类</p>
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Shared helper returned by getInstance. Nothing here resets it, so after close() later
     * callers still get the same object.
     */
    private static DbHelper instance;

    public static DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper(SunApp.getAppContext());
        }
        return instance;
    }

    private static final String DB_NAME = "db_ext.db";
    /**
     * Raising this past 2 makes the platform call onUpgrade with oldVersion 2, and that branch
     * currently leaves the tables unchanged.
     */
    private static final int DB_VERSION = 2;

    private Dao<CellEntity, Long> cellDao = null;
    private Dao<LinkEntity, Long> linkDao = null;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure is only logged, so the helper still opens and later DAO calls on a missing
        // table fail with SQLException instead.
        try {
            TableUtils.createTable(connectionSource, LinkEntity.class);
            TableUtils.createTable(connectionSource, CellEntity.class);
        } catch (SQLException e) {
            Log.e(DbHelper.class.getName(), "Create db failed", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        // Covers the step from version 1 to 2. From version 2 on nothing is done, so a newer
        // schema needs its own branch here.
        if (oldVersion <= 1) {
            dropAndRecreate(database, connectionSource);
            return;
        }
    }

    public void upgradeTables(SQLiteDatabase database,
                              ConnectionSource connectionSource, int oldVersion,
                              int newVersion) {
        dropAndRecreate(database, connectionSource);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion,
                            int newVersion) {
        ConnectionSource connectionSource = this.getConnectionSource();

        // The platform runs onDowngrade with the database it is already changing. Registering that
        // handle as a special connection makes the ORMLite table calls below run on it. An
        // existing special connection is reused and left in place.
        DatabaseConnection link = connectionSource.getSpecialConnection("tb_link");

        int linkSaved = 0;
        if (link == null) {
            link = new AndroidDatabaseConnection(database, true);
            try {
                connectionSource.saveSpecialConnection(link);
                linkSaved = 1;
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
        }

        try {
            upgradeTables(database, connectionSource, oldVersion, newVersion);
        } finally {
            // Only a connection registered in this method is cleared, so one set up by a caller
            // survives.
            if (linkSaved != 0) {
                connectionSource.clearSpecialConnection(link);
            }
        }

        // The second pass repeats the same steps for the cell table name and calls upgradeTables
        // again, so both tables are dropped and rebuilt a second time.
        DatabaseConnection link2 = connectionSource.getSpecialConnection("tb_cell");

        int link2Saved = 0;
        if (link2 == null) {
            link2 = new AndroidDatabaseConnection(database, true);
            try {
                connectionSource.saveSpecialConnection(link2);
                link2Saved = 1;
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
        }

        try {
            upgradeTables(database, connectionSource, oldVersion, newVersion);
        } finally {
            if (link2Saved != 0) {
                connectionSource.clearSpecialConnection(link2);
            }
        }
    }

    private void dropAndRecreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // dropTable ignores errors such as a missing table, so a rebuild still reaches onCreate
        // when only one of the tables exists.
        dropTable(connectionSource, LinkEntity.class);
        dropTable(connectionSource, CellEntity.class);
        onCreate(database, connectionSource);
    }

    private void dropTable(ConnectionSource connectionSource, Class<?> clazz) {
        try {
            TableUtils.dropTable(connectionSource, clazz, true);
        } catch (SQLException e) {
            Log.e(DbHelper.class.getName(), "Update db failed", e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        // Dropping the cached DAOs makes the next getter call fetch them again through getDao.
        cellDao = null;
        linkDao = null;
    }

    public Dao<CellEntity, Long> getCellDao() throws SQLException {
        if (cellDao == null) {
            cellDao = getDao(CellEntity.class);
        }
        return cellDao;
    }

    public Dao<LinkEntity, Long> getLinkDao() throws SQLException {
        if (linkDao == null) {
            linkDao = getDao(LinkEntity.class);
        }
        return linkDao;
    }
}
