/*
 * Defines four statuses, each bound to a fixed integer code, and converts a code back to its
 * status either leniently, returning null for an unknown code, or strictly, throwing an exception
 * that carries the unknown code.
 */
package com.alvero.heapdump;

import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum  HeapDumpOnOomStatus {
    OFF(0),
    ON(1),
    UNSUPPORTED(-1),
    UNKNOWN(-2)
    ;

    private final int code;

    HeapDumpOnOomStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public static HeapDumpOnOomStatus fromCode(int code) {
        // This is a linear scan over the constants. The codes are distinct, so at most one
        // matches: for example, -2 yields UNKNOWN and 5 yields null.
        for (HeapDumpOnOomStatus status : values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        return null;
    }

    @NotNull
    public static HeapDumpOnOomStatus requireFromCode(int code) {
        HeapDumpOnOomStatus status = fromCode(code);
        if (status == null) {
            throw new UnsupportedOsException(code);
        }
        return status;
    }
}
