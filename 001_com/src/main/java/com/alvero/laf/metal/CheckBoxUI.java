/*
 * Check-box UI delegate built on the radio-button delegate. It reuses the inherited painting,
 * swaps in the theme's check icon once defaults are installed, and paints no focus indicator.
 */
package com.alvero.laf.metal;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jetbrains.annotations.NotNull;

public final class CheckBoxUI extends RadioButtonUi{
  private CheckBoxUI(@NotNull AbstractButton button){
    super(button);

    if(button==null) throw new IllegalArgumentException("Parameter 1 must not be null");
  }

  /**
   * The constructor is private, so instances come only from here. A component that is not an
   * AbstractButton fails the cast.
   */
  public static ComponentUI createUI(@NotNull JComponent c){
    if(c==null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return new CheckBoxUI((AbstractButton)c);
  }

  public String getPropertyPrefix(){
    return "CheckBox.";
  }

  public void installDefaults(@NotNull AbstractButton b){
    if(b==null) throw new IllegalArgumentException("Parameter 1 must not be null");

    super.installDefaults(b);

    // Assigned after super.installDefaults, so this icon wins over any value set there.
    icon = Theme.colorScheme.checkIcon;
  }

  /**
   * Left empty so that no focus outline is drawn.
   */
  protected void paintFocus(Graphics g,AbstractButton b,Rectangle viewRect,Rectangle textRect,Rectangle iconRect){
    // Empty
  }
}
