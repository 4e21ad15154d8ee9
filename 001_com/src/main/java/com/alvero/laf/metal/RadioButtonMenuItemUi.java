/*
 * Supplies the UI for radio button menu items: createUI wraps each component in a new instance,
 * and the only behavior it adds to BasicMenuItemUi is the "RadioButtonMenuItem" property prefix.
 */
package com.alvero.laf.metal;

import com.alvero.ae.ai.button.BasicMenuItemUi;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

import org.jetbrains.annotations.NotNull;

public final class RadioButtonMenuItemUi extends BasicMenuItemUi {
  public static ComponentUI createUI(@NotNull final JComponent c) {
    return new RadioButtonMenuItemUi((JMenuItem)c);
  }

  public RadioButtonMenuItemUi(@NotNull final JMenuItem b) {
    super(b);
  }

  @Override
  protected String getPropertyPrefix() {
    return "RadioButtonMenuItem";
  }
}
