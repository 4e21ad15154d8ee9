package com.alvero.support.function;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.util.concurrent.Callable;

/**
 * Defines task to be performed. It does not accept or return
 * any value. If you need to accept or return the value,
 * then see {@link Callable#call()}.
 * <p/>
 * Compatible with {@link Callable<Object>}.
 *
 */
@FunctionalInterface
public interface Task {
	@NotNull
	Task NOOP = () -> {};

	void call();

	default void run() {
		call();
	}

	default void execute() {
		call();
	}

	/**
	 * Whatever call() throws leaves as an unchecked exception from Utils.toRuntimeException.
	 */
	default void runUnchecked() {
		try {
			call();
		} catch (Throwable e) {
			throw Utils.toRuntimeException(e);
		}
	}

	/**
	 * The Callable always returns null because a Task yields no value.
	 */
	static Callable<?> toCallable(@NotNull Task task) {
		return () -> {
			task.call();
			return null;
		};
	}
}
