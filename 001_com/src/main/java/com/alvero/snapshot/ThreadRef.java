package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;

/**
 * Immutable record of a thread's class name, index, state and time; only code in the same package
 * can create one or read its index.
 */
public class ThreadRef {
    @NotNull public final ClassName thread;
    final int index;
    public final int state;
    public final long time;

    ThreadRef(@NotNull ClassName thread, int index, int state, long time) {
        this.thread = thread;
        this.index = index;
        this.state = state;
        this.time = time;
    }
}
