package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.snapshot.AllocationTotals;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;

/**
 * Snapshot counterpart of the primary group: the same filter rules, but the results are applied
 * once, during construction.
 */
public final class SecondaryPassGroup
{
    /** marker of the objects the pass results are relative to; null if there is no memory part */
    @Nullable
    public final MemPartMarker markedSet;
    @NotNull
    public final ObjectCountMetric refPass;
    @NotNull
    public final AllocationRateMetric domPass;
    @NotNull
    public final SizeMetric weakPass;
    @Nullable
    private final AllocationTotals cachedFilter;
    @Nullable
    private final ClassName filterSpec;
    private final boolean invertFilter;

    /**
     * Sets up the passes for the given snapshot and applies the results to them. The marked set is {@code objFilter}
     * (or all objects of the memory part), narrowed to instances of {@code classFilter} if one is given. When
     * {@code objFilter} is specified, the totals of the marked set are accumulated once into {@link #cachedFilter}.
     */
    public SecondaryPassGroup(@NotNull ProfilingSession snapshot, @Nullable MemPartMarker objFilter, @Nullable ClassName classFilter, boolean invertFilter) {
        this.filterSpec = classFilter;
        this.invertFilter = invertFilter;
        refPass = new ObjectCountMetric(snapshot);
        weakPass = new SizeMetric(snapshot);
        // The rate pass wraps the count pass, so refPass must exist before this line.
        domPass = new AllocationRateMetric(refPass, AllocationMode.fromSnapshot(snapshot));
        domPass.setDuration(snapshot.getContext());
        /* determine if all objects or marked filter */
        MemPartMarker allObjects;
        // An explicit object filter wins over the memory part; markedSet stays null when the
        // snapshot has no memory part.
        if (objFilter != null) {
            allObjects = objFilter;
        }
        else {
            if (snapshot.hasMemPart()) {
                allObjects = snapshot.requireMemPart().getAllObjects();
            }
            else {
                allObjects = null;
            }
        }
        /* if class filter specified, update object filter with filtered classes */
        if (classFilter == null || allObjects == null) {
            markedSet = allObjects;
        }
        else {
            // Only objects whose owner class name equals classFilter exactly are marked;
            // subclasses are not included.
            Heap heap = allObjects.getMemPart();
            markedSet = heap.createMarker();
            for (BitIterator it = allObjects.iterator(); it.advance(); ) {
                int objId = it.current();
                ClassName className = heap.getObjectOrClass(objId).getOwner().getName();
                if (className.equals(classFilter)) {
                    markedSet.mark(objId);
                }
            }
        }
        /* fill cached filter if an explicit object filter is specified */
        if (objFilter == null) {
            cachedFilter = null;
        }
        else {
            cachedFilter = new AllocationTotals();
            AllocationMarker.accumulateStats(markedSet, invertFilter, cachedFilter);
        }
        // Must run last, after cachedFilter and markedSet are assigned, because applyResults reads
        // the cache.
        applyResults(snapshot);
    }

    private void applyResults(@NotNull ProfilingSession snapshot) {
        ProfileData context = snapshot.getContext();
        AllocationTotals totals;
        // Unfiltered results come straight from the context diagnostics without copying.
        if (cachedFilter == null && filterSpec == null) {
            totals = context.getDiagnostics();
        }
        else {
            if (cachedFilter != null) {
                totals = cachedFilter;
            }
            else {
                totals = new AllocationTotals();
                totals.accumulate(context, filterSpec, invertFilter);
            }
        }
        // Duration comes from the same context the totals were taken from, so rates and counts
        // agree.
        domPass.setDuration(context);
        refPass.setTables(totals.objectCounts, totals.countTables);
        weakPass.setTables(totals.objectSizes, totals.sizeTables);
    }

    public Metric[] getForwardPasses() {
        return new Metric[]{ domPass, refPass, weakPass };
    }

    public Metric[] getSimplePasses() {
        return new Metric[]{ domPass, refPass, weakPass };
    }

    public Metric[] getReversedPasses() {
        // Same passes as the forward order, reversed with size first.
        return new Metric[]{ weakPass, refPass, domPass };
    }

    public Metric[] getAllPasses() {
        return new Metric[]{ refPass, weakPass, refPass.createOwnMetric(), weakPass.createOwnMetric() };
    }
}
