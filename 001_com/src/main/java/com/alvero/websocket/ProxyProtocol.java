/*
 * Two proxy protocols, each tied to a lowercase string used in place of the constant's name.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/** Enum backed by a short string value. */
public enum ProxyProtocol {
    /** Default value. */
    YJP("yjp"),
    YNP("ynp");

    private final @NotNull String value;

    ProxyProtocol(@NotNull String value) {
        this.value = value;
    }

    public static @NotNull ProxyProtocol getDefault() {
        return YJP;
    }

    /**
     * Match is exact and case-sensitive: "ynp" gives YNP, while "YNP" or any unknown string gives
     * null.
     */
    public static @Nullable ProxyProtocol fromValue(@NotNull String value) {
        if (YJP.value.equals(value)) return YJP;
        if (YNP.value.equals(value)) return YNP;
        return null;
    }

    public @NotNull String getValue() {
        return value;
    }

    /**
     * Prints the short string, so string concatenation yields "yjp" rather than "YJP".
     */
    @Override
    public String toString() {
        return getValue();
    }
}
