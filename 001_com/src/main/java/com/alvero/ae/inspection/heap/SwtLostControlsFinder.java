/*
 * Collects candidate SWT controls that no Display's control table holds and groups them by class.
 * First it marks every non-null slot of each Display's controlTable or widgetTable array,
 * searching the whole heap, not only the candidates. Then it walks the candidates and keeps
 * Control instances that are not marked and not exactly Shell. Finally it turns each class into a
 * LostControlGroup whose value is its instance count. PHD snapshots give an empty result.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.filter.RegexFilter;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

final class SwtLostControlsFinder implements FindingsProvider {
    private final Inspection.InspectionResult[] entries;

    public SwtLostControlsFinder(@NotNull MemPartMarker candidates, @NotNull IconSet settings) {
        final Heap heap = candidates.getMemPart();
        if(heap.getProfile().isPhd()) {
            this.entries = Inspection.InspectionResult.EMPTY;
        } else {
            // Maps class id to the list of lost control ids of that class.
            IntObjectMap groups = new IntObjectMap<>();

            // The marker is closed when the try block ends, so it is used only to build the groups
            // and is gone before the result array is filled.
            try(MemPartMarker displayInstances = heap.newMarker()) {
                // mark every control registered in a display's control table
                BitIterator displays = (new RegexFilter("org.eclipse.swt.widgets.Display", true)).evaluate(heap).iterator();

                while(displays.advance()) {
                    int displayId = displays.current();
                    // Accepts either field name; a Display with neither one contributes nothing.
                    int fieldIndex = heap.metaOf(displayId).indexOfAnyInstanceField("controlTable", "widgetTable");
                    if(fieldIndex >= 0) {
                        // The field index is offset by one before it is read.
                        int controlTableId = heap.getRef(displayId, 1 + fieldIndex);
                        if(controlTableId != 0 && heap.isArray(controlTableId)) {
                            int len = heap.arrayLength(controlTableId);

                            // Slot 0 of the table is never read, so only slots 1 and above are
                            // marked.
                            for(int idx = 1; idx < len; ++idx) {
                                int controlId = heap.getRef(controlTableId, idx);
                                if(controlId != 0) {
                                    displayInstances.mark(controlId);
                                }
                            }
                        }
                    }
                }

                MemPartMarker controls = (new RegexFilter("org.eclipse.swt.widgets.Control", true)).evaluate(heap);
                AnalysisProgress progress = AnalysisProgress.current();
                // This phase reports progress in the 20–99 range; the finally block pops it even
                // on failure.
                progress.pushRange(20, 99);

                try {
                    AnalysisProgress.SetBitIterator i = progress.track(candidates);

                    // group unregistered controls, except shells, by class
                    while(i.advance()) {
                        int objId = i.current();
                        // Shell is excluded by its exact descriptor only, so Shell subclasses are
                        // still grouped.
                        if(controls.contains(objId) && !displayInstances.contains(objId) && !heap.metaOf(objId).getDescriptor().equals("org.eclipse.swt.widgets.Shell")) {
                            CollectionUtils.getOrCreateList(groups, heap.classIdOf(objId)).add(objId);
                        }
                    }
                } finally {
                    progress.popRange();
                }
            }

            // Sized to the group count before filling; each entry visited takes the next slot.
            this.entries = new Inspection.InspectionResult[groups.size()];
            groups.forEachEntry(new IntObjectProcedure() {
                int index;

                @Override
                public boolean execute(int classId, Object value) {
                    return this.accept(classId, (IntList) value);
                }

                public boolean accept(int classId, IntList ids) {
                    int[] objectIds = ids.toArray();
                    // The value is objectIds.length, so a class with 3 lost controls gets a value
                    // of 3.
                    SwtLostControlsFinder.this.entries[this.index++] = new LostSwtControlsInspection.LostControlGroup(heap.metaAt(classId).getOwner().getClassName(), objectIds, objectIds.length, settings);
                    return true;
                }
            });
        }
    }

    @Override
    public Inspection.InspectionResult[] getResults() {
        return this.entries;
    }
}
