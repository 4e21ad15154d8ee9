/*
 * Wraps an ExecutorService created lazily from a supplier and runs Callables or Tasks on it. Each
 * result is reported through a CompletableFuture, and any failure is also fed to an error handler.
 * The supplier and the daemon choice must be set before initialize creates the executor, and
 * submit and close throw IllegalStateException until initialize has run. The default handler keeps
 * only the first failure. When waitOnClose is set, close shuts down, blocks until all tasks finish
 * and rethrows that failure. Static helpers such as callOnce and callAll create a throwaway
 * executor per call that shuts down without waiting.
 */
package com.alvero.ag.concurrent;

import com.alvero.support.function.Task;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Executes tasks in inner executor.
 * When waiting on close, rethrows the first task failure as a {@link RuntimeException}.
 */
@SuppressWarnings("unused")
public final class TaskExecutor implements AutoCloseable {
    /**
     * Threads made by Thread::new inherit daemon status from whichever thread creates them.
     */
    @NotNull
    private static final ThreadFactory plainThreadFactory = Thread::new;
    /**
     * Holds at most one throwable, because the default handler adds only when it is empty, and is
     * guarded by synchronizing on itself.
     */
    @NotNull
    private final ArrayList<Throwable> errors = new ArrayList<>(2);
    /**
     * Runs on worker threads after the task's future has already completed exceptionally. A
     * replacement handler cannot reach the private errors list, so close stops rethrowing
     * failures.
     */
    @NotNull
    private Consumer<Throwable> errorHandler;
    // xctr := executor
    @Nullable
    private ExecutorService executor;
    @Nullable
    private Supplier<ExecutorService> executorSupplier;
    @NotNull
    private ThreadFactory threadFactory = DaemonThreadFactory.INSTANCE;
    private boolean waitOnClose = true;

    public TaskExecutor() {
        errorHandler = t -> {
            synchronized (errors) {
                if (errors.isEmpty()) {
                    errors.add(t);
                }
            }
        };
    }

    public TaskExecutor setWaitOnClose(boolean waitOnClose) {
        this.waitOnClose = waitOnClose;
        return this;
    }

    /**
     * The returned future is completed inside the worker, with the value (possibly null) or
     * exceptionally, and only then is the handler told. The executor's own Future is dropped, so
     * cancelling the returned future does not interrupt the task.
     */
    public <ReturnType> CompletableFuture<ReturnType> submit(@NotNull Callable<ReturnType> task) {
        ExecutorService executor = getExecutor();
        CompletableFuture<ReturnType> completableFuture = new CompletableFuture<>();
        executor.submit(() -> {
            try {
                @Nullable ReturnType value = task.call();
                completableFuture.complete(value);
            } catch (Throwable t) {
                completableFuture.completeExceptionally(t);
                errorHandler.accept(t);
            }
        });
        return completableFuture;
    }

    public CompletableFuture<?> submit(@NotNull Task task) {
        return submit(Task.toCallable(task));
    }

    /**
     * Initializes this instance and closes it on return. With the default waitOnClose, the call
     * blocks until every queued task ends and may throw a recorded failure. The executor stays
     * shut down afterwards because initialize reuses the existing one.
     */
    public <ReturnType> CompletableFuture<ReturnType> submitTemporary(@NotNull Callable<ReturnType> task) {
        try (TaskExecutor executor = initialize()) {
            return executor.submit(task);
        }
    }

    @NotNull
    private ExecutorService getExecutor() {
        if (executor == null) {
            throw new IllegalStateException("Executor is not complete");
        }
        return executor;
    }

    @Override
    public void close() {
        ExecutorService executor = getExecutor();
        executor.shutdown();
        if (!waitOnClose) {
            return;
        }
        try {
            // An effectively unbounded wait; an interrupt is converted to a runtime exception
            // through Utils.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw Utils.toRuntimeException(e);
        }
        // Only the first recorded failure surfaces here; every failure was already delivered
        // through its own future.
        if (!errors.isEmpty()) {
            throw Utils.toRuntimeException(errors.get(0));
        }
    }

    @NotNull
    public TaskExecutor setExecutorSupplier(@NotNull Supplier<ExecutorService> executorSupplier) {
        checkNotInitialized();
        this.executorSupplier = executorSupplier;
        return this;
    }

    public boolean isExecutorCreated() {
        return executor != null;
    }

