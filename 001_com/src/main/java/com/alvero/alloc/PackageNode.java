/*
 * Builds one node of a package tree: a full name, a display name, child packages and the ClassName
 * entries directly inside it. The constructor rejects null arguments and null array elements.
 * Among CachedHashBase siblings the node sorts before classes, and packages sort by full name
 * ignoring case. The node with an empty full name displays as "<All>".
 */
package com.alvero.alloc;

import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class PackageNode extends CachedHashBase {
    public static final PackageNode[] EMPTY = new PackageNode[0];
    private final String fullName;
    private final String displayName;
    private final PackageNode[] subpackages;
    private final ClassName[] fields;

    public PackageNode(@NotNull String fullName, @NotNull String displayName, @NotNull PackageNode[] subpackages, @NotNull ClassName[] fields) {
        if (fullName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (displayName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (subpackages == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (fields == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        super();
        // Null elements are rejected once here, so callers of the getters need no null tests on
        // them.
        Checks.assertNoNulls(subpackages);
        Checks.assertNoNulls(fields);
        this.fullName = fullName;
        this.displayName = displayName;
        this.subpackages = subpackages;
        this.fields = fields;
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @NotNull
    public String getDisplayName() {
        // An empty full name marks the root, shown as <All> whatever displayName holds.
        if (this.getFullName().isEmpty()) {
            return "<All>";
        } else {
            String name = this.displayName;
            if (name == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return name;
            }
        }
    }

    @NotNull
    public String getFullName() {
        String name = this.fullName;
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return name;
        }
    }

    @NotNull
    public ClassName[] getFields() {
        ClassName[] result = this.fields;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    /**
     * Returns the array itself, so callers share it with this node.
     */
    public PackageNode[] getSubpackages() {
        return this.subpackages;
    }

    /**
     * Any ClassName sorts after this package; any other argument is cast to PackageNode, so a
     * different subtype throws ClassCastException. Example: "java.Util" against "java.util" gives
     * 0.
     */
    public final int compareName(@NotNull CachedHashBase other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (other instanceof ClassName) {
            return -1;
        } else {
            PackageNode otherPackage = (PackageNode)other;
            return this.getFullName().compareToIgnoreCase(otherPackage.getFullName());
        }
    }

    @Override
    public final String toString() {
        // Uses the identity hash, so two nodes with the same name print differently.
        return "MemPackage@" + Integer.toHexString(System.identityHashCode(this)) + "{" + this.fullName + "}";
    }

    @Override
    public int compareTo(@NotNull CachedHashBase other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return this.compareName(other);
        }
    }
}
