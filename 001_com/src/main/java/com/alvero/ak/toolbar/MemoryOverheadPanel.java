/*
 * Builds a Swing form for reducing memory-recording overhead. It has a byte-size threshold field,
 * a spinner for how often smaller objects are recorded, and a sampled-stacks checkbox with a
 * caution note under it. The constructor lays everything out with GridBagLayout constraints. The
 * three input components are kept as package-visible fields so the caller can read their state.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.Nullable;

final class MemoryOverheadPanel extends JPanel {
  final JSpinner sizeSpinner;
  final JTextField sizeField;
  public static final boolean SAMPLING_DEFAULT = true;
  @Nullable final JCheckBox sampledStacks;

  public MemoryOverheadPanel(boolean includeBorder) {
    super(new GridBagLayout());

    // When includeBorder is true, the inner area gets a titled border padded by 5 pixels on each
    // side. Otherwise it is a plain GridBagLayout panel with the same grid, so the layout code
    // below works either way.
    JPanel boxArea =
        includeBorder
            ? SwingUtils.createPanelWithBorder(
                new GridBagLayout(),
                new CompoundBorder(
                    BorderFactory.createTitledBorder(
                        "Reduce overhead by not recording all objects"),
                    new EmptyBorder(5, 5, 5, 5)))
            : new JPanel(new GridBagLayout());

    // The inner area goes in the top cell of this panel, and the checkbox and its caution fill the
    // cells below it. Horizontal weight 1 with HORIZONTAL fill lets it widen with the panel.
    add(boxArea, new GridConstraints(0, 0, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL));

    sizeField = SwingUtils.createTextField(7);
    // The threshold field starts at 4096 bytes and is right-aligned like a number.
    sizeField.setText(Integer.toString(4096));
    sizeField.setHorizontalAlignment(SwingConstants.RIGHT);

    // The spinner starts at 10, accepts 0 up to Integer.MAX_VALUE, and steps by 10. Its width is
    // then fixed at 50 pixels, keeping the spinner's own preferred height.
    sizeSpinner = new JSpinner(new SpinnerNumberModel(10, 0, Integer.MAX_VALUE, 10));
    sizeSpinner.setPreferredSize(new Dimension(50, sizeSpinner.getPreferredSize().height));

    // The intro label spans the five cells of the row below, where the next five components read
    // as one sentence: "Record all objects with size ≥ [field] bytes and only each [spinner] -th
    // smaller object".
    boxArea.add(
        ComponentUtils.createLabel("By recording fewer objects you reduce the profiling overhead."),
        new GridConstraints(0, 0, 5, 1, 0, 0, Position.NORTHWEST, Fill.NONE, new Insets(0, 0, 10, 0)));

    boxArea.add(
        ComponentUtils.createLabelFor("Record all objects with size \u2265 ", sizeField),
        new GridConstraints(0, 1, 1, 1, 0, 0, Position.WEST, Fill.NONE));
    boxArea.add(sizeField, new GridConstraints(1, 1, 1, 1, 0, 0, Position.WEST, Fill.HORIZONTAL));
    boxArea.add(
        new JLabel(" bytes and only each "), new GridConstraints(2, 1, 1, 1, 0, 0, Position.WEST, Fill.NONE));
    boxArea.add(sizeSpinner, new GridConstraints(3, 1, 1, 1, 0, 0, Position.WEST, Fill.NONE));
    // Giving this trailing label horizontal weight 1 lets it take the spare width, so the sentence
    // stays packed to the left.
    boxArea.add(
        ComponentUtils.createLabelFor("-th smaller object", sizeField),
        new GridConstraints(4, 1, 1, 1, 1, 0, Position.WEST, Fill.NONE));

    sampledStacks = ComponentUtils.createCheckBox("Estimated (sampled) stacks instead of exact stacks");

    add(sampledStacks, new GridConstraints(0, 1, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL, new Insets(10, 0, 0, 0)));
    // The caution text is indented by the checkbox's text offset so it lines up under the checkbox
    // caption rather than under the box.
    add(
        new JLabel("Caution: reduces overhead, but may require expert skills to interpret the results"),
        new GridConstraints(0, 2, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL, new Insets(0, ComponentUtils.getCheckBoxTextOffset(sampledStacks), 0, 0)));
  }
}
