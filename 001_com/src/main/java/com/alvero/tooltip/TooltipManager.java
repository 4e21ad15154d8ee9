/*
 * Replaces the standard Swing tooltip with callout tooltips for registered components. A shared
 * mouse handler on each component starts a delayed show through showTimer and pendingTasks.
 * showTooltip then reads that component's settings from static per-component properties (content,
 * anchor, location, arrow side, delay), builds a CalloutPanel, places it in the ContainerHost and
 * records it in currentTip, currentComponent and currentObject. hideTooltip clears those three
 * fields together, and exitTimer, dismissTimer and focusMonitor all end in hideTooltip. A
 * component must go through register for any tooltip to appear, because register is what adds the
 * listener.
 */
package com.alvero.tooltip;

import com.alvero.ae.callout.ArrowSide;
import com.alvero.ae.callout.CalloutPanel;
import com.alvero.ae.popup.ContainerHost;
import com.alvero.support.MethodInvoker;
import com.alvero.support.TimerHolder;
import com.alvero.support.Strings;
import com.alvero.support.MnemonicText;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.support.ColorHex;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ComponentProperty;
import com.alvero.ui.DpiScale;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.Popup;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.VisibilityListener;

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

public final class TooltipManager
{
    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    @Nullable2
    private static TooltipManager instance;

    /**
     * Unlike the other properties, this one is built with TooltipManager::getInitialDelay as its
     * constructor argument. scheduleTooltip reads it with get to set the show delay, and
     * setInitialDelay stores null here for a negative value.
     */
    @NotNull
    private static final ComponentProperty<Integer> initialDelayOverrides =
            new ComponentProperty<>(TooltipManager::getInitialDelay);
    /**
     * Holds the content source per component. The object it yields must be a String or a
     * JComponent, or showTooltip throws UnexpectedValueException; a null provider or null result
     * means no tip is shown.
     */
    @NotNull
    private static final ComponentProperty<TooltipProvider> tooltipObjects = new ComponentProperty<>();
    /**
     * Holds the anchor source per component; when none is set, findAnchor falls back to
     * LabelPosition.getDefault().
     */
    @NotNull
    private static final ComponentProperty<AnchorProvider> tooltipAnchors = new ComponentProperty<>();
    /**
     * Consulted only for the CUSTOM anchor; when none is set, getLocationProvider falls back to
     * the component's own getToolTipLocation.
     */
    @NotNull
    private static final ComponentProperty<TooltipLocationProvider> tooltipLocations = new ComponentProperty<>();
    /**
     * Chooses the arrow side for the CUSTOM anchor; when none is set, getAnchorFunction always
     * answers BOTTOM.
     */
    @NotNull
    private static final ComponentProperty<Function<MouseEvent, ArrowSide>> anchorFunctions =
            new ComponentProperty<>();

    @NotNull
    public static TooltipManager getInstance()
    {
        if (instance == null)
        {
            instance = new TooltipManager();
        }
        return instance;
    }

    /**
     * One-shot timer whose initial delay is reset per component before each restart in
     * scheduleTooltip.
     */
    @NotNull
    private final Timer showTimer;
    /**
     * Holds the single show action waiting for showTimer. It is cleared when the timer fires, on
     * hide and on mouse exit, so an action queued for a component the pointer has left never runs.
     */
    @NotNull
    private final TimerHolder<Runnable> pendingTasks = new TimerHolder<>();
    /**
     * Grace period of 100 ms after leaving a visible tip, so the pointer can reach a neighbouring
     * component first.
     */
    @NotNull
    private final Timer exitTimer;
    /**
     * Hides a tip that has stayed up for the dismiss period; showTooltip restarts it each time a
     * tip is built.
     */
    @NotNull
    private final Timer dismissTimer;
    @NotNull
    private final MouseHandler mouseListener;
    /**
     * Watches the component that owns the current tip; its being shown or hidden hides the tip.
     */
    @NotNull
    private final VisibilityListener focusMonitor;
    @Nullable2
    private JComponent currentComponent;
    @Nullable2
    private CalloutPanel<JComponent> currentTip;
    @Nullable2
    private Object currentObject;
    /**
     * Set only when the pointer leaves while a tip is visible; scheduleTooltip compares against it
     * to skip the delay.
     */
    private long lastExitTime;

