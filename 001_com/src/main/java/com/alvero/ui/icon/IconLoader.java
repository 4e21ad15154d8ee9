/*
 * Loads an icon by base name as bright and dark lists of scale variants from a ResourceLoader, and
 * caches the resulting ImageSet per name. getIcon asks loadVariants for each theme, which tries
 * every ScaleFactor through buildResourcePath and loadImage. It then falls back to the bright
 * images when no dark file exists, checks with checkSameSize that both lists match, and wraps them
 * with base index 0, the first variant found. The cache is only touched inside the synchronized
 * getIcon, so concurrent callers share one result per name.
 */
package com.alvero.ui.icon;

import com.alvero.resource.ResourceLoader;
import com.alvero.ui.style.ScaleFactor;
import com.alvero.ui.style.Theme;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.util2.LabelPair;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IconLoader {
  @NotNull
  private final ResourceLoader resources;

  @NotNull
  private final HashMap<String, ImageSet> cache;

  public IconLoader(@NotNull ResourceLoader resources) {
    if (resources == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.cache = new HashMap<>();
    this.resources = resources;
  }

  /**
   * A name with no matching resources gives an empty bright list, which ImageSet's constructor
   * sends to Checks.fail.
   */
  @NotNull
  public synchronized ImageSet getIcon(@NotNull String baseName) {
    if (baseName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    ImageSet cached = this.cache.get(baseName);
    if (cached != null) {
      return cached;
    }

    ArrayList<ScaledImage> bright = this.loadVariants(baseName, Theme.BRIGHT);
    List<Image> brightImages = bright.stream().map(ScaledImage::getImage).collect(Collectors.toList());
    ArrayList<ScaledImage> dark = this.loadVariants(baseName, Theme.DARK);
    // Only a fully missing dark set falls back, and the two lists then share the same Image
    // objects; a dark set with fewer scales than bright fails checkSameSize.
    if (dark.isEmpty()) {
      dark = bright;
    }

    List<Image> darkImages = dark.stream().map(ScaledImage::getImage).collect(Collectors.toList());
    IconScaler.writeImages(brightImages, darkImages);
    checkSameSize(brightImages, darkImages);
    ImageSet imageSet = new ImageSet(0, brightImages, darkImages);
    this.cache.put(baseName, imageSet);
    return imageSet;
  }

  @NotNull
  private ArrayList<ScaledImage> loadVariants(@NotNull String baseName, @NotNull Theme theme) {
    if (baseName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (theme == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      ArrayList<ScaledImage> list = new ArrayList<>(2);

      // Variants follow enum order and missing scales are skipped, so a list index matches the
      // ordinal only when no scale is absent.
      for (ScaleFactor scale : ScaleFactor.values()) {
        String path = buildResourcePath(baseName, scale, theme);
        Image image = this.loadImage(path);
        if (image != null) {
          list.add(new ScaledImage(image, scale));
        }
      }

      return list;
    }
  }

  @Nullable
  private Image loadImage(@NotNull String path) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // A null stream marks a missing resource; it is returned as null so loadVariants skips that
    // scale.
    InputStream stream = this.resources.openStream(path);
    if (stream == null) {
      return null;
    }

    Image image;
    try {
      try {
        byte[] bytes = FileUtils.readBytes(stream);
        // Toolkit.createImage decodes lazily, so width and height may read -1 until loading
        // finishes.
        image = Toolkit.getDefaultToolkit().createImage(bytes);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    } catch (Throwable t) {
      // The stream is closed on the failure path too; if that close throws, its RuntimeException
      // is thrown instead of the original error.
      try {
        stream.close();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }

      throw t;
    }

    try {
      stream.close();
      return image;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  // Inserts the scale name and the dark marker before the extension.
  @NotNull
  public static String buildResourcePath(
          @NotNull String baseName,
          @NotNull ScaleFactor scale,
          @NotNull Theme theme
  ) {
    if (baseName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (scale == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (theme == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else {
      LabelPair nameParts = FileUtils.splitExtension(baseName);
      String baseNameWithoutExt = (String) nameParts.getFirst();
      String extension = (String) nameParts.getSecond();
      StringBuilder sb = new StringBuilder(baseNameWithoutExt);
      String scaleName = scale.getName();
      if (!scaleName.isEmpty()) {
        sb.append('@').append(scaleName);
      }

      if (theme == Theme.DARK) {
        sb.append("@dark");
      }

      sb.append(extension);
      String result = sb.toString();
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return result;
      }
    }
  }

  public static void checkSameSize(
          @NotNull List<? extends Image> bright,
          @NotNull List<? extends Image> dark) {
    if (bright == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (dark == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      // Sizes are compared per index from the last to the first, heights before widths, and the
      // message names the index. Negative sizes, which AWT reports for images not yet loaded, go
      // to Checks.fail first.
      if (bright.size() != dark.size()) {
        throw new RuntimeException("Size mismatch; bright=" + bright.size() + "; dark=" + dark.size());
      } else {
        for (int idx = bright.size() - 1; idx >= 0; idx--) {
          Image brightImage = bright.get(idx);
          Image darkImage = dark.get(idx);
          int brightSize = brightImage.getHeight(null);
          if (brightSize < 0) {
            Checks.fail();
          }

          int darkSize = darkImage.getHeight(null);
          if (darkSize < 0) {
            Checks.fail();
          }

          if (brightSize != darkSize) {
            throw new RuntimeException("Height mismatch; bright=" + brightSize + "; dark=" + darkSize + "; idx=" + idx);
          }

          brightSize = brightImage.getWidth(null);
          if (brightSize < 0) {
            Checks.fail();
          }

          darkSize = darkImage.getWidth(null);
          if (darkSize < 0) {
            Checks.fail();
          }

          if (brightSize != darkSize) {
            throw new RuntimeException("Width mismatch; bright=" + brightSize + "; dark=" + darkSize + "; idx=" + idx);
          }
        }

      }
    }
  }
}
