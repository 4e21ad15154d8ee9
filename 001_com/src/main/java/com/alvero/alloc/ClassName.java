/*
 * Pairs a ClassRef with an ordinal and an array depth, giving it equality, hashing and ordering
 * for use as a snapshot node. Equality requires both the name and the ordinal to match. Hashing
 * uses the name alone, so objects that differ only in ordinal share a hash code. Ordering compares
 * internal names ignoring case and places a ClassName after any PackageNode.
 */
package com.alvero.alloc;

import com.alvero.reference.ClassRef;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class ClassName extends CachedHashBase {
    public static final ClassName[] EMPTY_ARRAY = new ClassName[0];
    protected static final int MAX_ORDINAL = 2147483647;
    protected static final int MIN_ORDINAL = 0;
    @NotNull
    private final ClassRef name;
    private final int ordinal;
    private final int arrayDepth;

    public ClassName(@NotNull ClassRef name, int ordinal, int arrayDepth) {
        // Negative ordinals are rejected through Checks.fail.
        if(ordinal < 0) {
            Checks.fail();
        }

        this.name = name;
        this.ordinal = ordinal;
        this.arrayDepth = arrayDepth;
    }

    @NotNull
    public static ClassName ofName(@NotNull ClassRef name) {
        // The maximum int ordinal means such an object equals only other ClassName objects with
        // the same name that also carry that ordinal.
        return new ClassName(name, MAX_ORDINAL, 0);
    }

    @NotNull
    public final ClassRef asClassRef() { return getName(); }

    public final ClassRef getTypeRef() { return getName(); }

    public final ClassRef getName() {
        return this.name;
    }

    public final int getOrdinal() {
        return this.ordinal;
    }

    public int getArrayDepth() {
        return this.arrayDepth;
    }

    public boolean isArray() {
        return this.arrayDepth != 0;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    public final int compareWith(@NotNull CachedHashBase other) {
        // Neither the ordinal nor letter case plays any part here, so two objects that are not
        // equal can still compare as 0.
        return other instanceof PackageNode?1:this.name.getInternalName().compareToIgnoreCase(((ClassName)other).name.getInternalName());
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof ClassName)) {
            return false;
        } else {
            ClassName that = (ClassName)other;
            return this.ordinal != that.ordinal?false:this.name.equals(that.getName());
        }
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return "ClassName@" + Integer.toHexString(System.identityHashCode(this)) + "{" + this.name + " ordinal=" + this.ordinal + "}";
    }

    @Override
    public int compareTo(@NotNull CachedHashBase other) {
        return this.compareWith(other);
    }
}
