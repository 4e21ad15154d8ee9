/*
 * Memoizes the float from compute(), computing it on the first getValue() call and again only
 * after invalidate().
 */
package com.alvero.util2;

public abstract class CachedFloat {
  private float cachedValue;
  private boolean cached = false;

  public final float getValue() {
    if (!cached) {
      cachedValue = compute();
      cached = true;
    }
    return cachedValue;
  }

  public final void invalidate() {
    cached = false;
  }

  protected abstract float compute();
}
