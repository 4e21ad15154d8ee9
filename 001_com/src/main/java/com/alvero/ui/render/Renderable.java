package com.alvero.ui.render;

import com.alvero.annotations.NotNull;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A view that paints itself into an image (see {@code ImageExporter.exportPng}): only the band of
 * {@link Geometry#getReservedHeight()} at its bottom goes into the image.
 */
public interface Renderable<T> {
  @NotNull Dimension getSize();

  @NotNull Geometry getGeometry();

  /**
   * Paints the whole view; the exported image keeps only the bottom band of getReservedHeight.
   */
  void paint(@NotNull Graphics graphics);

  interface Geometry {
    /** Height of the band at the bottom of the view that holds the rendered content. */
    int getReservedHeight();
  }
}
