/*
 * Reads a long from an object of type T, and can derive a rescaled reader from itself.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

@FunctionalInterface
public interface LongGetter<T> {
    long get(T t);

    @NotNull
    default LongGetter<T> scale(final double scale) {
        // The derived getter multiplies each value it reads by scale as a double, then turns the
        // product back into a long with Utils.round.
        LongGetter<T> getter = t -> Utils.round(get(t) * scale);
        if (getter == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return getter;
    }

    @NotNull
    default LongGetter<T> scaled(final double scale) {
        return scale(scale);
    }
}
