/*
 * Transparent holder for one component, placed right of a 16-pixel icon cell and a 16-pixel gap.
 * While active, the component is hidden and the width shrinks to the icon cell plus padding.
 */
package com.alvero.ae.widget;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.laf.button.palette.BaseIconPalette;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ContentPanel extends JPanel implements Activatable {
  @Nullable
  private JComponent content;
  private boolean active;

  public ContentPanel() {
    // There is no layout manager, so doLayout places the content by hand.
    super(null);

    setOpaque(false);
  }

  @Override
  public void setActive(boolean active) {
    if (this.active == active) {
      return;
    }

    this.active = active;
    if (content != null) {
      // Content is visible only while inactive, and setContent applies the same rule to newly set
      // content.
      content.setVisible(!active);
    }

    revalidate();
    repaint();
  }

  @Nullable
  public final JComponent getContent() {
    return content;
  }

  public final void setContent(@Nullable JComponent value) {
    if (Objects.equals(content, value)) {
      return;
    }

    if (content != null) {
      remove(content);
    }

    content = value;
    if (content != null) {
      content.setVisible(!active);

      add(value);
    }
  }

  @Override
  public final Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  public final Dimension getPreferredSize() {
    if (content == null) {
      return new Dimension();
    }

    Dimension size = content.getPreferredSize();
    // Example with padding 4 left and 4 right and content 100 wide: inactive gives 100 + 4 + 16 +
    // 16 + 4 = 140, and active gives 4 + 16 + 4 = 24. The height stays the content's.
    BaseIconPalette iconSet = ThemeColors.baseIconSet;
    int deltaX = iconSet.padding.left + 16;
    if (active) {
      size.width = deltaX + iconSet.padding.right;
    }
    else {
      size.width += deltaX + 16 + iconSet.padding.right;
    }

    return size;
  }

  @Override
  public final void doLayout() {
    if (content == null) {
      return;
    }

    if (active) {
      // While active, the content must already be hidden, so it is not positioned.
      Preconditions2.requireFalse(content.isVisible());
    }
    else {
      Dimension size = content.getPreferredSize();
      BaseIconPalette iconSet = ThemeColors.baseIconSet;
      content.setBounds(iconSet.padding.left + 16 + 16, 0, size.width, size.height);
    }
  }
}
