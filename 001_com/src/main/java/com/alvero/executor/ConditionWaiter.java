package com.alvero.executor;

import com.alvero.util2.UnsupportedOsException;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides wrappers over thread pool and collects errors thrown from submitted tasks.
 */
public final class ConditionWaiter implements AutoCloseable {
    /**
     * Thread factory that only creates plain thread objects.
     */
    @NotNull private static final ThreadFactory threadCreator = Thread::new;

    /**
     * Errors thrown from inside tasks.
     */
    @NotNull private final ArrayList<Throwable> errors = new ArrayList<>(2);

    /**
     * Handler of asynchronous errors throw from inside processing units.
     */
    @NotNull private Consumer<Throwable> errorHandler = (error) -> {
        // Only the first error is kept and later ones are dropped, so close rethrows the earliest
        // recorded failure. A handler set through setErrorHandler does not fill this list, and
        // close then rethrows nothing.
        synchronized (errors) {
            if (errors.isEmpty()) {
                errors.add(error);
            }
        }
    };

    /**
     * Executor where tasks are processed.
     */
    @Nullable private ExecutorService executor;

    /**
     * Supplier for executor, used to lazily initialize other fields on start.
     */
    @Nullable private Supplier<ExecutorService> executorSupplier;

    /**
     * Defines type of threads to create.
     */
    @NotNull private ThreadFactory threadFactory = DaemonThreadFactory.instance;

    /**
     * Should it await tasks completion on close or not.
     */
    private boolean awaitOnClose = true;

    /**
     * Updates whether close should block until all tasks are complete or not.
     *
     * If set to false, close does not wait for the tasks in progress.
     *
     * @param value true if all actions must be processed.
     * @return the same xcts.
     */
    public ConditionWaiter setAwaitOnClose(final boolean value) {
        awaitOnClose = value;
        return this;
    }

    /**
     * Submits specific action to process in one of the threads in the xcts pool.
     * Callable may not be async itself, but has callback scheduled on valid execution completion.
     * <p>
     * Returns any value returned by callable.
     *
     * @param value the value to process.
     * @return future wrapping output of the task
     */
    public <ReturnType> CompletableFuture<ReturnType> submit(@NotNull final Callable<ReturnType> value) {
        // Throws IllegalStateException unless start was called first.
        final ExecutorService target = getExecutor();

        final CompletableFuture<ReturnType> future = new CompletableFuture<>();

        // The task catches every Throwable itself, so the executor's own Future always completes
        // normally and is ignored. Failures surface only through the returned future and the error
        // handler.
        target.submit(() -> {
            try {
                future.complete(value.call());
            } catch (final Throwable e) {
                // The future is completed before the handler runs, so even a handler that throws
                // leaves it completed.
                future.completeExceptionally(e);
                errorHandler.accept(e);
            }
        });

        return future;
    }

    /**
     * Submits specific action to process in one of the threads in the xcts pool.
     * Callable may not be async itself, but has callback scheduled on valid execution completion.
     *
     * @param value the value to process.
     * @return future
     */
    public CompletableFuture<?> submitRunnable(@NotNull final Action2 value) {
        return submit(Action2.toCallable(value));
    }

    /**
     * Starts this ConditionWaiter, submits specific value and closes this ConditionWaiter.
     *
     * @param callable value to process
     * @return future
     */
    public <ReturnType> CompletableFuture<ReturnType> submitAndClose(@NotNull Callable<ReturnType> callable) {
        // start returns this same instance, so the close below shuts this waiter down. Later
        // submits are rejected by its executor.
        ConditionWaiter tempPool = start();
        Throwable thr = null;
        try {
            // With awaitOnClose true, the close in finally blocks until the task ends and may
            // rethrow its error. The future is returned only after that.
            return tempPool.submit(callable);
        } catch (Throwable e) {
            thr = e;
            throw e;
        } finally {
            if (tempPool != null) {
                if (thr != null) {
                    try {
                        tempPool.close();
                    } catch (Throwable e) {
                        thr.addSuppressed(e);
                    }
                } else {
                    tempPool.close();
                }
            }
        }
    }

    /**
     * Returns ready executor instance or throws is not ready.
     */
    @NotNull
    private ExecutorService getExecutor() {
        // Only start sets executor, so every submit and close before it fails here.
        if (executor == null) {
            throw new IllegalStateException("Executor is not complete");
        } else {
            return executor;
        }
    }

