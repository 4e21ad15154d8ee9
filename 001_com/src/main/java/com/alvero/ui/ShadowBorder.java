/*
 * A component that places one content child inset by SHADOW_SIZE on every side and paints a soft
 * shadow in that margin. Eight shared tiles (four corners and four edges) are rendered once, each
 * showing part of one blurred rounded rectangle. paintComponent draws the corners and tiles the
 * edges in strips along the sides.
 */
package com.alvero.ui;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;

import javax.swing.JComponent;

public class ShadowBorder extends JComponent {
  /**
   * Shadow thickness in pixels, scaled for DPI, called S below.
   */
  private static final int SHADOW_SIZE = DpiScale.scaleToCellWidth(2.0);
  @NotNull
  private static final ConvolveOp blurH = new ConvolveOp(SwingUtils2.createGaussianKernel(SHADOW_SIZE, true));
  @NotNull
  private static final ConvolveOp blurV = new ConvolveOp(SwingUtils2.createGaussianKernel(SHADOW_SIZE, false));
  /**
   * The rounded rectangle is larger than the 4S by 4S tile, so only one of its corners or a
   * straight part of one side falls inside a tile. Example: with S = 2, tiles are 8×8 and the
   * rectangle is 20×20.
   */
  private static final int SHADOW_EXTENT = 10 * SHADOW_SIZE;

  /**
   * Static tiles shared by all instances; they stay null until the first paint.
   */
  private static BufferedImage topLeft;
  private static BufferedImage topRight;
  private static BufferedImage bottomLeft;
  private static BufferedImage bottomRight;
  private static BufferedImage topEdge;
  private static BufferedImage leftEdge;
  private static BufferedImage bottomEdge;
  private static BufferedImage rightEdge;
  @Nullable
  private JComponent content;


  public ShadowBorder(@Nullable JComponent contentComponent) {
    super();
    setContent(contentComponent);
  }


  public final int getShadowSize() {
    return SHADOW_SIZE;
  }


  @Nullable
  public JComponent getContent() {
    return content;
  }


  /**
   * The old child is removed before the new one is added, so the component holds at most one
   * content child.
   */
  public final void setContent(@Nullable JComponent contentComponent) {
    if (content != null) {
      remove(content);
    }
    if (contentComponent != null) {
      add(contentComponent);
    }
    content = contentComponent;
  }


  @Override
  public void doLayout() {
    if (content != null) {
      // Leaves an S-wide margin on each side, where the shadow shows.
      content.setBounds(SHADOW_SIZE, SHADOW_SIZE, getWidth() - 2 * SHADOW_SIZE, getHeight() - 2 * SHADOW_SIZE);
    }
  }


  @Override
  public Dimension getPreferredSize() {
    // Example: with S = 2, content preferring 100×50 gives 104×54.
    Dimension size = content != null ? content.getPreferredSize() : new Dimension(0, 0);
    size.width += SHADOW_SIZE * 2;
    size.height += SHADOW_SIZE * 2;
    return size;
  }


  /**
   * Draws the rounded rectangle at x = cornerRadius and y = gap inside a 4S square, then blurs it
   * horizontally and then vertically into new images. If DisplayUtil.isBroken() is true, or the
   * blur throws ImagingOpException, the unblurred image is painted over in gray and returned
   * instead.
   */
  @NotNull
  private static BufferedImage createShadow(int cornerRadius, int gap) {
    BufferedImage image = ImageUtil.createCompatibleImage(4 * SHADOW_SIZE, 4 * SHADOW_SIZE);
    RestoringGraphics2D g1 = new RestoringGraphics2D(image.createGraphics());
    try {
      g1.enableAntialiasing();
      g1.setColor(ThemeColors.internalFramePalette.internalFrameShadow);
      g1.fillRoundRect(cornerRadius, gap, SHADOW_EXTENT, SHADOW_EXTENT, SHADOW_SIZE * 2, SHADOW_SIZE * 2);

      if (DisplayUtil.isBroken()) {
        drawFallbackShadow(g1, cornerRadius, gap);
        return image;
      }

      try {
        BufferedImage temp = blurH.filter(image, null);
        return blurV.filter(temp, null);
      }
      catch (ImagingOpException e) {
        DisplayUtil.reportFailure(e);
        drawFallbackShadow(g1, cornerRadius, gap);
        return image;
      }
    }
    finally {
      g1.dispose();
    }
  }


