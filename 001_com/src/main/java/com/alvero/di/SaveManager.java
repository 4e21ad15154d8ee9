/*
 * Keeps a list of Savable objects and saves them all on demand, or every minute on one background
 * thread. register, unregister and saveAll share the object lock, so a save pass never sees the
 * list change midway. stopAutoSave shuts the scheduler down for good, and scheduling on a
 * shut-down executor is rejected, so auto-save cannot be restarted on the same instance.
 */
package com.alvero.di;

import com.alvero.util2.Checks;
import com.alvero.util2.concurrent.ThreadSupport;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class SaveManager {
    @NotNull
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, ThreadSupport.THREAD_FACTORY);
    @NotNull
    private final ArrayList<Savable> savables = new ArrayList<>();

    /**
     * Registering the same savable twice triggers Checks.fail, and so does unregistering one that
     * is absent. Both methods are synchronized, as is saveAll.
     */
    public synchronized void register(@NotNull Savable savable) {
        if (savable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (this.savables.contains(savable)) {
            Checks.fail();
        }
        this.savables.add(savable);
    }

    public synchronized void unregister(@NotNull Savable savable) {
        if (savable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (!this.savables.contains(savable)) {
            Checks.fail();
        }
        this.savables.remove(savable);
    }

    public synchronized void saveAll() {
        // Saves in reverse registration order, and a failure in one savable is logged while the
        // rest still run. With A, B and C registered, C saves first, and an exception from B does
        // not stop A.
        for (int i = this.savables.size() - 1; i >= 0; --i) {
            Savable savable = this.savables.get(i);
            try {
                savable.save();
            } catch (Throwable e) {
                Log.error("Cannot save " + savable, e);
            }
        }
    }

    public void startAutoSave() {
        // The first run comes one minute after this call, then one every minute. Because saveAll
        // catches each savable's failure, a bad savable does not cancel the schedule.
        this.executor.scheduleAtFixedRate(this::saveAll, 1L, 1L, TimeUnit.MINUTES);
        Log.info("Background saving has been started");
    }

    public void stopAutoSave() {
        this.executor.shutdown();
        try {
            // Waits with no practical limit so that a scheduled pass already in progress completes
            // before the caller continues; an interrupt ends the wait early and is only logged.
            this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Log.debug("Interrupted while waiting for termination", e);
        }
        Log.info("Background saving has been stopped");
    }
}
