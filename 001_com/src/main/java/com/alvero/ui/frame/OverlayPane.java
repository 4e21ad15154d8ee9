/*
 * Layered pane that stacks each modal component on a layer above the previous ones, puts popups a
 * full POPUP_LAYER higher, and keeps an optional footer beside the menu bar. Removals that arrive
 * while another removal is running are queued and done afterwards. The footer is repositioned on
 * every layout pass.
 */
package com.alvero.ui.frame;

import com.alvero.ui.ComponentUtils;
import com.alvero.util2.Checks;
import com.alvero.support.Platform;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OverlayPane extends JLayeredPane {

  public static final int FIRST_MODAL_LAYER = PALETTE_LAYER + 1;

  private boolean removing;

  private final @NotNull Stack<Component> deferredRemovals = new Stack<>();

  private @Nullable JComponent footer;

  private final @NotNull MainFrame host;


  public OverlayPane(@NotNull MainFrame host) {
    this.host = host;
  }


  /**
   * Returns overlay pane for the specified component.
   *
   * @param c component
   * @return overlay pane
   */
  public static @NotNull OverlayPane of(@NotNull JComponent c) {
    OverlayPane overlay = ComponentUtils.getAncestor(OverlayPane.class, c);
    if (overlay == null) Checks.fail();
    return overlay;
  }


  /**
   * Returns one above the highest child layer in [FIRST_MODAL_LAYER, MODAL_LAYER), or
   * FIRST_MODAL_LAYER + 1 when there is none; with Swing's PALETTE_LAYER of 100, the first modal
   * gets 102 and the next 103.
   */
  private int nextLayer() {
    int maxLayer = FIRST_MODAL_LAYER;
    for (int i = 0, count = getComponentCount(); i < count; i++) {
      Component child = getComponent(i);
      int layer = getLayer(child);
      if (layer >= FIRST_MODAL_LAYER && layer < MODAL_LAYER) {
        maxLayer = Math.max(maxLayer, layer);
      }
    }

    return maxLayer + 1;
  }


  public final void addModal(@NotNull JComponent component) {
    // Index 0 puts the component in front of others on the same layer.
    add(component, nextLayer(), 0);
  }


  public final void addPopup(@NotNull JComponent component) {
    // For example, 102 + 300 = 402, above every modal; popup layers are at or above MODAL_LAYER,
    // so nextLayer never counts them.
    add(component, nextLayer() + POPUP_LAYER, 0);
  }


  @Override
  public final void remove(int index) {
    // A nested call during super.remove only queues the component, so the outer removal's index
    // stays valid.
    if (removing) {
      Component component = getComponent(index);
      deferredRemovals.add(component);
      return;
    }

    removing = true;
    try {
      super.remove(index);
    } finally {
      removing = false;
    }

    // Queued components are taken oldest first and go through remove(Component), which reaches
    // this method again by index.
    while (!deferredRemovals.isEmpty()) {
      remove(deferredRemovals.remove(0));
    }
  }


  public @NotNull Point convertPoint(@NotNull Component from, int x, int y) {
    return SwingUtilities.convertPoint(from, x, y, this);
  }


  public @NotNull Point convertPoint(@NotNull Component from, @NotNull Point point) {
    return SwingUtilities.convertPoint(from, point, this);
  }


  public @NotNull Rectangle convertBounds(@NotNull Component from, @NotNull Rectangle rect) {
    return SwingUtilities.convertRectangle(from, rect, this);
  }


  public final @Nullable JComponent getFooter() {
    return footer;
  }


  public final void setFooter(@Nullable JComponent newComponent) {
    if (Objects.equals(footer, newComponent)) {
      return;
    }

    // This runs after the equality check, so a non-null argument can still leave no footer.
    if (Platform.getInstance().usesScreenMenuBar()) {
      newComponent = null;
    }

    if (footer != null) {
      remove(footer);
    }

    footer = newComponent;

    if (newComponent != null) {
      add(newComponent, DEFAULT_LAYER);
    }

    revalidate();
    repaint();
  }


  private void layoutFooter() {
    JComponent footer = this.footer;
    if (footer == null) return;

    // Requires a menu bar with at least one menu.
    JMenuBar menuBar = host.getJMenuBar();
    JMenu lastMenu = menuBar.getMenu(menuBar.getMenuCount() - 1);
    Rectangle menuRect = convertBounds(menuBar, lastMenu.getBounds());

    int minX = menuRect.x + menuRect.width;
    int maxX = getWidth() - footer.getPreferredSize().width;
    // The footer hugs the right edge but never overlaps the last menu: width 800, preferred 150,
    // menu end 300 gives x 650; menu end 700 gives x 700 and width 100.
    int x = Math.max(minX, maxX);

    footer.setBounds(x, menuRect.y, getWidth() - x, menuRect.height);
  }


  @Override
  public void doLayout() {
    super.doLayout();
    // Runs after the default layout so the footer's bounds are not overwritten.
    layoutFooter();
  }
}
