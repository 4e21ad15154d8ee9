/*
 * A small non-focusable component that paints one of two icons centred within its insets, using
 * the hover icon while the mouse is over it, and calls its registered action listeners on each
 * left click. An inner mouse listener owns both the hover flag and the click dispatch. Subclasses
 * supply the icons through the protected fields. Minimum, preferred and maximum size are all the
 * normal icon plus insets.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;

/** Icon button that shows a different icon while hovered */
public abstract class IconButton extends JComponent {

  /**
   * Listeners are kept in the order added; a listener added twice is called twice.
   */
  @NotNull private final ArrayList<ActionListener> listeners = new ArrayList<>(1);
  /** normal icon */
  protected Icon icon;

  protected Icon hoverIcon;
  private boolean hovered;

  protected IconButton() {
    setFocusable(false);
    addMouseListener(new HoverClickListener());
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void updateUI() {
    throw new UnsupportedOperationException();
  }

  public final void addClickListener(@NotNull ActionListener listener) { addActionListener(listener); }

  public final void addActionListener(@NotNull ActionListener listener) {
    listeners.add(listener);
  }

  private void fireAction() {
    for (ActionListener listener : listeners) {
      // Each listener gets its own event, with id -1 and a null command string.
      listener.actionPerformed(new ActionEvent(this, -1, null));
    }
  }

  @Override
  protected final void paintComponent(Graphics g) {
    Icon icon = hovered ? hoverIcon : this.icon;
    Preconditions2.requireNonNull(icon);
    Insets insets = getInsets();
    // Centres the icon in the area left after insets, e.g. width 40, insets 2 on each side, icon
    // 16: x = 2 + (40 - 16 - 4) / 2 = 12.
    int x = insets.left + (getWidth() - icon.getIconWidth() - insets.left - insets.right) / 2;
    int y = insets.top + (getHeight() - icon.getIconHeight() - insets.top - insets.bottom) / 2;
    icon.paintIcon(this, g, x, y);
  }

  @Override
  public final Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  public final Dimension getMaximumSize() {
    return getPreferredSize();
  }

  @Override
  public final Dimension getPreferredSize() {
    // Size comes from the normal icon only, so hoverIcon is drawn centred in that same box.
    Insets insets = getInsets();
    return new Dimension(
        insets.left + icon.getIconWidth() + insets.right,
        insets.top + icon.getIconHeight() + insets.bottom);
  }

  private final class HoverClickListener extends MouseAdapter2 {

    @Override
    public void onLeftClick(@NotNull MouseEvent e) {
      fireAction();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      hovered = true;
      repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
      hovered = false;
      repaint();
    }
  }
}
