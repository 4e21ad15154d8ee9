/*
 * Wraps a type name that the mapper has already mapped, and serves it whole or split into simple,
 * package and outer parts. remap is the only way to build one, so every instance holds a mapped
 * name. The split parts are derived from that name the first time they are asked for, then kept in
 * fields and reused.
 */
package com.alvero.config;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.allocation.TypeNames;

public final class ClassName extends MappingName {
    /**
     * Shared zero-length array for callers that need an empty ClassName array.
     */
    public static final ClassName[] EMPTY = new ClassName[0];

    @Nullable private String simpleName;
    @Nullable private String packageName;
    @Nullable private String outerName;

    private ClassName(@NotNull String name) {
        super(name);
    }

    @NotNull
    public static ClassName remap(@NotNull ObfuscationMapper mapper, @NotNull String name) {
        // The mapper's result replaces the input before construction, so the instance never keeps
        // the unmapped name.
        name = mapper.mapTypeName(name);
        return new ClassName(name);
    }

    @NotNull
    public String getFullName() {
        return getValue();
    }

    // Names the callers use for the full name.
    @NotNull public String getQualifiedName() { return getFullName(); }
    @NotNull public String getClassName() { return getFullName(); }
    @NotNull public String getDisplayName() { return getFullName(); }

    @NotNull
    public String getSimpleName() {
        // The name never changes after construction, so a part computed once stays valid for the
        // life of the instance.
        if (simpleName == null) {
            simpleName = TypeNames.simpleName(getValue());
        }
        return simpleName;
    }

    @NotNull
    public String getPackageName() {
        if (packageName == null) {
            packageName = TypeNames.packageName(getValue());
        }
        return packageName;
    }

    @NotNull
    public String getSimpleNameNonNull() {
        return getSimpleName();
    }

    @NotNull
    public String getOuterName() {
        if (this.outerName == null) {
            this.outerName = TypeNames.outerClassName(getValue());
        }
        return this.outerName;
    }

    @Override
    @NotNull
    public String toString() {
        return getFullName();
    }

}
