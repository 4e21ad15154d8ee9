/*
 * Draws a JLabel's text rotated by a quarter or half turn. paintComponent rotates the Graphics,
 * and for vertical orientations sets the rotating flag. While that flag is set, getSize, getWidth
 * and getHeight report swapped dimensions, so the inherited painter lays the text out as if it
 * were horizontal. For vertical orientations, the preferred size swaps width and height and adds
 * extraWidth. updateUI measures extraWidth by rendering the text off-screen, but only when
 * rotationEnabled holds. setOrientation reruns updateUI and then revalidates and repaints.
 */
package com.alvero.ui;

import com.alvero.AgentSettings;
import com.alvero.util2.MathUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RotatedLabel extends JLabel {
  public static enum Orientation {
    LEFT_TO_RIGHT,
    BOTTOM_TO_TOP,
    TOP_TO_BOTTOM,
    RIGHT_TO_LEFT
  }

  
  /**
   * Static and final, so when it is false, updateUI never runs the measurement and extraWidth
   * stays 0.
   */
  private static final boolean rotationEnabled = AgentSettings.platformFlag && "JetBrains s.r.o".equals(SystemProperties.JAVA_VENDOR.value());
  @NotNull private Orientation orientation = Orientation.LEFT_TO_RIGHT;
  /**
   * True only during calls to super.paintComponent; each of those calls resets it in a finally
   * block.
   */
  private boolean rotating;
  private int extraWidth;
  
  public RotatedLabel(@Nullable String text) {
    super(text);
  }

  public RotatedLabel(@Nullable String text, @Nullable Icon icon) {
    super(text, icon, LEADING);
  }

  public void setOrientation(@NotNull Orientation orientation) {
    this.orientation = orientation;
    updateUI();
    revalidate();
    repaint();
  }

  public Dimension getSize() {
    return rotating ? RotatedLabel.swapDimension(super.getSize()) : super.getSize();
  }

  public int getHeight() {
    return getSize().height;
  }

  public int getWidth() {
    return getSize().width;
  }

  public Dimension getPreferredSize() {
    Dimension preferredSize = super.getPreferredSize();
    // Example: a horizontal size of 80x16 becomes 16 x (80 + extraWidth) when vertical.
    return isVertical() ? new Dimension(preferredSize.height, preferredSize.width + extraWidth) : preferredSize;
  }

  private boolean isVertical() {
    return orientation == Orientation.BOTTOM_TO_TOP || orientation == Orientation.TOP_TO_BOTTOM;
  }

  public void updateUI() {
    super.updateUI();
    if (!rotationEnabled) return;
    // Horizontal orientations and labels with an empty preferred size clear the correction.
    if (orientation != Orientation.BOTTOM_TO_TOP && orientation != Orientation.TOP_TO_BOTTOM ||
        super.getPreferredSize().width == 0 || super.getPreferredSize().height == 0) {
      extraWidth = 0;
      return;
    }
    // Compare the text extent painted rotated and unrotated; the difference is added to the preferred size
    Color bg = Color.GREEN;
    int bgRGB = bg.getRGB();
    // The rotated canvas is d.height wide and twice d.width tall, with text drawn from the bottom
    // up. The first row from the top holding any non-background pixel gives the text's extent:
    // width = imageHeight - topMostY. If no ink is found, topMostY reaches imageHeight and width
    // is 0.
    BufferedImage image = renderRotatedImage(true, bg);
    int imageWidth = image.getWidth();
    int imageHeight = image.getHeight();
    int topMostY = 0;
    scanRows:
    for (; topMostY < imageHeight; topMostY++) {
      for (int x = 0; x < imageWidth; x++) {
        if (image.getRGB(x, topMostY) == bgRGB) continue;
        break scanRows;
      }
    }
    int width = imageHeight - topMostY;
    
    image = renderRotatedImage(false, bg);
    imageWidth = image.getWidth();
    imageHeight = image.getHeight();
    // The unrotated canvas is twice d.width wide. The rightmost inked column gives the text's
    // horizontal extent as rightMostX + 1, which is 0 when there is no ink.
    int rightMostX = imageWidth - 1;
    scanColumns:
    for (; rightMostX >= 0; rightMostX--) {
      for (int y = 0; y < imageHeight; y++) {
        if (image.getRGB(rightMostX, y) == bgRGB) continue;
        break scanColumns;
      }
    }
    // Example: rotated ink spans 86 pixels and unrotated ink ends at column 79, so extraWidth = 86
    // - 80 = 6. A negative difference is clamped to 0.
    extraWidth = Math.max(width - (rightMostX + 1), 0);
  }

  @NotNull
  private BufferedImage renderRotatedImage(boolean rotated, @NotNull Color bg) {
    Dimension d = super.getPreferredSize();
    // The canvas is doubled along the text direction, leaving room for ink past the preferred
    // width.
    int w = rotated ? d.height : d.width * 2;
    int h = rotated ? d.width * 2 : d.height;
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = image.createGraphics();
    try {
      g2.setColor(bg);
      g2.fillRect(0, 0, w, h);
      g2.setFont(FontDerivation.getLabelFont());
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      if (rotated) {
        g2.translate(0, h);
        g2.rotate(-Math.PI / 2);
      }
      rotating = rotated;
      try {
        // Resizes the label itself to its preferred size before drawing. With rotating set, the
        // swapped size reads back as d, so both renders lay out at the same size.
        setSize(rotated ? RotatedLabel.swapDimension(d) : d);
        super.paintComponent(g2);
      }
      finally {
        rotating = false;
      }
    }
    finally {
      g2.dispose();
    }
    return image;
  }

  @NotNull
  private static Dimension swapDimension(@NotNull Dimension d) {
    return new Dimension(d.height, d.width);
  }

  protected void paintComponent(@NotNull Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    if (orientation == Orientation.LEFT_TO_RIGHT) {
      MathUtils.doNothing();
    }
    else if (orientation == Orientation.BOTTOM_TO_TOP) {
      // Width and height are read before rotating is set, so these translations use the real,
      // unswapped size. Bottom-to-top rotates -90 degrees about the bottom-left corner,
      // top-to-bottom rotates +90 about the top-right corner, and right-to-left turns 180 about
      // the bottom-right corner.
      g2.translate(0, getHeight());
      g2.rotate(-Math.PI / 2);
    }
    else if (orientation == Orientation.TOP_TO_BOTTOM) {
      g2.translate(getWidth(), 0);
      g2.rotate(Math.PI / 2);
    }
    else if (orientation == Orientation.RIGHT_TO_LEFT) {
      g2.translate(getWidth(), getHeight());
      g2.rotate(-Math.PI);
    }
    else {
      throw new UnsupportedOsException(orientation);
    }

    // Right-to-left keeps the same width and height, so only vertical orientations need the
    // swapped size.
    rotating = isVertical();
    try {
      super.paintComponent(g2);
    }
    finally {
      rotating = false;
    }
  }
}
