/*
 * Builds a tree of counter groups and leaf counters from the counter definitions in each profiling
 * sample, and ties each leaf to a timeline chart with its legend panel. update() stores the sample
 * as the current snapshot and adds each definition that passes the filter, creating group nodes
 * along the definition's path. It then walks the tree to mark each leaf empty or not and to reset
 * group emptiness caches. Every chart is registered in recordSuppliers with a source that reads
 * that definition's records from a sample by id, and the emptiness check fetches records through
 * that registry. Visibility edits from the table apply to a whole subtree.
 */
package com.alvero.ak.counters;

import com.alvero.actions.ExportViewAction;
import com.alvero.chart.ChartModel;
import com.alvero.chart.SampleSource;
import com.alvero.chart.TimelineBuilder;
import com.alvero.chart.ValueUnit;
import com.alvero.ak.table.ElementTree;
import com.alvero.ui.FileChooserHelper;
import com.alvero.chart.CopyValuesAction;
import com.alvero.chart.SampleLabeler;
import com.alvero.chart.SampleTimelinePane;
import com.alvero.chart.Series;
import com.alvero.chart.ValueExtractor;
import com.alvero.ak.ae.format.ByteFormat;
import com.alvero.ak.ae.format.NanoFormat;
import com.alvero.ak.ae.format.CountFormat;
import com.alvero.ak.ae.format.PercentFormat;
import com.alvero.export.ExportSection;
import com.alvero.counters.CounterFunctions;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.di.AppComponent2;
import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.MemoryPoolCounterProto;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Tree model for the counter legend, where group nodes mirror definition paths and leaf nodes own
 * a chart; the Object-typed overrides at the end cast to LegendItem and delegate to the typed
 * methods.
 */
public final class CounterTreeProvider extends ElementTree {
  /**
   * Counter names for the per-definition leaves; each one is also appended to the definition path
   * to form the leaf's label and its export chart id.
   */
  @NotNull
  public static final String CALLS_PER_SECOND = "Calls per second";
  @NotNull
  public static final String averageCallDuration = "Average call duration";
  @NotNull
  public static final String committedMemory = "Committed memory";
  @NotNull
  public static final String usedMemory = "Used memory";
  @NotNull
  public static final String maxCallDuration = "Max call duration";
  @NotNull
  public static final String remainOpened = "Remain opened";
  @NotNull
  public static final String averageLifetime = "Average lifetime";
  @NotNull
  public static final String openPerSecond = "Open per second";

  /**
   * Supplies the thread pool, registry, event manager and host info that every chart's export
   * action needs.
   */
  @NotNull
  private final AppComponent2 session;
  /**
   * Stream handed to each CounterLabel so legend panels can show live values.
   */
  @NotNull
  private final Observable<ProfilingContext> samples;

  /**
   * Latest sample passed to update; cpuCountSupplier and the max-duration labeler read this field
   * when they run, so they see the current sample rather than the one present when the leaf was
   * built.
   */
  @NotNull
  private ProfilingContext snapshot = ProfilingContext.getInstance();

  /**
   * Hidden root; only its children are exposed as the table's root elements.
   */
  @NotNull
  private final CounterGroupNode rootNode = new CounterGroupNode("root");

  /**
   * Maps each chart to the SampleSource that extracts its records, and update looks the source up
   * again by chart through getSourceOf.
   */
  @NotNull
  private final ChartModel<ProfilingContext, CounterRecordProto> recordSuppliers = new ChartModel<>();

  /**
   * Defaults to accepting every definition.
   */
  @NotNull
  private Predicate<CounterDefinitionRecordProto> definitionFilter = MathUtils.alwaysTrue();

  /**
   * When true, memory pools get both a committed and a used leaf; when false, only used.
   */
  private boolean showCommitted = true;

  public CounterTreeProvider(@NotNull AppComponent2 session,
                             @NotNull Observable<ProfilingContext> samples) {
    super(LegendItem.EMPTY);
    this.session = session;
    this.samples = samples;
  }

  @NotNull
  public ChartModel<ProfilingContext, CounterRecordProto> getRecordSuppliers() {
    return recordSuppliers;
  }

  @NotNull
  public ProfilingContext getSnapshot() {
    return snapshot;
  }