    private TooltipManager()
    {
        showTimer = new Timer(getInitialDelay(), event ->
        {
            // The task is cleared before it runs, so it runs exactly once per scheduling.
            final Runnable runnable = pendingTasks.get();
            if (runnable != null)
            {
                pendingTasks.set(null);
                runnable.run();
            }
        });
        // All three timers are single-shot and uncoalesced; each one fires once per restart.
        showTimer.setRepeats(false);
        showTimer.setCoalesce(false);

        exitTimer = new Timer(100, event -> hideTooltip());
        exitTimer.setRepeats(false);
        exitTimer.setCoalesce(false);

        // The dismiss delay follows Swing's setting but never drops below 15000 ms: Swing's
        // default of 4000 gives 15000, while 20000 stays 20000.
        final ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        // hard-coded minimum delay
        dismissTimer = new Timer(Math.max(toolTipManager.getDismissDelay(), 15000), event -> hideTooltip());
        dismissTimer.setRepeats(false);
        dismissTimer.setCoalesce(false);

        mouseListener = new MouseHandler();
        focusMonitor = new VisibilityListener()
        {
            @Override
            protected void onShown()
            {
                hideTooltip();
            }

            @Override
            protected void onHidden()
            {
                hideTooltip();
            }
        };
    }

    /**
     * Measures only the on-screen part of the component, in host coordinates, so a component
     * scrolled half out of view is centred and bordered by its visible half.
     */
    @NotNull
    private Rectangle getVisibleBounds(@NotNull final ContainerHost host, @NotNull final JComponent component)
    {
        return host.convertRect(component, component.getVisibleRect());
    }

    /**
     * Pulls the bounds inside the host, then for a TOP or BOTTOM arrow puts the arrow where the
     * pointed x falls across the tip. Example: bounds.x 100, width 200, position.x 150 gives a
     * ratio of 0.25. The min runs after the max, so a tip wider than the host ends with a negative
     * x, aligned to the host's right edge.
     */
    private void adjustArrow(@NotNull final ContainerHost host, @NotNull final Rectangle bounds,
            @NotNull final Point position, @NotNull final CalloutPanel<JComponent> tip)
    {
        bounds.x = Math.max(bounds.x, 0);
        bounds.x = Math.min(bounds.x, host.getWidth() - bounds.width);
        bounds.y = Math.max(bounds.y, 0);
        bounds.y = Math.min(bounds.y, host.getHeight() - bounds.height);

        final ArrowSide anchor = tip.getArrowSide();
        if (anchor == ArrowSide.TOP || anchor == ArrowSide.BOTTOM)
        {
            // Math.abs and the clamp keep the ratio in 0..1 even when clamping moved the bounds
            // past the pointer.
            final double ratio = Utils.clampDouble((double) Math.abs(position.x - bounds.x) / bounds.width, 0.0, 1.0);
            tip.setArrowPosition(ratio);
        }
        else
        {
            Utils.noop();
        }
    }

    /**
     * Returns the fraction of the tip's extent placed before the pointed spot. Example with an
     * arrow width of 12: a 100 px tip is under 108, so it gets 0.5; a 200 px tip gets 0.38, which
     * puts the arrow 76 px from its left edge.
     */
    private double getArrowRatio(@NotNull final CalloutPanel<JComponent> tip)
    {
        ArrowSide anchor = tip.getArrowSide();
        if (anchor != ArrowSide.TOP && anchor != ArrowSide.BOTTOM)
        {
            return 0.5;
        }
        if (tip.getPreferredSize().width < tip.getArrowWidth() * 9)
        {
            return 0.5;
        }
        // wide tips place the arrow left of center
        return 0.38;
    }

