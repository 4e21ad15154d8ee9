package com.alvero.ui.tree;

/** How a tree table selects its rows: DEFAULT is the table's own multi-row selection. */
public enum TreeModes {
  /**
   * The only constant, so every tree table uses the multi-row selection.
   */
  DEFAULT
}
