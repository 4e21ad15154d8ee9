package com.alvero.ui.graph.chart.view;

import com.alvero.annotations.Nullable2;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * BorderLayout panel with at most one center child and one south child. Each setter replaces the
 * previous child, and null just removes it.
 */
public final class ChartViewPanel extends JPanel {
    @Nullable2
    private JComponent centerComponent;

    @Nullable2
    private JComponent southComponent;

    public ChartViewPanel() {
        super(new BorderLayout());
    }

    @Nullable2
    JComponent getCenterComponent() {
        return centerComponent;
    }

    public void setCenterComponent(@Nullable2
    JComponent component) {
        // The old child is removed first. BorderLayout would otherwise keep it in the container
        // next to the new one.
        if (centerComponent != null) {
            remove(centerComponent);
        }
        if (component != null) {
            add(component, BorderLayout.CENTER);
        }
        // Set after the add, so passing null leaves no center child and a null field.
        centerComponent = component;
        setOpaque(true);
    }
    /**
     * Paints nothing of its own; only the children draw.
     */
    @Override
    protected void paintComponent(Graphics g) {
    }
    @Nullable2
    public JComponent getSouthComponent() {
        return southComponent;
    }

    public void setSouthComponent(@Nullable2
    JComponent component) {
        // Neither setter revalidates or repaints the panel. Callers use refresh or do it
        // themselves.
        if (southComponent != null) {
            remove(southComponent);
        }
        if (component != null) {
            add(component, BorderLayout.SOUTH);
        }
        southComponent = component;
    }

    /**
     * Lays out and repaints both children again; missing children are skipped.
     */
    public void refresh() {
        // refresh touches only the children, not the panel itself.
        if (centerComponent != null) {
            centerComponent.revalidate();
            centerComponent.repaint();
        }
        if (southComponent != null) {
            southComponent.revalidate();
            southComponent.repaint();
        }
    }
}
