/*
 * Lays out the flattened items of an action group as one horizontal or vertical strip: a separator
 * becomes a JSeparator across the strip, a component item adds its own component, and every other
 * item gets a ToolbarButton. getPreferredSize and doLayout use the same arithmetic, so each
 * separator adds padding on both sides along the strip. While the toolbar is in a displayable
 * hierarchy, a half-second timer calls updateItems, which lets each item refresh itself through
 * beforeAction.
 */
package com.alvero.ak.action;

import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionToolbar extends JComponent {
  @Nullable
  private Dimension preferredItemSize;
  @NotNull
  private Insets padding;

  @NotNull
  private final Timer updateTimer;

  /**
   * Same order as the child components, since the constructor adds exactly one child per item.
   */
  @NotNull
  private final MenuAction[] items;
  private final int orientation;

  public ActionToolbar(@NotNull ActionGroup group, int orientation) {
    // Only the two SwingConstants orientations are accepted; any other value throws
    // UnsupportedOsException carrying that value.
    if (!(orientation == SwingConstants.HORIZONTAL || orientation == SwingConstants.VERTICAL)) {
      throw new UnsupportedOsException(orientation);
    }

    padding = orientation == SwingConstants.HORIZONTAL ? new Insets(2, 5, 2, 5) : new Insets(2, 2, 2, 2);

    items = MenuHelper.flatten(group).toArray(new MenuAction[0]);
    for (MenuAction item : items) {
      JComponent component;
      if (item.getKind() == MenuAction.Kind.SEPARATOR) {
        // The separator line runs across the strip, so a horizontal toolbar gets a vertical line.
        component = new JSeparator(orientation == SwingConstants.HORIZONTAL ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
      }
      else if (item instanceof ComponentItem) {
        component = ((ComponentItem)item).getMenuComponent();
        item.setPeer(component);
      }
      else {
        component = new ToolbarButton(item);
        //noinspection ConstantConditions
        item.setPeer(component);
        if (preferredItemSize != null) {
          component.setPreferredSize(preferredItemSize);
        }
      }
      add(component);
    }
    this.orientation = orientation;

    // Fires every 500 ms; the isShowing check skips updates while the toolbar is hidden.
    updateTimer = new Timer(500, e -> {
      if (isShowing()) {
        updateItems();
      }
    });
    updateUI();
  }

  public final void setItemSize(@NotNull Dimension size) {
    // An equal size returns early with no relayout; the new size goes only to ToolbarButton
    // children, not to separators or component items.
    if (size.equals(preferredItemSize)) {
      return;
    }

    preferredItemSize = size;
    for (int i = getComponentCount() - 1; i >= 0; i--) {
      Component component = getComponent(i);
      if (component instanceof ToolbarButton) {
        component.setPreferredSize(size);
      }
    }

    revalidate();
    repaint();
  }

  public final void setPadding(@NotNull Insets paddings) {
    padding = paddings;

    revalidate();
    repaint();
  }

  @Override
  protected void paintComponent(@NotNull Graphics g) {
    // A non-opaque toolbar paints nothing, so the parent shows through.
    if (!isOpaque()) {
      return;
    }

    g.setColor(UIManager.getColor("ToolBar.background"));
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  @Override
  public void doLayout() {
    Insets insets = getInsets();
    int componentCount = getComponentCount();
    // Children go end to end from the leading inset; a button is centred across the strip, a
    // separator fills it minus insets and padding. Example with zero insets, padding 2,5,2,5 and a
    // strip 30 high: a 24-wide button at x 0, a 2-wide separator at x 29 with height 26, and the
    // next button at x 36.
    if (orientation == SwingConstants.HORIZONTAL) {
      int start = insets.left;
      int height = getHeight();
      for (int i = 0; i < componentCount; i++) {
        Component component = getComponent(i);
        Dimension size = component.getPreferredSize();
        if (component instanceof JSeparator) {
          int offset = start + padding.left;
          component.setBounds(offset, insets.top + padding.top, size.width, height - insets.top - insets.bottom - padding.top - padding.bottom);
          start = offset + (size.width + padding.right);
        }
        else {
          component.setBounds(start, (height - size.height) / 2, size.width, size.height);
          start += size.width;
        }
      }
    }
    else {
      int start = insets.top;
      int width = getWidth();
      for (int i = 0; i < componentCount; i++) {
        Component component = getComponent(i);
        Dimension size = component.getPreferredSize();
        if (component instanceof JSeparator) {
          int offset = start + padding.top;
          component.setBounds(insets.left + padding.left, offset, width - insets.left - insets.right - padding.left - padding.right, size.height);
          start = offset + (size.height + padding.bottom);
        }
        else {
          component.setBounds((width - size.width) / 2, start, size.width, size.height);
          start += size.height;
        }
      }
    }
  }

  /**
   * Minimum and maximum both equal the preferred size, so layouts that honour them keep the
   * toolbar fixed.
   */
  @Override
  public @NotNull Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  public @NotNull Dimension getMaximumSize() {
    return getPreferredSize();
  }

  private int maxComponentWidth() {
    int width = 0;
    int componentCount = getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      //noinspection ConstantConditions
      width = Math.max(width, getComponent(i).getPreferredSize().width);
    }
    return width;
  }

  private int maxComponentHeight() {
    int height = 0;
    int componentCount = getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      //noinspection ConstantConditions
      height = Math.max(height, getComponent(i).getPreferredSize().height);
    }
    return height;
  }

  @Override
  public @NotNull Dimension getPreferredSize() {
    // Along the strip: sum of child lengths plus separator padding; across it: the largest child
    // plus insets. For the doLayout example that is 24 + 2 + 10 + 24 = 60 wide.
    Insets insets = getInsets();
    int width = insets.left + insets.right;
    int height = insets.top + insets.bottom;

    int componentCount = getComponentCount();
    if (orientation == SwingConstants.HORIZONTAL) {
      height += maxComponentHeight();
      for (int i = 0; i < componentCount; i++) {
        //noinspection ConstantConditions
        Component component = getComponent(i);
        width += component.getPreferredSize().width;
        if (component instanceof JSeparator) {
          width += padding.left + padding.right;
        }
      }
    }
    else {
      width += maxComponentWidth();
      for (int i = 0; i < componentCount; i++) {
        //noinspection ConstantConditions
        Component component = getComponent(i);
        height += component.getPreferredSize().height;
        if (component instanceof JSeparator) {
          height += padding.top + padding.bottom;
        }
      }
    }
    return new Dimension(width, height);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The timer runs only while the toolbar is displayable; removeNotify stops it before
    // detaching.
    updateTimer.start();
  }

  @Override
  public void removeNotify() {
    updateTimer.stop();
    super.removeNotify();
  }

  public final void updateItems() {
    // An item that reports its own component gets a context built on it; the rest share the
    // toolbar's context.
    ActionContext context = ComponentContextFactory.forComponent(this);
    for (MenuAction item : items) {
      JComponent component = item.getComponent();
      item.beforeAction(component == null ? context : new ActionContext(component));
    }
  }
}