  /**
   * Must run on each new sample before the tree is read, since the snapshot, the node set and the
   * leaf emptiness flags all come from here.
   */
  public void update(@NotNull ProfilingContext sample) {
    snapshot = sample;
    // All definitions are offered again on every call; addDefinition skips a guid already present
    // in its group, so repeats add no nodes.
    var definitions = sample.getSnapshots();
    for (int i = 0, n = definitions.getCount(); i < n; i++) {
      var definition = definitions.getDefinition(i);
      if (definitionFilter.test(definition)) {
        addDefinition(definition);
      }
    }

    // The walk includes the root; groups only drop their cached emptiness here, so they recompute
    // it from the leaf flags set in this same pass.
    forEachNode(rootNode, node -> {
      if (node instanceof CounterLeafNode ln) {
        var query = ln.getCounterRecords();
        var records = recordSuppliers.getSourceOf(query).supplySamples(sample);

        // A leaf is empty only if every series reports empty for these records; the first
        // non-empty series ends the loop.
        boolean empty = true;
        for (Series<CounterRecordProto> series : query.getSeries()) {
          if (!series.getEmptyCheck().isEmpty(records)) {
            empty = false;
            break;
          }
        }
        ln.setEmpty(empty);
      } else if (node instanceof CounterGroupNode gn) {
        gn.invalidateEmptyCache();
      }
    });
  }

  /**
   * Only consulted in update, so it affects definitions added afterwards; leaves already in the
   * tree stay.
   */
  public void setDefinitionFilter(@NotNull Predicate<CounterDefinitionRecordProto> definitionFilter) {
    this.definitionFilter = definitionFilter;
  }

  /**
   * Read when a memory pool definition is first added, so existing pool leaves keep their earlier
   * layout.
   */
  public void setShowCommitted(boolean showCommitted) {
    this.showCommitted = showCommitted;
  }

  /**
   * Places the definition's leaves under the group chain named by its path. For an absolute
   * counter with path [Process, CPU, Time], groups Process and CPU are used and the leaf is named
   * Time. A one-element path gives lastIndex 0, so the leaf goes straight under the root.
   */
  private void addDefinition(@NotNull CounterDefinitionRecordProto definition) {
    var pathList = definition.getPathList();
    var path = new ArrayList<String>(pathList.size());
    if (definition.hasCall() || definition.hasMemoryPool() || definition.hasResource()) {
      path.addAll(pathList);
    } else if (definition.hasAbsolute()) {
      // the last path element of an absolute counter is the counter itself, not a group
      int lastIndex = pathList.size() - 1;
      if (lastIndex > 0) {
        path.addAll(pathList.subList(0, lastIndex));
      }
    } else {
      // Any definition that is not a call, memory pool, resource or absolute counter throws here.
      throw new UnsupportedOsException(definition);
    }

    // Walks down from the root, reusing existing groups by name and creating missing ones.
    var groupNode = rootNode;
    for (var p : path) {
      groupNode = findOrCreateGroup(groupNode, p);
    }

    // Duplicate check by guid among this group's leaves only. Call, resource and memory pool
    // leaves all carry the definition's guid, so finding any one of them skips the whole
    // definition.
    String guid = definition.getGuid();
    for (var child : groupNode.getChildren()) {
      if (child instanceof CounterLeafNode ln) {
        if (ln.getGuid().equals(guid)) {
          return;
        }
      }
    }

    if (definition.hasCall()) {
      groupNode.getChildren().addAll(createCallCounters(definition));
    } else if (definition.hasMemoryPool()) {
      groupNode.getChildren().addAll(createMemoryPoolCounters(definition));
    } else if (definition.hasResource()) {
      groupNode.getChildren().addAll(createResourceCounters(definition));
    } else {
      groupNode.getChildren().add(createCounterNode(definition));
    }
  }

  /**
   * Builds a default timeline with one series, the given value unit and an export chart id derived
   * from chartId. It adds copy and export popup actions and returns the chart so the caller can
   * set its formatter.
   */
  @NotNull
  private SampleTimelinePane<CounterRecordProto> createCounterQuery(@NotNull ValueUnit valueType,
                                                                    @NotNull String chartId,
                                                                    @NotNull Series<CounterRecordProto> valueDefinition) {
    var chart = TimelineBuilder.createDefault()
        .build()
        .setMode(valueType)
        .setSeries(List.of(valueDefinition))
        .setChartId(ExportSection.chartId(chartId));
    FileChooserHelper.setPopupActions(chart.getComponent(),
        new CopyValuesAction(chart),
        new ExportViewAction(session.getThreadPool(), session.getRegistry(), session.getEventManager(),
            session.getHostInfo()));
    return chart;
  }

