/*
 * Clears a Selection in two ways: as an action bound to Escape whose enabled state follows the
 * selection, or as a plain Escape key binding installed on a component.
 */
package com.alvero.ae.statistics;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.theme.button.colors.ColorSet;
import com.alvero.ui.IconGlyph;
import com.alvero.ui.statistics.selection.Selection;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.AppAction;
import com.alvero.annotations.NotNull;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class ClearSelectionAction extends AppAction {
    @NotNull
    private final Selection selection;

    public ClearSelectionAction(@NotNull Selection selection) {
        if (selection == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.selection = selection;
        setName("Clear Selection");
        ColorSet colors = ThemeColors.colors;

        setSmallIcon(new IconGlyph(8, colors.getIconColor()));
        // Escape with no modifiers, the same key that install binds.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    /**
     * Enabled only while the selection is non-empty.
     */
    @Override
    public void prepare(@NotNull ActionContext anchor) {
        if (anchor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(!(this.selection.isSelectionEmpty()));
    }

    @Override
    public void perform(@NotNull ActionContext anchor) {
        if (anchor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.selection.clearSelection();
    }

    /**
     * Registers Escape directly on the component, so it fires whenever focus is inside that
     * component. It calls clearSelection without the enabled check that prepare gives the action.
     */
    public static void install(@NotNull JComponent component, @NotNull Selection selection) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (selection == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        component.registerKeyboardAction(event -> selection.clearSelection(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
}
