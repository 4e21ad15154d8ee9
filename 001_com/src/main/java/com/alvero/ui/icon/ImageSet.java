/*
 * An Icon holding parallel bright and dark lists of resolution variants of one picture, each
 * wrapped in a BaseMultiResolutionImage so drawing can pick the variant that matches the output
 * scale. The tint, combine, transform, rotate and resize operations map every image in both lists
 * and pass the new lists through IconScaler.writeImages. Each returns a new ImageSet with the same
 * base index and leaves this one unchanged. The disabled look is built once through transform and
 * cached, and all its accessors return that one instance.
 */
package com.alvero.ui.icon;

import com.alvero.ui.ImageUtils;
import com.alvero.ui.ThemeAwareColor;
import com.alvero.ui.style.HiDpiSupport;
import com.alvero.util2.Checks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.AbstractMultiResolutionImage;
import java.awt.image.BaseMultiResolutionImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageSet implements Icon {
  /**
   * Passed to BaseMultiResolutionImage as the index of the base image in each list, which fixes
   * the size that getIconWidth and getIconHeight report.
   */
  private final int baseSize;
  @NotNull
  private final List<? extends Image> brightImages;

  @NotNull
  private final List<? extends Image> darkImages;
  @NotNull
  private final AbstractMultiResolutionImage brightMultiImage;
  @NotNull
  private final AbstractMultiResolutionImage darkMultiImage;

  @NotNull
  public AbstractMultiResolutionImage getBrightMultiImage() {
    AbstractMultiResolutionImage result = this.brightMultiImage;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  public List<? extends Image> getBrightImages() {
    List<? extends Image> result = this.brightImages;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  public AbstractMultiResolutionImage getDarkMultiImage() {
    AbstractMultiResolutionImage result = this.darkMultiImage;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  public List<? extends Image> getDarkImages() {
    List<? extends Image> result = this.darkImages;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  public int getBaseSize() {
    return this.baseSize;
  }

  /**
   * Both lists need the same non-zero length and baseSize must be non-negative; violations go to
   * Checks.fail. The lists are kept as given, but the multi-resolution images are built from array
   * copies, so later changes to the lists reach the getters and derived sets but not painting.
   */
  public ImageSet(int baseSize, @NotNull List<? extends Image> brightImages, @NotNull List<? extends Image> darkImages) {
    if (brightImages == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (darkImages == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    if (baseSize < 0) {
      Checks.fail();
    }

    int brightSize = brightImages.size();
    if (brightSize <= 0) {
      Checks.fail();
    }

    int darkSize = darkImages.size();
    if (brightSize != darkSize) {
      Checks.fail();
    }

    this.baseSize = baseSize;
    this.brightImages = brightImages;
    this.darkImages = darkImages;
    this.brightMultiImage = new BaseMultiResolutionImage(baseSize, brightImages.toArray(new Image[0]));
    this.darkMultiImage = new BaseMultiResolutionImage(baseSize, darkImages.toArray(new Image[0]));
  }

  /**
   * Holds the disabled variant once getCachedVariant has built it; it is null until then.
   */
  @Nullable
  private ImageSet cachedVariant;

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Drawing a multi-resolution image lets the Graphics pick the variant for the current
    // transform; the null observer means no repaint is requested if an image is still loading.
    AbstractMultiResolutionImage multiIcon = HiDpiSupport.isDark() ? this.brightMultiImage : this.darkMultiImage;
    g.drawImage(multiIcon, x, y, null);
  }

  @Override
  public int getIconWidth() {
    // Both sizes come from the bright set's base variant, so the dark variants are expected to
    // share its dimensions, as IconLoader.checkSameSize verifies on load.
    return this.brightMultiImage.getWidth(null);
  }

  @Override
  public int getIconHeight() {
    return this.brightMultiImage.getHeight(null);
  }

  @NotNull
  public final ImageSet tint(@NotNull ThemeAwareColor color) {
    if (color == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      ArrayList<Image> brightList = tintImages(this.brightImages, color.brightColor);
      ArrayList<Image> darkList = tintImages(this.darkImages, color.darkColor);
      IconScaler.writeImages(brightList, darkList);
      return new ImageSet(this.getBaseSize(), brightList, darkList);
    }
  }

  /**
   * Masks this set with other index by index within each theme, so both sets must hold the same
   * number of variants; the result keeps this set's base index.
   */
  @NotNull
  public final ImageSet combine(@NotNull ImageSet other) {
    if (other == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      ArrayList<Image> brightList = combineImages(this.brightImages, other.getBrightImages());
      ArrayList<Image> darkList = combineImages(this.darkImages, other.getDarkImages());
      IconScaler.writeImages(brightList, darkList);
      return new ImageSet(this.getBaseSize(), brightList, darkList);
    }
  }

  /**
   * Keeps list order and size, so the tinted lists still line up with the base index.
   */
  @NotNull
  private static ArrayList<Image> tintImages(@NotNull List<? extends Image> images, @NotNull final Color color) {
    if (images == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (color == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      ArrayList<Image> list = new ArrayList<>(images.size());
      images.forEach(image -> list.add(ImageUtils.tint(image, color)));
      return list;
    }
  }

  @NotNull
  private static ArrayList<Image> combineImages(@NotNull List<? extends Image> bright, @NotNull List<? extends Image> dark) {
    if (bright == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (dark == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      int size = bright.size();
      int size2 = dark.size();
      if (size != size2) {
        Checks.fail();
      }

      ArrayList<Image> list = new ArrayList<>(bright.size());

      for (int idx = 0; idx < size; ++idx) {
        list.add(ImageUtils.mask(bright.get(idx), dark.get(idx)));
      }

      return list;
    }
  }

  @NotNull
  public final ImageSet getDisabledSet() { return getCachedVariant(); }

  @NotNull
  public final ImageSet createDisabledIcon() { return getCachedVariant(); }

  /** The image set paintIcon draws while HiDpiSupport.isHiDpi() (= isDark()) holds, and the other one. */
  @NotNull
  public AbstractMultiResolutionImage getHiDpiImage() { return getBrightMultiImage(); }

  @NotNull
  public AbstractMultiResolutionImage getStandardImage() { return getDarkMultiImage(); }

  /** The index of the base image within each set (see the constructor). */
  public int getBaseIndex() { return getBaseSize(); }

  /** The disabled look of this icon set (see getCachedVariant). */
  @NotNull
  public final ImageSet disabledIcon() { return getCachedVariant(); }

  @NotNull
  public final ImageSet getCachedVariant() {
    // Built on the first call and stored, so later calls and the other disabled accessors return
    // the same instance.
    if (this.cachedVariant == null) {
      ImageSet variant = this.transform(List.of((Function<Image, Image>) ImageUtils::disabledImage));
      this.cachedVariant = variant;
      if (variant == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return variant;
      }
    } else {
      ImageSet variant = this.cachedVariant;
      if (variant != null) {
        return variant;
      } else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  @NotNull
  public final ImageSet getRotated() {
    // Unlike the disabled variant, the rotated set is recomputed on every call.
    ImageSet result = this.transform(List.of((Function<Image, Image>) ImageUtils::rotate90));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  public final ImageSet resize(int newWidth, int newHeight) {
    // Scale factors are taken from the base variant and applied to every variant; for example,
    // resizing a 16-pixel-wide icon to 24 gives an xScale of 1.5. Float division means a zero or
    // -1 base width yields an infinite or negative factor instead of an exception.
    float xScale = (float) newWidth / this.getIconWidth();
    float yScale = (float) newHeight / this.getIconHeight();
    ImageSet result = this.transform(List.of((Function<Image, Image>) image -> ImageUtils.partialCopy(image, xScale, yScale)));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  public final ImageSet transform(@NotNull List<? extends Function<Image, Image>> functions) {
    if (functions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Every function in the list is applied to each image through ImageUtils.applyAll for both
      // themes, keeping list order so variant indices and the base index still line up.
      List<Image> brightList = this.brightImages.stream().map(image -> ImageUtils.applyAll(image, functions)).collect(Collectors.toList());
      List<Image> darkList = this.darkImages.stream().map(image -> ImageUtils.applyAll(image, functions)).collect(Collectors.toList());
      IconScaler.writeImages(brightList, darkList);
      return new ImageSet(this.getBaseSize(), brightList, darkList);
    }
  }
}
