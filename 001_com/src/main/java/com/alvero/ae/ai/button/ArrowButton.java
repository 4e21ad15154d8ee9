package com.alvero.ae.ai.button;

import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * The arrow button of CustomComboBoxUI: the palette's dropdown icon, shown alone while the combo
 * box is editable (the editor then shows the value) and beside the current value otherwise.
 */
final class ArrowButton extends MetalComboBoxButton {
  ArrowButton(JComboBox<Object> comboBox, boolean editable, CellRendererPane pane, JList<Object> list) {
    super(comboBox, ThemeColors.comboBoxPalette.dropdownIcon, editable, pane, list);
  }

  /** Follows a change of the combo box's editable property. */
  void refreshEditableState() {
    // An editable combo box shows only the icon, because the editor shows the value.
    setIconOnly(comboBox.isEditable());
    repaint();
  }
}
