package com.alvero.executor;

import com.alvero.util2.MathUtils;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a function that accepts no arguments and produces no result.
 */
@FunctionalInterface
public interface Action2 {
    /**
     * Empty variant that does nothing.
     */
    @NotNull public static final Action2 EMPTY = () -> {
    };

    /**
     * Callable instance calling specified action inside.
     */
    public static Callable<?> toCallable(@NotNull final Action2 action) {
        // The adapter always yields null, so futures built from an action complete with null.
        return () -> {
            action.call();
            return null;
        };
    }

    /**
     * Performs the action.
     */
    void call();

    /**
     * Runs wrapped action, rethrowing any error as unchecked exception.
     */
    default void runUnchecked() {
        // Catches every Throwable, Errors included, and throws the result of MathUtils.unchecked
        // in its place.
        try {
            call();
        } catch (Throwable e) {
            throw MathUtils.unchecked(e);
        }
    }
}
