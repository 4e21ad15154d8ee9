package com.alvero.ui;

/** A panel holding one replaceable component (ContentPanel) under the name the view settings use. */
public class GridPanel<T extends javax.swing.JComponent> extends ContentPanel<T> {
  /**
   * Adds nothing to ContentPanel; the type parameter bounds the component it holds.
   */
  public GridPanel() {
    super();
  }
}
