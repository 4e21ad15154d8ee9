/*
 * Lists the WebSocket protocol versions, each with its wire string, "v4" or "v5". V5 is the
 * default. fromValue matches exactly and is case-sensitive, returning null for anything else, so
 * "V5" or " v5" gives null. toString() returns the wire string, which the path classes concatenate
 * into their URLs.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ProtocolVersion {
    V4("v4"),
    V5("v5");

    @NotNull
    private final String value;

    ProtocolVersion(@NotNull String value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.value = value;
    }

    @NotNull
    public static ProtocolVersion defaultVersion() {
        var result = V5;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Nullable
    public static ProtocolVersion fromValue(@NotNull String value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (V5.value.equals(value)) {
            return V5;
        } else if (V4.value.equals(value)) {
            return V4;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
