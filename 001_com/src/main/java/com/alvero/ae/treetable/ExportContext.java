/*
 * Gathers the CSS for an HTML export into one StringBuilder, where each image, placeholder or
 * color gets a class name taken from a shared counter. Images are embedded as base64 data URLs.
 * Rendered icons and colors are cached in maps, so repeated requests reuse their class. Classes
 * drawn on ::before and placeholders are recorded in afterSelectors, titles hold tooltips by class
 * name, and finishStyles appends the fixed width classes at the end.
 */
package com.alvero.ae.treetable;

import com.alvero.ae.ai.svgicons.LabeledIcon;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.ColorHex;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.ui.ImageUtil;

import lombok.Lombok;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * Builds a CSS stylesheet with generated classes for icons, text colors and widths used in exported HTML.
 */
public class ExportContext {
  /**
   * Edge length in pixels of resource images and placeholders, and the step of the width classes.
   */
  private static final int ICON_SIZE = 23;

  @NotNull
  public static final String VALUE_CLASS = "va";
  public static final String PERCENT_CLASS = "pc";
  /**
   * Number of width classes, w0 to w31 paired with v0 to v31.
   */
  static final int WIDTH_CLASS_COUNT = 32;
  static final String WIDTH_CLASS_PREFIX = "w";
  static final String VALUE_CLASS_PREFIX = "v";
  @NotNull
  private final ResourceOpener resources;
  /**
   * Each icon is rendered and encoded once; later requests return the cached class.
   */
  @NotNull
  final HashMap<Icon, String> iconClasses = new HashMap<>();
  @NotNull
  public final StringBuilder css = new StringBuilder();
  @NotNull
  final HashMap<Color, String> boldColorClasses = new HashMap<>();
  @NotNull
  final HashMap<Color, String> colorClasses = new HashMap<>();
  @NotNull
  final HashMap<String, String> titles = new HashMap<>();
  /**
   * RowCellRenderer checks this set to choose whether a class is queued as a width class or a
   * value class.
   */
  @NotNull
  final HashSet<String> afterSelectors = new HashSet<>();
  /** The stylesheet, under the name the HTML template's extra CSS reads. */
  @NotNull
  public final StringBuilder extraCss = css;
  /** The tooltip of each style class, for the template's class tooltip map. */
  @NotNull
  final HashMap<String, String> classTooltips = titles;
  /**
   * Only grows, so every name from one context is distinct.
   */
  private int classCounter;

  public ExportContext(@NotNull ResourceOpener resources) {
    this.resources = resources;
  }

  @NotNull
  public String nextClassName() {
    // For example, n = 0 gives "a", 25 gives "z", 26 gives "a0" and 27 gives "a1". A digit only
    // ever follows "a", so the names never clash with the w and v width classes.
    int n = classCounter++;
    String name = n < 26 ? Character.toString((char)('a' + n)) : ("a" + (n - 26));
    return name;
  }

  /** Called once every row was rendered: the width classes follow the registered classes. */
  public void finishStyles() {
    // Must be called after all rows are rendered, so the width rules come after every registered
    // class.
    appendWidthClasses();
  }

  void appendWidthClasses() {
    // For example, i = 0 gives ".w0::before, .v0::after" with a width of 23 * 2 = 46px, and i = 31
    // gives 23 * 33 = 759px.
    for (int i = 0; i < WIDTH_CLASS_COUNT; i++) {
      css.append(selector(WIDTH_CLASS_PREFIX + i, false));
      css.append(", ");
      css.append(selector(VALUE_CLASS_PREFIX + i, true));
      css.append("{\n");
      css.append("  width: ").append(ICON_SIZE * (i + 2)).append("px;\n");
      css.append("}\n");
    }
  }

  private static String selector(String name, boolean after) {
    return "." + name + (after ? "::after" : "::before");
  }

  private static String classSelector(String name) {
    return "." + name;
  }

  @NotNull
  private String appendImageClass(@NotNull final ImageData image, boolean after) {
    // Builds a URL such as "data:image/png;base64,…" from the image's format and bytes.
    String dataUrl = "data:image/" + image.format + ";base64," + Base64.getEncoder().encodeToString(image.bytes);

    final String className = ExportContext.this.nextClassName();
    css.append(selector(className, after) + "{\n");
    css.append("  display: block;\n");
    css.append("  float: left;\n");
    css.append("  background: url(" + dataUrl + ") repeat;\n");
    css.append("  width: " + image.width + "px;\n");
    css.append("  height: " + image.height + "px;\n");
    css.append("  vertical-align: middle;\n");
    // A class drawn on ::before is recorded in afterSelectors; one drawn on ::after is not.
    if(!after){
      afterSelectors.add(className);
    }

    css.append("  content: '';\n");
    css.append("  font-size: '0';\n");
    css.append("}\n");
    // A title is stored only when the image has one, as a rendered LabeledIcon does.
    if (image.title != null) {
      titles.put(className, image.title);
    }
    return className;
  }

