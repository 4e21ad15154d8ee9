/*
 * A ScheduledThreadPoolExecutor that passes each Runnable or Callable given to the schedule,
 * scheduleAtFixedRate and scheduleWithFixedDelay overrides through
 * ErrorHandlingExecutor.withErrorHandler, together with the current error handler, before handing
 * it to the parent scheduler. The handler is read when a task is scheduled. A later
 * setErrorHandler call affects only tasks scheduled after it. Earlier tasks keep whatever the
 * field held at their scheduling time, which may be null.
 */
package com.alvero.ag.concurrent;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class ErrorHandlingScheduledExecutor extends ScheduledThreadPoolExecutor {
    /**
     * Null until setErrorHandler is called, and passed as-is to every wrapper.
     */
    @Nullable
    private Consumer<Throwable> errorHandler;

    public ErrorHandlingScheduledExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    public ErrorHandlingScheduledExecutor(int corePoolSize, @NotNull ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }

    @NotNull
    @Override
    public ScheduledFuture<?> schedule(@NotNull Runnable command, long delay, @NotNull TimeUnit unit) {
        return super.schedule(ErrorHandlingExecutor.withErrorHandler(command, errorHandler), delay, unit);
    }

    @NotNull
    @Override
    public <V> ScheduledFuture<V> schedule(@NotNull Callable<V> callable, long delay, @NotNull TimeUnit unit) {
        return super.schedule(ErrorHandlingExecutor.withErrorHandler(callable, errorHandler), delay, unit);
    }

    @NotNull
    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(@NotNull Runnable command, long initialDelay, long period,
                                                  @NotNull TimeUnit unit) {
        return super.scheduleAtFixedRate(ErrorHandlingExecutor.withErrorHandler(command, errorHandler), initialDelay, period, unit);
    }

    @NotNull
    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(@NotNull Runnable command, long initialDelay, long delay,
                                                     @NotNull TimeUnit unit) {
        return super.scheduleWithFixedDelay(ErrorHandlingExecutor.withErrorHandler(command, errorHandler), initialDelay, delay,
                unit);
    }

    /**
     * Takes effect for subsequent schedule calls only.
     */
    public void setErrorHandler(@NotNull Consumer<Throwable> consumer) {
        this.errorHandler = consumer;
    }
}
