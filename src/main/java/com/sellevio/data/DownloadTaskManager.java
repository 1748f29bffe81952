/*
 * Process-wide singleton that keeps the download list, the live FileDownloader tasks and the
 * service binding in step with the task table. The constructor injects its fields, then loads
 * every stored row newest first and appends it to tasks on the main thread. createTask derives a
 * path and id, reuses a matching record or inserts a new one, and a finished insert calls
 * startTask. startTask builds the FileDownloader task, stores it in runningTasks, starts it and
 * attaches it to the notifier. The update methods change the in-memory record and write it to the
 * table, and a Wi-Fi connection resumes tasks stored with error status.
 */
package com.sellevio.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.caltanix.AppHolder;
import com.caltanix.AppInjector;
import com.db.DatabaseManager;
import com.db.gen.DaoSession;
import com.db.gen.TasksModelDao;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sellevio.ui.DownloadListActivity;
import com.sellevio.ui.DownloadListItemAdapter;
import com.sellevio.ui.DownloadNotifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.rx.RxDao;

import rx.android.schedulers.AndroidSchedulers;

public class DownloadTaskManager {

    private static String TAG = "b";
    /**
     * Shown list, newest first; positions here are what getTaskAt and removeTaskAt index. It is
     * filled asynchronously, so it can be empty right after getInstance.
     */
    private List<DownloadTaskInfo> tasks = new ArrayList<>();
    /**
     * Keyed by FileDownloader id; entries come from startTask and leave only through
     * removeRunningTask or clearRunningTasks.
     */
    private SparseArray<BaseDownloadTask> runningTasks = new SparseArray<>();

    /**
     * Weak so the manager does not keep a closed activity alive; every use checks both the
     * reference and its target.
     */
    private WeakReference<DownloadListActivity> activityRef;

    private DownloadNotifier notifier;
    private FileDownloadConnectListener taskListener;

    private RxDao<DownloadTaskInfo, Long> rxDao;
    private TasksModelDao tasksDao;

