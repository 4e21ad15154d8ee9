/*
 * Holds at most one swappable component, together with a small button that shows a cross icon and
 * the text Close, in a GridBagLayout panel. Pressing the button runs every registered refresh
 * listener, in the order they were added. setComponent removes the previous component before
 * adding the new one. The constructor calls init before setComponent, so the button is always
 * added to the panel first.
 */
package com.alvero.ui;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.ToolbarButton;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.ak.ad.theme.base.ButtonTheme;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.context.ActionContext;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComponentHolderPanel<T extends JComponent> extends JPanel {
  /**
   * The button's action reads this list. Field initializers run before the constructor body, so
   * the list already exists when init builds that action.
   */
  @NotNull
  private final ArrayList<Runnable> refreshListeners = new ArrayList<>(2);
  @Nullable
  private T component;

  public ComponentHolderPanel() {
    this(null);
  }

  public ComponentHolderPanel(@Nullable T component) {
    super(new GridBagLayout());
    init();
    setComponent(component);
  }

  public final void addRefreshListener(@NotNull Runnable listener) {
    // Duplicates are kept, so a listener added twice runs twice on each press; remove drops only
    // the first matching entry.
    refreshListeners.add(listener);
  }

  public final void removeRefreshListener(@NotNull Runnable listener) {
    refreshListeners.remove(listener);
  }

  private void init() {
    MenuAction action = new MenuAction() {
      {
        ButtonTheme theme = Theme.plainTheme;
        setSmallIcon(new CrossIcon(8, theme.getFocusForeground()));
        withDefaultText("Close");
      }
      
      @Override
      public void performAction(@NotNull ActionContext e) {
        // ArrayList.forEach throws ConcurrentModificationException if a listener adds or removes
        // listeners while this loop is running.
        refreshListeners.forEach(Runnable::run);
      }
    };
    ToolbarButton refreshButton = new ToolbarButton(action);

    ComponentDecorator.getInstance().setAnchor(refreshButton, LabelPosition.LEFT);
    add(refreshButton, new GridConstraints(0, 0, 1, 1, 0.0, 1.0, Position.CENTER, Fill.NONE,
                                           new Insets(Dimens.scaled(0.5), Dimens.scaled(0.5), Dimens.scaled(0.5), Dimens.scaled(0.5))));
  }

  @Nullable
  public final T getComponent() {
    return component;
  }

  public final void setComponent(@Nullable T component) {
    if (this.component != null) {
      remove(this.component);
    }

    this.component = component;

    if (component != null) {
      add(component,
          new GridConstraints(1, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH, new Insets(Dimens.scaled(0.5), 0, Dimens.scaled(0.5), Dimens.scaled(1.0))));
    }
  }
}
