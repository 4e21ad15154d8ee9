/*
 * Per-thread record holding a frame index (depth), a time and a state that stay -1 until set, plus
 * a lazily cached flag telling whether that frame's call chain passes through the OutOfMemoryError
 * constructor.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class ThreadOomState {
    public final int thread;
    private final int depth;
    private long time;
    private int state;
    @Nullable private Boolean oom;

    public ThreadOomState(int thread, int depth) {
        this.thread = thread;
        this.depth = depth;
        this.time = -1;
        this.state = -1;
    }

    public int getThread() {
        return this.thread;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDepth() {
        return this.depth;
    }

    public long getTime() {
        return this.time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isOutOfMemory(@NotNull ProfilingSession session) {
        // Computed once, then cached; a session passed on a later call is ignored.
        if (this.oom != null)
            return this.oom;
        return this.oom = computeOutOfMemory(session, this.getDepth());
    }

    private boolean computeOutOfMemory(@NotNull ProfilingSession session, int depth) {
        FrameTable call = session.getStackTable();
        int frame = depth;
        // Climbs from the depth frame until the index is not positive. Example: for the chain 12,
        // 7, 0 where frame 7 is OutOfMemoryError.<init>, it returns true at 7.
        while (frame > 0) {
            MethodInfo event = session.requireMethod(frame);
            if ("<init>".equals(event.getName()) && "java.lang.OutOfMemoryError".equals(event.getOwner().getFullName()))
                return true;
            frame = call.parentFrame(frame);
        }
        return false;
    }
}
