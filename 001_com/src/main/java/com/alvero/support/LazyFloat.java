/*
 * Computes a float on the first get and caches it until invalidate forces recomputation on the
 * next get.
 */
package com.alvero.support;

public abstract class LazyFloat {  
  private float value;
  private boolean computed = false;
    
  public final float get() {
    if (!computed) {
      value = computeValue();
      computed = true;
    }
    return value;
  }
  
  public final void invalidate() {
    computed = false;
  }
  
  protected abstract float computeValue();
}
