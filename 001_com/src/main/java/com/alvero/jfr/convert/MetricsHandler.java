/*
 * Converts chosen numeric attributes of JFR events into named time series in a CounterRegistry,
 * which finish writes into the profiling context state. The constructor registers gauges and
 * counters per event id. onEvent looks up the metrics for each event's type, stamps the registry
 * with that event's times and lets each metric read its attribute. Gauges emit every value at
 * once, while counters keep their latest or summed value and emit it only on a flush, which
 * happens about once per second of event start time. Each metric binds to its attribute lazily on
 * the first event of its type and registers itself in the registry at that point.
 */
package com.alvero.jfr.convert;

import com.alvero.graph.CounterRegistry;
import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.DataType;
import com.alvero.protocol.generated.MetricType;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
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

class MetricsHandler implements EventSink {

  /**
   * Receives every counter definition, sample and timestamp; it reaches the context state only in
   * finish.
   */
  @NotNull
  private final CounterRegistry store = new CounterRegistry();
  @NotNull
  private final ProfilingContext context;
  @NotNull
  private final RecordingSession support;
  /**
   * Despite its name, this holds the next flush deadline, an event start time plus one second; it
   * is null until the first event.
   */
  @Nullable
  private IQuantity lastFlushTime;
  @NotNull
  private final IQuantity flushInterval = UnitLookup.SECOND.quantity(1);
  @NotNull
  private static final String G1_HEAP_EVENT = "jdk.G1HeapSummary";
  /**
   * Several metrics can share one event id, e.g. the three gauges on jdk.CPULoad.
   */
  @NotNull
  private final HashMap<String, Collection<Metric>> metricsByEvent = new HashMap<>();
  /**
   * Holds only counters, since gauges emit on every sample and have nothing to flush.
   */
  @NotNull
  private final ArrayList<Flushable> flushables = new ArrayList<>();

