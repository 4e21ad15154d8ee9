/*
 * Lists the protocol versions as their path tokens "v4" and "v5", with V5 returned as the latest.
 * fromValue() matches a token exactly and case-sensitively and returns null for anything else.
 * toString() returns the token used in the API paths.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public enum ProtocolVersion {
    V4("v4"),
    V5("v5");

    @NotNull
    private final String value;

    ProtocolVersion(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public static ProtocolVersion latest() {
        //noinspection ConstantConditions
        return V5;
    }

    @Nullable
    public static ProtocolVersion fromValue(@NotNull String value) {
        if (V5.value.equals(value)) {
            return V5;
        }

        if (V4.value.equals(value)) {
            return V4;
        }

        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
