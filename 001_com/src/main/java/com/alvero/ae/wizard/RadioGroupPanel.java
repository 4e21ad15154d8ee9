/*
 * Titled vertical list of radio buttons in one ButtonGroup, with each option tied to a value of
 * type T. The title takes grid row 0 and addOption puts each option in the next row, recording the
 * button's model against its value. getSelectedValue and selectValue translate between the group's
 * selected model and those values.
 */
package com.alvero.ae.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.DpiScale;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioGroupPanel<T> extends JPanel {
  /**
   * Keyed by ButtonModel because ButtonGroup.getSelection reports the selected model, not the
   * button.
   */
  private final @NotNull HashMap<ButtonModel, T> valueByModel = new HashMap<>();
  private final @NotNull ButtonGroup group = new ButtonGroup();
  /**
   * Next free grid row; the constructor gives row 0 to the title, so the first option lands in row
   * 1.
   */
  private int nextRow;
  final @NotNull JLabel title;

  public RadioGroupPanel(@NotNull String title) {
    super(new GridBagLayout());

    this.title = SwingUtils2.createMediumLabel(title);

    add(this.title, new GridConstraints(0, nextRow++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 10, 0)));
  }

  public void addOption(String option, T value, @NotNull String... helpText) {
    GridBuilder optionAndHint = new GridBuilder();
    JRadioButton radio = SwingUtils.createRadioButton(option);
    optionAndHint.addButton(radio);
    SwingUtils2.addCheckGroup(optionAndHint, radio, helpText);

    // Measured before group.add, so only the first option gets a zero top gap and every later
    // option gets one scaled unit.
    int gapTop = (group.getButtonCount() == 0) ? 0 : DpiScale.scale(1.0);

    group.add(radio);
    valueByModel.put(radio.getModel(), value);

    add(optionAndHint.build(), new GridConstraints(0, nextRow++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(gapTop, 0, 0, 0)));
  }

  public int getFirstOptionValue() {
    Enumeration<AbstractButton> radios = group.getElements();
    // ButtonGroup keeps buttons in the order they were added, so this measures the first option;
    // with no options it returns 0.
    return radios.hasMoreElements() ? SwingUtils.getRadioButtonTextOffset((JRadioButton) radios.nextElement()) : 0;
  }

  /**
   * Registers only on options already added; options added afterwards don't get this listener.
   */
  public void addActionListener(@NotNull ActionListener listener) {
    for (ButtonModel model : valueByModel.keySet()) {
      model.addActionListener(listener);
    }
  }

  public @Nullable T getSelectedValue() {
    ButtonModel model = group.getSelection();
    if (model == null) {
      return null;
    }

    return valueByModel.get(model);
  }

  /**
   * Selects the first option whose value equals newValue in HashMap iteration order, so with
   * duplicate values which one wins is unspecified; with no match the selection stays as it was.
   */
  public void selectValue(@NotNull T newValue) {
    for (Map.Entry<ButtonModel, T> e : valueByModel.entrySet()) {
      T value = e.getValue();
      if (newValue.equals(value)) {
        group.setSelected(e.getKey(), true);
        break;
      }
    }
  }

  public void setOptionsEnabled(boolean enabled) {
    for (Enumeration<AbstractButton> radios = group.getElements(); radios.hasMoreElements(); ) {
      AbstractButton radio = radios.nextElement();
      radio.setEnabled(enabled);
    }
  }
}
