/*
 * Drives a timed progress value between 0 and 1 for a Swing component using a Swing Timer, easing
 * each run along a precomputed sine curve. A call to transition or transitionTo builds an
 * AnimationRun that holds the frame values from the current progress to 1 or 0. It attaches the
 * run as the timer's only action listener and starts the timer. On each tick the run stores the
 * next value in progress, passes it to every registered ProgressListener in the order they were
 * added, and then calls onFrame if the component is showing. When the frames run out, the timer is
 * stopped and the run's optional callback runs, which may start the next run.
 */
package com.alvero.laf.metal;

import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnnecessaryThis", "MagicConstant"})
public abstract class Animator {
    
    // Run length in milliseconds. With the default frame rate of 30 it gives round(30 / 1000.0 *
    // 230) = round(6.9) = 7 frames.
    public static final int defaultDuration = 230;
    
    private final static int defaultFrameRate = 30;
    
    private int duration = defaultDuration;
    
    private int frameRate = defaultFrameRate;
    
    @NotNull
    private final JComponent component;
    
    @NotNull
    private final ArrayList<ProgressListener> listeners = new ArrayList<>(2);
    
    @NotNull
    private final Timer timer = new Timer(0, null);
    
    // Eased fractions of a run, one per frame, rising from above 0 to 1. It is rebuilt whenever
    // the frame rate or duration changes, and each run copies its values when it is created, so a
    // later change doesn't alter a run already under way.
    @NotNull
    private double[] easingCurve = new double[0];
    
    // Last value handed to listeners. A new run starts from it, so reversing mid-run continues
    // from where the component is instead of jumping to an end.
    private double progress;
    
    // The run attached to the timer, or null when idle; it is cleared before its callback runs.
    @Nullable
    private AnimationRun currentRun;
    
    public Animator(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.component = component;
        // Without coalescing, queued ticks are delivered one by one instead of being merged, so no
        // frame value is skipped.
        timer.setCoalesce(false);
        recomputeCurve();
    }
    
    public final int getSampleCount() {
        return easingCurve.length;
    }
    
    public final int getFrameRate() {
        return frameRate;
    }
    
    public final void setFrameRate(int frameRate) {
        if (frameRate == 0)
            Checks.fail();
        // A negative rate falls back to the default of 30 frames per second; the same rule applies
        // to a negative duration in setDuration.
        this.frameRate = frameRate > 0? frameRate : defaultFrameRate;
        recomputeCurve();
    }
    
    public int getDuration() {
        return duration;
    }
    
    public void setDuration(int duration) {
        if (duration == 0)
            Checks.fail();
        this.duration = duration > 0? duration : defaultDuration;
        recomputeCurve();
    }
    
    /** Called on each animation frame; subclasses override this or onStateChanged. */
    public void onFrame() {
        // Default hook, so a subclass can override either method; the base onStateChanged does
        // nothing.
        onStateChanged();
    }

    public void onStateChanged() {
    }
    
    public final double getProgress() {
        if (!(progress >= 0))
            Checks.fail();
        if (!(progress <= 1))
            Checks.fail();
        return progress;
    }
    
    public final boolean isRunning() {
        return timer.isRunning();
    }
    
    // Also removes every action listener, so a stopped timer holds no stale run and transitionTo
    // can attach exactly one new run.
    public void stop() {
        timer.stop();
        for (final @NotNull ActionListener listener : timer.getActionListeners())
            timer.removeActionListener(listener);
    }
    
    private void finishRun() {
        stop();
        // currentRun is cleared before the callback, so a callback that calls transitionTo starts
        // a new run instead of finding this one still set.
        final AnimationRun run = currentRun;
        currentRun = null;
        if (run != null && run.callback != null)
            run.callback.run();
    }
    
    private void recomputeCurve() {
        // For example, 30 fps and 230 ms give 7 samples; a product under 0.5 rounds to 0 and is
        // rejected below.
        final int frameCount = MathUtils.roundToInt(frameRate / 1000.0 * duration);
        if (frameCount <= 0)
            Checks.fail();
        easingCurve = new double[frameCount];
        new SineEasing().fill(easingCurve);
        if (!(easingCurve[0] > 0))
            Checks.fail();
        if (easingCurve[easingCurve.length - 1] != 1)
            Checks.fail();
    }
    
