package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.RecordTable;
import com.alvero.support.Platform;
import com.alvero.support.Utils;
import com.alvero.ui.ColorLine;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.MouseEvents;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RichText;
import com.alvero.ui.RowPanel;
import com.alvero.ui.TextPanel;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.callout.ArrowSide;
import com.alvero.ae.callout.CalloutPanel;
import com.alvero.ae.callout.PopupState;
import com.alvero.ae.statistics.ClearSelectionAction;
import com.alvero.ae.statistics.SelectionPainter;
import com.alvero.ae.statistics.TimelineUtils;
import com.alvero.ui.telemetry.chart.labels.LabelPainter;
import com.alvero.ui.graph.chart.view.ChartViewPanel;
import com.alvero.ui.telemetry.chart.interaction.RecordRangeDragger;
import com.alvero.ae.aq.timeline.DecimatedSeries;
import com.alvero.ae.aq.timeline.ScaleFactor;
import com.alvero.ae.aq.timeline.ScaleType;
import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.ae.aq.timeline.TimeMarker;
import com.alvero.ae.aq.timeline.TimeModel;
import com.alvero.ae.aq.timeline.TimeScale;
import com.alvero.ae.aq.timeline.Unit;
import com.alvero.ae.popup.ContainerHost;
import com.alvero.ae.ai.button.ScrollBarTweaks;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.treetable.Palette;

import java.awt.AWTEvent;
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

/**
 * A timeline chart. Layer 0 holds the content panel, with the axis overlay, the viewport and the
 * scroll bar. Layer 1 holds the empty-or-hidden message. Records come through a DecimatedSeries
 * over the synchronizer's model. Curves are created the first time records arrive, unless
 * setCurves ran earlier.
 */
public class TimelinePanel<RecordType> extends JLayeredPane {
    /**
     * Shared by every instance to stand for an absent or hidden scroll bar, so it must never be
     * modified.
     */
    @NotNull private static final Dimension ZERO_SIZE = new Dimension();

    @NotNull private final TimelineSynchronizer<RecordType> dataModel;
    /**
     * addListener rejects duplicates, so each listener is notified once per event.
     */
    @NotNull private final ArrayList<TimelinePanel.Listener<RecordType>> listeners = new ArrayList<>(2);
    @NotNull private final DecimatedSeries<RecordType> timeline;
    @NotNull private final TimelinePanel<RecordType>.SelectionRepainter selectionRepainter = new SelectionRepainter();
    @NotNull private final SelectionModel.SelectionListener hoverListener = new HoverListener();
    @NotNull private final TimelinePanel<RecordType>.ScrollSyncListener scrollListener;
    @NotNull private List<? extends Plot<RecordType>> curves = Collections.emptyList();
    /**
     * Rebuilt by validateCurves. Entry j matches entry j of curveLayers.
     */
    @NotNull private final ArrayList<Plot<RecordType>> visibleCurves = new ArrayList<>(4);
    @NotNull private final ArrayList<SeriesShape> curveLayers = new ArrayList<>(4);
    @NotNull private List<? extends Painter<TimelineCanvas<RecordType>>> painters;
    @NotNull private List<? extends LabelPainter<RecordType>> annotations;

    @NotNull private final TimelinePanel<RecordType>.ContentPanel contentPanel;
    @NotNull private final TimeModel scale;
    @NotNull private final Series axisController;
    @NotNull private final TimelineCanvas<RecordType> canvas;
    @Nullable private TimeScale scaleSettings;
    @Nullable private JScrollBar scrollBar;
    @NotNull private final JViewport viewport;
    @NotNull private final ChartViewPanel contentView;
    @Nullable private String emptyMessage;
    @NotNull private final TextPanel messageLabel;
    /**
     * Derived in validateCurves from isFilled of the enabled curves. It changes how records are
     * hit and how their bounds are computed.
     */
    private boolean hasDominatingCurve;
    @NotNull private Palette theme = Palette.EMPTY;
    @NotNull private final TimelinePanel<RecordType>.CurveChangeListener curveChangeListener = new CurveChangeListener();
    @NotNull private final CalloutPanel<RowPanel> tooltip;
    @Nullable private ActionGroup style;

    @Nullable private Supplier<List<? extends Plot<RecordType>>> curveSupplier;
    @Nullable private RegionTracker hitInfo;
    /**
     * Set by the first setCurves and never cleared here, so curveSupplier is used at most once.
     */
    private boolean curvesSet;

