/*
 * Base for a selection model that serves both the list and the tree selection interfaces;
 * suspendUpdates and resumeUpdates change a nesting counter that subclasses check, so calls must
 * be paired.
 */
package com.alvero.ak.table;

import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeSelectionModel;

abstract class SelectionModelBase implements ListSelectionModel, TreeSelectionModel {
  public void suspendUpdates() {
    ++suspendDepth;
  }

  public void resumeUpdates() {
    --suspendDepth;
  }

  public abstract void selectRow(int logicalRowIndex, boolean toScroll, boolean insertScrollRegionIfNeeded);

  protected int suspendDepth;
}
