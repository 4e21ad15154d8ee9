/*
 * Counts JFR execution and native-method samples as CPU time per thread-and-stack edge. After the
 * last event, it stores the covered time span and marks sampling as the CPU mode. Events of other
 * types, or with a zero thread or frame id, are skipped and leave start and end untouched, so
 * finish writes nothing when no sample was counted.
 */
package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.InstantUtils;
import com.alvero.snapshot.CpuProfilingTable;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingTableProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;

final class CpuRecorder implements EventHandler {
  @NotNull private final ProfilingSession session;
  @NotNull private final ProfilingModeTable profilingModes;

  @Nullable private IQuantity cpuStart;
  @Nullable private IQuantity cpuEnd;

  public CpuRecorder(
      @NotNull ProfilingSession session, @NotNull ProfilingModeTable profilingModes) {
    this.session = session;
    this.profilingModes = profilingModes;
  }

  @Override
  public void finish() {
    if (cpuStart == null || cpuEnd == null) return;
    session
        .getCpuProfilingTable()
        .setCpuInfo(
            CpuProfilingTableProto.newBuilder()
                .setCpuProfilingStartNs(cpuStart.clampedLongValueIn(UnitLookup.NANOSECOND))
                .setCpuProfilingEndNs(cpuEnd.clampedLongValueIn(UnitLookup.NANOSECOND))
                .build());
    profilingModes.addModes(
        ProfilingModeTableProto.newBuilder().setCpuMode(CpuProfilingMode.CPU_MODE_SAMPLING));
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    String eventType = event.getType().getIdentifier();
    if (!("jdk.ExecutionSample".equals(eventType) || "jdk.NativeMethodSample".equals(eventType))) {
      return;
    }
    int threadId = event.getThread();
    int stackId = event.getFrame();
    if (stackId == 0 || threadId == 0) return;

    ProfileData context = session.getContext();
    CpuProfilingTable hits = session.getCpuProfilingTable();
    // Each sample adds the same fixed weight, InstantUtils.millisToNanos(1), so an edge's time is
    // its sample count times that weight: three samples on one edge give three times it.
    long sampleMs = InstantUtils.millisToNanos(1);
    int edgeId = context.getNodeId(threadId, stackId);
    // The edge's current time is read and written back with the weight added, so repeated samples
    // on one edge build up rather than overwrite.
    hits.setTimes(edgeId, hits.getTime(edgeId) + sampleMs, 0);
    IQuantity when = session.getCounters().timeOf(event);
    // Start keeps the first counted sample's time and end the latest one's, which matches the true
    // span only when events come in time order.
    if (cpuStart == null) cpuStart = when;
    cpuEnd = when;
  }
}
