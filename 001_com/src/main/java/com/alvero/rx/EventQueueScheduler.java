/*
 * Runs RxJava work on the Swing/AWT event dispatch thread through one shared scheduler instance.
 * Each worker tracks its pending tasks in a CompositeDisposable, so disposing the worker disposes
 * them; every queued callback checks both its task and the worker before running. Zero or negative
 * delays run inline when already on the dispatch thread and otherwise go through
 * EventQueue.invokeLater, while positive delays use a one-shot Swing Timer, whose action also
 * fires on the dispatch thread.
 */
package com.alvero.rx;

import com.alvero.annotations.NotNull;
import com.alvero.support.TimerHolder;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.EventQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

public final class EventQueueScheduler extends Scheduler {
    @NotNull
    private static final EventQueueScheduler INSTANCE = new EventQueueScheduler();

    @NotNull
    public static EventQueueScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private, so outside the package the scheduler is reached only through getInstance().
     */
    EventQueueScheduler() {
    }

    @Override
    @NotNull
    public Worker createWorker() {
        return new EventQueueWorker();
    }

    private static final class EventQueueWorker extends Worker {
        @NotNull
        private final CompositeDisposable disposables = new CompositeDisposable();

        public EventQueueWorker() {
        }

        @Override
        public void dispose() {
            disposables.dispose();
        }

        @Override
        public boolean isDisposed() {
            return disposables.isDisposed();
        }

        @Override
        @NotNull
        public Disposable schedule(@NotNull Runnable run, long delay, @NotNull TimeUnit unit) {
            // A disposed worker accepts no work and hands back an already-disposed handle.
            if (isDisposed()) {
                return Disposable.disposed();
            }

            if (delay <= 0) {
                if (EventQueue.isDispatchThread()) {
                    // An inline run needs no tracking, so the returned handle is already disposed.
                    run.run();
                    return Disposable.disposed();
                }
            } else {
                Disposable task = Disposable.empty();
                disposables.add(task);

                var timerHolder = new TimerHolder<Timer>();
                // Sub-millisecond delays convert to 0 ms (500 microseconds gives 0), so the timer
                // fires as soon as the event queue lets it.
                var timer = new Timer((int) Math.max(0, unit.toMillis(delay)), e -> {
                    try {
                        if (task.isDisposed() || isDisposed()) {
                            return;
                        }
                        run.run();
                    } finally {
                        // Untracks the task and stops the timer whether the run was skipped,
                        // finished or threw.
                        disposables.remove(task);
                        timerHolder.get().stop();
                    }
                });
                timer.setRepeats(false);
                timerHolder.set(timer);
                timer.start();

                return task;
            }

            Disposable task = Disposable.empty();
            disposables.add(task);

            EventQueue.invokeLater(() -> {
                try {
                    if (task.isDisposed() || isDisposed()) {
                        return;
                    }
                    run.run();
                } finally {
                    disposables.remove(task);
                }
            });

            return task;
        }
    }
}
