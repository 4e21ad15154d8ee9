/*
 * A Swing color resource that holds two variants and answers each overridden Color query from one
 * of them. HiDpiSupport.isDark() makes the choice on every call: brightColor when it returns true,
 * darkColor otherwise. Because the check runs on each call, the same instance reports different
 * values after that flag changes, and no new object is needed. The one-argument constructor uses
 * one color for both variants.
 */
package com.alvero.ui;

import com.alvero.ui.style.HiDpiSupport;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

import javax.swing.plaf.ColorUIResource;

import org.jetbrains.annotations.NotNull;

public final class ThemeAwareColor extends ColorUIResource {
  @NotNull
  public final Color brightColor;

  @NotNull
  public final Color darkColor;

  public ThemeAwareColor(@NotNull Color c) {
    this(c, c);
  }

  public ThemeAwareColor(@NotNull Color brightColor, @NotNull Color darkColor) {
    // super(0) sets the inherited RGB value to 0. The overridden accessors never read it and take
    // their values from one of the two fields instead.
    super(0);
    this.brightColor = brightColor;
    this.darkColor = darkColor;
  }

  /** The variant the current theme shows. */
  @NotNull
  public Color getColor() {
    return HiDpiSupport.isDark() ? brightColor : darkColor;
  }

  @Override
  public int getRed() {
    // Each accessor checks isDark() on its own, so values read in separate calls come from
    // whichever variant is active at that moment.
    return HiDpiSupport.isDark() ? brightColor.getRed() : darkColor.getRed();
  }

  @Override
  public int getGreen() {
    return HiDpiSupport.isDark() ? brightColor.getGreen() : darkColor.getGreen();
  }

  @Override
  public int getBlue() {
    return HiDpiSupport.isDark() ? brightColor.getBlue() : darkColor.getBlue();
  }

  @Override
  public int getAlpha() {
    return HiDpiSupport.isDark() ? brightColor.getAlpha() : darkColor.getAlpha();
  }

  @Override
  public int getRGB() {
    return HiDpiSupport.isDark() ? brightColor.getRGB() : darkColor.getRGB();
  }

  @Override
  public Color brighter() {
    return HiDpiSupport.isDark() ? brightColor.brighter() : darkColor.brighter();
  }

  @Override
  public Color darker() {
    return HiDpiSupport.isDark() ? brightColor.darker() : darkColor.darker();
  }

  @Override
  public int hashCode() {
    // hashCode and equals also follow the active variant, so their results for the same instance
    // can change when the flag changes. equals compares that variant against obj.
    return HiDpiSupport.isDark() ? brightColor.hashCode() : darkColor.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return HiDpiSupport.isDark() ? brightColor.equals(obj) : darkColor.equals(obj);
  }

  @Override
  public String toString() {
    // Both variants are listed whatever the theme, but the hash shown follows the active one.
    return "Color2@" + Integer.toHexString(hashCode()) + "{bright=" + brightColor + " dark=" + darkColor + "}";
  }

  @Override
  public float[] getRGBComponents(float[] compArray) {
    // The array forms pass compArray straight to the chosen variant, which under Color's usual
    // rules fills it, or returns a new array when it is null.
    return HiDpiSupport.isDark() ? brightColor.getRGBComponents(compArray) : darkColor.getRGBComponents(compArray);
  }

  @Override
  public float[] getRGBColorComponents(float[] compArray) {
    return HiDpiSupport.isDark() ? brightColor.getRGBColorComponents(compArray) : darkColor.getRGBColorComponents(compArray);
  }

  @Override
  public float[] getComponents(float[] compArray) {
    return HiDpiSupport.isDark() ? brightColor.getComponents(compArray) : darkColor.getComponents(compArray);
  }

  @Override
  public float[] getColorComponents(float[] compArray) {
    return HiDpiSupport.isDark() ? brightColor.getColorComponents(compArray) : darkColor.getColorComponents(compArray);
  }

  @Override
  public float[] getComponents(ColorSpace cspace, float[] compArray) {
    return HiDpiSupport.isDark() ? brightColor.getComponents(cspace, compArray) : darkColor.getComponents(cspace, compArray);
  }

  @Override
  public float[] getColorComponents(ColorSpace cspace, float[] compArray) {
    return HiDpiSupport.isDark() ? brightColor.getColorComponents(cspace, compArray) : darkColor.getColorComponents(cspace, compArray);
  }

  @Override
  public ColorSpace getColorSpace() {
    return HiDpiSupport.isDark() ? brightColor.getColorSpace() : darkColor.getColorSpace();
  }

  @Override
  public synchronized PaintContext createContext(ColorModel cm,
                                                 Rectangle r,
                                                 Rectangle2D r2d,
                                                 AffineTransform xform,
                                                 RenderingHints hints) {
    // Painting uses the active variant's PaintContext, so a fill made after the flag changes comes
    // out in the other color.
    return HiDpiSupport.isDark()
           ? brightColor.createContext(cm, r, r2d, xform, hints)
           : darkColor.createContext(cm, r, r2d, xform, hints);
  }

  @Override
  public int getTransparency() {
    return HiDpiSupport.isDark() ? brightColor.getTransparency() : darkColor.getTransparency();
  }

  @NotNull
  public SwitchableColor toColorPair() {
    // Each call makes a new SwitchableColor and passes it both fields, brightColor first.
    return new SwitchableColor(brightColor, darkColor);
  }
}
