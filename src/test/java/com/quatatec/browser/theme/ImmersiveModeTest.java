/*
 * Checks that ImmersiveMode's enable and disable each post a SkinChangedEvent on the default
 * EventBus. The test registers itself as a subscriber and records the day-mode flag of every event
 * it hears. It expects a night event first, then a day event.
 */
package com.quatatec.browser.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeTest {
    private final List<Boolean> dayModes = new ArrayList<>();

    @Subscribe
    public void onSkinChanged(ImmersiveMode.SkinChangedEvent event) {
        dayModes.add(event.isDayMode());
    }

    /** The pop menu's night-mode toggle: the state flips and subscribers hear of it. */
    @Test
    public void enableAndDisablePostSkinChanged() {
        EventBus.getDefault().register(this);
        try {
            ImmersiveMode.enable();
            assertTrue(ImmersiveMode.isEnabled());
            ImmersiveMode.disable();
            assertFalse(ImmersiveMode.isNightMode());
            assertEquals(2, dayModes.size());
            assertFalse(dayModes.get(0));
            assertTrue(dayModes.get(1));
        } finally {
            // Unregistering in finally keeps this instance off the process-wide bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
