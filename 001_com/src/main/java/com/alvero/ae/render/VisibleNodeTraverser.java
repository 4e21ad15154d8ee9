/*
 * Traverses only visible nodes: a hidden node gets NEXT_SIBLING without reaching the visitor, so
 * its whole subtree is skipped.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;

public final class VisibleNodeTraverser<ElementType> extends SparkTreeTraverser<ElementType> {
  public VisibleNodeTraverser(@NotNull FlameLayout<ElementType> tree) {
    super(tree);
  }

  @Override
  @NotNull
  protected SparkVisitor<ElementType> wrapVisitor(@NotNull SparkVisitor<ElementType> visitor) {
    return (SparkVisitor<ElementType>)
        root -> root.isVisible() ? visitor.apply(root) : VisitResult.NEXT_SIBLING;
  }
}
