package com.alvero.ui.animation.core;

import com.alvero.laf.metal.Animator;
import com.alvero.laf.metal.ProgressListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An {@link Animator} run under the names its card-panel callers use: onUpdate is called on every
 * frame, after the added listeners have their progress.
 */
public abstract class Animation extends Animator {
  public Animation(@NotNull JComponent component) {
    super(component);
  }

  public abstract void onUpdate();

  /**
   * Final, so onUpdate is the only per-frame hook that subclasses get.
   */
  @Override
  public final void onFrame() {
    onUpdate();
  }

  /** Frames per second. */
  public final int getRate() {
    return getFrameRate();
  }

  /** Length of the run in milliseconds. */
  public final void setSteps(int duration) {
    setDuration(duration);
  }

  @NotNull
  public final Animation add(@NotNull ProgressListener listener) {
    // Returns this so that several listeners can be chained after construction.
    addListener(listener);
    return this;
  }

  /** Runs toward 1 (forward) or 0; the callback runs when the run ends. */
  public final void start(boolean forward, @Nullable Runnable callback) {
    // forward true runs toward 1 and false runs toward 0; the callback may be null.
    transitionTo(forward, callback);
  }
}
