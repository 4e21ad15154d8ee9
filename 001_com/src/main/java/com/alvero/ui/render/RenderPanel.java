package com.alvero.ui.render;

import com.alvero.ae.treetable.Palette;
import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/** A rendered view that the export action writes as a PNG image, described by its palette. */
public abstract class RenderPanel<T> extends JComponent implements Renderable<T> {
  /**
   * Must not return null; the export action describes the image with it.
   */
  public abstract @NotNull Palette getPalette();
}
