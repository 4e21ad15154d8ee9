/*
 * Turns JFR periodic and allocation events into named gauge and counter metrics held in a
 * CounterRegistry, which finish exports into the session context. The constructor registers
 * collectors keyed by event type, and onEvent routes each event to the collectors for its type.
 * Gauges record every value at once. Counters keep a pending value that is recorded only when the
 * one-second interval has elapsed. Each collector binds to its event type on first use,
 * registering a definition or logging a single warning when the attribute can't be used.
 */
package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.CounterRegistry;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ag.log.Logger2;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.DataType;
import com.alvero.protocol.generated.MetricType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.openjdk.jmc.common.IDescribable;
import org.openjdk.jmc.common.item.IAccessorKey;
import org.openjdk.jmc.common.item.IAttribute;
import org.openjdk.jmc.common.item.IItem;
import org.openjdk.jmc.common.item.IType;
import org.openjdk.jmc.common.unit.ContentType;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.LinearKindOfQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

class MetricsRecorder implements EventHandler {
  @NotNull private static final String G1_HEAP_SUMMARY_EVENT = "jdk.G1HeapSummary";
  @NotNull private final CounterRegistry writer;
  @NotNull private final ProfilingSession session;
  /**
   * Start time at which the next counter flush is due; null until the first event arrives.
   */
  @Nullable private IQuantity nextSampleTime;
  @NotNull private final IQuantity interval;
  /**
   * Maps an event type identifier to the collectors it feeds; one type such as jdk.CPULoad feeds
   * several.
   */
  @NotNull private final HashMap<String, Collection<MetricCollector>> collectorsByEvent;
  /**
   * Only counters go here, since gauges record on every event and have nothing pending to flush.
   */
  @NotNull private final ArrayList<Flushable> periodicCollectors;

