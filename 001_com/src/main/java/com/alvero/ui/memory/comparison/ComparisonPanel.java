package com.alvero.ui.memory.comparison;

import com.alvero.annotations.Nullable2;

import javax.swing.JPanel;

/**
 * A memory view that compares classes; SelectedObjectsClassAction, run inside it with no object
 * selected, opens the class of the row selected here.
 */
public class ComparisonPanel extends JPanel {

  /** The class row selected in the panel, or null while none is. */
  @Nullable2
  public ClassNode classNode;

  /** A class row of the comparison. */
  public interface ClassNode {
    /** The index of the row's class in the heap of the view. */
    int getIndex();
  }
}
