package com.alvero.jfr.convert;

import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import org.jetbrains.annotations.NotNull;
import org.openjdk.jmc.common.unit.IQuantity;

/**
 * Bundles together all data structures related to individual JFR recording session.
 */
class RecordingSession {
  @NotNull
  private final ProfilingContext context;
  @NotNull
  private final IQuantity startTime;
  @NotNull
  private final FrameTable methodTable;
  @NotNull
  private final ThreadRegistry threadTable;
  @NotNull
  private final StackTraceEncoder stackTraceEncoder;

  /**
   * @param startTime reference time that is used to compute elapsed time of events.
   */
  public RecordingSession(@NotNull ProfilingContext context, @NotNull IQuantity startTime) {
    // The method table, thread registry and encoder are built once per session and shared by all
    // sinks that use it.
    this.context = context;
    this.startTime = startTime;
    methodTable = new FrameTable(context);
    threadTable = new ThreadRegistry(context);
    stackTraceEncoder = new StackTraceEncoder(context, methodTable);
  }

  @NotNull
  public FrameTable getMethodTable() {
    return methodTable;
  }

  @NotNull
  public ThreadRegistry getThreadTable() {
    return threadTable;
  }

  @NotNull
  public StackTraceEncoder getStackTraceEncoder() {
    return stackTraceEncoder;
  }

  @NotNull
  public IQuantity getElapsed(@NotNull JfrEvent event) {
    // A start time earlier than the session start gives a negative elapsed value.
    return event.getStartTime().subtract(startTime);
  }

  /** The event's time since the session start (getElapsed). */
  @NotNull
  public IQuantity getTime(@NotNull JfrEvent event) {
    return getElapsed(event);
  }

  @NotNull
  public IQuantity getStartTime() {
    return startTime;
  }

  /**
   * Merges the given fields into the current allocation meta, keeping fields the proto does not
   * set.
   */
  public void writeProfilingMode(@NotNull ProfilingModeTableProto.Builder proto) {
    context
      .getAllocations()
      .setMeta(ProfilingModeTableProto.newBuilder(context.getAllocations().getMeta()).mergeFrom(proto.build()).build());
  }

  /** The event's time since the session start (getElapsed). */
  @NotNull
  public IQuantity eventTime(@NotNull JfrEvent event) {
    return getElapsed(event);
  }
}
