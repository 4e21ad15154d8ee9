/*
 * A movable, resizable in-app popup window: a shadowed frame whose body is a panel with a centred
 * title bar over a content component. Dragging the title bar moves it and dragging an edge or
 * corner resizes it, both clamped to the host container, with the shadow allowed to overhang. Each
 * move or resize switches placement to RELATIVE and records the top-left point relative to the
 * parent popup or host. animateToPreferredSize grows or shrinks the popup about its centre, either
 * at once or frame by frame, and reports completion through a future.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ae.popup.ContainerHost;
import com.alvero.ae.ai.button.Animator;
import com.alvero.ae.ai.button.IntTween;
import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class Popup extends ShadowBorder {

  private static final int PADDING = DpiScale.scale(0.5);
  private static final int CORNER_RADIUS = DpiScale.scale(0.5);

  /** default content insets in pixels */
  @NotNull
  private static final Insets CONTENT_INSETS =
      new Insets(
          DpiScale.scale(1),
          DpiScale.scale(1),
          DpiScale.scale(1),
          DpiScale.scale(1));
  /**
   * Width of the band along each panel edge in which a press starts a resize instead of a move.
   */
  private static final int RESIZE_MARGIN = DpiScale.scale(0.5);

  @Nullable private final Popup parentWindow;
  @NotNull private final PopupContent content;
  /**
   * Starts as CENTER; relativeLocation is only read or written while this is RELATIVE.
   */
  @NotNull private PopupPlacement anchor = PopupPlacement.CENTER;
  /**
   * Top-left of the popup in the coordinates of the parent popup, or of the host when there is no
   * parent; null until first set.
   */
  @Nullable private Point relativeLocation;

  public Popup(
      @Nullable Popup parent,
      @NotNull PopupContent content,
      @NotNull String title) {
    super(null);
    this.parentWindow = parent;
    this.content = content;
    // Wraps the content in a DragPanel; getTitle, setTitle and toString cast the installed content
    // back to that type.
    setContent(new DragPanel(content, title));
  }

  @Nullable
  public String getTitle() {
    DragPanel p = Preconditions2.requireNonNull((DragPanel) getContent());
    return p.titleLabel.getText();
  }

  public void setTitle(@Nullable String title) {
    DragPanel p = Preconditions2.requireNonNull((DragPanel) getContent());
    p.titleLabel.setText(title);
  }

  @Nullable
  public Popup getParentWindow() {
    return parentWindow;
  }

  @NotNull
  public PopupContent getPopupContent() {
    return content;
  }

  @NotNull
  public PopupPlacement getAnchor() {
    return anchor;
  }

  public void setAnchor(@NotNull PopupPlacement anchor) {
    this.anchor = anchor;
  }

  @Nullable
  public Popup getParentPopup() {
    return getParentWindow();
  }

  @NotNull
  public PopupPlacement getPlacement() {
    return getAnchor();
  }

  public void setPlacement(@NotNull PopupPlacement placement) {
    setAnchor(placement);
  }

  /**
   * The shadow around the popup, which a tip placed at the popup's corner skips.
   */
  public int getCornerMargin() {
    return getShadowSize();
  }

  public int getOverflowMargin() {
    return getShadowSize();
  }

  @NotNull
  public Point getRelativeLocation() {
    Preconditions2.requireEqual(anchor, PopupPlacement.RELATIVE);
    return Preconditions2.requireNonNull(relativeLocation);
  }

  public void setRelativeLocation(@NotNull Point p) {
    Preconditions2.requireEqual(anchor, PopupPlacement.RELATIVE);
    this.relativeLocation = p;
  }

  @NotNull
  public CompletableFuture<Void> animateToPreferredSize(@NotNull MoveOptions options) {
    CompletableFuture<Void> future = new CompletableFuture<>();
    Rectangle s = getBounds();
    Dimension targetSize = getPreferredSize();
    // Difference to the preferred size; half of it comes off x and y so the popup grows or shrinks
    // about its centre, e.g. width 200 to 240 gives dx 40 and moves x left by 20.
    int dx = targetSize.width - s.width;
    int dy = targetSize.height - s.height;
    if (dx == 0 && dy == 0) {
      future.complete(null);
    } else {
      int x = s.x - dx / 2;
      int y = s.y - dy / 2;
      if (!options.animated) {
        setBounds(x, y, targetSize.width, targetSize.height);
        revalidate();
        repaint();
        future.complete(null);
      } else {
        // Four tweens run side by side from the current to the target bounds; each frame's
        // requestRepaint applies their values and re-records the relative location, which also
        // sets the anchor to RELATIVE.
        IntTween animX = new IntTween(s.x, x);
        IntTween animY = new IntTween(s.y, y);
        IntTween animW = new IntTween(s.width, targetSize.width);
        IntTween animH = new IntTween(s.height, targetSize.height);
        Animator animator =
            new Animator(this) {
              @Override
              public void requestRepaint() {
                Popup.this.setBounds(animX.getValue(), animY.getValue(), animW.getValue(), animH.getValue());
                Popup.this.revalidate();
                Popup.this.repaint();
                Popup.this.syncRelativeLocation();
              }
            };
        // Frame rate is 20000 divided by the animator's duration, rounded, so a duration of 200
        // gives 100.
        animator.setFrameRate(Utils.roundToInt(20_000d / animator.getDuration()));
        // The callback given to animateTo completes the returned future.
        animator
            .addListener(animX)
            .addListener(animY)
            .addListener(animW)
            .addListener(animH)
            .animateTo(true, () -> future.complete(null));
      }
    }
    return future;
  }

  /** Recalculates the relative location after the window was moved or resized */
  private void syncRelativeLocation() {
    // The anchor is set to RELATIVE first because setRelativeLocation requires it.
    setAnchor(PopupPlacement.RELATIVE);
    // Coordinates are taken relative to the parent popup when there is one, else to the host
    // container found for this popup.
    Container container = parentWindow != null ? parentWindow : ContainerHost.findFor(this);
    Point location = SwingUtilities.convertPoint(this, 0, 0, container);
    setRelativeLocation(location);
  }

  private final class DragPanel extends JPanel {

    @NotNull private final JLabel titleLabel;
    @NotNull private final PopupContent content;

    /**
     * Press point in this panel's coordinates; non-null only between a left-button press and
     * release. Hit-testing uses it during a drag, so the grip chosen on press stays fixed.
     */
    @Nullable private Point dragOrigin;
    /**
     * One of the Cursor type constants from hitTestEdge: an edge or corner resize, MOVE for the
     * title bar, or DEFAULT for no drag.
     */
    private int dragMode;

    private DragPanel(@NotNull PopupContent content, @NotNull String title) {
      super(null);
      setOpaque(false);
      titleLabel =
          new JLabel(title) {
            @Override
            public void updateUI() {
              // Colour and font are set after super.updateUI so a look-and-feel change does not
              // replace them.
              super.updateUI();
              setForeground(ThemeColors.internalFramePalette.internalFrameTitle);
              setFont(DefaultFonts.deriveStyledFont(DefaultFonts.getLabelFont(), FontStyle.DEFAULT.add(2)));
            }
          };
      add(titleLabel);
      this.content = content;
      add(
          content,
          new GridConstraints(
              0,
              1,
              1,
              1,
              1d,
              1d,
              Anchor.CENTER,
              Fill.BOTH,
              new Insets(DpiScale.scale(2), DpiScale.scale(1), DpiScale.scale(1), DpiScale.scale(1))));
      // Focus traversal cycles within the popup. The enabled masks deliver mouse events to
      // processMouseEvent and processMouseMotionEvent even with no listeners added.
      setFocusCycleRoot(true);
      enableEvents(MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK);
    }

    @NotNull
    private Dimension getTitleBarSize() {
      Dimension d = titleLabel.getPreferredSize();
      // Title bar height is the label height with PADDING above and below; width is the label's.
      return new Dimension(d.width, PADDING + d.height + PADDING);
    }

    @Override
    public void doLayout() {
      // The title is centred horizontally in the panel and vertically in the title bar; the
      // content fills the rest inside CONTENT_INSETS.
      int titleBarHeight = getTitleBarSize().height;
      {
        Dimension ls = titleLabel.getPreferredSize();
        titleLabel.setBounds(
            Utils.roundToInt((getWidth() - ls.width) / 2d),
            Utils.roundToInt((titleBarHeight - ls.height) / 2d),
            ls.width,
            ls.height);
      }
      {
        int y = titleBarHeight + CONTENT_INSETS.top;
        content.setBounds(
            CONTENT_INSETS.left,
            y,
            getWidth() - CONTENT_INSETS.left - CONTENT_INSETS.right,
            getHeight() - y - CONTENT_INSETS.bottom);
      }
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension contentSize = content.getPreferredSize();
      Dimension titleBarSize = getTitleBarSize();
      // Wide enough for the wider of title and content, e.g. a 120-wide title over 200-wide
      // content gives 200 plus the side insets; heights stack.
      int maxWidth = Math.max(titleBarSize.width, contentSize.width);
      int maxHeight = titleBarSize.height + CONTENT_INSETS.top + contentSize.height + CONTENT_INSETS.bottom;
      return new Dimension(
          CONTENT_INSETS.left + maxWidth + CONTENT_INSETS.right,
          maxHeight);
    }

    @Override
    protected void paintComponent(Graphics g) {
      RestoringGraphics2D r2d = new RestoringGraphics2D(g);
      try {
        r2d.enableAntialiasing();
        ThemeColors.InternalFramePalette palette = ThemeColors.internalFramePalette;
        int titleBarHeight = getTitleBarSize().height;
        r2d.setColor(palette.internalFrameButton);
        // The title-bar fill extends CORNER_RADIUS below the bar so only its top corners look
        // rounded. The next fill paints over that overhang with the panel background, and the body
        // is a second rounded rectangle below it.
        r2d.fillRoundRect(0, 0, getWidth(), titleBarHeight + CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS);
        r2d.setColor(UIManager.getColor("Panel.background"));
        r2d.fillRect(0, titleBarHeight, getWidth(), CORNER_RADIUS + 5);
        r2d.fillRoundRect(0, titleBarHeight + CORNER_RADIUS,
            getWidth(), getHeight() - (titleBarHeight + CORNER_RADIUS), CORNER_RADIUS, CORNER_RADIUS);
        r2d.setColor(palette.internalFrameBorder);
        r2d.drawLine(0, titleBarHeight, getWidth(), titleBarHeight);
      } finally {
        r2d.restoreState();
      }
    }

    private int hitTestEdge(int x, int y) {
      int startX = dragOrigin != null ? dragOrigin.x : x;
      int startY = dragOrigin != null ? dragOrigin.y : y;

      // While dragging, the test uses the press point, not the current one. Top is checked before
      // bottom and left before right, so where bands overlap the top or left grip wins.
      boolean top = startY >= 0 && startY <= RESIZE_MARGIN;
      boolean left = startX >= 0 && startX <= RESIZE_MARGIN;

      boolean bottom = startY >= getHeight() - RESIZE_MARGIN && startY <= getHeight();
      boolean right = startX >= getWidth() - RESIZE_MARGIN && startX <= getWidth();
      if (top) {
        if (left) {
          return Cursor.NW_RESIZE_CURSOR;
        } else if (right) {
          return Cursor.NE_RESIZE_CURSOR;
        } else {
          return Cursor.N_RESIZE_CURSOR;
        }
      } else if (left) {
        if (bottom) {
          return Cursor.SW_RESIZE_CURSOR;
        } else {
          return Cursor.W_RESIZE_CURSOR;
        }
      } else if (bottom) {
        if (right) {
          return Cursor.SE_RESIZE_CURSOR;
        } else {
          return Cursor.S_RESIZE_CURSOR;
        }
      } else if (right) {
        return Cursor.E_RESIZE_CURSOR;
      } else if (startY >= RESIZE_MARGIN && startY < getTitleBarSize().height) {
        return Cursor.MOVE_CURSOR;
      } else {
        return Cursor.DEFAULT_CURSOR;
      }
    }

    private void moveWindow(MouseEvent e) {
      // Drag events that arrive without a recorded press are ignored.
      if (dragOrigin == null) {
        return;
      }
      Popup window = Popup.this;
      Rectangle startBounds = window.getBounds();
      // The press point is never updated here: the panel moves with the popup, so the pointer's
      // offset from it is the motion since the last applied move.
      int dx = e.getX() - dragOrigin.x;
      int dy = e.getY() - dragOrigin.y;
      int ss = getShadowSize();
      ContainerHost containerHost = ContainerHost.findFor(this);
      // Clamped so at most the shadow hangs past the host, e.g. host width 800, popup width 300,
      // shadow 10 gives x from -10 to 510.
      int x = Math.max(-ss, Math.min(startBounds.x + dx, containerHost.getWidth() - startBounds.width + ss));
      int y = Math.max(-ss, Math.min(startBounds.y + dy, containerHost.getHeight() - startBounds.height + ss));
      if (startBounds.x == x && startBounds.y == y) {
        return;
      }
      window.setLocation(x, y);
      syncRelativeLocation();
      // Repaints the union of old and new bounds so the area the popup left is cleared too.
      containerHost.repaint(startBounds.union(window.getBounds()));
    }

    private void resizeWindow(
        MouseEvent e) {
      if (dragOrigin == null) {
        return;
      }

      Popup window = Popup.this;
      Rectangle bounds = window.getBounds();
      ContainerHost containerHost = ContainerHost.findFor(this);
      Point point =
          containerHost.convertPointAt(e.getComponent(), e.getPoint());
      // The pointer is clamped to the host's bounds before being turned back into panel
      // coordinates, so dragging outside the host stops the edge at its border.
      point =
          new Point(
              Math.min(containerHost.getWidth(), Math.max(0, point.x)),
              Math.min(containerHost.getHeight(), Math.max(0, point.y)));
      point = SwingUtilities.convertPoint(containerHost, point, this);

      // The preferred size is the floor, so the popup never shrinks below what its title and
      // content ask for.
      Dimension minimumSize = window.getPreferredSize();
      int minWidth = minimumSize.width;
      int minHeight = minimumSize.height;
      Rectangle r = new Rectangle(bounds);
      int ss = getShadowSize();
      if (dragMode == Cursor.W_RESIZE_CURSOR
          || dragMode == Cursor.NW_RESIZE_CURSOR
          || dragMode == Cursor.SW_RESIZE_CURSOR) {
        // Left edge: width grows by the leftward motion. The cap keeps the new x at or above minus
        // the shadow size, since delta is at most bounds.x plus the shadow. The panel origin moves
        // with this edge, so the press point needs no update.
        int dx = point.x - dragOrigin.x;
        int maxW = Math.max(minWidth, r.width - dx);
        maxW = Math.min(bounds.x + bounds.width + ss, maxW);
        int delta = maxW - r.width;
        r.x -= delta;
        r.width += delta;
      } else if (dragMode == Cursor.E_RESIZE_CURSOR
          || dragMode == Cursor.NE_RESIZE_CURSOR
          || dragMode == Cursor.SE_RESIZE_CURSOR) {
        int dx = point.x - dragOrigin.x;
        int maxW = Math.max(minWidth, r.width + dx);
        maxW = Math.min(containerHost.getWidth() + ss - bounds.x, maxW);
        int delta = maxW - r.width;
        r.width += delta;
        // The right edge moves away from the panel origin, so the press point follows it by delta,
        // e.g. width 300 dragged 20 right gives width 320, and the next event measures from the
        // new edge.
        dragOrigin.x += delta;
      }
      // The vertical pass mirrors the horizontal one and runs independently, so corner grips
      // change both axes.
      if (dragMode == Cursor.N_RESIZE_CURSOR
          || dragMode == Cursor.NE_RESIZE_CURSOR
          || dragMode == Cursor.NW_RESIZE_CURSOR) {
        int dy = point.y - dragOrigin.y;
        int maxH = Math.max(minHeight, r.height - dy);
        maxH = Math.min(bounds.y + bounds.height + ss, maxH);
        int delta = maxH - r.height;
        r.y -= delta;
        r.height += delta;
      } else if (dragMode == Cursor.S_RESIZE_CURSOR
          || dragMode == Cursor.SE_RESIZE_CURSOR
          || dragMode == Cursor.SW_RESIZE_CURSOR) {
        int dy = point.y - dragOrigin.y;
        int maxH = Math.max(minHeight, r.height + dy);
        maxH = Math.min(containerHost.getHeight() + ss - bounds.y, maxH);
        int delta = maxH - r.height;
        r.height += delta;
        dragOrigin.y += delta;
      }
      // Nothing is done when clamping left the bounds unchanged.
      if (r.equals(window.getBounds())) {
        return;
      }

      window.setBounds(r);
      // Same steps as syncRelativeLocation: anchor first, then the top-left in parent-popup or
      // host coordinates.
      window.setAnchor(PopupPlacement.RELATIVE);
      Container parent =
          Popup.this.parentWindow != null ? Popup.this.parentWindow : containerHost;
      Point relativeLocation = SwingUtilities.convertPoint(window, 0, 0, parent);
      window.setRelativeLocation(relativeLocation);
      window.revalidate();
      containerHost.repaint(bounds.union(r));
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
      // Only the left button starts or ends a drag. The grip is tested before dragOrigin is set,
      // so on a press it comes from the press point itself.
      if (MouseEvent.BUTTON1 == e.getButton()) {
        if (MouseEvent.MOUSE_PRESSED == e.getID()) {
          dragMode = hitTestEdge(e.getX(), e.getY());
          dragOrigin = e.getPoint();
        } else if (MouseEvent.MOUSE_RELEASED == e.getID()) {
          dragMode = Cursor.DEFAULT_CURSOR;
          dragOrigin = null;
        }
      }
      // The cursor is refreshed for every mouse event, before normal listener dispatch.
      updateCursor(e);
      super.processMouseEvent(e);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
      if (MouseEvent.MOUSE_DRAGGED == e.getID()) {
        // A drag that began outside any grip does nothing.
        if (dragMode == Cursor.DEFAULT_CURSOR) {
          Utils.noOp();
        } else if (dragMode == Cursor.MOVE_CURSOR) {
          moveWindow(e);
        } else {
          resizeWindow(e);
        }
      }
      updateCursor(e);
      super.processMouseMotionEvent(e);
    }

    private void updateCursor(@NotNull MouseEvent e) {
      int gripCode = hitTestEdge(e.getX(), e.getY());
      // The move cursor shows only during a drag. Over the title bar at rest, and anywhere outside
      // a grip, a null cursor makes the panel use its parent's cursor.
      Cursor cursor =
          gripCode == Cursor.MOVE_CURSOR
              ? (dragOrigin != null ? Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) : null)
              : (gripCode == Cursor.DEFAULT_CURSOR ? null : Cursor.getPredefinedCursor(gripCode));
      setCursor(cursor);
    }
  }

  /**
   * Options for animateToPreferredSize; when the size already matches, the future completes at
   * once either way.
   */
  public static final class MoveOptions {

    /** true - animate move/resize, false - move/resize instantly */
    public boolean animated = true;
  }

  /** How this window should be placed initially */
  public enum PopupPlacement {
    CENTER,
    RELATIVE,
    OFF_SCREEN
  }

  @Override
  public String toString() {
    return "IWindow@"
        + Integer.toHexString(hashCode())
        + '{'
        + "title=\""
        + getTitle()
        + "\"}";
  }

  /**
   * The standard holder of a dialog panel on the frame's popup stack: no buttons of its own (the
   * panel has them); Escape cancels the panel it holds.
   */
  public static final class Standard extends PopupContent {
    @Nullable private DialogPanel panel;

    public Standard() {
      super(ButtonMode.OTHER);
    }

    @Override
    public void setContent(@NotNull javax.swing.JComponent content) {
      super.setContent(content);
      // Only DialogPanel content is remembered; any other content clears it, so cancel falls back
      // to the inherited behaviour.
      panel = content instanceof DialogPanel p ? p : null;
    }

    @Override
    public void cancel() {
      if (panel != null) {
        panel.cancel();
      } else {
        super.cancel();
      }
    }
  }
}