  public MetricsRecorder(@NotNull ProfilingSession session) {
    writer = new CounterRegistry();
    interval = UnitLookup.SECOND.quantity(1);
    collectorsByEvent = new HashMap<>();
    periodicCollectors = new ArrayList<>();
    this.session = session;

    // Initialize collectors
    java.util.function.Function<IQuantity, IQuantity> percentTransform =
        quantity -> quantity.multiply(100);
    addGauge("jdk.CPULoad", JdkAttributes.JVM_USER, DataType.DATA_TYPE_DOUBLE, "cpu")
        .setTransform(percentTransform);
    addGauge("jdk.CPULoad", JdkAttributes.JVM_SYSTEM, DataType.DATA_TYPE_DOUBLE, "cpu")
        .setTransform(percentTransform);
    addGauge("jdk.CPULoad", JdkAttributes.MACHINE_TOTAL, DataType.DATA_TYPE_DOUBLE, "cpu")
        .setTransform(percentTransform);

    addCounter(
        "jdk.ExceptionStatistics",
        JdkAttributes.EXCEPTION_THROWABLES_COUNT,
        DataType.DATA_TYPE_LONG,
        "exceptions");

    addGauge("jdk.GCHeapSummary", JdkAttributes.HEAP_USED, DataType.DATA_TYPE_LONG, "memory");
    addGauge(
        "jdk.GCHeapSummary", JdkAttributes.GC_HEAPSPACE_COMMITTED, DataType.DATA_TYPE_LONG,
        "memory");

    // Calls without tags pass an empty array, which becomes an empty tag list in the definition.
    addGauge("jdk.MetaspaceSummary", JdkAttributes.GC_METASPACE_USED, DataType.DATA_TYPE_LONG);
    addGauge(
        "jdk.MetaspaceSummary", JdkAttributes.GC_METASPACE_COMMITTED, DataType.DATA_TYPE_LONG);

    // Attributes may be named by identifier string; it must equal an accessor key identifier of
    // the event type exactly, or bind warns and the metric stays unrecorded.
    addGauge(G1_HEAP_SUMMARY_EVENT, "edenTotalSize", DataType.DATA_TYPE_LONG);
    addGauge(G1_HEAP_SUMMARY_EVENT, "edenUsedSize", DataType.DATA_TYPE_LONG);
    addGauge(G1_HEAP_SUMMARY_EVENT, "survivorUsedSize", DataType.DATA_TYPE_LONG);

    addGauge("jdk.PSHeapSummary", "edenSpace:size", DataType.DATA_TYPE_LONG);
    addGauge("jdk.PSHeapSummary", "edenSpace:used", DataType.DATA_TYPE_LONG);
    addGauge("jdk.PSHeapSummary", "fromSpace:size", DataType.DATA_TYPE_LONG);
    addGauge("jdk.PSHeapSummary", "fromSpace:used", DataType.DATA_TYPE_LONG);
    addGauge("jdk.PSHeapSummary", "oldObjectSpace:size", DataType.DATA_TYPE_LONG);
    addGauge("jdk.PSHeapSummary", "oldObjectSpace:used", DataType.DATA_TYPE_LONG);
    addGauge("jdk.PSHeapSummary", "toSpace:size", DataType.DATA_TYPE_LONG);
    addGauge("jdk.PSHeapSummary", "toSpace:used", DataType.DATA_TYPE_LONG);

    addCounter(
        "jdk.ClassLoadingStatistics",
        JdkAttributes.CLASSLOADER_LOADED_COUNT,
        DataType.DATA_TYPE_LONG);
    addCounter(
        "jdk.ClassLoadingStatistics",
        JdkAttributes.CLASSLOADER_UNLOADED_COUNT,
        DataType.DATA_TYPE_LONG);

    // Allocation counters sum every event's size and keep summing across flushes, so they report a
    // running byte total. setDescription here replaces the description bind would take from the
    // attribute.
    addCounter(
            "jdk.ObjectAllocationSample",
            JdkAttributes.SAMPLE_WEIGHT,
            DataType.DATA_TYPE_LONG,
            "memory",
            "allocations")
        .enableAccumulation()
        .setDescription("Allocated Bytes");
    addCounter(
            "jdk.ObjectAllocationInNewTLAB",
            JdkAttributes.ALLOCATION_SIZE,
            DataType.DATA_TYPE_LONG,
            "memory",
            "allocations")
        .enableAccumulation();
    addCounter(
            "jdk.ObjectAllocationOutsideTLAB",
            JdkAttributes.ALLOCATION_SIZE,
            DataType.DATA_TYPE_LONG,
            "memory",
            "allocations")
        .enableAccumulation();

    addGauge("jdk.JavaThreadStatistics", "activeCount", DataType.DATA_TYPE_LONG, "threads");
    addGauge("jdk.JavaThreadStatistics", "daemonCount", DataType.DATA_TYPE_LONG, "threads");
  }

  @NotNull
  GaugeCollector addGauge(
      @NotNull String eventName,
      @NotNull IAttribute<IQuantity> attribute,
      @NotNull DataType dataType,
      @NotNull String... tags) {
    // Delegates with the attribute's identifier, so both overloads name and key the collector the
    // same way.
    GaugeCollector collector =
        addGauge(eventName, attribute.getIdentifier(), dataType, tags);
    return collector;
  }

  @NotNull
  GaugeCollector addGauge(
      @NotNull String eventName,
      @NotNull String attribute,
      @NotNull DataType dataType,
      @NotNull String... tags) {
    GaugeCollector collector = new GaugeCollector(eventName, attribute, dataType, tags);
    collectorsByEvent.computeIfAbsent(eventName, k -> new ArrayList<>()).add(collector);
    return collector;
  }

  @NotNull
  CounterCollector addCounter(
      @NotNull String eventName,
      @NotNull IAttribute<IQuantity> attribute,
      @NotNull DataType dataType,
      @NotNull String... tags) {
    CounterCollector collector =
        new CounterCollector(eventName, attribute.getIdentifier(), dataType, tags);
    // A counter goes into both the event map and the flush list; without the second, it would
    // collect values but never record them.
    collectorsByEvent.computeIfAbsent(eventName, k -> new ArrayList<>()).add(collector);
    periodicCollectors.add(collector);
    return collector;
  }

