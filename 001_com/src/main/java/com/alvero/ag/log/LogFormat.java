/*
 * Builds the text of log records: a bracketed timestamp, a level tag, the message and, when a
 * throwable is present, its stack trace in the JVM's own layout. In that layout each cause's
 * frames that it shares with the enclosing trace are folded into a "... n more" line. format joins
 * the parts with Strings.appendSeparated, and stackTraceOf builds the trace through
 * appendThrowable, appendStackTrace and appendCause.
 */
package com.alvero.ag.log;

import com.alvero.support.Strings;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class LogFormat {
    public static String format(
        @Nullable final Date date,
        @NotNull final LogLevel level,
        @NotNull final String message,
        @Nullable final Throwable throwable) {
        final StringBuilder builder = new StringBuilder();
        // A null date becomes an empty string, which is what NativeLogHandler passes in to get a
        // record without a timestamp.
        Strings.appendSeparated(builder, formatDate(date), " ");
        Strings.appendSeparated(builder, formatLevel(level), " ");
        Strings.appendSeparated(builder, message, " ");

        if (throwable != null) {
            Strings.appendSeparated(builder, stackTraceOf(throwable), ": ");
        }

        return builder.toString();
    }

    @NotNull
    public static String formatDate(@Nullable final Date date) {
        if (date != null) {
            // A new formatter is built on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared by threads logging at once; Locale.US fixes the digits used.
            final String result = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS]", Locale.US).format(date);
            assert result != null;
            return result;
        } else {
            return "";
        }
    }

    @NotNull
    public static String formatLevel(@NotNull final LogLevel level) {
        final String result;
        // MESSAGE maps to an empty tag, so plain messages carry no level word; a level without a
        // case here throws a RuntimeException.
        switch (level) {
            case ERROR:
                result = "ERROR:";
                break;
            case WARNING:
                result = "WARNING:";
                break;
            case MESSAGE:
                result = "";
                break;
            default:
                throw new RuntimeException("Unknown level=" + level);
        }
        assert result != null;
        return result;
    }

    @NotNull
    public static String formatMessage(@NotNull final String message, @Nullable final Throwable throwable) {
        final String result;
        if (throwable == null) {
            result = message;
        } else {
            final StringBuilder builder = new StringBuilder(message);
            Strings.appendSeparated(builder, stackTraceOf(throwable), ": ");
            result = builder.toString();
        }
        assert result != null;
        return result;
    }

    @NotNull
    public static String stackTraceOf(@NotNull final Throwable throwable) {
        final StringBuilder result = new StringBuilder();
        appendThrowable(result, throwable);

        final String string = result.toString();
        assert string != null;
        return string;
    }

    public static void appendStackTrace(@NotNull final StringBuilder result, @NotNull final StackTraceElement[] trace, final int fromIndex) {
        for (int i = fromIndex; i < trace.length; ++i) {
            result.append("\tat ");
            result.append(trace[i].toString());
            result.append('\n');
        }
    }

    public static void appendThrowable(@NotNull final StringBuilder result, @NotNull final Throwable throwable) {
        // The header line is the throwable's toString, followed by one tab-indented "at" line for
        // each frame.
        result.append(throwable);
        result.append('\n');

        final StackTraceElement[] trace = throwable.getStackTrace();
        appendStackTrace(result, trace, 0);

        final Throwable cause = throwable.getCause();
        if (cause != null) {
            appendCause(result, cause, trace);
        }
    }

    /** @noinspection UnusedAssignment*/
    private static void appendCause(
        @NotNull final StringBuilder result,
        @NotNull final Throwable throwable,
        @NotNull final StackTraceElement[] causedTrace) {
        final StackTraceElement[] trace = throwable.getStackTrace();
        // Walks both traces back from their outermost frames while they match, leaving m at the
        // innermost cause frame not shared. Example: a 5-frame cause whose last 3 frames equal the
        // enclosing trace's last 3 gives m = 1 and framesInCommon = 3, so frames 0 and 1 are
        // printed, then "... 3 more".
        int m = trace.length - 1;
        int n = causedTrace.length - 1;
        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
            m--;
            n--;
        }
        final int framesInCommon = trace.length - 1 - m;

        result.append("Caused by: ");
        result.append(throwable);
        result.append('\n');
        for (int i = 0; i <= m; i++) {
            result.append("\tat ");
            result.append(trace[i].toString());
            result.append('\n');
        }
        // With nothing shared the summary line is left out; when every frame is shared m is -1 and
        // only the header and summary appear.
        if (framesInCommon != 0) {
            result.append("\t... ").append(framesInCommon).append(" more");
            result.append('\n');
        }

        final Throwable cause = throwable.getCause();
        if (cause != null) {
            // Each deeper cause is compared with the trace of its direct enclosing throwable, not
            // with the top-level trace.
            appendCause(result, cause, trace);
        }
    }
}