    /**
     * Both fields are set by member injection in the constructor; context is later used for
     * toasts, the notifier and connectivity checks.
     */
    AppHolder component;
    Context context;

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first call, under class-initialisation
     * locking.
     */
    public static DownloadTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();
    }

    private DownloadTaskManager() {
        // Injection runs first because the load's error handler shows a toast with context.
        AppInjector.getInstance().getComponent().inject(this);
        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
        rxDao = daoSession.getTasksModelDao().rx();
        tasksDao = daoSession.getTasksModelDao();
        // The query runs asynchronously and its rows are appended. If createTask adds a task at
        // index 0 before the load finishes, that task stays first and the stored rows follow it.
        daoSession.getTasksModelDao().queryBuilder()
                .orderDesc(TasksModelDao.Properties.startTime)
                .rx()
                .list()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> addTasks(list), throwable -> showErrorToast(throwable));
    }

    private void showErrorToast(Throwable throwable) {
        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void addTasks(List list) {
        tasks.addAll(list);
    }

    /**
     * 添加一个下载任务 进sparseArray 保存界面holder和下载View之间的关系
     */
    public void addRunningTask(BaseDownloadTask downloadTask) {
        runningTasks.put(downloadTask.getId(), downloadTask);
        Log.i("TaskManger", "devtest-addTaskForViewHolder-taskSparseArray.size =" + runningTasks.size());
    }

    /**
     * 移除一个任务
     */
    public void removeRunningTask(int taskId) {
        runningTasks.remove(taskId);
        Log.i("TaskManger", "devtest-removeTaskForViewHolder-taskSparseArray.size =" + runningTasks.size());
    }

    /**
     * 将对应的ViewHolder的引用赋给对应的下载任务
     */
    public void attachViewHolder(int taskId, DownloadListItemAdapter.DownloadListItemViewHolder taskItemViewHolder) {
        BaseDownloadTask downloadTask = runningTasks.get(taskId);
        if (downloadTask == null) {
            return;
        }
        // This ties the view holder to the task; resumeTasks later reads it back through task.getTag().
        downloadTask.setTag(taskItemViewHolder);
    }

    /**
     * 获取当前下载中的任务
     */
    public BaseDownloadTask getRunningTask(int taskId) {
        return runningTasks.get(taskId);
    }

    public void clearRunningTasks() {
        runningTasks.clear();
    }

    /**
     * 设置activity 使用弱引用
     */
    public void setActivity(DownloadListActivity downloadListActivity) {
        // Passing null clears the reference, so later callbacks and resumeTasks skip the refresh.
        if (downloadListActivity == null) {
            activityRef = null;
            return;
        }
        activityRef = new WeakReference<>(downloadListActivity);
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        // Any earlier listener is removed first, so at most one registered listener belongs to
        // this manager.
        if (taskListener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(taskListener);
        }
        taskListener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                activityRef.get().refreshAdapter();
            }

            @Override
            public void disconnected() {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                activityRef.get().refreshAdapter();
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(taskListener);
    }

    /**
     * 取消注册监听
     */
    private void unregisterListener() {
        FileDownloader.getImpl().removeServiceConnectListener(taskListener);
        taskListener = null;
    }

    /**
     * 绑定任务服务
     */
    public void startTaskService() {
        // Binding and listener registration happen only while disconnected. The notifier is
        // created once and kept until release, and startTask needs it.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            registerListener();
        }
        if (notifier == null) {
            notifier = new DownloadNotifier(context);
            notifier.register();
        }
    }

    public void release() {
        // Undoes startTaskService: the listener goes, live tasks are forgotten, and the notifier
        // is unregistered and dropped so a later start builds a new one.
        unregisterListener();
        clearRunningTasks();
        if (notifier != null) {
            notifier.unregister();
            notifier = null;
        }
    }

    public boolean isServiceRunning() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public DownloadTaskInfo getTaskAt(int position) {
        return tasks.get(position);
    }

    public DownloadTaskInfo getTaskById(int taskId) {
        // Linear scan comparing the long key with the int id; for example, id 12345 matches the
        // record whose id is 12345L. It returns the first match or null.
        for (DownloadTaskInfo task : tasks) {
            if (task.getId().longValue() == taskId) {
                return task;
            }
        }
        return null;
    }

    public int getStatus(int downloadId, String localPath) {
        return FileDownloader.getImpl().getStatus(downloadId, localPath);
    }

    public long getTotalBytes(int downloadId) {
        return FileDownloader.getImpl().getTotal(downloadId);
    }

    public long getSoFarBytes(int downloadId) {
        return FileDownloader.getImpl().getSoFar(downloadId);
    }

    public int getSpeed(int downloadId) {
        BaseDownloadTask runningTask = getRunningTask(downloadId);
        // Tasks not started in this process report a speed of 0.
        if (runningTask == null) {
            return 0;
        } else {
            return runningTask.getSpeed();
        }
    }

    public int getTaskCount() {
        return tasks.size();
    }

    /**
     * 创建下载任务
     */
    public DownloadTaskInfo createTask(String downloadUrl, String directory, String fileName, String mimeType) {
        // An empty or null url, directory or file name yields null. The id comes from the url and
        // path, so a repeated call for the same file returns the existing record instead of adding
        // a second one.
        if ((!TextUtils.isEmpty(downloadUrl)) && (!TextUtils.isEmpty(directory)) && !TextUtils.isEmpty(fileName)) {
            String path = FileDownloadUtils.generateFilePath(directory, fileName);
            int downloadId = FileDownloadUtils.generateId(downloadUrl, path);
            DownloadTaskInfo taskInfo = getTaskById(downloadId);
            if (taskInfo != null) {
                return taskInfo;
            }
            DownloadTaskInfo task = buildTask(downloadUrl, path, fileName, mimeType, downloadId);
            if (task != null) {
                // Inserted at the front so index 0 stays the newest, matching the constructor's
                // order.
                tasks.add(0, task);
            }
            return task;
        } else {
            return null;
        }
    }

    /**
     * 创建一个任务记录并存入数据库
     */
    private DownloadTaskInfo buildTask(String url, String path, String name, String mimeType, int downloadId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }
        String type = mimeType;
        if (TextUtils.isEmpty(mimeType)) {
            // The text after the last dot is lowercased and looked up; for example,
            // "/dl/Report.PDF" is looked up as "pdf". With no dot, lastIndexOf gives -1, so the
            // whole lowercased path is looked up.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf(".") + 1).toLowerCase());
        }
        // An unknown type is stored as an empty string rather than null.
        if (type == null) {
            type = "";
        }
        // id and intId both take the download id, so the row key equals the FileDownloader id used
        // everywhere else.
        DownloadTaskInfo taskInfo = new DownloadTaskInfo((long) downloadId,
                downloadId, name, url, path, type,
                0, 0L, 0L,
                new Date(System.currentTimeMillis()), null, 0, "");
        // The download starts only once the insert completes on the main thread; a failed insert
        // is shown in a toast. The record is returned before that happens.
        rxDao.insert(taskInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startTask, throwable -> showErrorToast(throwable));
        return taskInfo;
    }

    /**
     * 开始下载
     */
    public BaseDownloadTask startTask(DownloadTaskInfo downloadTaskInfo) {
        // One automatic retry is allowed before the library reports an error.
        final BaseDownloadTask task = FileDownloader.getImpl()
                .create(downloadTaskInfo.getUrl())
                .setPath(downloadTaskInfo.getPath())
                .setAutoRetryTimes(1);
        task.setForceReDownload(false);
        // Registered before start() so the task can be found by id as soon as it runs.
        addRunningTask(task);               // 存入下载队列

        task.start();                           // 开始下载
        // Needs startTaskService to have run first, because the notifier is null until then.
        DownloadTaskManager.getInstance().getNotifier().attachTask(task);        // 关联下载通知
        return task;
    }

    public void updateStatus(int downloadId, int status) {
        // The same object held in the list is changed and written synchronously, so list and table
        // agree; unknown ids are ignored.
        DownloadTaskInfo taskInfo = getTaskById(downloadId);
        if (taskInfo == null) {
            return;
        }
        taskInfo.setStatus(status);
        tasksDao.update(taskInfo);
    }

    public void updateTotal(int downloadId, long total) {
        DownloadTaskInfo taskInfo = getTaskById(downloadId);
        if (taskInfo == null) {
            return;
        }
        taskInfo.setTotal(total);
        tasksDao.update(taskInfo);
    }

    public long getStoredTotal(int downloadId) {
        // The list is only checked for the id; the returned total is read from the table row.
        DownloadTaskInfo task = getTaskById(downloadId);
        if (task == null) {
            return 0;
        } else {
            return tasksDao.load((long) downloadId).getTotal();
        }
    }

    public String getMimeTypeById(int downloadId) {
        DownloadTaskInfo task = getTaskById(downloadId);
        return task == null ? "" : task.getMimeType();
    }

    public DownloadTaskInfo loadTask(int position) {
        // The position is mapped to an id and the row is loaded again from the table, so the
        // caller gets the stored values.
        DownloadTaskInfo taskAt = getTaskAt(position);
        int id = taskAt.getId().intValue();
        DownloadTaskInfo taskInfo = getTaskById(id);
        if (taskInfo == null) {
            return null;
        } else {
            return tasksDao.load((long) id);
        }
    }

    public void updateStatusAndMessage(int downloadId, int status, String msg) {
        DownloadTaskInfo taskInfo = getTaskById(downloadId);
        if (taskInfo == null) {
            return;
        }
        taskInfo.setStatus(status);
        taskInfo.setMessage(msg);
        Log.e(TAG, "status = " + status + " msg is :" + msg);
        tasksDao.update(taskInfo);
    }

    /**
     * 获取未完成的任务
     */
    public int[] getPendingTaskIds() {
        final QueryBuilder<DownloadTaskInfo> queryBuilder = tasksDao.queryBuilder();
        // Only rows whose stored status equals FileDownloadStatus.error are selected.
        queryBuilder.where(TasksModelDao.Properties.status.eq(FileDownloadStatus.error));
        List<DownloadTaskInfo> tasks = queryBuilder.list();
        if (tasks != null && !tasks.isEmpty()) {
            final int size = tasks.size();
            int[] ids = new int[size];
            for (int i = 0; i < size; i++) {
                DownloadTaskInfo task = tasks.get(i);
                ids[i] = task.getId().intValue();
                Log.e(TAG, "task->" + task.getId() + ";name =" + task.getName());
            }
            return ids;
        } else {
            // Null, never an empty array, signals that nothing matched, so callers must check for
            // null.
            return null;
        }
    }

    /**
     * 恢复下载任务
     */
    public void resumeTasks(int[] taskIds) {
        // taskIds must not be null; each id gets a newly created and started FileDownloader task.
        for (int taskId : taskIds) {
            // The row is read from the database, where the ids were found, as the list may not be
            // loaded yet.
            BaseDownloadTask task = startTask(tasksDao.load((long) taskId));
            DownloadListItemAdapter.DownloadListItemViewHolder downloadListItemViewHolder = (DownloadListItemAdapter.DownloadListItemViewHolder) task.getTag();
            Log.e(TAG, "resumeDownloadTask- taskItemViewHolder :>" + downloadListItemViewHolder);
        }
        // The list is refreshed once, after every task has been restarted.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().refreshAdapter();
        }
    }

    public void deleteTask(Long taskId) {
        // Only the table row is deleted; the list entry has to be removed separately through
        // removeTaskAt.
        tasksDao.deleteByKey(taskId);
    }

    public void removeTaskAt(int position) {
        tasks.remove(position);
    }

    public DownloadNotifier getNotifier() {
        return notifier;
    }

    /**
     * 处理网络变化监听
     */
    public void handleNetworkChange(int connectionType) {
        // Resumes only when the active network is connected, the mobile network is not connected
        // and the active type is Wi-Fi. It returns early when no task has error status.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        Log.v("FileDownloadReceiver", "11 handleNetworkConnectionEvent");
        if (info != null && info.isConnected()) {
            NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            int[] pendingTaskIds = DownloadTaskManager.getInstance().getPendingTaskIds();
            if (pendingTaskIds == null || pendingTaskIds.length == 0) {
                return;
            }
            if ((mobNetInfo != null && mobNetInfo.isConnected()) || info.getType() != ConnectivityManager.TYPE_WIFI) {
                // mobile
            } else {
                // wifi
                DownloadTaskManager.getInstance().resumeTasks(pendingTaskIds);
            }
        }
    }
}
