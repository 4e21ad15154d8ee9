/*
 * Holds a field name that has been mapped through a ClassResolver, together with the ClassRef that
 * owns it.
 */
package com.alvero.reference;

import org.jetbrains.annotations.NotNull;

public class FieldRef extends Reference {
    @NotNull
    public static final FieldRef[] EMPTY = {};

    @NotNull
    private final ClassRef owner;

    private FieldRef(@NotNull ClassRef owner, @NotNull String value) {
        super(value);
        this.owner = owner;
    }

    @NotNull
    public static FieldRef create(@NotNull ClassResolver resolver, @NotNull ClassRef owner, @NotNull String name) {
        // The lookup uses the owner's held name, which ClassRef.of has already resolved, so the
        // resolver sees mapped class names.
        String mappedName = resolver.mapField(owner.getValue(), name);
        return new FieldRef(owner, mappedName);
    }

    @NotNull
    public FieldRef withOwner(@NotNull ClassRef owner) {
        // Reuses the already mapped name without asking a resolver again.
        return new FieldRef(owner, getValue());
    }

    @NotNull
    public String getName() {
        return getValue();
    }

    @NotNull
    public ClassRef getOwner() {
        return owner;
    }

    @Override
    @NotNull
    public String toString() {
        return getName();
    }

    public boolean isOuterThis() {
        // Matches names such as "this$0".
        return getName().startsWith("this$");
    }
}
