/*
 * Produces a value on each call, taking no input.
 */
package com.alvero.support.function;

@FunctionalInterface
public interface ValueSupplier<T> {
	T get();
}
