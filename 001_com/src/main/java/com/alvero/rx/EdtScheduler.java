/*
 * RxJava scheduler that runs work on the Swing event dispatch thread. Each worker tracks pending
 * tasks in a CompositeDisposable, so disposing the worker cancels all of them. Zero-delay work
 * runs inline when the caller is already on the dispatch thread and is otherwise queued with
 * EventQueue.invokeLater. Delayed work uses a one-shot Swing Timer, whose action also fires on
 * that thread. A shared instance is exposed through getInstance and edt.
 */
package com.alvero.rx;

import com.alvero.util2.AppReference;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.EventQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

public final class EdtScheduler
    extends Scheduler
{
    @NotNull
    private static final EdtScheduler INSTANCE = new EdtScheduler();

    @NotNull
    public static EdtScheduler getInstance()
    {
        return INSTANCE;
    }

    @NotNull
    public static EdtScheduler edt() { return INSTANCE; }

    EdtScheduler()
    {
    }

    @Override
    @NotNull
    public Worker createWorker()
    {
        return new EdtWorker();
    }

    private static final class EdtWorker
        extends Worker
    {
        @NotNull private final CompositeDisposable tasks = new CompositeDisposable();

        public EdtWorker()
        {
            super();
        }

        @Override
        public void dispose()
        {
            tasks.dispose();
        }

        @Override
        public boolean isDisposed()
        {
            return tasks.isDisposed();
        }

        @Override
        @NotNull
        public Disposable schedule(@NotNull Runnable runnable, long delay, @NotNull TimeUnit unit)
        {
            // After disposal, nothing is run or queued, and the already-disposed handle tells the
            // caller that nothing is pending.
            if (isDisposed())
                return Disposable.disposed();

            if (delay == 0L) {
                if (EventQueue.isDispatchThread()) {
                    // Inline work has finished before the method returns, so the handle returned
                    // is already disposed.
                    runnable.run();
                    return Disposable.disposed();
                }
                else {
                    Disposable task = Disposable.empty();

                    tasks.add(task);
                    EventQueue.invokeLater(() -> {
                        try {
                            // Both the handle and the worker are checked again at run time, since
                            // either may have been disposed while the event waited.
                            // CompositeDisposable.remove also disposes the handle, so finished
                            // tasks neither pile up in tasks nor read as pending.
                            if (task.isDisposed() || isDisposed())
                                return;

                            runnable.run();
                        }
                        finally {
                            tasks.remove(task);
                        }
                    });

                    return task;
                }
            }

            Disposable task = Disposable.empty();

            tasks.add(task);

            // The timer's action must stop its own timer, which does not exist until construction
            // returns, so the holder is filled in before start.
            AppReference<Timer> timerSelector = new AppReference<>();

            // Negative delays also take this path and are clamped to zero. toMillis truncates, so
            // 1500 microseconds becomes 1 ms. Disposing the handle does not stop the timer: the
            // action still fires and returns without running.
            Timer timer = new Timer((int) Math.max(0L, unit.toMillis(delay)), event -> {
                try {
                    if (task.isDisposed() || isDisposed())
                        return;

                    runnable.run();
                }
                finally {
                    tasks.remove(task);
                    timerSelector.get().stop();
                }
            });

            timer.setRepeats(false);

            timerSelector.set(timer);

            timer.start();

            return task;
        }
    }
}
