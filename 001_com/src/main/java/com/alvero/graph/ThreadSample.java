/*
 * Holds one sample of a thread, pointing at the top frame of its stack; start time and state stay
 * -1 until set. isOutOfMemory walks the frame chain through the context's marker table and keeps
 * the answer for later calls.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadSample {
    public ThreadSample(final int thread, final int stackTop) {
        this.thread = thread;
        this.stackTop = stackTop;
        this.startNs = -1L;
        this.state = -1;
    }

    public int getThread() {
        return this.thread;
    }

    public void setStartNs(final long startNs) {
        this.startNs = startNs;
    }

    public int getStackTop() {
        return this.stackTop;
    }

    public long getStartNs() {
        return this.startNs;
    }

    public int getState() {
        return this.state;
    }

    public void setState(final int state) {
        this.state = state;
    }

    /**
     * The cached value is returned whatever tables is passed on later calls, so the first context
     * decides.
     */
    public boolean isOutOfMemory(@NotNull final ProfilingContext tables) {
        if (this.outOfMemory != null)
            return this.outOfMemory;

        return this.outOfMemory = this.checkOutOfMemory(tables, this.getStackTop());
    }

    /**
     * Climbs parents while the index is positive, so the root 0 and a missing parent (-1) both end
     * the walk. True when any frame is a constructor of java.lang.OutOfMemoryError.
     */
    private boolean checkOutOfMemory(@NotNull final ProfilingContext tables, final int stackTop) {
        final FrameTable markers = tables.getMarkers();
        for (int frame = stackTop; frame > 0; frame = markers.parentFrameOf(frame)) {
            final Method method = tables.getMethod(frame);
            if ("<init>".equals(method.getName()) && "java.lang.OutOfMemoryError".equals(method.getDeclaringClass().getQualifiedName()))
                return true;
        }
        return false;
    }

    public final int thread;
    private final int stackTop;
    private long startNs;
    private int state;
    /**
     * Null until the first isOutOfMemory call fills it.
     */
    @Nullable private Boolean outOfMemory;
}
