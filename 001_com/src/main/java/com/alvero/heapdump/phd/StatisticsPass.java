/*
 * Scans heap records for statistics only: each record header is read into StatisticsHandler and
 * the record body is skipped. Array headers report their object id to the RangeTrigger through
 * checkPoint, and reference headers report the id and refs value through updateRange. Nothing is
 * written to the graph, since writeTo does nothing; startPass has no work, and endPass only
 * flushes the shared output.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.HeapStorage;
import com.alvero.snapshot.TableStreamReader;
import com.alvero.heapdump.phd.HprofSnapshotLoader.BaseSubTagHandler;
import com.alvero.ag.log.Logger2;

final class StatisticsPass extends HeapRecordReader {
  private final ScanState context;
  private final StatisticsHandler handler;
  private final RangeTrigger listener;

  public StatisticsPass(@NotNull RangeTrigger agent, @NotNull FileDataReader con, @NotNull HeapStorage sink, @NotNull OidIndex links,
                        @NotNull int[] params, @NotNull Runnable running, @NotNull TableStreamReader reader) {
    Logger2.info("pass2: only statistics");
    this.listener = agent;

    context = new ScanState(con, sink, links, params, running, HeapFormatSupport.createFor(reader));
    handler = new StatisticsHandler();
  }

  @Override public void process(FileDataReader reader, BaseSubTagHandler sink) {
    long size = sink.readHeader(reader, context, handler);
    // Skipping the body leaves the reader at the start of the next record.
    reader.skipBytes(size);
  }

  @Override public void startPass() {

  }

  @Override public void endPass() {
    context.output.flush();
  }

  /**
   * An inner class, not a static one, so its callbacks can reach the enclosing listener.
   */
  private class StatisticsHandler extends HeapRecordReader.Record {
    @Override public void addObject(long oid, long size, int length, long refs) {
      this.oid = oid;
      this.length = size;
      this.elementType = length;
      this.value = refs;
    }

    @Override public void addArray(long oid, long size, int length, long refs) {
      this.oid = oid;
      this.classOid = size;
      this.dataLength = length;
      this.value = refs;
      listener.checkPoint(oid);
    }

    @Override public void addReference(long oid, long size, long refs) {
      this.oid = oid;
      this.classOid = size;
      this.length = refs;
      listener.updateRange(oid, refs);
    }

    @Override public void addPrimitiveArray(long oid, long size, int length, long refs) {
      this.oid = oid;
      this.classOid = size;
      this.length = length;
      this.value = refs;
    }

    /**
     * Left empty so this pass adds nothing to the output.
     */
    @Override public void writeTo(HeapGraphBuffer output, int reducedAddress) { }
  }
}
