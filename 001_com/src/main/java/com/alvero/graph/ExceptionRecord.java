/*
 * Holds one exception count entry: thread, frame and exception class name as int ids, plus a long
 * count, all fixed at construction.
 */
package com.alvero.graph;

import com.alvero.util2.Checks;

public class ExceptionRecord {
    public final int threadId;
    public final int frameId;
    public final int exceptionClassName;
    public final long count;

    public ExceptionRecord(final int threadId, final int frameId, final int exceptionClassName, final long count) {
        // A thread id of zero or below is handed to Checks.fail.
        if (threadId <= 0) {
            Checks.fail();
        }
        this.threadId = threadId;
        this.frameId = frameId;
        this.exceptionClassName = exceptionClassName;
        this.count = count;
    }
}
