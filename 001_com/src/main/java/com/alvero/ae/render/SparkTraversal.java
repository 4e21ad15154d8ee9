/*
 * Walks a tree of nodes, passing the nodes it reaches to a visitor.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;

public interface SparkTraversal<ElementType> {
  public abstract void traverse(@NotNull SparkVisitor<ElementType> visitor);
}
