package com.alvero.ae.ai.button;

/**
 * Receives the progress of an {@link Animator}.
 */
public interface AnimationListener {

    /**
     * Called when animation's progress changes. The value will always be in range <code>0.0 .. 1.0</code>.
     *
     * @see Animator
     */
    void setProgress(double progress);
}
