/*
 * Paints a 9x9 square icon. The interior is filled with the component's background, the outline
 * comes from Theme.iconColors, and a cross of two mark lines is drawn through the center.
 */
package com.alvero.laf.metal;

import com.alvero.laf.metal.Theme.IconColors;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public final class PlusIcon implements Icon, UIResource{
  public void paintIcon(@NotNull Component c, @NotNull Graphics g, int x, int y){
    if(c==null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if(g==null) throw new IllegalArgumentException("Parameter 2 must not be null");

    g.setColor(c.getBackground());
    // The 7x7 interior at offset 1 sits inside the 9-pixel outline drawn by drawRect of size 8.
    g.fillRect(x + 1,y + 1,7,7);

    IconColors iconColors = Theme.iconColors;

    g.setColor(iconColors.outlineColor);
    g.drawRect(x,y,8,8);

    g.setColor(iconColors.markColor);
    // The vertical line at column 4 and the horizontal line at row 4 each span pixels 2 to 6,
    // crossing at the box center.
    g.drawLine(x + 4,y + 2,x + 4,y + 6);
    g.drawLine(x + 2,y + 4,x + 6,y + 4);
  }

  public int getIconWidth(){
    return 9;
  }

  public int getIconHeight(){
    return 9;
  }
}