    /**
     * Every bounds helper calls this first, because getArrowRatio reads the side that was just
     * set.
     */
    private void applyAnchor(@NotNull final CalloutPanel<JComponent> tip, @NotNull final ArrowSide anchor)
    {
        tip.setArrowSide(anchor);
    }

    /**
     * Puts the tip above a point, with the arrow pointing down and a DPI-scaled gap. Example:
     * point (300, 200), tip 200x40, ratio 0.38 gives x 224 and y 160 minus the gap.
     */
    @NotNull
    private Rectangle getBoundsAbovePoint(@NotNull final Point position,
            @NotNull final CalloutPanel<JComponent> tip)
    {
        applyAnchor(tip, ArrowSide.BOTTOM);
        final Dimension tipSize = tip.getPreferredSize();
        return new Rectangle(position.x - (int) (tipSize.width * getArrowRatio(tip)),
                position.y - tipSize.height - DpiScale.scale(0.25), tipSize.width, tipSize.height);
    }

    @NotNull
    private Rectangle getBoundsBelowPoint(@NotNull final Point position,
            @NotNull final CalloutPanel<JComponent> tip)
    {
        applyAnchor(tip, ArrowSide.TOP);
        final Dimension tipSize = tip.getPreferredSize();
        return new Rectangle(position.x - (int) (tipSize.width * getArrowRatio(tip)),
                position.y + DpiScale.scale(0.25), tipSize.width, tipSize.height);
    }

    /**
     * The horizontal spot follows the pointer, but the vertical edge is the top of the component's
     * visible area rather than the pointer's y.
     */
    @NotNull
    private Rectangle getBoundsAboveComponent(@NotNull final ContainerHost host,
            @NotNull final JComponent component, @NotNull final Point position,
            @NotNull final CalloutPanel<JComponent> tip)
    {
        applyAnchor(tip, ArrowSide.BOTTOM);
        final Dimension tipSize = tip.getPreferredSize();
        final Rectangle compBounds = getVisibleBounds(host, component);
        return new Rectangle(position.x - Utils.roundToInt(tipSize.width * getArrowRatio(tip)),
                compBounds.y - tipSize.height - DpiScale.scale(0.25), tipSize.width, tipSize.height);
    }

    /**
     * Puts the tip to the left of the component, centred on its visible middle. LEFT and RIGHT
     * arrows take a ratio of 0.5, so with a component at y 100 of height 30 and a tip 40 high, y
     * becomes 115 - 20 = 95.
     */
    @NotNull
    private Rectangle getBoundsLeftOfComponent(@NotNull final ContainerHost host,
            @NotNull final JComponent component, @NotNull final CalloutPanel<JComponent> tip)
    {
        applyAnchor(tip, ArrowSide.RIGHT);
        final Dimension tipSize = tip.getPreferredSize();
        final Rectangle compBounds = getVisibleBounds(host, component);
        return new Rectangle(compBounds.x - tipSize.width - DpiScale.scale(0.25),
                compBounds.y + compBounds.height / 2 - Utils.roundToInt(tipSize.height * getArrowRatio(tip)),
                tipSize.width, tipSize.height);
    }

    /**
     * Same as the above-component case, but the tip starts one gap below the component's visible
     * bottom edge.
     */
    @NotNull
    private Rectangle getBoundsBelowComponent(@NotNull final ContainerHost host,
            @NotNull final JComponent component, @NotNull final Point position,
            @NotNull final CalloutPanel<JComponent> tip)
    {
        applyAnchor(tip, ArrowSide.TOP);
        final Dimension tipSize = tip.getPreferredSize();
        final Rectangle compBounds = getVisibleBounds(host, component);
        return new Rectangle(position.x - (int) (tipSize.width * getArrowRatio(tip)),
                compBounds.y + compBounds.height + DpiScale.scale(0.25), tipSize.width, tipSize.height);
    }