  private void writeSample(@NotNull JfrEvent event) {
    // Stores the event's start, as epoch milliseconds, in the registry under the id the session's
    // counters assign to this event.
    long timestamp = event.getStartTime().clampedLongValueIn(UnitLookup.EPOCH_MS);
    long counterId = session.getCounters().timestampOf(event);
    writer.setTimestamps(counterId, timestamp);
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    // Counters are flushed at most once per interval
    if (nextSampleTime == null) {
      // The first event only arms the timer, so no flush happens before one interval has passed.
      nextSampleTime = event.getStartTime().add(interval);
    } else if (nextSampleTime.compareTo(event.getStartTime()) <= 0) {
      // Runs once an event starts at or after nextSampleTime. With a first event at 10.0 s the
      // flush is due at 11.0 s, and an event at 11.2 s flushes. Counters are flushed before this
      // event's own values are added, so those values wait for the next flush.
      writeSample(event);
      periodicCollectors.forEach(Flushable::flush);
      // Re-arming from this event's time, 12.2 s in the example, rather than from the old due time
      // means a long gap between events yields one flush, not several.
      nextSampleTime = event.getStartTime().add(interval);
    }

    Collection<MetricCollector> collectors = collectorsByEvent.get(event.getType().getIdentifier());
    // Event types with no collectors stop here, though they may still have triggered the flush
    // above.
    if (collectors == null) return;

    writeSample(event);
    for (MetricCollector metric : collectors) {
      metric.accept(event);
    }
  }

  @Override
  public void finish() {
    writer.exportTo(session.getContext());
  }

  /**
   * Holds the shared binding and recording logic; subclasses decide only what addValue does with
   * each converted value.
   */
  private abstract class MetricCollector {
    @NotNull private final String attributeName;
    @NotNull private final MetricType metricType;
    @NotNull final DataType dataType;
    @NotNull private CounterUnit unit;
    @NotNull private final String metricName;
    @NotNull private String description;
    @NotNull private final String[] tags;
    /**
     * Caches the bind outcome: null before the first event, then TRUE or FALSE for good, so a bad
     * attribute is warned about once.
     */
    @Nullable Boolean matched;
    @Nullable IAccessorKey<?> accessorKey;
    @NotNull private Function<IQuantity, IQuantity> transform;

    private MetricCollector(
        @NotNull String eventName,
        @NotNull String attributeName,
        @NotNull MetricType metricType,
        @NotNull DataType dataType,
        @NotNull String... tags) {
      unit = CounterUnit.COUNTER_UNIT_NUMBER;
      this.attributeName = attributeName;
      this.metricType = metricType;
      this.dataType = dataType;
      // For example, "jdk.G1HeapSummary" and "edenUsedSize" give "jdk.G1HeapSummary.edenUsedSize";
      // this name ties the definition to every recorded value.
      this.metricName = eventName + "." + attributeName;
      description = "";
      transform = Function.identity();
      this.tags = tags;
    }

    void setTransform(@NotNull Function<IQuantity, IQuantity> transform) {
      this.transform = transform;
    }

    private void accept(@NotNull JfrEvent event) {
      // A collector whose attribute was not found or had an unsupported content type records
      // nothing.
      if (!bind(event.getType())) return;

      // bind has set accessorKey whenever it returns true; an event without a value for it
      // contributes nothing.
      IQuantity value = (IQuantity) event.getValue(Preconditions2.requireNonNull(accessorKey));
      if (value == null) return;

      // Memory values are converted to bytes to match the BYTE unit in the definition, and only
      // then is the transform applied.
      if (unit == CounterUnit.COUNTER_UNIT_BYTE) value = value.in(UnitLookup.BYTE);
      addValue(transform.apply(value));
    }

    final void record(@NotNull IQuantity value) {
      // The data type fixed at registration picks the registry call: DATA_TYPE_DOUBLE keeps the
      // fraction, and every other type goes through longValue.
      if (dataType == DataType.DATA_TYPE_DOUBLE) {
        writer.recordDouble(metricName, value.doubleValue());
      } else {
        writer.recordLong(metricName, value.longValue());
      }
    }

    abstract void addValue(@NotNull IQuantity value);

