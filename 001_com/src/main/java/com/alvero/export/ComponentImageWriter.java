/*
 * Renders a timeline pane into an 800x200 PNG file. writePng swaps the pane's model for a copy and
 * resizes the pane. The copy has a zero-length time window at the old start, ticks recomputed for
 * that window, an empty view range and no sample filter. The pane is then painted onto a white
 * image. The original model and size are put back before the image is encoded to outputFile. The
 * pane is changed and restored within one call, so other use of the pane should not overlap it.
 */
package com.alvero.export;

import com.alvero.chart.PlotBuilder;
import com.alvero.chart.SampleCursor;
import com.alvero.chart.SampleTimelinePane;
import com.alvero.chart.TickUtils;
import com.alvero.chart.TimeRange;
import com.alvero.chart.ValueRange;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * Writes image to file
 */
public final class ComponentImageWriter {
  // const

  private static final int IMAGE_WIDTH = 800;
  private static final int IMAGE_HEIGHT = 200;

  // data

  @NotNull
  private final SampleTimelinePane<?> panel;
  /** never <code>null</code> */
  @NotNull
  private final File outputFile;

  @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
  public ComponentImageWriter(@NotNull SampleTimelinePane<?> panel, @NotNull File outputFile) {
    if (panel == null) throw new IllegalArgumentException();
    if (outputFile == null) throw new IllegalArgumentException();

    this.panel = panel;
    this.outputFile = outputFile;
  }

  @SneakyThrows
  public void writePng() {
    final Dimension oldSize = panel.getSize();
    final PlotBuilder<?> oldModel = panel.getModel();

    // render with a zero-width time window, an empty view range and no sample filter,
    // then restore the original model and size

    final TimeRange oldRange = oldModel.getWindow();
    // Both ends are the old start, so a window of 1000..5000 becomes 1000..1000.
    final TimeRange zeroRange = TimeRange.of(oldRange.getStart(), oldRange.getStart());
    PlotBuilder<?> patchedModel = oldModel.build()
      .setWindow(zeroRange)
      .setMajorTicks(TickUtils.computeTicks(oldModel.getSampleSet(), zeroRange))
      .setViewRange(ValueRange.empty())
      .setSampleFilter((SampleCursor) null);

    //noinspection unchecked
    ((SampleTimelinePane) panel).setModel(patchedModel);
    // validate lays the pane out at the new size before paint, so the drawing fills 800x200 rather
    // than the old bounds.
    panel.setSize(IMAGE_WIDTH, IMAGE_HEIGHT);
    panel.validate();

    final BufferedImage image = ExportHelper.createImage(IMAGE_WIDTH, IMAGE_HEIGHT);
    final Graphics2D g = image.createGraphics();
    // The white fill gives the PNG an opaque background wherever the pane paints nothing.
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    panel.paint(g);
    g.dispose();

    //noinspection unchecked
    ((SampleTimelinePane) panel).setModel(oldModel);
    panel.setSize(oldSize);

    // try-with-resources closes the stream, which flushes the buffered bytes; an IOException
    // escapes unchecked through SneakyThrows.
    try (BufferedOutputStream o = new BufferedOutputStream(new FileOutputStream(outputFile))) {
      ImageIO.write(image, "png", o);
    }
  }
}
