/*
 * Draws a soft drop shadow around one child component, which doLayout insets by shadowSize on
 * every side. The shadow comes from eight static images that are rendered on first paint and
 * shared by all panels. Each image is a rounded, shadow-coloured box blurred horizontally and then
 * vertically. The box is shifted so that a corner or a straight stretch of edge falls inside the
 * image. paintComponent draws the four corners and tiles the edge images along the sides. When
 * blurring is disabled or fails, the box is filled gray without blur.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.ui.laf.paint.Palette;
import com.alvero.util2.MathUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;

import javax.swing.JComponent;

public class ShadowPanel extends JComponent {
  private static final int shadowSize = Scale.scale(2.0);
  @NotNull private static final ConvolveOp horizontalBlur = new ConvolveOp(ComponentUtils.blurKernel(shadowSize, true));
  @NotNull private static final ConvolveOp verticalBlur = new ConvolveOp(ComponentUtils.blurKernel(shadowSize, false));
  /**
   * The box is ten times shadowSize, larger than the image (four times shadowSize), so only part
   * of it lands in each image. With shadowSize 2 that is a 20-pixel box in an 8x8 image.
   */
  private static final int boxSize = 5 * 2 * shadowSize;
  private static BufferedImage cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight,
    edgeTop, edgeLeft, edgeBottom, edgeRight;

  private @Nullable JComponent content;

  public ShadowPanel(@Nullable JComponent content) {
    setContent(content);
  }

  public final int getShadowSize() {
    return shadowSize;
  }

  @Nullable
  public JComponent getContent() {
    return content;
  }

  public final void setContent(@Nullable JComponent content) {
    // Removing the previous child first keeps at most one child for doLayout to place.
    if (this.content != null)
      remove(this.content);
    if (content != null)
      add(content);
    this.content = content;
  }

  @Override
  public void doLayout() {
    if (content != null) {
      content.setBounds(shadowSize, shadowSize, getWidth() - 2 * shadowSize, getHeight() - 2 * shadowSize);
    }
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = content != null ? content.getPreferredSize() : new Dimension(0, 0);
    // Adds a shadowSize border on each side; with no content the result is 2*shadowSize square,
    // e.g. 4x4 for shadowSize 2.
    size.width += shadowSize * 2;
    size.height += shadowSize * 2;
    return size;
  }

  @NotNull
  private static BufferedImage renderCorner(int dx, int dy) {
    BufferedImage image = ImageUtils.createImage(shadowSize * 4, shadowSize * 4);
    GraphicsContext g = new GraphicsContext(image.createGraphics());
    try {
      g.enableAntialiasing();
      g.setColor(Palette.Shadow.SHADOW);
      // dx and dy pick the part of the box that shows. Positive offsets leave blur room above or
      // to the left. Negative offsets bring the box's bottom or right edge into the image.
      g.fillRoundRect(dx, dy, boxSize, boxSize, 2 * shadowSize, 2 * shadowSize);

      if (RenderSupport.shouldUseFallback()) {
        fillFallbackCorner(g, dx, dy);
        // The fallback returns the unblurred image with gray drawn over the shadow box.
        return image;
      }

      try {
        // ConvolveOp.filter with a null destination creates a new image for each pass.
        BufferedImage blurredImage = horizontalBlur.filter(image, null);
        blurredImage = verticalBlur.filter(blurredImage, null);
        return blurredImage;
      } catch (ImagingOpException e) {
        RenderSupport.logFailure(e);
        fillFallbackCorner(g, dx, dy);
      }
      return image;
    } finally {
      g.dispose();
    }
  }

  private static void fillFallbackCorner(@NotNull GraphicsContext g, int dx, int dy) {
    g.setColor(Color.GRAY);
    g.fillRoundRect(dx, dy, boxSize, boxSize, 2 * shadowSize, 2 * shadowSize);
  }

  private void createImages() {
    if (cornerTopLeft != null)
      return;
    cornerTopLeft = renderCorner(2 * shadowSize, 2 * shadowSize);
    cornerBottomLeft = renderCorner(2 * shadowSize, -boxSize + 2 * shadowSize);
    cornerBottomRight = renderCorner(-boxSize + 2 * shadowSize, -boxSize + 2 * shadowSize);
    cornerTopRight = renderCorner(-boxSize + 2 * shadowSize, 2 * shadowSize);
    // Edge images shift the box back by half its size, so they show a straight stretch of one
    // side. For shadowSize 2, dx is -10 and the box covers the full width of the 8-pixel image,
    // with no rounded corner visible.
    edgeTop = renderCorner(-boxSize / 2, 2 * shadowSize);
    edgeLeft = renderCorner(2 * shadowSize, -boxSize / 2);
    edgeBottom = renderCorner(-boxSize / 2, -boxSize + 2 * shadowSize);
    edgeRight = renderCorner(-boxSize + 2 * shadowSize, -boxSize / 2);
  }

  protected void paintComponent(Graphics g) {
    final int w = getWidth(), h = getHeight();
    createImages();
    g.drawImage(cornerTopLeft, -(int) (shadowSize * 1.5), -(int) (shadowSize * 1.5), null);
    g.drawImage(cornerTopRight, w - (int) (shadowSize * 2.5), -(int) (shadowSize * 1.5), null);
    g.drawImage(cornerBottomLeft, -(int) (shadowSize * 1.5), h - (int) (shadowSize * 2.5), null);
    g.drawImage(cornerBottomRight, w - (int) (shadowSize * 2.5), h - (int) (shadowSize * 2.5), null);

    {
      int x = MathUtils.roundUp(shadowSize * 1.5);
      while (x < w - (int) (shadowSize * 1.5)) {
        // Each strip is at most shadowSize wide, and the last one is cut to what is left before w
        // - 1.5*shadowSize. With shadowSize 2 and w 21 the limit is 18, so a strip starting at 17
        // is 1 wide.
        int width = Math.min(w - (int) (shadowSize * 1.5) - x, shadowSize);
        // The source rectangle starts at (shadowSize, 1.5*shadowSize) in the edge image, inside
        // its straight part. It is drawn over the top and bottom shadowSize rows of the panel.
        g.drawImage(edgeTop, x, 0,
          x + width, shadowSize,
          shadowSize, (int) (shadowSize * 1.5),
          shadowSize + width, (int) (shadowSize * 1.5) + shadowSize, null);
        g.drawImage(edgeBottom, x, h - shadowSize,
          x + width, h - shadowSize + shadowSize,
          shadowSize, (int) (shadowSize * 1.5),
          shadowSize + width, (int) (shadowSize * 1.5) + shadowSize, null);
        x += width;
      }
    }
    {
      int y = MathUtils.roundUp(shadowSize * 1.5);
      while (y < h - (int) (shadowSize * 1.5)) {
        // Same tiling down the left and right sides, copying columns from edgeLeft and edgeRight.
        int height = Math.min(h - (int) (shadowSize * 1.5) - y, shadowSize);
        g.drawImage(edgeLeft, 0, y,
          shadowSize, y + height,
          (int) (shadowSize * 1.5), shadowSize,
          (int) (shadowSize * 1.5) + shadowSize, shadowSize + height, null);
        g.drawImage(edgeRight, w - shadowSize, y,
          w - shadowSize + shadowSize, y + height,
          (int) (shadowSize * 1.5), shadowSize,
          (int) (shadowSize * 1.5) + shadowSize, shadowSize + height, null);
        y += height;
      }
    }
  }
}
