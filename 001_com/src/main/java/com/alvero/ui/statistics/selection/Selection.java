package com.alvero.ui.statistics.selection;

/**
 * A selection that can be cleared, such as a chart's time selection (see ClearSelectionAction).
 */
public interface Selection {
  /**
   * True when there is nothing for clearSelection to clear.
   */
  boolean isSelectionEmpty();

  void clearSelection();
}