  public MetricsHandler(@NotNull ProfilingContext context, @NotNull RecordingSession support) {
    this.context = context;
    this.support = support;
    // Scales the CPU load values by 100, so a value of 0.25 becomes 25.
    Function<IQuantity, IQuantity> percent = value -> value.multiply(100);
    final String CPU_NAT_METRIC = "cpu";
    addGauge("jdk.CPULoad", JdkAttributes.JVM_USER, DataType.DATA_TYPE_DOUBLE, CPU_NAT_METRIC)
        .setTransform(percent);
    addGauge("jdk.CPULoad", JdkAttributes.JVM_SYSTEM, DataType.DATA_TYPE_DOUBLE, CPU_NAT_METRIC)
        .setTransform(percent);
    addGauge("jdk.CPULoad", JdkAttributes.MACHINE_TOTAL, DataType.DATA_TYPE_DOUBLE, CPU_NAT_METRIC)
        .setTransform(percent);

    addCounter("jdk.ExceptionStatistics", JdkAttributes.EXCEPTION_THROWABLES_COUNT,
        DataType.DATA_TYPE_LONG);

    final String MEMORY_NAT_METRIC = "memory";
    addGauge("jdk.GCHeapSummary", JdkAttributes.HEAP_USED, DataType.DATA_TYPE_LONG,
        MEMORY_NAT_METRIC);
    addGauge("jdk.GCHeapSummary", JdkAttributes.GC_HEAPSPACE_COMMITTED,
        DataType.DATA_TYPE_LONG, MEMORY_NAT_METRIC);
    addGauge("jdk.MetaspaceSummary", JdkAttributes.GC_METASPACE_USED, DataType.DATA_TYPE_LONG);
    addGauge("jdk.MetaspaceSummary", JdkAttributes.GC_METASPACE_COMMITTED, DataType.DATA_TYPE_LONG);

    // Names given as plain strings are matched verbatim against the event's accessor key
    // identifiers, including the colon-separated ones below.
    addGauge(G1_HEAP_EVENT, "edenTotalSize", DataType.DATA_TYPE_LONG);
    addGauge(G1_HEAP_EVENT, "edenUsedSize", DataType.DATA_TYPE_LONG);
    addGauge(G1_HEAP_EVENT, "survivorUsedSize", DataType.DATA_TYPE_LONG);

    String psHeapEvent = "jdk.PSHeapSummary";
    addGauge(psHeapEvent, "edenSpace:size", DataType.DATA_TYPE_LONG);
    addGauge(psHeapEvent, "edenSpace:used", DataType.DATA_TYPE_LONG);
    addGauge(psHeapEvent, "fromSpace:size", DataType.DATA_TYPE_LONG);
    addGauge(psHeapEvent, "fromSpace:used", DataType.DATA_TYPE_LONG);
    addGauge(psHeapEvent, "oldObjectSpace:size", DataType.DATA_TYPE_LONG);
    addGauge(psHeapEvent, "oldObjectSpace:used", DataType.DATA_TYPE_LONG);
    addGauge(psHeapEvent, "toSpace:size", DataType.DATA_TYPE_LONG);
    addGauge(psHeapEvent, "toSpace:used", DataType.DATA_TYPE_LONG);

    addCounter("jdk.ClassLoadingStatistics", JdkAttributes.CLASSLOADER_LOADED_COUNT,
        DataType.DATA_TYPE_LONG);
    addCounter("jdk.ClassLoadingStatistics", JdkAttributes.CLASSLOADER_UNLOADED_COUNT,
        DataType.DATA_TYPE_LONG);

    // With accumulation the sum is never cleared on flush, so each flush emits the running total
    // since the start, e.g. samples of 100 and then 50 bytes yield 100 at one flush and 150 at the
    // next.
    addCounter("jdk.ObjectAllocationSample", JdkAttributes.SAMPLE_WEIGHT, DataType.DATA_TYPE_LONG,
        MEMORY_NAT_METRIC).enableAccumulation().setLabel("Allocated Bytes");
    addCounter("jdk.ObjectAllocationInNewTLAB", JdkAttributes.ALLOCATION_SIZE,
        DataType.DATA_TYPE_LONG, MEMORY_NAT_METRIC).enableAccumulation();
    addCounter("jdk.ObjectAllocationOutsideTLAB", JdkAttributes.ALLOCATION_SIZE,
        DataType.DATA_TYPE_LONG, MEMORY_NAT_METRIC).enableAccumulation();

    addGauge("jdk.JavaThreadStatistics", "activeCount", DataType.DATA_TYPE_LONG);
    addGauge("jdk.JavaThreadStatistics", "daemonCount", DataType.DATA_TYPE_LONG);
  }

  @NotNull
  GaugeMetric addGauge(@NotNull String eventId, @NotNull IAttribute<IQuantity> attribute,
      @NotNull DataType dataType, @NotNull String... tags) {
    // Delegates using the attribute's identifier as the name to look up at bind time.
    return addGauge(eventId, attribute.getIdentifier(), dataType, tags);
  }

  @NotNull
  GaugeMetric addGauge(@NotNull String eventId, @NotNull String name, @NotNull DataType dataType,
      @NotNull String... tags) {
    GaugeMetric metric = new GaugeMetric(eventId, name, dataType, tags);
    // computeIfAbsent lets a second metric for the same event id append to the existing list.
    metricsByEvent.computeIfAbsent(eventId, key -> new ArrayList<>()).add(metric);
    return metric;
  }

  @NotNull
  CounterMetric addCounter(@NotNull String eventId, @NotNull IAttribute<IQuantity> attribute,
      @NotNull DataType dataType, @NotNull String... tags) {
    CounterMetric metric = new CounterMetric(eventId, attribute.getIdentifier(), dataType, tags);
    metricsByEvent.computeIfAbsent(eventId, key -> new ArrayList<>()).add(metric);
    // Counters are also kept in flushables so onEvent can emit their pending values on each flush.
    flushables.add(metric);
    return metric;
  }