    public TimelinePanel(@NotNull TimelineSynchronizer<RecordType> synchronizer, @NotNull Unit unit) {
        // Created first, because setScrollBar registers this listener on the scroll bar model.
        this.scrollListener = new ScrollSyncListener();
        this.painters = Collections.emptyList();
        this.annotations = Collections.emptyList();
        this.scale = new TimeModel();
        this.dataModel = synchronizer;
        this.timeline = new DecimatedSeries<>(synchronizer.getModel());
        // Each insertion calls refreshFrom with the first new index, so only the new records are
        // scanned.
        this.timeline.addListener(new SeriesListener());
        this.scale.setTickOffset(DpiScale.scaleToCellWidth(0.25));
        this.scale.addListener(new TimeModel.TimeModelListener() {
            @Override
            public void onSizeChanged(@NotNull TimeModel model) {
                // contentView is assigned further down this constructor, so this listener must not
                // fire before then.
                TimelinePanel.this.contentView.refresh();
            }
        });
        this.axisController = new Series(unit);
        this.axisController.setRangeStart(unit.getScale());
        this.canvas = new TimelineCanvas<>(this);
        this.contentView = new ChartViewPanel();
        this.contentView.setCenterComponent(this.canvas);
        this.viewport = new JViewport();
        this.viewport.setView(this.contentView);
        // ContentPanel's constructor adds the viewport, so the viewport has to exist first.
        this.contentPanel = new ContentPanel();
        // The chart content sits on layer 0 and the message on layer 1 above it.
        this.add(this.contentPanel, Integer.valueOf(0));
        this.messageLabel = new TextPanel();
        this.messageLabel.setFont(DefaultFonts.getSecondaryFont());
        this.add(this.messageLabel, Integer.valueOf(1));
        RowPanel row = new RowPanel();
        row.setFont(ThemeColors.curveConfigPalette.font);
        this.tooltip = new CalloutPanel<>(row);
        // One pixel of padding on each side, scaled for the row's screen.
        int inset = DpiScale.scaleToComponent(1.0, row);
        this.tooltip.setPadding(new Insets(inset, inset, inset, inset));
        this.tooltip.setArrowSide(ArrowSide.NONE);
        this.tooltip.setHitMode(CalloutPanel.HitMode.INTERIOR_AND_EXTERIOR);
        ClearSelectionAction.install(this.canvas, synchronizer.getSelectionModel());
        // mouse wheel events
        this.enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        // Registered only after all fields are set, so the synchronizer sees a complete panel.
        synchronizer.addComponent(this);
    }

    @NotNull
    public final TimelineSynchronizer<RecordType> getDataModel() {
        return this.dataModel;
    }

    public final void addListener(@NotNull TimelinePanel.Listener<RecordType> listener) {
        // The same listener may not be added twice.
        Preconditions2.requireFalse(this.listeners.contains(listener));
        this.listeners.add(listener);
    }

    public final void removeListener(@NotNull TimelinePanel.Listener<RecordType> listener) {
        // Removing a listener that was never added does nothing.
        this.listeners.remove(listener);
    }

    private void fireComponentChanged(@Nullable JComponent oldComponent, @Nullable JComponent newComponent) {
        this.listeners.forEach((lst) -> {
            lst.onComponentChanged(oldComponent, newComponent);
        });
    }

    private void fireAttached() {
        this.listeners.forEach((l) -> {
            l.onAttached(this);
        });
    }

    public void fireChanged() {
        this.listeners.forEach(TimelinePanel.Listener::onViewChanged);
    }

    /**
     * Plain wheel events go on to the wheel listener. Others scroll by ten units per notch and are
     * consumed only if a scroll bar exists. Example: amount 3, rotation -1 gives -30.
     */
    protected void processMouseWheelEvent(MouseWheelEvent event) {
        if(MouseEvents.isPlainWheel(event)) {
            MouseEvents.forwardToWheelListener(event);
        } else if(this.scrollBy(event.getScrollAmount() * event.getWheelRotation() * 10)) {
            event.consume();
        }

    }

    /**
     * Returns false without a scroll bar, so the wheel event is left unconsumed.
     */
    public boolean scrollBy(int delta) {
        if(this.scrollBar == null) {
            return false;
        } else {
            BoundedRangeModel model = this.scrollBar.getModel();
            // Only the upper bound is clamped here.
            model.setValue(Math.min(model.getValue() + delta, model.getMaximum()));
            return true;
        }
    }

    private void updateScale() {
        RecordTable dataSet = this.getDataSet();
        // An empty data set gives the interval [0, 0], which updateStepSize reads as no data.
        long min = TimelineUtils.firstValueOr(dataSet, 0L);
        long max = TimelineUtils.lastValueOr(dataSet, 0L);
        this.scale.setInterval(new TimeInterval(min, max));
        TimeScale scaleSettings = this.getScaleSettings();
        ScaleType st = scaleSettings.getType();
        if(st == ScaleType.STATIC) {
            ScaleFactor factor = scaleSettings.getFactor();
            this.scale.setUserScale(factor);
            // Static mode uses the user factor, and -1 turns off the fixed tick count. Dynamic
            // mode ties the tick count to the viewport width so the data fits the view.
            this.scale.setFixedTickCount(-1);
        } else if(st == ScaleType.DYNAMIC) {
            this.scale.setFixedTickCount(this.viewport.getWidth());
        } else {
            // Any other scale type throws. updateStepSize and ContentPanel apply the same check.
            throw new RuntimeException("Unknown scaleType=" + st);
        }

    }

    public void refresh() {
        this.updateStepSize();
    }

