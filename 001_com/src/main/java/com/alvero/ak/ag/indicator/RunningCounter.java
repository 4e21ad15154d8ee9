/*
 * Tracks how many tasks are in progress and publishes whether any are. increment and decrement
 * adjust an atomic count and pass count > 0 to the subject, which isRunning and observeRunning
 * expose.
 */
package com.alvero.ak.ag.indicator;

import com.alvero.rx.ValueSubject;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.val;

import org.jetbrains.annotations.NotNull;

public final class RunningCounter {
    /**
     * Starts false, matching the initial zero count.
     */
    private final @NotNull ValueSubject<Boolean> state = ValueSubject.of(false);
    private final AtomicInteger count = new AtomicInteger();

    public boolean isRunning() {
        return state.get();
    }

    public @NotNull Observable<Boolean> observeRunning() {
        return state;
    }

    public void increment() {
        val runningCount = count.incrementAndGet();
        state.update(runningCount > 0);
    }

    public void decrement() {
        val runningCount = count.decrementAndGet();
        state.update(runningCount > 0);
    }
}
