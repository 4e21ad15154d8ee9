/*
 * Collects Saveable objects and persists them together. Callers stop the schedule with
 * stopAutoSave before a final saveAll, as ShutdownHandler does.
 */
package com.alvero.injection;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ag.concurrent.DaemonThreadFactory;
import com.alvero.ag.log.Logger2;

/**
 * Keeps registered Saveables and saves them once a minute on one daemon thread and at shutdown.
 * register, unregister and saveAll are synchronized.
 */
public final class SaveManager {
    /**
     * With one pool thread, scheduled saves run one at a time.
     */
    private final @NotNull ScheduledExecutorService executor =
            new ScheduledThreadPoolExecutor(1, DaemonThreadFactory.INSTANCE);
    private final @NotNull ArrayList<Saveable> saveables = new ArrayList<>();

    public synchronized void register(@NotNull Saveable saveable) {
        // A duplicate fails this precondition; contains compares with equals.
        Preconditions2.requireFalse(saveables.contains(saveable));

        saveables.add(saveable);
    }

    public synchronized void unregister(@NotNull Saveable saveable) {
        Preconditions2.requireTrue(saveables.contains(saveable));

        saveables.remove(saveable);
    }

    public synchronized void saveAll() {
        // Saves in reverse registration order. A Throwable from one saveable is logged, and the
        // rest still save.
        for (int i = saveables.size() - 1; i >= 0; i--) {
            Saveable saveable = saveables.get(i);
            try {
                saveable.save();
            } catch (Throwable e) {
                Logger2.error("Cannot save " + saveable, e);
            }
        }
    }

    public void startAutoSave() {
        // The first save runs one minute after this call, then every minute. Calling it after
        // stopAutoSave is rejected, because the executor is shut down.
        executor.scheduleAtFixedRate(this::saveAll, 1, 1, TimeUnit.MINUTES);
        Logger2.info("Background saving has been started");
    }

    public void stopAutoSave() {
        // shutdown drops further periodic runs, and the wait lets a save in progress finish;
        // Long.MAX_VALUE minutes makes the wait effectively unbounded.
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Logger2.warn("Interrupted while waiting for termination", e);
        }
        Logger2.info("Background saving has been stopped");
    }
}
