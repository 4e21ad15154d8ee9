/*
 * Single process-wide thread group, named "YJP-Thread-Group", into which NumberedThread puts its
 * threads. Uncaught exceptions from its threads go to a replaceable handler, which by default logs
 * the thread and the throwable through Logger2.
 */
package com.alvero;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;

import java.util.function.BiConsumer;

public final class ProfilerThreadGroup extends ThreadGroup {
    @NotNull
    private static final ProfilerThreadGroup INSTANCE = new ProfilerThreadGroup();

    @NotNull
    private BiConsumer<Thread, Throwable> uncaughtHandler =
        (thread, throwable) -> Logger2.error("Uncaught exception; thread=" + thread, throwable);

    private ProfilerThreadGroup() {
        super("YJP-Thread-Group");
    }

    @NotNull
    public static ProfilerThreadGroup getInstance() {
        ProfilerThreadGroup threadGroup = INSTANCE;
        if (threadGroup == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return threadGroup;
    }

    public void setUncaughtHandler(@NotNull BiConsumer<Thread, Throwable> uncaughtHandler) {
        if (uncaughtHandler == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.uncaughtHandler = uncaughtHandler;
    }

    /**
     * The JVM calls this when a thread in the group has no handler of its own; this override
     * replaces ThreadGroup's default printing and forwarding to the parent group.
     */
    @Override
    public void uncaughtException(Thread thread, @NotNull Throwable throwable) {
        if (throwable == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        uncaughtHandler.accept(thread, throwable);
    }
}
