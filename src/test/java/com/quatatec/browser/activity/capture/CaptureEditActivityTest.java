/*
 * Tests the capture editor's save, share and eraser on a bitmap handed in through the static
 * CaptureController.sharedBitmap, which must be set before the activity is built. Save results are
 * seen by registering the test on the default EventBus and keeping the CaptureSavedEvent it
 * receives; the test unregisters once waiting is over. waitFor sleeps real time and drains the
 * main looper until the activity is finishing, since the save and share work finishes after the
 * click returns.
 */
package com.quatatec.browser.activity.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quatatec.browser.R;
import com.quatatec.browser.data.CaptureSavedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CaptureEditActivityTest {
    /**
     * Last saved event; stays null until onSaved runs.
     */
    private CaptureSavedEvent saved;

    @Subscribe
    public void onSaved(CaptureSavedEvent event) {
        saved = event;
    }

    private CaptureEditActivity open() {
        // A blank 120 by 200 ARGB bitmap is enough for the editor to open.
        CaptureController.sharedBitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        return Robolectric.buildActivity(CaptureEditActivity.class).setup().get();
    }

    private static void waitFor(CaptureEditActivity activity) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about two seconds, stopping once the activity is finishing;
        // running out does not fail by itself, the assertions that follow do.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void saveWritesThePictureUnderTheTypedName() throws Exception {
        EventBus.getDefault().register(this);
        CaptureEditActivity activity = open();
        activity.findViewById(R.id.save).performClick();
        // The save button opens a name prompt; the name "page" must come out as the file
        // "page.png".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.capcurealert_filename)).setText("page");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity);
        EventBus.getDefault().unregister(this);

        // saved is null if no event arrived in time, and then this line throws.
        File file = new File(saved.getPath());
        assertEquals("page.png", file.getName());
        assertTrue(file.length() > 0);
    }

    @Test
    public void shareSendsThePictureAsContentUri() throws Exception {
        CaptureEditActivity activity = open();
        activity.findViewById(R.id.share).performClick();
        waitFor(activity);

        // Share starts a chooser whose EXTRA_INTENT is the send intent; the picture must go out as
        // a content: URI typed image/png.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals("image/png", send.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void erasedSpotSavesAsThePage() throws Exception {
        EventBus.getDefault().register(this);
        CaptureController.sharedBitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        // The page is filled with one opaque colour so any change at a pixel shows.
        CaptureController.sharedBitmap.eraseColor(0xff3366cc);
        CaptureEditActivity activity = Robolectric.buildActivity(CaptureEditActivity.class).setup().get();
        activity.findViewById(R.id.pen_eraser).performClick();
        View canvas = activity.findViewById(R.id.scrawlview);
        // Each pair is an action and an x position; y is fixed at 50, so the stroke runs along y =
        // 50 from x 10 to 90.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 90}, {MotionEvent.ACTION_UP, 90}};
        for (int[] m : moves) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], 50, 0));
        }
        activity.findViewById(R.id.save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.capcurealert_filename)).setText("erased");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity);
        EventBus.getDefault().unregister(this);

        byte[] png = Files.readAllBytes(new File(saved.getPath()).toPath());
        // (40, 50) lies on the eraser stroke, and the saved PNG must still hold the fill colour
        // there.
        assertEquals(0xff3366cc, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(40, 50));
    }
}