  private static void drawFallbackShadow(@NotNull RestoringGraphics2D g1, int cornerRadius, int gap) {
    if (g1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    g1.setColor(Color.GRAY);
    g1.fillRoundRect(cornerRadius, gap, SHADOW_EXTENT, SHADOW_EXTENT, SHADOW_SIZE * 2, SHADOW_SIZE * 2);
  }


  private void initShadows() {
    if (topLeft != null) return;

    // An offset of 2S puts the rectangle's near corner at 2S inside the tile, and an offset of
    // -EXTENT + 2S puts its far corner there. An offset of -EXTENT/2 shows the middle of a side as
    // a straight edge. Example with S = 2: bottomRight spans -16..4 in x and y, so its corner sits
    // at (4, 4).
    topLeft = createShadow(2 * SHADOW_SIZE, 2 * SHADOW_SIZE);
    bottomLeft = createShadow(2 * SHADOW_SIZE, -SHADOW_EXTENT + 2 * SHADOW_SIZE);
    bottomRight = createShadow(-SHADOW_EXTENT + 2 * SHADOW_SIZE, -SHADOW_EXTENT + 2 * SHADOW_SIZE);
    topRight = createShadow(-SHADOW_EXTENT + 2 * SHADOW_SIZE, 2 * SHADOW_SIZE);

    topEdge = createShadow(-SHADOW_EXTENT / 2, 2 * SHADOW_SIZE);
    leftEdge = createShadow(2 * SHADOW_SIZE, -SHADOW_EXTENT / 2);
    bottomEdge = createShadow(-SHADOW_EXTENT / 2, -SHADOW_EXTENT + 2 * SHADOW_SIZE);
    rightEdge = createShadow(-SHADOW_EXTENT + 2 * SHADOW_SIZE, -SHADOW_EXTENT / 2);
  }


  @Override
  protected void paintComponent(Graphics g) {
    int width = getWidth();
    int height = getHeight();

    initShadows();

    // A tile drawn at -1.5S puts the shape's corner, which is 2S inside the tile, at 0.5S inside
    // the component. Far corners are drawn at size - 2.5S, which puts the corner at size - 0.5S.
    g.drawImage(topLeft, -(int)(SHADOW_SIZE * 1.5), -(int)(SHADOW_SIZE * 1.5), null);
    g.drawImage(topRight, width - (int)(SHADOW_SIZE * 2.5), -(int)(SHADOW_SIZE * 1.5), null);

    g.drawImage(bottomLeft, -(int)(SHADOW_SIZE * 1.5), height - (int)(SHADOW_SIZE * 2.5), null);
    g.drawImage(bottomRight, width - (int)(SHADOW_SIZE * 2.5), height - (int)(SHADOW_SIZE * 2.5), null);

    // Fills the top and bottom edges between the corners in strips at most S wide. Each strip
    // copies source columns S..S+len and rows 1.5S..2.5S from the edge tile. Example: with width
    // 100 and S = 2, the loop covers 3..97 in 47 strips.
    int start = Utils.roundToInt(SHADOW_SIZE * 1.5);
    int finish = width - (int)(SHADOW_SIZE * 1.5);
    int yBottom = height - SHADOW_SIZE;

    int n = start;
    
    while (n < finish) {
      int len = Math.min(finish - n, SHADOW_SIZE);
      g.drawImage(topEdge, n, 0, n + len, SHADOW_SIZE, SHADOW_SIZE, (int)(SHADOW_SIZE * 1.5), SHADOW_SIZE + len, (int)(SHADOW_SIZE * 1.5) + SHADOW_SIZE, null);
      g.drawImage(bottomEdge, n, yBottom, n + len, yBottom + SHADOW_SIZE, SHADOW_SIZE, (int)(SHADOW_SIZE * 1.5), SHADOW_SIZE + len, (int)(SHADOW_SIZE * 1.5) + SHADOW_SIZE, null);
      n += len;
    }

    start = Utils.roundToInt(SHADOW_SIZE * 1.5);
    finish = height - (int)(SHADOW_SIZE * 1.5);

    int xRight = width - SHADOW_SIZE;
    n = start;
    
    // The same strip tiling down the left and right sides, copying a fixed column band and a
    // growing row band.
    while (n < finish) {
      int len = Math.min(finish - n, SHADOW_SIZE);
      g.drawImage(leftEdge, 0, n, SHADOW_SIZE, n + len, (int)(SHADOW_SIZE * 1.5), SHADOW_SIZE, (int)(SHADOW_SIZE * 1.5) + SHADOW_SIZE, SHADOW_SIZE + len, null);
      g.drawImage(rightEdge, xRight, n, xRight + SHADOW_SIZE, n + len, (int)(SHADOW_SIZE * 1.5), SHADOW_SIZE, (int)(SHADOW_SIZE * 1.5) + SHADOW_SIZE, SHADOW_SIZE + len, null);
      n += len;
    }
  }
}
