/*
 * Drives frame callbacks over a fixed duration on a background thread. start launches a Loop. The
 * Loop measures elapsed time, divides it by the duration, passes the result through the easing and
 * hands it to every listener on the event dispatch thread. It waits for each frame to render, then
 * sleeps out the rest of the frame interval. A shared reference holds the live loop so that start
 * and stop can cancel it, and cancellation surfaces as an exception inside the loop.
 */
package com.alvero.ak.ag.animation;

import com.alvero.executor.DaemonThreadFactory;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.InternalException;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lombok.val;

import org.jetbrains.annotations.NotNull;

public final class Animator {
    public static @NotNull Animator create() {
        return new Animator();
    }

    private @NotNull Easing easing;
    private long durationMillis;
    private long frameIntervalNanos;
    private boolean looping;

    public @NotNull Animator setEasing(@NotNull Easing easing) {
        this.easing = easing;
        return this;
    }

    public @NotNull Animator setDuration(long durationMillis) {
        // Non-positive values throw, which also keeps normalize from dividing by zero.
        if (durationMillis <= 0) throw new UnsupportedOsException(durationMillis);

        this.durationMillis = durationMillis;
        return this;
    }

    public @NotNull Animator setFps(int fps) {
        if (fps <= 0) throw new UnsupportedOsException(fps);

        // Example: 60 fps gives 1_000_000_000 / 60 = 16_666_666 ns per frame; integer division
        // drops the remainder.
        this.frameIntervalNanos = TimeUnit.SECONDS.toNanos(1) / fps;
        return this;
    }

    public @NotNull Animator setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public @NotNull Animator addListener(@NotNull FrameListener listener) {
        listeners.add(listener);
        return this;
    }

    private final @NotNull ArrayList<FrameListener> listeners = new ArrayList<>();

    public Animator() {
        this.easing = Easings.identity();
        this.durationMillis = 190;
        this.setFps(60);
    }

    /**
     * One run of the animation; its done future serves as both the cancel flag and the completion
     * signal.
     */
    private final class Loop {
        private final @NotNull CompletableFuture<?> done = new CompletableFuture<>();
        private double elapsed;

        public Loop() {}

        public double getElapsed() {
            return elapsed;
        }
        public double getEased() {
            return easing.apply(getElapsed());
        }

        private double normalize(double millis) {
            return millis / durationMillis;
        }

        /**
         * Each pass emits frames until the duration has passed, then one last frame at exactly the
         * full duration, so progress reaches 1.0 before the next pass. looping is reread after
         * every pass.
         */
        public void run() {
            do {
                val start = System.nanoTime();
                var now = start;
                val msElapsed = TimeUnit.MILLISECONDS.toNanos(durationMillis);
                val end = start + msElapsed;
                while (now < end) {
                    checkCancelled();
                    // Example: with an 800 ms duration, a frame taken 400 ms in gets progress 0.5
                    // before easing.
                    throttle(TimeUnit.NANOSECONDS.toMillis(now - start));
                    now = System.nanoTime();
                }
                checkCancelled();
                throttle(durationMillis);
            } while (looping);

            done.complete(null);
        }

        private void throttle(long millis) {
            val start = System.nanoTime();
            // The field is set before rendering; the local elapsed below is this frame's cost in
            // nanoseconds.
            elapsed = normalize(millis);
            // join blocks until the listeners have run, so frames never queue up on the event
            // thread.
            renderAsync(getEased()).join();
            val elapsed = System.nanoTime() - start;
            val delay = frameIntervalNanos - elapsed;
            if (delay > 0) {
                val waitMillis = delay / 1_000_000;
                // Example: a delay of 12_345_678 ns sleeps 12 ms plus 345_678 ns.
                val waitNanos = (int) (delay % 1_000_000);
                try {
                    Thread.sleep(waitMillis, waitNanos);
                } catch (InterruptedException ignored) {}
            }
        }

        private @NotNull CompletableFuture<?> renderAsync(double progress) {
            val future = new CompletableFuture<>();
            EventDispatch.runOnEdtLater(() -> {
                for (int i = 0, n = listeners.size(); i < n && !future.isDone(); i++)
                    listeners.get(i).render(progress);
                future.complete(null);
                Toolkit.getDefaultToolkit().sync();
            });
            return future;
        }

        private void checkCancelled() {
            // The exception unwinds run and is swallowed by the thread that start creates.
            if (done.isDone()) throw new InternalException();
        }
    }

    private final @NotNull AtomicReference<Loop> currentLoop = new AtomicReference<>();

    /**
     * Each call starts a new daemon thread. The previous loop is cancelled from the caller's
     * thread, before the new one starts.
     */
    public void start() {
        val loop = new Loop();
        // Only one animator loop per instance can run, cancel the previous one; swapped before the
        // thread starts, so a stop() right after start() finds this loop.
        val prev = currentLoop.getAndSet(loop);
        if (prev != null) prev.done.cancel(true);
        DaemonThreadFactory.instance.newThread(() -> {
            try {
                loop.run();
            } catch (InternalException ignored) {
                // Thrown once the loop has been cancelled.
            }
        }).start();
    }

    /**
     * The loop only sees cancellation at its next check, so a frame already being rendered still
     * reaches the listeners.
     */
    public void stop() {
        val loop = currentLoop.get();
        if (loop != null) loop.done.cancel(true);
    }
}
