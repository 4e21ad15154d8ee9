/*
 * Holds a field name that has been mapped through the mapper, together with the ClassName that
 * owns it.
 */
package com.alvero.config;

import com.alvero.annotations.NotNull;

/**
 * Equality and hashing come from MappingName and compare the name only, so two fields with the
 * same name on different owners are equal.
 */
public class FieldRef extends MappingName {
    @NotNull public static final FieldRef[] EMPTY = new FieldRef[0];
    @NotNull private final ClassName owner;

    private FieldRef(@NotNull ClassName owner, @NotNull String name) {
        super(name);
        this.owner = owner;
    }

    @NotNull
    public static FieldRef remap(@NotNull ObfuscationMapper mapper, @NotNull ClassName owner, @NotNull String name) {
        // The mapper lookup is keyed by the owner's stored name together with the field name.
        name = mapper.mapFieldName(owner.getValue(), name);
        return new FieldRef(owner, name);
    }

    @NotNull
    public FieldRef withOwner(@NotNull ClassName owner) {
        // Keeps the already mapped name as it is, without passing it through the mapper again.
        return new FieldRef(owner, getValue());
    }

    @NotNull
    public String getName() {
        return getValue();
    }

    @NotNull
    public ClassName getOwner() {
        return owner;
    }

    @NotNull
    @Override
    public String toString() {
        return getName();
    }

    /**
     * javac names the synthetic field that holds an enclosing instance this$0, this$1 and so on,
     * so this prefix test picks those fields out.
     */
    public boolean isOuterThisField() {
        return getName().startsWith("this$");
    }

}
