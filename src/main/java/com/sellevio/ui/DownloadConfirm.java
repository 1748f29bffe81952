/*
 * Shows a download confirmation dialog for a URL, except that a data: URL is written straight to a
 * file and registered as a completed download with no dialog. The constructor fills one
 * DownloadInfo and builds the dialog. prepareFileName then derives a file name and MIME type from
 * Content-Disposition, the URL and the given type, makes the name unique in the target directory,
 * and decides whether to offer a play button. When both type and name are unknown, or the size is
 * -1, FetchContentTypeTask requests the URL off the UI thread and reruns prepareFileName with the
 * returned Content-Type and Content-Length. On confirm, the edited name is made unique again and
 * passed to DownloadModule.startDownload, and a toast follows.
 */
package com.sellevio.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.sellevio.DownloadModule;
import com.sellevio.util.DataUrl;
import com.sellevio.util.ParsedUrl;
import com.sellevio.util.Rfc2047Decoder;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadConfirm {

    /**
     * Shared state: the constructor, the dialog callbacks, the name resolution and the fetch task
     * all read and write this one object.
     */
    private DownloadInfo info = new DownloadInfo();
    private Activity activity;
    private EditText fileNameField;
    private TextView sizeTextView;
    /**
     * Only the first click on the name field selects text. After that, clicks leave the cursor
     * where the user puts it.
     */
    private boolean selectAllPending = true;
    private AlertDialog dialog;
    private TextView playButton;

    /**
     * A size of -1 means the length is unknown. A null userAgent is replaced by the default one
     * from settings, and that agent is also used for the fetch request.
     */
    public DownloadConfirm(Activity activity, String url, String userAgent, String mimeType, String contentDisposition, String extra, long size) {

        this.activity = activity;
        info.url = url;
        info.mimeType = mimeType;
        info.size = size;
        info.contentDisposition = contentDisposition;
        info.directory = BrowserSettings.getInstance().appSettings.getDownloadDirectory();
        info.userAgent = userAgent;
        if (userAgent == null) {
            info.userAgent = BrowserSettings.getInstance().buildDefaultUserAgent();
        }
        // Data URLs skip the dialog entirely, so dialog, fileNameField and playButton stay null on
        // this path.
        if (DataUrl.isDataUrl(url)) {
            saveDataUrl(activity, url);
        } else {
            // createDialog must run first, because prepareFileName writes into fileNameField and
            // playButton, and updateSizeText writes into sizeTextView.
            dialog = createDialog();
            prepareFileName();
            updateSizeText(true);
            // The fetch starts when the type is empty and no name exists yet, or when the size is
            // unknown. Because prepareFileName has already run, info.fileName is normally set
            // here, so the size test usually decides.
            if ((TextUtils.isEmpty(info.mimeType) && info.fileName == null) || size == -1) {
                new FetchContentTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }
    }

    /**
     * Resolves the name into info, cuts off URL query debris, then displays the name and sets up
     * the media button from the resolved type.
     */
    private void prepareFileName() {
        resolveFileName(info.url, info.contentDisposition, info.mimeType);
        int dot = info.fileName.lastIndexOf(".");
        // The cut happens only when the text from the last dot onward contains '&'. The cut
        // position is then the first '&' anywhere in the name: "a.mp4&x=1" becomes "a.mp4", but
        // "a&b.mp4&x" becomes "a".
        if (dot >= 0) {
            String subStrFileName = info.fileName.substring(dot);

            if (subStrFileName.contains("&")) {
                info.fileName = info.fileName.substring(0, info.fileName.indexOf("&"));
            }
        }
        // Runs before the name is shown, so the default the user sees does not clash with an
        // existing file or its ".temp".
        info.fileName = uniqueFileName(info.fileName, info.directory);
        fileNameField.setText(info.fileName);
        setupMediaButton(activity, info.url, info.mimeType);
    }

    /**
     * Inflates the layout and wires the name field, the directory picker, the mobile-network hint,
     * the size label and the play button. The dialog is shown non-cancelable, so only its buttons,
     * the back-key handler and the play actions close it.
     */
    private AlertDialog createDialog() {

        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.download_confirm, null);
        view.requestFocus();
        fileNameField = view.findViewById(R.id.downloadalert_filename);
        fileNameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fileNameField.hasFocus();
                fileNameField.requestFocus();
                fileNameField.setFocusable(true);
                fileNameField.hasFocus();
                return false;
            }
        });
        fileNameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllPending) {
                    final int len = info.fileName.length();
                    int dot = info.fileName.lastIndexOf(".");
                    // Selects the base name without its extension. For "report.pdf" (dot at 6) the
                    // selection is "report". A name with no dot, or a leading dot as in ".bashrc",
                    // is selected in full.
                    if (0 < dot && dot <= len) {
                        try {
                            fileNameField.setSelection(0, dot);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            fileNameField.selectAll();
                        }
                    } else {
                        fileNameField.selectAll();
                    }
                    selectAllPending = false;
                    fileNameField.setCursorVisible(true);
                }
            }
        });

        final TextView pathView = view.findViewById(R.id.downloadalert_filepath);
        // Only the displayed text swaps the "/storage/emulated/0" prefix for a short label.
        // info.directory keeps the full path.
        pathView.setText(info.directory.replace("/storage/emulated/0", "手机"));
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cn.qqtheme.framework.e.a_2 folderPicker = new cn.qqtheme.framework.e.a_2(activity, 0);
                folderPicker.a(false);

                folderPicker.a(info.directory);
                folderPicker.a(new cn.qqtheme.framework.e.a_2.a_3() {
                    @Override
                    public void a(String dir) {
                        // An empty selection is ignored. A chosen directory updates info, the
                        // persisted setting (so later dialogs start there) and the displayed path.
                        if (!TextUtils.isEmpty(dir)) {
                            info.directory = dir;
                            BrowserSettings.getInstance().appSettings.setDownloadDirectory(dir);
                            pathView.setText(dir.replace("/storage/emulated/0", "手机"));
                        }
                    }
                });

                folderPicker.h();
            }
        });
        TextView textView = view.findViewById(R.id.downloadalert_filesize);
        // On a mobile network this view shows a prompt; otherwise it is hidden. The actual size
        // goes into sizeTextView below.
        if (DownloadModule.isMobileNetwork(activity)) {
            textView.setText(R.string.download_wifi_3g_switch_prompt);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
        sizeTextView = view.findViewById(R.id.downloadalert_filesize_title);

        playButton = view.findViewById(R.id.play_av);

        AlertDialog.Builder builder = CustomAlertDialog.createBuilder(activity).setTitle("下载确认").setView(view)
                .setPositiveButton(R.string.ok, (d, v) -> onConfirm(d, v))
                .setNegativeButton(R.string.cancel, (d, v) -> onCancel(d, v))
                .setOnKeyListener((d, v, e) -> onDialogKey(d, v, e)).setCancelable(false);

        return builder.show();
    }

    /**
     * Reads the edited text rather than info.fileName and checks uniqueness again. The user may
     * have typed a name that clashes, or a file may have appeared since the dialog opened.
     */
    private void onConfirm(DialogInterface dialogInterface, int i) {
        String filename = fileNameField.getText().toString();
        info.fileName = uniqueFileName(filename, info.directory);
        DownloadModule.startDownload(info.url, info.directory, info.fileName, info.mimeType);
        hideKeyboard(fileNameField);
        dismissDialog();
        showStartToast();
    }

    private void onCancel(DialogInterface dialogInterface, int i) {
        hideKeyboard(fileNameField);
        dismissDialog();
    }

    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Reacts only to the first back press, not to auto-repeat. Returning false leaves the
        // event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            dialogInterface.dismiss();
            dismissDialog();
        }
        return false;
    }

    /**
     * A size of -1 shows a "fetching size" text on the first call (initial true) and a "cannot get
     * size" text after the fetch. Any other value is formatted in human-readable units.
     */
    private void updateSizeText(boolean initial) {
        long size = info.size;
        if (size == -1) {
            if (initial) {
                sizeTextView.setText("正在获取文件大小");
            } else {
                sizeTextView.setText("不能获取文件大小");
            }
        } else {
            String sizeText = Formatter.formatFileSize(activity, size);
            sizeTextView.setText(sizeText);
        }
    }

    /**
     * Builds a toast confirming that the download started.
     */
    private void showStartToast() {
        final com.github.johnpersano.supertoasts.library.a_2 toast =
                new com.github.johnpersano.supertoasts.library.a_2(activity, new Style(), 2);
        toast.c(2000);
        toast.b("已开始下载.");
        toast.a("进入下载详情.");
        toast.b(R.drawable.delete_check);
        toast.a(0xFFAAAAFF);
        // The lambda passed here forwards to onToastAction, which opens the download list
        // activity.
        toast.a("downstart", null, (v, t) ->  onToastAction(v, t));
        toast.n();
    }

    private void onToastAction(View v, Parcelable token) {
        activity.startActivity(DownloadListActivity.createIntent(activity));
    }

    private void hideKeyboard(final EditText box) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service lookup can return null, so the keyboard is hidden only when a manager
        // exists.
        if (imm != null) {
            imm.hideSoftInputFromWindow(box.getWindowToken(), 0);
        }
    }

    private void dismissDialog() {

    }

    /**
     * Appends "-1", "-2" and so on before the extension until neither the name nor its ".temp"
     * exists, e.g. "a.zip" becomes "a-1.zip". The ".temp" check keeps clear of downloads still in
     * progress.
     */
    private String uniqueFileName(String fileName, String dir) {
        File tmpFile = new File(dir, fileName + ".temp");
        File targetFile = new File(dir, fileName);
        if (targetFile.exists() || tmpFile.exists()) {
            int dotIndex = fileName.lastIndexOf(".");
            int count = 1;
            int fileLength = fileName.length();
            String extension = "";
            String base = fileName;
            // Without a dot, the counter goes at the end, so "README" becomes "README-1". With a
            // leading dot, ".bashrc" becomes "-1.bashrc".
            if (dotIndex != -1) {
                base = fileName.substring(0, dotIndex);
                extension = fileName.substring(dotIndex, fileLength);
            }
            // Counting starts at 1. Each candidate is tested against both the final name and its
            // ".temp" before being accepted.
            do {
                fileName = base + "-" + count + extension;
                targetFile = new File(dir, fileName);
                tmpFile = new File(dir, fileName + ".temp");
                count++;
            } while (targetFile.exists() || tmpFile.exists());
        }
        return fileName;
    }

    /**
     * Picks a raw name from the first source that applies, in this order: encoded
     * Content-Disposition, inline Content-Disposition, two mail-specific URL shapes, then
     * URLUtil.guessFileName. It then decodes the name, strips directory parts, applies special
     * cases and normalizes the type. The type is a local copy, so info changes only at the very
     * end.
     */
    private void resolveFileName(String url , String contentDisposition, String mimeType){
        String fileName = null;
        // Base64-encoded (RFC 2047) file name in the Content-Disposition header
        if (contentDisposition != null && (contentDisposition.contains("filename=\"=?UTF8?B?") || contentDisposition.contains("filename=\"=?UTF-8?B?"))) {
            // The offset of 10 is the length of filename=" and the name runs to the last quote, or
            // to the end when no quote closes it.
            int start = contentDisposition.indexOf("filename=\"") + 10;
            int end = contentDisposition.lastIndexOf("\"");
            String encodedName =contentDisposition.substring(start, end < start ? contentDisposition.length() : end);
            try {
                fileName = Rfc2047Decoder.decode(encodedName);
            } catch (UnsupportedEncodingException e) {
                fileName = URLUtil.guessFileName(url,contentDisposition, mimeType);
                e.printStackTrace();
            }
        } else if (contentDisposition != null && (contentDisposition.contains("inline;filename=\"") || contentDisposition.contains("inline; filename=\""))) {
            int start = contentDisposition.indexOf("filename=\"") + 10;
            int end = contentDisposition.lastIndexOf("\"");
            fileName = contentDisposition.substring(start, end < start ? contentDisposition.length() : end);
        } else if(url.contains("w.mail.qq.com") && url.contains("filename=")){
            int i = url.indexOf("filename=");
            // Text between "filename=" and the next "&sid=", or the end of the URL without one.
            int end = url.indexOf("&sid=", i);
            String between=url.substring(i + 9 , end < 0 ? url.length() : end);
            try{
                // Re-encodes through the platform default charset and reads the bytes back as
                // UTF-8, then percent-decodes. Any exception leaves fileName null.
                fileName = new String(between.getBytes(),"UTF-8");
                fileName  = URLDecoder.decode(fileName, "UTF-8");
            }catch (Exception e){
            }
        } else if(url.contains("sz.btfs.mail.ftn.qq.com/ftn_handler") && url.contains("fname=")){
            int i = url.indexOf("fname=");
            String between=url.substring(i + 6);
            try{
                fileName = new String(between.getBytes(),"UTF-8");
                fileName  = URLDecoder.decode(fileName, "UTF-8");
            }catch (Exception e){
            }
        } else {
            fileName = URLUtil.guessFileName(url,contentDisposition, mimeType);
        }

        try {
            // Every branch is URL-decoded here, so the mail branches end up decoded twice and a
            // literal "%" may change meaning; a "%" that starts no escape keeps the name as it is.
            // A null fileName left by a failed branch throws in decode.
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Keeps only the part after the last '/' or '\', so "a/b\c.txt" becomes "c.txt". This
        // stops a header from pointing the name into another directory.
        fileName = lastPathSegment(fileName);
        // If nothing usable is left, the name is guessed again from the URL and type alone,
        // without Content-Disposition.
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = lastPathSegment(URLUtil.guessFileName(url, null, mimeType));
        }
        // Any name containing "download.do" is replaced outright, and the type becomes JPEG.
        if (fileName.contains("download.do")) {
            fileName = "download.jpg";
            mimeType = "image/jpeg";
        }
        // A PHP page served as HTML or WML is saved as a web page, so "index.php" becomes
        // "index.htm".
        if (fileName.endsWith(".php") && mimeType != null && (mimeType.contains("text/html") || mimeType.contains("text/vnd.wap.wml"))) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".htm";
            mimeType = "text/html";
        }

        if (isApkFile(fileName, mimeType)) {
            mimeType = "application/vnd.android.package-archive";
        }

        // Suffix-to-type pairs, consulted only when the server sends the generic
        // "application/force-download" type.
        String[][] extensionMimeTypes = {
                {".3gpp", "audio/3gpp"},
                {".aac", "audio/aac"},
                {".awb", "audio/amr-wb"},
                {".snd", "audio/basic"},
                {".imy", "audio/imelody"},
                {".mid", "audio/midi"},
                {".midi", "audio/midi"},
                {".ota", "audio/midi"},
                {".kar", "audio/midi"},
                {".rtttl", "audio/midi"},
                {".xmf", "audio/midi"},
                {".mxmf", "audio/mobile-xmf"},
                {".mp3", "audio/mpeg"},
                {".mpga", "audio/mpeg"},
                {".mpega", "audio/mpeg"},
                {".mp2", "audio/mpeg"},
                {".m4a", "audio/mpeg"},
                {".m3u", "audio/mpegurl"},
                {".sid", "audio/prs.sid"},
                {".ogg", "audio/vorbis"},
                {".aif", "audio/x-aiff"},
                {".aiff", "audio/x-aiff"},
                {".aifc", "audio/x-aiff"},
                {".gsm", "audio/x-gsm"},
                {".mka", "audio/x-matroska"},
                {".wma", "audio/x-ms-wma"},
                {".wax", "audio/x-ms-wax"},
                {".ra", "audio/x-pn-realaudio"},
                {".rm", "audio/x-pn-realaudio"},
                {".ram", "audio/x-pn-realaudio"},
                {".pls", "audio/x-scpls"},
                {".sd2", "audio/x-sd2"},
                {".wav", "audio/x-wav"},
                {".bmp", "image/bmp"},
                {".gif", "image/gif"},
                {".cur", "image/ico"},
                {".ico", "image/ico"},
                {".ief", "image/ief"},
                {".jpeg", "image/jpeg"},
                {".jpg", "image/jpeg"},
                {".jpe", "image/jpeg"},
                {".pcx", "image/pcx"},
                {".png", "image/png"},
                {".svg", "image/svg+xml"},
                {".svgz", "image/svg+xml"},
                {".tiff", "image/tiff"},
                {".tif", "image/tiff"},
                {".djvu", "image/vnd.djvu"},
                {".djv", "image/vnd.djvu"},
                {".wbmp", "image/vnd.wap.wbmp"},
                {".webp", "image/webp"},
                {".ras", "image/x-cmu-raster"},
                {".cdr", "image/x-coreldraw"},
                {".pat", "image/x-coreldrawpattern"},
                {".cdt", "image/x-coreldrawtemplate"},
                {".cpt", "image/x-corelphotopaint"},
                {".art", "image/x-jg"},
                {".jng", "image/x-jng"},
                {".bmp", "image/x-ms-bmp"},
                {".psd", "image/x-photoshop"},
                {".pnm", "image/x-portable-anymap"},
                {".pbm", "image/x-portable-bitmap"},
                {".pgm", "image/x-portable-graymap"},
                {".ppm", "image/x-portable-pixmap"},
                {".rgb", "image/x-rgb"},
                {".xbm", "image/x-xbitmap"},
                {".xpm", "image/x-xpixmap"},
                {".xwd", "image/x-xwindowdump"},
                {".3gpp", "video/3gpp"},
                {".3gp", "video/3gpp"},
                {".3gpp2", "video/3gpp2"},
                {".3g2", "video/3gpp2"},
                {".avi", "video/avi"},
                {".dl", "video/dl"},
                {".dif", "video/dv"},
                {".dv", "video/dv"},
                {".fli", "video/fli"},
                {".m4v", "video/m4v"},
                {".ts", "video/mp2ts"},
                {".mpeg", "video/mpeg"},
                {".mpg", "video/mpeg"},
                {".mpe", "video/mpeg"},
                {".mp4", "video/mp4"},
                {".VOB", "video/mpeg"},
                {".qt", "video/quicktime"},
                {".mov", "video/quicktime"},
                {".mxu", "video/vnd.mpegurl"},
                {".webm", "video/webm"},
                {".lsf", "video/x-la-asf"},
                {".lsx", "video/x-la-asf"},
                {".mkv", "video/x-matroska"},
                {".mng", "video/x-mng"},
                {".asf", "video/x-ms-asf"},
                {".asx", "video/x-ms-asf"},
                {".wm", "video/x-ms-wm"},
                {".wmv", "video/x-ms-wmv"},
                {".wmx", "video/x-ms-wmx"},
                {".wvx", "video/x-ms-wvx"},
                {".movie", "video/x-sgi-movie"},
                {".wrf", "video/x-webex"}};
        // The type comes from the platform map for "gif". replace affects every ".GIF" in the
        // name, not only the suffix.
        if (fileName.endsWith(".GIF")) {

            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif");

            fileName = fileName.replace(".GIF", ".gif");

        }
        // The loop never breaks, so the last matching row wins. "x.bmp" ends as image/x-ms-bmp and
        // "x.3gpp" as video/3gpp. Matching is case-sensitive, so ".VOB" matches only in upper
        // case.
        if (mimeType != null && mimeType.equals("application/force-download")) {
            for (int row = 0; row < extensionMimeTypes.length; row++) {
                if (fileName.endsWith(extensionMimeTypes[row][0])) {

                    mimeType = extensionMimeTypes[row][1];

                }
            }
        }
        // Quoting around the type is removed, so "\"image/png\"" becomes image/png.
        if (mimeType != null && mimeType.contains("\"")) {

            mimeType = mimeType.replace("\"", "");

        }
        if (mimeType != null && mimeType.contains("'")) {

            mimeType = mimeType.replace("'", "");

        }
        // A URL that ParsedUrl rejects returns before info is updated, so the type and name
        // computed above are dropped.
        try {
            ParsedUrl parsedUrl = new ParsedUrl(url);

            parsedUrl.setPath(escapeBrackets(parsedUrl.getPath()));
        } catch (Exception exception) {
            return;
        }
        info.mimeType = mimeType;
        info.fileName = fileName;
    }

    /**
     * Takes whichever separator, '/' or '\', comes later. A trailing separator yields an empty
     * string.
     */
    private static String lastPathSegment(String name) {
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return sep >= 0 ? name.substring(sep + 1) : name;
    }

    private boolean isApkFile(String fileName, String mimeType) {
        return ((fileName.endsWith(".apk")) && (mimeType != null) && (mimeType.equalsIgnoreCase("application/octet-stream")
                || (mimeType.equalsIgnoreCase("application/apk"))
                || (mimeType.equalsIgnoreCase("application/x-zip-compressed"))));
    }

    // '[' -> %5b, ']' -> %5d, '|' -> %7c
    private String escapeBrackets(String s) {
        // A first pass returns the input unchanged when there is nothing to escape.
        boolean needsEscape = false;
        for (final char c : s.toCharArray()) {
            if (c == '[' || c == ']' || c == '|') {
                needsEscape = true;
                break;
            }
        }
        if (!needsEscape) {
            return s;
        }
        final StringBuilder builder = new StringBuilder("");
        for (final char c2 : s.toCharArray()) {
            if (c2 != '[') {
                if (c2 != ']') {
                    if (c2 != '|') {
                        builder.append(c2);
                        continue;
                    }
                }
            }
            // Integer.toHexString gives lowercase hex of the char code, so '[' (0x5b) becomes
            // "%5b".
            builder.append('%');
            builder.append(Integer.toHexString(c2));
        }
        return builder.toString();
    }

    private void setupMediaButton(Activity context, final String url, final String mimeType) {
        // This one hard-coded URL never gets a play button.
        if (url.equals("http://s1.r.itc.cn/sohugame/MSohuAppUpdate_1.0.0.apk?_once_=000082_apkdownload")) {
            return;
        }
        if (mimeType == null) {
            return;
        }

        // Video is tested first and returns, so a type is never offered both buttons. Only the
        // video button is suppressed in lock task mode.
        if (isVideoMime(mimeType) && !isLockTaskMode(context)) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setText("播放视频");
            playButton.setOnClickListener(v -> playVideo(url, context, v));
            return;
        }

        if (isAudioMime(mimeType)) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setText("播放音频");
            playButton.setOnClickListener(v -> playAudio(url, context, v));
        }
    }

    /**
     * Hands the URL to an external viewer with a generic video type and closes the dialog without
     * starting a download.
     */
    private void playVideo(String url, Activity context, View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is set only for video. The audio intent starts in the current task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(url), "video/*");
        context.startActivity(intent);
        dialog.dismiss();
    }

    private void playAudio(String url, Activity context, View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "audio/*");
        context.startActivity(intent);
        dialog.dismiss();
    }

    private static boolean isVideoMime(String mimeType) {
        if(mimeType.startsWith("video")){
            return true;
        }
        return false;
    }

    private static boolean isAudioMime(String mimeType) {
        if(mimeType.startsWith("audio")){
            return true;
        }
        return false;
    }

    /**
     * Returns whether the lockTaskMode is currently active
     * @param context The context
     * @return Whether the lockTaskMode is active
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isLockTaskMode(Activity context) {
        // getLockTaskModeState exists only from API 23, so older versions report no lock task
        // mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /**
     * One download request. size is -1 when unknown, and directory comes from settings or the
     * folder picker.
     */
    private class DownloadInfo {
        private String url;
        private String mimeType;
        private long size;
        private String contentDisposition;
        private String fileName;
        private String directory;
        private String userAgent;
    }

    /**
     * Fetches the Content-Type and Content-Length of info.url in the background, then re-resolves
     * the name on the UI thread. contentLength is written in doInBackground and read in
     * onPostExecute.
     */
    private class FetchContentTypeTask extends AsyncTask<String, Void, String> {
        long contentLength = -1;
        @Override
        protected String doInBackground(String... strings) {
            return requestContentType(strings[0]);
        }

        @Override
        protected void onPostExecute(String contentType) {
            // The fetched values replace the old ones even on failure. A null type and a size of
            // -1 then lead to the "cannot get size" text.
            info.mimeType = contentType;
            info.size = contentLength;
            prepareFileName();
            fileNameField.setText(info.fileName);
            updateSizeText(false);
        }

        /**
         * Sends a GET with the download's user agent. A non-success status, or any other
         * exception, is logged and yields null.
         */
        private String requestContentType(String url) {
            String contentType = null;
            try {
                OkHttpClient client = new OkHttpClient();

                //构造请求request
                Request.Builder builder = new Request.Builder();
                Request request = builder.url(url).header("User-Agent", info.userAgent).build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                contentType = response.header("Content-Type");
                String contentLengthStr = response.header("Content-Length");
                if(contentLengthStr != null){
                    try{
                        contentLength = Long.parseLong(contentLengthStr);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                response.close();
                // Drops parameters, so "text/html; charset=utf-8" becomes "text/html".
                if(contentType != null && contentType.contains(";")){
                    contentType = contentType.substring(0, contentType.indexOf(";"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return contentType;
        }
    }

    /**
     * Writes the decoded data URL bytes to a new file in the download directory and registers it
     * with DownloadManager as a finished download, using the activity title as the description and
     * showing a notification. It then asks the media scanner to index the file. An IOException is
     * only logged.
     */
    private void saveDataUrl(Activity context, String url) {
        FileOutputStream out = null;
        try {
            DataUrl dataUrl = new DataUrl(url);
            File outFile = createDataFile(context, dataUrl);
            out = new FileOutputStream(outFile);
            out.write(dataUrl.getData());
            DownloadManager manager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            manager.addCompletedDownload(outFile.getName(), context.getTitle()
                    .toString(), false, dataUrl.getMimeType(), outFile
                    .getAbsolutePath(), dataUrl.getData().length, true);

            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(outFile));
            context.sendBroadcast(mediaScanIntent);
        } catch (IOException e) {
            Log.e("DownloadConfirm", "Could not save data URL");
        }   finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
        }
    }

    /**
     * Builds a file name from a timestamp prefix, the random part that createTempFile adds, and an
     * extension taken from the data URL's MIME type, or ".dat" when the map knows no extension.
     * Locale.US keeps the timestamp digits ASCII.
     */
    private File createDataFile(Activity context, DataUrl dataUrl) throws IOException {

        File downloadDir = new File(info.directory);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss-", Locale.US);
        String date = dateFormat.format(new Date());
        String extension = ".";
        String mimeType = dataUrl.getMimeType();
        String tmpExtension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(mimeType);
        if (tmpExtension == null) {
            Log.w("DownloadConfirm", "Unknown mime type in data URI" + mimeType);
            tmpExtension = "dat";
        }
        extension += tmpExtension;
        return File.createTempFile(date, extension, downloadDir);
    }
}
