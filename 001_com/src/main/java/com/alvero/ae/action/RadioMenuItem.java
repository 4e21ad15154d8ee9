/*
 * A radio-button menu item bound to a RADIO-type AppAction. Swing's own action setup is extended
 * through MenuUtils.configureButton, which copies the selection, tooltip and mnemonic index. Its
 * listener mirrors the action's "ykChecked" property into the selection and passes every other
 * property to PlainMenuItem.ItemPropertyListener.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.action.AppAction.ActionType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

final class RadioMenuItem extends JRadioButtonMenuItem {
  /**
   * When true, setMnemonic ignores every call, and configureButton skips the displayed mnemonic
   * index.
   */
  private final boolean noMnemonic;

  public RadioMenuItem(@NotNull AppAction action, boolean noMnemonic) {
    // Assigned before setAction, because setAction triggers configurePropertiesFromAction and
    // setMnemonic, which both read this flag.
    this.noMnemonic = noMnemonic;
    Preconditions2.requireEqual(action.getType(), ActionType.RADIO);
    this.setAction(action);
  }

  @Override
  public void setMnemonic(int mnemonic) {
    if (this.noMnemonic) {
      return;
    }

    super.setMnemonic(mnemonic);
  }

  @Override
  protected void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    MenuUtils.configureButton(this, (AppAction) a, this.noMnemonic);
  }

  @Override
  @NotNull
  protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
    // Swing attaches this listener to the action so that later property changes reach the item.
    return new RadioItemListener(this);
  }

  private static final class RadioItemListener extends PlainMenuItem.ItemPropertyListener {
    public RadioItemListener(RadioMenuItem item) {
      super(item);
    }

    @Override
    public void propertyChange(@NotNull PropertyChangeEvent event) {
      String propertyName = event.getPropertyName();
      AppAction action;
      // The checked state arrives as the event's Boolean new value and sets the selection
      // directly.
      if ("ykChecked".equals(propertyName)) {
        RadioMenuItem item = (RadioMenuItem) this.item.get();
        // The item is held weakly; once it has been collected, the listener unregisters itself
        // from the action.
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
