/*
 * A JLabel that paints its text in one of four orientations by rotating the graphics before the
 * normal label painting. For vertical orientations it swaps width and height in its preferred
 * size. During painting, a measuring flag makes getSize, getWidth and getHeight report swapped
 * dimensions, so the label UI lays the text out along the rotated axis. On Windows with a
 * JetBrains-vendor runtime, updateUI also renders the label off-screen, rotated and unrotated on a
 * green background, and compares where the painted pixels end to find extra padding for the
 * vertical preferred height. setOrientation reruns updateUI so this padding is recomputed before
 * relayout.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class RotatableLabel extends JLabel {
  public enum TextOrientation {
    LEFT_TO_RIGHT(), BOTTOM_TO_TOP(), TOP_TO_BOTTOM(), RIGHT_TO_LEFT();
  }

  /**
   * Evaluated once at class load; when false, updateUI returns early and rotationPadding stays at
   * its initial 0.
   */
  private static final boolean rotationWorkaround = ProfilerConfig.isWindows &&
                                                    "JetBrains s.r.o".equals(SystemProperties.JAVA_VENDOR.value());

  private @NotNull TextOrientation orientation = TextOrientation.LEFT_TO_RIGHT;
  // see updateUI()
  private int rotationPadding;
  /**
   * True only inside the paint calls in renderToImage and paintComponent, and reset in finally so
   * a throwing paint leaves sizes unswapped.
   */
  private boolean measuring;

  public RotatableLabel(@Nullable String text) {
    super(text);
  }

  public RotatableLabel(@Nullable String text, @Nullable Icon icon) {
    super(text, icon, /* horizontal alignment */ SwingConstants.LEADING);
  }

  public void setOrientation(@NotNull TextOrientation orientation) {
    this.orientation = orientation;
    updateUI();
    revalidate();
    repaint();
  }

  /**
   * While painting rotated, reports the size with width and height swapped.
   */
  @Override
  public Dimension getSize() {
    if (measuring) {
      // a rectangle's height/width are swapped
      return swapDimensions(super.getSize());
    } else {
      return super.getSize();
    }
  }

  @Override
  public int getHeight() {
    // Routed through getSize so the measuring swap also applies to getHeight and getWidth.
    return getSize().height;
  }

  @Override
  public int getWidth() {
    return getSize().width;
  }

  @Override
  public Dimension getPreferredSize() {
    final Dimension preferredSize = super.getPreferredSize();

    // For a vertical orientation the size is swapped and the padding added; for example, an
    // unrotated 80x16 with padding 3 becomes 16x83.
    if (!isVertical()) {
      return preferredSize;
    }

    // dimension's height and width are swapped
    return new Dimension(preferredSize.height, preferredSize.width + rotationPadding);
  }

  private boolean isVertical() {
    return orientation == TextOrientation.BOTTOM_TO_TOP || orientation == TextOrientation.TOP_TO_BOTTOM;
  }


  @Override
  public void updateUI() {
    super.updateUI();

    if (!rotationWorkaround) {
      // No rotation issues?
      return;
    }

    // Horizontal orientations and labels with a zero preferred dimension get no padding; a
    // zero-sized BufferedImage cannot be created, so measuring is skipped for them.
    if (orientation != TextOrientation.BOTTOM_TO_TOP && orientation != TextOrientation.TOP_TO_BOTTOM ||
        super.getPreferredSize().width == 0 || super.getPreferredSize().height == 0) {
      rotationPadding = 0;
      return;
    }

    // Renders the label rotated and unrotated on a marker background and compares the extents of the
    // painted content to find the extra padding needed for vertical text.
    final Color paddingColor = Color.GREEN;
    final int paddingColorRgb = paddingColor.getRGB();

    BufferedImage image = renderToImage(/* rotate */true, paddingColor);
    int iw = image.getWidth();
    int ih = image.getHeight();

    // Counts rows from the top of the rotated image that are entirely background; the first row
    // containing any painted pixel stops the count.
    int padding1 = 0;
    outerYt:
    for (int y = 0; y < ih; y++) {
      for (int x = 0; x < iw; x++) {
        if (image.getRGB(x, y) != paddingColorRgb) {
          break outerYt;
        }
      }
      padding1++;
    }
    // extent of the rotated rendering below the top padding rows
    final int rotatedExtent = ih - padding1;

    image = renderToImage(/* rotate */false, paddingColor);
    iw = image.getWidth();
    ih = image.getHeight();

    // Counts columns from the right of the unrotated image that are entirely background, so iw -
    // padding2 is where its painted content ends.
    int padding2 = 0;
    outerXf:
    for (int x = iw - 1; x >= 0; x--) {
      for (int y = 0; y < ih; y++) {
        if (image.getRGB(x, y) != paddingColorRgb) {
          break outerXf;
        }
      }
      padding2++;
    }

    // rotatedExtent - (iw - padding2)
    rotationPadding = rotatedExtent - iw + padding2;
    rotationPadding = Math.max(rotationPadding, 0);
  }

  @NotNull
  private BufferedImage renderToImage(boolean rotate, @NotNull Color backgroundColor) {
    final Dimension prefSize0 = super.getPreferredSize();
    // The image is twice the preferred width along the text axis, so content past the preferred
    // width still lands inside it; for example, preferred 80x16 gives a 160x16 unrotated image and
    // a 16x160 rotated one.
    final int iw = rotate ? /* height */ prefSize0.height : /* width */ 2 * prefSize0.width;
    final int ih = rotate ? /* width */ 2 * prefSize0.width : /* height */ prefSize0.height;
    final BufferedImage image = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
    final Graphics2D g2d = image.createGraphics();
    try {
      g2d.setColor(backgroundColor);
      g2d.fillRect(0, 0, iw, ih);
      g2d.setFont(DefaultFonts.getLabelFont());
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

      // --- reverse rotation ---
      if (rotate) {
        // Moving to the bottom edge and rotating by -90 degrees draws text running upward, the
        // same transform paintComponent uses for BOTTOM_TO_TOP.
        g2d.translate(0, ih);
        g2d.rotate(-Math.PI / 2);
      }

      measuring = rotate;
      try {
        // When rotating, the real size is set swapped and measuring swaps it back, so the label UI
        // sees the unrotated preferred size while drawing into the rotated graphics.
        setSize(rotate ? swapDimensions(prefSize0) : prefSize0);
        super.paintComponent(g2d);
      } finally {
        measuring = false;
      }
    } finally {
      g2d.dispose();
    }
    return image;
  }

  @NotNull
  private static Dimension swapDimensions(@NotNull Dimension dimension) {
    return new Dimension(dimension.height, dimension.width);
  }

  @Override
  protected void paintComponent(@NotNull Graphics g) {
    Graphics2D g2d = (Graphics2D) g;

    if (orientation == TextOrientation.LEFT_TO_RIGHT) {
      Utils.noOp(); // default
    } else if (orientation == TextOrientation.BOTTOM_TO_TOP) {
      // BOTTOM_TO_TOP moves the origin to the bottom-left corner and rotates by -90 degrees, so
      // the text runs upward.
      g2d.translate(0, getHeight());
      g2d.rotate(-Math.PI / 2);
    } else if (orientation == TextOrientation.TOP_TO_BOTTOM) {
      // TOP_TO_BOTTOM moves the origin to the top-right corner and rotates by +90 degrees.
      g2d.translate(getWidth(), 0);
      g2d.rotate(Math.PI / 2);
    } else if (orientation == TextOrientation.RIGHT_TO_LEFT) {
      // RIGHT_TO_LEFT moves the origin to the bottom-right corner and rotates by 180 degrees,
      // which draws the text upside down.
      g2d.translate(getWidth(), getHeight());
      g2d.rotate(-Math.PI);
    } else {
      throw new UnexpectedValueException(orientation);
    }
    // The flag is set only after the translations, which need the real width and height; during
    // super.paintComponent a vertical label reports its swapped size, so the text is laid out
    // along its length.
    measuring = isVertical();
    try {
      super.paintComponent(g2d);
    } finally {
      measuring = false;
    }
  }
}
