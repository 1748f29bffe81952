/*
 * Hands UpdatePrompter's handler a new-version message and checks the text of the dialog it shows.
 * texts walks the dialog's view tree and joins every TextView's text, one per line. This lets the
 * assertion look for the update message followed directly by the summary.
 */
package com.quatatec.browser.update;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatatec.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdatePrompterTest {

    private static String texts(View v) {
        // A TextView ends the walk with its text and a newline. A ViewGroup joins its children
        // depth first. Any other view adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    @Test
    public void newVersionDialogShowsTheUpdateMessageAndSummary() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Message msg = Message.obtain();
        // what 6 is the value UpdateVersionCheckerTest expects when the server offers a newer
        // version.
        msg.what = 6;
        msg.getData().putString("summary", "Faster pages");
        msg.getData().putString("apkDownloadUrl", "http://127.0.0.1/x.apk");
        // handleMessage is called directly, so the dialog is shown without the looper running.
        new UpdatePrompter(activity, false).handler.handleMessage(msg);

        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(activity.getString(R.string.zas_update_message) + "\nFaster pages"));
    }
}
