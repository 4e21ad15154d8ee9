/*
 * Displays the records of a TimelineController's model as scrollable, zoomable curves, with a
 * hover highlight and a tooltip. The pane holds an OverlayPanel on the default layer and a message
 * label on layer 1. The OverlayPanel lays out an optional left overlay, a viewport over the canvas
 * plus an optional bottom component, and an optional horizontal scroll bar. Record inserts flow
 * from the RecordIndex through refreshRows into max-value, empty-message and repaint updates;
 * curve changes rebuild the visible-curve lists. Scrolling runs both ways: scroll bar changes go
 * to the controller through ScrollSynchronizer and pushScrollToSource, while validateTree calls
 * syncViewport to place the viewport from the controller's scroll target, with a suppress counter
 * breaking the loop.
 */
package com.alvero.ak.chart;

import com.alvero.graph.SampleStore;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.Padding;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.RichTextPanel;
import com.alvero.ui.Style;
import com.alvero.ui.TextLine;
import com.alvero.ui.WheelUtil;
import com.alvero.ak.action.ActionGroup;
import com.alvero.export.ExportSection;
import com.alvero.laf.metal.ScrollBarCacheDisabler;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.frame.OverlayPane;
import com.alvero.ak.border.BorderedPanel;
import com.alvero.ak.border.PopupModel;
import com.alvero.ak.border.Side;
import com.alvero.ak.allocation.ClearSelectionAction;
import com.alvero.ak.allocation.TimelineDrawing;
import com.alvero.ak.allocation.TimelineUtils;
import com.alvero.ui.render.ValueRenderer;
import com.alvero.ui.drag.HeaderFooterPanel;
import com.alvero.ui.drag.TimelineSelectionHandler;
import com.alvero.ak.al.timeline.MeasureUnit;
import com.alvero.ak.al.timeline.RangeSelection;
import com.alvero.ak.al.timeline.RecordIndex;
import com.alvero.ak.al.timeline.ScaleFactor;
import com.alvero.ak.al.timeline.ScaleType;
import com.alvero.ak.al.timeline.ScrollTarget;
import com.alvero.ak.al.timeline.TimeScale;
import com.alvero.ak.al.timeline.TimeScalePreset;
import com.alvero.ak.al.timeline.TimeSpan;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.support.Platform;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.Painter;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Widget that combines multiple time series into single timeline visualisation.
 *
 * <p>The view registers itself with the {@link TimelineController} passed to its constructor.
 * Each view may display a set of configured {@link Series Series}, painters and tooltip renderers.
 *
 * <p>Content below the data points may be added with {@link #setContentComponent}, see also
 * {@link #getContentComponent()}.
 *
 * <p>Scrolling and scaling may be customized, see {@link #getScrollBar()}, {@link #setScaleOverride}
 * and {@link #getViewport()}.
 *
 * @see TimelineController
 */

public class TimelineView<RecordType> extends JLayeredPane {
    /**
     * Zero-size dimension used wherever there is no visible scroll bar, so width and height sums
     * add nothing for it.
     */
    @NotNull
    private static final Dimension EMPTY_SIZE = new Dimension();

    /**
     * Owning controller; it supplies the record store, both selections, the scroll target and the
     * left column width, and this view registers with it at the end of the constructor.
     */
    @NotNull
    private final TimelineController<RecordType> source;

    /**
     * Listeners are notified in the order they were added; addListener rejects duplicates through
     * Checks.fail.
     */
    @NotNull
    private final ArrayList<ViewListener<RecordType>> listeners = new ArrayList<>(2);

    /**
     * Index over the controller's record store; every configured curve gets it as its data source,
     * and its max value is derived from the scale in updateRowScale.
     */
    @NotNull
    private final RecordIndex<RecordType> rowModel;

    /**
     * Repaints only the region affected by a selection change; this class does not register it
     * anywhere and hands it out through getRepaintListener.
     */
    @NotNull
    private final RepaintObserver repaintListener;

    /**
     * Turns selection changes into hover updates; it is handed out through getRefreshListener
     * rather than registered here.
     */
    @NotNull
    private final SelectionObserver refreshListener;

    /**
     * Attached to the model of whichever scroll bar is current and moved along in setScrollBar.
     */
    @NotNull
    private final ScrollSynchronizer scrollListener;

    /**
     * All configured curves in order, including disabled ones; the stacking-mode checks in
     * updateCurveOrder run over this full list.
     */
    @NotNull
    private List<? extends Series<RecordType>> curves = Collections.emptyList();

    /**
     * Enabled curves only, rebuilt by updateCurveOrder; position j here matches curveViews
     * position j and the curve index passed to canvas.computeOffset.
     */
    @NotNull
    private final ArrayList<Series<RecordType>> visibleCurves;

    /**
     * One HistogramShape per visible curve, recreated on every rebuild rather than reused.
     */
    @NotNull
    private final ArrayList<HistogramShape> curveViews;

    @NotNull
    private List<? extends Painter<TimelineCanvas<RecordType>>> painters;

    /**
     * Renderers that fill the tooltip; updateTooltip calls them in list order.
     */
    @NotNull
    private List<? extends ValueRenderer<RecordType>> overlays;

    /**
     * Fills this pane inside its insets and positions the left overlay, the viewport and the
     * scroll bar by hand.
     */
    @NotNull
    private final OverlayPanel overlayPanel;

    /**
     * Maps times to horizontal pixel ticks; its size is the full content width used for scrolling.
     */
    @NotNull
    private final TimeScale zoomModel;

    /**
     * Vertical layout fed with the largest curve offset (updateMaxValue) and the canvas height
     * (OverlayPanel.doLayout).
     */
    @NotNull
    private final Timeline layout0;

    @NotNull
    private final TimelineCanvas<RecordType> canvas;

    /**
     * When null, getScaleOrDefault falls back to the record store's header preset.
     */
    @Nullable
    private TimeScalePreset scaleOverride;

    /**
     * Optional; without it scrollBy returns false and syncViewport only moves the viewport.
     */
    @Nullable
    private JScrollBar scrollBar;

    @NotNull
    private final JViewport viewport;

    /**
     * Holds the canvas on top and the optional content component below it; this is the view
     * scrolled by the viewport.
     */
    @NotNull
    private final HeaderFooterPanel contentView;

    @Nullable
    private String emptyMessage;

    /**
     * Sits on layer 1, above the overlay panel, and is positioned by doLayout only while visible.
     */
    @NotNull
    private final RichTextPanel emptyLabel;

    /**
     * Whether at least one visible curve is filled.
     */
    private boolean hasAdditiveCurve;

    /**
     * Starts as ExportSection.EMPTY and is only stored and returned here.
     */
    @NotNull
    private ExportSection displayMode;

    /**
     * A single observer instance added to every current curve and removed from the previous ones
     * in setCurves.
     */
    @NotNull
    private final CurveObserver curveObserver;

    @NotNull
    private final BorderedPanel<ReportBuilder> tooltip;

    /**
     * Popup action group pushed to the canvas, the content component and the overlay component;
     * unbindComponent clears a component's group only if it equals this one.
     */
    @Nullable
    private ActionGroup theme;

    /**
     * Consulted by refreshRows only when records first appear and setCurves has not yet been
     * called.
     */
    @Nullable
    private Supplier<List<? extends Series<RecordType>>> curveSupplier;

    /**
     * Currently hovered data point, {@code null} if none.
     */
    @Nullable
    private HitInfo hoverState;

    /**
     * Set by the first setCurves call, after which refreshRows never asks the curve supplier
     * again.
     */
    private boolean curvesSet;

    /**
     * Builds the component tree, then registers with the controller as the final step, so the
     * controller only sees a fully initialised view.
     */
    public TimelineView(@NotNull TimelineController<RecordType> source, @NotNull MeasureUnit measure) {
        this.displayMode = ExportSection.EMPTY;
        this.curveObserver = new CurveObserver();
        this.scrollListener = new ScrollSynchronizer();

        this.visibleCurves = new ArrayList<>(4);
        this.curveViews = new ArrayList<>(4);
        this.painters = Collections.emptyList();
        this.overlays = Collections.emptyList();
        this.zoomModel = new TimeScale();

        this.refreshListener = new SelectionObserver();
        this.repaintListener = new RepaintObserver();

        this.source = source;
        // RowObserver forwards inserts to refreshRows with the inserted index and clears the hover
        // when records change in bulk.
        this.rowModel = new RecordIndex<>(source.getModel());
        this.rowModel.addListener(new RowObserver());

        this.zoomModel.setOffset(Dimens.scaled(0.25));
        // Any change of the content width must resize the scrolled content, so the content view is
        // revalidated and repainted.
        this.zoomModel.addListener(new TimeScale.ScaleListener() {
            @Override
            public void onSizeChanged(@NotNull TimeScale model) {
                TimelineView.this.contentView.revalidateAndRepaint();
            }
        });

        this.layout0 = new Timeline(measure);
        // The layout's period is taken from the measure's divisor.
        this.layout0.setPeriod(measure.getDivisor());
        this.canvas = new TimelineCanvas<>(this);
        this.contentView = new HeaderFooterPanel();
        this.contentView.setTopComponent(this.canvas);
        this.viewport = new JViewport();
        this.viewport.setView(this.contentView);
        // OverlayPanel's constructor adds the viewport, so the viewport must already exist at this
        // point.
        this.overlayPanel = new OverlayPanel();
        this.add(this.overlayPanel, JLayeredPane.DEFAULT_LAYER);
        this.emptyLabel = new RichTextPanel();
        this.emptyLabel.setFont(FontDerivation.getSecondaryFont());
        // Layer 1 lies above DEFAULT_LAYER, so the empty message is painted over the chart area.
        this.add(this.emptyLabel, Integer.valueOf(1));
        ReportBuilder tooltipPanel = new ReportBuilder();
        tooltipPanel.setFont(Theme.curveConfiguratorTheme.font);
        this.tooltip = new BorderedPanel<>(tooltipPanel);
        // The tooltip padding on all four sides equals one scaled line height of the tooltip font.
        int border = Dimens.scaledComponentLineHeight(1.0, tooltipPanel);
        this.tooltip.setPadding(new Insets(border, border, border, border));
        this.tooltip.setSide(Side.NONE);
        this.tooltip.setAreaMode(BorderedPanel.AreaMode.INTERIOR_AND_EXTERIOR);
        // Pressing Escape while the canvas has focus clears the controller's selection.
        ClearSelectionAction.bindEscapeKey(this.canvas, source.getSelection());
        // mouse wheel events
        this.enableEvents(131072L);
        source.addPanel(this);
    }

    /**
     * Returns controller that owns this view.
     *
     * @return controller that owns this view
     * @see TimelineController#addPanel
     */
    @NotNull
    public final TimelineController<RecordType> getSource() {
        return this.source;
    }

    public final void addListener(@NotNull ViewListener<RecordType> listener) {
        // Adding a listener that is already registered reaches Checks.fail before it is added
        // again.
        if(this.listeners.contains(listener)) {
            Checks.fail();
        }

        this.listeners.add(listener);
    }

    public final void removeListener(@NotNull ViewListener<RecordType> listener) {
        // Removing a listener that was never added leaves the list unchanged.
        this.listeners.remove(listener);
    }

    /**
     * In this class only setOverlayComponent fires this; replacing the bottom content component
     * does not.
     */
    private void fireComponentChanged(@Nullable JComponent oldContentView, @Nullable JComponent newContentView) {
        this.listeners.forEach((listener) -> {
            listener.onComponentChanged(oldContentView, newContentView);
        });
    }

    /**
     * Fired from refreshAll after both scales are recomputed, so listeners see the updated zoom
     * and row models.
     */
    private void fireAttached() {
        this.listeners.forEach((it) -> {
            it.onAttached(this);
        });
    }

    public void fireDetached() {
        this.listeners.forEach(ViewListener::onDetached);
    }

    /**
     * Allows to scroll using wheel.
     */
    @Override
    protected void processMouseWheelEvent(MouseWheelEvent event) {
        // A plain scroll goes to an ancestor, so an enclosing container can scroll; any other
        // wheel gesture scrolls the timeline horizontally by amount times rotation times 10
        // pixels, e.g. amount 3 and rotation -1 give dx = -30. The event is consumed only when
        // scrollBy reports a scroll bar.
        if(WheelUtil.isPlainScroll(event)) {
            WheelUtil.forwardToAncestor(event);
        } else if(this.scrollBy(event.getScrollAmount() * event.getWheelRotation() * 10)) {
            event.consume();
        }

    }

    /**
     * Moves the scroll bar model, whose change listener then pushes the new position to the
     * controller; returns false when there is no scroll bar so callers can leave the event
     * unconsumed.
     */
    public boolean scrollBy(int dx) {
        if(this.scrollBar == null) {
            return false;
        } else {
            BoundedRangeModel model = this.scrollBar.getModel();
            model.setValue(Math.min(model.getValue() + dx, model.getMaximum()));
            return true;
        }
    }

    /**
     * The zoom interval spans the first to the last record time, both 0 for an empty store. A
     * static scale applies its factor and sets the fixed tick count to -1, while a dynamic scale
     * pins the tick count to the current viewport width; any other type throws.
     */
    private void updateViewportScale() {
        SampleStore<RecordType> source = this.getRecords();
        long start = TimelineUtils.firstTimeOr(source, 0L);
        long lastTime = TimelineUtils.lastTimeOr(source, 0L);
        this.zoomModel.setInterval(new TimeSpan(start, lastTime));
        TimeScalePreset scale = this.getScaleOrDefault();
        ScaleType scaleType = scale.getType();
        if(scaleType == ScaleType.STATIC) {
            ScaleFactor factor = scale.getFactor();
            this.zoomModel.setScale(factor);
            this.zoomModel.setFixedTickCount(-1);
        } else if(scaleType == ScaleType.DYNAMIC) {
            this.zoomModel.setFixedTickCount(this.viewport.getWidth());
        } else {
            throw new RuntimeException("Unknown scaleType=" + scaleType);
        }
    }

    public void updateScale() {
        this.updateRowScale();
    }

    /**
     * Sets the row model's max value to one tenth of the major tick length, e.g. a 1000 ms major
     * tick gives 100. In dynamic mode the zoom model's effective scale is used only once the
     * interval end is positive; otherwise the DEFAULT preset's factor applies.
     */
    private void updateRowScale() {
        TimeScalePreset scale = this.getScaleOrDefault();
        ScaleType scaleType = scale.getType();
        if(scaleType == ScaleType.STATIC) {
            ScaleFactor factor = scale.getFactor();
            this.rowModel.setMaxValue(factor.getMajorTickMs() / 10L);
        } else if(scaleType == ScaleType.DYNAMIC) {
            ScaleFactor factor2 = this.zoomModel.getInterval().end > 0L ? this.zoomModel.getEffectiveScale() : TimeScalePreset.DEFAULT.getFactor();
            this.rowModel.setMaxValue(factor2.getMajorTickMs() / 10L);
        } else {
            throw new RuntimeException("Unknown scaleType=" + scaleType);
        }
    }

    /**
     * Order matters: updateRowScale reads the interval that updateViewportScale sets, and
     * listeners are told only after both are done. OverlayPanel.doLayout calls this on every
     * layout in dynamic mode.
     */
    public void refreshAll() {
        this.updateViewportScale();
        this.updateRowScale();
        this.fireAttached();
    }

    @Override
    public boolean isValidateRoot() {
        // Being a validate root makes revalidate calls from inside the timeline stop here instead
        // of walking further up the hierarchy.
        return true;
    }

    public final boolean hasScaleOverride() {
        return this.scaleOverride != null;
    }

    @NotNull
    public final TimeScalePreset getScaleOrDefault() {
        // An explicit override always wins over the record store's header preset.
        TimeScalePreset retval = this.scaleOverride != null?this.scaleOverride:this.getRecords().getHeader();
        return retval;
    }

    /**
     * Explicitly sets the scale that overrides the one of the records.
     *
     * @param scaleOverride scale to override with, {@code null} to use default one
     */
    public final void setScaleOverride(@Nullable TimeScalePreset scaleOverride) {
        // Only stores the preset; callers must run refreshAll or updateScale for it to take
        // effect.
        this.scaleOverride = scaleOverride;
    }

    @Nullable
    public final JScrollBar getScrollBar() {
        return this.scrollBar;
    }

    /**
     * Sets the horizontal scroll bar. Pass {@code null} to remove it.
     */
    public final void setScrollBar(@Nullable JScrollBar scrollBar) {
        // The previous bar loses the synchronizer and is removed from the overlay panel before the
        // new one is wired in, so at most one bar model drives the controller; nothing is
        // revalidated here.
        if(this.scrollBar != null) {
            this.scrollBar.getModel().removeChangeListener(this.scrollListener);
            this.overlayPanel.remove(this.scrollBar);
        }

        if(scrollBar != null) {
            scrollBar.getModel().addChangeListener(this.scrollListener);
            this.overlayPanel.add(scrollBar);
        }

        this.scrollBar = scrollBar;
    }

    @NotNull
    public final SampleStore<RecordType> getRecords() {
        SampleStore<RecordType> samples = this.source.getModel();
        return samples;
    }

    @NotNull
    public final Timeline getLayout() {
        return this.layout0;
    }

    @NotNull
    public final TimeScale getZoomModel() {
        return this.zoomModel;
    }

    /**
     * Curve content below data points.
     *
     * @see #setContentComponent(JComponent)
     */
    @Nullable
    public final JComponent getContentComponent() {
        // The bottom component scrolls horizontally together with the canvas.
        return this.contentView.getBottomComponent();
    }

    /**
     * Allows to add content below data points that can be scrolled.
     */
    public final void setContentComponent(@Nullable JComponent contentView) {
        // The outgoing component loses its popup actions only if they are this view's theme, and
        // the incoming one receives the theme; unlike the overlay setter, no listener is notified.
        unbindComponent(getContentComponent());
        if(contentView != null) {
            FileChooserHelper.setPopupActions(contentView, this.theme);
        }

        this.contentView.setBottomComponent(contentView);
    }

    @NotNull
    public final RangeSelection getSelection() {
        return this.source.getSelection();
    }

    private final class RepaintObserver implements RangeSelection.SelectionListener {
        private RepaintObserver() {
        }

        @Override
        public void onSelectionChanged(@NotNull RangeSelection.SelectionEvent change) {
            // The dirty area covers both the old and the new selection, so the old highlight is
            // erased and the new one drawn; null means nothing needs repainting.
            Rectangle dirty = TimelineDrawing.selectionBounds(TimelineView.this.canvas, TimelineView.this.zoomModel, change.getOldSelection(), change.getNewSelection());
            if(dirty != null) {
                TimelineView.this.canvas.repaint(dirty);
            }
        }
    }

    @NotNull
    public final RangeSelection.SelectionListener getRepaintListener() {
        return this.repaintListener;
    }

    @NotNull
    public final RangeSelection getHoverSelection() {
        // The controller's secondary model carries the hover span; updateTooltip reads the
        // originating view and mouse event from its properties.
        return this.source.getSecondaryModel();
    }

    @NotNull
    public RangeSelection.SelectionListener getRefreshListener() {
        return this.refreshListener;
    }

    @Nullable
    public final HitInfo getHoverState() {
        return this.hoverState;
    }

    public boolean isScrolledToEnd() {
        Rectangle visibleRect = this.viewport.getViewRect();
        // True when the right edge of the visible part reaches the canvas width, e.g. x 300 plus
        // width 500 against a canvas of 800.
        return visibleRect.x + visibleRect.width >= this.canvas.getWidth();
    }

    @NotNull
    public final ScrollTarget getScrollTarget() {
        // The scroll target's limit is the time to show at the left edge; Long.MAX_VALUE means
        // stick to the end.
        return this.source.getZoomModel();
    }

    /**
     * Updates scroll pane content size and view position based on pane size and cursor position.
     * Invoked once the component tree has become valid.
     */
    public final void syncViewport() {
        // Requires a valid tree, which validateTree ensures. The content width is at least the
        // viewport width, and the target x is clamped to [0, content - viewport]. For example,
        // with viewport 400 and zoom size 1000, a MAX_VALUE limit gives x = 600, a tick of 900 is
        // clamped to 600 and a tick of -20 to 0; with zoom size 300 the content is 400 wide and x
        // is always 0.
        if(!this.isValid()) {
            Checks.fail();
        }

        int currentWidth = this.viewport.getWidth();
        int preferredWidth = Math.max(currentWidth, this.zoomModel.getSize());
        long targetTime = this.getScrollTarget().getLimit();
        int targetX;
        if(targetTime == Long.MAX_VALUE) {
            targetX = preferredWidth - currentWidth;
        } else {
            targetX = this.zoomModel.getTickOf(targetTime);
        }

        targetX = Math.min(preferredWidth - currentWidth, Math.max(0, targetX));
        this.viewport.setViewPosition(new Point(targetX, 0));
        JScrollBar scrollBar = this.getScrollBar();
        if(scrollBar != null) {
            // Without suppression, the change events from setRangeProperties would reach
            // pushScrollToSource and overwrite the controller's target; the finally block keeps
            // the depth balanced even if the update throws.
            this.scrollListener.beginSuppress();

            try {
                ScrollBarCacheDisabler.disableCachedValue(scrollBar);
                // Value is the left pixel, extent is the viewport width, range runs from 0 to the
                // content width, and one block increment scrolls one page.
                scrollBar.getModel().setRangeProperties(targetX, currentWidth, 0, preferredWidth, false);
                scrollBar.setBlockIncrement(currentWidth);
            } finally {
                this.scrollListener.endSuppress();
            }
        }

        // On platforms that need it, the toolkit is flushed after queued events run, so the moved
        // view shows promptly.
        if(Platform.getInstance().isSyncNeeded()) {
            EventQueue.invokeLater(() -> {
                Toolkit.getDefaultToolkit().sync();
            });
        }

    }

    /**
     * Inverse of syncViewport. If the thumb touches the end and nothing is selected, the
     * controller gets Long.MAX_VALUE to follow new data; otherwise it gets the time of the left
     * pixel, never below 0. For example, with max 1000 and extent 400, value 600 means the end
     * while value 500 sends the time of tick 500. A bar whose max or extent is still 0 is ignored.
     */
    private void pushScrollToSource() {
        if(this.scrollBar == null) {
            Checks.fail();
        }

        BoundedRangeModel scrollModel = this.scrollBar.getModel();
        int scrolledTo = scrollModel.getMaximum();
        int scrollThumbSize = scrollModel.getExtent();
        if(scrolledTo != 0 && scrollThumbSize != 0) {
            int targetX = scrollModel.getValue();
            long targetTime;
            if(targetX + scrollThumbSize >= scrolledTo && this.getSelection().isSelectionEmpty()) {
                targetTime = Long.MAX_VALUE;
            } else {
                targetTime = Math.max(0L, this.zoomModel.getTimeOfTick(targetX));
            }

            this.source.scrollTo(targetTime);
        }
    }

    /**
     * Searches single data point nearest to {@code timestamp}.
     *
     * @return index of the data point in model for {@code timestamp} or -1 if there is none
     */
    public final int indexOf(long timestamp) {
        // Requires the view to be showing. With a filled curve, if the value at the nearest index
        // is below the timestamp, the next index is used unless the nearest one is the last; e.g.
        // a nearest index 1 with value 20 and timestamp 24 yields 2.
        if(!this.isShowing()) {
            Checks.fail();
        }

        TimeSeries<RecordType> model = this.rowModel;
        int index = TimelineUtils.nearestIndex(model, timestamp);
        if(index == -1) {
            return -1;
        } else {
            if(this.hasAdditiveCurve()) {
                long prevValue = model.getValueAt(index);
                if(prevValue >= timestamp) {
                    return index;
                }

                if(index < model.getCount() - 1) {
                    ++index;
                }
            }

            return index;
        }
    }

    /**
     * Bounds of the data point for the start of {@code selection} on this view.
     */
    @NotNull
    public final Rectangle getBounds(@NotNull TimeSpan selection) {
        // For filled curves the rectangle spans from one pixel left of the previous point to the
        // current point: with x positions 100 and 120 it starts at 99 and is 22 wide, covering 99
        // through 120 at full height. Otherwise it is a one-pixel column at the point; index 0
        // with a filled curve is reported as unexpected and falls back to that column.
        int index = this.indexOf(selection.start);
        int viewHeight = this.getHeight();
        if(this.hasAdditiveCurve()) {
            if(index > 0) {
                int x2 = this.canvas.indexToX(index - 1);
                int x1 = this.canvas.indexToX(index) - 1;
                return new Rectangle(x2 - 1, 0, x1 - x2 + 1 + 2, viewHeight);
            } else {
                MathUtils.reportUnexpected();
                int x = this.canvas.indexToX(index);
                return new Rectangle(x, 0, 1, viewHeight);
            }
        } else {
            int x = this.canvas.indexToX(index);
            return new Rectangle(x, 0, 1, viewHeight);
        }
    }

    /**
     * Tooltip shown for the hovered data point.
     */
    @NotNull
    public final BorderedPanel<ReportBuilder> getTooltip() {
        return this.tooltip;
    }

    /**
     * Area of data to be highlighted on hover.
     *
     * @return {@code null} if there is no selection or the view is not showing
     */
    @Nullable
    private HitInfo computeHoverState(@Nullable TimeSpan selection) {
        // The hover column becomes hoverBounds and also seeds the accumulated bounds; a wider
        // zero-height rectangle around the point is then added, which updateHover uses as the
        // repaint area.
        if(selection == null) {
            return null;
        } else if(!this.isShowing()) {
            return null;
        } else {
            HitInfo result = new HitInfo();
            Rectangle bounds = this.getBounds(selection);
            result.hoverBounds = bounds;
            result.addBounds(bounds);
            int index = this.indexOf(selection.start);
            result.hoverIndex = index;
            if(index >= 0) {
                if(this.hasAdditiveCurve()) {
                    if(index > 0) {
                        // With previous point x 100 and current x 120 this adds x1 = 99, x2 = 121,
                        // a rectangle 23 wide covering 99 through 121.
                        int x1 = this.canvas.indexToX(index - 1) - 1;
                        int x2 = this.canvas.indexToX(index) + 1;
                        result.addBounds(new Rectangle(x1, 0, x2 - x1 + 1, 0));
                    } else {
                        MathUtils.reportUnexpected();
                    }
                } else {
                    int x = this.canvas.indexToX(index);
                    // point marker of 9 px, plus one pixel on each side
                    int x1 = x - 9 / 2 - 1;
                    result.addBounds(new Rectangle(x1, 0, 9 + 2, 0));
                }
            }

            return result;
        }
    }

    /**
     * The stored state is replaced before repainting, so the paint sees the new hover; repainting
     * the merged old and new bounds erases the old highlight as well. A null range clears the
     * hover, and the tooltip is refreshed in every case.
     */
    private void updateHover(@Nullable TimeSpan timeRange) {
        HitInfo oldHover = this.hoverState;
        Rectangle oldHoverBounds = oldHover != null?oldHover.bounds:null;
        HitInfo newHover = this.computeHoverState(timeRange);
        Rectangle dirty = TimelineDrawing.mergeBounds(oldHoverBounds, newHover != null?newHover.bounds:null);
        this.hoverState = newHover;
        if(dirty != null) {
            this.canvas.repaint(dirty);
        }

        this.updateTooltip();
    }

    @Nullable
    public final JComponent getOverlayComponent() {
        return this.overlayPanel.getOverlay();
    }

    /**
     * Component shown to the left of the viewport.
     *
     * @see #setContentComponent(JComponent)
     */
    public void setOverlayComponent(@Nullable JComponent overlayComponent) {
        // Setting the same component again returns early, so its popup actions are not cleared and
        // listeners are not notified twice.
        JComponent oldOverlay = this.getOverlayComponent();
        if(Objects.equals(oldOverlay, overlayComponent)) {
            return;
        }
        unbindComponent(oldOverlay);
        if(overlayComponent != null) {
            FileChooserHelper.setPopupActions(overlayComponent, this.theme);
        }

        this.overlayPanel.setOverlay(overlayComponent);
        this.fireComponentChanged(oldOverlay, overlayComponent);
    }

    @NotNull
    public final JViewport getViewport() {
        return this.viewport;
    }

    @NotNull
    public final TimelineCanvas<RecordType> getCanvas() {
        return this.canvas;
    }

    @NotNull
    public List<? extends Painter<TimelineCanvas<RecordType>>> getPainters() {
        return this.painters;
    }

    /**
     * @param painters painters for the canvas
     * @see #getPainters()
     */
    public final void setPainters(@NotNull List<? extends Painter<TimelineCanvas<RecordType>>> painters) {
        // Painters take effect immediately through a repaint; setOverlays does not repaint because
        // overlays are read only when the tooltip is rebuilt.
        this.painters = painters;
        this.repaint();
    }

    @NotNull
    public final List<? extends ValueRenderer<RecordType>> getOverlays() {
        return this.overlays;
    }

    /**
     * @see #getOverlays()
     */
    public final void setOverlays(@NotNull List<? extends ValueRenderer<RecordType>> overlays) {
        this.overlays = overlays;
    }

    private void unbindComponent(@Nullable JComponent component) {
        // A popup group installed on the component by someone other than this view is left
        // untouched.
        if(component != null && FileChooserHelper.getPopupActions(component) == this.theme) {
            FileChooserHelper.setPopupActions(component, (ActionGroup) null);
        }

    }

    @Nullable
    public ActionGroup getTheme() {
        return this.theme;
    }

    public void setTheme(@Nullable ActionGroup theme) {
        // Pushed to every component the view currently hosts; a null theme clears their popup
        // actions.
        this.theme = theme;
        FileChooserHelper.setPopupActions(this.canvas, theme);
        JComponent contentComponent = this.getContentComponent();
        if(contentComponent != null) {
            FileChooserHelper.setPopupActions(contentComponent, theme);
        }

        JComponent overlayComponent = this.getOverlayComponent();
        if(overlayComponent != null) {
            FileChooserHelper.setPopupActions(overlayComponent, theme);
        }

    }

    @NotNull
    public final TimeSeries<RecordType> getRowModel() {
        return this.rowModel;
    }

    @NotNull
    public ExportSection getDisplayMode() {
        return this.displayMode;
    }

    public void setDisplayMode(@NotNull ExportSection displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * The supplier is read lazily by refreshRows, not here.
     */
    public void setCurveSupplier(@Nullable Supplier<List<? extends Series<RecordType>>> configSupplier) {
        this.curveSupplier = configSupplier;
    }

    public final void setEmptyMessage(@Nullable String emptyMessage) {
        this.emptyMessage = emptyMessage;
        this.updateEmptyMessage();
    }

    private void updateCurveOrder() {
        // The first pass checks all curves, including disabled ones: at most one DOMINATING curve,
        // and no ADDITIVE curve after it. For example, ADDITIVE then DOMINATING passes, while
        // DOMINATING then ADDITIVE throws.
        boolean hasDominating = false;

        for (Series<RecordType> curve : this.curves) {
            PlotStyle.StackMode mode = curve.axis.getMode();
            if(mode == PlotStyle.StackMode.DOMINATING) {
                if(hasDominating) {
                    throw new IllegalArgumentException("Cannot be several dominating curves");
                }

                hasDominating = true;
            } else if(mode == PlotStyle.StackMode.ADDITIVE && hasDominating) {
                throw new IllegalArgumentException("Cannot add additive curve after dominating curve");
            }
        }

        this.visibleCurves.clear();
        this.curveViews.clear();
        boolean hasAdditiveCurve = false;

        // Only enabled curves become visible, each with a fresh shape; a single filled visible
        // curve switches indexOf, getBounds and hover to the filled mode.
        for (Series<RecordType> curve : this.curves) {
            if(curve.isEnabled()) {
                this.visibleCurves.add(curve);
                this.curveViews.add(new HistogramShape(this.canvas));
                hasAdditiveCurve |= curve.axis.isFilled();
            }
        }

        this.hasAdditiveCurve = hasAdditiveCurve;
        // After the layout cache is reset, refreshRows(0) rescans every record for the new
        // maximum.
        this.layout0.resetCacheValue();
        this.refreshRows(0);
    }

    @NotNull
    public final List<? extends Series<RecordType>> getCurves() {
        return this.curves;
    }

    /**
     * @see #getCurves()
     */
    public final void setCurves(@NotNull List<? extends Series<RecordType>> config) {
        // The flag is set before updateCurveOrder runs, so its refreshRows(0) takes the normal
        // branch instead of calling setCurves again.
        this.curvesSet = true;

        // The previous curves stop reporting to this view before the list is replaced; every new
        // curve gets the row model as its data source.
        for (Series<RecordType> oldRenderer : this.curves) {
            oldRenderer.removeListener(this.curveObserver);
        }

        this.curves = config;

        for (Series<RecordType> newRenderer : config) {
            newRenderer.setDataSource(this.rowModel);
            newRenderer.addListener(this.curveObserver);
        }

        this.updateCurveOrder();
    }

    @NotNull
    public final List<? extends Series<RecordType>> getVisibleCurves() {
        return this.visibleCurves;
    }

    @NotNull
    public final List<? extends HistogramShape> getCurveViews() {
        return this.curveViews;
    }

    private void updateEmptyMessage() {
        // With no data and visible curves the custom message is used; with curves present but all
        // disabled the fixed hidden-graphs text wins; otherwise the custom message. The label is
        // shown only when there is no data or all curves are hidden, e.g. data with zero curves
        // configured keeps it hidden, and a null message shows it empty.
        int visibleCurveCount = this.visibleCurves.size();
        boolean noData = this.rowModel.getCount() == 0;
        boolean noVisibleCurves = visibleCurveCount == 0 && this.curves.size() > 0;
        String emptyMessage = noData && visibleCurveCount > 0?this.emptyMessage:(noVisibleCurves?"All graphs are hidden":this.emptyMessage);
        TextLine textLine = null;
        if(emptyMessage != null) {
            textLine = new TextLine();
            textLine.withText(emptyMessage, new Style[]{Style.MUTED_TEXT});
        }

        this.emptyLabel.setContent(textLine);
        this.emptyLabel.setVisible(noData || noVisibleCurves);
    }

    public final boolean hasAdditiveCurve() {
        return this.hasAdditiveCurve;
    }

    /**
     * Scans records from minModified to the end over all visible curves and reports the largest
     * canvas offset, or -1 when there are no records or no visible curves; passing 0 rescans
     * everything.
     */
    private void updateMaxValue(int minModified) {
        long maxValue = -1L;
        int sampleCount = this.rowModel.getCount();
        int curveCount = this.visibleCurves.size();
        if(sampleCount > 0) {
            for(int i = minModified; i < sampleCount; ++i) {
                for(int j = 0; j < curveCount; ++j) {
                    maxValue = Math.max(maxValue, this.canvas.computeOffset(j, i));
                }
            }
        }

        this.layout0.reportValue(maxValue);
    }

    /**
     * True when the full content width exceeds the given width, which decides whether a scroll bar
     * is needed.
     */
    private boolean hasMoreThan(int width) {
        if(width < 0) {
            Checks.fail();
        }

        return this.zoomModel.getSize() > width;
    }

    /**
     * @param minRecordChanged  minimum record index that was changed
     */
    private void refreshRows(int minRecordChanged) {
        // The first time records exist without curves, the supplier's list (or an empty list) is
        // installed, and setCurves performs the refresh itself through updateCurveOrder.
        if(this.rowModel.getCount() > 0 && !this.curvesSet) {
            this.setCurves(this.curveSupplier != null?this.curveSupplier.get():Collections.emptyList());
        } else {
            this.updateMaxValue(minRecordChanged);
            this.updateEmptyMessage();
            this.repaint();
        }
    }

    @Override
    public void doLayout() {
        super.doLayout();
        Insets insets = this.getInsets();
        // The overlay panel fills the pane inside its insets, while the message label is placed
        // separately because it lives on a higher layer.
        this.overlayPanel.setBounds(insets.left, insets.top, this.getWidth() - insets.left - insets.right, this.getHeight() - insets.top - insets.bottom);
        if(this.emptyLabel.isVisible()) {
            Point viewportLocationInView = SwingUtilities.convertPoint(this.viewport, 0, 0, this);
            Dimension preferredSize = this.emptyLabel.getPreferredSize();
            int leftWidth = this.viewport.getWidth();
            // Centred over the viewport but never left of it and never wider than it: a viewport
            // at x 200 and 400 wide with a 500-wide label gives x 200 and width 400. Vertically it
            // is centred on the canvas height.
            this.emptyLabel.setBounds(Math.max(viewportLocationInView.x + (leftWidth - preferredSize.width) / 2, viewportLocationInView.x), viewportLocationInView.y + (this.canvas.getHeight() - preferredSize.height) / 2, Math.min(preferredSize.width, leftWidth), preferredSize.height);
        }

    }

    /**
     * Measure unit for supplied curve: the layout's unit for filled curves, its base unit otherwise.
     */
    public MeasureUnit getCurveHeight(@NotNull Series<?> curve) {
        // Filled curves use the layout's unit, and all other curves its base unit.
        MeasureUnit curveSizeMeasurement = this.layout0.getUnit();
        return curve.axis.isFilled()?curveSizeMeasurement:curveSizeMeasurement.getBaseUnit();
    }

    public void updateTooltip() {
        HitInfo myPoint = this.hoverState;
        TimeSpan group = this.getHoverSelection().getSelection();
        // A tooltip is shown only for a hover with a valid index, an active hover selection, and a
        // canvas that is visible with non-zero height; otherwise it is detached.
        if(myPoint != null && myPoint.hoverIndex >= 0 && group != null && this.canvas.getVisibleRect().height != 0 && this.canvas.isShowing()) {
            TimelineView<?> sourceView = group.requireProperty(TimelineSelectionHandler.PROVIDER_KEY);
            MouseEvent mouseEvent = group.requireProperty(TimelineSelectionHandler.MOUSE_EVENT_KEY);
            // The mouse point is converted into the canvas of the view where the hover started,
            // and this view's zoom model then maps that pixel to a time.
            Point mouseEventLocationInThis = SwingUtilities.convertPoint(mouseEvent.getComponent(), mouseEvent.getPoint(), sourceView.canvas);
            long x = this.zoomModel.getTimeOfTick(mouseEventLocationInThis.x);
            ReportBuilder tooltipContent = this.tooltip.getContent();
            tooltipContent.clear();
            int hoverIndex = myPoint.hoverIndex;
            boolean isSameView = this == sourceView;

            // Each renderer adds its lines in list order and learns whether the hover started in
            // this view; a separator goes before every group after the first.
            for (ValueRenderer<RecordType> renderer : this.overlays) {
                Padding separator = null;
                if(!tooltipContent.isEmpty()) {
                    separator = new Padding();
                    tooltipContent.addLine(separator, true);
                }

                int lineCountBefore = tooltipContent.getComponentCount();
                renderer.render(this, hoverIndex, x, isSameView, tooltipContent);
                int lineCountAfter = tooltipContent.getComponentCount();
                // hide the separator if the renderer added nothing
                if(separator != null && lineCountBefore == lineCountAfter) {
                    separator.setVisible(false);
                }
            }

            if(!tooltipContent.isEmpty()) {
                this.tooltip.validate();
                // The popup is anchored at this canvas's pixel for the hovered time and the
                // mouse's y, and the mode receives minus half of the tooltip's preferred height.
                PopupModel popupModel = new PopupModel(this.canvas, new Point(this.zoomModel.getTickOf(x), mouseEventLocationInThis.y));
                popupModel.setPlacement(new PopupModel.CenterPlacement(Dimens.scaled(1.0)));
                popupModel.setVisible(false);
                popupModel.setMode(new PopupModel.DefaultMode(-this.tooltip.getPreferredSize().height / 2));
                OverlayPane overlayPane = OverlayPane.of(this);
                this.tooltip.showIn(overlayPane, popupModel);
            } else {
                this.tooltip.detach();
            }

        } else {
            this.tooltip.detach();
        }
    }

    /**
     * Inserts refresh from the inserted index onward; bulk changes only clear the hover and the
     * tooltip, leaving curve maxima as they are.
     */
    private class RowObserver implements TimeSeries.RecordListener<RecordType> {
        private RowObserver() {
        }

        @Override
        public void onRecordInserted(@NotNull TimeSeries<RecordType> rowModel, int recordIndex) {
            TimelineView.this.refreshRows(recordIndex);
        }

        @Override
        public void onRecordsChanged(@NotNull TimeSeries<RecordType> rowModel) {
            TimelineView.this.updateHover(null);
        }
    }

    /**
     * Any change to any observed curve rebuilds the visible lists and rechecks the stacking order.
     */
    private class CurveObserver implements Series.SeriesListener {
        private CurveObserver() {
        }

        @Override
        public void onSeriesChanged(@NotNull Series<?> series) {
            TimelineView.this.updateCurveOrder();
        }
    }

    private final class SelectionObserver implements RangeSelection.SelectionListener {
        private SelectionObserver() {
        }

        @Override
        public void onSelectionChanged(@NotNull RangeSelection.SelectionEvent change) {
            TimelineView.this.updateHover(change.getNewSelection());
        }
    }

    /**
     * Depth counter that allows nested suppression; while it is positive, scroll model changes are
     * not pushed to the controller, including changes caused by the push itself.
     */
    private final class ScrollSynchronizer implements ChangeListener {
        private int suppressDepth;

        private ScrollSynchronizer() {
        }

        private boolean isSuppressed() {
            return this.suppressDepth > 0;
        }

        public void endSuppress() {
            // Ending more suppressions than were begun reaches Checks.fail before the decrement.
            if(this.suppressDepth <= 0) {
                Checks.fail();
            }

            --this.suppressDepth;
        }

        public void beginSuppress() {
            ++this.suppressDepth;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            if(!this.isSuppressed()) {
                this.beginSuppress();

                try {
                    TimelineView.this.pushScrollToSource();
                } finally {
                    this.endSuppress();
                }

            }
        }
    }

    /**
     * Null layout with hand placement in doLayout; it is non-opaque and paints nothing itself, so
     * only its children are drawn.
     */
    private final class OverlayPanel extends JPanel {
        @Nullable
        private JComponent overlay;

        private OverlayPanel() {
            super(null);
            this.add(TimelineView.this.viewport);
            this.setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics g) {
        }

        @Nullable
        public JComponent getOverlay() {
            return this.overlay;
        }

        public void setOverlay(@Nullable JComponent newOverlay) {
            JComponent old = this.overlay;
            if(old != null) {
                this.remove(old);
            }

            if(newOverlay != null) {
                this.add(newOverlay);
            }

            this.overlay = newOverlay;
        }

        /**
         * The left column width comes from the controller's getRelayoutCount value, so all views
         * of one controller share it.
         */
        private int getLeftWidth() {
            return TimelineView.this.source.getRelayoutCount();
        }

        @Override
        public Dimension getPreferredSize() {
            JScrollBar scrollBar = TimelineView.this.getScrollBar();
            Dimension scrollBarSize = scrollBar != null && scrollBar.isVisible()?scrollBar.getPreferredSize():TimelineView.EMPTY_SIZE;
            ScaleType scaleType = TimelineView.this.getScaleOrDefault().getType();
            int width;
            if(scaleType == ScaleType.STATIC) {
                width = Math.min(TimelineView.this.zoomModel.getSize(), scrollBarSize.width);
            } else {
                if(scaleType != ScaleType.DYNAMIC) {
                    throw new RuntimeException("Unknown scaleType=" + scaleType);
                }

                width = 0;
            }

            return new Dimension(this.getLeftWidth() + width, TimelineView.this.contentView.getPreferredSize().height + scrollBarSize.height);
        }

        @Override
        public void doLayout() {
            // Nothing is placed while either dimension is zero. For example, width 800 with a 150
            // left column leaves 650 for the viewport; height 300 with a 15-pixel scroll bar gives
            // a viewport 285 high, and an 85-pixel bottom component leaves 200 for the canvas.
            int width = this.getWidth();
            int height = this.getHeight();
            if(width > 0 && height > 0) {
                int leftWidth = this.getLeftWidth();
                int rightWidth = Math.max(0, width - leftWidth);
                boolean isDynamicScaleType = TimelineView.this.getScaleOrDefault().getType() == ScaleType.DYNAMIC;
                JScrollBar scrollBar = TimelineView.this.getScrollBar();
                // A scroll bar is shown only for a static scale, and only when the content is
                // wider than the space right of the overlay.
                boolean showScrollBar = !isDynamicScaleType && scrollBar != null && TimelineView.this.hasMoreThan(rightWidth);
                if(this.overlay != null) {
                    this.overlay.setBounds(0, 0, leftWidth, height);
                }

                Dimension scrollBarSize = scrollBar != null && showScrollBar?scrollBar.getPreferredSize():TimelineView.EMPTY_SIZE;
                int viewportHeight = Math.max(0, height - scrollBarSize.height);
                TimelineView.this.viewport.setBounds(leftWidth, 0, rightWidth, viewportHeight);
                JComponent view = TimelineView.this.contentView.getBottomComponent();
                int canvasHeight = Math.max(0, viewportHeight - (view != null?view.getPreferredSize().height:0));
                TimelineView.this.layout0.setAvailableHeight(canvasHeight);
                if(scrollBar != null) {
                    scrollBar.setVisible(showScrollBar);
                    scrollBar.setBounds(leftWidth, height - scrollBarSize.height, rightWidth, scrollBarSize.height);
                }

                // The dynamic scale's tick count depends on the viewport width just set, so both
                // scales are recomputed on every layout.
                if(isDynamicScaleType) {
                    TimelineView.this.refreshAll();
                }

            }
        }
    }

    @Override
    protected void validateTree() {
        // syncViewport runs only on the transition from invalid to valid, which satisfies its
        // isValid precondition and avoids repositioning on every validation.
        boolean wasValid = isValid();
        super.validateTree();
        if (!wasValid && isValid()) {
            syncViewport();
        }
    }

    /**
     * Every method defaults to doing nothing, so implementations override only the events they
     * need.
     */
    public interface ViewListener<RecordType> {
        default void onAttached(@NotNull TimelineView<RecordType> tv) {
        }

        default void onDetached() {
        }

        default void onComponentChanged(@Nullable JComponent oldContent, @Nullable JComponent newContent) {
        }
    }
}
