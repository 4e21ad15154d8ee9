/*
 * Tracks futures submitted to ParallelExecutor's shared pool, so callers can count pending tasks,
 * drop finished ones or wait for all of them. add, flush and awaitCompletion only delegate to
 * submit or awaitAll.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.errors.WrappedException;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public class TaskQueue {

  final ArrayList<Future<?>> tasks = new ArrayList<>();

  public int removeCompleted() {
    int removed = 0;
    for (int j = 0; j < tasks.size(); j++) {
      if (tasks.get(j).isDone()) {
        removed++;
        tasks.remove(j);
        // Stepping j back after a removal makes the element that shifted into slot j get checked
        // too.
        j--;
      }
    }
    return removed;
  }

  public int taskCount() {
    return tasks.size();
  }

  public void submit(final @NotNull Runnable runnable) {
    tasks.add(ParallelExecutor.executor.submit(runnable));
  }

  public void add(final @NotNull Runnable runnable) {
    submit(runnable);
  }

  public void awaitAll() {
    // The first failing task is rethrown as a WrappedException and the list is then left
    // uncleared.
    for (final Future<?> task : tasks) {
      try {
        task.get();
      } catch (final Exception x) {
        throw new WrappedException(x);
      }
    }
    tasks.clear();
  }

  public void flush() {
    awaitAll();
  }

  public void awaitCompletion() {
    awaitAll();
  }
}
