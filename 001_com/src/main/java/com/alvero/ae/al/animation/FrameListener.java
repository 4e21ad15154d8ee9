/*
 * Receives each eased animation time from Animator, one call per frame.
 */
package com.alvero.ae.al.animation;

@FunctionalInterface
public interface FrameListener {
	void render(double time);
}
