/*
 * Single-method formatter from double to text. The default methods wrap a format in a lambda that
 * appends a unit suffix, except that a value of exactly zero keeps the bare text.
 */
package com.alvero.ak.ae.format;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ValueFormat {
    @NotNull String format(double value);

    default @NotNull ValueFormat withPerSecondSuffix() {
        return withSuffix("/s");
    }

    default @NotNull ValueFormat withSuffix(final @NotNull String suffix) {
        return d -> {
            String s = format(d);

            if (0 == d)
                return s;

            return s + suffix;
        };
    }
}
