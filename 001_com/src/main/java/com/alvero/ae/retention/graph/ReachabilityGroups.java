/*
 * Builds six reachability groups, one object, array and class group for each of two markers. The
 * builds run as concurrent tasks, and construction blocks until all of them finish. Each field is
 * written once by its own task and read only through a getter that rejects null.
 */
package com.alvero.ae.retention.graph;

import com.alvero.ae.ae.comparison.TaskGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.MemPartMarker;

public class ReachabilityGroups {
    /**
     * Fields ending in 1 are built from graph1, and fields ending in 2 from graph2.
     */
    @Nullable2
    private ObjectReachabilityGroup objectGroup1;
    @Nullable2
    private ObjectReachabilityGroup objectGroup2;
    @Nullable2
    private ArrayReachabilityGroup arrayGroup1;
    @Nullable2
    private ArrayReachabilityGroup arrayGroup2;
    @Nullable2
    private ClassReachabilityGroup classGroup1;
    @Nullable2
    private ClassReachabilityGroup classGroup2;

    public ReachabilityGroups(@NotNull MemPartMarker graph1,
                                         @NotNull MemPartMarker graph2) {
        // The six groups are built as separate tasks. The constructor waits in awaitAll before
        // returning.
        TaskGroup taskGroup = new TaskGroup();
        // Each task writes a different field, so no two tasks assign the same one.
        taskGroup.submitTask(() -> objectGroup1 = new ObjectReachabilityGroup(graph1));
        taskGroup.submitTask(() -> arrayGroup1 = new ArrayReachabilityGroup(graph1));
        taskGroup.submitTask(() -> objectGroup2 = new ObjectReachabilityGroup(graph2));
        taskGroup.submitTask(() -> arrayGroup2 = new ArrayReachabilityGroup(graph2));
        taskGroup.submitTask(() -> initClassGroup1(graph1));
        taskGroup.submitTask(() -> initClassGroup2(graph2));
        // Without this wait, a getter called right after construction could run before a task had
        // assigned its field, and it would fail on null.
        taskGroup.awaitAll();
    }

    /**
     * Each getter fails while its field is still null. The class groups are assigned only by
     * initClassGroup1 and initClassGroup2, which the constructor calls.
     */
    @NotNull
    public ObjectReachabilityGroup getObjectGroup1() {
        // requireNonNull rejects a field that is still unassigned before the @NotNull check below.
        ObjectReachabilityGroup group = Preconditions2.requireNonNull(objectGroup1);
        if (group == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return group;
    }

    @NotNull
    public ObjectReachabilityGroup getObjectGroup2() {
        ObjectReachabilityGroup group = Preconditions2.requireNonNull(objectGroup2);
        if (group == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return group;
    }

    @NotNull
    public ArrayReachabilityGroup getArrayGroup1() {
        ArrayReachabilityGroup group = Preconditions2.requireNonNull(arrayGroup1);
        if (group == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return group;
    }

    @NotNull
    public ArrayReachabilityGroup getArrayGroup2() {
        ArrayReachabilityGroup group = Preconditions2.requireNonNull(arrayGroup2);
        if (group == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return group;
    }

    @NotNull
    public ClassReachabilityGroup getClassGroup1() {
        ClassReachabilityGroup group = Preconditions2.requireNonNull(classGroup1);
        if (group == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return group;
    }


    @NotNull
    public ClassReachabilityGroup getClassGroup2() {
        ClassReachabilityGroup group = Preconditions2.requireNonNull(classGroup2);
        if (group == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return group;
    }

    /**
     * Builds the class group for the second marker as one of the constructor's tasks.
     */
    private void initClassGroup2(MemPartMarker graph2) {
        this.classGroup2 = new ClassReachabilityGroup(graph2);
    }

    /**
     * Builds the class group for the first marker as one of the constructor's tasks.
     */
    private void initClassGroup1(MemPartMarker graph1) {
        this.classGroup1 = new ClassReachabilityGroup(graph1);
    }
}
