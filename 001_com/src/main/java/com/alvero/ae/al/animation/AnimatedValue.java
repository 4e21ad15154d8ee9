/*
 * Maps an input inside a range linearly onto a from-to span; callers set the range and endpoints,
 * then feed inputs and read the mapped value.
 */
package com.alvero.ae.al.animation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.chart.Interval;
import com.alvero.support.Utils;

public final class AnimatedValue {
	/**
	 * The default input range is 0 to 1, so progress fractions work without calling setRange.
	 */
	private @NotNull Interval range = Interval.of(0, 1);
	private double from;
	private double to;
	private double input;

	public static @NotNull AnimatedValue create() {
		return new AnimatedValue();
	}

	private AnimatedValue() {
	}

	public @NotNull AnimatedValue setRange(@NotNull Interval range) {
		// A positive length keeps the divisor in getMappedValue nonzero.
		Preconditions2.requireTrue(range.getLength() > 0);
		this.range = range;
		return this;
	}

	public @NotNull AnimatedValue setFrom(double from) {
		this.from = from;
		return this;
	}

	public @NotNull AnimatedValue setTo(double to) {
		this.to = to;
		return this;
	}

	public @NotNull AnimatedValue setFromTo(double from, double to) {
		return setFrom(from).setTo(to);
	}

	public void setInput(double input) {
		Preconditions2.requireTrue(range.contains(input));
		this.input = input;
	}

	/**
	 * With the default range, from 10, to 30 and input 0.25: a is 0.25, b is 1, and the result is
	 * 10 + 20 * 0.25 = 15.
	 */
	public double getMappedValue() {
		var a = input - range.getMin();
		var b=range.getMax() - range.getMin();
		return from + (to- from) * a / b;
	}

	public int getRoundedValue() {
		return Utils.roundToInt(getMappedValue());
	}
}
