/*
 * Rectangle whose with-setters change this instance and return it, so calls can chain and the
 * result can be used directly as a Rectangle.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public final class RectangleBuilder extends Rectangle {

  @NotNull
  static public RectangleBuilder create() {
    // Starts at 0,0 with zero size, as new Rectangle() does.
    return new RectangleBuilder();
  }

  public RectangleBuilder() {
  }

  public RectangleBuilder(@NotNull Rectangle r) {
    super(r);
  }

  public RectangleBuilder(int x, int y, int width, int height) {
    super(x, y, width, height);
  }

  public RectangleBuilder(int width, int height) {
    super(width, height);
  }

  public RectangleBuilder(@NotNull Point point, @NotNull Dimension size) {
    super(point, size);
  }

  public RectangleBuilder(@NotNull Point point) {
    super(point);
  }

  public RectangleBuilder(@NotNull Dimension size) {
    super(size);
  }

  @NotNull
  public RectangleBuilder withX(int x) {
    // Changes this instance in place rather than copying it, so create().withX(5).withWidth(10)
    // leaves one rectangle at x 5, y 0, width 10, height 0.
    this.x = x;
    return this;
  }

  @NotNull
  public RectangleBuilder withY(int y) {
    this.y = y;
    return this;
  }

  @NotNull
  public RectangleBuilder withWidth(int width) {
    this.width = width;
    return this;
  }

  @NotNull
  public RectangleBuilder withHeight(int height) {
    this.height = height;
    return this;
  }
}
