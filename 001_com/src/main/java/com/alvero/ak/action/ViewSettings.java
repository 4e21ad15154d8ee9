/*
 * Subclasses supply one menu action, and createLabeledItem places a text label beside a toolbar
 * built from a group holding only that action, all wrapped in a grid panel.
 */
package com.alvero.ak.action;

import com.alvero.ui.GridBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public abstract class ViewSettings {
  @NotNull
  public abstract MenuAction getAction();

  @NotNull
  public final JComponent createLabeledItem(@NotNull String labelText) {
    GridBuilder grid = new GridBuilder(Integer.MAX_VALUE);
    grid.add(new JLabel(labelText)).setSpacing(Dimens.scaled(0.5));
    grid.add(new ActionToolbar(new ActionGroup(getAction()), 0)).setSpan(1);
    GridPanel wrapper = new GridPanel<>();
    wrapper.setContent(grid.buildOpaque());
    return wrapper;
  }
}