    /**
     * Mirror of the left-side placement, starting one gap past the component's visible right edge.
     */
    @NotNull
    private Rectangle getBoundsRightOfComponent(@NotNull final ContainerHost host,
            @NotNull final JComponent component, @NotNull final CalloutPanel<JComponent> tip)
    {
        applyAnchor(tip, ArrowSide.LEFT);
        final Dimension tipSize = tip.getPreferredSize();
        final Rectangle compBounds = getVisibleBounds(host, component);
        return new Rectangle(compBounds.x + compBounds.width + DpiScale.scale(0.25),
                compBounds.y + compBounds.height / 2 - Utils.roundToInt(tipSize.height * getArrowRatio(tip)),
                tipSize.width, tipSize.height);
    }

    /**
     * Yields null both when no provider is set and when the provider returns null; showTooltip
     * treats either as "no tip".
     */
    @Nullable2
    private Object findTooltipObject(@NotNull final JComponent component, @NotNull final MouseEvent event)
    {
        TooltipProvider tooltipProvider = tooltipObjects.getOrCreate(component);
        return tooltipProvider != null ? tooltipProvider.getTooltipObject(event) : null;
    }

    /**
     * Arrowless tip whose bottom-left sits at (margin, height - margin) of the component, shifted
     * left and down by the shadow inset.
     */
    private static void placeAboveCorner(@NotNull final CalloutPanel<JComponent> tip,
            @NotNull final ContainerHost host, @NotNull final JComponent component, final int margin)
    {
        final int d = tip.getShadowInset();
        tip.setArrowSide(ArrowSide.NONE);
        final Dimension tipSize = tip.getPreferredSize();
        final Point tipPos = SwingUtilities.convertPoint(component, margin,
                component.getHeight() - margin, host);
        tip.setBounds(tipPos.x - d, tipPos.y - tipSize.height + d, tipSize.width, tipSize.height);
    }

    /**
     * Arrowless tip in the host's top-right corner, shifted right and up by the shadow inset.
     */
    private static void placeAtFrameTopRight(@NotNull final CalloutPanel<JComponent> tip,
            @NotNull final ContainerHost host)
    {
        final int d = tip.getShadowInset();
        tip.setArrowSide(ArrowSide.NONE);
        final Dimension tipSize = tip.getPreferredSize();
        tip.setBounds(host.getWidth() - tipSize.width + d, -d, tipSize.width, tipSize.height);
    }

    /**
     * Arrowless tip whose top-left sits at the component's inner bottom-left corner, shifted left
     * and up by the shadow inset.
     */
    private static void placeBelowCorner(@NotNull final CalloutPanel<JComponent> tip,
            @NotNull final ContainerHost host, @NotNull final JComponent component, final int margin)
    {
        final int d = tip.getShadowInset();
        tip.setArrowSide(ArrowSide.NONE);
        final Dimension tipSize = tip.getPreferredSize();
        final Point tipPos = SwingUtilities.convertPoint(component, margin,
                component.getHeight() - margin, host);
        tip.setBounds(tipPos.x - d, tipPos.y - d, tipSize.width, tipSize.height);
    }

