/*
 * A check-box menu item bound to a CHECK-type AppAction. Swing's own action setup is extended
 * through MenuUtils.configureButton, which copies the selection, tooltip and mnemonic index. Its
 * listener keeps the selection in step with the action's "ykChecked" property and passes every
 * other property to PlainMenuItem.ItemPropertyListener.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.action.AppAction.ActionType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

final class CheckMenuItem extends JCheckBoxMenuItem {
  /**
   * When true, the setMnemonic override drops every call, and configureButton skips the displayed
   * mnemonic index.
   */
  private final boolean noMnemonic;

  public CheckMenuItem(@NotNull AppAction action, boolean noMnemonic) {
    // Must be assigned before setAction, because Swing's setAction calls
    // configurePropertiesFromAction and setMnemonic, and both read this flag.
    this.noMnemonic = noMnemonic;
    // Rejects actions of any other type; PlainMenuItem and RadioMenuItem make the same check for
    // their own types.
    Preconditions2.requireEqual(action.getType(), ActionType.CHECK);
    setAction(action);
  }

  @Override
  public void setMnemonic(int mnemonic) {
    if (noMnemonic) {
      return;
    }

    super.setMnemonic(mnemonic);
  }

  @Override
  protected void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    MenuUtils.configureButton(this, (AppAction) a, noMnemonic);
  }

  @Override
  @NotNull
  protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
    // Swing registers this listener on the action, so later changes to the action reach the item
    // through it.
    return new CheckItemListener(this);
  }

  private static final class CheckItemListener extends PlainMenuItem.ItemPropertyListener {
    public CheckItemListener(CheckMenuItem item) {
      super(item);
    }

    @Override
    public void propertyChange(@NotNull PropertyChangeEvent event) {
      String propertyName = event.getPropertyName();
      AppAction action;
      // The checked state arrives as the event's Boolean new value.
      if ("ykChecked".equals(propertyName)) {
        CheckMenuItem item = (CheckMenuItem) this.item.get();
        // The item is held weakly, so once it has been collected the listener removes itself from
        // the action instead of updating nothing.
        if (item == null) {
          action = (AppAction) event.getSource();
          action.removePropertyChangeListener(this);
          return;
        }

        item.setSelected((Boolean) event.getNewValue());
      } else {
        super.propertyChange(event);
      }
    }
  }
}
