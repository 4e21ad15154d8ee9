/*
 * Clears a time range selection with the Escape key, both as a menu action and as a plain keyboard
 * binding. The action enables itself only while something is selected; bindEscapeKey gives a
 * component the same clearing without the menu.
 */
package com.alvero.ak.allocation;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.al.timeline.RangeSelection;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.laf.metal.Themes;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.CrossIcon;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public final class ClearSelectionAction extends MenuAction
{
  @NotNull
  private final RangeSelection selectionModel;

  public ClearSelectionAction(@NotNull RangeSelection _selectionModel)
  {
    super();
    selectionModel = _selectionModel;
    setText("Clear Selection");
    Theme palette = Themes.DEFAULT;
    setSmallIcon(new CrossIcon(8, palette.getIconColor()));
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
  }

  @Override
  public void beforeAction(@NotNull final ActionContext context)
  {
    // Re-evaluated before each use, so the menu item and its Escape accelerator are disabled while
    // nothing is selected.
    setEnabled(!selectionModel.isSelectionEmpty());
  }

  @Override
  public void performAction(@NotNull final ActionContext e)
  {
    selectionModel.clearSelection();
  }

  public static void bindEscapeKey(@NotNull JComponent owner, @NotNull final RangeSelection selectionModel)
  {
    // Fires while the owner or any of its descendants has focus, and clears without checking
    // whether a selection exists.
    owner.registerKeyboardAction(e -> selectionModel.clearSelection(),
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

}
