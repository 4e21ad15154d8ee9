/*
 * Extends the standard thread pool so that tasks passed to the three submit overloads are wrapped
 * before queuing. The wrapper reports any Throwable to a settable handler on the worker thread and
 * then rethrows it. The two public static withErrorHandler overloads do this wrapping and can be
 * reused on their own. Tasks passed to execute are not wrapped, and with no handler set, submitted
 * tasks pass through unchanged.
 */
package com.alvero.ag.concurrent;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * {@link java.util.concurrent.ThreadPoolExecutor} that allows to set error handler to be called for all errors that
 * appear in {@link #submit(java.lang.Runnable)} methods.
 * <p/>
 * Errors thrown in {@link #execute(java.lang.Runnable)}
 * method should be handled by user.
 *
 */
public class ErrorHandlingExecutor extends ThreadPoolExecutor {
	public ErrorHandlingExecutor(int corePoolSize,
	                             int maximumPoolSize,
	                             long keepAliveTime,
	                             @NotNull TimeUnit unit,
	                             @NotNull BlockingQueue<Runnable> workQueue,
	                             @NotNull ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	/**
	 * Read at each submit call, not when the task runs, so a handler set later does not reach
	 * tasks already submitted.
	 */
	@Nullable2
	private Consumer<Throwable> errorHandler;

	public void setErrorHandler(@NotNull Consumer<Throwable> errorHandler) {
		this.errorHandler = errorHandler;
	}

	@NotNull
	@Override
	public Future<?> submit(@NotNull Runnable task) {
		return super.submit(withErrorHandler(task, errorHandler));
	}

	@NotNull
	@Override
	public <T> Future<T> submit(@NotNull Runnable task, T result) {
		return super.submit(withErrorHandler(task, errorHandler), result);
	}

	@NotNull
	@Override
	public <T> Future<T> submit(@NotNull Callable<T> task) {
		return super.submit(withErrorHandler(task, errorHandler));
	}

	@NotNull
	public static <T> Callable<T> withErrorHandler(@NotNull Callable<T> task, @Nullable2 Consumer<Throwable> errorHandler) {
		// With no handler, the original task is returned as is, so nothing is caught.
		if (errorHandler == null) {
			return task;
		} else {
			return () -> {
				try {
					return task.call();
				} catch (Throwable throwable) {
					// The handler runs first, then the error is rethrown so the Future returned by
					// submit still completes exceptionally; checked exceptions from call are
					// converted here.
					errorHandler.accept(throwable);
					throw Utils.toRuntimeException(throwable);
				}
			};
		}
	}

	@NotNull
	public static Runnable withErrorHandler(@NotNull Runnable task, @Nullable2 Consumer<Throwable> errorHandler) {
		if (errorHandler == null) {
			return task;
		} else {
			return () -> {
				try {
					task.run();
				} catch (Throwable throwable) {
					// Runnable cannot throw checked exceptions, so the rethrow must be unchecked;
					// Future.get then reports it as the cause of an ExecutionException.
					errorHandler.accept(throwable);
					throw Utils.toRuntimeException(throwable);
				}
			};
		}
	}
}
