/*
 * Depth-first, pre-order walk over a FlameLayout that starts at the root's children, so the root
 * itself is never visited. Subclasses filter nodes by wrapping the visitor in wrapVisitor. Once a
 * visit returns BREAK, stopped ends every remaining loop; it is never cleared, so a later traverse
 * on the same instance visits nothing.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.function.Function;

public class SparkTreeTraverser<ElementType> implements SparkTraversal<ElementType> {
  @NotNull private final FlameLayout<ElementType> tree;
  private Function<SparkNode<ElementType>, VisitResult> visitor;
  private boolean stopped;

  public SparkTreeTraverser(@NotNull FlameLayout<ElementType> tree) {
    this.tree = tree;
  }

  @Override
  public final void traverse(@NotNull SparkVisitor<ElementType> visitor) {
    this.visitor = wrapVisitor(visitor);
    SparkNode<ElementType> root = tree.getRoot();
    ArrayList<? extends SparkNode<ElementType>> children = root.getChildren();
    for (SparkNode<ElementType> child : children) {
      if (stopped) return;
      visitNode(child);
    }
  }

  @NotNull
  protected SparkVisitor<ElementType> wrapVisitor(@NotNull SparkVisitor<ElementType> visitor) {
    return visitor;
  }

  private void visitNode(@NotNull SparkNode<ElementType> root) {
    if (stopped) return;

    VisitResult result = visitor.apply(root);
    // CONTINUE descends into the children, NEXT_SIBLING skips them, and BREAK also sets stopped.
    if (result == VisitResult.CONTINUE) {
      ArrayList<? extends SparkNode<ElementType>> kids = root.getChildren();
      for (int i = 0, n = kids.size(); i < n; ++i) {
        visitNode(kids.get(i));
      }
    } else stopped = result == VisitResult.BREAK;
  }
}
