/*
 * Loads theme-aware, multi-scale icons from resources and caches them by path and requested size.
 * In loadIcon, SVG resources are parsed once and rasterized per ScaleFactor at the requested size,
 * while other resources are read as one file per scale variant; a missing dark list falls back to
 * the bright one. Bitmap lists first go through IconHelper.linkVariants, then checkSizes requires
 * matching bright and dark dimensions before the HiDpiIcon is cached. The synchronized loadIcon
 * guards the plain HashMap.
 */
package com.alvero.ae.ai.svgicons;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.LoaderContext;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.ViewBox;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.theme.ScaleFactor;
import com.alvero.ae.theme.ThemeKind;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.FileUtils;
import com.alvero.support.Pair;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class Gateway {
  @NotNull
  private final ResourceOpener resources;
  @NotNull
  private final HashMap<String, HiDpiIcon> cache = new HashMap<>();

  public Gateway(@NotNull ResourceOpener resources) {
    this.resources = resources;
  }

  @NotNull
  public HiDpiIcon getIcon(@NotNull String path) {
    // Width and height are 0 here; only the SVG path uses the size.
    return loadIcon(path, 0, 0);
  }

  @NotNull
  public HiDpiIcon getIconOfSize(@NotNull String path, int size) {
    return loadIcon(path, size, size);
  }

  @NotNull
  public HiDpiIcon loadIcon(@NotNull String path, int size) {
    return getIconOfSize(path, size);
  }

  @NotNull
  public HiDpiIcon getIconBySize(@NotNull String path, int width, int height) {
    return loadIcon(path, width, height);
  }

  @NotNull
  public synchronized HiDpiIcon loadIcon(@NotNull String path, int width, int height) {
    String key = path + "|" + width + "x" + height;
    HiDpiIcon icon = cache.get(key);
    if (icon != null) return icon;

    // log is true for .svg paths and selects rasterizing instead of reading per-scale files.
    boolean log = FileUtils.endsWith(path, ".svg");
    ArrayList<ImageEntry> brightImagesList = log ?
        loadSizedImages(path, ThemeKind.BRIGHT, width, height) : loadImages(path, ThemeKind.BRIGHT);
    List<Image> brightImages = brightImagesList.stream().map(ImageEntry::getImage).collect(Collectors.toList());
    ArrayList<ImageEntry> darkImagesList = log ?
        loadSizedImages(path, ThemeKind.DARK, width, height) : loadImages(path, ThemeKind.DARK);
    // no dark variants: reuse the bright ones
    if (darkImagesList.isEmpty()) {
      darkImagesList = brightImagesList;
    }
    List<Image> darkImages = darkImagesList.stream().map(ImageEntry::getImage).collect(Collectors.toList());

    // Toolkit images report -1 dimensions until loaded, which checkSizes rejects; SVG rasters are
    // BufferedImages with known sizes and skip this step.
    if (!log) {
      IconHelper.linkVariants(brightImages, darkImages);
    }
    checkSizes(brightImages, darkImages);
    icon = new HiDpiIcon(0, brightImages, darkImages);
    cache.put(key, icon);
    return icon;
  }

  /**
   * Tries the file name of each ScaleFactor for the theme and keeps those that exist, so the list
   * may be empty.
   */
  @NotNull
  private ArrayList<ImageEntry> loadImages(@NotNull String name, @NotNull ThemeKind theme) {
    ArrayList<ImageEntry> list = new ArrayList<>(2);
    for (ScaleFactor scale : ScaleFactor.values()) {
      String variant = variantName(name, scale, theme);
      Image img = readImage(variant);
      if (img != null) {
        list.add(new ImageEntry(img, scale));
      }
    }
    return list;
  }

  @Nullable2
  private Image readImage(@NotNull String name) {
    // A missing resource yields null, not an error; read failures are rethrown unchecked.
    InputStream in = resources.openResource(name);
    if (in == null) {
      return null;
    }
    try (InputStream src = in) {
      byte[] bytes = FileUtils.readBytes(in);
      return Toolkit.getDefaultToolkit().createImage(bytes);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Reads only the ScaleFactor.ONE file for the theme and renders that one document at each scale.
   * Width and height must be positive; a missing file gives an empty list.
   */
  @NotNull
  private ArrayList<ImageEntry> loadSizedImages(@NotNull String name, @NotNull ThemeKind theme, int width, int height) {
    Preconditions2.requirePositive(width);
    Preconditions2.requirePositive(height);

    ArrayList<ImageEntry> list = new ArrayList<>(2);
    String variant = variantName(name, ScaleFactor.ONE, theme);
    InputStream in = resources.openResource(variant);
    if (in == null) {
      return list;
    }

    SVGLoader loader = new SVGLoader();
    LoaderContext ctx = LoaderContext.builder().build();
    SVGDocument doc;
    try (InputStream src = in) {
      doc = Preconditions2.requireNonNull(loader.load(in, null, ctx));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    for (ScaleFactor scale : ScaleFactor.values()) {
      // Fractional sizes truncate: width 15 at scale 1.5 gives 22.
      int w = (int) (width * scale.getValue());
      int h = (int) (height * scale.getValue());
      Rectangle bounds = new Rectangle(w, h);

      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = image.createGraphics();

      // Pure stroke control disables stroke normalization so shapes are not snapped to pixels.
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
      doc.render(null, g2d, new ViewBox(bounds));
      g2d.dispose();
      list.add(new ImageEntry(image, scale));
    }
    return list;
  }

  /**
   * Inserts suffixes between the two parts from FileUtils.splitExtension: parts L and R, scale
   * name S and the dark theme give L@S@dark followed by R; an empty scale name or the bright theme
   * adds nothing.
   */
  @NotNull
  public static String variantName(@NotNull String baseName, @NotNull ScaleFactor scale, @NotNull ThemeKind theme) {
    Pair<String, String> names = FileUtils.splitExtension(baseName);
    String baseLeft = names.getFirst();
    String baseRight = names.getSecond();
    StringBuilder b = new StringBuilder(baseLeft);
    String scaleStr = scale.getName();
    if (!scaleStr.isEmpty()) {
      b.append('@').append(scaleStr);
    }
    if (theme == ThemeKind.DARK) {
      b.append("@dark");
    }
    b.append(baseRight);
    return b.toString();
  }

  /**
   * The lists must be equally long, and index i must pair images of equal width and height;
   * unknown (negative) sizes fail.
   */
  public static void checkSizes(@NotNull List<? extends Image> bright, @NotNull List<? extends Image> dark) {
    Preconditions2.requireEqual(bright.size(), dark.size());
    for (int i = 0; i < bright.size(); ++i) {
      Image brightImg = bright.get(i);
      Image darkImg = dark.get(i);
      int heightBright = Preconditions2.requireNonNegative(brightImg.getHeight(null));
      int heightDark = Preconditions2.requireNonNegative(darkImg.getHeight(null));
      Preconditions2.requireEqual(heightBright, heightDark, "Height mismatch; bright=" + heightBright + "; dark=" + heightDark + "; idx=" + i);

      int widthBright = Preconditions2.requireNonNegative(brightImg.getWidth(null));
      int widthDark = Preconditions2.requireNonNegative(darkImg.getWidth(null));
      Preconditions2.requireEqual(widthBright, widthDark, "Width mismatch; bright=" + widthBright + "; dark=" + widthDark + "; idx=" + i);
    }
  }
}