  /** Adds an empty icon-sized block class without an image. */
  @NotNull
  String appendPlaceholderClass() {
    final String className = ExportContext.this.nextClassName();
    css.append(selector(className, false) + "{\n");
    css.append("  display: block;\n");
    css.append("  float: left;\n");
    css.append("  width: 23px;\n");
    css.append("  height: 23px;\n");
    css.append("  vertical-align: middle;\n");
    css.append("  content: '';\n");
    css.append("  font-size: '0';\n");
    css.append("}\n");
    afterSelectors.add(className);
    return className;
  }

  /**
   * Delegates with after = true, so the class draws on ::after.
   */
  @NotNull String loadIcon(@NotNull String name) { return resourceImageClass(name); }

  @NotNull String loadIcon(@NotNull String name, boolean after) { return appendResourceImage(name, after); }

  @NotNull String spacerIcon() { return appendPlaceholderClass(); }

  @NotNull String styleClass(@NotNull Icon icon) { return iconClass(icon); }

  /**
   * Same as styleClass: both return the cached iconClass.
   */
  @NotNull String imageFor(@NotNull Icon icon) { return iconClass(icon); }

  @NotNull
  String resourceImageClass(@NotNull String name) {
    return appendResourceImage(name, true);
  }

  @NotNull
  String appendResourceImage(@NotNull String name, boolean after){
    byte[] bytes;
    try (InputStream in = Preconditions2.requireNonNull(resources.openResource(name))) {
      bytes = FileUtils.readAllBytes(in);
    } catch (IOException e) {
      throw Lombok.sneakyThrow(e);
    }
    final String className= appendImageClass(new ImageData(bytes, ICON_SIZE, ICON_SIZE, "svg+xml", null), after);

    return className;
  }

  @NotNull
  String iconClass(@NotNull Icon icon) {
    String className = iconClasses.get(icon);
    if (className == null) {
      className = appendImageClass(renderIcon(icon), true);
      iconClasses.put(icon, className);
    }
    return className;
  }

  @NotNull
  private static ImageData renderIcon(Icon icon) {
    try {
      // Paints the icon at its own size into an image and encodes it as PNG. A LabeledIcon also
      // gets a title: its text plus a pointer to the filter settings.
      BufferedImage image = ImageUtil.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight());
      icon.paintIcon(null, image.getGraphics(), 0, 0);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      ImageIO.write(image, "png", stream);
      String title = null;
      if (icon instanceof LabeledIcon) {
        title = Strings.concat(((LabeledIcon)icon).getText(), " - see \"Settings | Filters...\"");
      }
      return new ImageData(stream.toByteArray(), icon.getIconWidth(), icon.getIconHeight(), "png", title);
    } catch (IOException e) {
      throw Lombok.sneakyThrow(e);
    }
  }

  @NotNull
  String colorClass(boolean bold, @Nullable Color color) {
    // With neither bold nor a color, no class is needed; the empty name tells the caller to write
    // a plain div.
    if (!bold && color == null) {
      return "";
    }

    // Bold and plain classes use separate maps, so bold red and plain red get different classes. A
    // null color is a valid HashMap key, giving a bold-only class.
    HashMap<Color, String> classNames = bold ? boldColorClasses : colorClasses;
    String className = classNames.get(color);
    if (className == null) {
      className = nextClassName();
      css.append(classSelector(className)).append("{\n");
      if (bold) {
        css.append("  font-weight: bold;\n");
      }
      if (color != null) {
        String hex = ColorHex.toHex(color);
        css.append("  color:#").append(hex).append(";\n");
      }
      css.append("}\n");
      classNames.put(color, className);
    }

    return className;
  }

  /**
   * Image bytes with their pixel size, the format used in the data URL, and an optional tooltip.
   */
  static class ImageData {
    @NotNull
    final byte[] bytes;
    final int width;
    final int height;
    @NotNull
    final String format;
    @Nullable
    final String title;

    public ImageData(@NotNull byte[] bytes, int width, int height, @NotNull String format, @Nullable String title) {
      this.bytes = bytes;
      this.width = width;
      this.height = height;
      this.format = format;
      this.title = title;
    }
  }
}
