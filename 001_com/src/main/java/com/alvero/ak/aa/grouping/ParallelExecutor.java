/*
 * Runs tasks on one shared, fixed pool of daemon threads sized to the processor count and collects
 * their results in submission order. Each instance keeps its own list of futures, and getResults
 * waits on them in turn and then clears the list. The list is a plain ArrayList, so one thread
 * should submit and collect for a given instance.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.errors.WrappedException;
import com.alvero.util2.log.Log;
import com.alvero.NamedThread;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public class ParallelExecutor<T> {

  /**
   * poolSize is declared above executor, so static initialization in textual order has computed it
   * before the pool is created.
   */
  public static final int poolSize = getCpuCount();

  private static int getCpuCount() {
    try {
      final int cpuCount = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
      Log.info("ParallelExecutor: pool size " + cpuCount);
      // The pool has at least one thread, and any failure while querying the processor count falls
      // back to 4.
      return Math.max(cpuCount, 1);
    } catch (final Throwable e) {
      return 4;
    }
  }

  public void submitRunnable(final @NotNull Runnable runnable, final @NotNull T object) {
    futures.add(executor.submit(runnable, object));
  }

  public void submitCallable(final @NotNull Callable<T> f) {
    futures.add(executor.submit(f));
  }

  /**
   * The threads are daemons, so the pool does not keep the JVM running. TaskQueue submits to this
   * same pool.
   */
  static final ExecutorService executor = Executors.newFixedThreadPool(poolSize, task -> {
    final Thread thread = new NamedThread("YJP-ThreadPool") {
      @Override public void run() {
        task.run();
      }
    };
    thread.setDaemon(true);
    return thread;
  });

  private final ArrayList<Future<T>> futures = new ArrayList<>();

  public @NotNull ArrayList<T> getResults() {
    final ArrayList<T> results = new ArrayList<>();
    // The first failed or interrupted future is rethrown as a WrappedException before clear runs,
    // so the list keeps all its futures.
    for (final Future<T> future : futures) {
      try {
        results.add(future.get());
      } catch (final Exception x) {
        throw new WrappedException(x);
      }
    }
    futures.clear();
    return results;
  }
}
