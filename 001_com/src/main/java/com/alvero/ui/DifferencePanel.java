/*
 * Panel with two check boxes, both selected at start, that decide which signed values pass
 * accepts. A cleared negative box rejects values below zero and a cleared positive box rejects
 * values above zero. Zero always passes. Listeners added through addActionListener hear clicks on
 * either box, so they can re-run accepts after the user changes the filter.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class DifferencePanel extends JPanel {
    @NotNull private final JCheckBox showPositive = SwingUtils.createCheckBox("Show positive difference{p}");
    @NotNull private final JCheckBox showNegative;

    public DifferencePanel() {
        super(new GridBagLayout());

        add(showPositive, new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.NORTH, Fill.HORIZONTAL));
        showNegative = SwingUtils.createCheckBox("Show negative difference{e}");
        add(showNegative, new GridConstraints(1, 0, 1, 1, 0, 0, Anchor.NORTH, Fill.HORIZONTAL, new Insets(0, 10, 0, 0)));
        add(new JLabel(), new GridConstraints(2, 0, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.NONE));
        showNegative.setSelected(true);
        showPositive.setSelected(true);
    }

    public void addActionListener(ActionListener listener) {
        showNegative.addActionListener(listener);
        showPositive.addActionListener(listener);
    }

    /**
     * Example: with only the negative box cleared, accepts(-5) is false while accepts(0) and
     * accepts(3) are true; with both boxes cleared, only 0 passes.
     */
    public boolean accepts(long value) {
        if (!showNegative.isSelected() && value < 0)
            return false;

        if (!showPositive.isSelected() && value > 0)
            return false;

        return true;
    }
}
