/*
 * Computes a value on first access through create and caches it until reset clears it. Subclasses
 * supply the value by overriding either create or computeValue.
 */
package com.alvero.support;

import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

public abstract class LazyValue<T> {
    private boolean initialized = false;
    @Nullable
    private T value;

    /** Subclasses override this or {@link #computeValue}. */
    @Nullable
    protected T create() {
        return computeValue();
    }

    @Nullable
    protected T computeValue() {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither create nor computeValue");
    }

    @Nullable
    public final T get() {
        if (!initialized) {
            value = create();
            // The flag, not a null check, marks the cache as filled, so a null result is returned
            // later without calling create again.
            initialized = true;
        }
        return value;
    }

    @Nullable
    public final T getValue() {
        return get();
    }

    @Nonnull
    public final T getNonNull() {
        // The cached value goes through Preconditions2.requireNonNull before it is returned.
        return Preconditions2.requireNonNull(get());
    }

    @Nonnull
    public final T requireValue() {
        return getNonNull();
    }

    public final void reset() {
        initialized = false;
        // Clearing the flag makes the next get call create again; dropping the value releases the
        // old one.
        value = null;
    }
}
