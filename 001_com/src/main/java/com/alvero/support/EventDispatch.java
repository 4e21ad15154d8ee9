/*
 * Runs work on the AWT event dispatch thread, calling directly when already on it and otherwise
 * blocking through invokeAndWait or queuing through invokeLater.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.support.function.Task;

import java.awt.EventQueue;
import java.util.function.Supplier;

public class EventDispatch {

  private static void runOnEdtAndWait(@NotNull Runnable task) {
    try {
      EventQueue.invokeAndWait(task);
    } catch (Exception e) {
      // Interruption or a failure inside the task, reported by invokeAndWait as checked
      // exceptions, is rethrown unchecked via Utils.toRuntimeException.
      throw Utils.toRuntimeException(e);
    }
  }

  @Nullable2
  public static <Type> Type callOnEdt(@NotNull Supplier<Type> supplier) {
    if (EventQueue.isDispatchThread()) {
      return supplier.get();
    }
    TimerHolder<Type> ref = new TimerHolder<Type>();
    // The holder carries the supplier's value from the dispatch thread back to this waiting
    // thread.
    runOnEdtAndWait(() -> ref.set(supplier.get()));
    return ref.get();
  }

  @NotNull
  public static <Type> Type callOnEdtNonNull(@NotNull Supplier<Type> supplier) {
    Type value = callOnEdt(supplier);
    if (value == null) {
      throw new NullPointerException();
    }
    return value;
  }

  /**
   * If on EDT executes immediately, if not execute on EDT and block until executed.
   */
  public static void runOnEdtOrNow(@NotNull Runnable r) {
    if (EventQueue.isDispatchThread()) {
      r.run();
    } else {
      runOnEdtAndWait(r);
    }
  }

  public static void runLater(@NotNull Runnable r) {
    // On the dispatch thread the runnable runs at once rather than after already-queued events.
    if (EventQueue.isDispatchThread()) {
      r.run();
    } else {
      EventQueue.invokeLater(r);
    }
  }
  public static void later(@NotNull Runnable r) { runLater(r); }


  public static void runTask(@NotNull Task task) {
    // The direction is reversed here: on the dispatch thread the task goes to
    // TaskExecutor.executeOnce, elsewhere it runs on the caller's thread.
    if (EventQueue.isDispatchThread()) {
      TaskExecutor.executeOnce(task);
    } else {
      task.run();
    }
  }
}
