/*
 * Maps times to integer tick positions and back, where one tick is one percent of the effective
 * scale's major tick, measured from an origin. The effective scale is the chosen factor, or, when
 * fixedTickCount is non-negative, a factor derived so the interval spans that count minus the
 * offset. Setters for scale, fixed count and interval first recompute the origin and then call
 * update. update refreshes the effective scale and size and fires scale or size events only for
 * values that changed. setOffset skips the origin step and fires its own event after update.
 */
package com.alvero.ak.al.timeline;

import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class TimeScale {
    public interface ScaleListener {
        default void onSizeChanged(@NotNull TimeScale source) { }
        default void onScaleChanged(@NotNull TimeScale source) { }
        default void onOffsetChanged(int newOffset, int oldOffset) { }
    }

    private final @NotNull ArrayList<ScaleListener> listeners = new ArrayList<>(2);
    private @NotNull ScaleFactor scale = TimeScalePreset.DEFAULT.getFactor();
    /**
     * Cached so update can compare the previous and new value and decide whether to fire.
     */
    private ScaleFactor effectiveScale = TimeScalePreset.DEFAULT.getFactor();
    private @NotNull TimeSpan interval = new TimeSpan(0, 0);
    private long origin;
    private int offset;

    /**
     * -1 selects free mode, where size follows the interval end; a non-negative value fixes the
     * size.
     */
    private int fixedTickCount = -1;

    public static final int MIN_LABEL_COUNT = 10;
    public static final int MAX_LABEL_COUNT = 100;

    public @NotNull ScaleFactor getEffectiveScale() {
        final ScaleFactor result = effectiveScale;
        if (result == null) throw new IllegalStateException();
        return result;
    }

    private int size;

    public int getSize() {
        return size;
    }

    public void addListener(@NotNull ScaleListener listener) {
        if (listeners.contains(listener)) Checks.fail();
        listeners.add(listener);
    }

    public void removeListener(@NotNull ScaleListener listener) {
        if (!(listeners.remove(listener))) Checks.fail();
    }

    public long getOrigin() {
        return origin;
    }

    /**
     * Sets the field only; no events fire and size is not recomputed.
     */
    public void setOrigin(long origin) {
        this.origin = origin;
    }

    /**
     * In free mode the origin snaps down to a multiple of the chosen tick: start 23500 with a
     * 10000 ms tick gives 20000.
     */
    private void updateOrigin() {
        long start = interval.start;
        if (fixedTickCount < 0) setOrigin(alignToScale(start));
        else setOrigin(start);
    }

    private @NotNull ScaleFactor computeEffectiveScale() {
        if (fixedTickCount < 0) {
            return scale;
        } else {
            // Fixed count 50 with offset 10 leaves 40 ticks; an 80000 ms span gives 100 × 80000 /
            // 40 = 200000 ms per major tick. Results below the SECONDS tick clamp to it, and a
            // zero span uses the default.
            final int labelCount = fixedTickCount - offset;
            ScaleFactor result;
            if (labelCount > 0) {
                final long spanMs = interval.getDuration();
                if (spanMs == 0) {
                    result = TimeScalePreset.DEFAULT.getFactor();
                } else {
                    final long rawMs = MathUtils.roundToLong(100.0 * spanMs / labelCount);
                    final ScaleFactor min = TimeScalePreset.SECONDS.getFactor();
                    result = rawMs < min.getMajorTickMs() ? min : new ScaleFactor(rawMs);
                }
            } else {
                // With no ticks left after the offset, the coarsest preset, one hour, is used.
                TimeScalePreset[] scales = TimeScalePreset.SCALES;
                result = scales[scales.length - 1].getFactor();
            }
            return result;
        }
    }

    /**
     * In free mode, origin 20000, end 45000 and a 10000 ms tick give 250 ticks plus the offset.
     */
    private int computeSize() {
        if (fixedTickCount >= 0) return fixedTickCount;
        final long end = interval.end;
        if (end == 0) return 0;
        return getTickOf(end) + offset;
    }

    public void setScale(@NotNull ScaleFactor scale) {
        if (scale.equals(this.scale)) return;
        this.scale = scale;
        updateOrigin();
        update();
    }

    public void setFixedTickCount(int fixedTickCount) {
        if (this.fixedTickCount == fixedTickCount) return;
        this.fixedTickCount = fixedTickCount;
        updateOrigin();
        update();
    }

    private void update() {
        final ScaleFactor prevScale = getEffectiveScale();
        final ScaleFactor curScale = computeEffectiveScale();
        // The effective scale must be stored before computeSize, because getTickOf reads it.
        effectiveScale = curScale;
        final int prevSize = getSize();
        final int curSize = computeSize();
        size = curSize;
        // Events fire only after both fields are updated, so listeners see a consistent state.
        if (!prevScale.equals(curScale)) fireScaleChanged();
        if (prevSize != curSize) fireSizeChanged();
    }

    public @NotNull TimeSpan getInterval() {
        return interval;
    }

    public void setInterval(@NotNull TimeSpan newInterval) {
        if (interval.equals(newInterval)) return;
        this.interval = newInterval;
        updateOrigin();
        update();
    }

    public boolean containsTime(long time) {
        TimeSpan iv = interval;
        return iv.start <= time && time <= iv.end;
    }

    private void fireScaleChanged() {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listeners.get(i).onScaleChanged(this);
        }
    }

    private void fireSizeChanged() {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listeners.get(i).onSizeChanged(this);
        }
    }

    private void fireOffsetChanged(int newOffset, int oldOffset) {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listeners.get(i).onOffsetChanged(newOffset, oldOffset);
        }
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        int oldOffset = this.offset;
        if (oldOffset == offset) return;
        this.offset = offset;
        // update runs before the offset event, so listeners already see the new size.
        update();
        fireOffsetChanged(offset, oldOffset);
    }

    /**
     * Aligns with the chosen scale rather than the effective one; negative times are rejected.
     */
    long alignToScale(long time) {
        if (time < 0) Checks.fail();
        long majorTick = scale.getMajorTickMs();
        return (time / majorTick) * majorTick;
    }

    long alignUpToScale(long time) {
        if (time < 0) Checks.fail();
        if (time == Long.MAX_VALUE) return Long.MAX_VALUE;
        long result = alignToScale(time);
        // Adds one rounded major tick when the time is not aligned: 23500 with a 10000 ms tick
        // becomes 30000.
        return result == time ? result : result + scale.percentToRoundedMs(100);
    }

    /**
     * Inverse of getTickOf, up to rounding.
     */
    public long getTimeOfTick(int x) {
        return origin + getEffectiveScale().percentToRoundedMs(x);
    }

    public int toPixel(long time) {
        return getTickOf(time);
    }

    public long toTime(int x) {
        return getTimeOfTick(x);
    }

    public @NotNull ScaleFactor getSettings() {
        return getEffectiveScale();
    }

    public @NotNull ScaleFactor getAxis() {
        return getEffectiveScale();
    }

    /**
     * Times before the origin give negative ticks.
     */
    public int getTickOf(long time) {
        return MathUtils.roundToInt(getEffectiveScale().msToPercent(time - origin));
    }

    @Override public String toString() {
        return "TimeModel@" +
                Integer.toHexString(hashCode()) +
                "{" +
                "origin=" + origin +
                "; interval=" + interval +
                '}';
    }
}
