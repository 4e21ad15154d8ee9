/*
 * Shows another component by delegating to it. The three size methods return the target's own
 * sizes, and painting stamps the target into this panel's full bounds through a CellRendererPane.
 * With no target, every size is an empty Dimension and nothing is painted. setTarget only swaps
 * the reference and triggers no revalidate or repaint itself.
 */
package com.alvero.ae.callout;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

public final class ProxyPanel extends JComponent {
    @NotNull
    private final CellRendererPane renderer = new CellRendererPane();
    @Nullable
    private JComponent target;

    public ProxyPanel() {
        this(null);
    }

    public ProxyPanel(@Nullable JComponent target) {
        this.target = target;
        // The renderer pane has to sit in this panel's hierarchy, because CellRendererPane paints
        // by parenting the target to itself.
        add(renderer);
    }

    public final @Nullable JComponent getTarget() {
        return target;
    }

    public final void setTarget(@Nullable JComponent target) {
        this.target = target;
    }

    @Override
    public final Dimension getMaximumSize() {
        return target != null ? target.getMaximumSize() : new Dimension();
    }

    @Override
    public final Dimension getMinimumSize() {
        return target != null ? target.getMinimumSize() : new Dimension();
    }

    @Override
    public final Dimension getPreferredSize() {
        return target != null ? target.getPreferredSize() : new Dimension();
    }

    @Override
    protected void paintComponent(@NotNull Graphics g) {
        if (target == null) return;

        // Draws the target at 0,0 stretched to this panel's width and height, and the final true
        // asks the pane to validate the target first.
        renderer.paintComponent(g, target, null, 0, 0, getWidth(), getHeight(), true);
    }
}
