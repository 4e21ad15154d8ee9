/*
 * Collects optional settings for a BorderedPanel and applies them to a new panel in build().
 * Reference settings left null and size settings left at -1 are skipped, so the panel keeps its
 * own defaults for them. Each setter returns the builder so calls can be chained before build().
 */
package com.alvero.ak.border;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BorderedBuilder<T extends JComponent> {

  @Nullable protected Side side;
  @Nullable protected Color background;
  @Nullable protected T content;
  @Nullable protected Insets padding;
  /**
   * -1 means "not set": build() only applies values of zero or more, so the panel keeps its
   * default shadow size of 8 and arc radius of 0.
   */
  protected int shadowSize = -1;
  protected int arcRadius = -1;

  @NotNull
  public final BorderedPanel<T> build() {
    // Every call creates a fresh panel from the current settings, so the builder can be reused.
    BorderedPanel<T> p = new BorderedPanel<>();

    if (side != null) {
      // This goes to the panel's setAreaMode(Side) overload, which sets the arrow side, not the
      // AreaMode used for hit testing.
      p.setAreaMode(side);
    }

    if (background != null) {
      p.setBackground(background);
    }

    if (content != null) {
      p.setContent(content);
    }

    if (padding != null) {
      p.setPadding(padding);
    }

    if (shadowSize >= 0) {
      p.setShadowSize(shadowSize);
    }

    if (arcRadius >= 0) {
      p.setArcRadius(arcRadius);
    }

    return p;
  }

  @NotNull
  public final BorderedBuilder<T> setSide(@Nullable Side side) {
    this.side = side;
    return this;
  }

  @NotNull
  public final BorderedBuilder<T> setBackground(@Nullable Color background) {
    this.background = background;
    return this;
  }

  @NotNull
  public final BorderedBuilder<T> setContent(@Nullable T content) {
    this.content = content;
    return this;
  }

  @NotNull
  public final BorderedBuilder<T> setPadding(@Nullable Insets padding) {
    this.padding = padding;
    return this;
  }

  @NotNull
  public final BorderedBuilder<T> setShadowSize(int shadowSize) {
    this.shadowSize = shadowSize;
    return this;
  }

  @NotNull
  public final BorderedBuilder<T> setArcRadius(int arcRadius) {
    this.arcRadius = arcRadius;
    return this;
  }
}
