package com.alvero.graph;

import app.hash.IntBitSet;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the tree links of event tables, from a dependent row to its master rows.
 */
final class TreeNode {
  private TreeNode() {
  }

  /**
   * Marks the event id of every master row above the given row (a record id of the table), up to a
   * table without a tree link, so that a filtered view keeps the path from a matching event to its
   * root. A link that leads nowhere ends the walk.
   */
  static void markRow(@NotNull EventTable table, int row, @NotNull IntBitSet selected) {
    EventTable current = table;
    int currentRow = row;
    ForeignKeyColumn link = current.getTreeColumn();
    while (link != null) {
      // A master row of 0 means the link leads nowhere, so the walk stops. Event ids marked before
      // that point stay marked.
      int masterRow = link.findMasterRow(currentRow);
      if (masterRow == 0) {
        return;
      }
      // The link column holds the master row's event id.
      selected.set(current.model.getIntValue(current, currentRow, link.myIndex));
      // The next link comes from the master table, and the master row becomes the row looked up
      // there.
      current = current.getMasterTable();
      if (current == null) {
        return;
      }
      currentRow = masterRow;
      link = current.getTreeColumn();
    }
  }
}
