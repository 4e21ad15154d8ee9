/*
 * Holds one mutable reference of type T that may be null; put and bind are other names for set,
 * and getValue is another name for get. getNonNull passes the value through
 * Preconditions2.requireNonNull, and toString prints it wrapped as ObjRef{...}.
 */
package com.alvero.support;

import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

public class TimerHolder<T> {
    @Nullable
    private T value;

    public TimerHolder() {
        value = null;
    }

    public TimerHolder(@Nullable T value) {
        this.value = value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }

    public void put(@Nullable T value) { set(value); }

    public void bind(@Nullable T value) { set(value); }

    @Nullable
    public T get() {
        return value;
    }

    @Nullable
    public T getValue() { return get(); }

    @Nonnull
    public T getNonNull() {
        return Preconditions2.requireNonNull(value);
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isSet() {
        return value != null;
    }

    @Override
    public String toString() {
        return "ObjRef{" + value + "}";
    }
}
