package com.alvero.ui.menu;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu or toolbar action. Subclasses refresh their state in update and updateEnabled, which run
 * before each dispatch, as AppAction.prepare does.
 */
public abstract class AbstractMenuItem extends AppAction {

  /**
   * The title may carry a mnemonic marker, as in "Add...{A}".
   */
  public final void setTitle(@Nullable String title) {
    setName(title);
  }

  /**
   * Same effect as setTitle: both write the action name, so the later call wins.
   */
  public final void setLabel(@Nullable String label) {
    setName(label);
  }

  public final void setButtonSize(@Nullable java.awt.Dimension size) {
    setIconSize(size);
  }

  public final void setIcon(@Nullable Icon icon) {
    setSmallIcon(icon);
  }

  public void update(@NotNull ActionContext context) {
  }

  public void updateEnabled(@NotNull ActionContext context) {
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    // update runs before updateEnabled, so the enabled state can depend on what update just set.
    update(context);
    updateEnabled(context);
  }
}
