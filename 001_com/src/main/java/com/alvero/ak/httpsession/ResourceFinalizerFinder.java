/*
 * Finds objects awaiting finalization whose class marks them as still open. It maps each known
 * resource class to a ClosedResourceCheck, usually a comparison of one field against a fixed
 * value. It then copies checks down to subclasses until no class changes. Finally it scans objects
 * at FINALIZER reachability, groups the matching ones by exact class, and stores one ResourceNode
 * per class for getResults. Portable Heap Dumps yield an empty result.
 */
package com.alvero.ak.httpsession;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.core.snapshot.HeapMarker;
import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntObjectVisitor;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ResourceFinalizerFinder implements ResultProvider {

    /**
     * Built once in the constructor and returned as-is by getResults.
     */
    private final BaseInspection.ResultGroup[] nodes;

    /**
     * Check that reads one field of an object and compares it with a fixed value.
     */
    static class FieldStateCheck implements ClosedResourceCheck {

        final int fieldIndex;
        final int closedValue;

        private FieldStateCheck(int fieldIndex, int closedValue) {
            this.fieldIndex = fieldIndex;
            this.closedValue = closedValue;
        }

        static @Nullable ResourceFinalizerFinder.FieldStateCheck forField(@NotNull ClassInfo classInfo, int closedValue, @NotNull String fieldName) {
            if (classInfo == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (fieldName == null) {
                throw new IllegalArgumentException("Parameter 3 must not be null");
            }
            // The index is looked up with indexOfMethod using the field name; -1 means the class
            // has no such entry and gets no check.
            final int index = classInfo.indexOfMethod(fieldName);
            if (index == -1) {
                return null;
            }
            return new FieldStateCheck(index, closedValue);
        }

        @Override
        public boolean isNotClosedResource(
                @NotNull HeapSnapshot memPart,
                int nodeId)
        {
            if (memPart == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Reports the object when the stored value equals closedValue: 0 for the closed and
            // closeRequested flags, 1 for the open and isOpen flags.
            return memPart.readField(nodeId, fieldIndex) == closedValue;
        }
    }

    @Nullable
    private ResourceFinalizerFinder.ClosedResourceCheck checkForResource(@NotNull ClassInfo classInfo) {
        if (classInfo == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final String name = classInfo.getClassName();
        if (name.equals("java.util.Scanner")) {
            return FieldStateCheck.forField(classInfo, 0, "closed");
        }
        if (name.equals("java.net.ServerSocket")) {
            return FieldStateCheck.forField(classInfo, 0, "closed");
        }
        if (name.equals("java.net.Socket")) {
            return FieldStateCheck.forField(classInfo, 0, "closed");
        }
        if (name.equals("java.io.FileInputStream")) {
            return FieldStateCheck.forField(classInfo, 0, "closed");
        }
        if (name.equals("java.io.FileOutputStream")) {
            return FieldStateCheck.forField(classInfo, 0, "closed");
        }
        if (name.equals("java.io.RandomAccessFile")) {
            return FieldStateCheck.forField(classInfo, 0, "closed");
        }
        if (name.equals("java.net.SocketInputStream")) {
            // Socket streams are recognised but never reported, and the propagation loop does not
            // copy noOpCheck to subclasses.
            return noOpCheck;
        }
        if (name.equals("java.net.SocketOutputStream")) {
            return noOpCheck;
        }
        if (name.equals("java.util.zip.ZipFile")) {
            return FieldStateCheck.forField(classInfo, 0, "closeRequested");
        }
        if (name.equals("java.nio.channels.spi.AbstractInterruptibleChannel")) {
            return FieldStateCheck.forField(classInfo, 1, "open");
        }
        if (name.equals("sun.nio.cs.StreamEncoder")) {
            return FieldStateCheck.forField(classInfo, 1, "isOpen");
        }
        if (name.equals("sun.nio.cs.StreamDecoder")) {
            return FieldStateCheck.forField(classInfo, 1, "isOpen");
        }
        return null;
    }

    /**
     * Field initializers run before the constructor body, so this is set when the constructor
     * calls checkForResource.
     */
    final ClosedResourceCheck noOpCheck = (memPart, nodeId) -> false;

    public ResourceFinalizerFinder(
            @NotNull HeapMarker objects,
            @NotNull IconSet icons)
    {
        if (objects == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (icons == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        final HeapSnapshot memPart = objects.getMemPart();

        // Portable Heap Dumps yield no results. NotClosedResourcesInspection reports such
        // snapshots as unavailable.
        if (memPart.getSnapshotInfo().isPhd()) {
            nodes = BaseInspection.ResultGroup.EMPTY;
            return;
        }

        if (objects.isWholePart()) {
            // A scope covering the whole snapshot is narrowed to the finalizer-reachable objects.
            objects = memPart.getFinalizerReachable();
        }

        final int[] classIds = memPart.getRootIds();
        // Keyed by class id; it starts with only the classes that checkForResource recognised.
        final IntMap checks = new IntMap<ResourceFinalizerFinder.ClosedResourceCheck>(classIds.length);
        for (int classId : classIds) {
            final ClosedResourceCheck check = checkForResource(memPart.getClassInfo(classId));
            if (check != null) {
                checks.put(classId, check);
            }
        }

        // inherit checks from super classes until nothing changes
        boolean propagated = false;
        // A class listed before its parent in classIds can miss the copy on one pass, so passes
        // repeat until one adds nothing; this ends because each repeat adds at least one new key.
        while (!propagated) {
            propagated = true;
            for (int classId : classIds) {
                final ResourceFinalizerFinder.ClosedResourceCheck check = (ClosedResourceCheck) checks.get(classId);
                if (check == null) {
                    // The value returned by getClassInstanceSize for the class is used as the id
                    // to look up an inherited check.
                    final int superId = memPart.getClassInstanceSize(classId);
                    final ResourceFinalizerFinder.ClosedResourceCheck superCheck = (ClosedResourceCheck) checks.get(superId);
                    if (superCheck != null && superCheck != noOpCheck) {
                        checks.put(classId, superCheck);
                        propagated = false;
                    }
                }
            }
        }

        final IntMap resources = new IntMap(1000, 1.0f);
        final ProgressModel.ProgressCounter nodes = ProgressModel.getCurrent().createCounter(objects);
        while (nodes.advance()) {
            final int nodeId = nodes.getCount();
            // Only objects at FINALIZER reachability count, so open resources that are still
            // strongly held are not reported.
            if (memPart.getReachability(nodeId) != ReachabilityLevel.FINALIZER) {
                continue;
            }
            final int classId = memPart.getClassId(nodeId);
            final ResourceFinalizerFinder.ClosedResourceCheck check = (ClosedResourceCheck) checks.get(classId);
            if (check == null) {
                continue;
            }
            if (check.isNotClosedResource(memPart, nodeId)) {
                // Grouped by the object's exact class, so subclasses using an inherited check
                // still get their own group.
                IntBuffer buffer = (IntBuffer) resources.get(classId);
                if (buffer == null) {
                    buffer = new IntBuffer(2);
                    resources.put(classId, buffer);
                }
                buffer.add(nodeId);
            }
        }

        // Sized to the number of classes with at least one hit; the visitor fills slots in map
        // iteration order using its own index counter.
        this.nodes = new BaseInspection.ResultGroup[resources.size()];
        resources.forEachEntry(new IntObjectVisitor() {
            int index;

            public boolean collect(int classId, IntBuffer buffer) {
                final int[] nodeIds = buffer.toArray();
                ResourceFinalizerFinder.this.nodes[index++] = new NotClosedResourcesInspection.ResourceNode(
                        memPart.getClassInfo(classId).getClassRef().resolve(),
                        nodeIds,
                        icons
                );
                // Every entry returns true.
                return true;
            }

            @Override
            public boolean execute(int key, Object object) {
                return collect(key, (IntBuffer) object);
            }
        });
    }

    @Override
    public BaseInspection.ResultGroup[] getResults() {
        return nodes;
    }

    /**
     * Returns true when the object at nodeId should be reported as not closed.
     */
    interface ClosedResourceCheck {
        boolean isNotClosedResource(
                @NotNull HeapSnapshot memPart,
                int nodeId);
    }
}