  /**
   * Three leaves share the definition's guid and record source: calls per second, average duration
   * and max duration. Only the average-duration panel gets a live label, and each chart is
   * registered in recordSuppliers before its leaf is added.
   */
  @NotNull
  private Collection<? extends LegendItem> createCallCounters(@NotNull CounterDefinitionRecordProto definition) {
    var counters = new ArrayList<LegendItem>(3);
    var guid = definition.getGuid();
    var recordSupplier = recordLookupFor(definition);

    String counterName = CALLS_PER_SECOND;
    String label = CounterFunctions.appendPath(definition, counterName);
    var panel = LegendPanel.create().withLabel(label);
    var series = callRateDefinition(counterName);
    var graph = createCounterQuery(ValueUnit.NUMBER_PER_SEC, label, series)
        .setFormatter(CountFormat.INSTANCE.withPerSecondSuffix());
    recordSuppliers.addSeries(graph, recordSupplier);
    counters.add(new CounterLeafNode(guid, counterName, panel, graph));

    counterName = averageCallDuration;
    label = CounterFunctions.appendPath(definition, counterName);
    panel = LegendPanel.create().withLabel(label)
        .withContent(CounterLabel.create(samples, recordSupplier, CounterFunctions.averageCallDurationFormatter()));
    series = averageDurationDefinition(counterName);
    graph = createCounterQuery(ValueUnit.NS, label, series).setFormatter(NanoFormat.INSTANCE);
    recordSuppliers.addSeries(graph, recordSupplier);
    counters.add(new CounterLeafNode(guid, counterName, panel, graph));

    counterName = maxCallDuration;
    label = CounterFunctions.appendPath(definition, counterName);
    panel = LegendPanel.create().withLabel(label);
    series = maxDurationDefinition(counterName);
    graph = createCounterQuery(ValueUnit.NS, label, series).setFormatter(NanoFormat.INSTANCE);
    recordSuppliers.addSeries(graph, recordSupplier);
    counters.add(new CounterLeafNode(guid, counterName, panel, graph));

    return counters;
  }

  /**
   * Three leaves for a resource definition, sharing guid and record source: handles still open,
   * average lifetime of closed handles, and opens per second.
   */
  @NotNull
  private Collection<? extends LegendItem> createResourceCounters(@NotNull CounterDefinitionRecordProto definition) {
    var counters = new ArrayList<LegendItem>(3);
    var guid = definition.getGuid();
    var recordSupplier = recordLookupFor(definition);

    String counterName = remainOpened;
    String label = CounterFunctions.appendPath(definition, counterName);
    var panel = LegendPanel.create().withLabel(label);
    var series = remainOpenedDefinition(counterName);
    var graph = createCounterQuery(ValueUnit.NUMBER, label, series).setFormatter(CountFormat.INSTANCE);
    recordSuppliers.addSeries(graph, recordSupplier);
    counters.add(new CounterLeafNode(guid, counterName, panel, graph));

    counterName = averageLifetime;
    label = CounterFunctions.appendPath(definition, counterName);
    panel = LegendPanel.create().withLabel(label);
    series = averageLifetimeDefinition(counterName);
    graph = createCounterQuery(ValueUnit.NS, label, series).setFormatter(NanoFormat.INSTANCE);
    recordSuppliers.addSeries(graph, recordSupplier);
    counters.add(new CounterLeafNode(guid, counterName, panel, graph));

    counterName = openPerSecond;
    label = CounterFunctions.appendPath(definition, counterName);
    panel = LegendPanel.create().withLabel(label);
    series = openPerSecondDefinition(counterName);
    graph = createCounterQuery(ValueUnit.NUMBER, label, series).setFormatter(CountFormat.INSTANCE.withPerSecondSuffix());
    recordSuppliers.addSeries(graph, recordSupplier);
    counters.add(new CounterLeafNode(guid, counterName, panel, graph));

    return counters;
  }

  /**
   * Reads the CPU count from whatever snapshot is current when the series asks, so percent values
   * follow the latest sample.
   */
  @NotNull
  private IntSupplier cpuCountSupplier() {
    return () -> snapshot.getCpuSamples().getCpuCount();
  }

