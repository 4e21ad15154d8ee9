/*
 * Builds HiDpiIcon values: it combines two icons of equal size, rasterizes any Swing Icon once per
 * ScaleFactor, and waits for both theme image lists to finish loading.
 */
package com.alvero.ae.ai.svgicons;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.theme.ScaleFactor;
import com.alvero.support.Utils;
import com.alvero.ui.ImageUtil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class IconHelper {
  /**
   * Requires equal sizes; takes the base images from the first icon and the scaled images from the
   * second.
   */
  @NotNull
  public static HiDpiIcon merge(@NotNull HiDpiIcon first, @NotNull HiDpiIcon second) {
    int size = first.getSize();
    Preconditions2.requireEqual(size, second.getSize());
    return new HiDpiIcon(size, first.getBaseImages(), second.getScaledImages());
  }

  @NotNull
  public static HiDpiIcon toMultiResIcon(@NotNull Icon icon) {
    // An icon that is already a HiDpiIcon is returned unchanged.
    if (icon instanceof HiDpiIcon) {
      return (HiDpiIcon) icon;
    }
    ScaleFactor[] scaleFactors = ScaleFactor.values();
    ArrayList<Image> list = new ArrayList<>(scaleFactors.length);
    for (ScaleFactor scale : scaleFactors) {
      list.add(renderScaled(icon, scale));
    }
    // The same list is passed for both themes.
    return new HiDpiIcon(0, list, list);
  }

  @NotNull
  public static HiDpiIcon toHiDpiIcon(@NotNull Icon icon) {
    return toMultiResIcon(icon);
  }

  public static void linkVariants(@NotNull List<? extends Image> bright, @NotNull List<? extends Image> dark) {
    // Both lists go to one waiter, so a single wait covers every bright and dark image.
    ImageLoadWaiter waiter = new ImageLoadWaiter();
    waiter.addPendingImages(bright);
    waiter.addPendingImages(dark);
    waiter.waitForImages();
  }

  @NotNull
  private static BufferedImage renderScaled(@NotNull Icon icon, @NotNull ScaleFactor scale) {
    double k = scale.getValue();
    int width = Utils.roundToInt(icon.getIconWidth() * k);
    int height = Utils.roundToInt(icon.getIconHeight() * k);
    BufferedImage image = ImageUtil.createBufferedImage(width, height);
    Graphics2D g2d = image.createGraphics();
    // Scaling the graphics lets the icon paint in its own unscaled coordinates; at scale value 2.0
    // a 16x16 icon fills a 32x32 image.
    g2d.setTransform(new AffineTransform(k, 0, 0, k, 0, 0));
    icon.paintIcon(null, g2d, 0, 0);
    g2d.dispose();
    return image;
  }
}
