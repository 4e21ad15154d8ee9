/*
 * Maps lambda class names to a line number found by walking each lambda's load-event stack up to
 * the frame of its declaring class. Results are cached in classIdsByName. getLoaderId resolves the
 * "Class Loading" table once, then answers from the cache. On a cache miss it rescans the whole
 * table through indexLoadedClasses. It then stores 0 for an id the scan did not fill, so that id
 * never triggers another scan.
 */
package com.alvero.graph;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassLoaderIndex {
    @NotNull
    private final SnapshotData session;

    @NotNull
    private final EventTableModel snapshot;

    /**
     * Lambda class id to the line number found for it; 0 means no match was found or the id was
     * queried before any match.
     */
    @NotNull
    private final HashMap<String, Integer> classIdsByName;

    @Nullable
    private EventTable classLoadingTable;

    /**
     * Kept apart from the table field so that a missing table (null) is looked up only once, not
     * on every call.
     */
    private boolean classLoadingTableResolved;

    public ClassLoaderIndex(@NotNull SnapshotData session, @NotNull EventTableModel snapshot) {
        this.classIdsByName = new HashMap<>();
        this.session = session;
        this.snapshot = snapshot;
    }

    /**
     * Returns -1 when the name has no lambda marker; a marker at position 0 returns 0, which
     * callers treat like no marker.
     */
    public static int lambdaSuffixIndex(@NotNull String name) {
        return name.lastIndexOf("$$Lambda$");
    }

    @NotNull
    public static String stripLambdaSuffix(@NotNull String name) {
        int index = lambdaSuffixIndex(name);
        // Example: "a.Foo$$Lambda$7" gives "a.Foo"; a name without the marker, or one starting
        // with it, comes back unchanged.
        return index <= 0 ? name : name.substring(0, index);
    }

    public int getLoaderId(@NotNull String classId) {
        if (!this.classLoadingTableResolved) {
            this.classLoadingTableResolved = true;
            this.classLoadingTable = this.snapshot.findTableByName("Class Loading");
        }

        if (this.classLoadingTable == null) {
            return 0;
        } else {
            Integer found = this.classIdsByName.get(classId);
            if (found != null) {
                return found;
            } else {
                // The scan adds every matching class not yet cached, not just this id.
                this.indexLoadedClasses(this.classLoadingTable);
                return this.classIdsByName.computeIfAbsent(classId, id -> {
                    return 0;
                });
            }
        }
    }

    private void indexLoadedClasses(@NotNull EventTable eventTable) {
        EventColumn classCol = eventTable.findColumn("Class");
        EventColumn loadedCol = eventTable.findColumn("Loaded or Unloaded");
        // The column type codes must be 4 and 2 for the casts below; any other layout leaves the
        // cache unchanged.
        if (classCol != null && classCol.getColumnType() == 4 && loadedCol != null && loadedCol.getColumnType() == 2) {
            FrameTable frames = this.session.getReferenceTable();
            IntCursor it = eventTable.rowIterator();

            while (it.hasNext()) {
                int row = it.nextRow();
                String classId = ((StringValue) classCol).getString(row);
                // Entries are written at most once per class; rows that are not "loaded" events
                // are ignored.
                if (this.classIdsByName.containsKey(classId) || !"loaded".equals(((StringColumn) loadedCol).getText(row))) {
                    continue;
                }

                int lambdaIndex = lambdaSuffixIndex(classId);
                if (lambdaIndex <= 0) {
                    continue;
                }

                int startFrame = eventTable.frameOf(row);
                if (!CallFrame.isChildIndex(startFrame)) {
                    continue;
                }

                // walk up the stack to the frame of the class that declares the lambda
                String lambdaId = classId.substring(0, lambdaIndex);
                int line = 0;
                // line holds the line of the frame visited just before the current one, so a match
                // on the starting frame stores 0. Classes with no matching frame stay unindexed.
                for (int frame = startFrame; CallFrame.isChildIndex(frame); frame = frames.parentFrameOf(frame)) {
                    String className = frames.getMethod(frame).getOwner().getName();
                    if (className.equals(lambdaId)) {
                        this.classIdsByName.put(classId, line);
                        break;
                    }

                    line = frames.getLineOf(frame);
                }
            }
        }
    }
}
