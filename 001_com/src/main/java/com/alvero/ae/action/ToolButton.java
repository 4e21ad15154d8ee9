/*
 * Draws a small toolbar button for an AppAction, runs the action on a left click, and can show a
 * popup panel below the button when the pointer rests on it. Hover, press and enabled state pick
 * the rounded background, border and icon painted by paintComponent. A PropertyChangeListener on
 * the action refreshes the icon, tooltip and colors while the button is displayable. All buttons
 * share static state: at most one popup is open at a time, and one 250 ms single-shot timer runs
 * the latest pending open or close. Moving the pointer between a button and its popup cancels the
 * pending close, so the popup stays open.
 */
package com.alvero.ae.action;

import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.ai.button.Animator;
import com.alvero.ae.ai.button.ColorTween;
import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.svgicons.IconHelper;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.Objects2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;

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
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ToolButton extends JComponent {
  public static final @NotNull String PAINT_BORDER_KEY = "toolbarButton.paintBorder";
  public static final @NotNull String HOVER_CURSOR_KEY = "toolbarButton.hoverCursor";
  public static final @NotNull String ROLLOVER_COLOR_KEY = "toolbarButton.rolloverColor";
  public static final @NotNull String EARLY_UPDATE_KEY = "toolbarButton.earlyUpdate";

  private static final @NotNull Dimension DEFAULT_SIZE = new Dimension(24, 24);
  private static final int CORNER_RADIUS = 7;

  /**
   * Holds the open popup panel, not a button, and is set together with openedAction, so either
   * being non-null means a popup is showing.
   */
  private static @Nullable2 JComponent openedButton;
  private static @Nullable2 AppAction openedAction;
  private static @Nullable2 Runnable pendingAction;

  /**
   * Shared by every button for both opening and closing: each new schedule replaces the last, so
   * only the most recent request runs.
   */
  private static final @NotNull Timer hoverTimer = new Timer(250, e -> {
    if (pendingAction != null) {
      pendingAction.run();
      pendingAction = null;
    }
  });

  static {
    hoverTimer.setRepeats(false);
  }

  private final @NotNull PropertyHandler propertyHandler = new PropertyHandler();
  /**
   * Added to the popup panel and its children so that entering the popup cancels a pending close
   * and leaving it schedules one.
   */
  private final @NotNull MouseListener mouseListener = new MouseAdapter() {
    @Override
    public void mouseEntered(MouseEvent e) {
      cancelPending();
    }

    @Override
    public void mouseExited(@NotNull MouseEvent e) {
      scheduleClose();
    }
  };

  private @Nullable2 JComponent popupPanel;
  private @Nullable2 AppAction action;
  /**
   * Replaced by each updateUI call, which is why hoverState and the color tween are rebuilt there
   * too.
   */
  protected Animator hoverEffect;
  /** hoverEffect under the name the expand toggle (ae.widget.ExpandButton) reads; set with it. */
  protected Animator hoverState;
  private ColorTween backgroundPainter;
  private @Nullable2 Cursor hoverCursor;
  private boolean pressed;
  private boolean hovered;
  private @Nullable2 Icon disabledIcon;
  /**
   * True while the action performs, so a popup request made during perform is ignored.
   */
  private boolean running;

  public ToolButton() {
    this(null);
  }

  public ToolButton(@Nullable2 AppAction action) {
    setFocusable(false);
    // Handles press, click and hover painting. The listener added below handles only cursor and
    // popup timing.
    addMouseListener(new ToolButton.MouseHandler());

    setAction(action);

    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        setCursor(currentCursor());
        ContextMenu.hideActive();
        Runnable showPopup = ToolButton.this::showPopup;
        // The upper part of the button, for example 12 + 3 = 15 px of a 24 px button. If some
        // popup is already open and the pointer enters there, this button's popup replaces it at
        // once instead of after the timer delay.
        int activationArea = getHeight() / 2 + getHeight() / 8;
        if (openedButton != null && e.getY() < activationArea) {
          showPopup.run();
        } else {
          schedulePopup(showPopup);
        }
      }

      @Override
      public void mouseExited(@NotNull MouseEvent e) {
        setCursor(null);
        scheduleClose();
      }
    });

    addAncestorListener(new AncestorListener() {
      @Override
      public void ancestorAdded(AncestorEvent event) {
      }

      @Override
      public void ancestorRemoved(AncestorEvent event) {
        EventQueue.invokeLater(() -> {
          // Runs later, and closes only when the open popup is the one this button created.
          if (openedButton == popupPanel) {
            closePopup();
          }
        });
      }

      @Override
      public void ancestorMoved(AncestorEvent event) {
      }
    });

    updateUI();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // A new animator drops any running hover animation; updateColors must follow so the tween is
    // bound to this instance.
    hoverEffect = new Animator(this) {
      @Override
      public void requestRepaint() {
        ToolButton.this.repaint();
      }
    };
    hoverState = hoverEffect;
    updateColors();
  }

  public final @Nullable2 AppAction getAction() {
    return action;
  }

  public final void setAction(@Nullable2 AppAction action) {
    // Equal actions return early, so listeners are not removed and added again for nothing.
    if (Objects.equals(this.action, action)) {
      return;
    }

    detachListener();

    this.action = action;

    refresh();

    // Off screen the listener is attached later by addNotify; attaching here too would register it
    // twice.
    if (isDisplayable()) {
      attachListener();
    }
  }

  private @NotNull ActionContext createContext() {
    AppAction action = this.action;
    if (action != null) {
      JComponent peerComponent = action.getPeerComponent();
      // Uses the action's peer component as the context source when it has one, and then lets the
      // action fill the context before it is used.
      ActionContext context = peerComponent != null ? new ActionContext(peerComponent) : ActionContexts.createContext(this);
      action.prepare(context);
      return context;
    }
    return ActionContexts.createContext(this);
  }

  private void updateSize() {
    // Without an icon size from the action the button is 24 by 24.
    Dimension size = Objects2.firstNonNull(action != null ? action.getIconSize() : null, DEFAULT_SIZE);
    setPreferredSize(size);
    setMinimumSize(size);
  }

  private @Nullable2 String tooltipText() {
    AppAction action = this.action;
    if (action == null) {
      return null;
    }

    String name = action.getName();
    if (name == null) {
      return null;
    }

    // Gives the name, and when an accelerator exists adds two spaces and the described keystroke
    // in parentheses.
    StringBuilder tooltipText = new StringBuilder(name);
    KeyStroke keyStroke = action.getAccelerator();
    if (keyStroke != null) {
      tooltipText.append("  (");
      tooltipText.append(SwingUtils2.describeKeyStroke(keyStroke));
      tooltipText.append(')');
    }

    return tooltipText.toString();
  }

  private void updateTooltip() {
    TooltipManager helper = TooltipManager.getInstance();
    helper.setText(this, tooltipText());
    helper.setAnchor(this, action != null ? (LabelPosition) action.getValue("ykTooltipPosition") : null);
  }

  public final boolean isPressed() {
    return pressed;
  }

  public final void setPressed(boolean pressed) {
    if (this.pressed == pressed) {
      return;
    }

    this.pressed = pressed;
    repaint();
  }

  public final @NotNull Color getRolloverColor() {
    Color fallback = ThemeColors.toolBarPalette.toolBarHoverStyle;
    if (action == null) {
      return fallback;
    }

    Color rolloverColor = (Color) action.getValue(ROLLOVER_COLOR_KEY);
    return rolloverColor != null ? rolloverColor : fallback;
  }

  private void updateColors() {
    Color rollover = getRolloverColor();
    // Fades from the rollover color at zero alpha to the full color as the hover animator runs.
    backgroundPainter = new ColorTween(hoverEffect, ThemeColors.withAlpha(rollover, 0), rollover);
  }

  public final boolean isHovered() {
    return hovered;
  }

  public final void setHovered(boolean hovered) {
    if (this.hovered == hovered) {
      return;
    }

    this.hovered = hovered;
    hoverEffect.setActive(hovered);
  }

  private int iconOffset(int buttonHeight, @Nullable2 Icon icon) {
    // Centers the icon vertically. A 24 px button with the 16 px fallback gives (24 - 16) / 2 = 4,
    // so getBaseline returns 4 + 16 = 20.
    return (buttonHeight - iconHeight(icon)) / 2;
  }

  private int iconHeight(@Nullable2 Icon icon) {
    return icon != null ? icon.getIconHeight() : 16;
  }

  @Override
  public int getBaseline(int width, int height) {
    Icon icon = currentIcon();
    return iconOffset(height, icon) + iconHeight(icon);
  }

  private void attachMouseListener(@NotNull Component comp) {
    // Removing first keeps one registration per component when the tree is walked again. Only
    // children present at call time are reached.
    comp.removeMouseListener(mouseListener);
    comp.addMouseListener(mouseListener);
    if (comp instanceof Container) {
      Container cont = (Container) comp;
      for (int i = 0; i < cont.getComponentCount(); i++) {
        attachMouseListener(cont.getComponent(i));
      }
    }
  }

  public void showPopup() {
    if (!isShowing()) {
      return;
    }

    if (running) {
      return;
    }

    // The same action's popup is already open, so nothing changes. openedAction is required here
    // because it is always set along with openedButton.
    if (openedButton != null && Preconditions2.requireNonNull(openedAction) == action) {
      return;
    }

    closePopup();

    AppAction action = this.action;
    if (!(action instanceof PopupAnchored)) {
      return;
    }

    PopupAnchored popupable = (PopupAnchored) action;
    JComponent popupComponent = popupable.getPopupComponent();
    if (popupComponent == null) {
      return;
    }

    popupPanel = new JPanel(new BorderLayout());
    popupPanel.setBorder(BorderFactory.createLineBorder(ThemeColors.toolBarPalette.toolBarBorderColor));
    popupPanel.add(popupComponent);
    popupPanel.registerKeyboardAction(e -> closePopup(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_IN_FOCUSED_WINDOW);
    // Enter performs the action as a click would: the popup closes first, and the running flag
    // blocks reopening during perform.
    popupPanel.registerKeyboardAction(e -> {
      ActionContext ctx = createContext();
      if (this.action.isEnabled()) {
        closePopup();
        running = true;
        try {
          ActionDispatcher.getInstance().recordEvent(this.action);
          this.action.perform(ctx);
        } finally {
          running = false;
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    PopupHost host = Preconditions2.requireNonNull(SwingUtils.getAncestorOfClass(PopupHost.class, this));
    JLayeredPane popupLayer = host.getLayeredPane();

    // The button's bottom-left corner in the layered pane's coordinates, so the popup hangs just
    // below the button.
    Point mainLoc = SwingUtilities.convertPoint(this, 0, getHeight(), popupLayer);
    Dimension popupSize = popupPanel.getPreferredSize();
    PopupAnchored.Alignment popupAlignment = popupable.getAlignment();

    Rectangle popupBox;
    if (popupAlignment == PopupAnchored.Alignment.LEFT) {
      popupBox = new Rectangle(mainLoc.x, mainLoc.y,
                               popupSize.width, popupSize.height);
    } else if (popupAlignment == PopupAnchored.Alignment.CENTER) {
      // Centers the popup under the button: a 24 px button and a 100 px popup put it 38 px left of
      // the button.
      popupBox = new Rectangle(mainLoc.x + (getWidth() - popupSize.width) / 2, mainLoc.y,
                               popupSize.width, popupSize.height);
    } else {
      throw new UnexpectedValueException(popupAlignment);
    }

    // On overflow at the right, aligns the popup's right edge with the button's right edge when
    // that keeps x at or above zero. A 100 px popup under a 24 px button at x = 750 in an 800 px
    // layer moves to 674.
    if (popupBox.x + popupBox.width > popupLayer.getWidth() && mainLoc.x + getWidth() - popupSize.width >= 0) {
      popupBox.x = mainLoc.x + getWidth() - popupSize.width;
    }

    // A popup pushed past the left edge, as centering can do, returns to the button's left edge
    // when it then fits inside the layer.
    if (popupBox.x < 0 && mainLoc.x + popupBox.width < popupLayer.getWidth()) {
      popupBox.x = mainLoc.x;
    }

    popupPanel.setBounds(popupBox);
    host.getRootLayeredPane().addPopup(popupPanel);
    popupLayer.repaint(popupBox);

    // Must follow the popup's content being added, since only components present now get the hover
    // listener.
    attachMouseListener(popupPanel);

    openedButton = popupPanel;
    openedAction = action;
  }

  @Guarded
  static public void reopenPopup() {
    Preconditions2.assertOnEventThread();

    // Closing first is required because showPopup returns early while the same action's popup is
    // still open.
    if (openedAction != null && openedAction.getPeer() instanceof ToolButton) {
      ToolButton btn = (ToolButton) openedAction.getPeer();
      closePopup();
      btn.showPopup();
    }
  }

  @Guarded
  private static void closePopup() {
    Preconditions2.assertOnEventThread();

    if (openedButton == null) {
      return;
    }

    SwingUtils.removeFromParent(openedButton);
    openedButton = null;
    openedAction = null;

    // Drops any pending close or open, so a stale timer run cannot act on the next popup.
    cancelPending();
  }

  private void refresh() {
    updateIcon();
    updateSize();
    updateTooltip();
  }

  private void attachListener() {
    if (action != null) {
      action.addPropertyChangeListener(propertyHandler);
    }
  }

  private void detachListener() {
    if (action != null) {
      action.removePropertyChangeListener(propertyHandler);
    }
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // Values may have changed while the button had no peer, since no listener was attached then.
    refresh();
    attachListener();

    if (action != null && Boolean.TRUE.equals(action.getValue(EARLY_UPDATE_KEY))) {
      // The context is discarded; the call only makes the action's prepare run as soon as the
      // button is shown.
      createContext();
    }
  }

  @Override
  public void removeNotify() {
    detachListener();
    super.removeNotify();
  }

  @Nullable2
  private Color currentBackground() {
    if (action == null || !action.isEnabled()) {
      return null;
    }

    ThemeColors.ToolBarPalette palette = ThemeColors.toolBarPalette;
    // Pressed means the mouse is held down or the action reports itself pressed. When hovered this
    // uses the separator style, and when not hovered the hover style. Otherwise the tween color
    // follows the hover animation.
    if (hovered) {
      if (pressed || action.isPressed()) {
        return palette.toolBarSeparatorStyle;
      } else {
        return backgroundPainter.getColor();
      }
    } else {
      if (pressed || action.isPressed()) {
        return palette.toolBarHoverStyle;
      } else {
        return backgroundPainter.getColor();
      }
    }
  }

  public final @Nullable2 Icon currentIcon() {
    if (action == null) {
      return null;
    }

    return action.isEnabled() ? enabledIcon() : getDisabledIcon();
  }

  public final @Nullable2 Icon enabledIcon() {
    return action != null ? action.getSmallIcon() : null;
  }

  public final @Nullable2 Icon getDisabledIcon() {
    return disabledIcon;
  }

  private void updateIcon() {
    // Cleared first, so an action without an enabled icon leaves no stale disabled icon.
    disabledIcon = null;
    if (action == null) {
      return;
    }

    Icon icon = enabledIcon();
    if (icon != null) {
      disabledIcon = IconHelper.toMultiResIcon(icon).createDisabledIcon();
    }
  }

  public @Nullable2 Cursor currentCursor() {
    // An explicitly set cursor wins over the action's HOVER_CURSOR_KEY value.
    if (hoverCursor != null) {
      return hoverCursor;
    }

    return action != null ? (Cursor) action.getValue(HOVER_CURSOR_KEY) : null;
  }

  public void setHoverCursor(@Nullable2 Cursor hoverCursor) {
    this.hoverCursor = hoverCursor;
  }

  public final void applyCursor(@Nullable2 Cursor hoverCursor) { setHoverCursor(hoverCursor); }

  private @Nullable2 Color borderColor() {
    if (action == null) {
      return null;
    }

    // A border is drawn only when the action opts in, and then only while it is enabled and
    // hovered or pressed.
    if (!Boolean.TRUE.equals(action.getValue(PAINT_BORDER_KEY))) {
      return null;
    }

    return action.isEnabled() && (hovered || pressed) ? ThemeColors.toolBarPalette.toolBarButtonStyle : null;
  }

  @Override
  protected void paintComponent(@NotNull Graphics g) {
    // The wrapper is closed by try-with-resources, which restores the graphics state changed
    // below.
    try (RestoringGraphics2D area = RestoringGraphics2D.wrap(g).setAntialiasing(true)) {
      int width = getWidth();
      int height = getHeight();
      Color bg = currentBackground();
      if (bg != null) {
        area.setColor(bg);
        area.fillRoundRect(0, 0, width, height, CORNER_RADIUS, CORNER_RADIUS);
      }

      Color border = borderColor();
      if (border != null) {
        area.setColor(border);
        area.setStroke(new BasicStroke(0));
        // Width and height minus one keep the right and bottom edges of the outline inside the
        // component.
        area.drawRoundRect(0, 0, width - 1, height - 1, CORNER_RADIUS, CORNER_RADIUS);
      }

      Icon icon = currentIcon();
      if (icon != null) {
        icon.paintIcon(null, g, (width - icon.getIconWidth()) / 2, iconOffset(height, icon));
      }
    }
  }

  private static void schedulePopup(@NotNull Runnable action) {
    cancelPending();
    // Replaces any earlier request, so the last hover or exit within 250 ms decides what happens.
    pendingAction = action;
    hoverTimer.start();
  }

  private static void cancelPending() {
    pendingAction = null;
    hoverTimer.stop();
  }

  private void scheduleClose() {
    schedulePopup(() -> {
      // Keeps the popup open while a context menu or a Swing menu is active, for example one
      // opened from inside the popup.
      if (ContextMenu.getActive() == null && MenuSelectionManager.defaultManager().getSelectedPath().length <= 0) {
        closePopup();
      }
    });
  }

  private final class PropertyHandler implements PropertyChangeListener {

    @Override
    public void propertyChange(@NotNull PropertyChangeEvent evt) {
      String name = evt.getPropertyName();
      // A new icon needs a new derived disabled icon before the repaint.
      if ("SmallIcon".equals(name)) {
        updateIcon();
        repaint();
      } else if ("enabled".equals(name) || "ykPressed".equals(name)) {
        repaint();
      } else if ("Name".equals(name) || "AcceleratorKey".equals(name)) {
        updateTooltip();
      } else if (ROLLOVER_COLOR_KEY.equals(name)) {
        updateColors();
        repaint();
      }
    }
  }

  private final class MouseHandler extends MouseAdapter2 {

    @Override
    public void mousePressed(@NotNull MouseEvent e) {
      if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
        setPressed(true);
      }
    }

    @Override
    public void onLeftClick(@NotNull MouseEvent e) {
      if (action == null) {
        return;
      }

      ActionContext ctx = createContext();
      if (action.isEnabled()) {
        // When the action sets this key to true, the open popup stays up after the click.
        Boolean persistPopup = (Boolean) action.getValue("ykDoNotCancelPopupOnClick");
        if (!Boolean.TRUE.equals(persistPopup)) {
          closePopup();
        }
        running = true;
        try {
          // The flag is reset in finally, so an exception from perform still lets popups open
          // again.
          ActionDispatcher.getInstance().recordEvent(action);
          action.perform(ctx);
        } finally {
          running = false;
        }
      }
    }

    @Override
    public void mouseReleased(@NotNull MouseEvent e) {
      setPressed(false);
      super.mouseReleased(e);
      // reset the hover state if the pointer is no longer over the button
      EventQueue.invokeLater(() -> {
        try {
          // getMousePosition returns null when the pointer is outside the button. It may throw, so
          // any exception is logged and not passed on.
          if (getMousePosition() == null) {
            clearHover();
          }
        } catch (Exception ex) {
          Logger2.error(ex);
        }
      });
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      setHovered(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      clearHover();
    }

    private void clearHover() {
      setHovered(false);
    }
  }
}
