/*
 * Aggregates JFR allocation events into per-thread, per-allocation-site memory records and marks
 * the recording as heap-sampling mode. onEvent reads the byte quantity that fits the event kind
 * and encodes the site and class into an id through the session's stack trace encoder. It then
 * maps the thread and site to a slot in the profiling context's state and adds to that slot's
 * record, while tracking the first and last event time. finish writes that time window and the
 * allocation mode, and writes nothing if no event got through.
 */
package com.alvero.jfr.convert;

import com.alvero.graph.MemorySpan;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotData;
import com.alvero.protocol.generated.AllocInfoTableProto;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

final class AllocationHandler implements EventSink {

  @NotNull
  private final ProfilingContext context;
  @NotNull
  private final RecordingSession support;
  @Nullable
  private IQuantity startTime;
  @Nullable
  private IQuantity endTime;

  public AllocationHandler(@NotNull ProfilingContext context, @NotNull RecordingSession support) {
    this.context = context;
    this.support = support;
  }

  @Override
  public void finish() {
    // Both bounds are first set by the same accepted event, so a null here means no allocation
    // event reached the end of onEvent.
    if (startTime == null || endTime == null) return;
    long startNs = startTime.clampedLongValueIn(UnitLookup.NANOSECOND);
    long endNs = endTime.clampedLongValueIn(UnitLookup.NANOSECOND);
    context.getAllocInfoTable().setAllocInfo(AllocInfoTableProto.newBuilder()
        .setAllocationProfilingStartNs(startNs)
        .setAllocationProfilingEndNs(endNs)
        .build()
    );
    support.writeProfilingMode(ProfilingModeTableProto
        .newBuilder()
        .setAllocMode(AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING));
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    IQuantity relevantQty;
    // TLAB events carry the allocation size in bytes, while the sampled event carries a weight, so
    // each kind reads a different attribute; any other event type is ignored.
    switch (event.getType().getIdentifier()) {
      case "jdk.ObjectAllocationInNewTLAB":
      case "jdk.ObjectAllocationOutsideTLAB":
        relevantQty = event.getAttributeValue(JdkAttributes.ALLOCATION_SIZE);
        break;
      case "jdk.ObjectAllocationSample":
        relevantQty = event.getAttributeValue(JdkAttributes.SAMPLE_WEIGHT);
        break;
      default:
        return;
    }
    IMCThread jfrThread = event.getThread();
    String className = event.getAttributeValue(JdkAttributes.OBJECT_CLASS_FULLNAME);
    if (jfrThread == null || className == null || relevantQty == null) return;

    int allocationId = support.getStackTraceEncoder().encodeAllocation(event, className);
    // An id of 0 from the encoder is treated as no usable allocation site.
    if (allocationId == 0) return;
    int threadId = support.getThreadTable().indexOf(jfrThread);
    SnapshotData snapshot = context.getState();
    // The (thread, site) pair resolves to an index in the allocation table, so repeat events from
    // one thread at one site land on the same record.
    int recordIndex = snapshot.getCounterDelta(threadId, allocationId);
    MemorySpan span = (MemorySpan) context.getAllocInfoTable().getRecord(recordIndex);
    // An existing span adds this event's bytes to mySize and bumps start once per event, e.g.
    // mySize 512 plus a 256-byte event gives 768.
    if (span != null) {
      span.mySize += relevantQty.longValue();
      span.start += 1;
    } else {
      span = new MemorySpan(1, relevantQty.longValue(), 0);
      context.getAllocInfoTable().setRecord(recordIndex, span);
    }
    IQuantity time = support.getTime(event);
    // startTime is fixed by the first accepted event, while endTime is the time of the most recent
    // one rather than the largest.
    if (startTime == null) startTime = time;
    endTime = time;
  }
}
