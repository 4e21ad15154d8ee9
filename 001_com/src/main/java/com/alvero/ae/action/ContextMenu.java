/*
 * A popup menu that builds its items from an ActionGroup each time it is shown and drops them when
 * it closes. show(Component, int, int) stores the click point as a client property on the invoker
 * and on the popup. It then creates an ActionContext for the target component and fills the popup
 * through SubMenu.addItems with mnemonics suppressed. The static activePopup tracks the popup
 * being shown, and a shared ancestor listener on the target hides it once that component leaves
 * its hierarchy. An action and a component must both be set before showing, because getAction and
 * getTargetComponent require non-null values.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.tooltip.TooltipManager;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class ContextMenu extends JPopupMenu {
  /**
   * One instance is shared by every popup, so the listener added in show is the same object that
   * hideAndDetach removes.
   */
  @NotNull
  private static final AncestorCloseListener ancestorListener = new AncestorCloseListener();
  /**
   * Set in show and cleared on close; because it is static, only the most recently shown popup is
   * tracked.
   */
  @Nullable2
  private static ContextMenu activePopup;
  @Nullable2
  private ActionGroup action;
  @Nullable2
  private JComponent component;

  @NotNull
  public static ContextMenu create() {
    return new ContextMenu();
  }

  public ContextMenu() {
    super();
    this.addPopupMenuListener(new PopupCloseListener());
  }

  public ContextMenu(@NotNull ActionGroup action, @NotNull JComponent component) {
    super();
    // Both setters return this, so they chain.
    this.setAction(action).setComponent(component);
    this.addPopupMenuListener(new PopupCloseListener());
  }

  @NotNull
  public ActionGroup getAction() {
    ActionGroup group = Preconditions2.requireNonNull(this.action);
    if (group == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return group;
    }
  }

  @NotNull
  public ContextMenu setAction(@NotNull ActionGroup action) {
    this.action = action;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return this;
    }
  }

  @NotNull
  public ContextMenu withItems(@NotNull AppAction... action) {
    // Replaces any earlier group with a new ActionGroup that wraps the given actions.
    ContextMenu menu = this.setAction(new ActionGroup(action));
    if (menu == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return menu;
    }
  }

  @NotNull
  public JComponent getTargetComponent() {
    JComponent target = Preconditions2.requireNonNull(this.component);
    if (target == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return target;
    }
  }

  @NotNull
  public ContextMenu setComponent(@Nullable2 JComponent component) {
    this.component = component;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return this;
    }
  }

  public void show(@NotNull MouseEvent event) {
    showFromMouse(event);
  }

  public void showFromMouse(@NotNull MouseEvent event) {
    this.show(event.getComponent(), event.getX(), event.getY());
  }

  @Override
  public void show(@NotNull Component invoker, int x, int y) {
    // Any visible tooltip is hidden before the popup opens.
    TooltipManager.getInstance().hide();
    activePopup = this;
    // This throws if no target component was set; the ancestor listener attached next is detached
    // again in hideAndDetach.
    JComponent comp = this.getTargetComponent();
    comp.addAncestorListener(ancestorListener);
    Point anchor = new Point(x, y);
    if (invoker instanceof JComponent) {
      ((JComponent) invoker).putClientProperty(MenuKeys.INVOKE_LOCATION, anchor);
    }

    // The same Point object is stored on both the invoker and the popup, so actions can read where
    // the menu was invoked.
    this.putClientProperty(MenuKeys.INVOKE_LOCATION, anchor);
    ActionContext ctx = new ActionContext(comp);
    // Items are rebuilt on every show and removed on close, so each opening reflects the actions'
    // state after prepare; true suppresses mnemonics.
    SubMenu.addItems(this.getAction(), ctx, this, this, true);
    super.show(invoker, x, y);
  }

  @Nullable2
  public static ContextMenu getActive() {
    return activePopup;
  }

  public static void hideActive() {
    if (activePopup != null) {
      // Hiding fires popupMenuWillBecomeInvisible, which runs hideAndDetach and clears
      // activePopup.
      activePopup.setVisible(false);
    }

  }

  private final class PopupCloseListener implements PopupMenuListener {
    final ContextMenu owner;

    private PopupCloseListener() {
      super();
      this.owner = ContextMenu.this;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
      this.hideAndDetach();
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent event) {
      this.hideAndDetach();
    }

    /**
     * Empties the popup, unhooks the shared listener from the target, and resets activePopup, so
     * the next show starts from nothing.
     */
    private void hideAndDetach() {
      this.owner.removeAll();
      this.owner.getTargetComponent().removeAncestorListener(ancestorListener);
      activePopup = null;
    }
  }

  private static final class AncestorCloseListener implements AncestorListener {
    @Override
    public void ancestorAdded(AncestorEvent event) {
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
      // Hiding is queued on the event thread rather than run inside the removal notification.
      EventQueue.invokeLater(ContextMenu::hideActive);
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }
  }
}
