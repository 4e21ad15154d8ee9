/*
 * Base for cell components that pair a checkbox with a styled text part in a GridBagLayout panel.
 * Clicking the checkbox stops editing in the enclosing JTable, if there is one, so the toggled
 * state is committed at once. Subclasses fill valueField and then call layoutComponents, which
 * rebuilds the panel from scratch on each call.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;

abstract class CheckBoxCellPanel {
  @NotNull protected final JPanel panel = SwingUtils.createPanel(new GridBagLayout());
  @NotNull protected final JCheckBox checkBox = SwingUtils.createCheckBox("");
  @NotNull protected final StyledTextBuilder valueField;

  public CheckBoxCellPanel() {
    checkBox.addActionListener(e -> {
      JTable table = SwingUtils.getAncestorOfClass(JTable.class, checkBox);
      if (table != null) {
        table.editingStopped(null);
      }
    });

    // Each text part has its style adapted through forState with the builder's inverted flag
    // before it is stored.
    valueField = new StyledTextBuilder() {
      @Override
      @NotNull public TextOutput setText(@NotNull String text, @NotNull TextStyle style) {
        super.setText(text, style.forState(inverted));
        return this;
      }
    };
  
    // Laid out once at construction so the panel holds both parts before any subclass fills it.
    layoutComponents();
  }

  protected void layoutComponents() {
    // Clearing first is needed because this runs on every render, and adding again without it
    // would pile up duplicate children.
    panel.removeAll();
    panel.add(checkBox, new GridConstraints(
      0, 0,
      1, 1,
      0.0, 1.0,
      Anchor.CENTER, Fill.NONE)
    );
    // The 5-pixel gap appears only when both parts are visible and the value has at least one
    // part, so an empty value leaves no stray space after the checkbox.
    int leftInset = checkBox.isVisible() && valueField.isVisible() && valueField.getPartCount() > 0 ? 5 : 0;
    panel.add(valueField, new GridConstraints(
      1, 0,
      1, 1,
      1.0, 0.0,
      Anchor.WEST, Fill.NONE,
      new Insets(0, leftInset, 0, 0))
    );
  }
}
