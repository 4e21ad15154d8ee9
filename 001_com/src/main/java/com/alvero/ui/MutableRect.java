/*
 * A java.awt.Rectangle subclass whose with-methods each assign one field in place and return the
 * same instance, so several changes can be chained on one object. The constructors only pass their
 * arguments on to the matching Rectangle constructors.
 */
package com.alvero.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public final class MutableRect extends Rectangle {
  public static @NotNull MutableRect newEmpty() {
    return new MutableRect();
  }

  public MutableRect() {
  }

  public MutableRect(@NotNull Rectangle r) {
    super(r);
  }

  public MutableRect(int x, int y, int width, int height) {
    super(x, y, width, height);
  }

  public MutableRect(int width, int height) {
    super(width, height);
  }

  public MutableRect(@NotNull Point p, @NotNull Dimension d) {
    super(p, d);
  }

  public MutableRect(@NotNull Point p) {
    super(p);
  }

  public MutableRect(@NotNull Dimension d) {
    super(d);
  }

  /**
   * This changes the receiver itself rather than a copy, so every holder of the same reference
   * sees the new value.
   */
  public @NotNull MutableRect withX(int x) {
    this.x = x;
    return this;
  }

  public @NotNull MutableRect withY(int y) {
    this.y = y;
    return this;
  }

  public @NotNull MutableRect withWidth(int width) {
    this.width = width;
    return this;
  }

  public @NotNull MutableRect withHeight(int height) {
    this.height = height;
    return this;
  }
}
