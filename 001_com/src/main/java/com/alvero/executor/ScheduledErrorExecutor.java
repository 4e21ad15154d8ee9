package com.alvero.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executor service that uses specified error handler for reporting not handled errors.
 */
public final class ScheduledErrorExecutor extends ScheduledThreadPoolExecutor {
    /**
     * Received error handler or null if not handled.
     */
    @Nullable private Consumer<Throwable> errorHandler;

    /**
     * Creates new scheduled thread pool using specified arguments.
     *
     * @param corePoolSize number of threads.
     */
    public ScheduledErrorExecutor(final int corePoolSize) {
        super(corePoolSize);
    }

    /**
     * Creates new scheduled thread pool using specified arguments.
     *
     * @param corePoolSize number of threads.
     * @param threadFactory thread factory to use for creating the threads.
     */
    public ScheduledErrorExecutor(
            final int corePoolSize, @NotNull final ThreadFactory threadFactory
    ) {
        super(corePoolSize, threadFactory);
    }

    @NotNull
    @Override
    public ScheduledFuture<?> schedule(
            @NotNull final Runnable command, final long delay,
            @NotNull final TimeUnit unit
    ) {
        // The handler is captured when the task is scheduled. A later setErrorHandler leaves
        // already scheduled tasks with the old handler, or with none.
        return super.schedule(
                ErrorReportingThreadPool.wrapRunnable(command, errorHandler),
                delay,
                unit);
    }

    @NotNull
    @Override
    public <V> ScheduledFuture<V> schedule(
            @NotNull final Callable<V> value, final long delay,
            @NotNull final TimeUnit unit
    ) {
        return super.schedule(
                ErrorReportingThreadPool.wrapCallable(value, errorHandler),
                delay,
                unit);
    }

    @NotNull
    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(
            @NotNull final Runnable command, final long initialDelay, final long period,
            @NotNull final TimeUnit unit
    ) {
        // The wrapper rethrows after reporting, so a failing run still cancels all later runs of
        // this periodic task, as ScheduledThreadPoolExecutor does for any exception.
        return super.scheduleAtFixedRate(
                ErrorReportingThreadPool.wrapRunnable(command, errorHandler),
                initialDelay,
                period,
                unit
        );
    }

    @NotNull
    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(
            @NotNull final Runnable command, final long initialDelay, final long delay,
            @NotNull final TimeUnit unit
    ) {
        // The same holds for fixed-delay tasks: the handler sees the failure once, then the
        // schedule stops.
        return super.scheduleWithFixedDelay(
                ErrorReportingThreadPool.wrapRunnable(command, errorHandler),
                initialDelay,
                delay,
                unit
        );
    }

    /**
     * Updates received error handler.
     *
     * @param value the errorHandler to set.
     */
    public void setErrorHandler(@NotNull final Consumer<Throwable> value) {
        // Until this is called, tasks are scheduled unwrapped and failures appear only in their
        // futures.
        errorHandler = value;
    }
}
