package com.alvero.ak.render;

/** Result of visiting a node; controls how the traversal proceeds. */
public enum VisitResult
{
  /**
   * Stops the whole traversal.
   */
  BREAK,
  CONTINUE,
  /**
   * Skips this node's children.
   */
  NEXT_SIBLING
}
