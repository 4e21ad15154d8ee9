/*
 * Paints a band that sweeps across the strip while the bound LoadTracker reports work. bind
 * forwards state changes through the event-queue scheduler to setLoading, which starts or stops a
 * looping 800 ms Animator. Each animator frame updates the band's position and width and repaints.
 */
package com.alvero.ae.al.loading;

import com.alvero.ae.al.animation.Animator;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.support.Utils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public final class ShimmerPanel extends JComponent {
	private final @NotNull Animator animator = Animator.create()
			.setDuration(800)
			.setLooping(true);
	private int shimmerX;
	private int shimmerWidth;
	private @Nullable2 Disposable subscription;
	private boolean loading;

	public ShimmerPanel() {
		animator.addListener(this::onAnimationFrame);
	}

	public void bind(@NotNull LoadTracker state) {
		ObservableUtils.dispose(subscription);
		subscription = state.getStates()
				.observeOn(EventQueueScheduler.getInstance())
				.subscribe(this::setLoading);
	}

	private void onAnimationFrame(double time) {
		var w = getBandWidth();
		// The band starts fully left of the panel at time 0, and its left edge reaches the right
		// edge at time 1; for a 200 px panel the band is 140, and time 0.25 gives x = -140 + 85 =
		// -55.
		shimmerX = -w + Utils.roundToInt((getWidth() + w) * time);

		var phase = Math.sin((time * Math.PI * 2));
		// The width swings by up to a quarter, for example 140 * 1.25 = 175 at time 0.25.
		shimmerWidth = Utils.roundToInt(w * (1 + phase / 4));

		repaint();
	}

	private int getBandWidth() {
		return Utils.roundToInt(getWidth() * 0.7);
	}

	@Guarded
	public void setLoading(boolean loading) {
		Preconditions2.assertOnEventThread();

		// Skipping repeats keeps a running animation from being restarted.
		if (this.loading == loading) {
			return;
		}

		this.loading = loading;
		if (loading) {
			animator.start();
		} else {
			animator.stop();
			repaint();
		}
	}

	@Override
	public Color getBackground() {
		return loading ? ThemeColors.INSTANCE.background : super.getBackground();
	}

	@Override
	protected void paintComponent(Graphics g) {
		var h = getHeight();

		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), h);
		}

		if (loading) {
			g.setColor(ThemeColors.INSTANCE.shimmer);
			g.fillRect(shimmerX, 0, shimmerWidth, h);
		}
	}
}
