/*
 * Static easing curves on normalized time, used by the Easing default methods.
 */
package com.alvero.ae.al.animation;

public final class Easings {
	public static Easing identity() {
		return IDENTITY;
	}

	private static final Easing IDENTITY = in -> in;

	public static double linear(double x, double multiplier, double offset) {
		return multiplier * x + offset;
	}

	public static double easeOutCubic(double x) {
		return 1 - Math.pow(1 - x, 3D);
	}

	public static double easeOutQuart(double x) {
		return 1 - Math.pow(1 - x, 4);
	}

	/**
	 * c3 is c1 + 1, so x = 0 gives 1 - c3 + c1 = 0 and x = 1 gives 1, with overshoot above 1 in
	 * between.
	 */
	public static double easeOutBack(double x) {
		return 1 + c3 * Math.pow(x - 1, 3) + c1 * Math.pow(x - 1, 2);
	}

	private static final double c1 = 1.70158;
	private static final double c3 = 2.70158;

	/**
	 * Four parabolic pieces split at 1/d1, 2/d1 and 2.5/d1; at x = 1 the last piece gives 7.5625 *
	 * (1/22)^2 + 0.984375 = 1.
	 */
	public static double easeOutBounce(double x) {
		if (x < 1 / d1) {
			return n1 * x * x;
		}
		if (x < 2 / d1) {
			return n1 * (x -= 1.5 / d1) * x + 0.75;
		}
		if (x < 2.5 / d1) {
			return n1 * (x -= 2.25 / d1) * x + 0.9375;
		}
		return n1 * (x -= 2.625 / d1) * x + 0.984375;
	}

	private static final double n1 = 7.5625;
	private static final double d1 = 2.75;
}