    private boolean bind(@NotNull IType<IItem> type) {
      if (matched != null) return matched;
      // Set to FALSE before scanning, so every early return below leaves a settled result.
      matched = Boolean.FALSE;
      for (Map.Entry<IAccessorKey<?>, ? extends IDescribable> attr :
          type.getAccessorKeys().entrySet()) {
        IAccessorKey<?> key = attr.getKey();
        // If several keys share the identifier, the last one scanned wins.
        if (attributeName.equals(key.getIdentifier())) {
          accessorKey = key;
          // A description given through setDescription is kept; otherwise the attribute's display
          // name fills it.
          if (description.isEmpty()) {
            description = attr.getValue().getName();
          }
        }
      }
      if (accessorKey == null) {
        reportMissing(type);
        return false;
      }

      // Memory becomes BYTE, a linear quantity whose default unit is percent becomes PERCENT,
      // other linear quantities keep NUMBER, and any other content type is rejected like a missing
      // attribute.
      ContentType<?> contentType = accessorKey.getContentType();
      if (contentType.equals(UnitLookup.MEMORY)) {
        unit = CounterUnit.COUNTER_UNIT_BYTE;
      } else if (contentType instanceof LinearKindOfQuantity) {
        LinearKindOfQuantity quantityType = (LinearKindOfQuantity) contentType;
        if (quantityType.getDefaultUnit().equals(UnitLookup.PERCENT)) {
          unit = CounterUnit.COUNTER_UNIT_PERCENT;
        }
      } else {
        reportMissing(type);
        return false;
      }

      // Registered once, on the first successful bind, with the event type's display name and the
      // final unit.
      writer.addDefinition(
          metricName, List.of(tags), metricType, unit, dataType, type.getName(), description);
      matched = Boolean.TRUE;
      return true;
    }

    private void reportMissing(@NotNull IType<IItem> type) {
      // Lists each attribute of the type with its identifier, display name and content type, so a
      // wrong name can be matched to a real one.
      StringBuilder keys = new StringBuilder();
      for (Map.Entry<IAccessorKey<?>, ? extends IDescribable> attr :
          type.getAccessorKeys().entrySet()) {
        IAccessorKey<?> key = attr.getKey();
        keys.append("\n  ");
        keys.append(key.getIdentifier());
        keys.append(" (").append(attr.getValue().getName()).append(")");
        keys.append(" -> ");
        keys.append(key.getContentType());
      }
      Logger2.warn(
          "Quantity attribute \""
              + attributeName
              + "\" not found in event type \""
              + type.getIdentifier()
              + "\" . Found attributes: "
              + keys);
    }

    public void setDescription(@NotNull String description) {
      this.description = description;
    }
  }

  private interface Flushable {
    void flush();
  }

  private class GaugeCollector extends MetricCollector {
    private GaugeCollector(
        @NotNull String eventName,
        @NotNull String attribute,
        @NotNull DataType dataType,
        @NotNull String... tags) {
      super(eventName, attribute, MetricType.METRIC_TYPE_GAUGE, dataType, tags);
    }

    @Override
    void addValue(@NotNull IQuantity value) {
      record(value);
    }
  }

  private class CounterCollector extends MetricCollector implements Flushable {
    /**
     * Value waiting for the next flush; it stays null until the first value arrives, so a counter
     * that never saw data records nothing.
     */
    @Nullable private IQuantity pendingValue;
    private boolean accumulating;

    private CounterCollector(
        @NotNull String eventName,
        @NotNull String attribute,
        @NotNull DataType dataType,
        @NotNull String... tags) {
      super(eventName, attribute, MetricType.METRIC_TYPE_MONOTONIC, dataType, tags);
    }

    @NotNull
    public CounterCollector enableAccumulation() {
      accumulating = true;
      return this;
    }

    @Override
    void addValue(@NotNull IQuantity value) {
      if (accumulating) {
        // With accumulation the pending value is a running sum that flush does not reset: sizes
        // 100 and 50 give 150, and a later 30 gives 180.
        this.pendingValue = pendingValue != null ? pendingValue.add(value) : value;
      } else {
        // Otherwise each value overwrites the last, so only the latest value before a flush is
        // recorded.
        this.pendingValue = value;
      }
    }

    @Override
    public void flush() {
      // Records the pending value at every flush even if no new event arrived, so a counter
      // repeats its last value each interval.
      if (pendingValue != null) record(pendingValue);
    }
  }
}
