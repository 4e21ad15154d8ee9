/*
 * Panel with two check boxes that decide which signs of a difference value pass accepts: clearing
 * one hides that sign, and zero always passes. Both boxes start selected, so every value passes
 * until the user clears one. A listener added through addActionListener hears toggles of either
 * box, after which the caller can query accepts again. The boxes are stacked in a GridBagLayout
 * with a trailing empty label.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FilterDifferenceOptionsPanel extends JPanel {
    @NotNull
    private final JCheckBox positiveCheckBox = SwingUtils.createCheckBox("Show positive difference{p}");
    @NotNull
    private final JCheckBox negativeCheckBox;

    public FilterDifferenceOptionsPanel() {
        super(new GridBagLayout());

        add(
                positiveCheckBox,
                new GridConstraints(
                     0,
                     0,
                     1,
                     1,
                     0.0,
                     0.0,
                     Anchor.NORTH,
                     Fill.HORIZONTAL
                )
        );

        negativeCheckBox =
                SwingUtils.createCheckBox("Show negative difference{e}");

        add(
                negativeCheckBox,
                new GridConstraints(
                     1,
                     0,
                     1,
                     1,
                     0.0,
                     0.0,
                     Anchor.NORTH,
                     Fill.HORIZONTAL,
                     new Insets(0, 10, 0, 0)
                )
        );

        add(
                new JLabel(),
                new GridConstraints(
                     2,
                     0,
                     1,
                     1,
                     1.0,
                     0,
                     Anchor.NORTHWEST,
                     Fill.NONE
                )
        );

        negativeCheckBox.setSelected(true);
        positiveCheckBox.setSelected(true);
    }

    public void addActionListener(ActionListener l) {
        negativeCheckBox.addActionListener(l);
        positiveCheckBox.addActionListener(l);
    }

    /**
     * Tests only the negative box for diff < 0 and the positive box for diff > 0; e.g. with the
     * negative box cleared, -3 returns false, while 5 and 0 return true.
     */
    public boolean accepts(long diff) {
        if (!negativeCheckBox.isSelected() && diff < 0) {
            return false;
        }

        if (!positiveCheckBox.isSelected() && diff > 0) {
            return false;
        }

        return true;
    }
}
