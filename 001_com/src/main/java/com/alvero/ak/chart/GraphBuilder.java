/*
 * Collects chart options through chained setters and assembles a TimelineView from them in build.
 * create2 fills in a default painter stack, a value-label renderer factory, and three factories
 * that call back into the builder's own createMenu, createCanvas and createInfoPanel. build makes
 * a controller from the sample store if none was given, then applies each option to the new view.
 * Factories are invoked with that view during build, so they see it only partly configured. The
 * config panel created there is kept and exposed through getConfigPanel.
 */
package com.alvero.ak.chart;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.GroupMode;
import com.alvero.ak.al.b.painters.OpaqueBackgroundPainter;
import com.alvero.ak.al.b.painters.GridLinePainter;
import com.alvero.ak.al.b.painters.SeriesChartPainter;
import com.alvero.ak.al.b.painters.RangeHighlightPainter;
import com.alvero.ak.al.b.painters.PointMarkerPainter;
import com.alvero.ak.al.b.painters.CursorLinePainter;
import com.alvero.ak.al.b.painters.RowLabelPainter;
import com.alvero.ak.al.timeline.MeasureUnit;
import com.alvero.ak.al.timeline.TimeScalePreset;
import com.alvero.ak.allocation.TimeRuler;
import com.alvero.ak.allocation.TimelineUtils;
import com.alvero.export.ExportSection;
import com.alvero.graph.SampleStore;
import com.alvero.ui.ComponentMouseListener;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.drag.TimelineSelectionHandler;
import com.alvero.ui.popup.CopyValuesAction;
import com.alvero.ui.popup.ValueCheckboxPanel;
import com.alvero.ui.render.ValueLabelRenderer;
import com.alvero.ui.render.ValueRenderer;
import com.alvero.util2.Checks;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GraphBuilder<RecordType> {
    /**
     * Painter instances are static, so every builder and every built view share the same objects.
     * create2 adds them to the list in this fixed order.
     */
    private static final OpaqueBackgroundPainter axisPainter = new OpaqueBackgroundPainter();
    public static final GridLinePainter gridPainter = new GridLinePainter();
    private static final SeriesChartPainter titlePainter = new SeriesChartPainter();
    private static final PointMarkerPainter legendPainter = new PointMarkerPainter();
    private static final RangeHighlightPainter markerPainter = new RangeHighlightPainter();
    private static final CursorLinePainter selectionPainter = new CursorLinePainter();
    private static final RowLabelPainter cursorPainter = new RowLabelPainter();
    /**
     * Package-visible because SourceTimeRuler reads this store both to build label formatters and
     * to register for change notifications.
     */
    @NotNull
    final SampleStore<RecordType> source;
    private boolean enabled = true;
    @Nullable
    private ConfigButtonPanel configPanel;
    /**
     * -1 means no limit. build passes only values above zero on to the view range.
     */
    private long maxSpan = -1L;
    @Nullable
    private String title;
    @Nullable
    private ExportSection filter;
    @Nullable
    private Factory2<JComponent, RecordType> headerFactory;
    /**
     * Filled in by build when still null, so after build the builder and the view share one
     * controller. createCanvas depends on this field being set.
     */
    @Nullable
    private TimelineController<RecordType> dataSet;
    @Nullable
    private TimeScalePreset legend;
    @Nullable
    private List<? extends Factory2<ValueRenderer<RecordType>, RecordType>> pluginFactories;
    /**
     * The builder owns this list. setPainters copies entries into it instead of keeping the
     * caller's list.
     */
    @NotNull
    private final ArrayList<Painter<TimelineCanvas<RecordType>>> painters = new ArrayList<>();
    @Nullable
    private Factory2<ActionGroup, RecordType> menuFactory;
    private boolean syncZoom = true;
    private boolean mouseSelect = true;
    private boolean scrollBarVisible = true;
    private Factory2<JComponent, RecordType> overlayFactory;
    @NotNull
    private MeasureUnit scaleMode;

    @NotNull
    public static <T> GraphBuilder<T> create2(@NotNull SampleStore<T> paramSampleStore) {
        GraphBuilder<T> graphBuilder = new GraphBuilder<>(paramSampleStore);
        ArrayList<Painter<TimelineCanvas<T>>> arrayList = new ArrayList();
        arrayList.add(axisPainter);
        arrayList.add(gridPainter);
        arrayList.add(titlePainter);
        arrayList.add(legendPainter);
        arrayList.add(markerPainter);
        arrayList.add(selectionPainter);
        arrayList.add(cursorPainter);
        graphBuilder.setPainters(arrayList);
        // The default renderer factory ignores the view it receives and creates a new
        // ValueLabelRenderer on each build.
        ArrayList<Factory2<ValueRenderer<T>, T>> arrayList1 = new ArrayList<>(1);
        arrayList1.add(view -> new ValueLabelRenderer<>());
        graphBuilder.setPluginFactories(arrayList1);
        // These method references are bound to this builder, so the defaults read its fields when
        // build calls them, not when create2 runs.
        graphBuilder.setMenuFactory(graphBuilder::createMenu);
        graphBuilder.setHeaderFactory(graphBuilder::createCanvas);
        graphBuilder.setOverlayFactory(graphBuilder::createInfoPanel);
        if (graphBuilder == null) throw new IllegalStateException("Method must not return null");
        return graphBuilder;
    }

    @NotNull
    private ActionGroup createMenu(@NotNull TimelineView<RecordType> paramTimelineView) {
        // The checkbox panel is wrapped in a group shown as a popup titled "Configure Graphs". The
        // returned group puts it before a blank separator and a copy-values action for the same
        // view.
        ValueCheckboxPanel valueCheckboxPanel = new ValueCheckboxPanel(paramTimelineView);
        ActionGroup actionGroup = new ActionGroup(valueCheckboxPanel);
        actionGroup.setText("Configure Graphs");
        actionGroup.setMode(GroupMode.POPUP);
        return new ActionGroup(actionGroup, ActionGroup.BLANK_SEPARATOR, new CopyValuesAction(paramTimelineView));
    }

    @NotNull
    private JComponent createCanvas(@NotNull TimelineView<RecordType> paramTimelineView) {
        // Requires dataSet. build sets it before calling the header factory, so this only fails if
        // invoked elsewhere before a controller exists.
        if (this.dataSet == null) Checks.fail();
        // The formatter set next covers the store's current state. SourceTimeRuler replaces it
        // whenever the store reports a change while the ruler is displayed.
        TimeRuler timeRuler = new SourceTimeRuler(this, paramTimelineView.getZoomModel());
        timeRuler.setLabelFormatter(TimelineUtils.labelFormatterFor(this.source, timeRuler));
        timeRuler.setSelection(paramTimelineView.getSelection());
        // Selection comes from the view, while hover comes from the controller's secondary model.
        timeRuler.setHover(this.dataSet.getSecondaryModel());
        if (timeRuler == null) throw new IllegalStateException("Method must not return null");
        return timeRuler;
    }

    @NotNull
    private JComponent createInfoPanel(@NotNull TimelineView<RecordType> graphContainer) {
        // The axis ruler receives both the view's range and the view itself.
        AxisRuler axisRuler = new AxisRuler(graphContainer.getViewRange(), graphContainer);
        return axisRuler;
    }

    /**
     * Only the measure unit needs setting here. Every other option keeps its field default until a
     * setter changes it.
     */
    public GraphBuilder(@NotNull SampleStore<RecordType> paramSampleStore) {
        this.scaleMode = MeasureUnit.ABSOLUTE;
        this.source = paramSampleStore;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public GraphBuilder<RecordType> setEnabled(boolean paramBoolean) {
        this.enabled = paramBoolean;
        return this;
    }

    @Nullable
    public ConfigButtonPanel getConfigPanel() {
        return this.configPanel;
    }

    public GraphBuilder<RecordType> setMaxSpan(long paramLong) {
        this.maxSpan = paramLong;
        return this;
    }

    public GraphBuilder<RecordType> setTitle(@Nullable String paramString) {
        this.title = paramString;
        return this;
    }

    @NotNull
    public GraphBuilder<RecordType> setFilter(@Nullable ExportSection paramExportSection) {
        this.filter = paramExportSection;
        return this;
    }

    public GraphBuilder<RecordType> setFilterName(@Nullable String paramString) {
        // A null name clears the filter. Otherwise ExportSection.chartId derives the section from
        // the name.
        return setFilter((paramString != null) ? ExportSection.chartId(paramString) : null);
    }

    public GraphBuilder<RecordType> setHeaderFactory(@Nullable Factory2<JComponent, RecordType> paramFactory2) {
        this.headerFactory = paramFactory2;
        return this;
    }

    @Nullable
    public TimelineController<RecordType> getDataSet() {
        return this.dataSet;
    }

    public GraphBuilder<RecordType> setDataSet(@Nullable TimelineController<RecordType> paramDataSet) {
        this.dataSet = paramDataSet;
        return this;
    }

    public GraphBuilder<RecordType> setPluginFactories(
            @Nullable List<? extends Factory2<ValueRenderer<RecordType>, RecordType>> paramList) {
        this.pluginFactories = paramList;
        return this;
    }

    public GraphBuilder<RecordType> setPainters(
            @NotNull List<? extends Painter<TimelineCanvas<RecordType>>> paramList) {
        // Clearing first makes repeated calls replace the painters rather than append. Later
        // changes to the passed list are not seen.
        this.painters.clear();
        this.painters.addAll(paramList);
        return this;
    }

    public GraphBuilder<RecordType> setMenuFactory(@Nullable Factory2<ActionGroup, RecordType> paramFactory2) {
        this.menuFactory = paramFactory2;
        return this;
    }

    public GraphBuilder<RecordType> setSyncZoom(boolean paramBoolean) {
        this.syncZoom = paramBoolean;
        return this;
    }

    public GraphBuilder<RecordType> setMouseSelect(boolean paramBoolean) {
        this.mouseSelect = paramBoolean;
        return this;
    }

    @NotNull
    public GraphBuilder<RecordType> setScrollBarVisible(boolean paramBoolean) {
        this.scrollBarVisible = paramBoolean;
        return this;
    }

    public GraphBuilder<RecordType> setLegend(@Nullable TimeScalePreset paramTimeScale2) {
        this.legend = paramTimeScale2;
        return this;
    }

    public GraphBuilder<RecordType> setScaleMode(@NotNull MeasureUnit paramMeasureUnit) {
        this.scaleMode = paramMeasureUnit;
        return this;
    }

    public GraphBuilder<RecordType> setOverlayFactory(@Nullable Factory2<JComponent, RecordType> paramFactory2) {
        this.overlayFactory = paramFactory2;
        return this;
    }

    @NotNull
    public TimelineView<RecordType> build() {
        // A controller given through setDataSet is reused. Otherwise one is built from the store
        // and stored in the field, so getDataSet returns it after build.
        if (this.dataSet == null)
            this.dataSet = new TimelineController<>(this.source);
        TimelineView<RecordType> graphContainer = new TimelineView<>(this.dataSet, this.scaleMode);
        // Only when enabled is the panel created and the layout wrapped. The panel is added at
        // index 0 with the current child count as its constraint, and EdgeLayout wraps whatever
        // layout the view has at that moment.
        if (isEnabled()) {
            this.configPanel = new ConfigButtonPanel(graphContainer);
            graphContainer.setLayout(new EdgeLayout(graphContainer, this.configPanel));
            graphContainer.add(this.configPanel, Integer.valueOf(graphContainer.getComponentCount()), 0);
        }
        // Zero and negative values, including the -1 default, leave the view range's limit
        // untouched.
        if (this.maxSpan > 0L)
            graphContainer.getViewRange().setMaxSpan(this.maxSpan);
        if (this.pluginFactories != null) {
            // One renderer per factory, in list order. An empty list still installs an empty
            // overlay list, while a null list installs nothing.
            ArrayList<ValueRenderer<RecordType>> arrayList = new ArrayList(this.pluginFactories.size());
            this.pluginFactories.forEach(paramFactory2 -> arrayList.add(paramFactory2.create(graphContainer)));
            graphContainer.setOverlays(arrayList);
        }
        graphContainer.setPainters(this.painters);
        // The group built by the menu factory is handed to the view through setTheme.
        if (this.menuFactory != null)
            graphContainer.setTheme(this.menuFactory.create(graphContainer));
        if (this.syncZoom) {
            // Mouse events on the viewport are routed to a selection handler bound to this view.
            TimelineSelectionHandler<RecordType> zoomNav = new TimelineSelectionHandler<>(graphContainer);
            ComponentMouseListener componentMouseListener = new ComponentMouseListener();
            componentMouseListener.setMouseHandler(zoomNav::onMouseEvent);
            componentMouseListener.attachTo(graphContainer.getViewport());
        }
        if (this.mouseSelect) {
            TimelineCanvas<RecordType> tg = graphContainer.getCanvas();
            // A press on the canvas moves focus to it through SwingUtils.requestFocusSafely.
            MouseAdapter mouseAdapter = new MouseAdapter() {
                public void mousePressed(MouseEvent param1MouseEvent) {
                    SwingUtils.requestFocusSafely(tg);
                }
            };
            graphContainer.getCanvas().addMouseListener(mouseAdapter);
        }
        // Passed even when null, unlike the filter, which is applied only when set.
        graphContainer.setScaleOverride(this.legend);
        if (this.filter != null)
            graphContainer.setDisplayMode(this.filter);
        graphContainer.setEmptyMessage(this.title);
        if (this.scrollBarVisible) {
            // Each arrow step of the scroll bar moves it by 10 units.
            JScrollBar jScrollBar = new JScrollBar(0);
            jScrollBar.setUnitIncrement(10);
            graphContainer.setScrollBar(jScrollBar);
        }
        // The header and overlay factories run last, after painters, overlays, menu and scroll bar
        // are in place.
        if (this.headerFactory != null)
            graphContainer.setContentComponent(this.headerFactory.create(graphContainer));
        if (this.overlayFactory != null)
            graphContainer.setOverlayComponent(this.overlayFactory.create(graphContainer));
        if (graphContainer == null) throw new IllegalStateException("Method must not return null");
        return graphContainer;
    }

    @FunctionalInterface
    public interface Factory2<ReturnType, RecordType> {
        ReturnType create(TimelineView<RecordType> param1GraphContainer);
    }
}
