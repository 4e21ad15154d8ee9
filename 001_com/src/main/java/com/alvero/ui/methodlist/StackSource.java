package com.alvero.ui.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.ComponentProperty;

/**
 * A view whose selected stack frames narrow the callee list below it; a view registers itself on
 * its component (as ProbeStack.REGISTRY), and the callee section finds it there.
 */
public interface StackSource {
  /**
   * One shared key. A view stores itself under it on its component, and the callee section looks
   * it up with the same key.
   */
  @NotNull
  ComponentProperty<StackSource> REGISTRY = new ComponentProperty<>();

  /** The stack-table frames selected in the view; null when none narrows the list. */
  @Nullable2
  PooledMarker getSelectedStacks();
}
