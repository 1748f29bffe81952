/*
 * Checks that a web search started through SearchEngines.getDefault uses the engine chosen in
 * settings and hands the result URL back to this app as an ACTION_VIEW intent. The choice is
 * stored before getDefault is called, and the create_new_tab flag passed in appData is carried
 * over as an intent extra.
 */
package com.quatatec.browser.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quatatec.browser.activity.setting.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEnginesTest {

    @Test
    public void webSearchOpensTheChosenEngineInANewTab() {
        BrowserSettings.getInstance().appSettings.setSearchChoice(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle appData = new Bundle();
        appData.putBoolean("create_new_tab", true);
        SearchEngines.getDefault(activity).startSearch(activity, "sun & moon", appData, null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The query is percent-encoded, so the space becomes %20 and the ampersand becomes %26
        // instead of splitting the parameter.
        assertEquals("https://www.bing.com/search?q=sun%20%26%20moon", intent.getDataString());
        // Setting the package to this app's own keeps the intent from resolving to any other app.
        assertEquals(activity.getPackageName(), intent.getPackage());
        assertTrue(intent.getBooleanExtra("create_new_tab", false));
    }
}
