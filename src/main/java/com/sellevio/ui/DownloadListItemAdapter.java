/*
 * Shows the download tasks held by the DownloadTaskManager singleton as RecyclerView rows, and
 * turns taps on a row into pause, resume or detail actions. The adapter keeps no task list:
 * getItemCount and onBindViewHolder read the manager by position, and each bind stores the task id
 * and position in the holder and hands the holder to the manager. A row's look follows the status
 * the manager reports, switching between a downloading section with a progress bar and a
 * downloaded section with a size and an info button. A separate select mode, driven by the
 * drag-select library, swaps the action buttons for selected or unselected marks kept as a list of
 * positions, with counts reported to the OnItemActionListener.
 */
package com.sellevio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.sellevio.DownloadModule;
import com.sellevio.data.DownloadTaskInfo;
import com.sellevio.data.DownloadTaskManager;
import com.quatatec.browser.R;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadListItemAdapter extends RecyclerView.Adapter<DownloadListItemAdapter.DownloadListItemViewHolder> implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {
    /**
     * Shared by every row for the thumbnails loaded in loadFileIcon. Decoded bitmaps are cached in
     * memory only, scaled exactly to the view and drawn with corners rounded by 20 pixels.
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
            .build();

    private final String logTag = "DownloadListItemAdapter";

    /**
     * Used to inflate the details dialog, to build both dialogs, to read the path labels and to
     * check the network type before a download starts.
     */
    private Context context;
    /**
     * May be null. Every callback site checks for that before calling.
     */
    private OnItemActionListener listener;
    /**
     * Adapter positions of the selected rows, in the order they were chosen. Each add path checks
     * contains first, so a position appears at most once. Entries are positions, not task ids, so
     * they refer to whatever task sits at that index.
     */
    private final List<Integer> selectedPositions;
    /**
     * Read while binding to hide the status and info buttons. setSelectMode only stores the flag,
     * so rows already on screen change only when they are bound again.
     */
    private boolean selectMode = false;

    public DownloadListItemAdapter(Context context, OnItemActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedPositions = new ArrayList<>();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @NonNull
    @Override
    public DownloadListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_file_items,parent,false);
        return new DownloadListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadListItemViewHolder holder, int position) {
        // The position indexes the manager's task list directly, the same list getItemCount
        // counts.
        DownloadTaskInfo downloadTaskInfo = DownloadTaskManager.getInstance().getTaskAt(position);

        //bindview
        Log.e(logTag, "zwb position=" + position + " modelId=" + downloadTaskInfo.getId());
        // The stored modelId and position are what onClick, resumeDownload and pauseDownload later
        // use, so they always describe this holder's most recent bind.
        holder.bindPosition(downloadTaskInfo.getIntId(), position);
        DownloadTaskManager.getInstance().attachViewHolder(holder.modelId, holder);
        // All three clickable views carry the holder as their tag. onClick ignores a view whose
        // tag is null, and onLongClick casts the tag back to the holder.
        holder.itemView.setTag(holder);
        holder.download_status_lt.setTag(holder);
        holder.download_info_lt.setTag(holder);
        holder.downloadingFileName.setText(downloadTaskInfo.getName());
        holder.downloadedFileName.setText(downloadTaskInfo.getName());
        holder.download_info_lt.setEnabled(true);
        holder.download_status_lt.setEnabled(true);
        // A thumbnail still loading for this view's earlier row must not land on this one.
        ImageLoader.getInstance().cancelDisplayTask(holder.downloadFileIcon);
        holder.downloadFileIcon.setImageResource(iconForMimeType(downloadTaskInfo.getMimeType()));
        // In select mode both action layouts are hidden and exactly one of the two marks is shown.
        // Outside select mode the info layout is hidden here too; only the completed branch below
        // shows it again, through showDownloadedState.
        if (selectMode) {
            holder.download_info_lt.setVisibility(View.GONE);
            holder.download_status_lt.setVisibility(View.GONE);
            // Selection is looked up by position, matching what toggleSelection and setSelected(int,
            // boolean) store.
            if (selectedPositions.contains(position)) {
                holder.download_unselected_lt.setVisibility(View.GONE);
                holder.download_selected_lt.setVisibility(View.VISIBLE);
            } else {
                holder.download_selected_lt.setVisibility(View.GONE);
                holder.download_unselected_lt.setVisibility(View.VISIBLE);
            }
        } else {
            holder.download_status_lt.setVisibility(View.VISIBLE);
            holder.download_selected_lt.setVisibility(View.GONE);
            holder.download_unselected_lt.setVisibility(View.GONE);
            holder.download_info_lt.setVisibility(View.GONE);
        }
        //update statusBtn
        //assign the status imageview of the item in the downloading/download_paused/download_completed tab
        if (DownloadTaskManager.getInstance().isServiceRunning()) {
            // The cases below and handleStatusClick both branch on this status.
            int status = DownloadTaskManager.getInstance().getStatus(downloadTaskInfo.getIntId(), downloadTaskInfo.getPath());
            Log.i(logTag, "assignItemUI--status =" + status);
            switch (status) {
                // A warn status leaves the row as the lines above set it.
                case FileDownloadStatus.warn: {
                    // nothing to update for this status
                    break;
                }
                // These four statuses count as active. They show the downloading section with the
                // manager's byte counts and speed.
                case FileDownloadStatus.pending:  //downloading
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                case FileDownloadStatus.started: {
                    holder.showDownloadingState(holder, status, DownloadTaskManager.getInstance().getSoFarBytes(downloadTaskInfo.getIntId()),
                            DownloadTaskManager.getInstance().getTotalBytes(downloadTaskInfo.getIntId()), downloadTaskInfo.getIntId());
                    break;
                }
                case FileDownloadStatus.completed: {  //download-completed
                    long totalsize = DownloadTaskManager.getInstance().getTotalBytes(downloadTaskInfo.getIntId());
                    // A total of zero or less falls back to getStoredTotal, so a finished task is
                    // not shown as 0.00B.
                    if (totalsize <= 0) {
                        totalsize = DownloadTaskManager.getInstance().getStoredTotal(downloadTaskInfo.getIntId());
                    }
                    Log.w(logTag, "assignItemUI-completed--totalsize =" + totalsize);
                    holder.showDownloadedState(holder, totalsize);
                    // Thumbnails are loaded only for completed tasks, after the section switch.
                    holder.loadFileIcon(holder, downloadTaskInfo.getPath(), downloadTaskInfo.getMimeType());
                    break;
                }
                default: {    //download-paused and others
                    Log.e(logTag, "assignItemUI--default status =" + status);
                    // Only when neither the target file nor the path derived by getTempPath exists is
                    // progress shown as 0/0. Otherwise the manager's byte counts are kept.
                    if (!(new File(downloadTaskInfo.getPath()).exists()) && !(new File(FileDownloadUtils.getTempPath(downloadTaskInfo.getPath())).exists())) {
                        holder.showNotDownloadedState(holder, status, 0, 0, downloadTaskInfo.getIntId());
                    } else {
                        holder.showNotDownloadedState(holder, status, DownloadTaskManager.getInstance().getSoFarBytes(downloadTaskInfo.getIntId()), DownloadTaskManager.getInstance().getTotalBytes(downloadTaskInfo.getIntId()),
                                downloadTaskInfo.getIntId());
                    }
                    break;
                }
            }
        } else {
            // Without the service no status is read. Only the action button is disabled, and the
            // other state views are not updated.
            holder.startOrPauseAction.setEnabled(false);
        }
    }

    /**
     * Picks the placeholder icon from the MIME type's top-level prefix. For example "video/mp4"
     * gives the video icon, while null or empty gives the unknown icon. The APK type is matched by
     * suffix. Comparisons are case-sensitive, so "Video/mp4" falls through to the unknown icon.
     */
    private int iconForMimeType(String mimeType) {
        int resId = R.drawable.ic_download_filetype_unknown;
        if (mimeType == null || mimeType.isEmpty()) {
            return resId;
        }

        if (mimeType.startsWith("audio/")) {
            resId = R.drawable.ic_download_filetype_music;
        } else if (mimeType.startsWith("video/")) {
            resId = R.drawable.ic_download_filetype_video;
        } else if (mimeType.startsWith("image/")) {
            resId = R.drawable.ic_download_filetype_image;
        } else if (mimeType.startsWith("text/")) {
            resId = R.drawable.ic_download_filetype_txt;
        } else if (mimeType.endsWith("application/vnd.android.package-archive")) {
            resId = R.drawable.ic_download_filetype_app;
        }

        return resId;
    }


    @Override
    public int getItemCount() {
        // The count comes straight from the manager; the adapter keeps no copy of its own.
        return DownloadTaskManager.getInstance().getTaskCount();
    }

    public interface OnItemActionListener {
        //click listener
        void onItemClick(int position, DownloadTaskInfo downloadTaskInfo);

        //long click listener
        void onItemLongClick(int position, DownloadListItemViewHolder holder);

        //update selected count when the selection changed
        void onSelectionCountChanged(int count);
    }

    /**
     * Holds the row's views and the ids of the task it was last bound to. It handles clicks on the
     * row, the status button and the info button. Its public show methods redraw the row for a
     * given download state.
     */
    public class DownloadListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        /**
         * Set by bindPosition. After items are inserted or removed it can differ from
         * getAdapterPosition, which the listener callbacks use, until the next bind.
         */
        public int position;        //current position
        public int modelId;         //the id of download model

        private final String holderTag = "DownloadViewHolder";

        @BindView(R.id.downloading_filename)
        TextView downloadingFileName;
        @BindView(R.id.downloading_info)
        TextView downloadingCurSize;
        @BindView(R.id.downloaded_filename)
        TextView downloadedFileName;
        @BindView(R.id.downloading_speed)
        TextView downloadedSpeed;
        @BindView(R.id.downloaded_size)
        TextView downloadedTotalSize;
        @BindView(R.id.downloading_progress)
        ProgressBar downloadProgressBar;
        @BindView(R.id.downloading_status)
        ImageView startOrPauseAction;
        @BindView(R.id.downloading_file_middle)
        RelativeLayout downloadingMid;
        @BindView(R.id.downloaded_file_mid)
        RelativeLayout downloadedMid;
        @BindView(R.id.downloaded_info)
        ImageView downloadFileInfo;
        @BindView(R.id.downloading_icon)
        ImageView downloadFileIcon;
        @BindView(R.id.download_selected)
        ImageView downloadSelected;
        @BindView(R.id.download_unselected)
        ImageView downloadUnselected;
        @BindView(R.id.download_status_lt)
        LinearLayout download_status_lt;
        @BindView(R.id.download_selected_lt)
        LinearLayout download_selected_lt;
        @BindView(R.id.download_unselected_lt)
        LinearLayout download_unselected_lt;
        @BindView(R.id.download_info_lt)
        LinearLayout download_info_lt;

        public DownloadListItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindView fields through the ViewBinding class. This must come before the
            // listener lines below, because the layout fields are null until then.
            ButterKnife.bind(this, this.itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Only these two layouts and the row itself get click listeners; onClick tells them
            // apart by view id.
            download_status_lt.setOnClickListener(this);
            download_info_lt.setOnClickListener(this);
        }

        public void bindPosition(int modelId, int pos) {
            this.modelId = modelId;
            position = pos;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (v.getTag() == null) {
                return;
            }
            // The holder comes from the tag set in onBindViewHolder. The task is reloaded by the
            // stored position through loadTask.
            DownloadListItemViewHolder holder = (DownloadListItemViewHolder) v.getTag();
            DownloadTaskInfo downloadTaskInfo = DownloadTaskManager.getInstance().loadTask(holder.position);
            switch (id) {
                case R.id.download_status_lt: {
                    handleStatusClick(holder, downloadTaskInfo);
                    break;
                }
                case R.id.download_info_lt: {
                    showDetailsDialog(downloadTaskInfo);
                    break;
                }
                // Any other id, which in practice is the row itself, goes to the listener with the
                // live adapter position.
                default: {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition(), downloadTaskInfo);
                    }
                    Log.e(holderTag, "restart->pos = " + getAdapterPosition() + " ;holder.pos ="
                            + holder.position + " ;holder =" + holder);
                    break;
                }
            }

        }

        /**
         * long click listener when the item be long pressed
         *
         * @param v long-pressed view
         * @return always true, the long click is consumed
         */
        @Override
        public boolean onLongClick(View v) {
            // Only the row view has a long-click listener, so this tag is the holder stored on the
            // row in onBindViewHolder.
            DownloadListItemViewHolder holder = (DownloadListItemViewHolder) v.getTag();
            if (listener != null) {
                listener.onItemLongClick(getAdapterPosition(), holder);
            }
            Log.e(holderTag, "restart->pos" + getAdapterPosition() + " ;holder.pos ="
                    + holder.position + " ;holder =" + holder);
            return true;
        }

        /**
         * when the item need be changed to the downloading state
         *
         * @param holder viewholder
         * @param status status of downloading task
         * @param soFar  bytes downloaded
         * @param total  total bytes
         * @param modelId the logic id of download model
         */
        public void showDownloadingState(DownloadListItemViewHolder holder, int status, long soFar, long total, int modelId) {
            Log.e(holderTag, "zzz updateDownloading: sofar = " + soFar + " ;total =" + total);
            if (holder.downloadingMid.getVisibility() != View.VISIBLE) {
                holder.downloadingMid.setVisibility(View.VISIBLE);
            }
            if (holder.downloadedMid.getVisibility() != View.GONE) {
                holder.downloadedMid.setVisibility(View.GONE);
            }
            // The division is done in float, so a total of 0 does not throw. If soFar is also 0
            // the result is NaN, which the int cast below turns into 0. For example, 512 of 2048
            // bytes gives 0.25, which becomes 25 of 100.
            float progress = (float) soFar / total;
            if (holder.downloadProgressBar.getVisibility() != View.VISIBLE) {
                holder.downloadProgressBar.setVisibility(View.VISIBLE);
            }
            holder.downloadProgressBar.setMax(100);
            holder.downloadProgressBar.setProgress((int) (progress * 100));
            updateSizeText(holder, soFar, total, DownloadTaskManager.getInstance().getSpeed(modelId));
            // The switch has no cases, so every active status is drawn the same way, with the
            // pause icon set next.
            switch (status) {
                default: {
                    break;
                }
            }
            holder.startOrPauseAction.setImageResource(R.drawable.ic_download_pause);
        }

        /**
         * make item be normal state and show the soFar progress
         *
         * @param holder viewholder
         * @param status status of downloading task
         * @param soFar  bytes downloaded
         * @param total  total bytes
         * @param modelId the logic id of download model
         */
        public void showNotDownloadedState(DownloadListItemViewHolder holder, int status, long soFar, long total, int modelId) {
            Log.e(holderTag, "zzz updateNotDownloaded: sofar = " + soFar + " ;total =" + total + " ;status =" + status);
            if (holder.downloadingMid.getVisibility() != View.VISIBLE) {
                holder.downloadingMid.setVisibility(View.VISIBLE);
            }
            if (holder.downloadedMid.getVisibility() != View.GONE) {
                holder.downloadedMid.setVisibility(View.GONE);
            }
            // Partial progress is shown only when both counts are positive. Otherwise the max
            // becomes 1 and progress 0, an empty bar; this is also how the 0/0 case from
            // onBindViewHolder is shown when no file exists.
            if (soFar > 0 && total > 0) {
                holder.downloadProgressBar.setMax(100);
                float progress = (float) soFar / total;
                holder.downloadProgressBar.setProgress((int) (progress * 100));

            } else {
                holder.downloadProgressBar.setMax(1);
                holder.downloadProgressBar.setProgress(0);
            }
            updateSizeText(holder, soFar, total, DownloadTaskManager.getInstance().getSpeed(modelId));
            switch (status) {
                // Only paused forces the bar visible. Other statuses keep whatever visibility the
                // bar already had.
                case FileDownloadStatus.paused: {
                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    break;
                }
            }
            holder.startOrPauseAction.setImageResource(R.drawable.ic_filedownload);
        }

        /**
         * update task info of item in downloading/completed/paused state
         *
         * @param holder viewholder
         * @param soFar  bytes downloaded
         * @param total  total bytes
         * @param speed  downloading speed
         */
        public void updateSizeText(DownloadListItemViewHolder holder, long soFar, long total, long speed) {
            // A negative total leaves both text views with whatever they already showed. A
            // negative soFar is shown as 0.
            if (total < 0) {
                return;
            }
            if (soFar < 0) {
                soFar = 0;
            }
            holder.downloadingCurSize.setText(String.format("%s/%s", formatSize(soFar), formatSize(total)));
            // Speed is multiplied by 1024 before formatting. For example, a speed of 3 becomes
            // 3072, which formats as "3.00KB/s".
            holder.downloadedSpeed.setText(String.format("%s/s", formatSize(speed * 1024)));
        }

        /**
         * loading file icon for the item
         *
         * @param holder   viewholder
         * @param filePath file path
         * @param mimeType file mimetype
         */
        public void loadFileIcon(DownloadListItemViewHolder holder, String filePath, String mimeType) {
            if (mimeType != null && mimeType.equals("application/vnd.android.package-archive")) {
                //apk type
                ImageLoader.getInstance().displayImage("apk://" + filePath, holder.downloadFileIcon, displayOptions);
            } else if (mimeType != null && mimeType.startsWith("image/")) {
                //picture type
                ImageLoader.getInstance().displayImage("file://" + filePath, holder.downloadFileIcon, displayOptions);
            } else if (mimeType != null && mimeType.startsWith("video/")) {
                //video type
                ImageLoader.getInstance().displayImage("file://" + filePath, holder.downloadFileIcon, displayOptions);
            } else {
                // Cancelling the view's display task comes before setting the placeholder, so that a
                // load started for a previous binding of this recycled view cannot overwrite the
                // placeholder.
                ImageLoader.getInstance().cancelDisplayTask(holder.downloadFileIcon);
                holder.downloadFileIcon.setImageResource(iconForMimeType(mimeType));
            }
        }

        /**
         * Switches the row to its downloaded section. The downloading section and the status
         * button are hidden, and the info button is shown unless select mode is on. The total is
         * shown through formatSize.
         */
        public void showDownloadedState(DownloadListItemViewHolder holder, long totalSize) {
            Log.e(holderTag, "zzz updateDownloaded: total = " + totalSize);
            holder.downloadingMid.setVisibility(View.GONE);
            holder.download_status_lt.setVisibility(View.GONE);
            if (selectMode) {
                holder.download_info_lt.setVisibility(View.GONE);
            } else {
                holder.download_info_lt.setVisibility(View.VISIBLE);
            }
            holder.downloadedMid.setVisibility(View.VISIBLE);
            holder.downloadedTotalSize.setText(formatSize(totalSize));
        }

        /**
         * set error in task
         *
         * @param throwable target throwable of error
         */
        public void showError(Throwable throwable) {
            // The error message replaces the speed text. The size text and the progress bar are
            // left as they were.
            Log.e(holderTag, "zzz setError: error = " + throwable);
            downloadedSpeed.setText(throwable.getMessage());
        }
    }

    /**
     * Reads the status again instead of relying on what the row shows. Paused, error, invalid and
     * retry start the task, and the four active statuses pause it. Completed restarts the task
     * only when the file at its path is gone. Warn and any other status do nothing.
     */
    private void handleStatusClick(DownloadListItemViewHolder holder, DownloadTaskInfo task) {
        int status = DownloadTaskManager.getInstance().getStatus(task.getIntId(), task.getPath());
        Log.w(logTag, "assignOnclick-onDownloadStatusChanged-status =" + status);
        switch (status) {
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
            case FileDownloadStatus.INVALID_STATUS:
            case FileDownloadStatus.retry:
                startDownload(holder);
                break;
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.started:
                pauseDownload(holder);
                break;
            case FileDownloadStatus.completed:
                if (!(new File(task.getPath()).exists())) {
                    startDownload(holder);
                }
                break;
            default:
                break;
        }
    }

    private void pauseDownload(DownloadListItemViewHolder holder) {
        FileDownloader.getImpl().pause(holder.modelId);
        // The icon switches to the download icon at once, without waiting for the downloader to
        // report the pause.
        setActionIcon(holder, R.drawable.ic_filedownload);
    }

    /**
     * On a mobile network the download waits for the user to confirm in a dialog. The cancel
     * button has no listener, so nothing starts from it. On any other network the task resumes at
     * once.
     */
    private void startDownload(DownloadListItemViewHolder holder) {
        if (DownloadModule.isMobileNetwork(context)) {
            CustomAlertDialog.Builder builder = CustomAlertDialog.createBuilder(context);
            builder.setTitleResId(R.string.pause_title)
                    .setMessageResId(R.string.download_wifi_3g_switch_prompt)
                    .setNegativeButtonResId(R.string.setting_cancel, null)
                    .setPositiveButtonResId(R.string.ok, (dialog, which) -> onConfirmDownload(holder, dialog, which));
            builder.show();
        } else {
            resumeDownload(holder);
        }
    }

    private void onConfirmDownload(DownloadListItemViewHolder holder, DialogInterface dialog, int which) {
        // The dialog is closed before the download starts.
        dialog.dismiss();
        resumeDownload(holder);
    }

    /**
     * Looks the task up by the holder's stored position, not by modelId. It then starts the task,
     * registers the holder with the manager again under modelId and shows the pause icon.
     */
    private void resumeDownload(DownloadListItemViewHolder holder) {
        DownloadTaskInfo downloadTaskInfo = DownloadTaskManager.getInstance().getTaskAt(holder.position);
        DownloadTaskManager.getInstance().startTask(downloadTaskInfo);
        DownloadTaskManager.getInstance().attachViewHolder(holder.modelId, holder);
        setActionIcon(holder, R.drawable.ic_download_pause);
    }

    private void setActionIcon(DownloadListItemViewHolder holder, int resId) {
        holder.startOrPauseAction.setImageResource(resId);
    }

    private void showDetailsDialog(DownloadTaskInfo downloadTaskInfo) {
        // Inflated without a parent, because the dialog takes it as its custom view. The dialog
        // closes on an outside touch, and its confirm button has no listener.
        View view = LayoutInflater.from(context).inflate(R.layout.download_info_details, null);
        fillDetailsView(view, downloadTaskInfo);

        CustomAlertDialog.Builder builder = CustomAlertDialog.createBuilder(context);
        builder.setTitleResId(R.string.download_info_title).setCustomView(view).setCanceledOnTouchOutsideValue(true).setPositiveButtonResId(R.string.setting_confirm, null);
        builder.show();
    }

    private void fillDetailsView(View detail, DownloadTaskInfo downloadTaskInfo) {
        // Each of these ids must exist in the details layout, because the views are used without
        // null checks below.
        TextView fileName = detail.findViewById(R.id.file_name_tv);
        TextView fileDate = detail.findViewById(R.id.file_time_tv);
        TextView fileSize = detail.findViewById(R.id.file_size_tv);
        TextView filePath = detail.findViewById(R.id.file_path_tv);
        TextView fileLink = detail.findViewById(R.id.file_link_tv);
        fileName.setText(downloadTaskInfo.getName());
        fileDate.setText(formatDate(downloadTaskInfo.getCreatedAt()));
        fileSize.setText(formatSize(downloadTaskInfo.getTotal()));
        filePath.setText(formatFilePath(downloadTaskInfo.getPath()));
        fileLink.setText(downloadTaskInfo.getUrl());
    }

    private String formatDate(Date date) {
        // Formats as year/month/day with 24-hour time, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.applyPattern("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Uses binary units and a strict greater-than test. So exactly 1024 bytes stays "1024.00B",
     * and 1536 becomes "1.50KB". Scaled values use DecimalFormat "#.00", bytes use %.2f, and both
     * follow the default locale.
     */
    private String formatSize(long totalBytes) {
        String unit;
        double size = totalBytes * 1.0;
        if (totalBytes > (1024 * 1024 * 1024)) {//GB
            unit = "GB";
            size /= (1024 * 1024 * 1024);
        } else if (totalBytes > (1024 * 1024)) {//MB
            unit = "MB";
            size /= (1024 * 1024);
        } else if (totalBytes > 1024) {//KB
            unit = "KB";
            size /= 1024;
        } else {
            unit = "B";
            return String.format("%.2f", size) + unit;
        }
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(size) + unit;
    }

    /**
     * Replaces the volume prefix with a localized label. A path under /storage/emulated/0/ keeps
     * what follows those 20 characters and gets the phone label. Any other path drops everything
     * up to the first slash found from index 9 on; for /storage/X/Download/a.zip that is the slash
     * after X, leaving Download/a.zip. If there is no such slash, indexOf returns -1 and the whole
     * path follows the SD card label.
     */
    private String formatFilePath(String mPath) {
        if (mPath == null || mPath.isEmpty()) {
            return null;
        }

        String formatStr;
        if (mPath.startsWith("/storage/emulated/0/")) {
            formatStr = context.getResources().getString(R.string.download_path_phone) + File.separator + mPath.substring(20);
        } else {
            int sdIndex = mPath.indexOf("/", 9);
            formatStr = context.getResources().getString(R.string.download_path_sdcard) + File.separator + mPath.substring(sdIndex+1);
        }

        return formatStr;
    }

    public void reset() {
    }

    /**
     * Returns the live list, not a copy. Changes made through it bypass the notify calls and
     * listener callbacks.
     */
    List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    void clearSelection() {
        // When nothing is selected this returns without redrawing rows or calling the listener.
        if (selectedPositions.isEmpty()) {
            return;
        }

        selectedPositions.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionCountChanged(0);
        }
    }

    /**
     * Adds each position from 0 up to the item count that is not already present. It then redraws
     * all rows and reports the list's new size.
     */
    void selectAll() {
        final int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (!selectedPositions.contains(i)) {
                selectedPositions.add(i);
            }
        }

        notifyDataSetChanged();

        if (listener != null) {
            listener.onSelectionCountChanged(selectedPositions.size());
        }
    }

    void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            // Integer.valueOf makes remove work by value. remove(int) would instead drop the
            // element stored at that index of the list.
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedPositions.add(position);
        }

        // Only this row is rebound, which is enough to swap its selected and unselected marks.
        notifyItemChanged(position);

        if (listener != null) {
            listener.onSelectionCountChanged(selectedPositions.size());
        }
    }

    @Override
    public void setSelected(int index, boolean selected) {
        Log.d("MainAdapter", "setSelected(" + index + ", " + selected + ")");
        if (!selected) {
            selectedPositions.remove(Integer.valueOf(index));
        } else if (!selectedPositions.contains(index)) {
            selectedPositions.add(index);
        }

        notifyItemChanged(index);

        if (listener != null) {
            listener.onSelectionCountChanged(selectedPositions.size());
        }
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // You can disable certain positions from being selectable here
        return true;
    }
}
