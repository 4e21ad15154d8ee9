/*
 * Shows a Swing component inside this host without making it a child, by painting it through a
 * CellRendererPane. The minimum, preferred and maximum sizes all come from the current content, or
 * are 0×0 when there is none. Painting draws the content over the host's full width and height,
 * and paints nothing when no content is set.
 */
package com.alvero.ak.border;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Can render another Swing component.
 */
public final class RendererHost extends JComponent {
    // Painting goes through CellRendererPane so the content component need not be a child of this one.
    @NotNull private final CellRendererPane rendererPane = new CellRendererPane();
    @Nullable private JComponent content;

    public RendererHost() {
        this(null);
    }

    public RendererHost(@Nullable JComponent component) {
        content = component;
        // The pane must sit in this host's hierarchy so it can paint the content here, while the
        // content itself stays parentless.
        add(this.rendererPane);
    }

    @Nullable
    public final JComponent getContent() {
        return content;
    }

    public final void setContent(@Nullable JComponent component) {
        // Only swaps the reference; nothing here triggers revalidate or repaint, so a new size or
        // look appears only on the next layout or paint.
        content = component;
    }

    @Override
    public final Dimension getMaximumSize() {
        JComponent component = content;
        return component != null ? component.getMaximumSize() : new Dimension();
    }

    @Override
    public final Dimension getMinimumSize() {
        JComponent component = content;
        return component != null ? component.getMinimumSize() : new Dimension();
    }

    @Override
    public final Dimension getPreferredSize() {
        JComponent component = content;
        return component != null ? component.getPreferredSize() : new Dimension();
    }

    @Override
    protected void paintComponent(@NotNull Graphics g) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final JComponent component = content;
        if (component == null) {
            return;
        }
        // The final true asks the pane to validate the content before painting, so its own layout
        // matches the host's size.
        rendererPane.paintComponent(g, component, null, 0, 0, getWidth(), getHeight(), true);
    }
}
