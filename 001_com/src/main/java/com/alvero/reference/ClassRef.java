/*
 * Wraps a class name after it has been passed through a ClassResolver, so each instance holds the
 * resolved name rather than the one given to of. The internal, qualified, plain, string and
 * presentable names all return that held name unchanged. The Java and package names are worked out
 * from it with TypeNames on first request and cached in fields, so later calls skip the work.
 */
package com.alvero.reference;

import com.alvero.alloc.TypeNames;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassRef extends Reference {
    public static final ClassRef[] EMPTY = {};

    /**
     * Each field stays null until its getter first computes it, and then keeps that value for the
     * life of the object.
     */
    @Nullable
    private String javaName, simpleName, packageName;

    private ClassRef(@NotNull String value) {
        super(value);
    }

    @NotNull
    public static ClassRef of(@NotNull ClassResolver resolver, @NotNull String className) {
        // The resolver runs before construction, so equality and hashing use the mapped name.
        String mapped = resolver.resolveClass(className);
        return new ClassRef(mapped);
    }

    @NotNull
    public String getInternalName() {
        return getValue();
    }

    @NotNull
    public String getMethodName() { return toJavaName(); }

    /** The full class name, as held. */
    @NotNull
    public String getQualifiedName() { return getInternalName(); }

    @NotNull
    public String getName() { return getInternalName(); }

    @NotNull
    public String asString() { return getInternalName(); }

    @NotNull
    public String getPresentableName() { return getInternalName(); }

    @NotNull
    public String toJavaName() {
        // Computed once from the held name; any later call returns the cached string.
        if (javaName == null) {
            javaName = TypeNames.simpleNameOf(getValue());
        }
        return javaName;
    }

    @NotNull
    public String getPackageName() {
        if (packageName == null) {
            packageName = TypeNames.packageOf(getValue());
        }
        return packageName;
    }

    @NotNull
    public String getJavaName() {
        return toJavaName();
    }

    @NotNull
    public String getSimpleName() {
        if (simpleName == null) {
            simpleName = TypeNames.packageOf(getValue());
        }
        return simpleName;
    }

    @Override
    @NotNull
    public String toString() {
        return getInternalName();
    }
}
