package com.alvero.ak.render;

import java.util.ArrayList;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Pre-order traversal of the root's children; the root itself is never visited.
 */
public class TreeTraverser<ElementType>
implements Traverser<ElementType>
{
  // Constructors

  /** Constructor for TreeTraverser. */
  public TreeTraverser(final @NotNull SparkTree<ElementType> tree)
  {
    this.tree = tree;
  }

  // Overridden methods


  /** Traverses all children elements of the {@link SparkTree} using direct (pre-)order which visits each vertex before any of its children. */
  @Override
  public final void traverse(final @NotNull NodeVisitor<ElementType> consumer)
  {
    // The stop flag is never reset, so once a visit returns BREAK, later calls on the same
    // instance visit nothing.
    this.visitor = this.wrapVisitor(consumer);
    for (Spark<ElementType> abstractTreeNode : this.tree.getRoot().getChildren())
    {
      if (this.stopped)
      {
        return;
      }
      this.visitNode(abstractTreeNode);
    }
  }

  // Own methods


  /** Wraps consumer to perform additional checks. For example, see {@link ViewportTraverser#wrapVisitor(NodeVisitor)}.*/
  protected @NotNull NodeVisitor<ElementType> wrapVisitor(final @NotNull NodeVisitor<ElementType> consumer)
  {
    return consumer;
  }

  /** Visits the node and, if the visitor asks to continue, its children recursively. */
  private void visitNode(final @NotNull Spark<ElementType> node)
  {
    if (this.stopped)
    {
      return;
    }
    // CONTINUE descends into children; NEXT_SIBLING skips the subtree; BREAK ends the whole walk.
    final VisitResult result = this.visitor.apply(node);
    if (result == VisitResult.CONTINUE)
    {
      final ArrayList<? extends Spark<ElementType>> children = node.getChildren();
      for (int i = 0, size = children.size(); i < size; i++)
      {
        // Recursion depth equals tree depth.
        this.visitNode(children.get(i));
      }
    }
    else
    {
      this.stopped = result == VisitResult.BREAK;
    }
  }

  // Fields

  private final @NotNull SparkTree<ElementType> tree;
  private Function<Spark<ElementType>, VisitResult> visitor;
  private boolean stopped;
}
