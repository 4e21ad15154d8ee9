/*
 * Groups objects that are reachable only through the finalizer and whose open/closed field still
 * shows them as open, with one result per class. The constructor does all the work. It maps each
 * known resource class to a ClosedStateCheck and passes those checks down to subclasses until
 * nothing changes. It then walks the marked objects, keeps those its check reports as unclosed,
 * and turns each class's id list into a ResourceNode. Portable heap dumps get an empty result
 * without any scan.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

/** Finds resources pending finalization that have not been closed */
final class FinalizerResourceScan implements FindingsProvider {

    private final Inspection.InspectionResult[] results;

    /**
     * Picks the check by exact class descriptor. Classes with a "closed" or "closeRequested" field
     * count as open while it reads 0, and those with "open" or "isOpen" while it reads 1.
     * ClosedFieldCheck.create returns null when the named primitive field is missing, so such a
     * class gets no check of its own here.
     */
    @Nullable2
    private ClosedStateCheck checkerForClass(@NotNull ClassMetadata metadata) {
        return switch (metadata.getDescriptor()) {
            case "java.net.Socket", "java.net.ServerSocket"                      -> ClosedFieldCheck.create(metadata, 0, "closed");
            case "java.io.RandomAccessFile"                                      -> ClosedFieldCheck.create(metadata, 0, "closed");
            case "java.io.FileInputStream", "java.io.FileOutputStream"           -> ClosedFieldCheck.create(metadata, 0, "closed");
            case "java.util.Scanner"                                             -> ClosedFieldCheck.create(metadata, 0, "closed");
            case "java.util.zip.ZipFile"                                         -> ClosedFieldCheck.create(metadata, 0, "closeRequested");

            // neverClosedCheck is an instance field initializer, so it is already set when the
            // constructor body reaches this switch.
            case "java.net.SocketInputStream", "java.net.SocketOutputStream"     -> neverClosedCheck;

            case "java.nio.channels.spi.AbstractInterruptibleChannel"            -> ClosedFieldCheck.create(metadata, 1, "open");
            case "sun.nio.cs.StreamEncoder", "sun.nio.cs.StreamDecoder"          -> ClosedFieldCheck.create(metadata, 1, "isOpen");
            default                                                              -> null;
        };
    }

    // Never reports an object; not passed on to subclasses
    final ClosedStateCheck neverClosedCheck =
        (heap, objectId) -> false;

    public FinalizerResourceScan(@NotNull MemPartMarker collector, @NotNull IconSet settings) {
        Heap heap = collector.getMemPart();
        if (heap.getDatabase().isPhd()) {
            results = Inspection.InspectionResult.EMPTY;
            return;
        }
        // A root marker stands for the whole heap, so the heap's full marker is scanned; otherwise
        // only the given marker's objects are visited.
        MemPartMarker targets = collector.isRoot() ? heap.getFullMarker() : collector;

        int[] classes = heap.getClassIds();
        IntObjectMap<ClosedStateCheck> checkIds = new IntObjectMap<>(classes.length);
        for (int classId : classes) {
            ClosedStateCheck check = checkerForClass(heap.getClassMetadata(classId));
            if (check != null) {
                checkIds.put(classId, check);
            }
        }

        // Subclasses inherit the check of their super class
        boolean stable = false;
        // Repeats full passes until one adds nothing, so a check reaches every depth of a
        // hierarchy whatever order the class ids come in. For example, if a grandchild is listed
        // before its parent, the first pass fills the parent and the second the grandchild.
        // Classes that already hold a check keep it, and each change fills one more class, so the
        // loop ends.
        while (!stable) {
            stable = true;
            for (int classId : classes) {
                ClosedStateCheck check = checkIds.get(classId);
                if (check != null)
                    continue;

                int parentId = heap.getSuperClassId(classId);
                ClosedStateCheck parentChecker = checkIds.get(parentId);
                if (parentChecker != null && parentChecker != neverClosedCheck) {
                    checkIds.put(classId, parentChecker);
                    stable = false;
                }
            }
        }

        IntObjectMap<IntList> resources = new IntObjectMap<>(1000, 1.0F);
        AnalysisProgress.SetBitIterator iterator = AnalysisProgress.current().track(targets);
        while (iterator.tryAdvance()) {
            int objectId = iterator.getTotal();
            // Only objects whose reachability is exactly FINALIZER are candidates.
            if (heap.getReachability(objectId) != ReachabilityLevel.FINALIZER) {
                continue;
            }
            int classId = heap.getObjectClassId(objectId);
            ClosedStateCheck checker = checkIds.get(classId);
            if (checker == null) {
                continue;
            }
            if (checker.isNotClosedResource(heap, objectId)) {
                // The per-class id list is created on the first hit, with room for two ids.
                IntList objectIds = resources.get(classId);
                if (objectIds == null) {
                    objectIds = new IntList(2);
                    resources.put(classId, objectIds);
                }
                objectIds.add(objectId);
            }
        }

        // One slot per class with at least one unclosed object; the procedure fills the slots with
        // its own counter i, in the map's iteration order.
        results = new Inspection.InspectionResult[resources.size()];
        resources.forEachEntry(new IntObjectProcedure() {
            int i;

            @Override public boolean execute(int classId, Object value) {
                return addResult(classId, (IntList) value);
            }

            public boolean addResult(int classId, IntList objectIds) {
                results[i++] = new NotClosedResourcesInspection.ResourceNode(heap.getClassMetadata(classId).getOwner().getName(), objectIds.toArray(), settings);
                return true;
            }
        });
    }

    @Override
    public Inspection.InspectionResult[] getResults() {
        return results;
    }

    interface ClosedStateCheck {
        boolean isNotClosedResource(@NotNull Heap heap, int objectId);
    }

    /**
     * Reads one primitive field by index and compares it with a fixed value. For a FileInputStream
     * check built with 0 on "closed", an object whose closed field reads 0 is reported.
     */
    static class ClosedFieldCheck implements ClosedStateCheck {
        final int fieldIndex;
        final int closedValue;

        private ClosedFieldCheck(int fieldIndex, int closedValue) {
            this.fieldIndex = fieldIndex;
            this.closedValue = closedValue;
        }

        @Nullable2
        static ClosedFieldCheck create(@NotNull ClassMetadata metadata, int closedValue, @NotNull String fieldName) {
            // Searched among primitive fields. -1 means the class has no field of that name.
            int index = metadata.indexOfPrimitiveField(fieldName);
            return index == -1 ? null : new ClosedFieldCheck(index, closedValue);
        }

        @Override
        public boolean isNotClosedResource(@NotNull Heap heap, int objectId) {
            return heap.readPrimitiveField(objectId, fieldIndex) == closedValue;
        }
    }
}
