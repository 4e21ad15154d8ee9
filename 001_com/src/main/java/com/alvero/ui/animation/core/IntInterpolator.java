package com.alvero.ui.animation.core;

import com.alvero.laf.metal.IntBlend;

/**
 * An int that moves from one value to another as an animation advances.
 */
public final class IntInterpolator extends IntBlend {
  /**
   * Both ends go to IntBlend unchanged; nothing is added here.
   */
  public IntInterpolator(int from, int to) {
    super(from, to);
  }
}
