/*
 * Builds a filter input row: a FilterField, created from the session and an optional initial
 * query, fills the centre, and an EllipsisButton bound to that field sits at the east edge. A
 * shortcut on the field clicks the button, and the button shows a matching hint.
 */
package com.alvero.ui;

import com.alvero.session.ProfilerSession;
import com.alvero.ak.tooltip.ComponentDecorator;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilterPanel extends JPanel {
    @NotNull
    public final FilterField field;
    @NotNull
    public final JButton button;

    public FilterPanel(@NotNull ProfilerSession profilerSession, @Nullable String query) {
        super(new BorderLayout());
        if (profilerSession == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.field = new FilterField(profilerSession, query);
        this.add(this.field, "Center");
        this.button = new EllipsisButton(this.field);
        this.add(this.button, "East");
        // Ctrl+Space in the field clicks the button
        KeyStroke stroke = KeyStroke.getKeyStroke(32, 128);
        // Condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcut fires while the field
        // or anything inside it has focus.
        this.field.registerKeyboardAction(e -> this.button.doClick(), stroke, 1);
        ComponentDecorator.getInstance().setShortcutHint(this.button, SwingUtils.keyStrokeToText(stroke));
    }
}
