/*
 * A layered pane that stacks overlay and popup components in custom layers between the palette and
 * modal layers, and shields its child list from removals made while a removal is already running.
 * It converts points and rectangles into its own coordinate space. During layout it places an
 * optional extra component at the right end of the owner's menu bar row.
 */
package com.alvero.ae.popup;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Platform;
import com.alvero.ui.SwingUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class ContainerHost extends JLayeredPane {
  /**
   * PALETTE_LAYER is 100, so this is 101.
   */
  public static final int FIRST_CUSTOM_LAYER = PALETTE_LAYER.intValue() + 1;

  /** The layer of overlays above the window content (the first custom layer). */
  public static final Integer OVERLAY_LAYER = FIRST_CUSTOM_LAYER;

  /**
   * Set only while super.remove runs; remove(int) queues nested removals in pendingRemovals while
   * it is true.
   */
  private boolean removing;

  @NotNull
  private final Stack<Component> pendingRemovals = new Stack<>();

  @Nullable2
  private JComponent menuBarExtra;

  /**
   * Supplies the menu bar that layoutMenuBarExtra measures against.
   */
  @NotNull
  private final PopupHost owner;

  public ContainerHost(@NotNull PopupHost owner) {
    this.owner = owner;
  }

  @NotNull
  public static ContainerHost findFor(@NotNull JComponent component) {
    return Preconditions2.requireNonNull(SwingUtils.getSelfOrAncestorOfClass(ContainerHost.class, component));
  }

  /**
   * Only children in [FIRST_CUSTOM_LAYER, MODAL_LAYER) count. With children at layers 101 and 103
   * this returns 104; with none it returns 102.
   */
  private int nextLayer() {
    int nextLayer = FIRST_CUSTOM_LAYER;
    for (int i = 0, n = getComponentCount(); i < n; ++i) {
      int layer = getLayer(getComponent(i));
      if (layer >= FIRST_CUSTOM_LAYER && layer < MODAL_LAYER) {
        nextLayer = Math.max(nextLayer, layer);
      }
    }
    return nextLayer + 1;
  }

  public final void addAtNextLayer(@NotNull JComponent component) {
    // The int is boxed to an Integer layer constraint, and index 0 puts the component in front
    // within that layer.
    add(component, nextLayer(), 0);
  }

  public final void addToLayer(@NotNull JComponent component) {
    addAtNextLayer(component);
  }

  /**
   * Adds POPUP_LAYER (300), giving 402 with no custom children; such layers are at or above
   * MODAL_LAYER, so nextLayer never counts them.
   */
  public final void addPopup(@NotNull JComponent component) {
    add(component, nextLayer() + POPUP_LAYER, 0);
  }

  // Prevent reentrant mod on the child list
  @Override
  public final void remove(int index) {
    // The index is resolved to its component now, because the child list shifts once the outer
    // removal finishes.
    if (removing) {
      Component component = getComponent(index);
      pendingRemovals.add(component);
      return;
    }
    removing = true;
    try {
      super.remove(index);
    } finally {
      removing = false;
    }
    // Queued components are drained oldest first through remove(Component), after the flag is
    // cleared, so each one goes through this method again.
    while (!pendingRemovals.isEmpty()) {
      remove(pendingRemovals.remove(0));
    }
  }

  @NotNull
  public Point convertPoint(@NotNull Component sourceComponent, int x, int y) {
    return SwingUtilities.convertPoint(sourceComponent, x, y, this);
  }

  @NotNull
  public Point convertPointAt(@NotNull Component sourceComponent, @NotNull Point point) {
    return SwingUtilities.convertPoint(sourceComponent, point, this);
  }

  @NotNull
  public Point convertToLocal(@NotNull Component sourceComponent, @NotNull Point point) {
    return convertPointAt(sourceComponent, point);
  }

  @NotNull
  public Rectangle convertRect(@NotNull Component sourceComponent, @NotNull Rectangle rect) {
    return SwingUtilities.convertRectangle(sourceComponent, rect, this);
  }

  @Nullable2
  public final JComponent getMenuBarExtra() {
    return menuBarExtra;
  }

  public final void setMenuBarExtra(@Nullable2 JComponent value) {
    // The equality check runs before the Mac override, so on Mac a non-null value still clears an
    // installed extra.
    if (Objects.equals(menuBarExtra, value)) return;
    if (Platform.getCurrent().isMac()) {
      value = null;
    }
    if (menuBarExtra != null) {
      remove(menuBarExtra);
    }
    menuBarExtra = value;
    if (value != null) {
      add(value, DEFAULT_LAYER);
    }
    revalidate();
    repaint();
  }

  /**
   * Requires the owner's menu bar to hold at least one menu. With width 1000, a last menu ending
   * at 600 and a preferred width of 150, x = max(600, 850) = 850 and the width is 150.
   */
  private void layoutMenuBarExtra() {
    JComponent extra = menuBarExtra;
    if (extra == null) return;

    JMenuBar menuBar = owner.getJMenuBar();
    JMenu lastMenu = menuBar.getMenu(menuBar.getMenuCount() - 1);
    Rectangle r = convertRect(menuBar, lastMenu.getBounds());
    int x = Math.max(r.x + r.width, getWidth() - extra.getPreferredSize().width);
    extra.setBounds(x, r.y, getWidth() - x, r.height);
  }

  @Override
  public void doLayout() {
    // Runs after the layered pane's own layout, so these bounds override any that the layout set.
    super.doLayout();
    layoutMenuBarExtra();
  }
}
