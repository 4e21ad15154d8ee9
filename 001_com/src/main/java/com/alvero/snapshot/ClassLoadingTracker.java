/*
 * Maps lambda class names to an integer id taken from the class-loading event table, scanning that
 * table lazily and caching the results by name. findClassId looks the table up once. On a cache
 * miss it has indexLoadedClasses scan every loaded lambda class in the table. For each one, the
 * scan walks up the loading stack until it reaches a frame of the declaring class, and stores the
 * self cost of the frame visited just before that one. Names that are not found get 0, and that 0
 * is cached too.
 */
package com.alvero.snapshot;


import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.HashMap;

public class ClassLoadingTracker {
    @NotNull
    private final ProfileData snapshot;
    @NotNull
    private final EventTableManager index;
    @NotNull
    private final HashMap<String, Integer> classIdsByName = new HashMap();
    @Nullable2
    private EventTable classLoadingTable;
    /**
     * Set on the first findClassId call, so the table lookup runs only once, even when it finds no
     * table.
     */
    private boolean initialized;

    public ClassLoadingTracker(@NotNull ProfileData snapshot, @NotNull EventTableManager index) {
        this.snapshot = snapshot;
        this.index = index;
    }

    /**
     * Returns the position of the last "$$Lambda$" in the name, or -1 when the marker is absent.
     */
    public static int findLambdaSuffix(@NotNull String name) {
        return name.lastIndexOf("$$Lambda$");
    }

    @NotNull
    public static String stripLambdaSuffix(@NotNull String name) {
        // An index of 0 or less (no marker, or the marker at the very start) leaves the name
        // unchanged. Otherwise "Foo$$Lambda$3" becomes "Foo".
        int index = findLambdaSuffix(name);
        if (index <= 0) {
            if (name != null) {
                return name;
            }
        } else {
            String stripped = name.substring(0, index);
            if (stripped != null) {
                return stripped;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    public int findClassId(@NotNull String name) {
        if (!this.initialized) {
            this.initialized = true;
            this.classLoadingTable = this.index.findTableByName("Class Loading");
        }

        // Every name gets 0 when the snapshot has no class-loading table.
        if (this.classLoadingTable == null) {
            return 0;
        } else {
            Integer val = this.classIdsByName.get(name);
            if (val != null) {
                return val;
            } else {
                // A miss rescans the whole table, skipping names already cached. It then caches 0
                // for a name that is still absent.
                this.indexLoadedClasses(this.classLoadingTable);
                return this.classIdsByName.computeIfAbsent(name, (k) -> {
                    return 0;
                });
            }
        }
    }

    private void indexLoadedClasses(@NotNull EventTable classLoadingTable) {
        EventColumn classColumn = classLoadingTable.findColumn("Class");
        EventColumn loadStateColumn = classLoadingTable.findColumn("Loaded or Unloaded");
        // The casts below rely on these two column kinds. If either column is missing or has
        // another kind, nothing is indexed.
        if (classColumn != null && classColumn.getKind() == 4 && loadStateColumn != null && loadStateColumn.getKind() == 2) {
            FrameTable frames = this.snapshot.getFrameTable();
            IndexIterator itr = classLoadingTable.getIterator();

            while(true) {
                while(itr.hasNext()) {
                    int row = itr.nextIndex();
                    String className = ((NameRecord)classColumn).getSymbolName(row);
                    // The first stored entry for a name wins, and only rows whose state text is
                    // "loaded" count.
                    if (!this.classIdsByName.containsKey(className) && "loaded".equals(((StringColumn)loadStateColumn).getString(row))) {
                        int suffixPos = findLambdaSuffix(className);
                        if (suffixPos > 0) {
                            int frameId = classLoadingTable.getFrameValue(row);
                            if (CallFrame.isNonRootIndex(frameId)) {
                                String baseName = className.substring(0, suffixPos);
                                // classId holds the self cost of the frame visited just before the
                                // current one. If the first frame already belongs to the declaring
                                // class, the stored id is 0. If no frame on the path matches,
                                // nothing is stored.
                                int classId = 0;

                                // Walk up the stack to the frame of the class that declared the lambda
                                for(int ifr = frameId; CallFrame.isNonRootIndex(ifr); ifr = frames.parentFrame(ifr)) {
                                    MethodInfo contextMethod = frames.requireMethod(ifr);
                                    String calleeName = contextMethod.getDeclaringClass().getFullName();
                                    if (calleeName.equals(baseName)) {
                                        this.classIdsByName.put(className, classId);
                                        break;
                                    }
                                    classId = frames.selfCost(ifr);
                                }
                            }
                        }
                    }
                }

                return;
            }
        }
    }
}
