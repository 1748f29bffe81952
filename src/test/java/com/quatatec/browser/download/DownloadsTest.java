/*
 * Runs the download flow end to end against a local HttpServer that serves BODY, with support for
 * Range requests. Tests start downloads from a page's download listener or from the task manager,
 * then work the downloads list, its dialogs and broadcasts, and compare the file that arrives with
 * BODY. Three fields steer the server: fail makes it answer 503, hold makes it send half of each
 * response until gate opens, and requests counts every hit. DownloadTaskManager is a process-wide
 * singleton, so setUp and tearDown both empty it, and tearDown first waits for task 0 to settle.
 */
package com.quatatec.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.db.DatabaseManager;
import com.db.gen.TasksModelDao;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.view.menu.MenuAdapter;
import com.quatatec.webview.impl.SunView;
import com.sellevio.DownloadIntentService;
import com.sellevio.DownloadModule;
import com.sellevio.data.DownloadTaskInfo;
import com.sellevio.data.DownloadTaskManager;
import com.sellevio.ui.DownloadListActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Downloads from a page and the downloads list, with f.bin served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Only its length matters to the server. Downloaded files are compared with it byte for byte.
     */
    private static final byte[] BODY = new byte[100000];
    /**
     * It opens once, from tearDown or from a test. Held responses wait on it for up to 10 seconds,
     * and after countDown every later await returns at once.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Set by the test thread and read by the server's pool threads, hence volatile.
     */
    private volatile boolean hold;
    private volatile boolean fail;
    private ExecutorService threads;
    private HttpServer server;
    private File downloads;
    private File file;

    @Before
    public void setUp() throws IOException {
        // Empties the singleton first, so a task left by an earlier test in this JVM cannot become
        // task 0 here.
        emptyTasks();
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file = new File(downloads, "f.bin");
        // The app's download directory is pointed at the public Downloads folder, so a page
        // download of f.bin lands at file.
        BrowserSettings.getInstance().appSettings.setDownloadDirectory(downloads.getPath());
        threads = Executors.newFixedThreadPool(4);
        // Port 0 lets the system choose a free port, which url() later reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(threads);
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        // the downloader's last callbacks land in this test, not in the next
        DownloadTaskManager tasks = DownloadTaskManager.getInstance();
        // Waits until no task is left or task 0 has a negative status. The tests reach -1 after
        // failure, -2 after a pause and -3 after finishing.
        waitFor(() -> tasks.getTaskCount() == 0 || tasks.getTaskAt(0).getStatus() < 0);
        // Releases any held response, so the server threads can complete before stop and
        // shutdownNow.
        gate.countDown();
        server.stop(0);
        threads.shutdownNow();
        emptyTasks();
    }

    /** The task list is the app's singleton: other tests in this JVM count on it. */
    private static void emptyTasks() {
        DownloadTaskManager tasks = DownloadTaskManager.getInstance();
        while (tasks.getTaskCount() > 0) {
            // deleteTask takes the id and removeTaskAt drops index 0. The list shrinks on each
            // pass until the count reaches zero.
            tasks.deleteTask(tasks.getTaskAt(0).getId());
            tasks.removeTaskAt(0);
        }
    }

    /** BODY, or the asked range of it; with hold, the second half waits for the gate. */
    private void serve(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        if (fail) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        // A header of bytes=50000- gives from 50000 and to 99999, and bytes=0-9 gives from 0 and
        // to 9. Without a header the whole array is sent from 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        int to = range == null || range.endsWith("-") ? BODY.length - 1 : Integer.parseInt(range.replaceAll(".*-", ""));
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length);
        }
        int n = to - from + 1;
        // With hold set, a full 100000-byte response sends 50000 bytes first. A one-byte slice is
        // never split.
        int first = hold && n > 1 ? n / 2 : n;
        // The declared length is always the whole slice n, even when only part of it is written
        // before the gate opens.
        ex.sendResponseHeaders(range == null ? 200 : 206, n);
        OutputStream out = ex.getResponseBody();
        out.write(BODY, from, first);
        // Flushing pushes the first part out, so the client can show progress while the rest
        // waits.
        out.flush();
        try {
            // If the 10-second wait runs out, only the first part is sent before the exchange
            // closes.
            if (first < n && gate.await(10, TimeUnit.SECONDS)) {
                out.write(BODY, from + first, n - first);
            }
        } catch (InterruptedException ignored) {
        }
        ex.close();
    }

    /** Starts the app and opens a page of the server in its tab. */
    private SunView open() {
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        main.getUrlInputView().getUrlBar().setText(url());
        // IME_ACTION_GO on the URL bar loads the typed address the way a user would. Two seconds
        // of main-looper time let the load be dispatched before the current web view is read.
        main.getUrlInputView().getUrlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return (SunView) main.getDesk().getCurrentWebView();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The page asks to download f.bin, of a known size; returns the confirm dialog. */
    private AlertDialog ask() {
        // The page's registered download listener is called directly, with BODY's length as the
        // content length that the dialog shows as the file size.
        shadowOf(open()).getDownloadListener().onDownloadStart(url() + "f.bin", "UA", null, "application/octet-stream", BODY.length);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Downloads f.bin (waiting for the whole file unless held or failing) and opens the downloads list. */
    private DownloadListActivity download() throws InterruptedException {
        ask().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Loading the page was request 1, so with hold or fail a count above 1 means the download
        // has reached the server. Otherwise the wait lasts until the whole file is present.
        waitFor(() -> hold || fail ? requests.get() > 1 : file.length() == BODY.length);
        return Robolectric.buildActivity(DownloadListActivity.class, DownloadListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static View row(DownloadListActivity list) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView view = list.findViewById(R.id.downloading_view);
        // The idle before this runs the layout pass that findViewHolderForAdapterPosition needs.
        // Row 0 is the only task in these tests.
        return view.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms each, about 10 seconds, and advances the main looper by
        // the same 20 ms so posted callbacks run. It returns quietly on timeout, so tests assert
        // again afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void longPressSaveImageShowsItsSize() throws Exception {
        SunView page = open();
        // the engine's answer to a long press on an image
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url() + "cat.png"));
        // The private handler of SunView is read by reflection and sent an empty message. As the
        // popup read below shows, this leads the page to act on the hit-test result set above and
        // open its menu.
        Field handler = SunView.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(page)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // the menu's "Save image"
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Every entry is scanned for the save-image id, and only the matching one is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuAdapter.MenuEntry) menu.getAdapter().getItem(i)).getItemId() == R.id.save_image_context_menu_id) {
                menu.performItemClick(null, i, i);
            }
        }
        TextView size = ShadowDialog.getLatestDialog().findViewById(R.id.downloadalert_filesize_title);
        // The expected text is Formatter's rendering of 100000 bytes. The test waits for it
        // because the size field may fill in after the dialog appears.
        String expected = Formatter.formatFileSize(page.getContext(), BODY.length);
        waitFor(() -> expected.equals(size.getText().toString()));
        assertEquals(expected, size.getText().toString());
    }

    @Test
    public void pageDownloadArrivesInTheDownloadFolder() throws Exception {
        ask().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> file.length() == BODY.length);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pauseThenResumeARunningDownload() throws Exception {
        // hold keeps the transfer at half, so the pause click below lands while the download is
        // still running.
        hold = true;
        View row = row(download());
        ProgressBar progress = row.findViewById(R.id.downloading_progress);
        waitFor(() -> progress.getProgress() > 0);
        assertTrue(progress.getProgress() > 0);
        // The first click on the status area pauses the task, and the speed field changes to the
        // label asserted below.
        row.findViewById(R.id.download_status_lt).performClick();
        waitFor(() -> "已暂停".equals(text(row, R.id.downloading_speed)));
        assertEquals("已暂停", text(row, R.id.downloading_speed));
        // Nothing is written under the final name while the download is incomplete.
        assertFalse(file.exists());

        // Clearing hold and opening the gate lets the held thread finish its old response, and the
        // resumed request then gets its range in full.
        hold = false;
        gate.countDown();
        row.findViewById(R.id.download_status_lt).performClick();
        // the host's network is mobile: the app asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> file.length() == BODY.length);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // The finished row makes its downloaded_file_mid view visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloaded_file_mid).getVisibility());
    }

    @Test
    public void aFinishedFileOpensInAViewer() throws Exception {
        DownloadListActivity list = download();
        // Clicking a finished row starts an ACTION_VIEW intent whose data path ends in the file
        // under Download.
        row(list).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("/Download/f.bin"));
    }

    @Test
    public void detailsShowTheFileAndItsLink() throws Exception {
        row(download()).findViewById(R.id.download_info_lt).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("f.bin", text(details.getWindow().getDecorView(), R.id.file_name_tv));
        // 100000 / 1024 = 97.656..., shown with two decimals as 97.66KB.
        assertEquals("97.66KB", text(details.getWindow().getDecorView(), R.id.file_size_tv));
        assertEquals(url() + "f.bin", text(details.getWindow().getDecorView(), R.id.file_link_tv));
    }

    @Test
    public void deleteRemovesTheTaskAndItsFile() throws Exception {
        DownloadListActivity list = download();
        assertTrue(file.exists());
        // A long press reveals the row actions, and delete asks for confirmation; its positive
        // button removes both the task and the file.
        row(list).performLongClick();
        list.findViewById(R.id.delete_download_lt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView view = list.findViewById(R.id.downloading_view);
        assertEquals(0, view.getAdapter().getItemCount());
        assertFalse(file.exists());
    }

    @Test
    public void downloadAgainFetchesTheFileAnew() throws Exception {
        DownloadListActivity list = download();
        // Requests counted so far. Restarting must add at least one, which shows the file is
        // fetched again and not just kept.
        int before = requests.get();
        row(list).performLongClick();
        list.findViewById(R.id.restart_download_lt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> requests.get() > before && file.length() == BODY.length);
        assertTrue(requests.get() > before);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedDownloadResumesWhenWifiComesBack() throws Exception {
        fail = true;
        download();
        // The 503 answers bring task 0 to status -1.
        waitFor(() -> DownloadTaskManager.getInstance().getTaskAt(0).getStatus() == -1);
        assertEquals(-1, (int) DownloadTaskManager.getInstance().getTaskAt(0).getStatus());
        fail = false;

        // the app notes the host's mobile network, then Wi-Fi takes over
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Wi-Fi becomes connected and active while mobile is marked disconnected, so the second
        // broadcast reports a switch to Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
        cm.setActiveNetworkInfo(wifi);
        // Clearing the started services leaves only the one this broadcast starts for
        // getNextStartedService to return.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the device runs the service the app started
        Robolectric.buildService(DownloadIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> file.length() == BODY.length);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pickedFolderReceivesTheFile() throws Exception {
        // Creating Books gives the folder picker something to list. Clicking position 1 picks it,
        // as the path asserted at the end confirms.
        new File(downloads, "Books").mkdirs();
        AlertDialog confirm = ask();
        confirm.findViewById(R.id.downloadalert_filepath).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the picker's positive button, idling lets the chosen folder reach the confirm
        // dialog before its own positive button starts the download.
        shadowOf(Looper.getMainLooper()).idle();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File picked = new File(downloads, "Books/f.bin");
        waitFor(() -> picked.length() == BODY.length);
        assertArrayEquals(BODY, Files.readAllBytes(picked.toPath()));
        // The default location stays empty, so the picked folder replaced it rather than getting a
        // second copy.
        assertFalse(file.exists());
    }

    @Test
    public void tasksEndingWithNoRowShownLeaveTheRunningSet() throws Exception {
        // the list is open, and empty, when f.bin is asked for: no row is bound to its task
        Host.prepare();
        Robolectric.buildActivity(DownloadListActivity.class, DownloadListActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        fail = true;
        ask().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadTaskManager tasks = DownloadTaskManager.getInstance();
        // getIntId gives the id that getRunningTask and the notification broadcast use. The
        // running set must drop it after each of the three endings below.
        int id = tasks.getTaskAt(0).getIntId();
        waitFor(() -> tasks.getTaskAt(0).getStatus() == -1);
        assertNull(tasks.getRunningTask(id));

        fail = false;
        hold = true;
        int before = requests.get();
        // startTask restarts the failed task. With hold set, a new request shows the transfer is
        // underway before the pause broadcast arrives.
        tasks.startTask(tasks.getTaskAt(0));
        waitFor(() -> requests.get() > before);
        // the notification's pause
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("key.filedownloader.notification.pause").putExtra("key.filedownloader.notification.id", id));
        // The pause broadcast brings the task to -2, and it again leaves the running set.
        waitFor(() -> tasks.getTaskAt(0).getStatus() == -2);
        assertNull(tasks.getRunningTask(id));

        hold = false;
        gate.countDown();
        tasks.startTask(tasks.getTaskAt(0));
        // With the gate open and hold off, the restarted task finishes with -3.
        waitFor(() -> tasks.getTaskAt(0).getStatus() == -3);
        assertNull(tasks.getRunningTask(id));
    }

    @Test
    public void aStoredRowNotYetListedResumesAndAddingItAgainIsReported() throws Exception {
        Host.prepare();
        DownloadModule.init();
        String url = url() + "f.bin";
        // The id comes from the downloader's own function of URL and path, so the stored row
        // matches the id the downloader computes for f.bin.
        int id = FileDownloadUtils.generateId(url, file.getPath());
        TasksModelDao dao = DatabaseManager.getInstance().getDaoSession().getTasksModelDao();
        // The row is written straight to the database with status -1 and zero sizes, without going
        // through DownloadTaskManager.
        dao.insert(new DownloadTaskInfo((long) id, id, "f.bin", url, file.getPath(), "", -1, 0L, 0L, new Date(), null, 0, ""));
        DownloadTaskManager tasks = DownloadTaskManager.getInstance();
        // Wi-Fi comes back before the list is loaded
        tasks.resumeTasks(tasks.getPendingTaskIds());
        waitFor(() -> file.length() == BODY.length);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

        // Creating the same task again breaks the database's unique constraint, and the error text
        // reaches the user as a toast containing UNIQUE.
        tasks.createTask(url, downloads.getPath(), "f.bin", "");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("UNIQUE"));
    }
}
