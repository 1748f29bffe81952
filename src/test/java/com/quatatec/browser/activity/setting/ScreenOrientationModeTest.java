/*
 * Checks that ScreenOrientationMode.fromOrdinal maps a valid stored ordinal back to its constant.
 * Any index outside the enum's range, below or above, falls back to AS_SYSTEM.
 */
package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenOrientationModeTest {

    @Test
    public void storedOrdinalOutOfRangeFollowsTheSystem() {
        assertEquals(ScreenOrientationMode.LANDSCAPE,
                ScreenOrientationMode.fromOrdinal(ScreenOrientationMode.LANDSCAPE.ordinal()));
        assertEquals(ScreenOrientationMode.AS_SYSTEM, ScreenOrientationMode.fromOrdinal(-1));
        // values().length is the first index past the last constant, so it is the upper edge just
        // out of range.
        assertEquals(ScreenOrientationMode.AS_SYSTEM,
                ScreenOrientationMode.fromOrdinal(ScreenOrientationMode.values().length));
    }
}
