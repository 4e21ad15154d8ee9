/*
 * Abstract text sink whose subclasses supply write(String) and endMessage, with typed overloads
 * built on top of it. Numbers are written as decimal text. A throwable is written in the JDK
 * stack-trace layout: its toString line, one "\tat" line per frame, then each cause in turn with
 * its trailing frames shared with the enclosing trace shortened to "... N more".
 */
package com.alvero.probes.triggers.macros;

public abstract class Writer {
    public abstract void write(String message);

    public final void write(long n) {
        write(Long.toString(n));
    }

    /**
     * Inside this package a char argument binds to this overload rather than widening to
     * write(long), so it throws instead of printing the character's numeric code.
     */
    final void write(char ch) {
        throw new UnsupportedOperationException();
    }

    public abstract void endMessage();

    public final void write(Throwable e) {
        if (e == null) {
            write("null\n");
            return;
        }

        write(e.toString());
        write("\n");
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            write("\tat ");
            write(element.toString());
            write("\n");
        }
        Throwable cause = e.getCause();
        if (cause != null) {
            printStackTraceAsCause(cause, stackTrace);
        }
    }

    private void printStackTraceAsCause(Throwable e, StackTraceElement[] causedTrace) {
        // Compute number of frames in common between this and caused
        StackTraceElement[] trace = e.getStackTrace();
        // Walk both traces back from their last frames while they match; e.g. with 5 and 7 frames
        // whose last 3 match, m ends at 1, so frames 0..1 are printed and "... 3 more" follows.
        int m = trace.length - 1;
        int n = causedTrace.length - 1;
        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
            m--;
            n--;
        }
        int framesInCommon = trace.length - 1 - m;

        write("Caused by: ");
        write(e.toString());
        write("\n");
        for (int i = 0; i <= m; i++) {
            write("\tat ");
            write(trace[i].toString());
            write("\n");
        }
        if (framesInCommon != 0) {
            write("\t... ");
            write(framesInCommon);
            write(" more");
            write("\n");
        }

        // Recurse if we have a cause
        Throwable cause = e.getCause();
        if (cause != null) {
            // The cause's own trace becomes the reference, so each cause is compared only with the
            // throwable it wraps.
            printStackTraceAsCause(cause, trace);
        }
    }

}