  /**
   * The three CPU time guids get percent charts scaled by the CPU count, with a live usage label.
   * An absolute gauge is plotted as is, with its unit's formatter. A monotonic number or byte
   * counter is plotted per second with a total label, and a monotonic nanosecond counter uses a
   * clamped series. Any other metric type or unit throws. The leaf is named by the last path
   * element.
   */
  @NotNull
  private CounterLeafNode createCounterNode(@NotNull CounterDefinitionRecordProto definition) {
    String label = CounterFunctions.joinPath(definition);
    var panel = LegendPanel.create().withLabel(label);
    String guid = definition.getGuid();
    var recordSource = recordLookupFor(definition);

    SampleTimelinePane<CounterRecordProto> query;
    if ("alvero.cpu.process.total.ns".equals(guid)) {
      panel.withContent(CounterLabel.create(samples, recordSource, CounterFunctions.cpuUsageFormatter()));
      query = createCounterQuery(ValueUnit.PERCENT, label, CounterFunctions.percentSeries(definition, cpuCountSupplier()))
          .setFormatter(PercentFormat.INSTANCE);
    } else if ("alvero.cpu.process.kernel.ns".equals(guid)) {
      panel.withContent(CounterLabel.create(samples, recordSource, CounterFunctions.cpuUsageFormatter()));
      query = createCounterQuery(ValueUnit.PERCENT, label, CounterFunctions.percentSeries(definition, cpuCountSupplier()))
          .setFormatter(PercentFormat.INSTANCE)
          .setChartId(ExportSection.chartId(label));
    } else if ("alvero.cpu.system.total.ns".equals(guid)) {
      panel.withContent(CounterLabel.create(samples, recordSource, CounterFunctions.cpuUsageFormatter()));
      query = createCounterQuery(ValueUnit.PERCENT, label, CounterFunctions.percentSeries(definition, cpuCountSupplier()))
          .setFormatter(PercentFormat.INSTANCE)
          .setChartId(ExportSection.chartId(label));
    } else if (definition.hasAbsolute()) {
      var absoluteDefinition = definition.getAbsolute();
      var metricType = absoluteDefinition.getMetricType();
      var unitType = absoluteDefinition.getUnit();
      switch (metricType) {
        case METRIC_TYPE_GAUGE:
          query = createCounterQuery(CounterFunctions.unitTypeOf(unitType), label, CounterFunctions.absoluteSeries(definition))
              .setFormatter(CounterFunctions.formatterOf(unitType));
          break;
        case METRIC_TYPE_MONOTONIC:
          if (unitType == CounterUnit.COUNTER_UNIT_NUMBER || unitType == CounterUnit.COUNTER_UNIT_BYTE) {
            panel.withContent(CounterLabel.create(samples, recordSource, CounterFunctions.totalFormatter(definition)));
            var seriesType = CounterFunctions.unitTypeOf(unitType).perSecond();
            query = createCounterQuery(seriesType, label, CounterFunctions.scaledSeries(definition))
                .setFormatter(CounterFunctions.formatterOf(unitType).withPerSecondSuffix());
          } else if (unitType == CounterUnit.COUNTER_UNIT_NS) {
            query = createCounterQuery(ValueUnit.NS, label, CounterFunctions.clampedSeries(definition))
                .setFormatter(CounterFunctions.formatterOf(unitType));
          } else {
            throw new UnsupportedOsException(unitType);
          }
          break;
        default:
          throw new UnsupportedOsException(metricType);
      }
    } else {
      throw new UnsupportedOsException(definition);
    }

    recordSuppliers.addSeries(query, recordSource);
    return new CounterLeafNode(guid, CounterFunctions.getLastPathElement(definition), panel, query);
  }

  /**
   * One byte chart for a memory pool value chosen by function; the panel shows both the last value
   * and the pool limit for the definition id.
   */
  @NotNull
  private LegendItem createMemoryPoolCounter(@NotNull CounterDefinitionRecordProto definition,
                                             @NotNull String name,
                                             @NotNull ToLongFunction<MemoryPoolCounterProto> function) {
    var label = CounterFunctions.appendPath(definition, name);
    var recordSource = recordLookupFor(definition);
    var panel = LegendPanel.create()
        .withLabel(label)
        .withContent(CounterLabel.create(samples, recordSource, CounterFunctions.lastValueFormatter(function)))
        .withContent(CounterLabel.create(samples, recordSource, CounterFunctions.memoryPoolLimitFormatter(definition.getId())));
    var series = CounterFunctions.memoryPoolSeries(name, function);
    var graph = createCounterQuery(ValueUnit.BYTE, label, series).setFormatter(ByteFormat.INSTANCE);
    recordSuppliers.addSeries(graph, recordSource);
    return new CounterLeafNode(definition.getGuid(), name, panel, graph);
  }