    @NotNull
    public TaskExecutor initialize() {
        if (executor == null) {
            // nonNull requires a supplier, and the plain constructor sets none, so new
            // TaskExecutor() needs setExecutorSupplier first. Repeated calls keep the first
            // executor.
            executor = Preconditions.nonNull(executorSupplier).get();
        }
        return this;
    }

    private void checkNotInitialized() {
        if (executor != null) {
            throw new IllegalStateException("Xctr is complete");
        }
    }

    @NotNull
    public TaskExecutor setDaemon(boolean daemon) {
        checkNotInitialized();
        // The factories' suppliers read this field only when initialize runs, which is why it is
        // locked after that.
        this.threadFactory = daemon ? DaemonThreadFactory.INSTANCE : plainThreadFactory;
        return this;
    }

    @NotNull
    public static TaskExecutor singleThread() {
        TaskExecutor executor = new TaskExecutor();
        // The lambda reads threadFactory at initialize time, so a setDaemon call between this
        // factory and initialize still applies.
        executor.setExecutorSupplier((() -> Executors.newSingleThreadExecutor(executor.threadFactory)));
        return executor;
    }

    @NotNull
    public static TaskExecutor fixedThreads(int size) {
        // Zero or negative sizes are rejected before any executor is built.
        if (size <= 0) {
            throw new UnexpectedValueException(size);
        }
        TaskExecutor executor = new TaskExecutor();
        // Equal core and maximum sizes with an unbounded queue give at most size threads, and
        // extra tasks wait in the queue.
        executor.setExecutorSupplier((() -> new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), executor.threadFactory)));
        return executor;
    }

    @NotNull
    public static TaskExecutor cpuBound() {
        return fixedThreads(Runtime.getRuntime().availableProcessors());
    }

    public static <ReturnType> CompletableFuture<ReturnType> callOnce(@NotNull Callable<ReturnType> task) {
        // With waitOnClose off, close only calls shutdown and returns, and the submitted task
        // still runs to completion afterwards. The error handler's record is never rethrown, so
        // the returned future is the only way to see a failure.
        try (TaskExecutor executor = singleThread().setWaitOnClose(false).initialize()) {
            return executor.submit(task);
        }
    }

    public static CompletableFuture<?> executeOnce(@NotNull Task task) {
        try (TaskExecutor executor = singleThread().setWaitOnClose(false).initialize()) {
            return executor.submit(task);
        }
    }

    public static <ReturnType> CompletableFuture<List<ReturnType>> callAll(@NotNull List<? extends Callable<ReturnType>> tasks) {
        int size = tasks.size();
        CompletableFuture<ReturnType>[] futures = new CompletableFuture[size];
        // One thread per task, for example three threads for three tasks. The max with 1 keeps an
        // empty list from making fixedThreads throw.
        try (TaskExecutor executor = fixedThreads(Math.max(1, size)).setWaitOnClose(false).initialize()) {
            for (int j = 0; j < size; j++) {
                futures[j] = executor.submit(tasks.get(j));
            }
        }
        // allOf fails if any task fails, so the joins run only after every task has succeeded, and
        // the results keep the list order.
        return CompletableFuture.allOf(futures).thenApply(x -> {
            ArrayList<ReturnType> result = new ArrayList<>(size);
            for (CompletableFuture<ReturnType> future : futures) {
                result.add(future.join());
            }
            return result;
        });
    }

    @NotNull
    public static CompletableFuture<?> executeAll(@NotNull List<? extends Task> tasks) {
        int size = tasks.size();
        CompletableFuture[] futures = new CompletableFuture[size];
        try (TaskExecutor executor = fixedThreads(Math.max(1, size)).setWaitOnClose(false).initialize()) {
            for (int j = 0; j < size; j++) {
                futures[j] = executor.submit(tasks.get(j));
            }
        }
        // The returned future carries completion or the first failure, but no results.
        return CompletableFuture.allOf(futures);
    }

    public static void runTask(@NotNull Task task) {
        task.execute();
    }

    /**
     * Wrap checked exceptions as runtime
     */
    @Nullable
    public static <ReturnType> ReturnType callUnchecked(@NotNull Callable<ReturnType> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw Utils.toRuntimeException(e);
        }
    }

    @NotNull
    public static <ReturnType> ReturnType callNonNull(@NotNull Callable<ReturnType> callable) {
        // Rejects a null result through Preconditions after converting checked exceptions.
        return Preconditions.nonNull(callUnchecked(callable));
    }

    @NotNull
    public Consumer<Throwable> getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(@NotNull Consumer<Throwable> errorHandler) {
        this.errorHandler = errorHandler;
    }

}
