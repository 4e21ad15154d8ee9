/*
 * Stateless easing curves and a linear helper; each curve maps 0 to 0 and 1 to 1.
 */
package com.alvero.ak.ag.animation;

import lombok.val;

public final class Easings {
    private static final Easing IDENTITY = t -> t;

    public static Easing identity() {
        return IDENTITY;
    }

    // region Utilities
    public static double affine(double t, double scale, double offset) {
        return scale * t + offset;
    }
    // endregion

    // region Easings
    public static double easeOutCubic(double t) {
        // Example: t = 0.5 gives 1 - 0.125 = 0.875, so the motion slows toward the end.
        return 1 - Math.pow(1 - t, 3);
    }

    public static double easeOutQuart(double t) {
        return 1 - Math.pow(1 - t, 4);
    }

    public static double easeOutBack(double t) {
        val c1 = 1.70158;
        val c3 = c1 + 1;
        // At t = 0 this is 1 - c3 + c1 = 0 and at t = 1 it is 1; just before the end, values rise
        // above 1.
        return 1 + c3 * Math.pow(t - 1, 3) + c1 * Math.pow(t - 1, 2);
    }

    public static double easeOutBounce(double t) {
        val n1 = 7.5625;
        val d1 = 2.75;
        // The curve has four parabolic pieces split at 1, 2 and 2.5 over d1. At t = 1 the last
        // piece gives 7.5625 * (0.125 / 2.75)^2 + 0.984375 = 1.
        if (t < 1 / d1)
            return n1 * t * t;
        if (t < 2 / d1) {
            val x = t - 1.5 / d1;
            return n1 * x * x + 0.75;
        }
        if (t < 2.5 / d1) {
            val x = t - 2.25 / d1;
            return n1 * x * x + 0.9375;
        }
        val x = t - 2.625 / d1;
        return n1 * x * x + 0.984375;
    }
    // endregion
}
