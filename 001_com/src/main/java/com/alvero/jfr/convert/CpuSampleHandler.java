/*
 * Turns JFR execution and native-method samples into CPU time per (thread, stack) record and a
 * per-sample thread timeline. onEvent encodes each sample's stack and adds a fixed 1 ms to that
 * record's CPU time. It also tracks the first and last sample time and appends a thread-state
 * record with uptime and epoch timestamps to a local ThreadRecordList. finish writes the time
 * window and marks sampling CPU mode with full thread mode, then hands the context state to
 * threadRecords.fillFrom. It does none of this when no sample was processed.
 */
package com.alvero.jfr.convert;

import com.alvero.graph.CpuProfilingTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadRecordList;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingTableProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;

final class CpuSampleHandler implements EventSink {

  @NotNull
  private final ProfilingContext context;
  @NotNull
  private final RecordingSession support;
  @NotNull
  private final ThreadRecordList threadRecords = new ThreadRecordList();
  @Nullable
  private IQuantity startTime;
  @Nullable
  private IQuantity endTime;


  public CpuSampleHandler(@NotNull ProfilingContext context, @NotNull RecordingSession support) {
    this.context = context;
    this.support = support;
  }

  @Override
  public void finish() {
    // Without any processed sample, neither the table, the mode nor the thread records are
    // written.
    if (startTime == null || endTime == null) return;
    long startNs = startTime.clampedLongValueIn(UnitLookup.NANOSECOND);
    long endNs = endTime.clampedLongValueIn(UnitLookup.NANOSECOND);
    context.getCpuProfilingTable().setProfilingTable(CpuProfilingTableProto.newBuilder()
        .setCpuProfilingStartNs(startNs)
        .setCpuProfilingEndNs(endNs)
        .build()
    );
    support.writeProfilingMode(
        ProfilingModeTableProto.newBuilder()
            .setCpuMode(CpuProfilingMode.CPU_MODE_SAMPLING)
            .setThreadMode(ThreadProfilingMode.THREAD_MODE_FULL)
    );
    threadRecords.fillFrom(context.getState());
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    String eventId = event.getType().getIdentifier();
    if (!"jdk.ExecutionSample".equals(eventId) && !"jdk.NativeMethodSample".equals(eventId)) return;
    IMCThread jfrThread = event.getThread();
    if (jfrThread == null) return;
    int stackId = support.getStackTraceEncoder().encodeStack(event);
    // A stack id of 0 means the encoder produced no usable stack, so the sample is dropped before
    // anything is recorded.
    if (stackId == 0) return;
    int threadId = support.getThreadTable().indexOf(jfrThread);
    SnapshotData snapshot = context.getState();
    CpuProfilingTable probes = context.getCpuProfilingTable();
    // Every sample counts as 1,000,000 ns whatever the real sampling period is, e.g. 250 samples
    // on one slot add up to 250,000,000 ns.
    long sampleIntervalNs = 1000000;
    int recordIndex = snapshot.getCounterDelta(threadId, stackId);
    // Read-modify-write on the slot chosen by thread and stack, so repeated samples accumulate
    // instead of overwriting.
    probes.setRecord(recordIndex,
        probes.getCpuTimeNs(recordIndex) + sampleIntervalNs, 0);
    IQuantity time = support.getTime(event);
    if (startTime == null) startTime = time;
    endTime = time;
    // One thread record per sample, holding a single thread state whose CPU time is a nominal 1
    // ns.
    ThreadProfilingRecordProto.Builder outgoingThreadRecord = threadRecords.addRecord();
    // Uptime comes from the session's clock in milliseconds, while the absolute timestamp is the
    // event's own start in epoch milliseconds.
    outgoingThreadRecord.setUptimeTs(time.clampedLongValueIn(UnitLookup.MILLISECOND));
    outgoingThreadRecord.setAbsTs(event.getStartTime().clampedLongValueIn(UnitLookup.EPOCH_MS));
    outgoingThreadRecord.addThreadStateBuilder().setThread(threadId).setFrame(stackId)
        .setThreadCpuTimeNs(1L)
        // fixed thread state, not taken from the event
        .setState(5);
  }
}