    private void showTooltip(@NotNull final MouseEvent event)
    {
        // The cast holds because register only accepts JComponents, so only they receive the mouse
        // listener.
        final JComponent component = (JComponent) event.getComponent();

        if (!component.isShowing())
        {
            hideTooltip();
            return;
        }
        final Object tooltipObject = findTooltipObject(component, event);
        if (tooltipObject == null)
        {
            hideTooltip();
            return;
        }

        // allow tooltips in disabled menu items
        if (!component.isEnabled() && !(component instanceof JMenuItem))
        {
            hideTooltip();
            return;
        }

        {
            // components inside a JWindow get no tooltip
            JWindow window = SwingUtils.getAncestorOfClass(JWindow.class, component);
            if (window != null)
            {
                hideTooltip();
                return;
            }
        }

        // Any earlier tip is removed before the new one is built. While a tip is up, mouseMoved
        // calls this method on every move, so the tip is rebuilt and moved after the pointer each
        // time.
        hideTooltip();

        final JComponent tipComp;
        // Text starting with "<html>" is rendered in an HTML pane whose CSS body colour comes from
        // ToolTip.foreground; other text becomes a label in that colour. A JComponent is shown as
        // it is.
        if (tooltipObject instanceof String)
        {
            String text = (String) tooltipObject;
            Color textColor = UIManager.getColor("ToolTip.foreground");

            if (text.startsWith("<html>"))
            {
                tipComp = HtmlPaneBuilder.create().text(text).css(
                        "body {color: #" + ColorHex.toHex(textColor) + ";}").build();
            }
            else
            {
                tipComp = SwingUtils.createLabelFromSpec(new MnemonicText(text, null), null);
                tipComp.setForeground(textColor);
            }
        }
        else if (tooltipObject instanceof JComponent)
        {
            tipComp = (JComponent) tooltipObject;
        }
        else
        {
            throw new UnexpectedValueException(tooltipObject);
        }

        // The arrow size and padding use DpiScale, so they grow with the display scale.
        final CalloutPanel<JComponent> tip = new CalloutPanel<>(tipComp);
        tip.setArrowWidth(DpiScale.scale(1.0));
        tip.setArrowHeight(DpiScale.scale(0.75));
        tip.setBackground(UIManager.getColor("ToolTip.background"));
        tip.setPadding(new Insets(DpiScale.scale(0.5), DpiScale.scale(0.75), DpiScale.scale(0.5), DpiScale.scale(0.75)));

        final ContainerHost host = ContainerHost.findFor(component);
        final LabelPosition anchor = findAnchor(component, event);

        // The pointer position is converted into host coordinates, the same space the bounds
        // helpers use.
        final Point position = host.convertPointAt(component, event.getPoint());
        final Rectangle visibleCompBounds = getVisibleBounds(host, component);
        // Example with an arrow width of 12: the threshold is 60, so a 40 px wide button is
        // pointed at its middle instead of at the pointer.
        if (visibleCompBounds.width < tip.getArrowWidth() * 5)
        {
            // narrow component: point at its horizontal center
            position.x = visibleCompBounds.x + visibleCompBounds.width / 2;
        }
        if (visibleCompBounds.height < tip.getArrowWidth() * 5)
        {
            // low component: point at its vertical center
            position.y = visibleCompBounds.y + visibleCompBounds.height / 2;
        }

        // A tip that would start above the host's top flips below the component; adjustArrow then
        // clamps whichever result was chosen.
        if (anchor == LabelPosition.TOP)
        {
            Rectangle tipBounds = getBoundsAboveComponent(host, component, position, tip);
            if (tipBounds.y < 0)
            {
                tipBounds = getBoundsBelowComponent(host, component, position, tip);
            }
            adjustArrow(host, tipBounds, position, tip);
            tip.setBounds(tipBounds);
        }
        else if (anchor == LabelPosition.LEFT)
        {
            // Falls back to above the component when the left placement leaves the host on the
            // left or at the bottom. The fallback is not rechecked; adjustArrow clamps it.
            Rectangle tipBounds = getBoundsLeftOfComponent(host, component, tip);
            if (tipBounds.x < 0 || tipBounds.y + tipBounds.height > host.getHeight())
            {
                tipBounds = getBoundsAboveComponent(host, component, position, tip);
            }
            adjustArrow(host, tipBounds, position, tip);
            tip.setBounds(tipBounds);
        }
        else if (anchor == LabelPosition.BOTTOM)
        {
            // Falls back to above the component when the tip would run past the host's bottom.
            Rectangle tipBounds = getBoundsBelowComponent(host, component, position, tip);
            if (tipBounds.y + tipBounds.height > host.getHeight())
            {
                tipBounds = getBoundsAboveComponent(host, component, position, tip);
            }
            adjustArrow(host, tipBounds, position, tip);
            tip.setBounds(tipBounds);
        }
        else if (anchor == LabelPosition.RIGHT)
        {
            // Falls back to above the component when the tip runs past the host's right or bottom
            // edge.
            Rectangle tipBounds = getBoundsRightOfComponent(host, component, tip);
            if (tipBounds.x + tipBounds.width > host.getWidth() || tipBounds.y + tipBounds.height > host
                    .getHeight())
            {
                tipBounds = getBoundsAboveComponent(host, component, position, tip);
            }
            adjustArrow(host, tipBounds, position, tip);
            tip.setBounds(tipBounds);
        }
        else if (anchor == LabelPosition.FRAME_BOTTOM_LEFT_CORNER)
        {
            // The host itself serves as the reference component with a margin of 0, which puts the
            // tip at the host's bottom-left corner.
            placeAboveCorner(tip, host, host, 0);
        }
        else if (anchor == LabelPosition.FRAME_TOP_RIGHT_CORNER)
        {
            placeAtFrameTopRight(tip, host);
        }
        else if (anchor == LabelPosition.WINDOW_BOTTOM_LEFT_CORNER_OUTER)
        {
            // Inside a Popup, the tip hangs below that popup's corner, inset by its corner margin;
            // otherwise it uses the frame corner.
            final Popup inspectedPopup = SwingUtils.getSelfOrAncestorOfClass(Popup.class, component);
            if (inspectedPopup != null)
            {
                placeBelowCorner(tip, host, inspectedPopup, inspectedPopup.getCornerMargin());
            }
            else
            {
                placeAboveCorner(tip, host, host, 0);
            }
        }
        else if (anchor == LabelPosition.CUSTOM)
        {
            // The location comes in component coordinates and falls back to the pointer. A BOTTOM
            // side puts the tip above the point and any other side puts it below, where it flips
            // above if it overflows the host's bottom. The side set here is overwritten by the
            // helper's applyAnchor with BOTTOM or TOP.
            final TooltipLocationProvider locator = getLocationProvider(component);
            Point position2 = locator.getTooltipLocation(event);
            if (position2 == null)
            {
                position2 = event.getPoint();
            }

            final Function<MouseEvent, ArrowSide> importance2 = getAnchorFunction(component);
            final ArrowSide anchor2 = importance2.apply(event);
            tip.setArrowSide(anchor2);
            final Point position3 = host.convertPointAt(component, position2);

            Rectangle tipBounds;
            if (anchor2 == ArrowSide.BOTTOM)
            {
                tipBounds = getBoundsAbovePoint(position3, tip);
            }
            else
            {
                tipBounds = getBoundsBelowPoint(position3, tip);
            }
            if (tipBounds.y + tipBounds.height > host.getHeight())
            {
                tipBounds = getBoundsAbovePoint(position3, tip);
            }
            adjustArrow(host, tipBounds, position3, tip);
            tip.setBounds(tipBounds);
        }
        else
        {
            // A LabelPosition not handled above stops the show with an exception, before anything
            // is added to the host.
            throw new UnexpectedValueException(anchor);
        }

        // The state is recorded only after the tip is in the host. The monitor is attached to this
        // component, and the dismiss period starts again for every rebuild.
        host.addPopup(tip);
        tip.repaint();

        currentComponent = component;
        focusMonitor.attach(component);
        currentTip = tip;
        currentObject = tooltipObject;
        dismissTimer.restart();
    }

