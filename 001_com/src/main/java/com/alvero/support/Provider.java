/*
 * Supplies a value of T through get, and a count through getCount.
 */
package com.alvero.support;

import com.alvero.annotations.Nonnull;

public interface Provider<T> {
    @Nonnull
    T get();

    int getCount();
}
