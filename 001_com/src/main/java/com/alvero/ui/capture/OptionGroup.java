package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Anchor;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A titled choice of one value among several: one radio button per option, each with its
 * description under it. The first option added is selected until the user picks another or
 * setDefault selects one. The group is width pixels wide.
 */
class OptionGroup<T> extends JPanel {
  /**
   * Fixed preferred width in pixels; the height still comes from the layout.
   */
  private final int width;
  @NotNull private final ButtonGroup buttonGroup = new ButtonGroup();
  @NotNull private final ArrayList<T> values = new ArrayList<>();
  @NotNull private final ArrayList<JRadioButton> buttons = new ArrayList<>();

  OptionGroup(@NotNull final String title, final int width) {
    super(new GridBagLayout());
    this.width = width;
    add(SwingUtils2.createMediumLabel(title), new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE));
  }

  /**
   * Description lines are split on "\n", one row each, indented under the option's title.
   */
  final void addOption(@NotNull final T value, @NotNull final String title, @NotNull final String description) {
    final JRadioButton button = SwingUtils.createRadioButton(title);
    buttonGroup.add(button);
    // ButtonGroup starts with nothing selected, so the first option is selected here. Without it
    // getSelected would throw until the user clicks.
    if (buttons.isEmpty()) {
      button.setSelected(true);
    }
    values.add(value);
    buttons.add(button);

    // Row 0 holds the title, and each option takes two rows: button, then description. The first
    // option goes to rows 1 and 2, the second to rows 3 and 4.
    final int row = 2 * buttons.size() - 1;
    add(button, new GridConstraints(0, row, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
        new Insets(DpiScale.scaleToCellWidth(0.5), 0, 0, 0)));

    final RowPanel descriptionPanel = new RowPanel();
    final Font font = DefaultFonts.getPrimaryFontOrDefault();
    // String.split drops trailing empty lines. An empty description still gives one empty row.
    for (final String line : description.split("\n")) {
      final ClickableHoverPanel text = new ClickableHoverPanel();
      text.setFont(font);
      text.setText(line, TextStyle.focusedTab);
      descriptionPanel.addComponentAndBreak(text);
    }
    add(descriptionPanel, new GridConstraints(0, row + 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
        new Insets(0, DpiScale.scaleToCellWidth(2.0), 0, 0)));
  }

  final void addChoice(@NotNull final T value, @NotNull final String title, @NotNull final String description) {
    addOption(value, title, description);
  }

  /**
   * Selects the option with this value; a value that no option has changes nothing.
   */
  final void setDefault(@NotNull final T value) {
    // values and buttons share indices. indexOf uses equals, so with duplicate values the first
    // option wins.
    final int index = values.indexOf(value);
    if (index >= 0) {
      buttons.get(index).setSelected(true);
    }
  }

  /**
   * The value of the selected option. A group without options has none and throws.
   */
  @NotNull
  final T getSelected() {
    // Returns the first selected button's value. ButtonGroup keeps at most one selected.
    for (int i = 0; i < buttons.size(); i++) {
      if (buttons.get(i).isSelected()) {
        return values.get(i);
      }
    }
    throw new IllegalStateException("No option selected");
  }

  @NotNull
  final T getSelectedValue() {
    return getSelected();
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(width, super.getPreferredSize().height);
  }
}
