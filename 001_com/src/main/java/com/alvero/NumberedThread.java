/*
 * Thread subclass that places every instance in the shared profiler thread group and gives each
 * one its own AnalysisProgress. The name suffix comes from one counter shared by all name bases,
 * so new threads with bases "A" and then "B" are named "A-0" and "B-1".
 */
package com.alvero;

import com.alvero.annotations.NotNull;
import com.alvero.ui.AnalysisProgress;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread in the profiler thread group with a numbered name.
 */
public class NumberedThread extends Thread {

    @NotNull private static final AtomicInteger COUNTER = new AtomicInteger();

    @NotNull private final AnalysisProgress context = new AnalysisProgress();

    public NumberedThread(@NotNull String nameBase) {
        if (nameBase == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super(ProfilerThreadGroup.getInstance(), nameBase + '-' + COUNTER.getAndIncrement());
    }

    @NotNull
    public AnalysisProgress getContext() {
        AnalysisProgress context = this.context;
        if (context == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return context;
    }
}
