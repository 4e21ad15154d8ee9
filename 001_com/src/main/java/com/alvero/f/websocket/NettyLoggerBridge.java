/*
 * Implements Netty's internal logger on top of Log under the fixed name "netty". Warn and error
 * calls fill "{}" placeholders with SLF4J's MessageFormatter, then forward the text and any
 * extracted Throwable.
 */
package com.alvero.f.websocket;

import com.alvero.util2.log.Log;

import io.netty.util.internal.logging.AbstractInternalLogger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/*
 * Routes Netty's warnings and errors to the application log; trace, debug and info output is dropped.
 */
public final class NettyLoggerBridge extends AbstractInternalLogger {

    public NettyLoggerBridge() {
        super("netty");
    }

    /**
     * Returning false lets Netty code that checks the level skip building trace messages.
     */
    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public void trace(String msg) {
    }

    @Override
    public void trace(String format, Object arg) {
    }

    @Override
    public void trace(String format, Object argA, Object argB) {
    }

    @Override
    public void trace(String format, Object... arguments) {
    }

    @Override
    public void trace(String msg, Throwable t) {
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void debug(String msg) {
    }

    @Override
    public void debug(String format, Object arg) {
    }

    @Override
    public void debug(String format, Object argA, Object argB) {
    }

    @Override
    public void debug(String format, Object... arguments) {
    }

    @Override
    public void debug(String msg, Throwable t) {
    }

    @Override
    public boolean isInfoEnabled() {
        return false;
    }

    @Override
    public void info(String msg) {
    }

    @Override
    public void info(String format, Object arg) {
    }

    @Override
    public void info(String format, Object argA, Object argB) {
    }

    @Override
    public void info(String format, Object... arguments) {
    }

    @Override
    public void info(String msg, Throwable t) {
    }

    /**
     * Only the warn and error levels report themselves enabled.
     */
    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public void warn(String msg) {
        // Plain messages go straight to Log.warn without formatting, so a "{}" in them stays
        // literal.
        Log.warn(msg);
    }

    @Override
    public void warn(String format, Object arg) {
        // Example: warn("Closed {}", "ch1") logs "Closed ch1" with a null Throwable. A Throwable
        // given as the last argument can come back from getThrowable and reach Log separately.
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] {arg});
        Log.warn(ft.getMessage(), ft.getThrowable());
    }

    @Override
    public void warn(String format, Object argA, Object argB) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] {argA, argB});
        Log.warn(ft.getMessage(), ft.getThrowable());
    }

    @Override
    public void warn(String format, Object... arguments) {
        // Same formatting as the fixed-arity overloads, for any number of arguments.
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        Log.warn(ft.getMessage(), ft.getThrowable());
    }

    @Override
    public void warn(String msg, Throwable t) {
        // A warning that carries a Throwable goes through Log.error, unlike the other warn
        // overloads, so it is logged at error level.
        Log.error(msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        // Each error overload mirrors the matching warn overload but logs through Log.error.
        return true;
    }

    @Override
    public void error(String msg) {
        Log.error(msg);
    }

    @Override
    public void error(String format, Object arg) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] {arg});
        Log.error(ft.getMessage(), ft.getThrowable());
    }

    @Override
    public void error(String format, Object argA, Object argB) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] {argA, argB});
        Log.error(ft.getMessage(), ft.getThrowable());
    }

    @Override
    public void error(String format, Object... arguments) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        Log.error(ft.getMessage(), ft.getThrowable());
    }

    @Override
    public void error(String msg, Throwable t) {
        Log.error(msg, t);
    }
}
