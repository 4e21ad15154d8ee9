/*
 * Stacks an InfoPanel header, an Activatable content component and an optional summary in a
 * BorderLayout (north, center, south) and keeps all three in one active state. Clicking the
 * header's toggle flips that state, and setActive passes it down to each part that is present. The
 * preferred width honours a minimum width only while inactive.
 */
package com.alvero.ae.widget;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class HeaderPanel extends JPanel implements Activatable {
  private boolean active;

  @Nullable
  private InfoPanel header;
  @Nullable
  private JComponent content;
  @Nullable
  private JComponent summary;

  /**
   * A negative value means no minimum; getPreferredSize applies it only when it is 0 or more.
   */
  private int minWidth = -1;

  public HeaderPanel() {
    super(new BorderLayout());
    active = false;
  }

  public boolean isActive() {
    return active;
  }

  @Override
  public void setActive(boolean active) {
    if (this.active == active) {
      return;
    }

    this.active = active;
    if (header != null) {
      header.setActive(active);
    }
    // The cast holds because setContent only accepts components that are also Activatable.
    if (content != null) {
      ((Activatable)content).setActive(active);
    }
    if (summary instanceof Activatable activatable) {
      activatable.setActive(active);
    }
  }

  @Nullable
  public InfoPanel getHeader() {
    return header;
  }

  public void setHeader(@Nullable InfoPanel header) {
    if (Objects.equals(this.header, header)) {
      return;
    }

    if (this.header != null) {
      remove(this.header);
    }

    this.header = header;
    if (header != null) {
      // A newly set header is brought to the current state before it is shown.
      header.setActive(active);
      add(header, BorderLayout.NORTH);
      // The toggle's action inverts this panel's state, which setActive then spreads to every
      // part.
      header.getToggle().addAction(new AppAction() {
        @Override
        public void perform(@NotNull ActionContext context) {
          HeaderPanel.this.setActive(!HeaderPanel.this.isActive());
        }
      });
    }
  }

  @Nullable
  public <T extends JComponent & Activatable> T getContent() {
    // This is an unchecked cast, so the caller's chosen type must match what was passed to
    // setContent.
    return (T)content;
  }

  public <T extends JComponent & Activatable> void setContent(@Nullable T content) {
    // Detaches the previous content from its parent first.
    SwingUtils.removeFromParent(this.content);

    this.content = content;
    if (this.content != null) {
      add(content, BorderLayout.CENTER);
    }
  }

  /**
   * Shows a summary below the content (the telemetry view's selected counters); it follows the
   * active state when it is Activatable.
   */
  public void setSummary(@Nullable JComponent summary) {
    SwingUtils.removeFromParent(this.summary);

    this.summary = summary;
    if (summary != null) {
      if (summary instanceof Activatable activatable) {
        activatable.setActive(active);
      }
      add(summary, BorderLayout.SOUTH);
    }
    revalidate();
  }

  public int getMinWidth() {
    return minWidth;
  }

  public void setCellWidth(int width) { setMinWidth(width); }

  public void setMinWidth(int minWidth) {
    if (this.minWidth == minWidth) {
      return;
    }

    this.minWidth = minWidth;

    revalidate();
    repaint();
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension preferredSize = super.getPreferredSize();
    // Example: a minWidth of 200 and a natural width of 150 give 200 while inactive. While active,
    // the natural width is kept so the panel can shrink.
    if (!active && minWidth >= 0) {
      preferredSize.width = Math.max(minWidth, preferredSize.width);
    }
    return preferredSize;
  }

  @Override
  public void updateUI() {
    super.updateUI();

    setBackground(ThemeColors.baseIconSet.panelBackground);
  }
}
