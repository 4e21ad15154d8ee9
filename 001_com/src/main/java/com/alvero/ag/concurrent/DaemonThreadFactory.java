/*
 * Shared ThreadFactory that marks every thread it creates as a daemon, so those threads do not
 * keep the JVM running after the non-daemon threads end.
 */
package com.alvero.ag.concurrent;

import com.alvero.annotations.NotNull;

import java.util.concurrent.ThreadFactory;

public class DaemonThreadFactory implements ThreadFactory {
    @NotNull
    public final static DaemonThreadFactory INSTANCE = new DaemonThreadFactory();

    private DaemonThreadFactory() {
    }

    @Override
    public Thread newThread(@NotNull Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }
}
