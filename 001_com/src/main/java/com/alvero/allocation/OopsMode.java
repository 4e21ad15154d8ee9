/*
 * Maps the compressed-pointer mode key strings to constants. fromKey scans every constant for an
 * exact, case-sensitive match on the key and throws UnexpectedValueException if none matches.
 * displayName is always the same as the key.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;

public enum OopsMode {
    _32_BIT("oops_32"),
    _64_BIT_FULL("oops_64_full"),
    _64_BIT_COMPRESSED("oops_64_compressed");

    public final String key;

    /** The text the snapshot loaders log for the mode (its key). */
    public final String displayName;

    OopsMode(@NotNull String key) {
        this.key = key;
        this.displayName = key;
    }

    @NotNull
    public static OopsMode fromKey(@NotNull String key) {
        for (OopsMode value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        throw new UnexpectedValueException(key);
    }
}
