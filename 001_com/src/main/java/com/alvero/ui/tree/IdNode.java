package com.alvero.ui.tree;

/** A tree row that stands for one record, known by its id. */
public interface IdNode {
  /**
   * The id of the record this row stands for.
   */
  int getId();
}
