package com.alvero.util2;

/**
 * The same lazily computed value as {@link com.alvero.support.LazyValue} (built once there): override
 * {@code computeValue} or {@code create}; {@code getValue}/{@code requireValue} and
 * {@code get}/{@code getNonNull} are the same calls.
 */
public abstract class LazyValue<T> extends com.alvero.support.LazyValue<T> {
}
