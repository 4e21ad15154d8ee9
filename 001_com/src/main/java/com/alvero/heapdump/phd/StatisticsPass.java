package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.HeapStorage;
import com.alvero.snapshot.TableStreamReader;
import com.alvero.snapshot.heapdump.phd.HeapDumpParser.BaseSubTagHandler;
import com.alvero.ag.log.Logger2;

/**
 * Reads only record headers so the listener gets its checkpoints and ranges. Record bodies are
 * skipped without being processed.
 */
final class StatisticsPass extends GraphWriter {
  private final MainThreadWorker context;
  private final StatisticsHandler handler;
  private final RangeTrigger listener;

  public StatisticsPass(@NotNull RangeTrigger agent, @NotNull FileDataReader con, @NotNull HeapStorage sink, @NotNull OidIndex links,
                        @NotNull int[] params, @NotNull Runnable running, @NotNull TableStreamReader reader) {
    Logger2.info("pass2: only statistics");
    this.listener = agent;

    context = new MainThreadWorker(con, sink, links, params, running, HeapFormatSupport.createFor(reader));
    handler = new StatisticsHandler();
  }

  @Override public void process(FileDataReader reader, BaseSubTagHandler sink) {
    long size = sink.readSubTag(reader, context, handler);
    // Moves past the record body, which readSubTag leaves unread.
    reader.skipBytes(size);
  }

  @Override public void startPass() {

  }

  @Override public void endPass() {
    context.output.flush();
  }

  private class StatisticsHandler extends EdgeSink {
    @Override public void addObject(long oid, long size, int length, long refs) {
      this.baseOid = oid;
      this.size = size;
      this.flags = length;
      this.address = refs;
    }

    @Override public void addArray(long oid, long size, int length, long refs) {
      this.baseOid = oid;
      this.baseAddress = size;
      this.classId = length;
      this.address = refs;
      // Every array header is reported to the listener as a checkpoint.
      listener.checkPoint(oid);
    }

    @Override public void addReference(long oid, long size, long refs) {
      this.baseOid = oid;
      this.baseAddress = size;
      this.size = refs;
      // Every reference header reports its oid and refs to the listener as a range update.
      listener.updateRange(oid, refs);
    }

    @Override public void addPrimitiveArray(long oid, long size, int length, long refs) {
      this.baseOid = oid;
      this.baseAddress = size;
      this.size = length;
      this.address = refs;
    }

    /**
     * Intentionally empty, because this pass writes no graph output.
     */
    @Override public void writeTo(HeapGraphBuffer output, int reducedAddress) { }
  }
}
