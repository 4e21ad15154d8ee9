package com.alvero.support;

import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

/**
 * Not thread-safe. `create` runs once per reset, and a null result is cached too, so `create` is
 * not retried until `reset`.
 */
public abstract class LazyValue<T> {
    private boolean initialized = false;
    @Nullable
    private T value;

    @Nullable
    protected abstract T create();

    @Nullable
    public final T get() {
        if (!initialized) {
            value = create();
            initialized = true;
        }
        return value;
    }

    @Nonnull
    public final T getNonNull() {
        // Fails whenever `create` produced null.
        return Preconditions2.requireNonNull(get());
    }

    public final void reset() {
        initialized = false;
        value = null;
    }
}