  private abstract class Metric {
    @NotNull
    private final String name;
    @NotNull
    private final MetricType metricType;
    @NotNull
    final DataType dataType;
    @NotNull
    private CounterUnit unit = CounterUnit.COUNTER_UNIT_NUMBER;
    @NotNull
    private final String fullName;
    @NotNull
    private String label;
    @NotNull
    private final String[] tags;
    /**
     * Three states: null before the first event of its type, then true or false for good once
     * bindType has run.
     */
    @Nullable
    Boolean applicable;
    @Nullable
    IAccessorKey<?> accessorKey;
    @NotNull
    private Function<IQuantity, IQuantity> transform;

    private Metric(@NotNull String eventId, @NotNull String name, @NotNull MetricType metricType,
        @NotNull DataType dataType, @NotNull String... tags) {
      this.name = name;
      this.metricType = metricType;
      this.dataType = dataType;
      // The registry key joins event id and attribute name, e.g. "jdk.G1HeapSummary.edenUsedSize".
      this.fullName = eventId + "." + name;
      label = "";
      this.transform = Function.identity();
      this.tags = tags;
    }

    void setTransform(@NotNull Function<IQuantity, IQuantity> transform) {
      this.transform = transform;
    }

    /**
     * Binds on first use, reads the attribute, normalises memory values to bytes, applies the
     * transform, then lets the subclass decide whether to emit now or hold the value.
     */
    private void onSample(@NotNull JfrEvent event) {
      IType<IItem> type = event.getType();
      boolean applicable = bindType(type);
      if (!applicable) return;
      if (accessorKey == null) Checks.ensureInitialized();
      IQuantity quantity = (IQuantity) event.getValue(accessorKey);
      if (quantity == null) return;

      // Converting memory quantities to bytes makes longValue give bytes, e.g. 2 KiB becomes 2048.
      if (unit == CounterUnit.COUNTER_UNIT_BYTE) quantity = quantity.in(UnitLookup.BYTE);
      quantity = transform.apply(quantity);
      accept(quantity);
    }

    final void emit(@NotNull IQuantity quantity) {
      if (dataType == DataType.DATA_TYPE_DOUBLE) {
        store.addDoubleSample(fullName, quantity.doubleValue());
      } else {
        store.addLongSample(fullName, quantity.longValue());
      }
    }

    abstract void accept(@NotNull IQuantity value);

    private boolean bindType(@NotNull IType<IItem> type) {
      // Setting false before the scan means a failed bind stays failed and its error is logged
      // only once per metric.
      if (applicable != null) return applicable;
      applicable = false;

      Map<IAccessorKey<?>, ? extends IDescribable> keys = type.getAccessorKeys();
      // If several keys match, the last one wins, while the label comes from the first match
      // unless setLabel already gave one, as with "Allocated Bytes".
      for (Map.Entry<IAccessorKey<?>, ? extends IDescribable> entry : keys.entrySet()) {
        IAccessorKey<?> key = entry.getKey();
        if (name.equals(key.getIdentifier())) {
          accessorKey = key;
          if (label.isEmpty()) {
            label = entry.getValue().getName();
          }
        }
      }
      if (accessorKey == null) {
        reportMissingAttribute(type);
        return false;
      }
      ContentType keyUnit = accessorKey.getContentType();

      // Memory maps to bytes, and a linear kind whose default unit is percent maps to percent.
      // Other linear kinds keep the number unit, and any non-linear content type is rejected with
      // the same error log.
      if (keyUnit.equals(UnitLookup.MEMORY)) {
        unit = CounterUnit.COUNTER_UNIT_BYTE;
      } else if (keyUnit instanceof LinearKindOfQuantity) {
        var quantityKey = (LinearKindOfQuantity) keyUnit;
        if (quantityKey.getDefaultUnit().equals(UnitLookup.PERCENT)) {
          unit = CounterUnit.COUNTER_UNIT_PERCENT;
        }
      } else {
        reportMissingAttribute(type);
        return false;
      }

      // Registration waits until the unit is settled, so the registry records the final unit
      // exactly once.
      store.addCounter(fullName, List.of(tags), metricType, unit, dataType, type.getName(), label);
      applicable = true;
      return true;
    }

