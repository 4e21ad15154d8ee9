/*
 * Implements a titled window that floats inside an overlay pane as a ShadowPanel whose content is
 * a frame around a caller-supplied DialogPanel. The inner FramePanel lays out and paints the title
 * bar and content, and turns left-button drags into moves or edge resizes. A press records the
 * grabbed edge and point, each drag applies new bounds clamped to the pane plus the shadow margin,
 * and a release clears both. Moves and resizes switch the anchor to RELATIVE and store the
 * top-left corner relative to the parent window, or to the overlay pane if there is none.
 * fitToPreferredSize resizes about the current centre, optionally animated, and reports completion
 * through a future.
 */
package com.alvero.ui;

import com.alvero.laf.metal.Animator;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.IntBlend;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.frame.OverlayPane;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.awt.AWTEvent;
import java.awt.Component;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FloatingWindow extends ShadowPanel {
  /**
   * Space added both above and below the title label to give the title bar height.
   */
  private static final int titlePadding = Dimens.scaled(0.5);
  /**
   * Radius of the rounded outer corners drawn in paintComponent.
   */
  private static final int cornerRadius = Dimens.scaled(0.5);
  /**
   * Width of the band along each edge where a press starts a resize instead of a move.
   */
  private static final int resizeMargin = Dimens.scaled(0.5);

  /**
   * Passed to fitToPreferredSize; a new instance animates unless the caller clears animate.
   */
  public static final class AnimateOptions {
    public boolean animate = true;
  }

  /**
   * CENTER is the initial anchor; moves, resizes and animated fits switch it to RELATIVE.
   */
  public enum Anchor {
    CENTER, RELATIVE, OFF_SCREEN
  }

  @Nullable private final FloatingWindow parent;
  @NotNull private final DialogPanel content2;

  @NotNull private Anchor anchor = Anchor.CENTER;
  /**
   * Top-left corner relative to the parent window or the overlay pane; set only while the anchor
   * is RELATIVE.
   */
  @Nullable private Point relativeLocation;

  public FloatingWindow(@Nullable FloatingWindow parent, @NotNull DialogPanel contentView, @NotNull String title) {
    super(null);
    this.parent = parent;
    content2 = contentView;
    // getTitle, setTitle and toString cast the content back to this FramePanel, so it must stay
    // the content.
    setContent(new FramePanel(contentView, title));
  }

  @Nullable
  public String getTitle() {
    FramePanel framePanel = (FramePanel)getContent();
    if (framePanel == null) {
      Checks.fail();
    }
    return framePanel.titleLabel.getText();
  }

  public void setTitle(@Nullable String title) {
    FramePanel framePanel = (FramePanel)getContent();
    if (framePanel == null) {
      Checks.fail();
    }
    framePanel.titleLabel.setText(title);
  }

  @Nullable
  public FloatingWindow getParentWindow() {
    return parent;
  }

  @NotNull
  public DialogPanel getContent2() { return content2; }

  /** The shadow around the window: how far it may stick out of the overlay pane. */
  public int getMargin() { return getShadowSize(); }

  @NotNull
  public DialogPanel getContentView() {
    return content2;
  }

  @NotNull
  public Anchor getAnchor() {
    return anchor;
  }

  public void setAnchor(@NotNull Anchor anchor) {
    this.anchor = anchor;
  }

  /**
   * Valid only with a RELATIVE anchor and a stored location; either missing goes to Checks.fail.
   */
  @NotNull
  public Point getRelativeLocation() {
    if (anchor != Anchor.RELATIVE) {
      Checks.fail();
    }
    if (relativeLocation == null) {
      Checks.fail();
    }
    return relativeLocation;
  }

  public void setRelativeLocation(@NotNull Point location) {
    // The anchor is checked here, so callers must set RELATIVE first, as storeRelativeLocation
    // does.
    if (anchor != Anchor.RELATIVE) {
      Checks.fail();
    }
    relativeLocation = location;
  }

  /**
   * Changes the size to the preferred size while keeping the centre in place, and completes the
   * returned future once the final bounds are set.
   */
  @NotNull
  public CompletableFuture<Void> fitToPreferredSize(@NotNull AnimateOptions options) {
    CompletableFuture<Void> promise = new CompletableFuture<>();

    Rectangle bounds = getBounds();
    Dimension preferredSize = getPreferredSize();
    int dx = preferredSize.width - bounds.width;
    int dy = preferredSize.height - bounds.height;

    // Already at the preferred size: the future is returned completed and nothing moves.
    if (dx == 0 && dy == 0) {
      promise.complete(null);
      return promise;
    }

    // Half of each size change goes to each side. Example: bounds (100, 50, 200, 100) and
    // preferred 240 x 90 give dx 40 and dy -10, so newX 80 and newY 55.
    int newX = bounds.x - dx / 2;
    int newY = bounds.y - dy / 2;
    // Without animation the bounds jump at once and the anchor is left as it was, unlike the
    // animated path.
    if (!options.animate) {
      setBounds(newX, newY, preferredSize.width, preferredSize.height);
      revalidate();
      repaint();
      promise.complete(null);
      return promise;
    }

    // Each blend runs from the current value to the target; the animator gets all four and onFrame
    // applies their current values.
    IntBlend xBlend = new IntBlend(bounds.x, newX);
    IntBlend yBlend = new IntBlend(bounds.y, newY);
    IntBlend widthBlend = new IntBlend(bounds.width, preferredSize.width);
    IntBlend heightBlend = new IntBlend(bounds.height, preferredSize.height);

    Animator animator = new Animator(this) {
      @Override
      public void onFrame() {
        FloatingWindow.this.setBounds(
          xBlend.getValue(),
          yBlend.getValue(),
          widthBlend.getValue(),
          heightBlend.getValue()
        );
        FloatingWindow.this.revalidate();
        FloatingWindow.this.repaint();
        // Each frame records the position, so after an animated fit the anchor is RELATIVE.
        storeRelativeLocation();
      }
    };
    // The frame rate is derived from the animator's duration: a duration of 400 gives 50.
    animator.setFrameRate(MathUtils.round(20000.0 / animator.getDuration()));
    // The callback handed to transitionTo completes the future, letting callers chain on the end
    // of the animation.
    animator.addBlend(xBlend).addBlend(yBlend).addBlend(widthBlend).addBlend(heightBlend).transitionTo(true, () -> promise.complete(null));

    return promise;
  }

  /**
   * Sets the anchor before the location because setRelativeLocation requires RELATIVE.
   */
  private void storeRelativeLocation() {
    setAnchor(Anchor.RELATIVE);
    Component repaintTarget = parent != null ? parent : OverlayPane.of(this);
    setRelativeLocation(SwingUtilities.convertPoint(this, 0, 0, repaintTarget));
  }

  // -------------------------------------------------------------------------------------------------------------------------

  @NotNull
  private static final Insets contentInsets = new Insets(Dimens.scaled(1.0), Dimens.scaled(1.0), Dimens.scaled(1.0), Dimens.scaled(1.0));

  /**
   * Uses a null layout and places its children itself in doLayout; also handles all mouse input
   * for moving and resizing the window.
   */
  private final class FramePanel extends JPanel {
    @NotNull private final JLabel titleLabel;
    /**
     * Point of the button-1 press in this panel's coordinates, null when no button is held; drag
     * deltas are measured from it.
     */
    @Nullable private Point dragOffset;
    @NotNull private final DialogPanel contentView;

    private FramePanel(@NotNull DialogPanel contentView, @NotNull String title) {
      super(null);
      setOpaque(false);
      titleLabel = new JLabel(title) {
        @Override
        public void updateUI() {
          super.updateUI();
          setForeground(Theme.popupTheme.hoverPair);
          setFont(Fonts.applyStyle(Fonts.getLabelFont(), FontKeys.BASE.shiftLevel(2)));
        }
      };
      add(titleLabel);

      this.contentView = contentView;
      add(
        contentView,
        new GridConstraints(
          0, 1, 1, 1, 1.0, 1.0,
          Position.CENTER, Fill.BOTH,
          new Insets(Dimens.scaled(2.0), Dimens.scaled(1.0), Dimens.scaled(1.0), Dimens.scaled(1.0))
        )
      );

      // Keeps keyboard focus traversal inside this window.
      setFocusCycleRoot(true);
      // Enabling the events directly makes processMouseEvent and processMouseMotionEvent receive
      // them with no listeners registered.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    @NotNull
    private Dimension getTitleBarSize() {
      Dimension titleSize = titleLabel.getPreferredSize();
      return new Dimension(titleSize.width, titlePadding + titleSize.height + titlePadding);
    }

    @Override
    public void doLayout() {
      // The title is centred horizontally in the panel and vertically in the bar; the content
      // fills the rest below the bar, inside contentInsets.
      int titleBarHeight = getTitleBarSize().height;
      Dimension titleSize = titleLabel.getPreferredSize();
      titleLabel.setBounds(
        MathUtils.round((getWidth() - titleSize.width) / 2.0),
        MathUtils.round((titleBarHeight - titleSize.height) / 2.0),
        titleSize.width, titleSize.height
      );

      int y = titleBarHeight + contentInsets.top;
      contentView.setBounds(
        contentInsets.left, y,
        getWidth() - contentInsets.left - contentInsets.right, getHeight() - y - contentInsets.bottom
      );
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension contentSize = contentView.getPreferredSize();
      Dimension titleSize = getTitleBarSize();
      // Width takes the wider of title and content. With insets of i on each side, a 120-wide
      // title and 200 x 150 content give 2i + 200 by bar height + 2i + 150.
      return new Dimension(
        contentInsets.left + Math.max(titleSize.width, contentSize.width) + contentInsets.right,
        titleSize.height + contentInsets.top + contentSize.height + contentInsets.bottom
      );
    }

    @Override
    protected void paintComponent(Graphics graphics) {
      GraphicsContext context = new GraphicsContext(graphics);
      try {
        context.enableAntialiasing();

        Theme.PopupTheme theme = Theme.popupTheme;

        int titleBarHeight = getTitleBarSize().height;
        context.setColor(theme.selectionPair);
        // The title fill reaches cornerRadius below the bar so that only its top corners show as
        // rounded.
        context.fillRoundRect(0, 0, getWidth(), titleBarHeight + cornerRadius, cornerRadius, cornerRadius);

        context.setColor(UIManager.getColor("Panel.background"));
        // Covers the join in the panel colour so the lower title corners and upper body corners
        // come out square.
        context.fillRect(0, titleBarHeight, getWidth(), cornerRadius + 5);
        context.fillRoundRect(
          0, titleBarHeight + cornerRadius,
          getWidth(), getHeight() - (titleBarHeight + cornerRadius),
          cornerRadius, cornerRadius
        );

        context.setColor(theme.borderColor);
        // The separator is drawn last so it sits over both fills.
        context.drawLine(0, titleBarHeight, getWidth(), titleBarHeight);
      } finally {
        // Runs in finally so the context is restored even if painting throws.
        context.restore();
      }
    }

    /**
     * Cursor constant for what the last press grabbed: an edge or corner, MOVE_CURSOR for the
     * title bar, or DEFAULT_CURSOR for nothing.
     */
    private int resizeEdge;

    /**
     * Maps a point to the Cursor constant for the edge or corner under it; while dragging, the
     * stored drag point replaces the given one. Top is tested before left and bottom, so on a
     * panel shorter than two margins top wins; top-right gives NE and bottom-left SW. A point in
     * the title bar below the top band gives MOVE_CURSOR, anything else DEFAULT_CURSOR.
     */
    private int getResizeEdge(int x, int y) {
      if (dragOffset != null) {
        x = dragOffset.x;
        y = dragOffset.y;
      }

      final boolean top = y >= 0 && y <= resizeMargin;
      final boolean left = x >= 0 && x <= resizeMargin;
      final boolean bottom = y >= getHeight() - resizeMargin && y <= getHeight();
      final boolean right = x >= getWidth() - resizeMargin && x <= getWidth();

      if (top) {
        if (left) {
          return Cursor.NW_RESIZE_CURSOR;
        }
        if (right) {
          return Cursor.NE_RESIZE_CURSOR;
        }
        return Cursor.N_RESIZE_CURSOR;
      }

      if (left) {
        if (bottom) {
          return Cursor.SW_RESIZE_CURSOR;
        }
        return Cursor.W_RESIZE_CURSOR;
      }

      if (bottom) {
        if (right) {
          return Cursor.SE_RESIZE_CURSOR;
        }
        return Cursor.S_RESIZE_CURSOR;
      }

      if (right) {
        return Cursor.E_RESIZE_CURSOR;
      }

      return y >= resizeMargin && y < getTitleBarSize().height ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR;
    }

    /**
     * The press point lies in this panel, which moves with the window, so the event's offset from
     * it is the movement since the last event.
     */
    private void moveWindow(MouseEvent e) {
      if (dragOffset == null) {
        return;
      }

      Rectangle windowBounds = FloatingWindow.this.getBounds();
      int dx = e.getX() - dragOffset.x;
      int dy = e.getY() - dragOffset.y;

      int margin = getMargin();
      OverlayPane pane = OverlayPane.of(this);
      // The window may stick out by the shadow margin on each side. Example: pane width 800,
      // window 300, margin 10 allow x from -10 to 510; a window wider than the pane gets x = -10.
      int newX = Math.max(-margin, Math.min(windowBounds.x + dx, pane.getWidth() - windowBounds.width + margin));
      int newY = Math.max(-margin, Math.min(windowBounds.y + dy, pane.getHeight() - windowBounds.height + margin));
      // Unchanged position: nothing is stored or repainted.
      if (windowBounds.x == newX && windowBounds.y == newY) {
        return;
      }

      FloatingWindow.this.setLocation(newX, newY);
      storeRelativeLocation();

      // Repainting the union clears the area the window left as well as drawing it at its new
      // place.
      pane.repaint(windowBounds.union(FloatingWindow.this.getBounds()));
    }

    private void resizeWindow(MouseEvent e) {
      if (dragOffset == null) {
        return;
      }

      Rectangle bounds = FloatingWindow.this.getBounds();
      OverlayPane coordinateProvider = OverlayPane.of(this);
      Point eventPoint = coordinateProvider.convertPoint(e.getComponent(), e.getPoint());
      // The pointer is clamped to the overlay pane and converted back into this panel, so dragging
      // past the pane stops growth at its edge.
      eventPoint = SwingUtilities.convertPoint(
        coordinateProvider,
        new Point(
          Math.min(coordinateProvider.getWidth(), Math.max(0, eventPoint.x)),
          Math.min(coordinateProvider.getHeight(), Math.max(0, eventPoint.y))
        ),
        this
      );

      // The window's preferred size is the minimum, so a resize never shrinks it below that.
      Dimension preferredSize = FloatingWindow.this.getPreferredSize();
      int minWidth = preferredSize.width;
      int minHeight = preferredSize.height;
      Rectangle newBounds = new Rectangle(bounds);

      int margin = getMargin();
      int dx = eventPoint.x - dragOffset.x;
      // Width is capped at right edge + margin so the left edge stays at or right of -margin; the
      // change moves x left and widens by the same amount. The drag point stays, since this
      // panel's left edge follows the pointer.
      if (resizeEdge == Cursor.SW_RESIZE_CURSOR || resizeEdge == Cursor.NW_RESIZE_CURSOR || resizeEdge == Cursor.W_RESIZE_CURSOR) {
        int newWidth = Math.max(minWidth, newBounds.width - dx);
        newWidth = Math.min(bounds.x + bounds.width + margin, newWidth) - newBounds.width;
        newBounds.x -= newWidth;
        newBounds.width += newWidth;
      }
      else if (resizeEdge == Cursor.SE_RESIZE_CURSOR || resizeEdge == Cursor.NE_RESIZE_CURSOR || resizeEdge == Cursor.E_RESIZE_CURSOR) {
        int newWidth = Math.max(minWidth, newBounds.width + dx);
        // The cap keeps the right edge within the pane width + margin. The panel origin does not
        // move, so the drag point advances by the change: width 300 and dx 20 give 320 and an
        // offset 20 further right, and the next event measures only new movement.
        newWidth = Math.min(coordinateProvider.getWidth() + margin - bounds.x, newWidth) - newBounds.width;
        newBounds.width += newWidth;
        dragOffset.x += newWidth;
      }

      int dy = eventPoint.y - dragOffset.y;
      // The top edge works like the left edge, on y and height.
      if (resizeEdge == Cursor.NW_RESIZE_CURSOR || resizeEdge == Cursor.NE_RESIZE_CURSOR || resizeEdge == Cursor.N_RESIZE_CURSOR) {
        int newHeight = Math.max(minHeight, newBounds.height - dy);
        newHeight = Math.min(bounds.y + bounds.height + margin, newHeight) - newBounds.height;
        newBounds.y -= newHeight;
        newBounds.height += newHeight;
      }
      else if (resizeEdge == Cursor.SE_RESIZE_CURSOR || resizeEdge == Cursor.SW_RESIZE_CURSOR || resizeEdge == Cursor.S_RESIZE_CURSOR) {
        int newHeight = Math.max(minHeight, newBounds.height + dy);
        newHeight = Math.min(coordinateProvider.getHeight() + margin - bounds.y, newHeight) - newBounds.height;
        newBounds.height += newHeight;
        dragOffset.y += newHeight;
      }

      if (newBounds.equals(FloatingWindow.this.getBounds())) {
        return;
      }
      FloatingWindow.this.setBounds(newBounds);
      setAnchor(Anchor.RELATIVE);
      // Same measurement as storeRelativeLocation, against the parent window or else the overlay
      // pane.
      setRelativeLocation(
        SwingUtilities.convertPoint(
          FloatingWindow.this,
          0, 0,
          parent != null ? parent : coordinateProvider
        )
      );

      FloatingWindow.this.revalidate();
      coordinateProvider.repaint(bounds.union(newBounds));
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
      if (MouseEvent.BUTTON1 == e.getButton()) {
        if (MouseEvent.MOUSE_PRESSED == e.getID()) {
          resizeEdge = getResizeEdge(e.getX(), e.getY());
          dragOffset = e.getPoint();
        }
        else if (MouseEvent.MOUSE_RELEASED == e.getID()) {
          resizeEdge = Cursor.DEFAULT_CURSOR;
          dragOffset = null;
        }
      }

      updateCursor(e);
      super.processMouseEvent(e);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
      // A drag that grabbed nothing has no effect; MOVE_CURSOR moves the window and any edge
      // constant resizes it.
      if (MouseEvent.MOUSE_DRAGGED == e.getID()) {
        if (resizeEdge == Cursor.DEFAULT_CURSOR) {
          MathUtils.noop();
        }
        else if (resizeEdge == Cursor.MOVE_CURSOR) {
          moveWindow(e);
        }
        else {
          resizeWindow(e);
        }
      }

      updateCursor(e);
      super.processMouseMotionEvent(e);
    }

    private void updateCursor(@NotNull MouseEvent e) {
      int cursor = getResizeEdge(e.getX(), e.getY());
      Cursor newCursor;
      if (cursor == Cursor.MOVE_CURSOR) {
        // The move cursor shows only while dragging; a null cursor makes the panel use its
        // parent's cursor.
        newCursor = dragOffset != null ? Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) : null;
      } else if (cursor == Cursor.DEFAULT_CURSOR) {
        newCursor = null;
      } else {
        newCursor = Cursor.getPredefinedCursor(cursor);
      }
      setCursor(newCursor);
    }
  }

  @Override
  public String toString() {
    // Goes through getTitle, so it needs the FramePanel content.
    return "IWindow@" + Integer.toHexString(hashCode()) + "{title=\"" + getTitle() + "\"}";
  }
}
