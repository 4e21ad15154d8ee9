package com.alvero.executor;

import com.alvero.util2.MathUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thread pool executor that can handle errors that occur during run of submitted tasks.
 */
public class ErrorReportingThreadPool extends ThreadPoolExecutor {
    /**
     * Received error handler or null if not handled.
     */
    @Nullable private Consumer<Throwable> errorHandler;

    /**
     * Updates received error handler.
     *
     * @param value the errorHandler to set.
     */
    public void setErrorHandler(@NotNull final Consumer<Throwable> value) {
        // Affects only tasks submitted afterwards, because each submit captures the current
        // handler.
        errorHandler = value;
    }

    @Override
    @NotNull
    public Future<?> submit(@NotNull Runnable task) {
        // The wrapper runs inside the future task, so the handler is called on the worker thread
        // before the future completes exceptionally.
        return super.submit(wrapRunnable(task, errorHandler));
    }

    @Override
    @NotNull
    public <T> Future<T> submit(@NotNull Runnable task, T result) {
        return super.submit(wrapRunnable(task, errorHandler), result);
    }

    @Override
    @NotNull
    public <T> Future<T> submit(@NotNull Callable<T> task) {
        return super.submit(wrapCallable(task, errorHandler));
    }

    /**
     * Wraps callable to process error using error handler.
     *
     * @param callable value to process
     * @param errorHandler error handler
     * @return wrapper callable
     */
    @NotNull
    public static <T> Callable<T> wrapCallable(
            @NotNull final Callable<T> callable,
            @Nullable final Consumer<Throwable> errorHandler
    ) {
        // With no handler the callable is returned as is, with no extra frame or catch.
        if (errorHandler != null) {
            return () -> {
                try {
                    return callable.call();
                } catch (final Throwable t) {
                    // If the handler throws, its exception replaces the original one in the
                    // future.
                    errorHandler.accept(t);
                    // Rethrowing keeps the failure visible in the future. The handler is an extra
                    // observer, not a replacement.
                    throw MathUtils.unchecked(t);
                }
            };
        } else {
            return callable;
        }
    }

    /**
     * Wraps action to process error using error handler.
     *
     * @param runnable value to process
     * @param errorHandler error handler
     * @return wrapper runnable
     */
    @NotNull
    public static Runnable wrapRunnable(
            @NotNull final Runnable runnable,
            @Nullable final Consumer<Throwable> errorHandler
    ) {
        if (errorHandler != null) {
            return () -> {
                try {
                    runnable.run();
                } catch (final Throwable t) {
                    // Errors are reported too, since Throwable is caught.
                    errorHandler.accept(t);
                    throw MathUtils.unchecked(t);
                }
            };
        } else {
            return runnable;
        }
    }

    /**
     * Creates new error reporting thread pool.
     *
     * @param corePoolSize core pool size
     * @param maximumPoolSize maximums pool size
     * @param keepAliveTime threads keep alive on idle time
     * @param unit time unit for keep alive
     * @param runnableQueue queue of runnable tasks
     * @param threadFactory factory that we use to create threads
     */
    public ErrorReportingThreadPool(
            final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
            @NotNull final TimeUnit unit, @NotNull final BlockingQueue<Runnable> runnableQueue,
            @NotNull final ThreadFactory threadFactory
    ) {
        // Every parameter must be given. No handler is set until setErrorHandler is called.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, runnableQueue, threadFactory);
    }
}
