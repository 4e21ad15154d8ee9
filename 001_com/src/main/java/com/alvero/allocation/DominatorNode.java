/*
 * Heap node that records a dominator, and reports that dominator as its root reference until
 * setDominator replaces it. It is null until set.
 */
package com.alvero.allocation;

import com.alvero.annotations.Nullable2;

public class DominatorNode extends FieldRef {

  private @Nullable2 FieldRef dominator;

  public DominatorNode(int identity, int size) {
    super(identity, size);
  }

  @Override
  public @Nullable2 final FieldRef getRootReference() {
    return dominator;
  }

  public final void setDominator(@Nullable2 FieldRef dominator) {
    this.dominator = dominator;
  }
}
