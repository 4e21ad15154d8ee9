package com.alvero.alloc;

/**
 * Immutable wrapper around a single long value.
 */
public final class IdHolder {
    public final long value;

    public IdHolder(long value) {
        this.value = value;
    }
}
