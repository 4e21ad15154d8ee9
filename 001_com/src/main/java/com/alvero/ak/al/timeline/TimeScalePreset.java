/*
 * Named scale choices: one dynamic fit-to-width preset with no factor, and static presets with
 * fixed tick lengths listed in SCALES in increasing order. DEFAULT is SECONDS with a 10-second
 * tick. TimeScale uses SECONDS as its lower clamp and the last SCALES entry as a fallback.
 */
package com.alvero.ak.al.timeline;

import com.alvero.util2.Checks;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeScalePreset {
    public static final @NotNull TimeScalePreset FIT_TO_WIDTH =
            new TimeScalePreset("Fit to Width", ScaleType.DYNAMIC, null);

    /**
     * Must stay above SCALES and DEFAULT: static fields initialize in textual order, so moving it
     * below them would store null.
     */
    public static final @NotNull TimeScalePreset SECONDS =
            new TimeScalePreset("Seconds", ScaleType.STATIC, new ScaleFactor(10 * 1000));
    
    public static final @NotNull TimeScalePreset[] SCALES = {
            FIT_TO_WIDTH,
            SECONDS,
            new TimeScalePreset("1 Minute", ScaleType.STATIC, new ScaleFactor(60 * 1000)),
            new TimeScalePreset("5 Minutes", ScaleType.STATIC, new ScaleFactor(5 * 60 * 1000)),
            new TimeScalePreset("10 Minutes", ScaleType.STATIC, new ScaleFactor(10 * 60 * 1000)),
            new TimeScalePreset("1 Hour", ScaleType.STATIC, new ScaleFactor(60 * 60 * 1000))
    };

    public static final @NotNull TimeScalePreset DEFAULT = SECONDS;

    private final @NotNull String name;
    private final @NotNull ScaleType type;
    private final @Nullable ScaleFactor factor;

    public TimeScalePreset(@NotNull String name, @NotNull ScaleType type, @Nullable ScaleFactor factor) {
        this.name = name;
        this.type = type;
        this.factor = factor;
    }

    public @NotNull String getName() {
        String result = name;
        if (result != null) return result;
        throw new IllegalStateException();
    }

    public @NotNull ScaleType getType() {
        ScaleType result = type;
        if (result != null) return result;
        throw new IllegalStateException();
    }

    /**
     * A dynamic preset has no factor and fails here; if the check returns, the null still ends in
     * an IllegalStateException.
     */
    public @NotNull ScaleFactor getFactor() {
        if (factor == null) Checks.fail();
        ScaleFactor result = factor;
        if (result != null) return result;
        throw new IllegalStateException();
    }

    /**
     * Only static presets have a tick length, so a DYNAMIC preset fails here.
     */
    public long getMajorTickMs() {
        if (type != ScaleType.STATIC) Checks.fail();
        return getFactor().getMajorTickMs();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeScalePreset that = (TimeScalePreset) o;

        // Factors compare by tick length, so two presets with the same name, type and tick are
        // equal.
        if (!name.equals(that.name)) return false;
        if (type != that.type) return false;
        return Objects.equals(factor, that.factor);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + (factor != null ? factor.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "TimeScale@" +
                Integer.toHexString(hashCode()) +
                "{" +
                "name=" + name +
                "; type=" + type +
                "; factor=" + factor +
                "}";
    }
}
