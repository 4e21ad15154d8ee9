/*
 * Value produced by FrozenThreadDetector for each thread judged frozen and read by DeadlockPanel.
 * It holds the thread record, non-null by the constructor and getter checks, the frame id the
 * thread stayed on, and the length of the observed record span.
 */
package com.alvero.ak.deadlock;

import com.alvero.graph.ThreadRecord;

import org.jetbrains.annotations.NotNull;

public final class FrozenThread {
    private final @NotNull ThreadRecord thread;
    private final int frame;
    private final long duration;

    public FrozenThread(@NotNull ThreadRecord thread, int frame, long duration) {
        if (thread == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.thread = thread;
        this.frame = frame;
        this.duration = duration;
    }

    public @NotNull ThreadRecord getThread() {
        final ThreadRecord r = thread;
        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    public int getFrame() {
        return frame;
    }

    public long getDuration() {
        return duration;
    }

}
