/*
 * Renders a Renderable into a PNG file, keeping only the bottom band whose height is its
 * geometry's reserved height. exportPng opens a buffered file stream that try-with-resources
 * closes, and writePng sizes an opaque image to the full width by the reserved height, paints into
 * it through EdtUtils.runOnEdtOrNow, and encodes it with ImageIO.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;
import com.alvero.ui.render.Renderable;
import com.alvero.util.EdtUtils;
import lombok.SneakyThrows;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class ImageExporter {

  @SneakyThrows
  public static void exportPng(@NotNull Renderable<?> renderable, @NotNull File file) {
    if (renderable == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (file == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
      writePng(renderable, os);
    }
  }

  @SneakyThrows
  private static void writePng(@NotNull Renderable<?> renderable, @NotNull OutputStream outputStream) {
    if (renderable == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (outputStream == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    final Dimension size = renderable.getSize();
    // the image covers only the reserved height at the bottom
    final int reservedHeight = renderable.getGeometry().getReservedHeight();
    // A zero width or zero reserved height fails the positivity checks in createImage.
    final BufferedImage bufferedImage = ExportDialogs.createImage(size.width, reservedHeight);
    final Graphics graphics = bufferedImage.createGraphics();
    EdtUtils.runOnEdtOrNow(() -> {
      // Shifting the graphics up by topClipPosition maps the band's top to image row 0; e.g.
      // height 500 with 120 reserved gives 380, so component rows 380 to 499 fill the 120-pixel
      // image, and the clip keeps painting inside that band.
      final int topClipPosition = size.height - reservedHeight;
      graphics.translate(0, -topClipPosition);
      graphics.setClip(0, topClipPosition, size.width, reservedHeight);
      renderable.paint(graphics);
    });
    graphics.dispose();
    ImageIO.write(bufferedImage, "png", outputStream);
  }
}
