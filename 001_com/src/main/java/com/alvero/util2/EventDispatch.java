/*
 * Wraps java.awt.EventQueue to run code or fetch a value on the event dispatch thread, choosing
 * direct calls, blocking hand-offs or queued ones after checking EventQueue.isDispatchThread.
 */
package com.alvero.util2;

import com.alvero.executor.Action2;
import com.alvero.executor.ConditionWaiter;

import java.awt.EventQueue;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventDispatch {
  public static void runOnEdtAndWait(@NotNull Runnable runnable) {
    try {
      // invokeAndWait blocks until the runnable has run and fails when called on the dispatch
      // thread itself, which is why callOnEdt and runOnEdtSync test the thread first; exceptions
      // go through MathUtils.asUnchecked.
      EventQueue.invokeAndWait(runnable);
    } catch (Exception e) {
      throw MathUtils.asUnchecked(e);
    }
  }

  @Nullable
  public static <T> T callOnEdt(@NotNull Supplier<T> callable) {
    if (EventQueue.isDispatchThread()) {
      return callable.get();
    } else {
      // The holder carries the result back from the dispatch thread; invokeAndWait returns only
      // after set has run.
      FileFilterSelection<T> container = new FileFilterSelection<>();
      runOnEdtAndWait(() -> container.set(callable.get()));
      return container.get();
    }
  }

  @NotNull
  public static <T> T callOnEdtNonNull(@NotNull Supplier<T> callable) {
    return Objects.requireNonNull(callOnEdt(callable));
  }

  public static void runOnEdtSync(@NotNull Runnable runnable) {
    if (EventQueue.isDispatchThread()) {
      runnable.run();
    } else {
      runOnEdtAndWait(runnable);
    }
  }

  public static void runOnEdtLater(@NotNull Runnable runnable) {
    if (EventQueue.isDispatchThread()) {
      // Unlike invokeLater, this runs at once when already on the dispatch thread, finishing
      // before the call returns.
      runnable.run();
    } else {
      EventQueue.invokeLater(runnable);
    }
  }

  /** Queues the runnable on the event dispatch thread, also when called from it. */
  public static void invokeLater(@NotNull Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  /** Keeps the runnable off the event dispatch thread: from it, on a new thread; elsewhere, at once (runOnEdt). */
  public static void post(@NotNull Runnable runnable) { runOnEdt(runnable::run); }

  public static void runOnEdt(@NotNull Action2 action2) {
    if (EventQueue.isDispatchThread()) {
      // On the dispatch thread the action goes to ConditionWaiter.runOnce; elsewhere it runs
      // directly on the calling thread.
      ConditionWaiter.runOnce(action2);
    } else {
      action2.runUnchecked();
    }
  }
}