    /**
     * Shuts down the executor. If awaiting on close, waits until all tasks are complete and
     * synchronously rethrows the first error that occurred in one of the tasks.
     */
    @Override
    public void close() {
        final ExecutorService targetPool = getExecutor();

        // shutdown refuses new tasks but lets already queued ones run to the end.
        targetPool.shutdown();
        if (!awaitOnClose) {
            return;
        }
        try {
            // Long.MAX_VALUE seconds makes the wait effectively unbounded.
            targetPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt abandons the wait. Tasks keep running and collected errors are not
            // reported.
            throw MathUtils.unchecked(e);
        }
        // This is read after termination, so every task has already passed its failure to the
        // default handler.
        if (!errors.isEmpty()) {
            throw MathUtils.unchecked(errors.get(0));
        }
    }

    /**
     * Registers executor supplier. This supplier will be called on start to create executor.
     * <p>
     * Xcts counter is not allowed to be started when setting this.
     *
     * @param function supplier of the executor pool
     * @return reference to this xcts
     */
    @NotNull
    public ConditionWaiter setExecutorSupplier(@NotNull final Supplier<ExecutorService> function) {
        // Setters are refused after start because the supplier has already been consumed.
        checkNotStarted();
        executorSupplier = function;
        return this;
    }

    /**
     * True iff xcts is started and  its thread pool and all other structures are complete and ready.
     *
     * @return true if is complete and ready
     */
    public boolean isStarted() {
        return executor != null;
    }

    /**
     * Starts this counter: fixes thread pool to be used and allows to submit and wait for the completion.
     * <p>
     * Executor supplier must be set before. Supplier will be called immediately to create the thread pool.
     *
     * @return reference to itself
     */
    @NotNull
    public ConditionWaiter start() {
        if (executor != null) {
            return this;
        }
        if (executorSupplier == null) {
            Checks.fail();
        }
        // Called once per instance. A second start returns early above.
        executor = executorSupplier.get();
        return this;
    }

    /**
     * Ensures that this xcts was not started.
     */
    private void checkNotStarted() {
        if (executor != null) {
            throw new IllegalStateException("Xctr is complete");
        }
    }

    /**
     * Updates flag showing that threads  pool being once created should create daemonic threads.
     * <p>
     * Xcts counter is not allowed to be started when setting this.
     *
     * @param value true if daemonic threads should be used.
     * @return reference to this xcts
     */
    @NotNull
    public ConditionWaiter setDaemonThreads(final boolean value) {
        checkNotStarted();
        // false uses plain new Thread(r), whose daemon status is inherited from the thread that
        // creates it.
        threadFactory = value ? DaemonThreadFactory.instance : threadCreator;
        return this;
    }

    /**
     * Shortcut for same method of {@link Executors}. Creates only one task worker.
     */
    @NotNull
    public static ConditionWaiter newSingleThread() {
        final ConditionWaiter pool = new ConditionWaiter();
        // The lambda reads pool.threadFactory when start calls it, not now, so a setDaemonThreads
        // call between creation and start is honoured.
        pool.setExecutorSupplier(() -> Executors.newSingleThreadExecutor(pool.threadFactory));
        return pool;
    }

