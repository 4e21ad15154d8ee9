package com.alvero;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ProgressModel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread in the profiler thread group with a numbered name, as {@link NumberedThread}, whose work
 * reports its progress to a {@link ProgressModel} ({@link ProgressModel#getCurrent()} finds it).
 */
public class WorkerThread extends Thread {

    @NotNull private static final AtomicInteger COUNTER = new AtomicInteger();

    @NotNull private final ProgressModel context = new ProgressModel();

    public WorkerThread(@NotNull String nameBase) {
        // The counter is shared by all name bases, so each number is used once, but one base's
        // numbers have gaps.
        super(ProfilerThreadGroup.getInstance(), nameBase + '-' + COUNTER.getAndIncrement());
    }

    @NotNull
    public ProgressModel getContext() {
        return context;
    }
}
