/*
 * Maps between chart values and vertical pixel positions for a ruler with a set number of evenly
 * spaced points. The top value is the largest rounded value reported so far, or the UnitScale
 * period when nothing positive has been cached; setSize sets the pixel range. Pixel 0 carries the
 * top value and pixel size-1 carries zero, so point index 0 sits at the bottom with value 0.
 * Changes to period, size or the reported maximum notify listeners; setPointCount does not.
 */
package com.alvero.ak.chart;

import com.alvero.ak.allocation.UnitScale;
import com.alvero.ak.al.timeline.MeasureUnit;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class that converts point-index <-> point-value
 */
public final class Timeline {

    public interface TimelineListener {
        default void onTimelineChanged(@NotNull final Timeline timeline) {
        }
    }

    @NotNull
    private final ArrayList<TimelineListener> listeners = new ArrayList<>(2);

    @NotNull
    private final MeasureUnit unit;

    @NotNull
    private final UnitScale unitCounter;

    /**
     * -1 means no value has been reported; getValue then falls back to the scale.
     */
    private long cacheValue = -1;
    private int mySize;

    /**
     * Defaults to 5 points, labeled at indexes 0, 2 and 4.
     */
    private int pointCount = 5;

    public Timeline(@NotNull final MeasureUnit unit) {
        this.unit = unit;
        this.unitCounter = new UnitScale(unit);
    }

    public void addListener(@NotNull final TimelineListener listener) {
        // Registering the same listener twice is reported through Checks.fail.
        if (listeners.contains(listener)) {
            Checks.fail();
        }
        listeners.add(listener);
    }

    public void removeListener(@NotNull final TimelineListener listener) {
        if (!listeners.remove(listener)) {
            Checks.fail();
        }
    }

    public void notifyListeners() {
        // The count is read once, so listeners added during a notification are not called in that
        // round.
        for (int i = 0, count = listeners.size(); i < count; i++) {
            final TimelineListener listener = listeners.get(i);
            listener.onTimelineChanged(this);
        }
    }

    public void setPeriod(final long period) {
        if (period <= 0) {
            Checks.fail();
        }
        // Setting the current period again returns without notifying anyone.
        if (unitCounter.getScale() == period) {
            return;
        }
        unitCounter.setScale(period);
        notifyListeners();
    }

    public void reportValue(long itemValue) {
        if (itemValue < 0) {
            return;
        }
        // Negative values are ignored. Values are rounded by the scale before comparing, and only
        // a strictly larger rounded value raises the maximum, so it never shrinks until
        // resetCacheValue.
        itemValue = unitCounter.toNiceValue(itemValue);
        if (itemValue <= cacheValue) {
            return;
        }
        cacheValue = itemValue;
        notifyListeners();
    }

    public void resetCacheValue() {
        // Notifies even if nothing had been cached.
        cacheValue = -1;
        notifyListeners();
    }

    public long getValue() {
        // A cached 0 also falls back to the scale, because only values above zero count.
        return cacheValue > 0 ? cacheValue : unitCounter.getScale();
    }

    public int getSize() {
        return mySize;
    }

    public void setSize(final int size) {
        if (size < 0) {
            // Negative sizes throw UnsupportedOsException.
            throw new UnsupportedOsException(size);
        }
        if (mySize == size) {
            return;
        }
        mySize = size;
        notifyListeners();
    }

    @NotNull
    public MeasureUnit getUnit() {
        final MeasureUnit result = unit;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public double getValueAtPoint(final int position) {
        if (position < 0) Checks.fail();

        // width is the last pixel index. With size 101 and a top value of 1000, position 25 gives
        // 1000 - 25 * 1000 / 100 = 750; a size of 1 or 0 gives 0.
        final int width = mySize - 1;
        long maxValue = getValue();
        return width > 0 ? maxValue - (double) position * maxValue / width : 0;
    }

    public double getPointIndex(final long value) {
        final int width = mySize - 1;
        long maxValue = getValue();
        // Inverse of getValueAtPoint, rounded to whole pixels: 750 with size 101 and top 1000
        // gives 100 - 75 = 25.
        return width > 0 ? MathUtils.toInt(width - ((double) value) * width / maxValue) : 0;
    }

    public boolean isLabeled(final int index) {
        // With two points both are labeled; otherwise only even indexes are.
        if (pointCount == 2) return true;
        return index % 2 == 0;
    }

    public boolean isUnlabeled(final int index) {
        return !isLabeled(index);
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(final int count) {
        // A count below 2 is reported through Checks.fail.
        if (count < 2) Checks.fail();
        pointCount = count;
    }

    public int getPointPosition(final int index) {
        final int width = mySize - 1;
        double maxValue = getPointCount() - 1;
        // With size 101 and 5 points, index 1 gives 100 - 100 / 4 = 75, and the last index gives
        // 0.
        return width > 0 ? MathUtils.toInt(width - index * width / maxValue) : 0;
    }

    public double getPointValue(final int index) {
        long maxValue = getValue();
        double maxValue2 = getPointCount() - 1;
        // The product is formed in long before division: with a top value of 1000 and 5 points,
        // index 1 gives 250.0 and index 4 gives 1000.0.
        return ((double) (index * maxValue)) / maxValue2;
    }
}
