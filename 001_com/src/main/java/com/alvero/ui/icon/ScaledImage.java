/*
 * Pairs a loaded image with the ScaleFactor it was loaded for; IconLoader creates one for each
 * resource found and later keeps just the images.
 */
package com.alvero.ui.icon;

import com.alvero.ui.style.ScaleFactor;

import java.awt.Image;

import org.jetbrains.annotations.NotNull;

public class ScaledImage {
  @NotNull
  private final Image image;
  @NotNull
  private final ScaleFactor scale;

  /**
   * Both values are required and final, so the getters' null checks only guard a state the
   * constructor already excludes.
   */
  public ScaledImage(@NotNull Image image, @NotNull ScaleFactor scale) {
    if (image == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (scale == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      this.image = image;
      this.scale = scale;
    }
  }

  @NotNull
  public Image getImage() {
    Image result = this.image;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  public ScaleFactor getScale() {
    ScaleFactor result = this.scale;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }
}
