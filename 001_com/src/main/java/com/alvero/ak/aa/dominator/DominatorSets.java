/*
 * Holds retained-size caches of four kinds (object, array, class and primitive) for two marked
 * snapshots. First caches are built from snapshot1 and Second caches from snapshot2. Each field is
 * written once by a queued task and afterwards only read through its getter.
 */
package com.alvero.ak.aa.dominator;

import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ak.aa.grouping.TaskQueue;

import org.jetbrains.annotations.NotNull;

public class DominatorSets {
    private ObjectRetention objectsFirst;
    private ObjectRetention objectsSecond;
    private ArrayRetention arraysFirst;
    private ArrayRetention arraysSecond;
    private ClassRetention classesFirst;
    private ClassRetention classesSecond;
    private PrimitiveRetention primitivesFirst;
    private PrimitiveRetention primitivesSecond;

    /**
     * Builds the object, array, class and primitive caches for both snapshots in parallel through one
     * queue; awaitAll returns only after every task has assigned its field.
     */
    public DominatorSets(@NotNull HeapMarker snapshot1, @NotNull HeapMarker snapshot2) {
        // Each task writes a different field, so the tasks share no mutable state here. Each cache
        // scans its whole snapshot inside its own constructor.
        TaskQueue queue = new TaskQueue();
        // Class caches are queued here alongside the other caches.
        queue.submit(() -> objectsFirst = new ObjectRetention(snapshot1));
        queue.submit(() -> classesFirst = new ClassRetention(snapshot1));
        queue.submit(() -> classesSecond = new ClassRetention(snapshot2));
        queue.submit(() -> arraysFirst = new ArrayRetention(snapshot1));
        queue.submit(() -> primitivesFirst = new PrimitiveRetention(snapshot1));
        queue.submit(() -> objectsSecond = new ObjectRetention(snapshot2));
        queue.submit(() -> arraysSecond = new ArrayRetention(snapshot2));
        queue.submit(() -> primitivesSecond = new PrimitiveRetention(snapshot2));
        queue.awaitAll();
    }

    /**
     * The getters return the cached instances themselves, so all callers share the same queues and
     * sizes.
     */
    @NotNull
    public ObjectRetention getObjectsFirst() {
        return objectsFirst;
    }

    @NotNull
    public ObjectRetention getObjectsSecond() {
        return objectsSecond;
    }

    @NotNull
    public ArrayRetention getArraysFirst() {
        return arraysFirst;
    }

    @NotNull
    public ArrayRetention getArraysSecond() {
        return arraysSecond;
    }

    @NotNull
    public ClassRetention getClassesFirst() {
        return classesFirst;
    }

    @NotNull
    public ClassRetention getClassesSecond() {
        return classesSecond;
    }

    @NotNull
    public PrimitiveRetention getPrimitivesFirst() {
        return primitivesFirst;
    }

    @NotNull
    public PrimitiveRetention getPrimitivesSecond() {
        return primitivesSecond;
    }

    /**
     * Class caches are also built in the constructor's queue; these setters rebuild them.
     */
    private void setClassesSecond(HeapMarker snapshot2) {
        // Replaces the cache with a fresh one built from the given marker. Any sizes that release
        // had already refined in the old cache are discarded.
        classesSecond = new ClassRetention(snapshot2);
    }

    private void setClassesFirst(HeapMarker snapshot1) {
        classesFirst = new ClassRetention(snapshot1);
    }
}
