package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.snapshot.AllocationTotals;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;

/**
 * Wires the count, size and rate passes of a live session to one set of allocation totals, chosen
 * by the object and class filters.
 */
public final class PrimaryPassGroup
{
    /** marker of the objects the pass results are relative to; null if there is no memory part */
    @Nullable
    public final MemPartMarker markedSet;
    @NotNull
    public final SessionObjectCountMetric refPass;
    @NotNull
    public final AllocationRate domPass;
    @NotNull
    public final SessionSizeMetric weakPass;
    @Nullable
    private final AllocationTotals cachedFilter;
    @Nullable
    private final ClassName filterSpec;
    private final boolean invertFilter;

    /**
     * Sets up the passes for the given session. The marked set is {@code objFilter} (or all objects of the memory
     * part), narrowed to instances of {@code classFilter} if one is given. When {@code objFilter} is specified, the
     * totals of the marked set are accumulated once into {@link #cachedFilter}.
     */
    public PrimaryPassGroup(@NotNull Database session, @Nullable MemPartMarker objFilter, @Nullable ClassName classFilter, boolean invertFilter) {
        this.filterSpec = classFilter;
        this.invertFilter = invertFilter;
        refPass = new SessionObjectCountMetric(session);
        weakPass = new SessionSizeMetric(session);
        // The rate pass is built on the count pass, so it must be created after refPass.
        domPass = new AllocationRate(refPass, AllocationMode.fromSession(session));
        domPass.setDivisor(session.getState().getContext());
        /* determine if all objects or marked filter */
        MemPartMarker allObjects;
        // An explicit object filter takes precedence over the whole memory part; without a memory
        // part there is no marked set at all.
        if (objFilter != null) {
            allObjects = objFilter;
        }
        else {
            if (session.hasMemPart()) {
                allObjects = session.requireMemPart().getAllObjects();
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
            // Narrowing keeps only objects whose owning class name equals the filter exactly;
            // instances of subclasses are not kept.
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
    }

    @NotNull
    public ProfilingSession apply(@NotNull ProfilingSession session) {
        ProfileData context = session.getContext();
        AllocationTotals totals;
        // With no filters at all, the context's own diagnostics totals are used directly and
        // nothing is accumulated.
        if (cachedFilter == null && filterSpec == null) {
            totals = context.getDiagnostics();
        }
        else {
            if (cachedFilter != null) {
                totals = cachedFilter;
            }
            else {
                // A class filter without an object filter is re-accumulated on every call, since
                // the context may have changed.
                totals = new AllocationTotals();
                totals.accumulate(context, filterSpec, invertFilter);
            }
        }
        // The divisor is reset from the current context even when cached totals are reused.
        domPass.setDivisor(context);
        refPass.setTables(totals.objectCounts, totals.countTables);
        weakPass.setTables(totals.objectSizes, totals.sizeTables);
        return session;
    }

    public Metric[] getForwardPasses() {
        // The count pass appears here in its converted form, not as the session metric itself.
        return new Metric[]{ domPass, refPass.toMetric(true), weakPass };
    }

    public Metric[] getReversePasses() {
        return new Metric[]{ refPass, weakPass, refPass.createOwnMetric(), weakPass.createOwnMetric() };
    }
}
