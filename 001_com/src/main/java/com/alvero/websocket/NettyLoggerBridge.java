/*
 * Routes Netty's internal logging into the application's Log. Trace, debug and info output is
 * dropped, and each is*Enabled check for them returns false so callers can skip building messages.
 * Warn and error messages with arguments are expanded with SLF4J's MessageFormatter before
 * logging. A trailing Throwable argument comes back from getThrowable and is logged as the cause.
 */
package com.alvero.websocket;

import com.alvero.util2.log.Log;

import io.netty.util.internal.logging.AbstractInternalLogger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * The logging methods keep no state between calls.
 */
public final class NettyLoggerBridge extends AbstractInternalLogger {

    public NettyLoggerBridge() {
        // The logger name reported to Netty.
        super("netty");
    }

    @Override
    public boolean isTraceEnabled() {
        // Returning false lets Netty skip the trace calls below, which are empty.
        return false;
    }

    @Override
    public void trace(String msg) {}

    @Override
    public void trace(String format, Object arg) {}

    @Override
    public void trace(String format, Object argA, Object argB) {}

    @Override
    public void trace(String format, Object... arguments) {}

    @Override
    public void trace(String msg, Throwable t) {}

    /**
     * Debug output is dropped the same way as trace.
     */
    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void debug(String msg) {}

    @Override
    public void debug(String format, Object arg) {}

    @Override
    public void debug(String format, Object argA, Object argB) {}

    @Override
    public void debug(String format, Object... arguments) {}

    @Override
    public void debug(String msg, Throwable t) {}

    /**
     * Info output is dropped the same way as trace.
     */
    @Override
    public boolean isInfoEnabled() {
        return false;
    }

    @Override
    public void info(String msg) {}

    @Override
    public void info(String format, Object arg) {}

    @Override
    public void info(String format, Object argA, Object argB) {}

    @Override
    public void info(String format, Object... arguments) {}

    @Override
    public void info(String msg, Throwable t) {}

    @Override
    public boolean isWarnEnabled() {
        // Warn and error are the only levels that reach Log.
        return true;
    }

    @Override
    public void warn(String msg) {
        Log.warn(msg);
    }

    @Override
    public void warn(String format, Object arg) {
        // The format's {} placeholders are filled from the arguments: warn("closed {}", "ch1")
        // logs "closed ch1" with a null throwable.
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, new Object[]{ arg });
        Log.warn(tuple.getMessage(), tuple.getThrowable());
    }

    @Override
    public void warn(String format, Object argA, Object argB) {
        // Same expansion with two arguments, in order.
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, new Object[]{ argA, argB });
        Log.warn(tuple.getMessage(), tuple.getThrowable());
    }

    @Override
    public void warn(String format, Object... arguments) {
        // Varargs are passed straight through as the argument array.
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, arguments);
        Log.warn(tuple.getMessage(), tuple.getThrowable());
    }

    @Override
    public void warn(String msg, Throwable t) {
        // A warning that carries a Throwable is logged at error level, not warn.
        Log.error(msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public void error(String msg) {
        Log.error(msg);
    }

    @Override
    public void error(String format, Object arg) {
        // Error formatting mirrors warn, including taking a trailing Throwable as the cause.
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, new Object[]{ arg });
        Log.error(tuple.getMessage(), tuple.getThrowable());
    }

    @Override
    public void error(String format, Object argA, Object argB) {
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, new Object[]{ argA, argB });
        Log.error(tuple.getMessage(), tuple.getThrowable());
    }

    @Override
    public void error(String format, Object... arguments) {
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, arguments);
        Log.error(tuple.getMessage(), tuple.getThrowable());
    }

    @Override
    public void error(String msg, Throwable t) {
        Log.error(msg, t);
    }
}
