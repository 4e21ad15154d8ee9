/*
 * Offers two check boxes that decide whether positive and negative size differences are shown, and
 * filters values through accepts. Both boxes start selected, so every value passes until one of
 * them is cleared.
 */
package com.alvero.ui;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class DifferenceOptionsPanel extends JPanel {

    @NotNull
    private final JCheckBox positiveCheckBox;
    @NotNull
    private final JCheckBox negativeCheckBox;

    public DifferenceOptionsPanel() {
        super(new GridBagLayout());
        positiveCheckBox = ComponentUtils.createCheckBox("Show positive difference{p}");
        add(positiveCheckBox, new GridConstraints(0, 0, 1, 1, 0, 0, Position.NORTH, Fill.HORIZONTAL));
        negativeCheckBox = ComponentUtils.createCheckBox("Show negative difference{e}");
        // A left inset of 10 pixels sets this box in from the positive one.
        add(negativeCheckBox, new GridConstraints(1, 0, 1, 1, 0, 0, Position.NORTH, Fill.HORIZONTAL,
                new Insets(0, 10, 0, 0)));
        add(new JLabel(), new GridConstraints(2, 0, 1, 1, 1, 0, Position.NORTHWEST, Fill.NONE));
        negativeCheckBox.setSelected(true);
        positiveCheckBox.setSelected(true);
    }

    public void addActionListener(ActionListener listener) {
        negativeCheckBox.addActionListener(listener);
        positiveCheckBox.addActionListener(listener);
    }

    /**
     * Zero always passes; a value is rejected only when the box for its sign is cleared, so -5
     * fails with the negative box off while 5 still passes.
     */
    public boolean accepts(long size) {
        if (!negativeCheckBox.isSelected() && size < 0) {
            return false;
        }
        if (!positiveCheckBox.isSelected() && size > 0) {
            return false;
        }
        return true;
    }

}
