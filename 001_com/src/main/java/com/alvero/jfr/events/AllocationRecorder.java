/*
 * Turns JFR allocation events into per-edge allocation totals in the session's edge table. Once
 * the events are consumed, it records the time span they covered and marks heap sampling as the
 * allocation mode. onEvent is called for each event and acts on only three allocation event types.
 * finish runs after the last event and writes nothing if no event was counted.
 */
package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ObjectSize;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.protocol.generated.AllocInfoTableProto;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

final class AllocationRecorder implements EventHandler {
  @NotNull private final ProfilingSession session;
  @NotNull private final ProfilingModeTable profilingModes;

  /**
   * Times of the first and the most recent counted events; both stay null until an event passes
   * every check in onEvent.
   */
  @Nullable private IQuantity allocationStart;
  @Nullable private IQuantity allocationEnd;

  public AllocationRecorder(
      @NotNull ProfilingSession session, @NotNull ProfilingModeTable profilingModes) {
    this.session = session;
    this.profilingModes = profilingModes;
  }

  @Override
  public void finish() {
    if (allocationStart == null || allocationEnd == null) return;
    session
        .getEdgeTable()
        .setAllocInfo(
            AllocInfoTableProto.newBuilder()
                .setAllocationProfilingStartNs(
                    allocationStart.clampedLongValueIn(UnitLookup.NANOSECOND))
                .setAllocationProfilingEndNs(allocationEnd.clampedLongValueIn(UnitLookup.NANOSECOND))
                .build());
    profilingModes.addModes(
        ProfilingModeTableProto.newBuilder()
            .setAllocMode(AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING));
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    IQuantity allocSize;
    // Sampled events carry a weight standing for the bytes they represent, while the TLAB events
    // carry the allocation size itself; any other type returns here and changes nothing.
    switch (event.getType().getIdentifier()) {
      case "jdk.ObjectAllocationSample":
        allocSize = event.getAttribute(JdkAttributes.SAMPLE_WEIGHT);
        break;
      case "jdk.ObjectAllocationOutsideTLAB":
      case "jdk.ObjectAllocationInNewTLAB":
        allocSize = event.getAttribute(JdkAttributes.ALLOCATION_SIZE);
        break;
      default:
        return;
    }

    int threadId = event.getThread();
    int stackId = event.getFrame();
    String typeName = event.getAttribute(JdkAttributes.OBJECT_CLASS_FULLNAME);
    // A thread or frame id of 0, or a missing class name or size, means the event can't be placed,
    // so it is dropped before anything is counted.
    if (threadId == 0 || stackId == 0 || typeName == null || allocSize == null) return;

    // The allocated class name gets an id and is appended to the event's stack, so allocations of
    // different types from the same call site land on different edges.
    int methodId = profilingModes.getMethodMapper().getOrCreateId(typeName);
    stackId = session.getStackTable().append(stackId, methodId);
    int edgeId = session.getContext().getNodeId(threadId, stackId);

    @Nullable ObjectSize objectSize = session.getEdgeTable().get(edgeId);
    // A first hit creates the entry from 1 and this event's size; later hits add the size to
    // mySize and increment refId.
    if (objectSize != null) {
      objectSize.mySize += allocSize.longValue();
      ++objectSize.refId;
    } else {
      objectSize = new ObjectSize((long) 1, allocSize.longValue());
      session.getEdgeTable().put(edgeId, objectSize);
    }
    IQuantity when = session.getCounters().timeOf(event);
    // Start is set once and end on every counted event, so the span is right only when events
    // arrive in time order.
    if (allocationStart == null) allocationStart = when;
    allocationEnd = when;
  }
}
