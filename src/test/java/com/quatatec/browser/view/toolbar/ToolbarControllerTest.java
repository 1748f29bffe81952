/*
 * Checks that the toolbar's progress bar follows load events only for the current tab. A toolbar
 * is inflated and given its own TabListAdapter with two tabs. It is then attached, and progress
 * events are posted on the default EventBus. Events for the other tab leave the bar alone, while
 * events for the current tab set it.
 */
package com.quatatec.browser.view.toolbar;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;

import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.data.TabEvent;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.tabs.TabManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarControllerTest {

    @Test
    public void progressFollowsOnlyTheCurrentTabAndAFinishedLoadFillsTheBar() {
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View toolbar = LayoutInflater.from(activity).inflate(R.layout.toolbar, null);
        ToolbarController controller = new ToolbarController(toolbar);
        TabListAdapter desk = new TabListAdapter(null);
        BrowserTab other = desk.insertTab("http://b.example/", TabManager.LoadSource.FROM_TOOLBAR, -1, -1);
        // The tab inserted last is the one the assertions below treat as current.
        BrowserTab current = desk.insertTab("http://a.example/", TabManager.LoadSource.FROM_TOOLBAR, -1, -1);
        controller.setDesk(desk);
        controller.attach();
        try {
            UrlInputView input = controller.getUrlInputView();
            int before = input.getLoadProgress();
            EventBus.getDefault().post(new TabEvent().setType(11).setTabId(other.getTabId()).setProgress(40));
            // Progress for the background tab leaves the bar where it was.
            assertEquals(before, input.getLoadProgress());

            EventBus.getDefault().post(new TabEvent().setType(11).setTabId(current.getTabId()).setProgress(40));
            assertEquals(40, input.getLoadProgress());

            // This event type carries no progress value, yet it brings the current tab's bar to
            // 100.
            EventBus.getDefault().post(new TabEvent().setType(9).setTabId(current.getTabId()));
            assertEquals(100, input.getLoadProgress());
        } finally {
            // Runs even when an assertion fails, so the controller attached to the shared EventBus
            // is released before the next test.
            controller.release();
        }
    }
}
