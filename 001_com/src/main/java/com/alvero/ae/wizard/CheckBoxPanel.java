/*
 * Lays out checkboxes one per row in a grid and keys each one by a caller-supplied id, so callers
 * can read, set and enable options by id. addOption also hands the ifChecked strings to
 * SwingUtils2.addCheckGroup for that row. An unknown id makes isChecked return false and the
 * setters do nothing.
 */
package com.alvero.ae.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class CheckBoxPanel<T> extends JPanel {
  @NotNull
  private final HashMap<T, JCheckBox> boxes = new HashMap<T, JCheckBox>();
  /**
   * Grid row for the next option; the first row gets no top inset, and each later row gets a
   * one-cell gap scaled for DPI.
   */
  private int rowCount = 0;

  CheckBoxPanel() {
    super(new GridBagLayout());
  }

  void addOption(String title, T id, @NotNull String... ifChecked) {
    GridBuilder row = new GridBuilder(1);
    JCheckBox box = SwingUtils.createCheckBox(title);
    row.addStretched(box);
    SwingUtils2.addCheckGroup(row, box, ifChecked);
    int top = rowCount == 0 ? 0 : DpiScale.scaleToCellWidth(1.0);
    add(row.createPanel(), new GridConstraints(
        0, rowCount++, 1, 1, 1D, 0D, Anchor.WEST, Fill.NONE, new Insets(top, 0, 0, 0)));
    // A repeated id replaces the map entry; the earlier box stays on the panel but can no longer
    // be reached by id.
    boxes.put(id, box);
  }

  void addActionListener(@NotNull ActionListener l) {
    // Reaches only the boxes added so far; options added after this call get no listener.
    for (JCheckBox box : boxes.values()) {
      box.addActionListener(l);
    }
  }

  public boolean isChecked(@NotNull T id) {
    JCheckBox check = boxes.get(id);
    return check != null && check.isSelected();
  }

  public void setChecked(@NotNull T id, boolean checked) {
    JCheckBox check = boxes.get(id);
    if (check != null) {
      check.setSelected(checked);
    }
  }

  public void setOptionEnabled(@NotNull T id, boolean enabled) {
    JCheckBox check = boxes.get(id);
    if (check != null) {
      check.setEnabled(enabled);
    }
  }
}
