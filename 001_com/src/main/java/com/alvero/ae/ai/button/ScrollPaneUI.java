/*
 * A Metal scroll pane look that animates its border colors while the viewport's view has focus.
 * The constructor makes the pane non-opaque and binds the outer and inner color tweens to one
 * Animator that repaints the whole pane; ScrollPaneBorder reads both colors while painting. A
 * focus listener on the view switches the animator on and off. installUI attaches that listener to
 * the current view and adds a container listener that moves it to views added later; uninstallUI
 * removes both.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollPaneUI;

public final class ScrollPaneUI extends MetalScrollPaneUI {
    public static ComponentUI createUI(@NotNull JComponent b) {
        return new ScrollPaneUI((JScrollPane) b);
    }

    @NotNull
    private final JScrollPane scrollPane;

    // focus animation of the border colors, see ScrollPaneBorder
    @NotNull
    private final Animator hoverState;
    @NotNull
    private final ColorTween outerColors;

    @NotNull
    private final ColorTween innerColors;

    @NotNull
    private final FocusListener focusListener;

    // Views set after install get the focus listener when added to the viewport and lose it when removed.
    @NotNull
    private final ContainerAdapter viewListener = new ContainerAdapter() {
        @Override
        public void componentAdded(ContainerEvent e) {
            e.getChild().addFocusListener(focusListener);
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
            e.getChild().removeFocusListener(focusListener);
        }
    };

    private ScrollPaneUI(@NotNull JScrollPane scrollPane) {
        this.scrollPane = scrollPane;

        // Set when the UI object is created, before installUI runs.
        this.scrollPane.setOpaque(false);

        hoverState = new Animator(scrollPane) {
            @Override
            public void requestRepaint() {
                // Repaints the whole pane, because the border that uses these colors surrounds all
                // of it.
                scrollPane.repaint();
            }
        };

        ThemeColors.TextComponentPalette tp = ThemeColors.textComponentPalette;
        outerColors = new ColorTween(hoverState, tp.tableHeaderBorderColor, tp.caretColor);

        // The inner tween pairs withAlpha(selectionColor, 0) with selectionColor itself.
        innerColors = new ColorTween(hoverState, ThemeColors.withAlpha(tp.selectionColor, 0), tp.selectionColor);

        // tracks the focus of the viewport's view
        focusListener = new FocusListener() {
            @Override
            public void focusGained(@NotNull FocusEvent e) {
                hoverState.setActive(true);
            }

            @Override
            public void focusLost(@NotNull FocusEvent e) {
                // temporary focus loss is ignored
                if (e.isTemporary())
                    return;

                // Only a permanent focus loss, such as focus moving to another component, clears
                // the state; a temporary one, such as the window losing focus, keeps the
                // highlight.
                hoverState.setActive(false);
            }
        };
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);

        // Only the view present at install time gets the listener here; views added later are
        // handled by viewListener.
        Component view = scrollPane.getViewport().getView();
        if (view != null)
            view.addFocusListener(focusListener);
        scrollPane.getViewport().addContainerListener(viewListener);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);

        // The container listener is removed first so that no further views pick up the focus
        // listener, and then the listener is detached from the current view.
        scrollPane.getViewport().removeContainerListener(viewListener);
        Component view = scrollPane.getViewport().getView();
        if (view != null)
            view.removeFocusListener(focusListener);
    }

    @NotNull
    final Color getOuterBorderColor() {
        // Package-private so that ScrollPaneBorder can read the animated colors.
        return outerColors.getColor();
    }

    @NotNull
    final Color getInnerBorderColor() {
        return innerColors.getColor();
    }
}
