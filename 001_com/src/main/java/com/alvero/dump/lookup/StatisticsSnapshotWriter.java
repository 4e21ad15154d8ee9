/*
 * Second-pass writer that writes no events and only gathers statistics. dispatch decodes each
 * record into one reusable sink, then advances the source past the length the handler returns. The
 * sink reports keys to the StatisticsSink target. Layout B passes key0 to onKey, layout C passes
 * key0 and key2 to onEntry, and layouts A and D only store their fields. There are no workers, so
 * flushAndJoin does nothing and dumpStatistics only flushes the writer.
 */
package com.alvero.dump.lookup;

import com.alvero.alloc.DataWriter;
import com.alvero.graph.TableReader;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;

final class StatisticsSnapshotWriter
extends SnapshotWriterBase
{
  private final WriterSharedState sharedState;
  private final StatisticsSink target;
  private final StatisticsEventSink sink;

  public StatisticsSnapshotWriter(@NotNull StatisticsSink target, @NotNull SnapshotFileReader sink, @NotNull DataWriter writer, @NotNull SnapshotOptions options, @NotNull int[] sizes, @NotNull Runnable onFinish, @NotNull TableReader reader)
  {
    Log.info("pass2: only statistics");
    this.target = target;
    this.sharedState = new WriterSharedState(sink, writer, options, sizes, onFinish, SnapshotSettings.fromReader(reader));
    this.sink = new StatisticsEventSink();
  }

  // Only collects statistics; the record's bytes are skipped
  @Override
  public void dispatch(SnapshotFileReader source, MemPartLoader.EventHandler handler)
  {
    // The bytes are skipped, not copied, because no worker will read them later.
    source.advance(handler.handle(source, this.sharedState, this.sink));
  }

  @Override
  public void flushAndJoin()
  {
  }

  @Override
  public void dumpStatistics()
  {
    this.sharedState.writer.flush();
  }

  /**
   * One instance serves every record, since nothing is queued.
   */
  private class StatisticsEventSink extends EventSinkBase {
    public StatisticsEventSink() {}

    @Override
    public void setLayoutA(long field0, long field1, int field2, long field3) {
      this.key0 = field0;
      this.key2 = field1;
      this.intValue2 = field2;
      this.value2 = field3;
    }
    @Override
    public void setLayoutB(long field0, long field1, int field2, long field3) {
      this.key0 = field0;
      this.key1 = field1;
      this.intValue1 = field2;
      this.value2 = field3;
      // Reported after the fields are stored, so the target sees the record's first key.
      StatisticsSnapshotWriter.this.target.onKey(this.key0);
    }
    @Override
    public void setLayoutC(long field0, long field1, long field2) {
      this.key0 = field0;
      this.key1 = field1;
      this.key2 = field2;
      // onEntry gets key0 and key2. key1 is stored but not reported.
      StatisticsSnapshotWriter.this.target.onEntry(this.key0, this.key2);
    }
    @Override
    public void setLayoutD(long field0, long field1, int field2, long field3) {
      this.key0 = field0;
      this.key1 = field1;
      this.key2 = field2;
      this.value2 = field3;
    }
    @Override
    public void writeTo(EventWriter dest, int timestampDelta)
    {}
  }
}
