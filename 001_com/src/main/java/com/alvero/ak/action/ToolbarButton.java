/*
 * Draws a small rounded toolbar button for a MenuAction, painting a background, an optional border
 * and the action's enabled or disabled icon, and runs the action on a left click. Mouse enter and
 * exit drive an Animator that fades the rollover background in and out. While the button is
 * displayable, a property listener on the action keeps the icon, tooltip and colors current.
 * Actions that implement AlignedPopupOwner also get a hover popup, placed under the button in the
 * main frame's layered pane. The popup, its owner and one pending delayed step are static, so all
 * buttons share one popup and one 250 ms timer that shows or hides it.
 */
package com.alvero.ak.action;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Animator;
import com.alvero.laf.metal.ColorBlend;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.icon.IconScaler;
import com.alvero.ui.MouseClickAdapter;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ThemeAwareColor;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.frame.MainFrame;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.util2.Checks;
import com.alvero.util2.CommonUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.util2.log.Log;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolbarButton extends JComponent {
  /**
   * Key read from the action's values; only Boolean.TRUE turns on the border, which is drawn while
   * the action is enabled and the mouse is over or held on the button.
   */
  @NotNull
  public static final String PAINT_BORDER_PROPERTY = "toolbarButton.paintBorder";

  /**
   * Key for a Cursor in the action's values, used on mouse enter unless setHoverCursor supplied
   * one.
   */
  @NotNull
  public static final String HOVER_CURSOR_PROPERTY = "toolbarButton.hoverCursor";

  /**
   * Key for a Color in the action's values that replaces the default rollover color; a change to
   * it rebuilds hoverBackground.
   */
  @NotNull
  public static final String ROLLOVER_COLOR_PROPERTY = "toolbarButton.rolloverColor";

  /**
   * When the action holds Boolean.TRUE here, addNotify builds an action context right away, which
   * calls the action's beforeAction.
   */
  @NotNull
  public static final String EARLY_UPDATE_PROPERTY = "toolbarButton.earlyUpdate";

  /**
   * Fallback preferred and minimum size when the action is null or reports no icon size.
   */
  @NotNull
  private static final Dimension DEFAULT_SIZE = new Dimension(22, 22);

  private static final int CORNER_RADIUS = 7;

  @Nullable
  private MenuAction action;
  /**
   * Recreated by each updateUI call; setPressed starts its transitions, and every frame repaints,
   * which animates hoverBackground.
   */
  protected Animator painter;
  /**
   * Fades from a fully transparent copy of the rollover color to the color itself as the painter
   * runs.
   */
  private ColorBlend hoverBackground;

  @NotNull
  private final ButtonPropertyListener propertyListener = new ButtonPropertyListener();
  @Nullable
  private Cursor customCursor;

  /**
   * Set on a left mouse press and cleared on release, so it marks the button as held down.
   */
  private boolean hovered;
  /**
   * Set on mouse enter and cleared on exit or on a release outside the button, so it tracks the
   * pointer being over the button.
   */
  private boolean pressed;

  /**
   * Disabled variant of the action's small icon, rebuilt whenever the SmallIcon property changes.
   */
  @Nullable
  private Icon cachedIcon;

  /**
   * Static, so at most one popup is open across all buttons; opening one first removes any other.
   */
  @Nullable
  private static JComponent popup;

  @Nullable
  private static MenuAction popupOwner;

  /**
   * True only while performAction runs, so showPopup does nothing during an action started from
   * this button.
   */
  private boolean executing;

  /**
   * The one delayed step shared by all buttons; scheduling a new one drops the previous one.
   */
  @Nullable
  private static Runnable pendingAction;

  @NotNull
  private static final Timer hideTimer = new Timer(250, event -> {
    if (pendingAction != null) {
      pendingAction.run();
      pendingAction = null;
    }
  });

  static {
    // Each start fires once after 250 ms and runs whatever pendingAction holds at that moment.
    hideTimer.setRepeats(false);
  }

  public ToolbarButton() {
    this(null);
  }

  public ToolbarButton(@Nullable MenuAction action) {
    setFocusable(false);
    addMouseListener(new ToolbarMouseHandler());
    setAction(action);

    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent event) {
        setCursor(getHoverCursor());
        // Hides any open context menu before the popup logic runs.
        ContextMenu.hideCurrent();

        Runnable runnable = () -> showPopup();
        int height = getHeight();
        // For a 22 px tall button the threshold is 11 + 2 = 13, so a switch from another popup is
        // instant only when entering above y = 13.
        int popupThreshold = height / 2 + height / 8;
        boolean nearTop = event.getY() < popupThreshold;
        // If a popup is already open and the pointer enters near the top, the new popup replaces
        // it at once; otherwise it appears after the timer delay.
        if (popup != null && nearTop) {
          runnable.run();
        } else {
          scheduleAction(runnable);
        }
      }

      @Override
      public void mouseExited(@NotNull MouseEvent event) {
        setCursor(null);
        scheduleHideOnExit(event);
      }
    });

    addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent event) {
      }

      public void ancestorRemoved(AncestorEvent event) {
        // Removing the button from the hierarchy closes the shared popup on a later event,
        // whichever button owns it.
        EventQueue.invokeLater(ToolbarButton::hidePopup);
      }

      public void ancestorMoved(AncestorEvent event) {
      }
    });

    // Creates painter and hoverBackground, which setPressed and painting both need.
    updateUI();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    painter = new Animator(this) {
      @Override
      public void onFrame() {
        repaint();
      }
    };
    updateBackground();
  }

  @Nullable
  public final MenuAction getAction() {
    return action;
  }

  public final void setAction(@Nullable MenuAction action) {
    // Setting the same action again does nothing, so its listener is never attached twice.
    if (Objects.equals(this.action, action)) {
      return;
    }
    detachListener();
    this.action = action;
    refresh();
    // When not displayable, addNotify attaches the listener later; removeNotify detaches it.
    if (isDisplayable()) {
      attachListener();
    }
  }

  @NotNull
  private ActionContext createActionContext() {
    if (action != null) {
      JComponent popupParent = action.getComponent();
      // Uses the action's own component as the context source when it has one, otherwise this
      // button; beforeAction runs before the caller checks isEnabled.
      ActionContext ctx = popupParent != null ? new ActionContext(popupParent) : ComponentContextFactory.forComponent(this);
      action.beforeAction(ctx);
      return ctx;
    } else {
      return ComponentContextFactory.forComponent(this);
    }
  }

  private void updateSize() {
    Dimension size = CommonUtils.defaultIfNull(action != null ? action.getIconSize() : null, DEFAULT_SIZE);
    setPreferredSize(size);
    setMinimumSize(size);
  }

  @Nullable
  private String buildTooltipText() {
    if (action == null) {
      return null;
    }
    String name = action.getName();
    if (name == null) {
      return null;
    }

    // Builds the action name, then two spaces and the accelerator text in parentheses when a
    // keystroke is set.
    StringBuilder b = new StringBuilder(name);
    KeyStroke ks = action.getAccelerator();
    if (ks != null) {
      b.append("  (");
      b.append(SwingUtils.keyStrokeToText(ks));
      b.append(')');
    }
    return b.toString();
  }

  private void updateTooltip() {
    ComponentDecorator d = ComponentDecorator.getInstance();
    d.setText(this, buildTooltipText());
    // Anchor comes from the action's "ykTooltipPosition" value, or null when there is no action.
    d.setAnchor(this, action != null ? (LabelPosition)action.getValue("ykTooltipPosition") : null);
  }

  public final boolean isHovered() {
    return hovered;
  }

  public final void setHovered(boolean hovered) {
    if (this.hovered == hovered) {
      return;
    }

    this.hovered = hovered;
    repaint();
  }

  @NotNull
  public final Color getRolloverColor() {
    ThemeAwareColor defaultColor = Theme.gradientTheme.headerBorderPair;
    if (action == null) {
      return defaultColor;
    }

    Color rolloverColor = (Color)action.getValue(ROLLOVER_COLOR_PROPERTY);
    if (rolloverColor == null) {
      rolloverColor = defaultColor;
    }
    return rolloverColor;
  }

  private void updateBackground() {
    Color rolloverColor = getRolloverColor();
    // Rebuilt from the current rollover color; the painter must already exist.
    hoverBackground = new ColorBlend(painter, Theme.withAlpha(rolloverColor, 0), rolloverColor);
  }

  public final boolean isPressed() {
    return pressed;
  }

  public final void setPressed(boolean pressed) {
    if (this.pressed == pressed) {
      return;
    }

    this.pressed = pressed;
    // Only pressed drives the animation, so the fade follows the pointer entering and leaving.
    painter.transition(pressed);
  }

  private int iconOffsetY(int height, @Nullable Icon icon) {
    // Centers the icon vertically; a 16 px icon in a 22 px button gives an offset of 3 and a
    // baseline of 19.
    return (height - getIconHeightOrDefault(icon)) / 2;
  }

  private int getIconHeightOrDefault(@Nullable Icon icon) {
    return icon != null ? icon.getIconHeight() : 16;
  }

  @Override
  public int getBaseline(int width, int height) {
    Icon icon = getCurrentIcon();
    return iconOffsetY(height, icon) + getIconHeightOrDefault(icon);
  }

  /**
   * Walks the whole tree present at call time, because mouse events reach the deepest component
   * under the pointer, not the panel.
   */
  private static void addMouseListenerRecursively(@NotNull Component component, MouseListener listener) {
    component.addMouseListener(listener);
    if (component instanceof Container) {
      Container container = (Container)component;
      for (int i = 0; i < container.getComponentCount(); i++) {
        addMouseListenerRecursively(container.getComponent(i), listener);
      }
    }
  }

  public void showPopup() {
    if (!isShowing()) {
      return;
    }
    if (executing) {
      return;
    }
    // Reopening for the same action keeps the open popup; another owner's popup is replaced.
    if (popup != null) {
      if (popupOwner == null) {
        Checks.fail();
      }
      if (popupOwner == action) {
        return;
      }
    }

    hidePopup();

    // Only AlignedPopupOwner actions with a non-null popup component get a popup.
    if (!(action instanceof AlignedPopupOwner)) {
      return;
    }
    AlignedPopupOwner owner = (AlignedPopupOwner)action;
    JComponent content = owner.getPopupComponent();
    if (content == null) {
      return;
    }

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createLineBorder(Theme.gradientTheme.separatorPair));
    panel.add(content);

    // Escape closes the popup from anywhere in the focused window.
    panel.registerKeyboardAction(
            event -> hidePopup(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Enter performs the button's action
    panel.registerKeyboardAction(
            event -> {
              // Enter fires only when focus is inside the popup; it closes the popup first and
              // then runs the action as a click would.
              ActionContext e = createActionContext();
              if (action.isEnabled()) {
                hidePopup();
                executing = true;
                try {
                  ActionDispatcher.getInstance().recordEvent(action);
                  action.performAction(e);
                } finally {
                  executing = false;
                }
              }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    MainFrame frame = ComponentUtils.findAncestor(MainFrame.class, this);
    if (frame == null) {
      Checks.fail();
    }
    JLayeredPane layeredPane = frame.getLayeredPane();

    // The popup's top-left sits at the button's bottom-left, in layered pane coordinates.
    Point position = SwingUtilities.convertPoint(this, 0, getHeight(), layeredPane);

    Dimension size = panel.getPreferredSize();
    Rectangle bounds;
    AlignedPopupOwner.Alignment alignment = owner.getAlignment();
    if (alignment == AlignedPopupOwner.Alignment.LEFT) {
      bounds = new Rectangle(position.x, position.y, size.width, size.height);
    } else {
      if (alignment != AlignedPopupOwner.Alignment.CENTER) {
        // Any alignment other than LEFT or CENTER throws.
        throw new UnsupportedOsException(alignment);
      }
      // CENTER with a 22 px button and a 200 px popup starts 89 px left of the button.
      bounds = new Rectangle(position.x + (getWidth() - size.width) / 2, position.y, size.width, size.height);
    }
    // Past the right edge, the popup's right edge is aligned with the button's; with the button at
    // x 900, width 22, popup 200 and pane 1000, x becomes 722.
    if (bounds.x + bounds.width > layeredPane.getWidth() && position.x + getWidth() - size.width >= 0) {
      bounds.x = position.x + getWidth() - size.width;
    }
    // A popup pushed past the left edge falls back to starting at the button's left, if it still
    // fits.
    if (bounds.x < 0 && position.x + bounds.width < layeredPane.getWidth()) {
      bounds.x = position.x;
    }

    panel.setBounds(bounds);
    frame.getAppLayeredPane().addPopup(panel);
    layeredPane.repaint(bounds);

    // listen on every descendant of the popup, not only on the panel
    addMouseListenerRecursively(panel, new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent event) {
        // Entering the popup cancels a pending hide, so the pointer can move from the button into
        // it.
        cancelPendingAction();
      }

      @Override
      public void mouseExited(@NotNull MouseEvent event) {
        scheduleHideOnExit(event);
      }
    });

    // Recorded last, so the checks at the top see this popup only once it is fully added.
    popup = panel;
    popupOwner = action;
  }

  private static void hidePopup() {
    // Static, so it closes the shared popup regardless of which button opened it.
    ThreadAsserts.assertOnEdtUnlessAllowed();
    if (popup == null) {
      return;
    }

    ComponentUtils.removeFromParent(popup);
    popup = null;
    popupOwner = null;

    // Also drops any pending show or hide, so a stale timer step cannot act on the next popup.
    cancelPendingAction();
  }

  private void refresh() {
    updateIconCache();
    updateSize();
    updateTooltip();
  }

  private void attachListener() {
    if (action != null) {
      action.addPropertyChangeListener(propertyListener);
    }
  }

  private void detachListener() {
    if (action != null) {
      action.removePropertyChangeListener(propertyListener);
    }
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // Refreshes icon, size and tooltip, since the action may have changed while the button was not
    // displayable.
    refresh();
    attachListener();
    if (action != null && Boolean.TRUE.equals(action.getValue(EARLY_UPDATE_PROPERTY))) {
      createActionContext();
    }
  }

  @Override
  public void removeNotify() {
    // Detaches before super.removeNotify, keeping attach and detach paired with display.
    detachListener();
    super.removeNotify();
  }

  @Nullable
  private Color getBackgroundColor() {
    // A null or disabled action paints no background.
    if (action == null || !action.isEnabled()) {
      return null;
    }
    Theme.GradientTheme theme = Theme.gradientTheme;
    if (pressed) {
      // Over and held (or the action reports pressed) uses footerPair; held or action-pressed
      // while not over uses headerBorderPair; otherwise the animated rollover color.
      if (hovered || action.isPressed()) {
        return theme.footerPair;
      } else {
        return hoverBackground.getColor();
      }
    } else {
      if (hovered || action.isPressed()) {
        return theme.headerBorderPair;
      } else {
        return hoverBackground.getColor();
      }
    }
  }

  @Nullable
  public final Icon getCurrentIcon() {
    if (action == null) {
      return null;
    }
    return action.isEnabled() ? getEnabledIcon() : getDisabledIcon();
  }

  @Nullable
  public final Icon getEnabledIcon() {
    return action != null ? action.getSmallIcon() : null;
  }

  @Nullable
  public final Icon getDisabledIcon() {
    return cachedIcon;
  }

  private void updateIconCache() {
    cachedIcon = null;
    if (action == null) {
      return;
    }

    Icon icon = getEnabledIcon();
    if (icon != null) {
      cachedIcon = IconScaler.toMultiScale(icon).createDisabledIcon();
    }
  }

  @Nullable
  public Cursor getHoverCursor() {
    if (customCursor != null) {
      return customCursor;
    } else {
      return action != null ? (Cursor)action.getValue(HOVER_CURSOR_PROPERTY) : null;
    }
  }

  public void setHoverCursor(@Nullable Cursor cursor) {
    customCursor = cursor;
  }

  @Nullable
  private Color getBorderColor() {
    if (action == null) {
      return null;
    }
    if (!Boolean.TRUE.equals(action.getValue(PAINT_BORDER_PROPERTY))) {
      return null;
    }
    return action.isEnabled() && (pressed || hovered) ? Theme.gradientTheme.headerPair : null;
  }

  @Override
  protected void paintComponent(@NotNull Graphics g) {
    try (GraphicsContext gc = GraphicsContext.wrap(g).setAntialiasing(true)) {
      int w = getWidth();
      int h = getHeight();
      Color background = getBackgroundColor();
      if (background != null) {
        gc.setColor(background);
        // Background fills the full bounds with rounded corners; a null color leaves it unpainted.
        gc.fillRoundRect(0, 0, w, h, CORNER_RADIUS, CORNER_RADIUS);
      }
      Color border = getBorderColor();
      if (border != null) {
        gc.setColor(border);
        // A zero-width stroke draws the thinnest line, and w - 1, h - 1 keep it inside the bounds.
        gc.setStroke(new BasicStroke(0));
        gc.drawRoundRect(0, 0, w - 1, h - 1, CORNER_RADIUS, CORNER_RADIUS);
      }

      Icon current = getCurrentIcon();
      if (current != null) {
        // The icon is drawn on the raw Graphics, centered horizontally and offset as in
        // iconOffsetY.
        current.paintIcon(null, g, (w - current.getIconWidth()) / 2, iconOffsetY(h, current));
      }
    }
  }

  private static void scheduleAction(@NotNull Runnable runnable) {
    // Stops the timer first so the new step gets the full 250 ms delay.
    cancelPendingAction();
    pendingAction = runnable;
    hideTimer.start();
  }

  private static void cancelPendingAction() {
    pendingAction = null;
    hideTimer.stop();
  }

  private static void scheduleHideOnExit(@NotNull MouseEvent event) {
    int mouseButtonMask = InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK;
    // While any mouse button is held, leaving does not schedule a hide.
    if ((event.getModifiersEx() & mouseButtonMask) != 0) {
      return;
    }
    scheduleAction(() -> {
      // The delayed hide is skipped when a context menu is open at fire time.
      if (ContextMenu.getCurrent() != null) {
        return;
      }
      hidePopup();
    });
  }

  private final class ToolbarMouseHandler extends MouseClickAdapter {
    @Override
    public void mousePressed(@NotNull MouseEvent e) {
      // Only a plain left press marks the button as held.
      if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
        setHovered(true);
      }
    }

    @Override
    public void onLeftClick(@NotNull MouseEvent event) {
      if (action == null) {
        return;
      }
      // Built before the enabled check, so beforeAction can update the enabled state first.
      ActionContext context = createActionContext();
      if (action.isEnabled()) {
        // When the action holds Boolean.TRUE under "ykDoNotCancelPopupOnClick", the popup stays
        // open during the action.
        Boolean doNotCancelPopupOnClick = (Boolean)action.getValue("ykDoNotCancelPopupOnClick");
        if (!Boolean.TRUE.equals(doNotCancelPopupOnClick)) {
          hidePopup();
        }
        // The finally block clears the flag even if the action throws.
        executing = true;
        try {
          ActionDispatcher.getInstance().recordEvent(action);
          action.performAction(context);
        } finally {
          executing = false;
        }
      }
    }

    @Override
    public void mouseReleased(@NotNull MouseEvent e) {
      setHovered(false);
      super.mouseReleased(e);
      // Checked on a later event: if the pointer is no longer over the button, the pressed state
      // is cleared; any exception is logged.
      EventQueue.invokeLater(() -> {
        try {
          if (getMousePosition() == null) {
            clearHover();
          }
        } catch (Exception ex) {
          Log.error(ex);
        }
      });
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      setPressed(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      clearHover();
    }

    private void clearHover() {
      setPressed(false);
    }
  }

  private final class ButtonPropertyListener implements PropertyChangeListener {
    @Override
    public void propertyChange(@NotNull PropertyChangeEvent event) {
      String name = event.getPropertyName();
      // SmallIcon rebuilds the disabled icon; enabled and ykPressed only repaint; Name and
      // AcceleratorKey rebuild the tooltip; the rollover color rebuilds the blend.
      if ("SmallIcon".equals(name)) {
        updateIconCache();
        repaint();
      } else if ("enabled".equals(name) || "ykPressed".equals(name)) {
        repaint();
      } else if ("Name".equals(name) || "AcceleratorKey".equals(name)) {
        updateTooltip();
      } else if (ROLLOVER_COLOR_PROPERTY.equals(name)) {
        updateBackground();
        repaint();
      }
    }
  }
}