    @FunctionalInterface
    private interface EasingFunction {
        void fill(@NotNull double[] values);
    }
    
    private static final class SineEasing implements EasingFunction {
        
        @Override
        public void fill(@NotNull double[] values) {
            if (values == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            final int length = values.length;
            // Splits a quarter sine wave into length steps and samples the end of each step. With
            // 7 samples the first is sin(π/14) ≈ 0.22 and the last is sin(π/2), so motion starts
            // fast, slows toward 1 and never repeats the start value 0.
            final double step = Math.PI / 2 / length;
            
            for (int i = 0; i < length; i++)
                values[i] = Math.sin((i + 1) * step);
        }
    }
    
    private final class AnimationRun implements ActionListener {
        @NotNull
        private final double[] frames;
        
        private int frameIndex;
        
        @Nullable
        private Runnable callback;
        
        /**
         * Deadline set 1.3 × duration after the run is created, e.g. 299 ms for 230 ms, so a slow
         * timer still ends on the target value.
         */
        private final long endTime;
        
        public AnimationRun(boolean forward) {
            // Frames interpolate from the current progress, not from 0 or 1. For example,
            // reversing from 0.4 gives a first frame of 0.4 − 0.4 × 0.22 ≈ 0.31.
            final double start = progress;
            final double end = forward? 1 : 0;
            double[] frames;
            // When progress is already at the target, the run has no frames, so its first tick
            // finishes it and fires the callback without notifying any listener.
            if (start == end)
                frames = new double[]{};
            else {
                frames = new double[easingCurve.length];
                for (int i = 0; i < frames.length; i++)
                    frames[i] = start + (end - start) * easingCurve[i];
            }
            this.frames = frames;
            // past this moment the run jumps to its last frame
            endTime = MathUtils.roundToLong(System.currentTimeMillis() + (long)(duration * 1.3));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            if (!isRunning())
                Checks.fail();
            // The tick after the last frame finishes the run, so the callback comes one timer
            // delay after the final value is shown.
            if (frameIndex > frames.length - 1) {
                finishRun();
                return;
            }
            // Past the deadline the run jumps straight to its last frame and finishes on the next
            // tick.
            if (System.currentTimeMillis() >= endTime)
                frameIndex = frames.length - 1;
            final double value = frames[frameIndex];
            progress = value;
            // Listeners are updated before onFrame, so a repaint started there reads the new
            // value.
            for (int i = 0, size = listeners.size(); i < size; i++)
                listeners.get(i).onProgress(value);
            // A hidden component still gets listener updates but skips the repaint hook and the
            // toolkit sync.
            if (component.isShowing()) {
                onFrame();
                Toolkit.getDefaultToolkit().sync();
            }
            frameIndex++;
        }
    }
    
    public final Animator addListener(@NotNull ProgressListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        listeners.add(listener);
        return this;
    }
    
    public final Animator addBlend(@NotNull ProgressListener blend) {
        return addListener(blend);
    }

    public final void removeListener(@NotNull ProgressListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Removing a listener that was never added goes to Checks.fail.
        if (!listeners.remove(listener))
            Checks.fail();
    }
    
    public void pulse() {
        pulseThen(null);
    }
    
    public void pulseThen(@Nullable Runnable callback) {
        // Runs forward to 1, then, from that run's callback, back to 0, and finally calls the
        // caller's callback.
        transitionTo(true, () -> transitionTo(false, callback));
    }
    
    
    public final void update(boolean forward, @Nullable Runnable callback) {
        transitionTo(forward, callback);
    }

    public final void setHovered(boolean hovered) {
        transition(hovered);
    }

    public final void transition(boolean forward) {
        transitionTo(forward, null);
    }
    
    public final void transitionTo(boolean forward, @Nullable Runnable callback) {
        // Ends any current run first, which runs that run's callback, and any run it started.
        while (currentRun != null)
            finishRun();
        // Called even when no run was active, so any listener left on the timer is removed before
        // the new run is attached.
        stop();
        if (timer.getActionListeners().length != 0)
            Checks.fail();
        currentRun = new AnimationRun(forward);
        currentRun.callback = callback;
        // Integer division, e.g. 1000 / 30 = 33 ms between ticks.
        timer.setDelay(1000 / frameRate);
        timer.addActionListener(currentRun);
        timer.start();
    }
}
