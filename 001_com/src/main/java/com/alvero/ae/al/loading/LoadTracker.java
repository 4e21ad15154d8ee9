/*
 * Counts running tasks and publishes whether any are running; each finishTask needs an earlier
 * startTask, or it throws. The finished count only grows, which lets LoadingOverlay tell whether
 * any task has finished yet.
 */
package com.alvero.ae.al.loading;

import com.alvero.annotations.NotNull;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.concurrent.atomic.AtomicInteger;

public final class LoadTracker {
	private final @NotNull BehaviorSubject<Boolean> stateSubject = BehaviorSubject.createDefault(false);
	/**
	 * New subscribers get the current state first and then only changes, so repeated calls with
	 * the same outcome emit nothing.
	 */
	private final @NotNull Observable<Boolean> states = stateSubject.distinctUntilChanged();
	private final @NotNull AtomicInteger activeTasks = new AtomicInteger();
	private final @NotNull AtomicInteger finishedTasks = new AtomicInteger();

	public int getFinishedCount() {
		return finishedTasks.get();
	}

	public @NotNull Observable<Boolean> getStates() {
		return states;
	}

	public void startTask() {
		var count = activeTasks.incrementAndGet();
		stateSubject.onNext(count > 0);
	}

	public void finishTask() {
		finishedTasks.incrementAndGet();
		var count = activeTasks.decrementAndGet();
		if (count < 0) {
			throw new IllegalStateException("Cannot finish task");
		}

		stateSubject.onNext(count > 0);
	}
}
