package com.alvero.ae.popup;

import com.alvero.annotations.Nullable;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel holding a main component and a footer.
 */
public final class ContentPane extends JPanel {
    /**
     * The CENTER and SOUTH constraints used below need BorderLayout.
     */
    public ContentPane() {
        super(new BorderLayout());
    }

    /**
     * Main component set in BorderLayout.CENTER.
     */
    @Nullable
    public final JComponent getCenter() {
        return center;
    }

    /**
     * Sets main component in BorderLayout.CENTER.
     */
    public void setCenter(@Nullable JComponent center) {
        // Removing the old component first keeps only one child in CENTER. Null clears the slot.
        if (this.center != null) remove(this.center);
        this.center = center;
        if (center != null) add(center, BorderLayout.CENTER);
        // Needed for the change to show while the pane is visible.
        revalidate();
        repaint();
    }

    @Nullable
    public final JComponent getSouth() {
        return south;
    }

    /**
     * Sets footer component in BorderLayout.SOUTH.
     */
    public void setSouth(@Nullable JComponent south) {
        // Removing the old footer first keeps only one child in SOUTH. Null clears it.
        if (this.south != null) remove(this.south);
        this.south = south;
        if (south != null) add(south, BorderLayout.SOUTH);
    }

    @Nullable
    private JComponent center;

    @Nullable
    private JComponent south;
}
