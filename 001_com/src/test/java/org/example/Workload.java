package org.example;

import java.util.List;

/**
 * The program SnapshotTabTest records: a thread that runs a() -> b() -> c(), one blocked on a lock that another
 * holds, one that throws and catches IllegalStateException, and one asleep all along. It has a package of its own,
 * as the profiler's own classes (com.alvero) are filtered by default.
 */
public final class Workload {
  public static final int THROWN = 200;
  private static final Object lock = new Object();
  private static volatile long sink;
  private static volatile boolean held;

  public static void run(long millis) throws InterruptedException {
    // An absolute deadline shared by probe-abc and probe-holder, so both stop together; e.g. 2000
    // ms gives 2_000_000_000 ns after now.
    long end = System.nanoTime() + millis * 1_000_000L;
    Thread sleeper = new Thread(() -> {
      try {
        Thread.sleep(Long.MAX_VALUE);
      } catch (InterruptedException e) {
        // ends with the test
      }
    }, "probe-sleeper");
    // Daemon, because this thread never wakes by itself and run() does not join it, so it must not
    // keep the JVM alive.
    sleeper.setDaemon(true);
    sleeper.start();
    List<Thread> threads = List.of(new Thread(() -> {
      while (System.nanoTime() < end) a();
    }, "probe-abc"), new Thread(() -> hold(end), "probe-holder"), new Thread(() -> {
      while (!held) Thread.onSpinWait();
      // Taken only after probe-holder has set held inside its lock, so this thread cannot win the
      // lock first and must block until the end.
      synchronized (lock) {
        sink++;
      }
    }, "probe-blocked"),
        new Thread(() -> {
          for (int i = 0; i < THROWN; i++) {
            try {
              throw new IllegalStateException("n" + i);
            } catch (IllegalStateException e) {
              sink += e.getMessage().length();
            }
          }
        }, "probe-thrower"));
    threads.forEach(Thread::start);
    for (Thread thread : threads) thread.join();
  }

  static void a() {
    b();
  }

  static void b() {
    c();
  }

  static void c() {
    // The sum goes into the volatile sink, so the loop's work cannot be dropped and c() stays on
    // the sampled stacks.
    for (int i = 0; i < 10_000; i++) sink += Long.toString(sink + i).hashCode();
  }

  /** Holds the lock until end, so that probe-blocked, which waits until it is held, stays blocked all along. */
  private static void hold(long end) {
    synchronized (lock) {
      held = true;
      while (System.nanoTime() < end) Thread.onSpinWait();
    }
  }
}