    private void updateStepSize() {
        TimeScale scaleSettings = this.getScaleSettings();
        ScaleType st = scaleSettings.getType();
        if(st == ScaleType.STATIC) {
            ScaleFactor factor = scaleSettings.getFactor();
            // Capacity is one tenth of the major tick interval. Example: a 1000 ms major tick
            // gives 100.
            this.timeline.setCapacity(factor.getMajorTickMs() / 10L);
        } else if(st == ScaleType.DYNAMIC) {
            // An interval end of 0 means no data; updateScale uses [0,0] for an empty table. In
            // that case the default factor is used instead of the current scale.
            ScaleFactor factor = this.scale.getInterval().end > 0L ? this.scale.getCurrentScale() : TimeScale.DEFAULT.getFactor();
            this.timeline.setCapacity(factor.getMajorTickMs() / 10L);
        } else {
            throw new RuntimeException("Unknown scaleType=" + st);
        }

    }

    /**
     * The order matters. updateStepSize reads the interval and scale that updateScale has just
     * set, and listeners are told only after both are done.
     */
    public void updateAll() {
        this.updateScale();
        this.updateStepSize();
        this.fireAttached();
    }

    /**
     * Being a validate root, revalidation stops at this panel, and validateTree runs here.
     */
    public boolean isValidateRoot() {
        return true;
    }

    public final boolean hasScaleSettings() {
        return this.scaleSettings != null;
    }

    @NotNull
    public final TimeScale getScaleSettings() {
        TimeScale settings = this.scaleSettings;
        // Without explicit settings, the data set's filter decides the scale.
        return settings != null ? settings : this.getDataSet().getFilter();
    }

    public final void setScaleSettings(@Nullable TimeScale scaleSettings) {
        this.scaleSettings = scaleSettings;
    }

    @Nullable
    public final JScrollBar getScrollBar() {
        return this.scrollBar;
    }

    /**
     * Moves the change listener and the child component from the old scroll bar to the new one.
     * Null leaves the panel without a scroll bar.
     */
    public final void setScrollBar(@Nullable JScrollBar scrollBar) {
        JScrollBar old = this.scrollBar;
        if(old != null) {
            old.getModel().removeChangeListener(this.scrollListener);
            this.contentPanel.remove(old);
        }

        if(scrollBar != null) {
            scrollBar.getModel().addChangeListener(this.scrollListener);
            this.contentPanel.add(scrollBar);
        }

        this.scrollBar = scrollBar;
    }

    @NotNull
    public final RecordTable<RecordType> getDataSet() {
        return this.dataModel.getModel();
    }

    @NotNull
    public final Series getAxisController() {
        return this.axisController;
    }

    @NotNull
    public final TimeModel getScaleModel() { return getScale(); }

    @NotNull
    public final TimeMarker getOffsetModel() { return getScrollModel(); }

    public final JViewport getView() { return getViewport(); }

    @NotNull
    public final TimeModel getScale() {
        return this.scale;
    }

    @Nullable
    public final JComponent getContentComponent() {
        return this.contentView.getSouthComponent();
    }

    public final void setContentComponent(@Nullable JComponent value) {
        // This chart's menu is taken off the outgoing component before the new component gets it.
        this.detachStyle(this.getContentComponent());
        if(value != null) {
            // The current style may be null, which attaches no menu.
            PopupMenus.attach(value, this.style);
        }

        this.contentView.setSouthComponent(value);
    }

    @NotNull
    public final SelectionModel getSelectionModel() {
        return this.dataModel.getSelectionModel();
    }

    @NotNull
    public final SelectionModel.SelectionListener getSelectionListener() {
        return this.selectionRepainter;
    }

    @NotNull
    public final SelectionModel getInteractionModel() {
        return this.dataModel.getSecondarySelectionModel();
    }

    @NotNull
    public SelectionModel.SelectionListener getHoverListener() {
        return this.hoverListener;
    }

    @Nullable
    public final RegionTracker getHitInfo() {
        return this.hitInfo;
    }

    public boolean isScrolledToEnd() {
        Rectangle r = this.viewport.getViewRect();
        // The view counts as at the end once its right edge reaches the canvas width.
        return r.x + r.width >= this.canvas.getWidth();
    }

    @NotNull
    public final TimeMarker getScrollModel() {
        return this.dataModel.getScrollModel();
    }

