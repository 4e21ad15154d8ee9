/*
 * Callback that receives each frame's eased progress from the animator.
 */
package com.alvero.ak.ag.animation;

@FunctionalInterface
public interface FrameListener {
    void render(double progress);
}
