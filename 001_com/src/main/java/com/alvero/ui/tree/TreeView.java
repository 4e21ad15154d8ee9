package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;

/**
 * The tree table as the nodes and panels that hold it see it: the tree table
 * (com.alvero.ae.tree.ActionGroup) is the component that implements it.
 */
public interface TreeView<T> {
  /**
   * May be null, so check before use.
   */
  @Nullable2
  T getSelectedItem();

  @NotNull
  ArrayList<? extends T> getSelectedItems();

  void select(@Nullable2 T value);

  void expandAll();

  void reload();

  /**
   * Font and metrics let holders size text to match the table.
   */
  Font getFont();

  FontMetrics getFontMetrics(Font font);
}
