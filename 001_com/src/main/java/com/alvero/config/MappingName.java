/*
 * Base for the mapped-name types. It stores one interned string and bases equality and hashing on
 * that string alone, so instances of different subclasses with the same text compare equal.
 */
package com.alvero.config;

import com.alvero.annotations.NotNull;

public abstract class MappingName {
    @NotNull private final String value;

    MappingName(@NotNull String value) {
        this.value = value.intern();
    }

    @NotNull
    String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MappingName)) return false;
        MappingName that = (MappingName) o;
        return getValue().equals(that.getValue());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }

}
