/*
 * A process-wide logger that hands each record to a list of LogHandler objects. The list is an
 * array that is swapped with compare-and-set, so adding and removing handlers takes no lock and
 * each log call iterates over one snapshot. The static helpers for error, warning, info and debug
 * put the calling class, found by a replaceable CallerFinder, before the message and pass it to
 * log.
 */
package com.alvero.ag.log;

import com.alvero.support.ArrayUtil;
import com.alvero.support.SystemProperties;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/** Logger dispatching records to the registered {@link LogHandler}s. */
@SuppressWarnings({"UnusedReturnValue", "BooleanMethodIsAlwaysInverted"})
public final class Logger2 {
    // This class never changes an array once it is stored here; each change builds a new array and
    // swaps the reference, which is why callers of getHandlers must not write into the result.
    @NotNull private final AtomicReference<LogHandler[]> handlers     = new AtomicReference<>(new LogHandler[0]);
    @NotNull private       CallerFinder                  callerFinder = new StackTraceCallerFinder();
    // Read from the yk.verbose system property when the logger is built, false if unset;
    // setVerbose overrides it later.
    private                boolean                       verbose      = SystemProperties.getBoolean("yk.verbose", false);

    // The holder class gives one shared instance, created by the JVM's class initialization when
    // the holder is first used.
    private static final class LoggerHolder {
        public static final Logger2 instance = new Logger2();
    }

    @NotNull
    public static Logger2 getInstance() {
        return LoggerHolder.instance;
    }

    /** The logger, for callers that name it as a field. */
    @NotNull
    public static final Logger2 LOG = getInstance();

    @SuppressWarnings("RedundantIfStatement")
    public void reset() {
        // Removes the first handler until the array is empty; each pass rereads the current array,
        // so handlers that other threads have removed in the meantime are not looked for again.
        while (true) {
            final LogHandler[] handlers = getHandlers();
            if (handlers.length == 0) {
                break;
            } else {
                removeHandler(handlers[0]);
            }
        }
    }

    /** Returned array's content should not be updated. */
    @NotNull
    public LogHandler[] getHandlers() {
        final LogHandler[] result = handlers.get();
        assert result != null;
        return result;
    }

    public void addHandler(@NotNull final LogHandler handler) {
        while (true) {
            final LogHandler[] current = handlers.get();
            final int n = current.length;
            // Copies into an array one slot longer. If another thread swapped the array after it
            // was read, compareAndSet fails and the copy is rebuilt from the new array. Duplicates
            // are allowed, so a handler added twice receives every record twice.
            final LogHandler[] next = new LogHandler[n + 1];
            System.arraycopy(current, 0, next, 0, n);
            next[n] = handler;

            if (handlers.compareAndSet(current, next)) {
                break;
            }
        }
    }

    public void removeHandler(@NotNull final LogHandler handler) {
        while (true) {
            final LogHandler[] current = handlers.get();
            if (current.length == 0) {
                break;
            }
            // Matches by identity, not equals, and removes only the first occurrence. Example:
            // removing index 1 from [A, B, C] copies A, then C into slot 1, giving [A, C].
            final int i = ArrayUtil.indexOfIdentical(current, handler);
            if (i < 0) {
                break;
            }
            final int n = current.length;
            final LogHandler[] next = new LogHandler[n - 1];
            System.arraycopy(current, 0, next, 0, i);
            System.arraycopy(current, i + 1, next, i, n - i - 1);

            if (handlers.compareAndSet(current, next)) {
                break;
            }
        }
    }

    public void log(
        @NotNull final LogLevel level,
        @NotNull final String message,
        @Nullable final Throwable throwable) {
        // One date is taken per record, so all handlers report the same time; an exception thrown
        // by a handler skips the handlers after it.
        final java.util.Date date = new java.util.Date();
        for (LogHandler h : handlers.get()) {
            h.publish(date, level, message, throwable);
        }
    }

    public boolean isVerbose() {return verbose;}

    public void setVerbose(final boolean verbose) {this.verbose = verbose;}

    @NotNull
    public CallerFinder getCallerFinder() {
        final CallerFinder result = callerFinder;
        assert result != null;
        return result;
    }

    public void setCallerFinder(@NotNull CallerFinder callerFinder) {
        this.callerFinder = callerFinder;
    }

    public static void error(@NotNull String message) {
        error(message, null);
    }

    public static void error2(@NotNull final Throwable throwable) {
        error("", throwable);
    }

    public static void error(@NotNull final Throwable throwable) {
        error2(throwable);
    }

    public static void logException(@NotNull final String message, @Nullable final Throwable throwable) {
        error(message, throwable);
    }

    public static void error(@NotNull final String message, @Nullable final Throwable throwable) {
        final Logger2 logger = Logger2.getInstance();
        // The message becomes "CallerClass: message"; error2 and logException reach this method
        // with an empty message or with the given message and throwable.
        logger.log(LogLevel.ERROR, logger.getCallerName() + ": " + message, throwable);
    }

    public static void warn(@NotNull final String message) {
        warn(message, null);
    }

    public static void warn(@NotNull final String message, @Nullable final Throwable throwable) {
        final Logger2 logger = Logger2.getInstance();
        logger.log(LogLevel.WARNING, logger.getCallerName() + ": " + message, throwable);
    }

    public static void info(@NotNull final String message) {
        info(message, null);
    }

    public static void info(@NotNull final Throwable throwable) {
        info("", throwable);
    }

    public static void info(@NotNull final String message, @Nullable final Throwable throwable) {
        final Logger2 logger = Logger2.getInstance();
        logger.log(LogLevel.MESSAGE, logger.getCallerName() + ": " + message, throwable);
    }

    /**
     * Logged only in verbose mode (yk.verbose).
     */
    public static void debug(@NotNull final String message, @Nullable final Throwable throwable) {
        final Logger2 logger = Logger2.getInstance();
        // Only this helper checks the verbose flag, and its records go out at MESSAGE level like
        // info.
        if (logger.isVerbose()) {
            logger.log(LogLevel.MESSAGE, logger.getCallerName() + ": " + message, throwable);
        }
    }

    @NotNull
    public String getCallerName() {
        // Passes this logger's own class name, so the finder skips the Logger2 frames and returns
        // the first class outside them; a null result is replaced by a fixed text.
        final String className = getClass().getName();
        final String result = callerFinder.getCallerClassName(className);
        return result != null ? result : "<unknown caller>";
    }
}
