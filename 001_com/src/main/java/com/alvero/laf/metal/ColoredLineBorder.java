/*
 * Subclass of ColoredBorder that marks itself with UIResource, so Swing treats the border as one
 * set by the look and feel. Both constructors pass their arguments straight to the superclass.
 */
package com.alvero.laf.metal;

import java.awt.Color;

import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public final class ColoredLineBorder extends ColoredBorder implements UIResource{
  public ColoredLineBorder(@NotNull Color color){
    super(color);

    if(color==null) throw new IllegalArgumentException("Parameter 1 must not be null");
  }

  public ColoredLineBorder(@NotNull Color color,int top,int left,int bottom,int right){
    super(color,top,left,bottom,right);

    if(color==null) throw new IllegalArgumentException("Parameter 1 must not be null");
  }
}
