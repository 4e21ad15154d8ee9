package com.alvero.ak.render;

import org.jetbrains.annotations.NotNull;

/** Traverser that passes all visible nodes. */
public final class VisibleTraverser<ElementType>
extends TreeTraverser<ElementType>
{
  // Constructors

  /** Constructor for VisibleTraverser. */
  public VisibleTraverser(final @NotNull SparkTree<ElementType> tree)
  {
    super(tree);
  }

  // Overridden methods


  /** Overridden. */
  @Override
  protected @NotNull NodeVisitor<ElementType> wrapVisitor(final @NotNull NodeVisitor<ElementType> consumer)
  {
    // A hidden node skips its whole subtree, not just itself.
    return node -> node.isVisible() ? consumer.apply(node) : VisitResult.NEXT_SIBLING;
  }
}
