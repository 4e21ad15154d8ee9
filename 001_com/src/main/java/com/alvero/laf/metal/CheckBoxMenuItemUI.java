/*
 * Swing UI delegate for check-box menu items. It adds its own property prefix to the inherited
 * menu-item behavior.
 */
package com.alvero.laf.metal;

import com.alvero.ae.ai.button.BasicMenuItemUi;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

import org.jetbrains.annotations.NotNull;

public final class CheckBoxMenuItemUI extends BasicMenuItemUi{
  /**
   * Swing calls this factory once per component. A component that is not a JMenuItem fails the
   * cast with ClassCastException.
   */
  public static ComponentUI createUI(@NotNull JComponent c){
    if(c==null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return new CheckBoxMenuItemUI((JMenuItem)c);
  }

  public CheckBoxMenuItemUI(@NotNull JMenuItem item){
    super(item);

    if(item==null) throw new IllegalArgumentException("Parameter 1 must not be null");
  }

  protected String getPropertyPrefix(){
    return "CheckBoxMenuItem";
  }
}
