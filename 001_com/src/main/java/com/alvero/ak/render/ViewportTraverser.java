package com.alvero.ak.render;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

/** Traverser that passes only visible nodes within the given view rectangle.*/
public final class ViewportTraverser<ElementType>
extends TreeTraverser<ElementType>
{
  // Constructors

  /** Constructor for ViewportTraverser. */
  public ViewportTraverser(final @NotNull SparkTree<ElementType> tree, final @NotNull Rectangle viewRect)
  {
    super(tree);
    this.nodeHeight = tree.getNodeHeight();
    this.viewTop    = viewRect.y;
    this.viewLeft   = viewRect.x;
    // Bottom and right are inclusive edges; a view at y 10 with height 5 covers rows 10 to 14.
    this.viewBottom = viewRect.y + viewRect.height - 1;
    this.viewRight  = viewRect.x + viewRect.width - 1;
  }

  // Overridden methods


  /** Overridden. */
  @Override
  protected @NotNull NodeVisitor<ElementType> wrapVisitor(final @NotNull NodeVisitor<ElementType> consumer)
  {
    // Hidden nodes and nodes fully left or right of the view skip their subtree; nodes above the
    // view are skipped too.
    return node ->
    {
      if (!node.isVisible())
      {
        return VisitResult.NEXT_SIBLING;
      }

      // Node entirely left or right of the view -> next sibling
      final int nodeX = node.getPosX();
      if (nodeX + node.getWidth() - 1 < ViewportTraverser.this.viewLeft)
      {
        return VisitResult.NEXT_SIBLING;
      }
      else if (ViewportTraverser.this.viewRight < nodeX)
      {
        return VisitResult.NEXT_SIBLING;
      }

      // node.y + nodeHeight < view.top -> next sibling
      final int nodeY = node.getPosY();
      if (nodeY + this.nodeHeight - 1 < ViewportTraverser.this.viewTop)
      {
        return VisitResult.NEXT_SIBLING;
      }
      else if (nodeY <= ViewportTraverser.this.viewBottom)
      {
        // Only nodes that overlap the view vertically reach the consumer, whose result then steers
        // the walk.
        return consumer.apply(node);
      }
      else
      {
        // Go to children
        return VisitResult.CONTINUE;
      }
    };
  }

  // Fields

  private final int nodeHeight;
  private final int viewTop;
  private final int viewLeft;
  private final int viewBottom;
  private final int viewRight;
}
