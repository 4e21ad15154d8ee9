/*
 * Base for the mapped name holders, storing one interned string. Equality and hash use only that
 * string, so any two references with the same text are equal, whatever their subclasses.
 */
package com.alvero.reference;

import org.jetbrains.annotations.NotNull;

public abstract class Reference {
    @NotNull
    private final String value;

    Reference(@NotNull String value) {
        this.value = value.intern();
    }

    @NotNull
    String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the type Reference is checked, not the subclass.
        if (!(o instanceof Reference)) return false;

        Reference reference = (Reference) o;
        return getValue().equals(reference.getValue());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }
}
