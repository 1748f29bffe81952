package com.quatatec.browser.utils;

public class MathUtils {

    public static float clamp(float value, float min, float max) {
        // Assumes min <= max, and NaN passes through unchanged.
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Smooth step: maps [0,1] onto [0,1], rising monotonically, slow at both ends.
     */
    public static float interpolate(float t) {
        // Not clamped outside [0,1]. 0.5 gives 0.5 and 0.25 gives 0.15625.
        return t * t * (3 - 2 * t);
    }
}
