/*
 * Shows styled body text in a single GridBagLayout cell whose left inset of margins.left plus 32
 * matches the x where InfoPanel starts its text. setText replaces the contents. setActive hides
 * the text, and getPreferredSize then reports zero width with only the padding and text height.
 */
package com.alvero.ae.widget;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.GridBuilder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.paint.button.theme.Palette;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public final class TextPanel
  extends JPanel
  implements Activatable {

  @NotNull
  private final ClickableHoverPanel body;

  private boolean expanded;

  public TextPanel() {
    super(new GridBagLayout());
    this.body = new ClickableHoverPanel();
    setOpaque(false);
    body.setFont(DefaultFonts.bodyFont());
    buildLayout();
  }

  public void setText(@NotNull String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The body is cleared first, so each call replaces the text instead of appending to it.
    body.reset();
    Palette colors = ThemeColors.baseIconSet;
    body.append(text, colors.textStyle());
  }

  public void setActive(boolean active) {
    expanded = active;
    body.setVisible(!active);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public Dimension getPreferredSize() {
    Palette colors = ThemeColors.baseIconSet;
    if (expanded) {
      // The height still counts the hidden body's preferred height, so the panel keeps its
      // vertical extent while the zero width lets the parent narrow.
      Dimension size = body.getPreferredSize();
      return new Dimension(0, colors.textTop + size.height + colors.textBottom);
    }
    return super.getPreferredSize();
  }

  private void buildLayout() {
    GridBuilder grid = new GridBuilder(1);
    Palette colors = ThemeColors.baseIconSet;
    grid.addCell(body)
      .setTop(colors.textTop)
      .setLeft(colors.margins.left + 16 + 16)
      .setBottom(colors.textBottom)
      .setRight(colors.margins.right)
      .setWeightX(1);
    grid.install(this);
  }
}
