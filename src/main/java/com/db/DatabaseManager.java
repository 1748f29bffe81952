/*
 * Gives the app one shared DaoSession over a writable database; the first getInstance call opens
 * the file through DaoMaster.OpenHelper, which builds the table if the file is new.
 */
package com.db;

import com.db.gen.DaoMaster;
import com.db.gen.DaoSession;
import com.quatatec.browser.app.SunApp;

/**
 * Opens the download task database once, on the application context, and keeps its session.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final DaoSession daoSession;

    private DatabaseManager() {
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(SunApp.getAppContext(), "download_tasks.db")
                .getWritableDb()).newSession();
    }

    /**
     * Synchronized so that two threads making the first call together cannot open the database
     * twice.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }

        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
