/*
 * Decides, for a thread id, whether the thread passes three checks in order: run state against the
 * mode, the system-thread rule, then an optional name regex. The first failing check rejects; with
 * no matcher, passing the first two is enough.
 */
package com.alvero.ak.al.threadstacks;

import com.alvero.graph.Database;
import com.alvero.graph.SystemThreads;
import com.alvero.graph.ThreadRecord;
import com.alvero.ui.IntFilter;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadFilter implements IntFilter {
    @NotNull
    private final Database model;
    @Nullable
    private final Matcher nameMatcher;
    private final boolean includeSystem;
    @NotNull
    private final ThreadFilter2 mode;

    public ThreadFilter(@NotNull Database model, @Nullable Matcher nameMatcher, boolean includeSystem, @NotNull ThreadFilter2 mode) {
        this.model = model;
        this.nameMatcher = nameMatcher;
        this.includeSystem = includeSystem;
        this.mode = mode;
    }

    @Override
    public boolean accept(int i) {
        // Id 0 maps to ThreadRecord.UNKNOWN instead of a lookup.
        ThreadRecord thread = i != 0 ? (ThreadRecord) model.getState().getThreads().get(i) : ThreadRecord.UNKNOWN;
        boolean isRunning = thread.isRunning();
        // LIVE keeps only running threads and FINISHED only stopped ones. Any other mode skips
        // this check.
        if (mode == ThreadFilter2.LIVE && !isRunning || mode == ThreadFilter2.FINISHED && isRunning) {
            return false;
        }
        String threadName = thread.getName();
        if (!includeSystem && SystemThreads.isSystemThread(threadName)) {
            return false;
        }
        if (nameMatcher == null) {
            return true;
        }
        // The matcher is reset to each thread name, and find accepts a match anywhere in the name.
        return nameMatcher.reset(threadName).find();
    }

    @Nullable
    public Matcher getNameMatcher() {
        return nameMatcher;
    }
}
