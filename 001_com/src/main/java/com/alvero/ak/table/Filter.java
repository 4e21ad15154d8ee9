/*
 * Single-method test that accepts or rejects one non-null value.
 */
package com.alvero.ak.table;

import org.jetbrains.annotations.NotNull;

public interface Filter<T> {
    boolean accept(@NotNull T value);
}
