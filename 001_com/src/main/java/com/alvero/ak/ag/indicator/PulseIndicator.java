/*
 * Swing bar that shows a sliding strip while a bound counter reports work running. setRunning
 * starts or stops a looping 800 ms animator. Each frame recomputes the strip geometry and requests
 * a repaint, and paintComponent draws the strip only while running.
 */
package com.alvero.ak.ag.indicator;

import com.alvero.ak.ag.animation.Animator;
import com.alvero.rx.Disposables;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

import lombok.val;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PulseIndicator extends JComponent {
    private final @NotNull Animator animator;
    private @Nullable Disposable subscription;

    private int stripX;
    private int stripWidth;

    private boolean running;

    public PulseIndicator() {
        super();
        this.animator = Animator.create().setDuration(800).setLooping(true);
        this.animator.addListener(this::onFrame);
    }

    public void bind(@NotNull RunningCounter counter) {
        // Dropping the earlier subscription leaves one counter driving the indicator, and the
        // direct setRunning call syncs it with the counter's current state.
        Disposables.disposeQuietly(subscription);
        subscription = counter.observeRunning().subscribe(this::setRunning);
        setRunning(counter.isRunning());
    }

    private void onFrame(double progress) {
        val stripBaseWidth = computeStripBaseWidth();
        // The strip slides from just left of the component to past its right edge.
        val stripXOffset = MathUtils.toInt((getWidth() + stripBaseWidth) * progress);
        stripX = -stripBaseWidth + stripXOffset;
        // At progress 0.25 the sine term widens the base of 140 to 175.
        stripWidth = MathUtils.toInt(stripBaseWidth * (1 + Math.sin(2 * Math.PI * progress) / 4));

        repaint();
    }

    private int computeStripBaseWidth() {
        return MathUtils.toInt(0.7 * getWidth());
    }

    public void setRunning(boolean running) {
        // Duplicate values return early, so the animator is never restarted by repeated
        // notifications.
        if (this.running == running) return;
        this.running = running;
        if (running) {
            animator.start();
        } else {
            animator.stop();
            // The repaint clears the strip, since paintComponent skips it once running is false.
            repaint();
        }
    }

    @Override
    public Color getBackground() {
        return running ? Palette.INSTANCE.bgGradient : super.getBackground();
    }

    @Override
    protected void paintComponent(Graphics g) {
        val height = getHeight();

        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), height);
        }

        if (!running) return;

        g.setColor(Palette.INSTANCE.stripColor);
        g.fillRect(stripX, 0, stripWidth, height);
    }
}
