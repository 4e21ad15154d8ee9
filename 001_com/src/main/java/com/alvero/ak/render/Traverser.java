package com.alvero.ak.render;

import org.jetbrains.annotations.NotNull;

/**
 * Walks a tree in pre-order, starting below the root.
 */
public interface Traverser<ElementType>
{
  /** Traverses all children elements of the {@link SparkTree} using direct (pre-)order which visits each vertex before any of its children. */
  void traverse(@NotNull final NodeVisitor<ElementType> consumer);
}
