/*
 * Checks a multi-choice dialog built through CustomAlertDialog's builder. Clicking a row must
 * update the boolean array the caller passed in. The positive button must reach the caller's
 * listener with its own id and then dismiss the dialog.
 */
package com.quatatec.browser.view.cusdlg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    /** A multi-choice dialog as the exit and page-mode dialogs build it: ticks reach the array, a button closes it. */
    @Test
    public void choicesReachTheCallerAndButtonsDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog writes ticks into this same array; item b starts checked.
        final boolean[] checked = {false, true};
        final List<Integer> clicks = new ArrayList<>();
        AlertDialog dialog = CustomAlertDialog.createBuilder(activity).setTitle("t")
                .setMultiChoiceItems(new String[]{"a", "b"}, checked, null)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                }).show();
        ListView list = dialog.getListView();
        // Idling lets the list lay out its rows, so getChildAt(0) finds the first one.
        ShadowLooper.idleMainLooper();
        // Clicking row 0 ticks a, turning the array from false,true into true,true.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertArrayEquals(new boolean[]{true, true}, checked);

        // The listener must receive BUTTON_POSITIVE as which, and the dialog must be closed after
        // the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }
}