  /**
   * Used memory is built first, but when showCommitted is true the committed leaf comes before it
   * in the returned list.
   */
  @NotNull
  private Collection<? extends LegendItem> createMemoryPoolCounters(@NotNull CounterDefinitionRecordProto definition) {
    var usedMemory = createMemoryPoolCounter(definition, CounterTreeProvider.usedMemory,
        MemoryPoolCounterProto::getUsed);
    return showCommitted
        ? List.of(createMemoryPoolCounter(definition, CounterTreeProvider.committedMemory,
            MemoryPoolCounterProto::getCommitted), usedMemory)
        : List.of(usedMemory);
  }

  /**
   * Linear search by name among group children; a leaf with the same name is not matched. A new
   * group is appended after the existing children.
   */
  @NotNull
  private CounterGroupNode findOrCreateGroup(@NotNull CounterGroupNode groupNode, @NotNull String name) {
    for (var child : groupNode.getChildren()) {
      if (child instanceof CounterGroupNode gn && gn.getName().equals(name)) {
        return gn;
      }
    }
    final var newGroupNode = new CounterGroupNode(name);
    groupNode.getChildren().add(newGroupNode);
    return newGroupNode;
  }

  @NotNull
  protected LegendItem[] getRootChildren2() {
    return rootNode.getChildren().toArray(LegendItem.EMPTY);
  }

  /**
   * Leaves have no children; any type other than group or leaf throws.
   */
  @NotNull
  protected LegendItem[] getChildrenOf(@NotNull LegendItem element) {
    if (element instanceof CounterGroupNode groupNode) {
      return groupNode.getChildren().toArray(LegendItem.EMPTY);
    } else if (element instanceof CounterLeafNode) {
      return LegendItem.EMPTY;
    } else {
      throw new UnsupportedOsException(element);
    }
  }

  /**
   * Captures the definition id, so each call reads that counter's records from the sample it is
   * given.
   */
  @NotNull
  private static SampleSource<ProfilingContext, CounterRecordProto> recordLookupFor(@NotNull CounterDefinitionRecordProto def) {
    return (s) -> s.getCounterSamples(def.getId());
  }

  /**
   * The extractor reads the cumulative call count, then the value is its rate, multiplied by 1000
   * and rounded. A record without a call counter is reported through Checks.reportFailure before
   * the count is read.
   */
  @NotNull
  private static Series<CounterRecordProto> callRateDefinition(@NotNull String name) {
    ValueExtractor extractor = (records, sampleIndex) -> {
      var record = records.getSample(sampleIndex);
      if (!record.hasCallCounter()) {
        Checks.reportFailure();
      }
      return record.getCallCounter().getCount();
    };
    return Series.create()
        .setName(name)
        .setValueFunction(extractor.rate().scaled(1000.0).rounded())
        .setEmptyCheck(CallCounterEmptiness.INSTANCE);
  }

  /**
   * Average duration comes from CounterFunctions.callDurationDelta, with the same call-counter
   * emptiness rule as the other call series.
   */
  @NotNull
  private static Series<CounterRecordProto> averageDurationDefinition(@NotNull String name) {
    return Series.create()
        .setName(name)
        .setValueFunction(CounterFunctions.callDurationDelta())
        .setEmptyCheck(CallCounterEmptiness.INSTANCE);
  }

  /**
   * Not static because the labeler reads snapshot; the point label resolves the max-call detail
   * string id through the current snapshot's string table.
   */
  @NotNull
  private Series<CounterRecordProto> maxDurationDefinition(@NotNull String name) {
    ValueExtractor extractor = (records, sampleIndex) -> {
      var record = records.getSample(sampleIndex);
      if (!record.hasCallCounter()) {
        Checks.reportFailure();
      }
      return record.getCallCounter().getMaxDurationNs();
    };
    SampleLabeler<CounterRecordProto> labeler = (records, sampleIndex) -> {
      var record = records.getSample(sampleIndex);
      int stringId = record.getCallCounter().getMaxCallDetailStrId();
      return snapshot.getStringTable().getString(stringId);
    };
    return Series.create()
        .setName(name)
        .setValueFunction(extractor)
        .setLabelFormatter(labeler)
        .setEmptyCheck(CallCounterEmptiness.INSTANCE);
  }

