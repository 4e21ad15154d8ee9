/*
 * Builds a thinned list of record indices from a sample store, keeping a record only when its
 * offset lies at least minSpacing after the last kept one. Positions in that list are what this
 * TimeSeries exposes. update() extends the list incrementally from where the previous scan stopped
 * up to the store's capacity. When entries are dropped it calls onReset, and it calls onUpdated
 * with the first changed position. setMaxValue changes the spacing, clears the list and rescans.
 */
package com.alvero.ak.al.timeline;

import com.alvero.ak.chart.TimeSeries;
import com.alvero.graph.SampleStore;
import app.hash.IntBuffer;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class RecordIndex<RecordType> implements TimeSeries<RecordType> {
    /**
     * Both markers start at -1, meaning no scan yet; update uses them to decide where scanning
     * resumes.
     */
    private int lastSourceSize = -1;
    private int lastMaxIndex = -1;
    @NotNull private final SampleStore<RecordType> source;
    private final @NotNull IntBuffer indices = new IntBuffer();
    private final @NotNull ArrayList<TimeSeries.RecordListener<RecordType>> listeners = new ArrayList<>();

    /**
     * Bumped once per update that reports new or changed entries.
     */
    private int modCount;
    /**
     * DEFAULT is SECONDS, whose 10000 ms tick gives a starting spacing of 1000 ms.
     */
    private long minSpacing = TimeScalePreset.DEFAULT.getMajorTickMs() / 10;

    public RecordIndex(@NotNull SampleStore<RecordType> source) {
        this.source = source;
    }

    public int getModCount() {
        return modCount;
    }

    /**
     * The position indexes the thinned list and is translated to a source index first.
     */
    @Override public @NotNull RecordType getRecord(int position) {
        final RecordType result = source.getRecord(getIndexAt(position));
        if (result == null) throw new IllegalStateException();
        return result;
    }

    public void update() {
        final int oldSize = lastSourceSize;
        final int curSize = source.getCount();
        lastSourceSize = curSize;
        final boolean sourceSizeChanged = oldSize != curSize;
        // A count of -1 clears the index and notifies only on the transition into that state;
        // repeated -1 counts do nothing.
        if (curSize == -1) {
            if (sourceSizeChanged) {
                indices.reset();
                lastMaxIndex = -1;
                notifyReset();
                notifyUpdated(-1);
            } else {
                MathUtils.doNothing();
            }
            return;
        }
        boolean modified = false;
        if (sourceSizeChanged) {
            // drop leading entries that point below the new source size
            int erased = 0;
            final int count = getCount();
            // Only a leading run is removed: indices [2, 5, 9] with a new size of 6 erase 2 and 5
            // and keep [9].
            for (int i = 0; i < count; i++) {
                if (getIndexAt(i) >= curSize) break;
                erased++;
            }
            if (erased > 0) {
                indices.removeRange(0, erased);
                modified = true;
            }
        }
        final long minSpacing = this.minSpacing;
        int firstUpdatePos = -1;

        // lastSourceSize already holds the current count here, so with a source size of 6 and a
        // previous max index of 9, scanning resumes at 10.
        int first = lastMaxIndex < 0 ? lastSourceSize : Math.max(lastSourceSize, lastMaxIndex + 1);
        final int maxIndex = source.getCapacity();
        if (maxIndex < 0) Checks.fail();
        long prevOffset;

        // Seeding from the last kept record keeps the spacing rule continuous across calls; with
        // an empty list the size check below keeps the first record anyway.
        int count = getCount();
        if (count > 0) {
            int v = getIndexAt(count - 1);
            prevOffset = source.getRecordOffset(v);
        } else {
            prevOffset = 0;
        }
        for (int i = first; i <= maxIndex; i++) {
            long offset = source.getRecordOffset(i);
            // With a spacing of 1000 and offsets 0, 400, 1200, 1900 and 2300, the kept offsets are
            // 0, 1200 and 2300.
            if (offset - prevOffset >= minSpacing || indices.size() == 0) {
                if (i < 0) Checks.fail();
                indices.add(i);
                prevOffset = offset;
                if (firstUpdatePos == -1) {
                    firstUpdatePos = indices.size() - 1;
                }
            }
        }

        // The reset notification goes out before the update notification, so listeners rebuild
        // before they read the new range.
        if (modified) {
            notifyReset();
        }
        lastMaxIndex = maxIndex;
        // A size change reports from position 0, or -1 when the list is empty; otherwise only
        // appended entries are reported, and nothing is sent if none were added.
        if (sourceSizeChanged) {
            modCount++;
            notifyUpdated((getCount() > 0) ? 0 : -1);
        } else {
            if (firstUpdatePos >= 0) {
                modCount++;
                notifyUpdated(firstUpdatePos);
            } else {
                MathUtils.doNothing();
            }
        }
    }

    @Override public int getCount() {
        return indices.size();
    }

    @Override public int getIndexAt(int position) {
        return indices.get(position);
    }

    @Override public long getValueAt(int rowIndex) {
        return source.getRecordOffset(getIndexAt(rowIndex));
    }

    @Override public void addListener(@NotNull TimeSeries.RecordListener<RecordType> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NotNull TimeSeries.RecordListener<RecordType> listener) {
        // Removing an unregistered listener fails, whereas addListener accepts duplicates.
        if (!(listeners.remove(listener))) Checks.fail();
    }

    /**
     * The max-value pair of the interface carries the minimum spacing in milliseconds.
     */
    @Override
    public long getMaxValue() {
        return minSpacing;
    }

    @Override
    public void setMaxValue(long minTimeSpacing) {
        // After a spacing change, the cleared markers make update treat it as a size change and
        // rebuild from the source count up to capacity.
        boolean rescaled = minSpacing != minTimeSpacing;
        this.minSpacing = minTimeSpacing;
        if (rescaled) {
            indices.clear();
            lastMaxIndex = lastSourceSize = -1;
            notifyReset();
        }
        update();
    }

    private void notifyReset() {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listeners.get(i).onReset(this);
        }
    }

    private void notifyUpdated(int firstUpdatePos) {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listeners.get(i).onUpdated(this, firstUpdatePos);
        }
    }
}
