/*
 * Paints a 15x15 rounded box, which is filled and outlined, and optionally draws a check polyline
 * centered inside it. Colors come from the button's RadioButtonUi when it has one, and from the
 * theme scheme otherwise. A disabled component overrides the border and check colors. The check's
 * size is derived from the largest polyline coordinates and cached in static fields that all
 * instances share.
 */
package com.alvero.laf.metal;

import com.alvero.laf.metal.Theme.ColorScheme;
import com.alvero.util2.MathUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public class CheckMarkIcon implements Icon, UIResource{
  /**
   * Fixed at construction. paintIcon draws the check from this flag alone, not from the button's
   * selected state.
   */
  private final boolean checked;

  /**
   * Polyline points relative to the check's top-left corner: (0,2) down to (3,5), then up to
   * (7,0).
   */
  @NotNull
  private static final int [] checkXs = {0,3,7};

  @NotNull
  private static final int [] checkYs = {2,5,0};

  /**
   * Lazily computed check size shared by all instances; -1 means it has not been computed yet.
   */
  private static int cachedCheckWidth = -1;
  private static int cachedCheckHeight = -1;

  public CheckMarkIcon(boolean checked){
    this.checked = checked;
  }

  public void paintIcon(@NotNull Component c, @NotNull Graphics _g, int x, int y){
    if(c==null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if(_g==null) throw new IllegalArgumentException("Parameter 2 must not be null");

    GraphicsContext g = new GraphicsContext(_g);

    ColorScheme colorScheme = Theme.colorScheme;

    int w = getIconWidth();

    g.translate(x,y);
    try{
      g.enableAntialiasing();

      Color fillColor,borderColor,checkColor;

      // The component is cast to AbstractButton, so any other component throws ClassCastException
      // here.
      ButtonUI ui = ((AbstractButton)c).getUI();

      if(ui instanceof RadioButtonUi){
        RadioButtonUi ui2 = (RadioButtonUi)ui;

        fillColor = ui2.getFillColor();
        borderColor = ui2.getBorderColor();
        checkColor = ui2.getCheckColor();
      }else{
        fillColor = colorScheme.iconFill;
        borderColor = colorScheme.iconBorder;
        checkColor = colorScheme.iconCheck;
      }

      // Only the border and check colors change when disabled; the fill keeps the color chosen
      // above.
      if(!c.isEnabled()){
        borderColor = colorScheme.disabledIconBorder;
        checkColor = colorScheme.disabledIconCheck;
      }

      g.setColor(fillColor);
      // Both sides use the width, which works because the height is also 15. The border is one
      // pixel smaller because drawRoundRect covers width+1 pixels.
      g.fillRoundRect(0,0,w,w,4,4);

      g.setColor(borderColor);
      g.drawRoundRect(0,0,w-1,w-1,4,4);

      if(checked){
        g.setColor(checkColor);

        g.setStroke(colorScheme.checkStroke);

        // Center the check mark inside the icon
        int x3 = MathUtils.round((getIconWidth() - getCheckWidth())/ 2d);
        // With a check 8 wide and 6 high, this gives (15-8)/2 = 3.5 and (15-6)/2 = 4.5, each then
        // rounded by MathUtils.round.
        int y3 = MathUtils.round((getIconHeight() - getCheckHeight())/ 2d);

        g.translate(x3,y3);
        try{
          g.drawPolyline(checkXs,checkYs,checkXs.length);
        }finally{
          // Undone in a finally block so that the outer translate(-x,-y) restores the caller's
          // original origin.
          g.translate(-x3,-y3);
        }
      }
    }finally{
      g.translate(-x,-y);

      g.dispose();
    }
  }

  private int maxValue(@NotNull int [] items){
    if(items==null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Starting at 0 means an empty array, or one holding only negative values, yields 0.
    int result = 0;

    for(int value : items){
      result = Math.max(value,result);
    }

    return result;
  }

  private int getCheckWidth(){
    if(cachedCheckWidth<0){
      int n = maxValue(checkXs);

      // Adding 1 turns the largest coordinate into a pixel count: a maximum x of 7 gives a width
      // of 8.
      cachedCheckWidth = n + 1;
    }

    return cachedCheckWidth;
  }

  private int getCheckHeight(){
    if(cachedCheckHeight<0){
      int n = maxValue(checkYs);

      // A maximum y of 5 gives a height of 6.
      cachedCheckHeight = n + 1;
    }

    return cachedCheckHeight;
  }

  public int getIconWidth(){
    return 15;
  }

  public int getIconHeight(){
    return 15;
  }
}
