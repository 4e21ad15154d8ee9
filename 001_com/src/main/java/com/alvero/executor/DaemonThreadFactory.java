package com.alvero.executor;

import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Thread factory which creates daemonic threads.
 */
public class DaemonThreadFactory implements ThreadFactory {
    /**
     * Instance of thread factory.
     */
    @NotNull public static final DaemonThreadFactory instance = new DaemonThreadFactory();

    /**
     * Disable constructor.
     */
    private DaemonThreadFactory() {
    }

    /**
     * Creates and returns new daemonic thread to execute specified runnable.
     */
    @Override
    public Thread newThread(@NotNull Runnable r) {
        Thread thread = new Thread(r);
        // Daemon threads do not keep the JVM alive. The flag must be set here, before the thread
        // is started.
        thread.setDaemon(true);
        return thread;
    }
}
