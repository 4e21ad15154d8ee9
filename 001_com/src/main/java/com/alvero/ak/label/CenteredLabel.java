/*
 * Builds a component that holds one header label centered horizontally, and reports its preferred
 * size as its minimum so layouts cannot shrink it.
 */
package com.alvero.ak.label;

import com.alvero.ui.GridConstraints;
import com.alvero.ui.Fill;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.ThreadAsserts;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class CenteredLabel extends JComponent {

    public CenteredLabel(@NotNull String message) {
        ThreadAsserts.ensureOnEdt();

        setLayout(new GridBagLayout());

        // Weight 1.0 with no fill lets the cell take spare width while the label keeps its own
        // size and stays centered.
        add(
                SwingUtils.createHeaderLabel(message),
                new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Position.CENTER, Fill.NONE)
        );
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

}
