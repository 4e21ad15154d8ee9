/*
 * Creates a Swing component showing a given element and exposes a key object.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

public interface NodeView<T> {
  @NotNull
  JComponent createView(@NotNull T element);

  @NotNull
  Object getKey();
}
