/*
 * Internal debugging aid that walks every open window's component tree and gives each JComponent a
 * colored line border and a tooltip describing it and its ancestors. The border color comes from a
 * static index cycling through black, blue and red; it advances once per visited container in
 * depth-first order, so siblings share a color and nested levels usually differ.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.tree.TreePanel;
import com.alvero.annotations.NotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.tree.TreeCellRenderer;

public final class DebugUiAction extends AppAction {

    public DebugUiAction() {
        setName("(Internal) Debug UI");
        setAcceleratorFromText("control shift F9");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        // Restarting at black makes repeated runs color the same components the same way.
        colorIndex = 0;
        for (final Window window : Window.getWindows()) {
            decorate(window);
        }
    }

    @Override public boolean isSelectable() { return true; }

    private static final Color[] borderColors = new Color[] {Color.BLACK, Color.BLUE, Color.RED};

    /**
     * Static, so all instances and all calls share it; within this class only perform resets it.
     */
    private static int colorIndex;

    private void decorate(final Container component) {
        for (int i = 0; i < component.getComponentCount(); ++i) {
            final Component child = component.getComponent(i);
            if (child instanceof final JComponent jComponent) {
                // Any exception while decorating one child is swallowed, leaving that child
                // possibly half decorated, and the loop continues with the next child.
                try {
                    // Replaces any existing border rather than wrapping it.
                    jComponent.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(borderColors[colorIndex]),
                        BorderFactory.createEmptyBorder(1, 1, 1, 1)
                    ));
                    final StringBuilder text = new StringBuilder();
                    text.append("<html>");
                    // Builds one line per component from the child up to the top-level window: its
                    // class, width and height, plus cell renderer and model for a TreePanel.
                    for (Component parent = child; parent != null; parent = parent.getParent()) {
                        text.append(parent.getClass());
                        text.append(' ');
                        text.append(parent.getWidth());
                        text.append(" x ");
                        text.append(parent.getHeight());
                        if (parent instanceof final TreePanel treePanel) {
                            final TreeCellRenderer renderer = treePanel.getTree().getCellRenderer();
                            text.append("\n-- renderer=");
                            text.append(renderer);
                            text.append("\n-- model=");
                            text.append(treePanel.getModel());
                        }
                        text.append("<br/>\n");
                    }
                    text.append("</html>");
                    jComponent.setToolTipText(text.toString());
                } catch (final Exception ignored) { }
            }
        }
        // Advances once after all direct children are done. Example: a window's children get
        // black, the first child container's children then get blue, and its first nested
        // container's children red.
        colorIndex = (colorIndex + 1) % borderColors.length;
        for (int i = 0; i < component.getComponentCount(); ++i) {
            final Component child = component.getComponent(i);
            if (child instanceof final Container componentChild)
                decorate(componentChild);
        }
    }
}