    public final void updateViewport() {
        // Needs a laid-out panel for real viewport widths; validateTree calls it only after the
        // panel turns valid.
        Preconditions2.requireTrue(this.isValid());
        int scrollAreaWidth = this.viewport.getWidth();
        int contentWidth = Math.max(scrollAreaWidth, this.scale.getSize());
        long markerTime = this.getScrollModel().getMarkerTime();
        // Long.MAX_VALUE pins the view to the right end. The result is clamped to [0, contentWidth
        // - scrollAreaWidth]. Example: viewport 400 and scale 1000 give an x of at most 600. With
        // a scale of 300 the content is widened to 400, so x is always 0.
        int x = markerTime == Long.MAX_VALUE?contentWidth - scrollAreaWidth:this.scale.timeToTick(markerTime);
        x = Math.min(contentWidth - scrollAreaWidth, Math.max(0, x));
        this.viewport.setViewPosition(new Point(x, 0));
        JScrollBar scrollBar = this.getScrollBar();
        if(scrollBar != null) {
            // Suppresses the listener while the model is rewritten. Otherwise setRangeProperties
            // would fire stateChanged, and updateVisibleRange would call scrollTo and feed the
            // position back into the viewport.
            this.scrollListener.suppress();

            try {
                ScrollBarTweaks.disableCachedValue(scrollBar);
                // The arguments are value x, extent equal to the viewport width, minimum 0 and
                // maximum equal to the content width. Since x is at most contentWidth -
                // scrollAreaWidth, value plus extent never exceeds the maximum.
                scrollBar.getModel().setRangeProperties(x, scrollAreaWidth, 0, contentWidth, false);
                // One block increment scrolls a full viewport width.
                scrollBar.setBlockIncrement(scrollAreaWidth);
            } finally {
                this.scrollListener.releaseSuppression();
            }
        }

        // On Linux the toolkit is synced after the current event, so the scrolled view is flushed
        // to the screen.
        if(Platform.getCurrent().isLinux()) {
            EventQueue.invokeLater(() -> {
                Toolkit.getDefaultToolkit().sync();
            });
        }

    }

    private void updateVisibleRange() {
        // Called only while a scroll bar is set; requireNonNull throws otherwise.
        BoundedRangeModel m = Preconditions2.requireNonNull(this.scrollBar).getModel();
        int maximum = m.getMaximum();
        int extent = m.getExtent();
        // A zero maximum or extent means the scroll bar has no range yet, so nothing is scrolled.
        if(maximum != 0 && extent != 0) {
            int value = m.getValue();
            long time;
            // At the right end with no selection, Long.MAX_VALUE is stored so the view keeps
            // following newest data. With a selection, or away from the end, a fixed time is
            // stored, never below 0.
            if(value + extent >= maximum && this.getSelectionModel().isSelectionEmpty()) {
                time = Long.MAX_VALUE;
            } else {
                time = Math.max(0L, this.scale.tickToTime(value));
            }

            this.dataModel.scrollTo(time);
        }
    }

    public final int indexAt(long time) {
        // Callable only while the panel is showing.
        Preconditions2.requireTrue(this.isShowing());
        RecordSource timeline = this.timeline;
        int idx = TimelineUtils.findNearestIndex(timeline, time);
        // -1 means no record. With a dominating curve the record at or after the time is chosen: a
        // nearest record earlier than the time moves to the next index, unless it is the last one.
        if(idx == -1) {
            return -1;
        } else if(this.hasDominatingCurve()) {
            if(timeline.getTimestamp(idx) >= time) {
                return idx;
            } else {
                return idx < timeline.getCount() - 1?idx + 1:idx;
            }
        } else {
            return idx;
        }
    }

    @NotNull
    public final Rectangle getRecordBounds(@NotNull TimeInterval range) {
        int index = this.indexAt(range.start);
        int height = this.getHeight();
        // With a dominating curve and index > 0, the bounds span from the previous record's pixel
        // to just before this one, widened by 1 on each side. Example: p1=100, p2=119 gives x=99,
        // width 22. Otherwise the bounds are a 1-pixel column.
        if(this.hasDominatingCurve()) {
            if(index > 0) {
                int p1 = this.canvas.getPixelForIndex(index - 1);
                int p2 = this.canvas.getPixelForIndex(index) - 1;
                return new Rectangle(p1 - 1, 0, p2 - p1 + 1 + 2, height);
            } else {
                // Index 0 has no previous record, so it falls through to the 1-pixel column.
                Utils.noOp();
            }
        }

        int p = this.canvas.getPixelForIndex(index);
        return new Rectangle(p, 0, 1, height);
    }

    @NotNull
    public final CalloutPanel<RowPanel> getTooltip() {
        return this.tooltip;
    }

    @Nullable
    private RegionTracker computeHitInfo(@Nullable TimeInterval range) {
        if(range == null) {
            return null;
        } else if(!this.isShowing()) {
            return null;
        } else {
            RegionTracker hitInfo = new RegionTracker();
            Rectangle r = this.getRecordBounds(range);
            hitInfo.clip = r;
            hitInfo.extendBounds(r);
            int index = this.indexAt(range.start);
            hitInfo.index = index;
            // A negative index means no record, and the tracker then keeps only the record bounds.
            if(index >= 0) {
                if(this.hasDominatingCurve()) {
                    int pixel;
                    if(index > 0) {
                        // From one pixel left of the previous record to one pixel right of this
                        // one.
                        pixel = this.canvas.getPixelForIndex(index - 1) - 1;
                        int rightPixel = this.canvas.getPixelForIndex(index) + 1;
                        r = new Rectangle(pixel, 0, rightPixel - pixel + 1, 0);
                        hitInfo.extendBounds(r);
                    } else {
                        Utils.noOp();
                    }
                } else {
                    int pixel = this.canvas.getPixelForIndex(index);
                    // Centres a 9-pixel marker with one extra pixel of margin; 9 / 2 is 4 in
                    // integer division.
                    pixel = pixel - 9 / 2 - 1;
                    r = new Rectangle(pixel, 0, pixel + 9 + 2, 0);
                    hitInfo.extendBounds(r);
                }
            }

            return hitInfo;
        }
    }