    /**
     * The log lists every available identifier with its display name and content type next to the
     * name that was expected.
     */
    private void reportMissingAttribute(@NotNull IType<IItem> type) {
      StringBuilder foundAttributes = new StringBuilder();
      Map<IAccessorKey<?>, ? extends IDescribable> keys1 = type.getAccessorKeys();
      for (Map.Entry<IAccessorKey<?>, ? extends IDescribable> entry : keys1.entrySet()) {
        IAccessorKey<?> key2 = entry.getKey();
        foundAttributes.append("\n  ");
        foundAttributes.append(key2.getIdentifier());
        foundAttributes.append(" (")
                       .append(entry.getValue().getName())
                       .append(")");
        foundAttributes.append(" -> ");
        foundAttributes.append(key2.getContentType());
      }
      Log.error("Quantity attribute \"" + name + "\" not found in event type \"" +
                type.getIdentifier() +
                "\" . Found attributes: " + foundAttributes);
    }

    public void setLabel(@NotNull String label) {
      this.label = label;
    }
  }

  private class CounterMetric extends Metric implements Flushable {
    @Nullable
    private IQuantity sum;
    private boolean accumulating;

    private CounterMetric(@NotNull String eventId, @NotNull String name, @NotNull DataType dataType,
        @NotNull String... tags) {
      super(eventId, name, MetricType.METRIC_TYPE_MONOTONIC, dataType, tags);
    }

    @NotNull
    public CounterMetric enableAccumulation() {
      accumulating = true;
      return this;
    }

    /**
     * Without accumulation only the last value seen before a flush is emitted; earlier values in
     * the same interval are dropped.
     */
    @Override
    void accept(@NotNull IQuantity quantity) {
      if (accumulating) {
        sum = sum != null ? sum.add(quantity) : quantity;
      } else {
        sum = quantity;
      }
    }

    @Override
    public void flush() {
      // Nothing is emitted for a counter that has not yet received a value.
      if (sum != null) emit(sum);
    }
  }

  private interface Flushable {
    void flush();
  }

  private class GaugeMetric extends Metric {

    private GaugeMetric(@NotNull String eventId, @NotNull String name,
        @NotNull DataType dataType, @NotNull String... tags) {
      super(eventId, name, MetricType.METRIC_TYPE_GAUGE, dataType, tags);
    }

    @Override
    void accept(@NotNull IQuantity quantity) {
      emit(quantity);
    }
  }

  /**
   * Sets the registry's timestamps to this event's uptime in milliseconds, from the session clock,
   * and its wall-clock start in epoch milliseconds.
   */
  private void recordSampleTime(@NotNull JfrEvent event) {
    IQuantity startTime = event.getStartTime();
    long startEpoch = startTime.clampedLongValueIn(UnitLookup.EPOCH_MS);
    long uptime = support.getTime(event).clampedLongValueIn(UnitLookup.MILLISECOND);
    store.setTimestamps(uptime, startEpoch);
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    // The first event only arms the deadline. Later, the first event starting at or after it
    // triggers one flush, and the deadline moves to that event plus one second. For example, a
    // first event at 0 s sets 1 s, and an event at 3.4 s flushes once and sets 4.4 s.
    if (lastFlushTime == null) {
      lastFlushTime = event.getStartTime().add(flushInterval);
    } else if (lastFlushTime.compareTo(event.getStartTime()) <= 0) {
      // We implicitly assume these entries are events received in order.
      recordSampleTime(event);
      // The flush runs before this event's own values are accepted, so they wait for the next
      // flush.
      flushables.forEach(Flushable::flush);
      lastFlushTime = event.getStartTime().add(flushInterval);
    }

    Collection<Metric> metrics = metricsByEvent.get(event.getType().getIdentifier());
    if (metrics == null) return;
    // Restamps the registry with this event's times after any flush, before its metrics sample.
    recordSampleTime(event);
    for (Metric metric : metrics) {
      metric.onSample(event);
    }
  }

  @Override
  public void finish() {
    // Copies everything the registry collected into the context state.
    store.writeTo(context.getState());
  }
}