  /**
   * Open minus close, floored at zero: open 7 and close 5 give 2, while open 5 and close 7 give 0
   * rather than -2.
   */
  @NotNull
  private static Series<CounterRecordProto> remainOpenedDefinition(@NotNull String name) {
    ValueExtractor extractor = (records, sampleIndex) -> {
      var record = records.getSample(sampleIndex);
      if (!record.hasResourceCounter()) {
        Checks.reportFailure();
      }
      var counter = record.getResourceCounter();
      return Math.max(0L, counter.getOpenCount() - counter.getCloseCount());
    };
    return Series.create()
        .setName(name)
        .setValueFunction(extractor)
        .setEmptyCheck(ResourceCounterEmptyCheck.INSTANCE);
  }

  /**
   * Total age of closed handles in nanoseconds divided by the close count, so 2000 ns over 4
   * closes gives 500. A zero close count yields 0 instead of dividing by zero.
   */
  @NotNull
  private static Series<CounterRecordProto> averageLifetimeDefinition(@NotNull String name) {
    ValueExtractor extractor = (records, sampleIndex) -> {
      var record = records.getSample(sampleIndex);
      if (!record.hasResourceCounter()) {
        Checks.reportFailure();
      }
      var counter = record.getResourceCounter();
      long count = counter.getCloseCount();
      return count <= 0 ? 0 : CounterFunctions.toNanos(counter.getClosedSumAgeDuration()) / count;
    };
    return Series.create()
        .setName(name)
        .setValueFunction(extractor)
        .setEmptyCheck(ResourceCounterEmptyCheck.INSTANCE);
  }

  /**
   * Rate of the cumulative open count, multiplied by 1000 and rounded, in the same way as the call
   * rate.
   */
  @NotNull
  private static Series<CounterRecordProto> openPerSecondDefinition(@NotNull String name) {
    ValueExtractor extractor = (records, sampleIndex) -> {
      var record = records.getSample(sampleIndex);
      if (!record.hasResourceCounter()) {
        Checks.reportFailure();
      }
      return record.getResourceCounter().getOpenCount();
    };
    return Series.create()
        .setName(name)
        .setValueFunction(extractor.rate().scaled(1000.0).rounded())
        .setEmptyCheck(ResourceCounterEmptyCheck.INSTANCE);
  }

  /**
   * Only the first column is editable.
   */
  public boolean acceptsAtIndex(@NotNull LegendItem element, int columnIndex) {
    return columnIndex == 0;
  }

  /**
   * Pre-order recursion: the node itself is visited before its children, down through every nested
   * group.
   */
  private void forEachNode(@NotNull LegendItem node, @NotNull Consumer<LegendItem> action) {
    action.accept(node);
    if (node instanceof CounterGroupNode gn) {
      for (var child : gn.getChildren()) {
        forEachNode(child, action);
      }
    }
  }

  /**
   * The value is cast to Boolean and applied as visibility to the element and all its descendants;
   * the column index is ignored. fireInserted then notifies listeners for that element.
   */
  public void setNodeValue(@NotNull LegendItem element, int columnIndex, @NotNull Object value) {
    forEachNode(element, node -> node.setVisible((Boolean) value));
    fireInserted(element);
  }

  /**
   * Covers the root and every node, but unlike setNodeValue it fires no event.
   */
  public void setAllEnabled(boolean enabled) {
    forEachNode(rootNode, node -> node.setVisible(enabled));
  }

  /**
   * The table passes untyped elements; this cast assumes it only holds LegendItem nodes.
   */
  @Override
  public void setValue(@NotNull Object element, int columnIndex, @NotNull Object value) {
    setNodeValue((LegendItem) element, columnIndex, value);
  }

  @Override
  public boolean accepts(@NotNull Object element, int columnIndex) {
    return acceptsAtIndex((LegendItem) element, columnIndex);
  }

  @NotNull
  @Override
  protected Object[] getChildren(@NotNull Object o) {
    return getChildrenOf((LegendItem) o);
  }

  @NotNull
  @Override
  protected Object[] getRootElements() {
    return getRootChildren2();
  }
}
