/*
 * A tab button with an icon and a text label: a left mouse press selects it, a selected tab fills
 * its background, and a hover color fades in while the pointer is over it. It lays out and paints
 * itself: the icon goes in a fixed slot after the left padding, and the label is placed one icon
 * width further. Selection changes go to registered SelectionListeners, which is how ToggleGroup
 * keeps a single tab selected. Collapsing hides the label and moves its text into a tooltip.
 */
package com.alvero.ak.toggle;

import com.alvero.ak.ad.theme.base.TextFieldTheme;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.laf.metal.Animator;
import com.alvero.laf.metal.ColorBlend;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.MouseClickAdapter;
import com.alvero.ui.ThemeAwareColor;
import com.alvero.ui.icon.ImageSet;
import com.alvero.util2.Checks;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TabBuilder extends JPanel implements Collapsible {
  /**
   * Tints used by applyStyle: normalTint for the unselected icon, selectedTint for the selected
   * one; ThemeAwareColor picks one of its two colors by theme.
   */
  private static final @NotNull ThemeAwareColor normalTint = new ThemeAwareColor(new Color(0, 0, 0, 0xa5), new Color(0xff, 0xff, 0xff, 0x91));
  private static final @NotNull ThemeAwareColor selectedTint = new ThemeAwareColor(Color.WHITE, Color.WHITE);

  private @Nullable Icon icon;
  private @Nullable Icon selectedIcon;

  /**
   * The label recolors itself on every UI update, so its foreground follows theme changes as well
   * as the selection.
   */
  private final @NotNull JLabel label = new JLabel() {
    @Override
    public void updateUI() {
      super.updateUI();
      updateLabelColor(this);
    }
  };
  private final @NotNull ArrayList<SelectionListener> listeners = new ArrayList<>(2);
  private boolean selected;
  private final @NotNull Animator hoverEffect;
  private final @NotNull ColorBlend hoverColors;

  public static @NotNull TabBuilder create() {
    return new TabBuilder();
  }

  private TabBuilder() {
    // Null layout: doLayout and getPreferredSize position and size the label by hand.
    super(null);
    add(label);

    // Repaints on each animation frame so paintBackground picks up the current blended hover
    // color.
    hoverEffect = new Animator(this) {
      @Override
      public void onFrame() {
        TabBuilder.this.repaint();
      }
    };
    // Blends from fully transparent to the theme's shadow color as the hover animation runs.
    hoverColors = new ColorBlend(new Color(0, 0, 0, 0x0), Theme.borderBaseTheme.shadowColors);
    hoverEffect.addListener(hoverColors);

    setOpaque(false);
    setSelected(false);
    addMouseListener(new ClickHandler());
  }

  public @NotNull TabBuilder setText(@NotNull String text) {
    label.setText(text);
    return this;
  }

  public @NotNull TabBuilder applyStyle(@NotNull ImageSet image) {
    return setIcon(image.tint(normalTint))
      .setSelectedIcon(image.tint(selectedTint));
  }

  public @NotNull TabBuilder setIcon(@Nullable Icon icon) {
    if (!Objects.equals(this.icon, icon)) {
      this.icon = icon;
      repaint();
    }
    return this;
  }

  public @NotNull TabBuilder setSelectedIcon(@Nullable Icon icon) {
    if (!Objects.equals(this.selectedIcon, icon)) {
      this.selectedIcon = icon;
      repaint();
    }
    return this;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    if (this.selected == selected) return;
    this.selected = selected;

    // Opaque only while selected, when paintBackground fills the whole area with the solid border
    // color.
    setOpaque(selected);
    updateLabelColor(label);
    // Listeners run after the field is updated, so isSelected already returns the new value inside
    // their callbacks.
    notifyListeners();
    repaint();
  }

  private void updateLabelColor(@NotNull JLabel label) {
    TextFieldTheme t = Theme.borderBaseTheme;
    label.setForeground(isSelected() ? t.hoverColors : t.pressedColors);
  }

  public boolean isLabelHidden() {
    return !label.isVisible();
  }

  @Override
  public void setCollapsed(boolean collapsed) {
    label.setVisible(!collapsed);
    // When collapsed, the hidden label text is shown as a tooltip instead
    String text = collapsed ? label.getText() : null;
    ComponentDecorator.getInstance().setText(this, text)
      .setAnchor(this, LabelPosition.RIGHT)
      .setInitialDelay(this, 0);
  }

  private final class ClickHandler extends MouseClickAdapter {
    @Override
    public void mousePressed(MouseEvent e) {
      // Only a left-button press selects; pressing a selected tab does nothing, and a tab is never
      // deselected here, so deselection comes from outside, as ToggleGroup does.
      if (e.getButton() == MouseEvent.BUTTON1) {
        setSelected(true);
      }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
      hoverEffect.transition(true);
    }

    @Override
    public void mouseExited(MouseEvent event) {
      hoverEffect.transition(false);
    }
  }

  private void notifyListeners() {
    listeners.forEach(l -> l.selectionChanged(this));
  }

  public void addListener(@NotNull SelectionListener l) {
    if (listeners.contains(l)) {
      // Registering the same listener twice is reported through Checks.fail().
      Checks.fail();
    }
    listeners.add(l);
  }

  public void removeListener(@NotNull SelectionListener l) {
    listeners.remove(l);
  }

  @Override
  public Dimension getMinimumSize() {
    // Minimum equals preferred, so layouts never shrink the tab below its icon and label.
    return getPreferredSize();
  }

  @Override
  public Dimension getPreferredSize() {
    TextFieldTheme t = Theme.borderBaseTheme;
    Dimension labelSize = label.getPreferredSize();
    int width;
    // Collapsed: only the padded icon slot. Expanded with non-empty text, an icon-sized gap comes
    // before the label; for example padding 8 and 8, iconSize 16 and a 50-wide label give
    // 8+16+16+50+8 = 98.
    if (isLabelHidden()) {
      width = t.padding.left + t.iconSize + t.padding.right;
    } else {
      int iconLabelGap = labelSize.width > 0 ? t.iconSize : 0;
      width = t.padding.left + t.iconSize + iconLabelGap + labelSize.width + t.padding.right;
    }
    // Height adds the separator and shadow thicknesses to the label height.
    int height = t.separatorThickness + labelSize.height + t.shadowThickness;
    return new Dimension(width, height);
  }

  @Override
  public void doLayout() {
    TextFieldTheme t = Theme.borderBaseTheme;
    Dimension labelSize = label.getPreferredSize();
    // x skips the left padding, the icon slot and the icon-sized gap, matching getPreferredSize; y
    // centers the label vertically.
    label.setBounds(t.padding.left + t.iconSize + t.iconSize, (getHeight() - labelSize.height)/2,
      labelSize.width, labelSize.height);
  }

  private void paintBackground(@NotNull Graphics2D g) {
    TextFieldTheme t = Theme.borderBaseTheme;
    // Selected tabs use the border color; otherwise the current hover blend, which starts
    // transparent.
    g.setColor(isSelected() ? t.borderColor : hoverColors.getColor());
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  private void paintIconImage(@NotNull Graphics2D g) {
    // Falls back to the normal icon when no selected icon is set.
    Icon icon = isSelected() && selectedIcon != null ? selectedIcon : this.icon;
    if (icon == null) return;

    TextFieldTheme t = Theme.borderBaseTheme;
    int y = (getHeight() - icon.getIconHeight())/2;
    // The icon is centered within the iconSize slot after the left padding and centered vertically
    // in the tab.
    icon.paintIcon(this, g, t.padding.left + (t.iconSize - icon.getIconWidth())/2, y);
  }

  @Override
  protected void paintComponent(@NotNull Graphics graphics) {
    Graphics2D g = (Graphics2D)graphics;
    paintBackground(g);
    paintIconImage(g);
  }
}