    /**
     * Shortcut for same method of {@link Executors}.
     */
    @NotNull
    public static ConditionWaiter newFixedPool(final int count) {
        if (count <= 0) {
            // Zero and negative sizes are rejected here. ThreadPoolExecutor would refuse them as
            // well.
            throw new UnsupportedOsException(count);
        }

        final ConditionWaiter pool = new ConditionWaiter();
        // Same shape as Executors.newFixedThreadPool: core equals maximum, there is no idle
        // timeout, and the queue is unbounded, so extra tasks wait rather than being rejected.
        pool.setExecutorSupplier(() -> new ThreadPoolExecutor(
                count, count, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), pool.threadFactory
        ));
        return pool;
    }

    /**
     * Shortcut for same method of {@link Executors}.
     */
    @NotNull
    public static ConditionWaiter newCpuBound() {
        // availableProcessors never returns less than 1, so the size check above always passes.
        return newFixedPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * Utility method that creates single thread pool and submits single callable to it
     * without waiting for results.
     *
     * @param value callable to process
     * @param <ReturnType> return type
     * @return future wrapping value received from callable
     */
    public static <ReturnType> CompletableFuture<ReturnType> submitOnce(@NotNull final Callable<ReturnType> value) {
        // awaitOnClose is off, so the close below only shuts the pool down. The task still runs,
        // the call returns at once, and any failure shows only in the future.
        final ConditionWaiter condition = newSingleThread()
                .setAwaitOnClose(false)
                .start();

        Throwable error = null;
        try {
            return condition.submit(value);
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            if (condition != null) {
                if (error != null) {
                    try {
                        condition.close();
                    } catch (Throwable e) {
                        error.addSuppressed(e);
                    }
                } else {
                    condition.close();
                }
            }
        }
    }

    /**
     * Shortcut to create new single thread pool and run specified action in it.
     *
     * @param value callable to process
     * @return future
     */
    public static CompletableFuture<?> runOnce(@NotNull final Action2 value) {
        final ConditionWaiter condition = newSingleThread()
                .setAwaitOnClose(false)
                .start();

        Throwable error = null;
        try {
            return condition.submitRunnable(value);
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            if (condition != null) {
                if (error != null) {
                    try {
                        condition.close();
                    } catch (Throwable e) {
                        error.addSuppressed(e);
                    }
                } else {
                    condition.close();
                }
            }
        }
    }

    /**
     * Utility method that creates pool with a thread per callable and submits all callables to it.
     *
     * @param value callables to process
     * @param <ReturnType> return type
     * @return future wrapping values received from callables
     */
    public static <ReturnType> CompletableFuture<List<ReturnType>> submitAll(
            @NotNull final List<? extends Callable<ReturnType>> value
    ) {
        final int size = value.size();
        @SuppressWarnings("unchecked")
        final CompletableFuture<ReturnType>[] futures = new CompletableFuture[size];

        // newFixedPool rejects zero, so an empty list still gets one thread. Otherwise there is
        // one thread per task, so all callables run concurrently.
        final ConditionWaiter condition = newFixedPool(Math.max(1, size))
                .setAwaitOnClose(false)
                .start();

        Throwable error = null;
        try {
            for (int i = 0; i < size; i++) {
                // If a submit throws, the finally block still shuts the pool down, and tasks
                // already submitted keep running.
                futures[i] = condition.submit(value.get(i));
            }
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            if (condition != null) {
                if (error != null) {
                    try {
                        condition.close();
                    } catch (Throwable e) {
                        error.addSuppressed(e);
                    }
                } else {
                    condition.close();
                }
            }
        }
        // For an empty list, allOf completes at once and yields an empty list. If any task fails,
        // the returned future completes exceptionally and this mapping is skipped.
        return CompletableFuture.allOf(futures).thenApply((v) -> {
            final ArrayList<ReturnType> results = new ArrayList<>(size);
            for (final CompletableFuture<ReturnType> future : futures) {
                // join does not block here because allOf guarantees every future is complete.
                // Results keep the input order.
                results.add(future.join());
            }
            return results;
        });
    }

    /**
     * Utility method that creates pool with a thread per action and runs all actions in it.
     *
     * @param value runnable to process
     * @return future
     */
    @NotNull
    public static CompletableFuture<?> runAll(@NotNull final List<? extends Action2> value) {
        final int size = value.size();
        final CompletableFuture<?>[] futures = new CompletableFuture<?>[size];

        final ConditionWaiter condition = newFixedPool(Math.max(1, size))
                .setAwaitOnClose(false)
                .start();

        Throwable error = null;
        try {
            for (int i = 0; i < size; i++) {
                futures[i] = condition.submitRunnable(value.get(i));
            }
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            if (condition != null) {
                if (error != null) {
                    try {
                        condition.close();
                    } catch (Throwable e) {
                        error.addSuppressed(e);
                    }
                } else {
                    condition.close();
                }
            }
        }

        // Completes with null once all actions finish, or exceptionally if any of them failed.
        return CompletableFuture.allOf(futures);
    }

    /**
     * Gets action and runs it, throwing any checked exception received as exception from run method.
     */
    public static void runOrThrow(@NotNull final Action2 value) {
        value.runUnchecked();
    }

    /**
     * Gets callable and calls it, throwing any checked exception received as exception from call method.
     */
    @Nullable
    public static <ReturnType> ReturnType callUnchecked(@NotNull final Callable<ReturnType> value) {
        try {
            // Only Exception is caught, so Errors propagate unchanged.
            return value.call();
        } catch (Exception e) {
            throw MathUtils.unchecked(e);
        }
    }

    /**
     * Gets callable and calls it, throwing any checked exception received as exception from call method.
     * The result must not be null.
     */
    @NotNull
    public static <ReturnType> ReturnType callNonNull(@NotNull final Callable<ReturnType> value) {
        // A null result throws NullPointerException.
        return Objects.requireNonNull(callUnchecked(value));
    }

    /**
     * Returns handler of errors thrown from tasks.
     *
     * @return the variable value.
     */
     @NotNull
    public Consumer<Throwable> getErrorHandler() {
        return errorHandler;
    }

    /**
     * Updates handler of errors thrown from tasks.
     *
     * @param value the errorHandler to set.
     */
    public void setErrorHandler(@NotNull final Consumer<Throwable> value) {
        errorHandler = value;
    }
}
