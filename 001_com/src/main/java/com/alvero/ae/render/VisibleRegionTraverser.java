/*
 * Visits only visible nodes that overlap a rectangle, using inclusive edges and the layout's unit
 * size as the height of each node.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;

import java.awt.Rectangle;

public final class VisibleRegionTraverser<ElementType> extends SparkTreeTraverser<ElementType> {
  private final int right;
  private final int bottom;
  private final int left;
  private final int top;
  private final int nodeHeight;

  public VisibleRegionTraverser(
      @NotNull FlameLayout<ElementType> tree, @NotNull Rectangle visibleRegion) {
    super(tree);
    nodeHeight = tree.getUnitSize();
    top = visibleRegion.y;
    left = visibleRegion.x;
    // The edges are inclusive: a region at y 10 with height 100 has bottom 109.
    bottom = visibleRegion.y + visibleRegion.height - 1;
    right = visibleRegion.x + visibleRegion.width - 1;
  }

  @Override
  @NotNull
  protected SparkVisitor<ElementType> wrapVisitor(@NotNull SparkVisitor<ElementType> visitor) {
    return (SparkVisitor<ElementType>)
        root -> {
          if (!root.isVisible()) return VisitResult.NEXT_SIBLING;
          int nx = root.getX();
          if (nx + root.getWidth() - 1 < left) return VisitResult.NEXT_SIBLING;
          if (right < nx) return VisitResult.NEXT_SIBLING;
          int ny = root.getY();
          if (ny + nodeHeight - 1 < top) return VisitResult.NEXT_SIBLING;
          // A node below the region is not visited, but CONTINUE still walks its children; nodes
          // beside or above the region are skipped along with their subtrees.
          if (ny > bottom) return VisitResult.CONTINUE;
          return visitor.apply(root);
        };
  }
}
