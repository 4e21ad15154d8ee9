package com.alvero.laf.metal;

import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * The arrow button of ComboBoxUI: the theme's arrow icon, shown alone while the combo box is
 * editable (the editor then shows the value) and beside the current value otherwise.
 */
final class ComboArrowButton extends MetalComboBoxButton {
  ComboArrowButton(JComboBox<Object> comboBox, boolean editable, CellRendererPane pane, JList<Object> list) {
    super(comboBox, Theme.comboBoxTheme.arrowIcon, editable, pane, list);
  }

  /** Follows a change of the combo box's editable property. */
  void refreshEditable() {
    // The editable flag given to the constructor is read only once, so this resets icon-only from
    // the current property.
    setIconOnly(comboBox.isEditable());
    repaint();
  }
}
