/*
 * Maps progress to an eased value. The default methods build new easings that post-process this
 * easing's output, so a chain applies its steps left to right.
 */
package com.alvero.ak.ag.animation;

@FunctionalInterface
public interface Easing {
    double apply(double progress);

    default Easing rescale(double scale, double offset) {
        return t -> Easings.affine(apply(t), scale, offset);
    }
    default Easing toSymmetric() {
        // Yields 1 - apply(t); for identity, 0.25 becomes 0.75.
        return rescale(-1, 1);
    }
    default Easing scaled(double scale) {
        return rescale(scale, 0);
    }
    default Easing reversed() { return toSymmetric(); }
    default Easing scale(double scale) { return scaled(scale); }

    /**
     * Applies the cubic curve to this easing's output, so identity().easeOutCubic() is the plain
     * curve.
     */
    default Easing easeOutCubic() {
        return t -> Easings.easeOutCubic(apply(t));
    }
    default Easing easeOutQuart() {
        return t -> Easings.easeOutQuart(apply(t));
    }
    default Easing easeOutBack() {
        return t -> Easings.easeOutBack(apply(t));
    }
    default Easing easeOutBounce() {
        return t -> Easings.easeOutBounce(apply(t));
    }
}
