/*
 * A JMenu for an ActionGroup whose items are built each time the menu is selected. The static
 * addItems does the building for both submenus and ContextMenu. It flattens the group through
 * MenuUtils.collectItems and turns each entry into a nested SubMenu, a separator, an
 * action-supplied component, or a plain, check or radio item. Without the Mac screen menu bar,
 * items are discarded on deselect or cancel. With it, they stay while the menu is closed and are
 * cleared just before the next rebuild.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ae.action.AppAction.ActionType;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public final class SubMenu extends JMenu {
  private final boolean noMnemonic;

  public SubMenu(@NotNull ActionGroup action, boolean noMnemonic) {
    super();
    // Set before setAction, which calls setMnemonic and configurePropertiesFromAction.
    this.noMnemonic = noMnemonic;
    setAction(action);
    addMenuListener(new MenuSelectionListener());
  }

  private static boolean isScreenMenuBarEnabled() {
    return Platform.getInstance().isMac() && SystemProperties.getBoolean("apple.laf.useScreenMenuBar",
                                                                         false);
  }

  @Override
  protected void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    MenuUtils.configureButton(this, (AppAction) a, noMnemonic);
  }

  @Override
  public void setMnemonic(int mnemonic) {
    if (noMnemonic) {
      return;
    }

    super.setMnemonic(mnemonic);
  }

  /**
   * target receives the items, while peer provides addSeparator. ContextMenu passes itself for
   * both; a submenu passes itself and its popup menu.
   */
  static void addItems(@NotNull ActionGroup action, @NotNull ActionContext context, @NotNull JComponent target, @NotNull JPopupMenu peer, boolean noMnemonic) {
    for (AppAction subItem : MenuUtils.collectItems(action, context)) {
      if (subItem instanceof ActionGroup) {
        // Nested groups reaching here are POPUP groups kept whole by collectItems; their children
        // are built only when that submenu is selected.
        target.add(new SubMenu((ActionGroup) subItem, noMnemonic));
        continue;
      }

      if (subItem.getType() == ActionType.SEPARATOR) {
        peer.addSeparator();
        // The separator just added is the peer's last component; it is registered under the
        // action's name, which may be empty.
        int last = peer.getComponentCount() - 1;
        JSeparator sep = (JSeparator) peer.getComponent(last);
        AppAction.registry.register(sep, subItem.getName());
        continue;
      }

      JComponent item;
      // Actions that supply their own component are added as is and given it as their peer,
      // bypassing the type dispatch below.
      if (subItem instanceof ComponentSource) {
        item = ((ComponentSource) subItem).createComponent();
        subItem.setPeer(item);
        target.add(item);
        continue;
      }

      ActionType type = subItem.getType();
      if (type == ActionType.PLAIN) {
        item = new PlainMenuItem(subItem, context, noMnemonic);
      } else if (type == ActionType.CHECK) {
        item = new CheckMenuItem(subItem, noMnemonic);
      } else if (type == ActionType.RADIO) {
        item = new RadioMenuItem(subItem, noMnemonic);
      } else {
        // Any type other than PLAIN, CHECK or RADIO throws, after earlier items have already been
        // added.
        throw new UnexpectedValueException(type);
      }

      target.add(item);
    }
  }

  @Override
  @NotNull
  protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
    return new PlainMenuItem.ItemPropertyListener(this);
  }

  private final class MenuSelectionListener implements MenuListener {
    final SubMenu owner;

    private MenuSelectionListener() {
      super();
      owner = SubMenu.this;
    }

    @Override
    public void menuSelected(MenuEvent event) {
      // With the screen menu bar, items from the previous opening are still present, so they are
      // cleared before rebuilding.
      if (isScreenMenuBarEnabled()) {
        owner.removeAll();
      }

      // The context is derived from the menu component that fired the event, not from the menu's
      // owner.
      addItems((ActionGroup) owner.getAction(), ActionContexts.forComponent((Component) event.getSource()), owner, owner.getPopupMenu(), noMnemonic);
    }

    @Override
    public void menuDeselected(MenuEvent event) {
      // Items are kept while the screen menu bar is in use; menuSelected clears them instead.
      if (isScreenMenuBarEnabled()) {
        Utils.noOp();
      } else {
        owner.removeAll();
      }
    }

    @Override
    public void menuCanceled(MenuEvent event) {
      if (isScreenMenuBarEnabled()) {
        Utils.noOp();
      } else {
        owner.removeAll();
      }
    }
  }
}
