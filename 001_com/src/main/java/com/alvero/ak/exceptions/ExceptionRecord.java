/*
 * Describes one exception count: the thread it was thrown on, the exception class, the call frame
 * and how many times it occurred. The thread is held inside a ThreadKey, whose equality and hash
 * follow the thread and whose ordering uses ThreadRecord.compareName; getThread unwraps it.
 */
package com.alvero.ak.exceptions;

import com.alvero.alloc.ClassName;
import com.alvero.graph.CallFrame;
import com.alvero.graph.ThreadRecord;
import com.alvero.reference.ClassRef;

import org.jetbrains.annotations.NotNull;

public class ExceptionRecord {
    @NotNull private final ThreadKey key;
    @NotNull public final ClassName classInfo;
    @NotNull public final CallFrame frame;
    /**
     * Public and mutable; ExceptionCollection sums it into its total and per-frame counts.
     */
    public long myCount;

    /**
     * Converts the exception ClassRef to a ClassName with ClassName.ofName. The protected
     * constructor below takes a ClassName directly and is otherwise the same.
     */
    public ExceptionRecord(
            @NotNull ThreadRecord thread,
            @NotNull CallFrame frame,
            @NotNull ClassRef exception,
            long myCount) {
        if (thread == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (exception == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this.classInfo = ClassName.ofName(exception);
        this.frame = frame;
        this.myCount = myCount;
        key = new ThreadKey(thread);
    }

    protected ExceptionRecord(
            @NotNull ThreadRecord thread,
            @NotNull CallFrame frame,
            @NotNull ClassName className,
            long myCount) {
        if (thread == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (className == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this.classInfo = className;
        this.frame = frame;
        this.myCount = myCount;
        key = new ThreadKey(thread);
    }

    @NotNull
    public final ThreadRecord getThread() {
        ThreadRecord ___result = key.thread;
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    /**
     * Equality and hash depend only on the wrapped thread, while ordering delegates to
     * ThreadRecord.compareName.
     */
    public final static class ThreadKey implements Comparable {
        @NotNull public final ThreadRecord thread;
        public ThreadKey(@NotNull ThreadRecord thread) {
            if (thread == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.thread = thread;
        }
        public int compareThread(@NotNull ThreadKey o) {
            if (o == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            return thread.compareName(o.thread);
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ThreadKey)) {
                return false;
            }
            ThreadKey other = (ThreadKey) o;
            {
                if (!thread.equals(other.thread)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return thread.hashCode();
        }

        /**
         * Comparable is used raw here, so the argument must be a ThreadKey or the cast throws
         * ClassCastException.
         */
        @Override
        public int compareTo(@NotNull Object o) {
            if (o == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            return compareThread((ThreadKey)o);
        }
    }
}
