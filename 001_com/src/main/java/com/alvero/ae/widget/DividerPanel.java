/*
 * Draws one horizontal divider line in the palette's divider colour inside a transparent
 * GridBagLayout panel, with the palette's top and bottom spacing around it. It joins the
 * Activatable stack but ignores the expanded state. setTopMargin is the only way to change its
 * spacing after construction.
 */
package com.alvero.ae.widget;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ColorLine;
import com.alvero.ui.GridBuilder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.paint.button.theme.Palette;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A panel with a single horizontal divider line and see-through background. */
public final class DividerPanel
        extends JPanel
        implements Activatable {

    @NotNull
    private final ColorLine divider;

    public DividerPanel() {
        super(new GridBagLayout());
        this.divider = new ColorLine();
        setOpaque(false);
        Palette colors = ThemeColors.baseIconSet;
        divider.setColor(colors.dividerColor);
        GridBuilder grid = new GridBuilder();
        grid.add(divider).setTop(colors.dividerTop).setBottom(colors.dividerMargin);
        grid.install(this);
    }

    @Override
    public void setActive(boolean active) {
    }

    public void setTopMargin(int value) {
        LayoutManager layout = getLayout();
        // The cast relies on the GridBagLayout set in the constructor still being installed.
        GridBagLayout grid = (GridBagLayout) layout;
        GridBagConstraints constraints = grid.getConstraints(divider);
        Insets insets = constraints.insets;
        insets.top = Preconditions2.requireNonNegative(value);
        // GridBagLayout.getConstraints hands back a copy, so the edited insets take effect only
        // once they are written back here.
        grid.setConstraints(divider, constraints);
        revalidate();
        repaint();
    }
}