    /**
     * Entering within 500 ms of leaving a visible tip shows the new tip at once. Example: an exit
     * at 1000 and an entry at 1300 show immediately, while an entry at 1700 waits for the delay.
     * Otherwise each call replaces the pending task and restarts the timer, so the tip appears
     * only once the pointer rests.
     */
    private void scheduleTooltip(@NotNull final MouseEvent event)
    {
        if (System.currentTimeMillis() - lastExitTime < 500)
        {
            showTooltip(event);
            return;
        }
        pendingTasks.set((Runnable) () -> showTooltip(event));
        showTimer.setInitialDelay(initialDelayOverrides.get(event.getComponent()));
        showTimer.restart();
    }

    /**
     * Calls Swing's hideTipWindow by name on the shared ToolTipManager so no standard tip stays up
     * beside the callout. Any failure is rethrown unchecked.
     */
    private void hideNativeTipWindow() {
        try
        {
            final ToolTipManager mgr = ToolTipManager.sharedInstance();
            new MethodInvoker(ToolTipManager.class, "hideTipWindow").invoke(mgr);
        }
        catch (Throwable e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always cancels a pending show, even when no tip is up, so it is harmless to call repeatedly.
     * With no tip, the other two state fields must already be null.
     */
    private void hideTooltip() {
        hideNativeTipWindow();
        showTimer.stop();
        pendingTasks.set(null);
        if (currentTip == null)
        {
            Preconditions2.assertNull(currentComponent);
            Preconditions2.assertNull(currentObject);
            return;
        }

        // Removes the callout from its host before the fields that point to it are cleared.
        currentTip.detach();

        Preconditions2.assertNotNull(currentComponent);
        focusMonitor.detach();
        currentComponent = null;
        currentTip = null;
        currentObject = null;

        // Stopping these timers keeps a leftover exit or dismiss event from hiding the next tip as
        // soon as it appears.
        exitTimer.stop();
        dismissTimer.stop();
    }

    /**
     * Cancels any pending show. When a tip is visible, it notes the time for the quick re-show in
     * scheduleTooltip and starts the 100 ms exit delay. If the pointer enters another component in
     * that window, showTooltip's hideTooltip stops that delay.
     */
    private void onMouseExit() {
        showTimer.stop();
        pendingTasks.set(null);
        if (currentTip == null)
        {
            Preconditions2.assertNull(currentComponent);
            return;
        }
        lastExitTime = System.currentTimeMillis();
        exitTimer.restart();
    }

    /**
     * Acts on the shared instance, whatever the receiver is.
     */
    public void hide()
    {
        getInstance().hideTooltip();
    }

    /**
     * Wraps the text at 256 before storing it.
     */
    @NotNull
    public TooltipManager setText(@NotNull final JComponent component, @Nullable2 final String text)
    {
        setWrappedText(component, text, 256);
        return this;
    }

    /**
     * Null or empty text turns into a provider that returns null, so the component shows no tip
     * but stays registered.
     */
    public void setWrappedText(@NotNull final JComponent component, @Nullable2 final String text, final int maxWidth)
    {
        setPlainText(component, wrapText(text, maxWidth));
    }

    /**
     * A null tip clears the provider, which leaves the component registered but without a tip.
     */
    public void setTooltipComponent(@NotNull final JComponent component, @Nullable2 final JComponent tip)
    {
        register(component);
        final TooltipProvider arg;
        if (tip != null)
        {
            arg = event -> tip;
        }
        else
        {
            arg = null;
        }
        tooltipObjects.set(component, arg);
    }

    /**
     * Reads the component's own getToolTipText(MouseEvent) for each event. Because register first
     * clears the component's tooltip text, text comes from an overriding method or from text set
     * afterwards. getToolTipLocation matters only under the CUSTOM anchor.
     */
    public void useComponentTooltip(@NotNull final JComponent component)
    {
        register(component);
        tooltipObjects.set(component, component::getToolTipText);
        setLocationProvider(component, component::getToolTipLocation);
    }

    /**
     * Takes the component away from Swing's own manager so only the callout shows. Removing each
     * listener before adding it keeps repeated calls from stacking handlers.
     */
    @NotNull
    public TooltipManager register(@NotNull final JComponent component)
    {
        component.setToolTipText(null);
        ToolTipManager.sharedInstance().unregisterComponent(component);
        component.removeMouseListener(mouseListener);
        component.addMouseListener(mouseListener);
        component.removeMouseMotionListener(mouseListener);
        component.addMouseMotionListener(mouseListener);
        return this;
    }

    /**
     * Unlike the text setters, this does not call register, so the tip appears only if the
     * component was registered elsewhere.
     */
    @NotNull
    public TooltipManager setTooltipProvider(@NotNull final JComponent component,
            @Nullable2 final TooltipProvider provider)
    {
        tooltipObjects.set(component, provider);
        return this;
    }

    /**
     * Writes the same property as setLocationProvider, without returning the manager for chaining.
     */
    public void setTooltipLocationProvider(@NotNull final JComponent component,
            @Nullable2 final TooltipLocationProvider locator)
    {
        tooltipLocations.set(component, locator);
    }

    @Nullable2
    public static String formatTooltip(@Nullable2 final String text, final int lineLen)
    {
        return wrapText(text, lineLen);
    }

    /**
     * Null or empty input gives null; anything else is wrapped by Strings.wrap at lineLen.
     */
    @Nullable2
    public static String wrapText(@Nullable2 final String text, final int lineLen)
    {
        if (Strings.isEmpty(text))
        {
            return null;
        }
        return Strings.wrap(text, lineLen);
    }

    /**
     * emptyToNull turns empty text into a null tip object, which showTooltip handles as "no tip".
     */
    private void setPlainText(@NotNull final JComponent component, @Nullable2 final String text)
    {
        register(component);
        tooltipObjects.set(component, event -> Strings.emptyToNull(text));
    }

    /**
     * Uses Swing's global initial delay as the shared default for the show delay.
     */
    private static int getInitialDelay()
    {
        return ToolTipManager.sharedInstance().getInitialDelay();
    }

    @Nullable2
    public CalloutPanel<JComponent> getCurrentTip()
    {
        return currentTip;
    }

    /**
     * Wraps a fixed anchor in a provider that ignores the event; null removes it, so findAnchor
     * uses the default.
     */
    @NotNull
    public TooltipManager setAnchor(@NotNull final JComponent component, @Nullable2 final LabelPosition anchor)
    {
        setAnchorProvider(component, anchor != null ? event -> anchor : null);
        return this;
    }

    @NotNull
    public TooltipManager setAnchorProvider(@NotNull final JComponent component,
            @Nullable2 final AnchorProvider provider)
    {
        tooltipAnchors.set(component, provider);
        return this;
    }

    @NotNull
    private LabelPosition findAnchor(@NotNull final JComponent component, @NotNull final MouseEvent event)
    {
        AnchorProvider p = tooltipAnchors.getOrCreate(component);
        return p != null ? p.getTooltipAnchor(event) : LabelPosition.getDefault();
    }

    @NotNull
    private TooltipLocationProvider getLocationProvider(@NotNull final JComponent component)
    {
        final TooltipLocationProvider provider = tooltipLocations.getOrCreate(component);
        return provider != null ? provider : component::getToolTipLocation;
    }

    @NotNull
    public TooltipManager setLocationProvider(@NotNull final JComponent component,
            @Nullable2 final TooltipLocationProvider provider)
    {
        tooltipLocations.set(component, provider);
        return this;
    }

    @NotNull
    private Function<MouseEvent, ArrowSide> getAnchorFunction(@NotNull final JComponent component)
    {
        final Function<MouseEvent, ArrowSide> importance = anchorFunctions.getOrCreate(component);
        return importance != null ? importance : event -> ArrowSide.BOTTOM;
    }

    @NotNull
    public TooltipManager setAnchorFunction(@NotNull final JComponent component,
            @Nullable2 final Function<MouseEvent, ArrowSide> importanceF)
    {
        anchorFunctions.set(component, importanceF);
        return this;
    }

    /**
     * A negative value removes the override, so -1 stores null, while 0 is kept as a zero delay.
     */
    @NotNull
    public TooltipManager setInitialDelay(@NotNull final JComponent component, final int millis)
    {
        initialDelayOverrides.set(component, millis >= 0 ? Integer.valueOf(millis) : null);
        return this;
    }

    /**
     * The same instance is added as both mouse listener and motion listener in register.
     */
    private final class MouseHandler extends MouseAdapter
    {
        @Override
        public void mouseEntered(@NotNull final MouseEvent event)
        {
            scheduleTooltip(event);
        }

        @Override
        public void mouseExited(@NotNull final MouseEvent event)
        {
            onMouseExit();
        }

        /**
         * With no tip up, each move restarts the wait; with a tip up, the tip is rebuilt at once
         * for the new position and content.
         */
        @Override
        public void mouseMoved(@NotNull final MouseEvent event)
        {
            if (currentTip == null)
            {
                scheduleTooltip(event);
            }
            else
            {
                showTooltip(event);
            }
        }
    }
}
