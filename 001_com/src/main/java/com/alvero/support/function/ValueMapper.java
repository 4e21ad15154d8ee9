/*
 * Maps one non-null input value to a result.
 */
package com.alvero.support.function;

import com.alvero.annotations.NotNull;

@FunctionalInterface
public interface ValueMapper<T, R> {
	R apply(@NotNull T t);
}
