/*
 * Runs tasks on one shared, fixed-size pool of daemon threads sized to the processor count, and
 * collects their results. Each instance records the futures it submits. awaitResults then blocks
 * on them in submission order, returns the results in that same order, and empties the list so the
 * instance can be reused.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.NumberedThread;
import com.alvero.annotations.NotNull;
import com.alvero.support.WrappingException;
import com.alvero.ag.log.Logger2;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ParallelExecutor<T> {
    /**
     * Must stay above executor, because static fields initialize in textual order; a pool size
     * still at 0 would make newFixedThreadPool throw.
     */
    public static final int POOL_SIZE = getCpuCount();

    private static int getCpuCount() {
        try {
            final var cpu = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
            Logger2.info("ParallelExecutor: pool size " + cpu);
            return Math.max(cpu, 1);
        } catch (Throwable ignore) {
            // Any failure while querying the operating system bean falls back to four threads.
            return 4;
        }
    }

    static final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE, task -> {
        final var t = new NumberedThread("YJP-ThreadPool") {
            @Override
            public void run() {
                task.run();
            }
        };
        // Daemon threads keep idle pool threads from holding the JVM open.
        t.setDaemon(true);
        return t;
    });

    private final ArrayList<Future<T>> futures = new ArrayList<>();

    public void submitRunnable(final @NotNull Runnable task, @NotNull T result) {
        var future = executor.submit(task, result);
        futures.add(future);
    }

    public void submitCallable(final @NotNull Callable<T> task) {
        var future = executor.submit(task);
        futures.add(future);
    }

    public @NotNull ArrayList<T> awaitResults() {
        final var ret = new ArrayList<T>();
        for (var f : futures) {
            try {
                ret.add(f.get());
            } catch (Exception e) {
                // The first failing future ends the loop, so later futures are not awaited and the
                // list is not cleared.
                throw new WrappingException(e);
            }
        }
        futures.clear();
        return ret;
    }
}
