/*
 * Immutable holder for a single long in nativeHandle.
 */
package com.alvero.alloc;

public final class IdHolder {
    public final long nativeHandle;

    public IdHolder(long value) {
        this.nativeHandle = value;
    }
}