    private void updateHover(@Nullable TimeInterval range) {
        RegionTracker oldRegionTracker = this.hitInfo;
        Rectangle oldDirty = oldRegionTracker != null?oldRegionTracker.dirty:null;
        RegionTracker hi = this.computeHitInfo(range);
        // Repaints the union of the old and new dirty areas so the previous hover highlight is
        // erased.
        Rectangle newDirty = SelectionPainter.unionRects(oldDirty, hi != null?hi.dirty:null);
        this.hitInfo = hi;
        // Null when neither the old nor the new tracker had a dirty area, so nothing is repainted.
        if(newDirty != null) {
            this.canvas.repaint(newDirty);
        }

        // The tooltip is refreshed even when nothing was repainted, so a cleared hover detaches
        // it.
        this.updateHoverTooltip();
    }

    @Nullable
    public final JComponent getOverlayComponent() {
        return this.contentPanel.getOverlayComponent();
    }

    public void setOverlayComponent(@Nullable JComponent oc) {
        JComponent old = this.getOverlayComponent();
        // The same component is a no-op, so listeners are not fired without a change.
        if(Objects.equals(old, oc)) {
            return;
        }

        this.detachStyle(old);
        if(oc != null) {
            PopupMenus.attach(oc, this.style);
        }

        this.contentPanel.setOverlayComponent(oc);
        // Listeners receive both the old and the new component, and either may be null.
        this.fireComponentChanged(old, oc);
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

    public final void setPainters(@NotNull List<? extends Painter<TimelineCanvas<RecordType>>> painters) {
        this.painters = painters;
        // The new painters take effect on the repaint requested here.
        this.repaint();
    }

    @NotNull
    public final List<? extends LabelPainter<RecordType>> getAnnotations() {
        return this.annotations;
    }

    public final void setAnnotations(@NotNull List<? extends LabelPainter<RecordType>> annotations) {
        // No repaint is requested. The annotations are read the next time the hover tooltip is
        // built.
        this.annotations = annotations;
    }

    private void detachStyle(@Nullable JComponent component) {
        // Detaches only a menu group that is this chart's style, so groups attached by others
        // stay.
        if(component != null && PopupMenus.getAttached(component) == this.style) {
            PopupMenus.attach(component, (ActionGroup)null);
        }

    }

    @Nullable
    public ActionGroup getStyle() {
        return this.style;
    }

    /**
     * The menu goes on the canvas and on whichever content and overlay components are set now.
     * Components set later get it from setContentComponent and setOverlayComponent.
     */
    public void setStyle(@Nullable ActionGroup style) {
        this.style = style;
        PopupMenus.attach(this.canvas, style);
        JComponent content = this.getContentComponent();
        if(content != null) {
            PopupMenus.attach(content, style);
        }

        JComponent overlay = this.getOverlayComponent();
        if(overlay != null) {
            PopupMenus.attach(overlay, style);
        }

    }

    @NotNull
    public final RecordSource<RecordType> getTimeline() {
        return this.timeline;
    }

    @NotNull
    public Palette getTheme() {
        return this.theme;
    }

    public void setTheme(@NotNull Palette palette) {
        this.theme = palette;
    }

    /**
     * Only read while setCurves has not yet run; once curves are set, a new supplier is never
     * called.
     */
    public void setCurveSupplier(@Nullable Supplier<List<? extends Plot<RecordType>>> curveSupplier) {
        this.curveSupplier = curveSupplier;
    }

    public final void setEmptyMessage(@Nullable String value) {
        this.emptyMessage = value;
        // The message label is updated immediately, not at the next refresh.
        this.updateMessage();
    }

    /**
     * Checks the stacking order, rebuilds the visible curves and their layers, resets the axis
     * maximum, then rescans every record.
     */
    private void validateCurves() {
        boolean hasDominating = false;

        for(Plot<RecordType> curve : this.curves) {
            // At most one DOMINATING curve, and no ADDITIVE curve after it. These throw before
            // visibleCurves or curveLayers are touched, so a rejected list leaves the derived
            // state from the previous list.
            PlotStyle.StackMode sm = curve.axis.getStackMode();
            if(sm == PlotStyle.StackMode.DOMINATING) {
                if(hasDominating) {
                    throw new IllegalArgumentException("Cannot be several dominating curves");
                }

                hasDominating = true;
            } else if(sm == PlotStyle.StackMode.ADDITIVE && hasDominating) {
                throw new IllegalArgumentException("Cannot add additive curve after dominating curve");
            }
        }

        this.visibleCurves.clear();
        this.curveLayers.clear();
        boolean hasDominating1 = false;

        for(Plot<RecordType> curve1 : this.curves) {
            if(curve1.isEnabled()) {
                this.visibleCurves.add(curve1);
                // One SeriesShape per visible curve, index-aligned with visibleCurves.
                this.curveLayers.add(new SeriesShape(this.canvas));
                // hasDominatingCurve is derived from isFilled of enabled curves, not from the
                // stack mode checked above.
                hasDominating1 |= curve1.axis.isFilled();
            }
        }

        this.hasDominatingCurve = hasDominating1;
        // The maximum is reset before refreshFrom(0) rescans every record for the new set of
        // curves.
        this.axisController.resetMax();
        this.refreshFrom(0);
    }

    @NotNull
    public final List<? extends Plot<RecordType>> getCurves() {
        return this.curves;
    }

    /**
     * Sets the flag before anything else. validateCurves ends in refreshFrom(0), which calls
     * setCurves again from the supplier while curvesSet is false; setting it first stops that
     * recursion.
     */
    public final void setCurves(@NotNull List<? extends Plot<RecordType>> value) {
        this.curvesSet = true;

        // Listeners are moved from the old list to the new one, so a replaced plot no longer
        // triggers validateCurves.
        for(Plot<RecordType> p : this.curves) {
            p.removeListener(this.curveChangeListener);
        }

        curves = value;

        for(Plot<RecordType> p : value) {
            // Every plot reads from this panel's decimated timeline, not from the raw data set.
            p.setSource(this.timeline);
            p.addListener(this.curveChangeListener);
        }

        this.validateCurves();
    }

    @NotNull
    public final List<? extends Plot<RecordType>> getVisibleCurves() {
        return this.visibleCurves;
    }

    @NotNull
    public final List<? extends SeriesShape> getCurveLayers() {
        return this.curveLayers;
    }

    private void updateMessage() {
        int visibleSize = this.visibleCurves.size();
        boolean empty = this.timeline.getCount() == 0;
        // "All graphs are hidden" applies only when curves exist but none is enabled, and it wins
        // over the empty message in that case. The label is shown only when there are no records
        // or everything is hidden.
        boolean hidden = visibleSize == 0 && !this.curves.isEmpty();
        String msg;
        if(empty && visibleSize > 0) {
            msg = this.emptyMessage;
        } else if(hidden) {
            msg = "All graphs are hidden";
        } else {
            msg = this.emptyMessage;
        }

        RichText rt;
        if(msg != null) {
            rt = new RichText();
            rt.addText(msg, TextStyle.focusedTab);
        } else {
            rt = null;
        }

        this.messageLabel.setContent(rt);
        this.messageLabel.setVisible(empty || hidden);
    }

    public final boolean hasDominatingCurve() {
        return this.hasDominatingCurve;
    }

    private void updateMaxValue(int startIndex) {
        // Starts at -1, so updateMax receives -1 when there are no records or no visible curves.
        // Only records from startIndex on are scanned, which on insertion covers just the new
        // ones.
        long maxValue = -1L;
        int count = this.timeline.getCount();
        int cc = this.visibleCurves.size();
        if(count > 0) {
            for(int i = startIndex; i < count; ++i) {
                for(int j = 0; j < cc; ++j) {
                    // computeValue takes the visible-curve index j and the record index i.
                    maxValue = Math.max(maxValue, this.canvas.computeValue(j, i));
                }
            }
        }

        this.axisController.updateMax(maxValue);
    }

    private boolean canScroll(int width) {
        // A negative width throws. The result is true only when the scale is strictly wider than
        // the width.
        return this.scale.getSize() > Preconditions2.requireNonNegative(width);
    }

    private void refreshFrom(int startIndex) {
        // Curves are created lazily. The first time records exist and no curves were set, they
        // come from curveSupplier, or an empty list if there is none. The setCurves path then does
        // a full refresh through validateCurves.
        if(this.timeline.getCount() > 0 && !this.curvesSet) {
            this.setCurves(this.curveSupplier != null?this.curveSupplier.get():Collections.emptyList());
        } else {
            this.updateMaxValue(startIndex);
            this.updateMessage();
            this.repaint();
        }
    }

    public void doLayout() {
        super.doLayout();
        Insets insets = this.getInsets();
        // The content panel fills the area inside the insets.
        this.contentPanel.setBounds(insets.left, insets.top, this.getWidth() - insets.left - insets.right, this.getHeight() - insets.top - insets.bottom);
        // Centres the message over the viewport, never starting left of it and never wider than
        // it.
        if(this.messageLabel.isVisible()) {
            Point pt = SwingUtilities.convertPoint(this.viewport, 0, 0, this);
            Dimension size = this.messageLabel.getPreferredSize();
            int width = this.viewport.getWidth();
            // Example: a viewport at x 50 and 400 wide with a 100-wide label gives x 200. A
            // 600-wide label starts at 50 and is cut to 400. The label is centred vertically on
            // the canvas height.
            this.messageLabel.setBounds(Math.max(pt.x + (width - size.width) / 2, pt.x), pt.y + (this.canvas.getHeight() - size.height) / 2, Math.min(size.width, width), size.height);
        }

    }

    public Unit getCurveRange(@NotNull Plot<?> plot) {
        Unit scaleUnit = this.axisController.getUnit();
        // Filled plots use the axis unit; other plots use its non-per-second form.
        return plot.axis.isFilled()?scaleUnit:scaleUnit.toNonPerSecond();
    }


    /**
     * Every method has an empty default, so a listener overrides only what it needs.
     */
    public interface Listener<RecordType> {
         default void onComponentChanged(@Nullable JComponent oldComponent, @Nullable JComponent newComponent) {
        }

         default void onViewChanged() {
        }

         default void onAttached(@NotNull TimelinePanel<RecordType> chart) {
        }
    }
    private class SeriesListener implements RecordSource.RecordListener<RecordType> {

        @Override
        public void onRecordInserted(@NotNull RecordSource<RecordType> source, int start) {
            TimelinePanel.this.refreshFrom(start);
        }

        public void onCleared(@NotNull RecordSource<RecordType> source) {
            // A cleared source drops the hover highlight and tooltip.
            TimelinePanel.this.updateHover(null);
        }
    }

    private class CurveChangeListener implements Plot.PlotListener {

        @Override
        public void onPlotChanged(@NotNull Plot<?> plot) {
            // Any change to any plot reruns validation over the whole curve list.
            TimelinePanel.this.validateCurves();
        }
    }

    public void updateHoverTooltip() {
        RegionTracker ht = this.hitInfo;
        TimeInterval hover = this.getInteractionModel().getSelection();
        // The tooltip is shown only for a hit on a record, with a hover selection, while the
        // canvas is showing and has a visible height. Otherwise it is detached.
        if(ht != null && ht.index >= 0 && hover != null && this.canvas.getVisibleRect().height != 0 && this.canvas.isShowing()) {
            // The hover selection carries the chart and mouse event it came from. The point is
            // mapped into that chart's canvas, and linked is true only when this chart is the
            // source.
            TimelinePanel<?> sourcePanel = hover.requireAttribute(RecordRangeDragger.recordKey);
            MouseEvent me = hover.requireAttribute(RecordRangeDragger.mouseEventKey);
            Point pt = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), sourcePanel.canvas);
            // The x is in the source chart's canvas and is turned into a time with this chart's
            // scale.
            long time = this.scale.tickToTime(pt.x);
            RowPanel content = this.tooltip.getContent();
            content.clearAll();
            int hitIndex = ht.index;
            boolean linked = this == sourcePanel;

            for(LabelPainter<RecordType> painter : this.annotations) {
                ColorLine mark = null;
                // Puts a separator line before each painter's labels once the content is
                // non-empty. The separator is hidden if that painter added no components.
                if(!content.isEmptyContent()) {
                    mark = new ColorLine();
                    content.addCellAndBreak(mark, true);
                }

                int originalComponentCount = content.getComponentCount();
                painter.drawLabels(this, hitIndex, time, linked, content);
                int newComponentCount = content.getComponentCount();
                if(mark != null && originalComponentCount == newComponentCount) {
                    mark.setVisible(false);
                }
            }

            // Nothing to show detaches the tooltip rather than showing an empty one.
            if(content.isEmptyContent()) {
                this.tooltip.detach();
            } else {
                this.tooltip.validate();
                // Anchored at the x of that time on this canvas and at the mouse y.
                PopupState state = new PopupState(this.canvas, new Point(this.scale.timeToTick(time), pt.y));
                state.setPlacement(new PopupState.EndPlacement(DpiScale.scaleToCellWidth(1.0)));
                state.setVisible(false);
                // The offset is minus half the tooltip's preferred height. Example: 40 gives -20.
                state.setHighlight(new PopupState.OutlineHighlight(-this.tooltip.getPreferredSize().height / 2));
                ContainerHost host = ContainerHost.findFor(this);
                this.tooltip.attachTo(host, state);
            }
        } else {
            this.tooltip.detach();
        }
    }
    private final class HoverListener implements SelectionModel.SelectionListener {
        @Override
        public void onSelectionEvent(@NotNull SelectionModel.SelectionEvent e) {
            TimelinePanel.this.updateHover(e.getNewSelection());
        }
    }

    private final class SelectionRepainter implements SelectionModel.SelectionListener {
        @Override
        public void onSelectionEvent(@NotNull SelectionModel.SelectionEvent e) {
            // Only the area covering the old and new selections is repainted. Null means nothing
            // needs repainting.
            Rectangle dirty = SelectionPainter.rangeBounds(TimelinePanel.this.canvas, TimelinePanel.this.scale, e.getNewSelection(), e.getOldSelection());
            if(dirty != null) {
                TimelinePanel.this.canvas.repaint(dirty);
            }
        }
    }

    private final class ScrollSyncListener implements ChangeListener {
        /**
         * A depth counter, not a flag, so nested suppress calls from updateViewport and
         * stateChanged stay balanced. Each suppress must be paired with exactly one
         * releaseSuppression.
         */
        private int suppressDepth;

        private ScrollSyncListener() {
        }

        private boolean isSuppressed() {
            return this.suppressDepth > 0;
        }

        public void releaseSuppression() {
            // An unpaired release throws rather than letting the depth go negative.
            Preconditions2.requirePositive(this.suppressDepth);
            --this.suppressDepth;
        }

        public void suppress() {
            ++this.suppressDepth;
        }

        public void stateChanged(ChangeEvent e) {
            if(this.isSuppressed()) {
                return;
            }

            // Suppressed during its own update, because scrollTo can lead back to updateViewport
            // and the scroll bar model, which would re-enter this listener.
            this.suppress();
            try {
                TimelinePanel.this.updateVisibleRange();
            } finally {
                this.releaseSuppression();
            }

        }
    }

    private final class ContentPanel extends JPanel {
        @Nullable
        private JComponent overlayComponent;

        private ContentPanel() {
            // Null layout, so doLayout positions every child by hand.
            super(null);
            this.add(TimelinePanel.this.viewport);
            this.setOpaque(false);
        }

        /**
         * Left empty and non-opaque, so only the children paint.
         */
        protected void paintComponent(Graphics g) {
        }

        @Nullable
        public JComponent getOverlayComponent() {
            return this.overlayComponent;
        }

        /**
         * Swaps only the child component. The outer setOverlayComponent handles menus and
         * listeners.
         */
        public void setOverlayComponent(@Nullable JComponent value) {
            JComponent old = this.overlayComponent;
            if(old != null) {
                this.remove(old);
            }

            if(value != null) {
                this.add(value);
            }

            this.overlayComponent = value;
        }

        private int getAxisWidth() {
            return TimelinePanel.this.dataModel.getMaxWidth();
        }

        public Dimension getPreferredSize() {
            JScrollBar scrollBar = TimelinePanel.this.getScrollBar();
            // An absent or hidden scroll bar counts as zero size.
            Dimension scrollBarSize = scrollBar != null && scrollBar.isVisible()?scrollBar.getPreferredSize():TimelinePanel.ZERO_SIZE;
            ScaleType st = TimelinePanel.this.getScaleSettings().getType();
            int width;
            if(st == ScaleType.STATIC) {
                // In static mode the preferred width adds the scale size, capped at the scroll
                // bar's preferred width. Dynamic mode adds nothing beyond the axis.
                width = Math.min(TimelinePanel.this.scale.getSize(), scrollBarSize.width);
            } else if(st == ScaleType.DYNAMIC) {
                width = 0;
            } else {
                throw new RuntimeException("Unknown scaleType=" + st);
            }

            // Example: an axis of 60 and a static width of 150 give a preferred width of 210.
            int axisWidth = this.getAxisWidth() + width;
            int height = TimelinePanel.this.contentView.getPreferredSize().height + scrollBarSize.height;
            return new Dimension(axisWidth, height);
        }

        public void doLayout() {
            int width = this.getWidth();
            int height = this.getHeight();
            // Zero-sized layouts are skipped so sizes and the scale are not computed from empty
            // bounds.
            if(width > 0 && height > 0) {
                int axisWidth = this.getAxisWidth();
                // The viewport gets whatever the axis leaves, and never less than 0.
                int viewportWidth = Math.max(0, width - axisWidth);
                boolean fit = TimelinePanel.this.getScaleSettings().getType() == ScaleType.DYNAMIC;
                JScrollBar scrollBar = TimelinePanel.this.getScrollBar();
                // A scroll bar is shown only in static mode, when one is set and the scale is
                // wider than the viewport.
                boolean scrollable = !fit && scrollBar != null?TimelinePanel.this.canScroll(viewportWidth):false;
                JComponent overlay = this.overlayComponent;
                if(overlay != null) {
                    // The overlay covers the axis column at the left, at full height.
                    overlay.setBounds(0, 0, axisWidth, height);
                }

                // A scroll bar that will not be shown takes no height.
                Dimension scrollBarSize = scrollBar != null && scrollable?scrollBar.getPreferredSize():TimelinePanel.ZERO_SIZE;
                int viewportHeight = Math.max(0, height - scrollBarSize.height);
                TimelinePanel.this.viewport.setBounds(axisWidth, 0, viewportWidth, viewportHeight);
                JComponent footer = TimelinePanel.this.contentView.getSouthComponent();
                // The axis height excludes the footer component's preferred height.
                int canvasHeight = Math.max(0, viewportHeight - (footer != null?footer.getPreferredSize().height:0));
                TimelinePanel.this.axisController.setSize(canvasHeight);
                if(scrollBar != null) {
                    scrollBar.setVisible(scrollable);
                    // The scroll bar sits along the bottom, under the viewport and just as wide.
                    scrollBar.setBounds(axisWidth, height - scrollBarSize.height, viewportWidth, scrollBarSize.height);
                }

                // In dynamic mode the scale depends on the viewport width, so it is recomputed on
                // every layout.
                if(fit) {
                    // updateAll also fires onAttached, so listeners get it on every dynamic-mode
                    // layout.
                    TimelinePanel.this.updateAll();
                }

            }
        }
    }

    /**
     * Runs updateViewport after layout, so the view position and scroll bar model use laid-out
     * widths.
     */
    protected void validateTree() {
        boolean wasValid = this.isValid();
        super.validateTree();
        boolean isValidNow = this.isValid();
        // Runs only on the transition from invalid to valid, which satisfies the isValid
        // precondition of updateViewport.
        if(!wasValid && isValidNow) {
            this.updateViewport();
        }

    }
}
