/*
 * Pairs a header tab in the north with a body in the center and keeps both in the section's
 * collapsed state. Setting a new header or body passes the current state on to it. Clicking the
 * header's toggle flips the state for the whole section. While expanded, the section is at least
 * minWidth wide.
 */
package com.alvero.ak.toggle;

import com.alvero.ak.action.MenuAction;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.context.ActionContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollapsibleSection extends JPanel implements Collapsible {
  private boolean collapsed = false;
  private @Nullable TabWindow header;
  private @Nullable JComponent body;
  /**
   * -1 means no minimum width; see getPreferredSize.
   */
  private int minWidth = -1;

  public CollapsibleSection() {
    super(new BorderLayout());
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  @Override
  public void setCollapsed(boolean collapsed) {
    // Repeated calls with the same state do nothing, so header and body are not touched again.
    if (this.collapsed == collapsed) return;
    this.collapsed = collapsed;

    if (header != null) header.setCollapsed(collapsed);
    // setBody only accepts Collapsible components, so this cast holds for any body set through it.
    if (body != null) ((Collapsible)body).setCollapsed(collapsed);
  }

  public @Nullable TabWindow getHeader() {
    return header;
  }

  public void setHeader(@Nullable TabWindow header) {
    if (Objects.equals(this.header, header)) return;
    if (this.header != null) remove(this.header);
    this.header = header;

    if (header != null) {
      header.setCollapsed(collapsed);
      add(header, BorderLayout.NORTH);

      // Each header that is set gets its own action, which flips the section's state.
      header.getToggle().addAction(new MenuAction() {
        @Override
        public void performAction(@NotNull ActionContext event) {
          setCollapsed(!isCollapsed());
        }
      });
    }
  }

  @SuppressWarnings("unchecked")
  public @Nullable <T extends JComponent & Collapsible> T getBody() {
    return (T)body;
  }

  public <T extends JComponent & Collapsible> void setBody(@Nullable T body) {
    ComponentUtils.removeFromParent(this.body);
    this.body = body;
    if (body != null) {
      // A new body takes the current state before it is shown.
      body.setCollapsed(collapsed);
      add(body, BorderLayout.CENTER);
    }
  }

  public int getMinWidth() {
    return minWidth;
  }

  public void setMinWidth(int minWidth) {
    if (this.minWidth == minWidth) return;
    this.minWidth = minWidth;
    revalidate();
    repaint();
  }

  @Override
  public Dimension getMinimumSize() {
    // Minimum equals preferred, so layouts never squeeze the section below its content or
    // minWidth.
    return getPreferredSize();
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // Example: minWidth 200 and a natural width of 150 give 200. When collapsed, or with minWidth
    // -1, the natural width is used.
    if (!collapsed && minWidth >= 0) size.width = Math.max(minWidth, size.width);
    return size;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // Runs on each look-and-feel update, so the background follows the current theme.
    setBackground(Theme.borderBaseTheme.background);
  }
}
