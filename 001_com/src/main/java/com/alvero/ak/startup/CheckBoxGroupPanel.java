/*
 * Places one checkbox per option key in the next grid cell, with extra toggle buttons beside it,
 * and lets callers read, set and enable each box by its key. Boxes are kept in a HashMap, so
 * adding an existing key again replaces the map entry while the earlier box stays in the layout.
 */
package com.alvero.ak.startup;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class CheckBoxGroupPanel<T> extends JPanel {
  @NotNull private final HashMap<T, JCheckBox> boxes = new HashMap<T, JCheckBox>();
  /**
   * Grid index for the next option, advanced once per addOption call.
   */
  private int rowCount = 0;

  CheckBoxGroupPanel() {
    super(new GridBagLayout());
  }

  void addOption(String description, T optionKey, @NotNull String... availableProbes) {
    GridBuilder checkboxPanel = new GridBuilder(1);
    JCheckBox checkbox = ComponentUtils.createCheckBox(description);
    checkboxPanel.addWide(checkbox);
    SwingUtils.addToggleButtons(checkboxPanel, checkbox, availableProbes);
    // The first option has no top gap; each later one gets one scaled unit.
    int topInset = rowCount == 0 ? 0 : Dimens.scaled(1.0);
    add(checkboxPanel.build(), new GridConstraints(0, rowCount++, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE, new Insets(topInset, 0, 0, 0)));
    boxes.put(optionKey, checkbox);
  }

  /**
   * Reaches only the boxes added so far; options added later do not get this listener.
   */
  void addActionListener(@NotNull ActionListener listener) {
    for (JCheckBox checkBox : boxes.values()) {
      checkBox.addActionListener(listener);
    }
  }

  public boolean isChecked(@NotNull T optionKey) {
    JCheckBox checkbox = boxes.get(optionKey);
    // An unknown key reads as unchecked instead of failing.
    return checkbox != null && checkbox.isSelected();
  }

  public void setChecked(@NotNull T type, boolean checked) {
    JCheckBox box = boxes.get(type);
    // Unknown keys are ignored here and in setOptionEnabled.
    if (box != null) {
      box.setSelected(checked);
    }
  }

  public void setOptionEnabled(@NotNull T type, boolean enabled) {
    JCheckBox box = boxes.get(type);
    if (box != null) {
      box.setEnabled(enabled);
    }
  }
}
