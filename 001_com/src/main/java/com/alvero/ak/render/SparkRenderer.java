package com.alvero.ak.render;

import com.alvero.ui.ElementRenderer;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the component that paints one node.
 */
public interface SparkRenderer<ElementType>
{
  /** Gets component for drawing spark node. */
  @NotNull JComponent render(final @NotNull NodeState<? extends ElementType> state);

  /** Returns the mapping; none by default.*/
  default @Nullable ElementRenderer<Slot<?>, ElementType> getMapping()
  {
    return null;
  }
}
