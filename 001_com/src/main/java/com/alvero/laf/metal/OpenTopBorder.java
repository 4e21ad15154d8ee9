/*
 * Border that draws top, left and right lines in the theme border color and leaves the bottom
 * open. Its insets match the drawing: 1 pixel on three sides and 0 at the bottom.
 */
package com.alvero.laf.metal;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public final class OpenTopBorder implements Border, UIResource{
  @NotNull
  private static final Insets borderInsets = new Insets(1,1,0,1);

  public void paintBorder(@NotNull Component c, @NotNull Graphics g, int x, int y, int width, int height){
    if(c==null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if(g==null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // The wrapper is disposed in the finally block even if drawing throws.
    GraphicsContext gc = new GraphicsContext(g);
    try{
      gc.setColor(Theme.borderScheme.borderLineColor);

      // Top
      gc.drawLine(x,y,x + width - 1,y);

      // Left
      gc.drawLine(x,y,x,y + height - 1);

      // Right
      gc.drawLine(x + width - 1,y,x + width - 1,y + height - 1);
    }finally{
      gc.dispose();
    }
  }

  public boolean isBorderOpaque(){
    return true;
  }

  public Insets getBorderInsets(Component c){
    return borderInsets;
  }
}
