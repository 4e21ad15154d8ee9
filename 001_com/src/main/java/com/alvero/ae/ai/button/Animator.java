/*
 * Runs a timed progress animation for one component, pushing values in 0..1 to registered
 * AnimationListeners and asking for a repaint after each frame. rebuildCurve precomputes an eased
 * curve whose length comes from frame rate times duration, and it is rebuilt whenever either
 * changes. animateTo finishes any pending run, then starts a Swing Timer with a new FrameTicker.
 * That ticker scales the curve from the current progress to 0 or 1 and steps through it on each
 * tick. When the frames run out, finish stops the timer and runs the optional completion callback,
 * which pulseThen uses to chain a forward run into a backward one.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.Timer;

public abstract class Animator {

    /**
     * With the default 30 fps, 30 / 1000 × 230 gives 6.9 frames before rounding with
     * Utils.roundToInt.
     */
    public static final int DEFAULT_DURATION = 230; // ms
    private static final int DEFAULT_FRAME_RATE = 30; // fps

    @NotNull
    private final JComponent component;
    @NotNull
    private final ArrayList<AnimationListener> listeners = new ArrayList<AnimationListener>(2);
    /**
     * Created with no delay and no listener; animateTo sets the delay and attaches the ticker for
     * each run. Coalescing is off so late ticks are not merged.
     */
    @NotNull
    private final Timer timer = new Timer(0, null);
    private int duration = DEFAULT_DURATION;
    private int frameRate = DEFAULT_FRAME_RATE;
    @NotNull
    private double[] curve = new double[0];
    /**
     * Last value delivered to listeners. A new run starts from here, so reversing midway continues
     * smoothly instead of jumping.
     */
    private double progress;

    @Nullable2
    private FrameTicker ticker;

    public Animator(@NotNull JComponent component) {
        this.component = component;
        timer.setCoalesce(false);
        rebuildCurve();
    }

    public final int getFrameCount() {
        return curve.length;
    }

    public final int getFrameRate() {
        return frameRate;
    }

    public final void setFrameRate(int frameRate) {
        Preconditions2.requireNonZero(frameRate);
        // A negative rate falls back to the default instead of being stored.
        this.frameRate = frameRate > 0 ? frameRate : DEFAULT_FRAME_RATE;
        rebuildCurve();
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        Preconditions2.requireNonZero(duration);
        this.duration = duration > 0 ? duration : DEFAULT_DURATION;
        rebuildCurve();
    }

    /**
     * Called on each frame, but only while the component is showing.
     */
    public abstract void requestRepaint();

    public final double getProgress() {
        Preconditions2.requireTrue(progress >= 0);
        Preconditions2.requireTrue(progress <= 1);
        return progress;
    }

    public final boolean isRunning() {
        return timer.isRunning();
    }

    /**
     * Detaches every timer listener so an old ticker receives no further ticks. Progress keeps its
     * last value.
     */
    public void stop() {
        timer.stop();

        for (ActionListener listener : timer.getActionListeners()) {
            timer.removeActionListener(listener);
        }
    }

    /**
     * The ticker field is cleared before the callback runs, so a callback that calls animateTo
     * installs a fresh ticker rather than being overwritten.
     */
    private void finish() {
        stop();
        FrameTicker ticker = this.ticker;
        this.ticker = null;
        if (ticker != null && ticker.onFinish != null) {
            ticker.onFinish.run();
        }
    }

    private void rebuildCurve() {
        // Example: 30 fps and 230 ms give 6.9 before rounding; a count that is not positive is
        // rejected.
        int count = Utils.roundToInt(frameRate / 1000.0 * duration);
        Preconditions2.requirePositive(count);

        double[] curve = (this.curve = new double[count]);
        new SineEase().fill(curve);

        Preconditions2.requireTrue(curve[0] > 0.0);
        Preconditions2.requireTrue(curve[curve.length - 1] == 1.0);
    }


    public final Animator addListener(@NotNull AnimationListener listener) {
        listeners.add(listener);
        return this;
    }

    public final void removeListener(@NotNull AnimationListener listener) {
        Preconditions2.requireTrue(listeners.remove(listener));
    }

    public void pulse() {
        pulseThen(null);
    }

    /**
     * Runs to 1, then back to 0 from the completion callback, and only then calls onBounced.
     */
    public void pulseThen(@Nullable2 final Runnable onBounced) {
        animateTo(true, () -> animateTo(false, onBounced));
    }

    public final void setActive(boolean forward) {
        animateTo(forward, null);
    }

    /** setActive under the name the expand toggle uses for its hover. */
    public final void setHover(boolean hovered) {
        setActive(hovered);
    }

    /** animateTo under the name the expand toggle runs a state change with. */
    public final void runSuppressed(boolean forward, @Nullable2 Runnable onFinish) {
        animateTo(forward, onFinish);
    }

    /** addListener for an animated icon (the expand toggle's chevrons). */
    public final Animator setIcon(@NotNull AnimationListener icon) {
        return addListener(icon);
    }

    /**
     * Finishing a pending run executes its callback, which may start another run. The loop repeats
     * until none is left. In pulseThen's case, the backward half is therefore started and then
     * finished at once, running onBounced.
     */
    public final void animateTo(boolean forward, @Nullable2 Runnable onFinish) {
        while (ticker != null) {
            finish();
        }

        stop();
        Preconditions2.requireEmpty(timer.getActionListeners());

        ticker = new FrameTicker(forward);
        ticker.onFinish = onFinish;

        // Integer division: 30 fps gives a 33 ms delay.
        timer.setDelay(1000 / frameRate);

        timer.addActionListener(ticker);
        timer.start();
    }

    @FunctionalInterface
    private interface CurveFiller {
        void fill(@NotNull double[] into);
    }

    private final static class SineEase implements CurveFiller {
        @Override
        public void fill(@NotNull double[] into) {
            final int frameCount = into.length;
            // Each frame takes a quarter sine wave at (a + 1) steps. For 7 frames the step is
            // about 0.224, so the first value is about 0.22 (above zero) and the last is sin(π/2).
            // This keeps the first frame moving and the last landing on the end value.
            double stepSize = (Math.PI / 2) / frameCount;
            for (int a = 0; a < frameCount; a++) {
                into[a] = Math.sin((a + 1) * stepSize);
            }
        }
    }

    private final class FrameTicker implements ActionListener {
        @NotNull
        private final double[] frames;

        private final long deadlineMillis;
        private int frameIndex;
        @Nullable2
        private Runnable onFinish;

        public FrameTicker(boolean forward) {
            // Frames are the curve mapped onto start..end. From progress 0.4 going backward, each
            // frame is 0.4 − 0.4 × curve[a], ending at 0.
            double start = progress;
            double end = forward ? 1d : 0d;

            if (start == end) {
                // With nothing to animate there are no frames, so the first tick finishes the run
                // and calls onFinish without notifying any listener.
                frames = new double[0];
            } else {
                frames = new double[curve.length];
                for (int a = 0; a < frames.length; a++) {
                    frames[a] = start + (end - start) * curve[a];
                }
            }

            // Gives the run 30% more than its duration, 299 ms at the default; past that, the next
            // tick skips to the last frame.
            deadlineMillis = Utils.toDeadline(System.currentTimeMillis() + (long) (duration * 1.3));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Preconditions2.requireTrue(isRunning());

            // The tick after the last frame ends the run, so a run of n frames takes n + 1 ticks.
            if (frameIndex > frames.length - 1) {
                finish();
                return;
            }

            if (System.currentTimeMillis() >= deadlineMillis) {
                frameIndex = frames.length - 1; // last frame
            }
            double progress = frames[frameIndex];
            Animator.this.progress = progress;
            for (int a = 0, size = listeners.size(); a < size; a++) {
                listeners.get(a)
                        .setProgress(progress);
            }

            if (component.isShowing()) {
                requestRepaint();
                // Flushes pending drawing so each frame appears promptly.
                Toolkit.getDefaultToolkit()
                        .sync();
            }
            frameIndex++;
        }
    }
}
