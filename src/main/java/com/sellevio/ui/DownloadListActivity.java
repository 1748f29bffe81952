/*
 * Shows the download tasks held by DownloadTaskManager in a list, keeps each visible row in step
 * with download callbacks, and lets the user select rows to delete or restart them. onCreate binds
 * the views, wires up the adapter, starts the manager's service when it is not running, and
 * registers both this activity and downloadListener with the manager; onDestroy clears both again.
 * A long press enters select mode, which shows the select-all checkbox and slides in the bottom
 * bar. The delete and restart buttons copy and sort the selected positions, confirm through a
 * dialog, act on the manager by position, and then leave select mode. While the bar slides,
 * BarSlideUpdater changes the list's bottom margin so the list stays above the bar.
 */
package com.sellevio.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.sellevio.DownloadModule;
import com.sellevio.data.DownloadTaskInfo;
import com.sellevio.data.DownloadTaskManager;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

import java.io.File;
import java.util.Arrays;

/**
 *         下载控制类：暂停 下载
 */
public class DownloadListActivity extends BaseActivity implements View.OnClickListener,
        DownloadListItemAdapter.OnItemActionListener{
    private static final String TAG = "DownloadListActivity";
    private DownloadListItemAdapter adapter;
    /**
     * Height in pixels of the bottom bar, read in onCreate. It is the slide distance of both bar
     * animations and the list's bottom margin when the bar is fully shown.
     */
    private int bottomBarHeight = 0;

    /**
     * The list container's layout params, kept once so BarSlideUpdater can change bottomMargin on
     * every animation frame without reading them again.
     */
    private RelativeLayout.LayoutParams downloadListLayoutParams;
    /**
     * Select-all checkbox in the title bar. It is shown only in select mode, and its checked state
     * follows whether every row is selected.
     */
    @BindView(R.id.topbar_right_cb) CheckBox mTitleBarRightCb;
    @BindView(R.id.action_bar_right_rl1) RelativeLayout mActionBarRightRl1;
    private Context context;

    /**
     * Set each time the delete dialog is built; onDeleteConfirm reads it to decide whether local
     * files are removed as well as the task records.
     */
    CheckBox deleteFileCheckBox;

    /**
     * Builds the Intent that opens this screen; the caller starts it.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, DownloadListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        context = this;
        // Must run before initTitleBar and the lines below, because they use the fields that
        // ButterKnife fills in.
        ButterKnife.bind(this);
        initTitleBar();
        // The cast to RelativeLayout.LayoutParams requires the list container to sit inside a
        // RelativeLayout.
        downloadListLayoutParams = (RelativeLayout.LayoutParams) download_list.getLayoutParams();
        View  emptyView = findViewById(R.id.id_empty_view);

        bottomBarHeight = getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.mfvc_download_bottom_height);
        adapter = new DownloadListItemAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The custom RecyclerView shows this view when the adapter has no rows.
        recyclerView.setEmptyView(emptyView);
        downloadDelete.setOnClickListener(this);
        downloadRestart.setOnClickListener(this);
        // Runs while the bar's visibility still comes from the layout. If the bar is already GONE
        // the call returns at once; otherwise it animates the bar out.
        hideBottomBar();
        // Starts the manager's task service when it is not running yet and shows a short toast
        // about it.
        if(!DownloadTaskManager.getInstance().isServiceRunning()){
            DownloadTaskManager.getInstance().startTaskService();
            Toast.makeText(this,"not bind service",Toast.LENGTH_SHORT).show();
        }
        // Registering the activity and the listener lets the manager refresh this list and route
        // download callbacks to visible rows; onDestroy undoes both.
        DownloadTaskManager.getInstance().setActivity(this);
        DownloadTaskManager.getInstance().getNotifier().setListener(downloadListener);
    }

    /**
     * Puts the title bar in its normal, non-select state: plain title, with the select-all box and
     * its container hidden and the box unchecked.
     */
    private void initTitleBar() {
        title.setText(R.string.menu_download_manager);
        mActionBarRightRl1.setVisibility(View.GONE);
        mTitleBarRightCb.setVisibility(View.GONE);
        mTitleBarRightCb.setOnClickListener(this);
        mTitleBarRightCb.setChecked(false);
    }

    @Override
    public void onItemClick(int position,DownloadTaskInfo info) {
        // In select mode a tap only toggles that row's selection; outside it, a tap opens the
        // file, but only for a completed task.
        if(adapter.isSelectMode()){
            //正在编辑中
            adapter.toggleSelection(position);
        } else {
            // 点击打开（-3 为下载完成状态）
            if(info!=null&&info.getStatus().intValue() == FileDownloadStatus.completed){
                openDownloadedFile(this,info);
            }
        }
    }

    /**
     * A long press starts drag selection from the pressed row in the list view and then enters
     * select mode.
     */
    @Override
    public void onItemLongClick(int position,DownloadListItemAdapter.DownloadListItemViewHolder holder) {
        //开启多选模式
        recyclerView.setDragSelectActive(true,position);
        enterEditMode(position);
    }

    /**
     * Rewrites the title with the selected count, using the singular string for 0 or 1 and the
     * plural string otherwise; for example, 3 selected rows give the plural text filled with "3".
     * The select-all box is checked only when the count equals the adapter's item count, so 5 of 5
     * selected shows it checked.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        String title = getResources().getString(R.string.download_selected_items,
                count + "");
        if(count == 0||count==1)
            title = getResources().getString(R.string.download_selected_item,
                    count + "");
        this.title.setText(title);
        mTitleBarRightCb.setChecked(count == adapter.getItemCount());
    }


    @BindView(R.id.titlebar_title)
    TextView title;

    // 打开已下载的文件
    private void openDownloadedFile(Context context,DownloadTaskInfo fileInfo) {
        String mimetype = fileInfo.getMimeType();

                Intent open = new Intent(Intent.ACTION_VIEW);

                open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(fileInfo.getPath()));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context.getApplicationContext(),"com.quatatec.browser.fileprovider",new File(fileInfo.getPath()));

                    // setFlags overwrites the flags set earlier, so on N and later the intent
                    // carries only the read grant.
                    open.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                //替换txt类型，让使用第三方工具来打开
                if (mimetype != null&&mimetype.equalsIgnoreCase("application/txt")&&uri.getLastPathSegment().endsWith(".txt")) {
                    mimetype = "text/plain";
                }
                // The Uri and the type are set together; with a null MIME type the intent carries
                // only the Uri.
                open.setDataAndType(uri, mimetype);
                // Any failure to start, such as no app handling the type, is caught and only
                // printed, so the tap does nothing visible.
                try {
                    context.startActivity(open);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
    }

    /**
     * 进入编辑模式
     * @param position 当前项的位置
     */
    private void enterEditMode(int position) {
        mActionBarRightRl1.setVisibility(View.VISIBLE);
        mTitleBarRightCb.setVisibility(View.VISIBLE);
        mTitleBarRightCb.setChecked(false);
        adapter.setSelectMode(true);
        // Redraws every row so each picks up the new select mode.
        adapter.notifyDataSetChanged();
        // Slides the bottom bar in; this does nothing if the bar is already visible.
        showBottomBar();
    }

    @BindView(R.id.downloading_view) EmptySelectRecycleView recyclerView;
    /**
     * Can be called from any thread: the notify is posted to the UI thread, because RecyclerView
     * adapters must be changed there. The adapter is checked again when the posted code runs,
     * since onDestroy may have cleared it in the meantime.
     */
    public void refreshAdapter(){
        if(adapter!=null){
            runOnUiThread(()-> notifyAdapterDataChanged());
        }
    }

    private void notifyAdapterDataChanged() {
        if(adapter!=null)
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives download callbacks for tasks through the manager's notifier. Each callback looks up
     * the row bound to the task; when there is none, only the manager bookkeeping in error, paused
     * and completed is done and the UI is left alone.
     */
    private EmptyDownloadListener downloadListener = new EmptyDownloadListener(){

        // A task's tag holds the view holder that last showed it. Holders are recycled, so a
        // holder whose modelId no longer equals the task id now shows another task and is treated
        // as absent; for example, task 7 tagged with a holder now bound to task 9 returns null.
        private DownloadListItemAdapter.DownloadListItemViewHolder getHolderForTask(BaseDownloadTask task){
            DownloadListItemAdapter.DownloadListItemViewHolder holder = (DownloadListItemAdapter.DownloadListItemViewHolder) task.getTag();
            Log.d(TAG, "zzz checkCurrentHolder: tag =" + holder);
            if (holder == null || holder.modelId != task.getId())
                return null;
            return holder;
        }

        @Override
        public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            Log.d(TAG, "zzz pending:" + task.getId());
            DownloadListItemAdapter.DownloadListItemViewHolder holder = getHolderForTask(task);
            if (holder == null) return;
            holder.showDownloadingState(holder, FileDownloadStatus.pending, soFarBytes, totalBytes, task.getId());
            // Replaces the speed text with the pending label after the state has been drawn.
            holder.downloadedSpeed.setText(R.string.tasks_manager_demo_status_pending);
        }

        @Override
        public void started(BaseDownloadTask task) {
            super.started(task);
            Log.d(TAG, "zzz started:" + task.getId());
            DownloadListItemAdapter.DownloadListItemViewHolder holder = getHolderForTask(task);
            if (holder == null) return;
            // Started only updates the speed text; progress and status stay as pending drew them.
            holder.downloadedSpeed.setText("连接中...");
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            Log.d(TAG, "zzz connected:" + task.getId());
            DownloadListItemAdapter.DownloadListItemViewHolder holder = getHolderForTask(task);
            if (holder == null) return;
            // Redraws the row with connected status and the byte counts known at connection, then
            // sets the connected label.
            holder.showDownloadingState(holder, FileDownloadStatus.connected, soFarBytes, totalBytes, task.getId());
            holder.downloadedSpeed.setText(R.string.tasks_manager_demo_status_connected);
        }

        @Override
        public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            super.progress(task,soFarBytes,totalBytes);
            DownloadListItemAdapter.DownloadListItemViewHolder holder = getHolderForTask(task);
            Log.d(TAG, "zwb progress:" + task.getId() + " " + soFarBytes + "/" + totalBytes + " tag=" + holder);
            if(holder == null)
                return;
            // Progress fires repeatedly, and each call redraws the row with the new byte counts.
            holder.showDownloadingState(holder,FileDownloadStatus.progress,soFarBytes,totalBytes,task.getId());
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            Log.d(TAG, "zzz error:" + task.getId());
            // Error, pause and completion all end the run, so each drops the task from the
            // manager's running set, with or without a row shown; pending, started, connected and
            // progress do not.
            DownloadTaskManager.getInstance().removeRunningTask(task.getId());
            DownloadListItemAdapter.DownloadListItemViewHolder holder = getHolderForTask(task);
            if (holder == null) return;
            // This callback carries no byte counts, so the row is drawn with the large-file counts
            // read from the task before the error itself is shown.
            holder.showNotDownloadedState(holder, FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes(), task.getId());
            holder.showError(e);
        }

        @Override
        public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            Log.d(TAG, "zzz paused:" + task.getId());
            DownloadTaskManager.getInstance().removeRunningTask(task.getId());
            DownloadListItemAdapter.DownloadListItemViewHolder holder = getHolderForTask(task);
            if (holder == null) return;

            // Draws the row in its not-downloaded look with paused status and the counts reached
            // so far, then sets the paused text.
            holder.showNotDownloadedState(holder, FileDownloadStatus.paused, soFarBytes, totalBytes, task.getId());
            holder.downloadedSpeed.setText("已暂停");
        }

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            Log.d(TAG, "zzz completed:"+"tStatus = " + task.getStatus() + ";task.getSmallFileTotalBytes() =" +task.getSmallFileTotalBytes());
            DownloadTaskManager.getInstance().removeRunningTask(task.getId());
            DownloadListItemAdapter.DownloadListItemViewHolder holder = getHolderForTask(task);
            if(holder==null){
                Log.d(TAG, "zzz completed-->tag == null!");
                return;
            }
            // The completed size comes from getSmallFileTotalBytes. The row's icon is then loaded
            // from the file at the task path, using the MIME type the manager holds for that id.
            holder.showDownloadedState(holder,task.getSmallFileTotalBytes());
            holder.loadFileIcon(holder, task.getPath(), DownloadTaskManager.getInstance().getMimeTypeById(task.getId()));
        }
    };


    @Override
    public void onDestroy() {
        // The adapter is reset and dropped first, so a refresh posted through refreshAdapter finds
        // null and does nothing. Unregistering from the manager stops it from calling into this
        // finished activity.
        if(adapter!=null){
            adapter.reset();
            adapter = null;
        }
        super.onDestroy();
        DownloadTaskManager.getInstance().setActivity(null);
        DownloadTaskManager.getInstance().getNotifier().setListener(null);
    }

    @BindView(R.id.delete_download_lt) LinearLayout downloadDelete;
    @BindView(R.id.restart_download_lt) LinearLayout downloadRestart;
    @BindView(R.id.download_bottom) LinearLayout downloadBottombar;

    /**
     * Delete and restart both copy the selected positions into an array, return when nothing is
     * selected, and sort the positions ascending so later loops can walk from the highest position
     * down. The select-all box selects or clears every row and keeps the bottom bar shown.
     */
    @Override
    public void onClick(View v) {
        Integer[] copiedArray;
        switch (v.getId()){
            case R.id.delete_download_lt:
                copiedArray = adapter.getSelectedPositions().toArray(new Integer[0]);
                if(copiedArray.length == 0){
                    return;
                }
                // For example, selections {4, 1, 3} become [1, 3, 4].
                Arrays.sort(copiedArray);
                showDeleteDialog(copiedArray);
                break;
            case R.id.restart_download_lt:
                copiedArray = adapter.getSelectedPositions().toArray(new Integer[0]);
                if(copiedArray.length == 0){
                    return;
                }
                Arrays.sort(copiedArray);
                // 重新下载
                showRestartDialog(copiedArray);
                break;
            case R.id.topbar_right_cb:
                boolean isChecked = mTitleBarRightCb.isChecked();
                Log.e(TAG, "1-isChecked = " + isChecked);
                if (isChecked) {
                    adapter.selectAll();
                } else {
                    adapter.clearSelection();
                }
                showBottomBar();
                break;
        }
    }

    /**
     * Shows the bottom shadow at half alpha or hides it. It returns early when the shadow is
     * already in the requested state, so repeated calls from animation starts and ends change
     * nothing.
     */
    private void setBottomShadowVisible(boolean show) {
        if (show) {
            if (bottom_shadow.getVisibility() == View.VISIBLE) {
                return;
            } else {
                bottom_shadow.setVisibility(View.VISIBLE);
                bottom_shadow.setAlpha(0.5f);
            }
        } else {
            if (bottom_shadow.getVisibility() == View.GONE) {
                return;
            } else {
                bottom_shadow.setVisibility(View.GONE);
            }
        }
    }

    @BindView(R.id.bottom_shadow) View bottom_shadow;
    @BindView(R.id.top_shadow) View top_shadow;

    @BindView(R.id.downloading_list) FrameLayout download_list;

    /**
     * Slides the bar up from bottomBarHeight below its place to 0 while fading it in over 150 ms;
     * the shadow appears as the slide starts. Returns at once when the bar is already visible, so
     * calling it again, as select-all does, starts no second animation.
     */
    public void showBottomBar() {

        if(downloadBottombar.getVisibility()==View.VISIBLE){
                return;
        }
        downloadBottombar.setVisibility(View.VISIBLE);
        //slide in
        Log.e("jondytest", "height = " + bottomBarHeight);
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(downloadBottombar, "translationY",
                bottomBarHeight, 0.0f);
        slideIn.setInterpolator(new AccelerateDecelerateInterpolator());
        // On each frame, BarSlideUpdater grows the list's bottom margin as the bar rises.
        slideIn.addUpdateListener(new BarSlideUpdater());
        slideIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setBottomShadowVisible(true);
            }
        });
        ObjectAnimator fadeIn =  ObjectAnimator.ofFloat(downloadBottombar, "alpha", 0.0f, 1.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(slideIn, fadeIn);
        animSet.setDuration(150).start();
    }

    /**
     * The reverse of showBottomBar: slides the bar down by bottomBarHeight and fades it out over
     * 150 ms. The bar is set GONE and the shadow hidden only when the slide ends.
     */
    public void hideBottomBar() {

        if(downloadBottombar.getVisibility()==View.GONE){
            return;
        }

        Log.w("jondytest", "height = " + bottomBarHeight);
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(downloadBottombar, "translationY",
                0.0f, bottomBarHeight);
        slideOut.setInterpolator(new DecelerateInterpolator());
        slideOut.addUpdateListener(new BarSlideUpdater());
        slideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                downloadBottombar.setVisibility(View.GONE);
                setBottomShadowVisible(false);
            }
        });
        final ObjectAnimator fadeOut =  ObjectAnimator.ofFloat(downloadBottombar, "alpha", 1.0f, 0.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(slideOut,fadeOut);
        animSet.setDuration(150);
        animSet.start();
    }


    /**
     * The dialog text counts the adapter's current selection, while the buttons act on the sorted
     * positions passed in. The delete-files checkbox starts checked, so by default local files are
     * removed too.
     */
    public void showDeleteDialog(Integer[] selectesIndex) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.download_delete_dialog, null);
        ((TextView) dialogView.findViewById(R.id.delete_dialog_num_tv))
                .setText(context.getString(R.string.download_delete_title, ""
                        + adapter.getSelectedPositions().size()));
        deleteFileCheckBox = dialogView.findViewById(R.id.delete_dialog_cb);
        deleteFileCheckBox.setChecked(true);

        CustomAlertDialog.Builder builder = CustomAlertDialog.createBuilder(context);
        builder.setTitleResId(R.string.download_delete_dialog_title).setCustomView(dialogView)
                .setNegativeButtonResId(R.string.setting_cancel, (dialog, which) -> onDeleteCancel(dialog, which))
                .setPositiveButtonResId(R.string.setting_confirm, (dialog, which) -> onDeleteConfirm(selectesIndex, dialog, which));
        builder.show();

    }

    /**
     * Cancel leaves the tasks untouched but still leaves select mode and hides the bar.
     */
    private void onDeleteCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        exitEditMode();
        hideBottomBar();
    }

    /**
     * The checkbox is read at confirm time, after the user has had the chance to change it.
     */
    private void onDeleteConfirm(Integer[] selectesIndex, DialogInterface dialog, int which) {
        dialog.dismiss();
        removeSelectedTasks(selectesIndex, deleteFileCheckBox.isChecked());
        exitEditMode();
        hideBottomBar();
    }

    /**
     * When DownloadModule reports a mobile connection, a second paragraph with the network prompt
     * is added after a blank line.
     */
    public void showRestartDialog(Integer[] selectesIndex){
        String summary = context.getString(R.string.download_restart_content, ""
                + adapter.getSelectedPositions().size());
        if(DownloadModule.isMobileConnected(context)){
            summary += "\n\n" + context.getString(R.string.download_wifi_3g_switch_prompt);
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.download_restart_dialog, null);
        ((TextView) dialogView.findViewById(R.id.restart_dialog_num_tv))
                .setText(summary);

        CustomAlertDialog.Builder builder = CustomAlertDialog.createBuilder(context);
        builder.setTitleResId(R.string.download_restart_dialog_title).setCustomView(dialogView)
                .setNegativeButtonResId(R.string.setting_cancel, (dialog, which) -> onRestartCancel(dialog, which))
                .setPositiveButtonResId(R.string.setting_confirm, (dialog, which) -> onRestartConfirm(selectesIndex, dialog, which));
        builder.show();
    }

    private void onRestartCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        exitEditMode();
        hideBottomBar();
    }

    /**
     * Files are removed before the tasks start again, so the finished file at each path, or its
     * .temp partial when no finished file exists, is gone by then.
     */
    private void onRestartConfirm(Integer[] selectesIndex, DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteTaskFiles(selectesIndex);
        restartTasks(selectesIndex);
        exitEditMode();
        hideBottomBar();
    }

    private void deleteTaskFiles(Integer[] selectesIndex) {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        String path;
        // Reads each selected task's path and deletes its local file, or its ".temp" partial,
        // unconditionally before the tasks are started again in restartTasks.
        for (int i = selectesIndex.length - 1; i >= 0; i--) {
            path = manager.getTaskAt(selectesIndex[i]).getPath();
            deleteLocalFile(true, path);
        }
    }

    /**
     * Starts every selected task again; positions that no longer resolve to a task are skipped.
     */
    private void restartTasks(Integer[] selectesIndex) {
        DownloadTaskInfo task;
        for (int i = 0, len = selectesIndex.length; i < len; i++) {
            // Positions are read in ascending order; nothing is removed here, so the order does
            // not change which task each position names.
            task = DownloadTaskManager.getInstance().getTaskAt(selectesIndex[i]);
            if (task != null)
                DownloadTaskManager.getInstance().startTask(task);
        }
    }

    /**
     * Walks the sorted positions from the highest down, so removing one task by index never shifts
     * the positions still to be handled; for example, [1, 3, 4] removes 4, then 3, then 1, and
     * each index stays valid. For each position, the task is deleted by id and removed by index,
     * its file is deleted when isDelete is set, and its notification, keyed by the id as an int,
     * is cancelled.
     */
    private void removeSelectedTasks(Integer[] selectesIndex, boolean isDelete) {
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        Integer index;

        for (int i = selectesIndex.length - 1; i >= 0; i--) {
            index = selectesIndex[i];
            Log.e(TAG, "SelectesIndex -> pos :" + index);
            // Id and path are read before the task is removed, because afterwards that index names
            // another task or none.
            Long taskId = manager.getTaskAt(index).getId();
            String path = manager.getTaskAt(index).getPath();

            manager.deleteTask(taskId);
            manager.removeTaskAt(index);

            deleteLocalFile(isDelete, path);
            notifyMgr.cancel(taskId.intValue());
        }

    }

    /**
     * Does nothing unless isDelete is set. It then deletes the file at path, or, only when that
     * file is absent, the same path with a .temp suffix. The results of delete are ignored.
     */
    private void deleteLocalFile(boolean isDelete, String path){
        if(isDelete){
            File f = new File(path);
            if(f.exists()){
                f.delete();
            } else {
                File tmpFile = new File(path + ".temp");
                if(tmpFile.exists()){
                    tmpFile.delete();
                }
            }
        }
    }

    /**
     * The title-bar back button first leaves select mode; only outside select mode does it close
     * the screen.
     */
    @OnClick(R.id.title_back_layout)
    public void onBack(View v){
        if(adapter.isSelectMode()){
            // 退出多选模式
            exitEditMode();
            hideBottomBar();
        } else {
            finish();
        }
    }

    /**
     * The back key mirrors onBack: in select mode the event is consumed and the screen stays;
     * otherwise the activity finishes. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter.isSelectMode()) {
                exitEditMode();
                hideBottomBar();
                return true;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the selection and restores the plain title and hidden select-all controls. It does
     * not touch the bottom bar, so each caller also calls hideBottomBar.
     */
    private void exitEditMode(){
        adapter.setSelectMode(false);
        adapter. clearSelection();
        title.setText(R.string.menu_download_manager);
        mActionBarRightRl1.setVisibility(View.GONE);
        mTitleBarRightCb.setVisibility(View.GONE);
    }

    /**
     * Keeps the list just above the bar during either slide by setting the margin to
     * bottomBarHeight minus the current translation. For example, with a 120 px bar at translation
     * 30 the margin is 90; fully shown (translation 0) gives 120, and fully hidden gives 0.
     */
    private class BarSlideUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            int bottomMargin = bottomBarHeight - value.intValue();
            downloadListLayoutParams.bottomMargin = bottomMargin;
            download_list.setLayoutParams(downloadListLayoutParams);
        }
    }

}
