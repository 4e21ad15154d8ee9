/*
 * Single-method test deciding whether a non-null element is accepted.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;

@FunctionalInterface
public interface ElementFilter<T> {
    boolean accept(@NotNull T object);
}
