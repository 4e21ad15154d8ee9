/*
 * A Swing action named "Clear selection", with a cross icon and an Escape accelerator, that runs a
 * Runnable supplied by the caller. installEscapeKey instead binds Escape directly on a component,
 * with no action object.
 */
package com.alvero.ae.counter;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.CrossIcon;
import com.alvero.ui.IconSet;
import com.alvero.annotations.NotNull;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class ClearSelectionAction extends AppAction {
    @NotNull
    private final Runnable clearAction;

    public ClearSelectionAction(@NotNull Runnable runnable) {
        this.clearAction = runnable;
        setName("Clear selection");
        setSmallIcon(new CrossIcon(8, IconSet.CROSS_COLOR));
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    @Override // com.alvero.ae.action.AppAction
    public void perform(@NotNull ActionContext context) {
        this.clearAction.run();
    }

    // Runs the given action when Escape is pressed anywhere inside the focused window.
    public static void installEscapeKey(@NotNull JComponent component, @NotNull Runnable runnable) {
        component.registerKeyboardAction(event -> runnable.run(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
