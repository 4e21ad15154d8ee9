package com.alvero.ui;

/** SwingUtils2 under the name the proxy settings use (createListModel, onItemChanged, onToggle, focusComponent). */
public final class UiUtils extends SwingUtils2 {
  /**
   * The private constructor keeps this class from being instantiated.
   */
  private UiUtils() {}
}
