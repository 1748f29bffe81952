/*
 * Runs as one test in a fixed order. The data server must be up, its address handed over and the
 * host prepared before the activity is built. The activity then gets simulated time to settle
 * before the tab list, the address bar and the drawn window are read.
 */
package com.quatatec.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.view.hmpage.my.RemoteDataSource;
import com.quatatec.stub.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The start: the host's part of running the app under Robolectric. Starts the stand-in data server,
 * MainActivity (with SunApp from the manifest), optionally on a URL given as -Durl=..., idles the main
 * looper, prints what the screen holds and saves a screenshot to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp [-Durl=https://example.com/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DataServer server = new DataServer(Files.readAllLines(
                Paths.get("src/test/resources/catalogue.tsv"), StandardCharsets.UTF_8)).start(0);
        RemoteDataSource.setServer(server.url());
        Host.prepare();
        String url = System.getProperty("url");
        // An absent or empty url property gives a launcher start; any other value opens the app on
        // that address as a VIEW intent.
        Intent intent = url == null || url.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setup() takes the activity through create, start and resume, and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the main looper's tasks that fall due within three seconds of simulated time, so
        // delayed start-up work can finish.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        TabListAdapter desk = activity.getDesk();
        System.out.println("tabs: " + desk.getCount());
        for (int i = 0; i < desk.getCount(); i++) {
            BrowserTab tab = desk.getTab(i);
            // A tab counts as home only when its current view exists and says so. Other tabs print
            // their loading URL and title, and the current tab is marked with an asterisk.
            boolean home = tab.getCurrentView() != null && tab.getCurrentView().isHome();
            System.out.println((tab == desk.getCurrentTab() ? " * " : "   ")
                    + (home ? "(home page)" : tab.getLoadingUrl() + "  \"" + tab.getTitle() + "\""));
        }
        System.out.println("address bar: " + activity.getUrlInputView().getUrlBar().getText());

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out window; the native graphics mode makes draw() fill
        // in real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
