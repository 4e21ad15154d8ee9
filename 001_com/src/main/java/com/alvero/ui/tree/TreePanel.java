package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * A panel around a tree whose content can be reloaded: the refresh action reloads it while
 * canRefresh allows, and the UI debug dump prints its tree's renderer and model.
 */
public interface TreePanel {
  @NotNull
  JTree getTree();

  @NotNull
  TreeModel getModel();

  /**
   * False keeps the refresh action from reloading the tree.
   */
  boolean canRefresh();

  void refresh();
}
