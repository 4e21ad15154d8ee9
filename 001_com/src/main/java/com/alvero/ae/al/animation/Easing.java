/*
 * A function on normalized time whose default methods wrap it in new easings that post-process its
 * output, so calls chain, as in identity().easeOutCubic().reversed().
 */
package com.alvero.ae.al.animation;

@FunctionalInterface
public interface Easing {
	double apply(double in);

	default Easing remap(double multiplier, double offset) {
		return in -> Easings.linear(apply(in), multiplier, offset);
	}

	/**
	 * Returns 1 minus the output, so 0.2 becomes 0.8.
	 */
	default Easing remapSymmetric() {
		return remap(-1, 1);
	}

	default Easing scale(double multiplier) {
		return remap(multiplier, 0);
	}

	default Easing reversed() { return remapSymmetric(); }

	default Easing scaled(double multiplier) { return scale(multiplier); }

	default Easing easeOutCubic() {
		return in -> Easings.easeOutCubic(apply(in));
	}

	default Easing easeOutQuart() {
		return in -> Easings.easeOutQuart(apply(in));
	}

	default Easing easeOutBack() {
		return in -> Easings.easeOutBack(apply(in));
	}

	default Easing easeOutBounce() {
		return in -> Easings.easeOutBounce(apply(in));
	}
}
