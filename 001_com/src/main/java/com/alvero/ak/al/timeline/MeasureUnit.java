/*
 * Lists the units that chart values can be measured in. Each unit has a name for Gson and a
 * positive divisor, which getDefaultScale also returns. getBaseUnit maps each per-second rate unit
 * to its plain counterpart.
 */
package com.alvero.ak.al.timeline;

import com.google.gson.annotations.SerializedName;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

/**
 * Measure unit of chart values
 */
public enum MeasureUnit {

    @SerializedName("percent")
    PERCENT(100),

    @SerializedName("abs")
    ABSOLUTE(10),

    @SerializedName("abs_per_sec")
    ABSOLUTE_PER_SEC(10),

    @SerializedName("abs_scalable")
    ABSOLUTE_SCALABLE(10),

    @SerializedName("abs_scalable_per_sec")
    ABSOLUTE_SCALABLE_PER_SEC(10),

    @SerializedName("byte")
    BYTE(1024),

    @SerializedName("bytes_per_sec")
    BYTES_PER_SEC(1024),

    @SerializedName("ms")
    MS(1000),

    @SerializedName("mks")
    MKS(1000);

    private MeasureUnit(final long divisor) {
        // A divisor of zero or below is reported through Checks.fail.
        if (divisor <= 0) Checks.fail();

        this.divisor = divisor;
    }

    public long getDivisor() {
        return divisor;
    }

    public long getDefaultScale() {
        return divisor;
    }

    private final long divisor;

    @NotNull
    public MeasureUnit getBaseUnit() {
        // Only the three per-second units map to another unit; every other constant, including MS
        // and MKS, falls through and returns itself.
        switch (this) {
            case ABSOLUTE_PER_SEC:
                return ABSOLUTE;

            case ABSOLUTE_SCALABLE_PER_SEC:
                return ABSOLUTE_SCALABLE;

            case BYTES_PER_SEC:
                return BYTE;
        }
        return this;
    }
}
