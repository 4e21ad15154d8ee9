/*
 * Shows custom tooltip popups on Swing components in place of ToolTipManager. installListeners
 * takes the component away from ToolTipManager and attaches one shared mouse listener; entering or
 * moving schedules a show after a per-component delay, and exiting starts a short hide delay.
 * Per-component settings (content, anchor, location, anchor side function, initial delay) live in
 * static pools keyed by component, and one lazily created instance holds the timers and popup
 * state. showTooltip wraps the content in a BorderedPanel, picks bounds from the anchor, falls
 * back to another side when the popup would leave the OverlayPane, clamps it inside and adds it
 * there. At most one popup is tracked, and hideTooltip runs before each new one is added.
 */
package com.alvero.ak.tooltip;

import com.alvero.ak.border.BorderedPanel;
import com.alvero.ak.border.Side;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.FloatingWindow;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.InternPool;
import com.alvero.ui.VisibilityListener;
import com.alvero.ui.frame.OverlayPane;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipAnchorProvider;
import com.alvero.tooltip.TooltipLocationProvider;
import com.alvero.tooltip.TooltipObjectProvider;
import com.alvero.util2.Checks;
import com.alvero.util2.Colors;
import com.alvero.util2.FileFilterSelection;
import com.alvero.util2.Label;
import com.alvero.util2.MathUtils;
import com.alvero.support.MethodInvoker;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class that allows you to show tooltips with custom labels. You may set component's text
 * which will be converted to label using {@link ComponentUtils#createLabelFromText}.
 * You may also specify custom popup using {@link #setCustomContent(JComponent, JComponent)}.
 */
public final class ComponentDecorator {
    /**
     * Created on the first getInstance call; the constructor is private, so every caller shares
     * these timers and this popup state.
     */
    @Nullable private static ComponentDecorator instance;
    /**
     * Show delay per component in milliseconds; a component with no stored value gets
     * getDefaultDelay, the pool's default supplier, through getNonNull in scheduleTooltip.
     */
    @NotNull private static final InternPool<Integer> initialDelays = new InternPool<>(ComponentDecorator::getDefaultDelay);
    /**
     * Content per component; a null provider or a null result means showTooltip shows nothing and
     * hides any current popup.
     */
    @NotNull private static final InternPool<TooltipObjectProvider> contentProviders = new InternPool<>();
    /**
     * Read by getAnchor; a component with no provider gets LabelPosition.defaultAnchor().
     */
    @NotNull private static final InternPool<TooltipAnchorProvider> anchorProviders = new InternPool<>();
    /**
     * Consulted only for the CUSTOM anchor; when empty, getLocationProviderFor falls back to the
     * component's own getToolTipLocation.
     */
    @NotNull private static final InternPool<TooltipLocationProvider> locationProviders = new InternPool<>();
    /**
     * Picks the panel side for the CUSTOM anchor; when empty, getAnchorFunction returns
     * Side.BOTTOM for every event.
     */
    @NotNull private static final InternPool<Function<MouseEvent, Side>> anchorFunctions = new InternPool<>();

    /**
     * One-shot timer that runs pendingAction once the component's initial delay has passed.
     */
    @NotNull private final Timer showTimer;
    /**
     * The deferred show; hideTooltip and startHideDelay clear it, so an exit or hide before the
     * timer fires cancels the show.
     */
    @NotNull private final FileFilterSelection<Runnable> pendingAction = new FileFilterSelection<>();
    /**
     * Hides the popup 100 ms after the mouse leaves; a new show stops it through hideTooltip, so
     * moving to another decorated component keeps it from hiding the new popup.
     */
    @NotNull private final Timer hideTimer;
    /**
     * Limits how long a popup stays up; restarted at the end of every showTooltip.
     */
    @NotNull private final Timer dismissTimer;
    @NotNull private final TooltipMouseListener mouseListener;
    @NotNull private final VisibilityListener ancestorListener;
    /**
     * These three fields are set together at the end of showTooltip and cleared together in
     * hideTooltip; hideTooltip and startHideDelay call Checks.fail when they find them out of
     * step.
     */
    @Nullable private JComponent currentComponent;
    @Nullable private BorderedPanel<JComponent> currentPopup;
    @Nullable private Object currentContent;
    /**
     * Time the mouse last left a component while a popup was up; scheduleTooltip shows at once
     * when a new show comes within 500 ms of it.
     */
    private long lastExitMillis;

    @NotNull
    public static ComponentDecorator getInstance() {
        // The instance is built only on the first call; later calls return the same object.
        if (instance == null) {
            instance = new ComponentDecorator();
        }
        ComponentDecorator out = instance;
        if (out == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return out;
    }

    private ComponentDecorator() {
        // The action is cleared before it runs, because showTooltip itself calls hideTooltip,
        // which clears pendingAction again; each scheduled show runs at most once.
        showTimer = new Timer(getDefaultDelay(), e -> {
            Runnable action = pendingAction.get();
            if (action != null) {
                pendingAction.set(null);
                action.run();
            }
        });
        showTimer.setRepeats(false);
        showTimer.setCoalesce(false);

        // None of the three timers repeats or coalesces, so each fires once per restart.
        hideTimer = new Timer(100, e -> hideTooltip());
        hideTimer.setRepeats(false);
        hideTimer.setCoalesce(false);

        final ToolTipManager manager = ToolTipManager.sharedInstance();
        // The dismiss time is at least 15000 ms: a ToolTipManager dismiss delay of 4000 gives
        // 15000, one of 20000 gives 20000.
        dismissTimer = new Timer(Math.max(manager.getDismissDelay(), 15000), e -> hideTooltip());
        dismissTimer.setRepeats(false);
        dismissTimer.setCoalesce(false);

        mouseListener = new TooltipMouseListener();

        // Attached in showTooltip to the component that owns the popup and detached in
        // hideTooltip; either visibility change of that component removes the popup.
        ancestorListener = new VisibilityListener() {
            @Override protected void onShown() {
                hideTooltip();
            }

            @Override protected void onHidden() {
                hideTooltip();
            }
        };
    }

    @NotNull
    private Rectangle getContainerBounds(@NotNull OverlayPane pane, @NotNull JComponent component) {
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final Rectangle bounds = pane.convertBounds(component, component.getVisibleRect());
        if (bounds == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return bounds;
    }

    /**
     * Moves the rectangle in place so it lies inside the pane, then points a top or bottom arrow
     * back at the original point. The max runs before the min, so a popup wider than the pane ends
     * with a negative x. Example: pane width 500, popup width 200, x 420 gives min(420, 300) =
     * 300; a caret at x 350 then gives arrow position (350 - 300) / 200 = 0.25. Callers pass the
     * same rectangle to setBounds afterwards.
     */
    private void adjustInsideContainer(@NotNull OverlayPane pane, @NotNull Rectangle bounds, @NotNull Point pointBeforeMove, @NotNull BorderedPanel<JComponent> panel) {
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (bounds == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (pointBeforeMove == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        if (panel == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        bounds.x = Math.max(bounds.x, 0);
        bounds.x = Math.min(bounds.x, (pane.getWidth() - bounds.width));
        bounds.y = Math.max(bounds.y, 0);
        bounds.y = Math.min(bounds.y, (pane.getHeight() - bounds.height));

        final Side side = panel.getArrowSide();
        if (side == Side.TOP || side == Side.BOTTOM) {
            final int xCaret = pointBeforeMove.x;
            panel.setArrowPosition(MathUtils.clamp(Math.abs(xCaret - bounds.x) / (double) bounds.width, 0, 1));
        } else {
            // Left and right arrows keep their position; only the horizontal clamp can move the
            // caret off a top or bottom arrow.
            MathUtils.noop();
        }
    }

    /**
     * Returns the fraction of the popup's width, or of its height for left and right arrows, that
     * lies before the anchor point. Top and bottom popups narrower than nine arrow widths centre
     * the arrow (0.5); wider ones use 0.38. Example: arrow width 16, popup width 300 is not under
     * 144, so the ratio is 0.38 and the popup starts 114 px left of the point.
     */
    private double getArrowRatio(@NotNull BorderedPanel<JComponent> panel) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final Side side = panel.getArrowSide();
        return side == Side.TOP || side == Side.BOTTOM ? panel.getPreferredSize().width < panel.getArrowWidth() * 9 ? 0.5 : 0.38 : 0.5;
    }

    /**
     * The side passed is the panel side that faces the target: BOTTOM for placements above it, TOP
     * below, RIGHT to its left and LEFT to its right.
     */
    private void applyAnchor(@NotNull BorderedPanel<JComponent> panel, @NotNull Side anchor) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (anchor == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        panel.setAreaMode(anchor);
    }

    @NotNull
    private Rectangle getAboveBounds(@NotNull Point point, @NotNull BorderedPanel<JComponent> panel) {
        if (point == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        applyAnchor(panel, Side.BOTTOM);
        final Dimension size = panel.getPreferredSize();
        return new Rectangle(point.x - ((int) (size.width * getArrowRatio(panel))), point.y - size.height - Dimens.scaled(0.25), size.width, size.height);
    }


    @NotNull
    private Rectangle getBelowBounds(@NotNull Point point, @NotNull BorderedPanel<JComponent> panel) {
        if (point == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        applyAnchor(panel, Side.TOP);
        final Dimension size = panel.getPreferredSize();
        return new Rectangle(point.x - ((int) (size.width * getArrowRatio(panel))), point.y + Dimens.scaled(0.25), size.width, size.height);
    }

    @NotNull
    private Rectangle getAboveComponentBounds(@NotNull OverlayPane pane, @NotNull JComponent component, @NotNull Point point, @NotNull BorderedPanel<JComponent> panel) {
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (point == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        applyAnchor(panel, Side.BOTTOM);
        final Dimension size = panel.getPreferredSize();
        final Rectangle containerBounds = getContainerBounds(pane, component);
        return new Rectangle(point.x - (MathUtils.round(size.width * getArrowRatio(panel))),
            containerBounds.y - size.height - Dimens.scaled(0.25), size.width, size.height);
    }

    @NotNull
    private Rectangle getLeftOfComponentBounds(@NotNull OverlayPane pane, @NotNull JComponent component, @NotNull BorderedPanel<JComponent> panel) {
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        applyAnchor(panel, Side.RIGHT);
        final Dimension size = panel.getPreferredSize();
        final Rectangle containerBounds = getContainerBounds(pane, component);
        return new Rectangle(containerBounds.x - size.width - Dimens.scaled(0.25),
            containerBounds.y + containerBounds.height / 2 - (MathUtils.round(size.height * getArrowRatio(panel))), size.width, size.height);
    }

    @NotNull
    private Rectangle getBelowComponentBounds(@NotNull OverlayPane pane, @NotNull JComponent component, @NotNull Point point, @NotNull BorderedPanel<JComponent> panel) {
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (point == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        applyAnchor(panel, Side.TOP);
        final Dimension size = panel.getPreferredSize();
        final Rectangle containerBounds = getContainerBounds(pane, component);
        return new Rectangle(point.x - ((int) (size.width * getArrowRatio(panel))),
            containerBounds.y + containerBounds.height + Dimens.scaled(0.25), size.width, size.height);
    }

    @NotNull
    private Rectangle getRightOfComponentBounds(@NotNull OverlayPane pane, @NotNull JComponent component, @NotNull BorderedPanel<JComponent> panel) {
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        applyAnchor(panel, Side.LEFT);
        final Dimension size = panel.getPreferredSize();
        final Rectangle containerBounds = getContainerBounds(pane, component);
        return new Rectangle(containerBounds.x + containerBounds.width + Dimens.scaled(0.25),
            containerBounds.y + containerBounds.height / 2 - (MathUtils.round(size.height * getArrowRatio(panel))), size.width, size.height);
    }

    @Nullable
    private Object getTooltipContent(@NotNull JComponent component, @NotNull MouseEvent e) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (e == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final TooltipObjectProvider provider = contentProviders.getValueOrDefault(component);
        return provider != null ? provider.getTooltipObject(e) : null;
    }

    /**
     * Sets no arrow side and puts the popup's bottom-left at the component's bottom-left corner,
     * moved in by margin on both axes. The bounds are then shifted left by the panel's shadow
     * inset and down by the same amount.
     */
    private static void placeAboveCursor(@NotNull BorderedPanel<JComponent> panel, @NotNull OverlayPane pane, @NotNull JComponent component, int margin) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        final int shadowInset = panel.getShadowInset();
        panel.setAreaMode(Side.NONE);
        final Dimension size = panel.getPreferredSize();
        final Point point = SwingUtilities.convertPoint(component, margin, component.getHeight() - margin, pane);
        panel.setBounds(point.x - shadowInset, point.y - size.height + shadowInset, size.width, size.height);
    }

    /**
     * Same corner point as placeAboveCursor, but the popup's top-left goes there, so it hangs
     * below and to the right of the corner.
     */
    private static void placeCentered(@NotNull BorderedPanel<JComponent> panel, @NotNull OverlayPane pane, @NotNull JComponent component, int margin) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        final int shadowInset = panel.getShadowInset();
        panel.setAreaMode(Side.NONE);
        final Dimension size = panel.getPreferredSize();
        final Point point = SwingUtilities.convertPoint(component, margin, component.getHeight() - margin, pane);
        panel.setBounds(point.x - shadowInset, point.y - shadowInset, size.width, size.height);
    }

    /**
     * Each early check hides any popup already up before it returns, so a move onto a place with
     * no tooltip clears the old one.
     */
    private void showTooltip(@NotNull MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final JComponent component = (JComponent) event.getComponent();
        // Comes from a mouse event on a component carrying the shared listener; a component that
        // is no longer showing gets no popup.
        if (!component.isShowing()) {
            hideTooltip();
            return;
        }
        final Object content = getTooltipContent(component, event);
        if (content == null) {
            hideTooltip();
            return;
        }
        // Disabled components get no tooltip, except menu items.
        if (!component.isEnabled() && !(component instanceof JMenuItem)) {
            hideTooltip();
            return;
        }
        // Components inside a JWindow get no popup.
        final JWindow window = ComponentUtils.findAncestor(JWindow.class, component);
        if (window != null) {
            hideTooltip();
            return;
        }
        // The old popup is removed before the new one is built, so calls from mouseMoved replace
        // it instead of stacking a second one.
        hideTooltip();
        final JComponent content1;
        // Strings starting with <html> become an HTML pane whose body colour comes from
        // ToolTip.foreground. Other strings become a label with that foreground.
        if (content instanceof String) {
            final String text = (String) content;
            final Color color = UIManager.getColor("ToolTip.foreground");
            if (text.startsWith("<html>")) {
                content1 = HtmlPaneBuilder.create().setText(text)
                    .addRule("body {color: #" + Colors.toHex(color) + ";}")
                    .createPane();
            } else {
                content1 = ComponentUtils.createLabelFromText(new Label(text, null), null);
                content1.setForeground(color);
            }
        } else if (content instanceof JComponent) {
            content1 = (JComponent) content;
        } else {
            // Content that is neither a String nor a JComponent throws.
            throw new UnsupportedOsException(content);
        }
        // Arrow size and padding are given in scaled units, so they grow with Dimens' scale.
        final BorderedPanel panel = new BorderedPanel<>(content1);
        panel.setArrowWidth(Dimens.scaled(1.0));
        panel.setArrowHeight(Dimens.scaled(0.75));
        panel.setBackground(UIManager.getColor("ToolTip.background"));
        panel.setPadding(new Insets(Dimens.scaled(0.5), Dimens.scaled(0.75), Dimens.scaled(0.5), Dimens.scaled(0.75)));
        final OverlayPane pane = OverlayPane.of(component);
        final LabelPosition anchor = getAnchor(component, event);
        final Point eventPoint = pane.convertPoint(component, event.getPoint());
        final Rectangle containerBounds = getContainerBounds(pane, component);
        // A target narrower or shorter than five arrow widths gets its centre as the anchor on
        // that axis. Example: arrow width 16 and a visible width of 60, which is under 80, moves x
        // to the middle of the component.
        if (containerBounds.width < panel.getArrowWidth() * 5) {
            eventPoint.x = containerBounds.x + containerBounds.width / 2;
        }
        if (containerBounds.height < panel.getArrowWidth() * 5) {
            eventPoint.y = containerBounds.y + containerBounds.height / 2;
        }
        // Above the component, falling back to below when the top edge would go past the pane's
        // top.
        if (anchor == LabelPosition.TOP) {
            Rectangle popupBounds = getAboveComponentBounds(pane, component, eventPoint, panel);
            if (popupBounds.y < 0) {
                popupBounds = getBelowComponentBounds(pane, component, eventPoint, panel);
            }
            adjustInsideContainer(pane, popupBounds, eventPoint, panel);
            panel.setBounds(popupBounds);
        } else if (anchor == LabelPosition.LEFT) {
            // Left of the component, falling back to above when it would run past the pane's left
            // or bottom edge.
            Rectangle popupBounds = getLeftOfComponentBounds(pane, component, panel);
            if (popupBounds.x < 0 || popupBounds.y + popupBounds.height > pane.getHeight()) {
                popupBounds = getAboveComponentBounds(pane, component, eventPoint, panel);
            }
            adjustInsideContainer(pane, popupBounds, eventPoint, panel);
            panel.setBounds(popupBounds);
        } else if (anchor == LabelPosition.BOTTOM) {
            // Below the component, falling back to above when it would run past the pane's bottom.
            Rectangle popupBounds = getBelowComponentBounds(pane, component, eventPoint, panel);
            if (popupBounds.y + popupBounds.height > pane.getHeight()) {
                popupBounds = getAboveComponentBounds(pane, component, eventPoint, panel);
            }
            adjustInsideContainer(pane, popupBounds, eventPoint, panel);
            panel.setBounds(popupBounds);
        } else if (anchor == LabelPosition.RIGHT) {
            // Right of the component, falling back to above when it would run past the pane's
            // right or bottom edge.
            Rectangle popupBounds = getRightOfComponentBounds(pane, component, panel);
            if (popupBounds.x + popupBounds.width > pane.getWidth() || popupBounds.y + popupBounds.height > pane.getHeight()) {
                popupBounds = getAboveComponentBounds(pane, component, eventPoint, panel);
            }
            adjustInsideContainer(pane, popupBounds, eventPoint, panel);
            panel.setBounds(popupBounds);
        } else if (anchor == LabelPosition.FRAME_BOTTOM_LEFT_CORNER) {
            // Placed from the pane's own bottom-left corner, with no arrow and no margin.
            placeAboveCursor(panel, pane, pane, 0);
        } else if (anchor == LabelPosition.WINDOW_BOTTOM_LEFT_CORNER_OUTER) {
            // Uses the component itself or its nearest FloatingWindow ancestor with that window's
            // margin; with none, it behaves like the frame-corner case.
            final FloatingWindow floatingWindow = ComponentUtils.findAncestorOrSelf(FloatingWindow.class, component);
            if (floatingWindow != null) {
                placeCentered(panel, pane, floatingWindow, floatingWindow.getMargin());
            } else {
                placeAboveCursor(panel, pane, pane, 0);
            }
        } else if (anchor == LabelPosition.CUSTOM) {
            // The provider gives the point in component coordinates; null falls back to the mouse
            // position. A BOTTOM side places the popup above that point and any other side below
            // it. A below placement that would run past the pane's bottom is moved above.
            final TooltipLocationProvider provider = getLocationProviderFor(component);
            Point epicenter = provider.getTooltipLocation(event);
            if (epicenter == null) {
                epicenter = event.getPoint();
            }
            final Function<MouseEvent, Side> anchorFunction = getAnchorFunction(component);
            final Side side = anchorFunction.apply(event);
            panel.setAreaMode(side);
            final Point epicenterConv = pane.convertPoint(component, epicenter);
            Rectangle bounds;
            if (side == Side.BOTTOM) {
                bounds = getAboveBounds(epicenterConv, panel);
            } else {
                bounds = getBelowBounds(epicenterConv, panel);
            }
            if (bounds.y + bounds.height > pane.getHeight()) {
                bounds= getAboveBounds(epicenterConv, panel);
            }
            adjustInsideContainer(pane, bounds, epicenterConv, panel);
            panel.setBounds(bounds);
        } else {
            // Any other anchor value throws.
            throw new UnsupportedOsException(anchor);
        }
        // State is recorded only after the popup has been added, and the dismiss countdown starts
        // here.
        pane.addPopup(panel);
        panel.repaint();
        currentComponent = component;
        ancestorListener.attach(component);
        currentPopup = panel;
        currentContent = content;
        dismissTimer.restart();
    }

    /**
     * Within 500 ms of the last exit the popup shows at once, so moving between nearby components
     * skips the wait. Example: exit at 1000 ms and enter at 1300 ms gives 300 < 500, an immediate
     * show. Otherwise each call restarts the timer, so while no popup is up, continued motion
     * delays the show until the mouse rests for the component's delay.
     */
    private void scheduleTooltip(@NotNull MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (System.currentTimeMillis() - lastExitMillis < 500) {
            showTooltip(event);
        } else {
            pendingAction.set(() -> showTooltip(event));
            int delay = initialDelays.getNonNull(event.getComponent());
            showTimer.setInitialDelay(delay);
            showTimer.restart();
        }
    }

    // hides a tooltip shown by Swing itself; ToolTipManager.hideTipWindow is called reflectively
    private void hideSwingTooltip() {
        // Any failure of the reflective call is rethrown unchecked, so hideTooltip and everything
        // that calls it fails with it.
        try {
            final ToolTipManager manager = ToolTipManager.sharedInstance();
            final MethodInvoker method = new MethodInvoker(ToolTipManager.class, "hideTipWindow");
            method.invoke(manager);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always stops the show timer and clears the pending show, even when no popup is up. The hide
     * and dismiss timers are stopped only when a popup was removed.
     */
    private void hideTooltip() {
        hideSwingTooltip();
        showTimer.stop();
        pendingAction.set(null);
        if (currentPopup == null) {
            if (currentComponent != null) {
                Checks.fail();
            }
            if (currentContent != null) {
                Checks.fail();
            }
            return;
        }
        // Detached before the fields are cleared, while the reference is still held.
        currentPopup.detach();
        if (currentComponent == null) {
            Checks.fail();
        }
        ancestorListener.detach();
        currentComponent = null;
        currentPopup = null;
        currentContent = null;
        hideTimer.stop();
        dismissTimer.stop();
    }

    /**
     * Cancels a pending show; with a popup up it records the exit time used by scheduleTooltip and
     * starts the 100 ms hide timer.
     */
    private void startHideDelay() {
        showTimer.stop();
        pendingAction.set(null);
        if (currentPopup == null) {
            if (currentComponent != null) {
                Checks.fail();
            }
            return;
        }
        lastExitMillis = System.currentTimeMillis();
        hideTimer.restart();
    }

    /**
     * Goes through getInstance, which returns this same object because only getInstance creates
     * one.
     */
    public void hide() {
        getInstance().hideTooltip();
    }

    public void reset() {
        hide();
    }

    @NotNull
    public ComponentDecorator setLabel(@NotNull JComponent component, @Nullable String text) {
        return setText(component, text);
    }

    @NotNull
    public ComponentDecorator setTooltip(@NotNull JComponent component, @Nullable String text) {
        return setText(component, text);
    }

    @NotNull
    public ComponentDecorator setLabelPosition(@NotNull JComponent component, @Nullable LabelPosition anchor) {
        return setAnchor(component, anchor);
    }

    /** Convenience method that represents {@link #setWrappedText(JComponent, String, int)} with default width=256*/
    @NotNull
    public ComponentDecorator setText(@NotNull JComponent component, @Nullable String text) {
        // Wraps at a width of 256, also installs the listeners and returns this instance for
        // chaining.
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setWrappedText(component, text, 256);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    /**
     * Null or empty text turns into null in wrapText and becomes a provider that yields no
     * tooltip, which removes the tooltip.
     */
    public void setWrappedText(@NotNull JComponent component, @Nullable String text, int maxWidth) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final String wrappedText = wrapText(text, maxWidth);
        setPlainText(component, wrappedText);
    }

    /** Register = installListener + install tooltip text providers. */
    public void setCustomContent(@NotNull JComponent component, @Nullable JComponent content) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        installListeners(component);
        final TooltipObjectProvider contentProvider = content != null ? event -> content : null;
        contentProviders.setValue(component, contentProvider);
    }

    /** Register = installListener + install tooltip text providers. */
    public void registerComponent(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        installListeners(component);
        contentProviders.setValue(component, component::getToolTipText);
        withLocationProvider(component, component::getToolTipLocation);
    }

    /** Bypasses {@link ToolTipManager}.
     *  It is called automatically whenever the text/content is set on the component. */
    @NotNull
    public ComponentDecorator installListeners(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        component.setToolTipText(null);
        ToolTipManager.sharedInstance().unregisterComponent(component);
        component.removeMouseListener(mouseListener);
        component.addMouseListener(mouseListener);
        component.removeMouseMotionListener(mouseListener);
        component.addMouseMotionListener(mouseListener);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @NotNull
    public ComponentDecorator setContentProvider(@NotNull JComponent component, @Nullable TooltipObjectProvider provider) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        contentProviders.setValue(component, provider);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    /** null = default */
    public void setLocationProvider(@NotNull JComponent component, @Nullable TooltipLocationProvider provider) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        locationProviders.setValue(component, provider);
    }

    /**
     * Null or empty text gives null, meaning no tooltip; other text is wrapped by StringUtils.wrap
     * to maxWidth.
     */
    @Nullable
    public static String wrapText(@Nullable String text, int maxWidth) {
        if (StringUtils.isNullOrEmpty(text)) {
            return null;
        }
        return StringUtils.wrap(text, maxWidth);
    }

    /** Registers component (installs listeners) and sets tooltip value. null or "" = no tooltip*/
    private void setPlainText(@NotNull JComponent component, @Nullable String text) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        installListeners(component);
        final String usedText = text != null ? text.length() > 0 ? text : null : null;
        contentProviders.setValue(component, event -> usedText);
    }

    /**
     * Read on each call, so later changes to ToolTipManager's initial delay reach components with
     * no stored delay.
     */
    private static int getDefaultDelay() {
        final ToolTipManager manager = ToolTipManager.sharedInstance();
        return manager.getInitialDelay();
    }

    @Nullable
    public BorderedPanel<JComponent> getCurrentPopup() {
        return currentPopup;
    }

    /** null = no provider, the default anchor is used */
    @NotNull
    public ComponentDecorator setAnchor(@NotNull JComponent component, @Nullable LabelPosition anchor) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setAnchorProvider(component, anchor != null ? (TooltipAnchorProvider) e -> anchor : null);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    /**
     * Replaces any earlier provider or fixed anchor for the component; null removes it.
     */
    @NotNull
    public ComponentDecorator setAnchorProvider(@NotNull JComponent component, @Nullable TooltipAnchorProvider provider) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        anchorProviders.setValue(component, provider);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    /** If a <tt>{@link JComponent}</tt> has no anchor provider, <tt>{@link LabelPosition#defaultAnchor}</tt>
     *  is used as the default value. */
    @NotNull
    private LabelPosition getAnchor(@NotNull JComponent component, @NotNull MouseEvent event) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (event == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final TooltipAnchorProvider provider = anchorProviders.getValueOrDefault(component);
        // Without a provider, LabelPosition.defaultAnchor is used. A provider must not return null.
        final LabelPosition out = provider != null ? provider.getTooltipAnchor(event) : LabelPosition.defaultAnchor();
        if (out == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return out;
    }

    @NotNull
    private TooltipLocationProvider getLocationProviderFor(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final TooltipLocationProvider stored = locationProviders.getValueOrDefault(component);
        final TooltipLocationProvider out = (stored != null) ? stored : component::getToolTipLocation;
        if (out == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return out;
    }

    @NotNull
    public ComponentDecorator withLocationProvider(@NotNull JComponent component, @Nullable TooltipLocationProvider provider) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        locationProviders.setValue(component, provider);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @NotNull
    private Function<MouseEvent, Side> getAnchorFunction(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final Function<MouseEvent, Side> stored = anchorFunctions.getValueOrDefault(component);
        final Function<MouseEvent, Side> out = (stored != null) ? stored : event -> Side.BOTTOM;
        if (out == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return out;
    }

    @NotNull
    public ComponentDecorator setAnchorFunction(@NotNull JComponent component, @Nullable Function<MouseEvent, Side> function) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        anchorFunctions.setValue(component, function);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @NotNull
    public ComponentDecorator setInitialDelay(@NotNull JComponent component, int millis) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        initialDelays.setValue(component, millis >= 0 ? millis : null);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    /**
     * One instance is shared by every decorated component; each handler works on the owning
     * decorator's single popup state.
     */
    private final class TooltipMouseListener extends MouseAdapter {
        @Override
        public void mouseEntered(@NotNull MouseEvent e) {
            if (e == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Entering may show at once or after the delay; see scheduleTooltip.
            scheduleTooltip(e);
        }

        @Override
        public void mouseExited(@NotNull MouseEvent e) {
            if (e == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Leaving does not hide at once; the popup stays for the 100 ms hide delay.
            startHideDelay();
        }

        @Override
        public void mouseMoved(@NotNull MouseEvent e) {
            if (e == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // With no popup up, each move restarts the delay. With a popup up, each move rebuilds
            // it at once, so it follows the cursor and picks up content that depends on the event.
            if (currentPopup == null) {
                scheduleTooltip(e);
            } else {
                showTooltip(e);
            }
        }
    }

}
