/*
 * Menu action that clears a selection by running a given callback. It shows "Clear Selection" with
 * a small cross icon and uses Escape as its accelerator. bindEscapeKey attaches the same callback
 * to Escape directly on a component.
 */
package com.alvero.counters;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.ad.theme.base.ButtonTheme;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.CrossIcon;
import com.alvero.ui.context.ActionContext;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public final class ClearSelectionAction extends MenuAction {

  @NotNull private final Runnable onClear;

  public ClearSelectionAction(@NotNull Runnable onClear) {
    this.onClear = onClear;
    setText("Clear Selection");
    ButtonTheme theme = Theme.plainTheme;
    setSmallIcon(new CrossIcon(8, theme.getHoverColors()));
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    onClear.run();
  }

  public static void bindEscapeKey(@NotNull JComponent component, @NotNull Runnable onClear) {
    // WHEN_IN_FOCUSED_WINDOW fires Escape while the component's window is focused, even when
    // another child holds keyboard focus.
    component.registerKeyboardAction(
        (e) -> onClear.run(),
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }
}
