package com.alvero.naming;

import com.alvero.annotations.Nullable2;

/**
 * The names and comments a heap model gives some of its objects (the heap-graph nodes of a
 * snapshot view), which the string filter matches.
 */
public interface ValueNames {
  /**
   * Whether the object at this index has a name or comment to match.
   */
  boolean hasNames(int objectIndex);

  /**
   * Null when the object has no name.
   */
  @Nullable2
  String getNameOf(int objectIndex);

  @Nullable2
  String getCommentOf(int objectIndex);
}
