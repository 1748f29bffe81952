/*
 * Holds the session's single TasksModelDao. The constructor copies the master's configuration for
 * it and gives the copy its own identity scope. It then registers the DAO under DownloadTaskInfo
 * so that generic session calls on that entity reach it.
 */
package com.db.gen;

import com.sellevio.data.DownloadTaskInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final TasksModelDao tasksModelDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so that the identity scope set next belongs to this session alone and not to
        // every session that shares the map.
        DaoConfig config = daoConfigMap.get(TasksModelDao.class).clone();
        config.initIdentityScope(type);
        tasksModelDao = new TasksModelDao(config, this);
        registerDao(DownloadTaskInfo.class, tasksModelDao);
    }

    public TasksModelDao getTasksModelDao() {
        return tasksModelDao;
    }
}
