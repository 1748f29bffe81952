/*
 * Drives DownloadHandler.onDownloadStart and reads back what it leaves behind. For an http URL it
 * leaves a confirm dialog whose file-name field is filled from Content-Disposition or the URL
 * query, and after the positive button a task in the DownloadTaskManager singleton that the
 * downloads list shows. For a data: URL it writes a file straight into the configured download
 * directory and shows no dialog.
 */
package com.quatatec.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.setting.BrowserSettings;

import com.sellevio.DownloadModule;
import com.sellevio.data.DownloadTaskManager;
import com.sellevio.ui.DownloadListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

    @Test
    public void pageDownloadAsksThenCreatesTask() throws Exception {
        Host.prepare();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadModule.init();
        // The filename parameter is an RFC 2047 encoded word with UTF-8 charset and base64
        // encoding; the dialog must show its decoded form.
        new DownloadHandler().onDownloadStart(activity, "http://127.0.0.1:9/x", "UA",
                "attachment; filename=\"=?UTF-8?B?5paH5Lu2LnR4dA==?=\"", "text/plain", 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.downloadalert_filename);
        assertEquals("\u6587\u4ef6.txt", name.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts its work to the main looper, and idling runs that work before the task
        // count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, DownloadTaskManager.getInstance().getTaskCount());
        assertEquals("\u6587\u4ef6.txt", DownloadTaskManager.getInstance().getTaskAt(0).getName());
        // the download manager lists it
        DownloadModule.openDownloads(activity);
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView view = list.findViewById(R.id.downloading_view);
        assertEquals(1, view.getAdapter().getItemCount());
    }

    @Test
    public void oddFileNamesStillAsk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The percent sign in the quoted name is kept as it is and not read as URL escaping.
        assertEquals("50%off.pdf", askedName(activity, "http://127.0.0.1:9/x", "attachment; filename=\"50%off.pdf\"", "application/pdf"));
        // no closing quote
        assertEquals("\u6587\u4ef6.txt", askedName(activity, "http://127.0.0.1:9/x", "attachment; filename=\"=?UTF-8?B?5paH5Lu2LnR4dA==?=", "text/plain"));
        // When there is no disposition header, the name comes from the filename parameter in the
        // URL's query.
        assertEquals("a.txt", askedName(activity, "http://w.mail.qq.com/cgi-bin/download?filename=a.txt", null, "text/plain"));
    }

    /**
     * Each call uses a new handler and reads the field from whichever dialog was shown most
     * recently, so it relies on that call having just opened one.
     */
    private static String askedName(Activity activity, String url, String disposition, String mimeType) {
        new DownloadHandler().onDownloadStart(activity, url, "UA", disposition, mimeType, 10);
        return ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.downloadalert_filename)).getText().toString();
    }

    @Test
    public void dataUrlIsSavedWithoutDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The directory comes from the app settings. mkdirs ensures it exists, so listFiles
        // returns an array rather than null.
        File dir = new File(BrowserSettings.getInstance().appSettings.getDownloadDirectory());
        dir.mkdirs();
        new DownloadHandler().onDownloadStart(activity, "data:text/plain,hello", "UA", null, "text/plain", 5);
        File[] files = dir.listFiles();
        assertNotNull(files);
        // Exactly one file ending in .txt and holding the text after the comma shows the content
        // was taken from the URL itself, with no dialog in between.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".txt"));
        assertEquals("hello", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
    }
}
