/*
 * Runs a TasksModelDao on a fresh database under Robolectric. It checks insert, update, reload,
 * ordered list, status query and delete in sequence, and each step reads rows that earlier steps
 * wrote.
 */
package com.db.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellevio.data.DownloadTaskInfo;

import org.greenrobot.greendao.query.QueryBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksModelDaoTest {

    private static DownloadTaskInfo task(long id, long created, int status) {
        // The id doubles as the int id and appears in the name and paths, so assertions can tie a
        // row back to its id.
        return new DownloadTaskInfo(id, (int) id, "f" + id + ".zip", "http://a.com/" + id, "/sd/f" + id + ".zip",
                "application/zip", status, 0L, 0L, new Date(created), null, 0, "");
    }

    @Test
    public void roundTripAndStatusQuery() {
        // A null name makes the helper open an in-memory database, so each run starts empty.
        TasksModelDao dao = new DaoMaster(new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession().getTasksModelDao();
        // as DownloadTaskManager: rx insert, update, load, newest first, pending by status -1
        dao.rx().insert(task(7, 1000, 0)).toBlocking().single();
        dao.insert(task(8, 2000, -1));
        DownloadTaskInfo t = dao.load(7L);
        t.setTotal(1234L);
        dao.update(t);
        // Clears the session's cached entities, so the next load reads the row from the database
        // and not the object just updated.
        dao.detachAll();
        DownloadTaskInfo back = dao.load(7L);
        assertEquals(Long.valueOf(1234), back.getTotal());
        assertEquals("f7.zip", back.getName());
        assertEquals(1000, back.getCreatedAt().getTime());
        assertNull(back.getFinishedAt());
        List<DownloadTaskInfo> list = dao.queryBuilder().orderDesc(TasksModelDao.Properties.startTime).rx().list()
                .toBlocking().single();
        // Task 8 was given the later time (2000 against 1000), so it is expected first.
        assertEquals(Long.valueOf(8), list.get(0).getId());
        QueryBuilder<DownloadTaskInfo> qb = dao.queryBuilder();
        // Only task 8 was stored with status -1.
        qb.where(TasksModelDao.Properties.status.eq((byte) -1));
        List<DownloadTaskInfo> pending = qb.list();
        assertEquals(1, pending.size());
        assertEquals(Integer.valueOf(8), pending.get(0).getIntId());
        dao.deleteByKey(8L);
        assertNull(dao.load(8L));
    }
}
