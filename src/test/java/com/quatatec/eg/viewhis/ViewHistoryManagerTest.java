package com.quatatec.eg.viewhis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewHistoryManagerTest {

    @Test
    public void saveAndRestoreKeepsPagesAndCurrentPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewHistoryManager history = new ViewHistoryManager();
        history.getViewSource().bindActivity(activity);
        history.openUrl("http://a.com/", false);
        history.openUrl("http://b.com/", false);
        assertEquals("http://b.com/", shadowOf((WebView) history.getView(1)).getLastLoadedUrl());
        byte[] state = history.saveState();

        ViewHistoryManager restored = new ViewHistoryManager();
        restored.getViewSource().bindActivity(activity);
        restored.restoreState(state);
        assertEquals(2, restored.getItemCount());
        assertEquals(1, restored.getCurrentIndex());
        assertEquals("http://a.com/", shadowOf((WebView) restored.getView(0)).getLastLoadedUrl());
        assertEquals("http://b.com/", shadowOf((WebView) restored.getView(1)).getLastLoadedUrl());
    }
}
