/*
 * Self-painted toggle that shows a 16-pixel icon cell followed by a text label, with a hover fill
 * and a selected look. A left-button press only ever selects it. setSelected switches opacity,
 * label color and icon, then tells registered listeners, which is how ToggleGroup learns of
 * clicks. Mouse enter and exit drive an animator whose color tween fades the hover background in
 * and out. Setting it active hides the label and shows its text as a tooltip instead.
 */
package com.alvero.ae.widget;

import com.alvero.ae.ai.button.Animator;
import com.alvero.ae.ai.button.ColorTween;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.laf.button.palette.BaseIconPalette;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.ui.DualColor;
import com.alvero.ui.MouseAdapter2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ToggleButton extends JPanel implements Activatable {
  /**
   * Icon colors that applyStyle uses for the unselected icon; LIGHT_STYLE below colors the
   * selected one.
   */
  @NotNull
  private static final DualColor DARK_STYLE = new DualColor(new Color(0, 0, 0, 0xA5), new Color(255, 255, 255, 0x91));
  @NotNull
  private static final DualColor LIGHT_STYLE = new DualColor(Color.WHITE, Color.WHITE);

  @NotNull
  public static ToggleButton create() {
    return new ToggleButton();
  }

  @Nullable
  private Icon icon;
  @Nullable
  private Icon selectedIcon;

  @NotNull
  private final JLabel label;
  private boolean selected;

  @NotNull
  private final ArrayList<SelectionListener> selectionListeners = new ArrayList<>(2);
  @NotNull
  private final Animator hoverAnimator;
  @NotNull
  private final ColorTween backgroundFill;

  private ToggleButton() {
    super(null);
    // The label reapplies the selection-dependent foreground each time its UI is installed,
    // including during its own construction and on a look-and-feel change.
    label = new JLabel() {
      @Override
      public void updateUI() {
        super.updateUI();

        updateLabelColor(this);
      }
    };
    add(label);

    hoverAnimator = new Animator(this) {
      @Override
      public void requestRepaint() {
        ToggleButton.this.repaint();
      }
    };
    // The fill starts fully transparent and, as a listener of the animator, moves toward the
    // theme's hover background as hover progresses.
    backgroundFill = new ColorTween(new Color(0, 0, 0, 0), ThemeColors.baseIconSet.hoverBackground);
    hoverAnimator.addListener(backgroundFill);

    setOpaque(false);
    setSelected(false);

    addMouseListener(new ToggleMouseListener());
  }

  @NotNull
  public ToggleButton setText(@NotNull String text) {
    label.setText(text);
    return this;
  }

  @NotNull
  public ToggleButton withText(@NotNull String text) {
    return setText(text);
  }

  @NotNull
  public ToggleButton withTitle(@NotNull String text) {
    return setText(text);
  }

  @NotNull
  public ToggleButton applyStyle(@NotNull HiDpiIcon style) {
    ToggleButton toggle = setIcon(style.withColors(DARK_STYLE)).setSelectedIcon(style.withColors(LIGHT_STYLE));
    return toggle;
  }

  @NotNull
  public ToggleButton setIcon(@Nullable Icon value) {
    if (!Objects.equals(icon, value)) {
      icon = value;
      repaint();
    }
    return this;
  }

  @NotNull
  public ToggleButton setSelectedIcon(@Nullable Icon value) {
    if (!Objects.equals(selectedIcon, value)) {
      selectedIcon = value;
      repaint();
    }
    return this;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    if (this.selected == selected) {
      return;
    }

    this.selected = selected;
    // The button is opaque only while selected, since the unselected fill starts fully transparent
    // and the parent must paint beneath it.
    setOpaque(selected);

    updateLabelColor(label);

    notifySelectionListeners();

    repaint();
  }

  private void updateLabelColor(@NotNull JLabel label) {
    BaseIconPalette iconSet = ThemeColors.baseIconSet;
    label.setForeground(isSelected() ? iconSet.selectedForeground : iconSet.foreground);
  }

  public boolean isTextHidden() {
    return !label.isVisible();
  }

  @Override
  public void setActive(boolean active) {
    label.setVisible(!active);

    // The tooltip carries the hidden label's text only while active; null removes it once the text
    // is visible again.
    String tip = active ? label.getText() : null;
    TooltipManager.getInstance()
        .setText(this, tip)
        .setAnchor(this, LabelPosition.RIGHT)
        .setInitialDelay(this, 0);
  }

  private void notifySelectionListeners() {
    // Listeners run in the order they were added, and a callback must not add or remove listeners
    // during this loop.
    selectionListeners.forEach(i -> i.selectionChanged(this));
  }

  public void addSelectionListener(@NotNull SelectionListener i) {
    // Adding the same listener twice fails the precondition.
    Preconditions2.requireFalse(selectionListeners.contains(i));
    selectionListeners.add(i);
  }

  public void removeSelectionListener(@NotNull SelectionListener i) {
    selectionListeners.remove(i);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  public Dimension getPreferredSize() {
    BaseIconPalette iconSet = ThemeColors.baseIconSet;
    Dimension labelSize = label.getPreferredSize();

    // 16 px icon cell, plus a 16 px gap before non-empty text
    int preferredWidth;
    // Example with padding 8 and 8 and a label 60 wide: 8 + 16 + 16 + 60 + 8 = 108. With hidden or
    // empty text, it is 8 + 16 + 8 = 32.
    if (isTextHidden()) {
      preferredWidth = iconSet.padding.left + 16 + iconSet.padding.right;
    }
    else {
      int separator = labelSize.width > 0 ? 16 : 0;
      preferredWidth = iconSet.padding.left + 16 + separator + labelSize.width + iconSet.padding.right;
    }
    int preferredHeight = iconSet.topPadding + labelSize.height + iconSet.bottomPadding;
    return new Dimension(preferredWidth, preferredHeight);
  }

  @Override
  public void doLayout() {
    BaseIconPalette iconSet = ThemeColors.baseIconSet;
    Dimension labelSize = label.getPreferredSize();
    // The label starts after the icon cell and the 16-pixel gap and is centered vertically: a
    // 30-pixel-high button and a 16-pixel label give y = 7.
    label.setBounds(iconSet.padding.left + 16 + 16, (getHeight() - labelSize.height) / 2, labelSize.width, labelSize.height);
  }

  private void paintBackground(@NotNull Graphics2D graphics) {
    BaseIconPalette iconSet = ThemeColors.baseIconSet;
    graphics.setColor(isSelected() ? iconSet.selectedBackground : backgroundFill.getColor());
    graphics.fillRect(0, 0, getWidth(), getHeight());
  }

  private void paintIcon(@NotNull Graphics2D graphics) {
    Icon usedIcon = isSelected() && selectedIcon != null ? selectedIcon : icon;
    if (usedIcon == null) {
      return;
    }

    BaseIconPalette iconSet = ThemeColors.baseIconSet;
    int iconY = (getHeight() - usedIcon.getIconHeight()) / 2;
    // Centers the icon in the 16-pixel cell, so a 12-pixel-wide icon is drawn at padding.left + 2.
    usedIcon.paintIcon(this, graphics, iconSet.padding.left + (16 - usedIcon.getIconWidth()) / 2, iconY);
  }

  @Override
  protected void paintComponent(@NotNull Graphics graphics) {
    // super.paintComponent is not called: the whole area is filled here, and the label is painted
    // afterwards as a child.
    Graphics2D graphics2D = (Graphics2D)graphics;
    paintBackground(graphics2D);
    paintIcon(graphics2D);
  }

  private final class ToggleMouseListener extends MouseAdapter2 {
    @Override
    public void mousePressed(MouseEvent e) {
      // Only the primary button selects, and pressing an already selected button changes nothing,
      // so a click never deselects.
      if (e.getButton() == MouseEvent.BUTTON1) {
        setSelected(true);
      }
    }

    @Override
    public void mouseEntered(@NotNull MouseEvent e) {
      hoverAnimator.setActive(true);
    }

    @Override
    public void mouseExited(@NotNull MouseEvent e) {
      hoverAnimator.setActive(false);
    }
  }
}
