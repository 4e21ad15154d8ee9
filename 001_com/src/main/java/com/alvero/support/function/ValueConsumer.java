/*
 * Accepts one non-null value and returns nothing.
 */
package com.alvero.support.function;

import com.alvero.annotations.NotNull;

@FunctionalInterface
public interface ValueConsumer<T> {
	void accept(@NotNull T t);
}
