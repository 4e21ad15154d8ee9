/*
 * Renders a chart component off screen into an 800x200 PNG file. write temporarily swaps the
 * component's model for a copy collapsed to one point, resizes and validates the component, paints
 * it onto a white image, then restores the original model and size before the file is written.
 * Checked exceptions from any step are rethrown unchecked.
 */
package com.alvero.ae.treetable;

import com.alvero.ae.chart.ChartConfig;
import com.alvero.ae.chart.Range;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.RangeUtils;
import com.alvero.ae.chart.SampleRef;
import com.alvero.ae.chart.SampleView;
import com.alvero.annotations.NotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

public final class ChartImageExporter
{
  /**
   * One size is used both for the component and for the image, so the painted chart fills the
   * image exactly.
   */
  private static final int IMAGE_WIDTH = 800;
  private static final int IMAGE_HEIGHT = 200;
  @NotNull
  private final SampleView<?> component;
  @NotNull
  private final File outputFile;

  public ChartImageExporter(@NotNull SampleView<?> component, @NotNull File outputFile)
  {
    this.component = component;
    this.outputFile = outputFile;
  }

  /**
   * Delegates to write and does no other work.
   */
  public void export() {
    write();
  }

  public void write() {
    try {
      Dimension originalSize = this.component.getSize();
      ChartConfig originalModel = this.component.getModel();
      Range anchor = originalModel.getAnchor();
      // A zero-width range at the anchor's lower bound; for example, an anchor of [100, 500]
      // becomes [100, 100].
      Range point = Range.of(anchor.getLower(), anchor.getLower());
      // Ticks are rebuilt for the point range, and the interval and window are cleared so that
      // nothing from the on-screen view is drawn.
      ChartConfig newModel = originalModel.build()
        .setAnchor(point)
        .setTicks(RangeUtils.buildTicks(originalModel.getAxis(), point))
        .setRange(Interval.empty())
        .setWindow((SampleRef) null);
      this.component.setModel(newModel);
      this.component.setSize(IMAGE_WIDTH, IMAGE_HEIGHT);
      // Lays the component out at the new size so that paint uses the 800x200 bounds rather than
      // the on-screen ones.
      this.component.validate();

      BufferedImage image = ExportDialogs.createImage(IMAGE_WIDTH, IMAGE_HEIGHT);
      Graphics2D g = image.createGraphics();
      // Filling with white first keeps any area the component leaves unpainted from being
      // transparent in the PNG.
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      this.component.paint(g);
      g.dispose();

      // The model and size are restored before the file is opened, so a failure while writing the
      // PNG leaves the component as it was on screen.
      this.component.setModel(originalModel);
      this.component.setSize(originalSize);

      BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(this.outputFile)); 
      // The finally block closes the stream even when ImageIO.write throws.
      try { ImageIO.write(image, "png", os); }
      finally
      {
        os.close(); }
    } catch (Throwable e) {
      // The returned value is never used; the throw statement only tells the compiler that this
      // branch ends.
      throw sneakyThrow(e);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
