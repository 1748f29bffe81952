/*
 * Drives the default-browser screen end to end under Robolectric. The screen is reached by
 * clicking the settings row. Its clear and set buttons swap visibility, and set launches a VIEW
 * intent for an http address.
 */
package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quatatec.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetDefaultActivityTest {

    @Test
    public void clearThenSetTheDefaultBrowser() {
        Intent open = new Intent(Intent.ACTION_VIEW).setClassName(RuntimeEnvironment.getApplication(), SettingActivity.class.getName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        settings.findViewById(R.id.def_bro_settings).performClick();
        // The settings row starts SetDefaultActivity through an intent, and the test builds that
        // screen from the captured intent.
        SetDefaultActivity screen = Robolectric.buildActivity(SetDefaultActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View set = screen.findViewById(R.id.set_default_browser), clear = screen.findViewById(R.id.clear_default_browser);
        // the only browser here, so the default
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(View.VISIBLE, set.getVisibility());

        set.performClick();
        // Set does not finish the job by itself; it starts an ACTION_VIEW intent with http data,
        // and only the action and scheme of that launch are checked.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ask.getAction());
        assertEquals("http", ask.getData().getScheme());
    }
}
