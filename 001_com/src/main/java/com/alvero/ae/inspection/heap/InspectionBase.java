package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ColumnCache;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;

/**
 * Base for inspections that count matches within a fixed set of candidate objects. Subclasses
 * define the counting in countObjects.
 */
abstract class InspectionBase extends InspectionPanel {
    public static final String HPROF_UNAVAILABLE_MESSAGE = "This inspection is not available for HPROF snapshots. Find detail in the Help.";
    public static final String PHD_UNAVAILABLE_MESSAGE = "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    @NotNull
    protected final MemPartMarker candidates;
    /** The inspected snapshot, as InspectionPanel.snapshot (for inspections whose own field is named snapshot). */
    @NotNull
    protected final Database database;

    protected InspectionBase(@NotNull ServiceComponent component, @NotNull String title, @NotNull Database snapshot, @NotNull MemPartMarker candidates, @NotNull String id, @NotNull InspectionPanel2 panel) {
        // Set ahead of super: InspectionPanel's constructor builds the content (createComponent), which may read it.
        this.database = snapshot;

        super(component, title, snapshot, id, panel);

        this.candidates = candidates;
    }

    @Override
    protected int runInspection(boolean applyClassFilter) {
        // Without the filter, the full candidate set is counted as it is.
        return this.countObjects(applyClassFilter?this.excludeIgnoredClasses():this.candidates);
    }

    /** The number of findings; Inspection implements it as count. */
    protected int countObjects(@NotNull MemPartMarker selection) { return count(selection); }

    protected int count(@NotNull MemPartMarker selection) { throw new UnsupportedOperationException(getClass().getName() + " counts nothing"); }

    /** The text of an empty result, under the names the inspections override. */
    @Override
    protected @NotNull String getEmptyMessage() { return getUnavailableMessage(); }

    protected @NotNull String getUnavailableMessage() { return getStatusText(); }

    protected @NotNull String getStatusText() { return getInfoText(); }

    protected @NotNull String getInfoText() { return getAvailabilityMessage(); }

    protected @NotNull String getAvailabilityMessage() { return getUnavailableText(); }

    protected @NotNull String getUnavailableText() { return getDisabledMessage(); }

    protected @NotNull String getDisabledMessage() { return getUnavailableReason(); }

    protected @NotNull String getUnavailableReason() { return super.getEmptyMessage(); }

    /** The options, under the name some inspections use. */
    @Override
    protected Option[] createOptions() { return createFilters(); }

    protected Option[] createFilters() { return getTypeFilters(); }

    protected Option[] getTypeFilters() { return getFilters(); }

    protected Option[] getFilters() { throw new UnsupportedOperationException(getClass().getName() + " has no options"); }

    // candidates whose class is not flagged in the column cache
    @NotNull
    private MemPartMarker excludeIgnoredClasses() {
        Heap memPart = snapshot.requireMemPart();
        // A new marker is built on every call.
        MemPartMarker nonFiltered = memPart.newMarker();
        ColumnCache ignoredClassesCache = this.snapshot.getState().getColumnCache();
        BitIterator i = this.candidates.iterator();

        // Each candidate is judged by its class descriptor, so all instances of a flagged class
        // are dropped together.
        while(i.advance()) {
            int objId = i.current();
            String className = memPart.getMetadataOf(objId).getDescriptor();
            if(!ignoredClassesCache.hasFlag(className)) {
                nonFiltered.mark(objId);
            }
        }

        return nonFiltered;
    }

    @NotNull
    final Heap snapshot() {
        return snapshot.requireMemPart();
    }

    /** The heap of the inspected snapshot, as snapshot() (Inspection overrides it with the same). */
    @NotNull
    protected Heap getHeap() { return snapshot(); }
}
