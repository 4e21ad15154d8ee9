/*
 * A fixed set of integer UI scale levels, each pairing a numeric factor with a name suffix that is
 * empty at scale one.
 */
package com.alvero.ae.theme;

import com.alvero.annotations.NotNull;

public enum ScaleFactor {

    ONE(1, ""),
    _2(2, "x2"),
    _3(3, "x3");

    private final double value;

    @NotNull
    private final String suffix;

    ScaleFactor(double value, @NotNull String suffix) {
        this.value = value;
        this.suffix = suffix;
    }

    public double getValue() {
        return value;
    }

    @NotNull
    public String getName() {
        return suffix;
    }

    /**
     * Compares with a tolerance, so 2.0004 matches _2 but 2.01 does not.
     */
    public boolean equalsScale(double scale) {
        return Math.abs(value - scale) < 0.001;
    }
}
