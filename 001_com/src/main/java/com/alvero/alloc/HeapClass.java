/*
 * Represents one class of a heap snapshot for grouping and sorting: its id, an instance count and,
 * for a nonzero id, the ClassName read from that class's record, which the loader getters use. Id
 * 0 has no such name, so the loader getters then give "<System class loader>" or null. Equality,
 * hashing and ordering use only the class id, so two objects with the same id and different counts
 * are equal.
 */
package com.alvero.alloc;

import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeapClass implements Retainable, Comparable {
    public static final HeapClass[] EMPTY = new HeapClass[0];
    @NotNull
    public final HeapSnapshot snapshot;
    private final int classId;
    @Nullable
    private final ClassName classLoader;
    private int instanceCount;
    @Nullable
    private Integer cachedRank;
    static final String systemLoaderName = "<System class loader>";

    /**
     * Negative ids and counts below 1 go to Checks.fail; id 0 skips the class-info lookup.
     */
    public HeapClass(@NotNull HeapSnapshot snapshot, int classId, int instanceCount) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if (classId < 0) {
                Checks.fail();
            }

            if (instanceCount <= 0) {
                Checks.fail();
            }

            this.snapshot = snapshot;
            this.classId = classId;
            this.classLoader = classId != 0 ? snapshot.getClassInfoOf(classId).getClassRef() : null;
            this.instanceCount = instanceCount;
        }
    }

    @Override
    public int getIndex(@NotNull HeapSnapshot heapSnapshot) {
        if (heapSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (this.cachedRank != null) {
            return this.cachedRank;
        } else {
            this.cachedRank = heapSnapshot.generationIds.indexOf(this);
            return this.cachedRank;
        }
    }

    public int count() { return getInstanceCount(); }

    public int getInstanceCount() {
        return this.instanceCount;
    }

    public void resetInstanceCount() {
        this.instanceCount = 0;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    /**
     * The four loader getters differ only in form: internal name, internal name or null, the
     * ClassRef, and the Java-style name, each falling back to the label or null when classLoader
     * is null.
     */
    @NotNull
    public String getLoaderName() {
        return this.classLoader != null ? this.classLoader.getName().getInternalName() : "<System class loader>";
    }

    @Nullable
    public String getLoaderNameOrNull() {
        return this.classLoader != null ? this.classLoader.getName().getInternalName() : null;
    }

    @Nullable
    public com.alvero.reference.ClassRef getLoaderRef() {
        return this.classLoader != null ? this.classLoader.getName() : null;
    }

    @NotNull
    public String getLoaderClassName() {
        return this.classLoader != null ? this.classLoader.getName().toJavaName() : "<System class loader>";
    }

    /**
     * Returns the class id, the same value as getClassId.
     */
    public int getLoaderId() { return getClassId(); }

    /**
     * Only zeroes the instance count.
     */
    public void clearIndex() { resetInstanceCount(); }

    public int getClassId() {
        return this.classId;
    }

    /**
     * Requires a nonzero id and a non-null extra-info decoder on the class record, failing through
     * Checks.fail otherwise.
     */
    @NotNull
    public ValueDecoder getClassObject() {
        if (this.classId == 0) {
            Checks.fail();
        }

        ValueDecoder decoder = this.snapshot.getClassInfoOf(this.classId).getExtraInfo();
        if (decoder == null) {
            Checks.fail();
        }

        if (decoder == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return decoder;
        }
    }

    public int compareId(@NotNull HeapClass other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return MathUtils.compare(this.classId, other.classId);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HeapClass)) {
            return false;
        } else {
            return this.classId == ((HeapClass)other).classId;
        }
    }

    @Override
    public int hashCode() {
        return this.classId;
    }

    /**
     * Casts its argument, so comparing with anything other than a HeapClass throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NotNull Object other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return this.compareId((HeapClass)other);
        }
    }
}
