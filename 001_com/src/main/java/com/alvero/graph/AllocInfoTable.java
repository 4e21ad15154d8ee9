/*
 * Keeps one MemorySpan per column of allocation info, converting each record protobuf into a span
 * and back. A span's start holds the object count, mySize the total size, and end the summed
 * collected-object age in milliseconds. fillRecord and toMessage are the generic entry points;
 * they cast the builder to the record type and forward.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.AllocInfoRecordProto;
import com.alvero.protocol.generated.AllocInfoTableProto;
import com.alvero.protocol.generated.DurationOrBuilder;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AllocInfoTable extends RecordTable {
  public AllocInfoTable() {
    super(AllocInfoTableProto.getDefaultInstance());
  }

  public AllocInfoTable(@NotNull AllocInfoTable src) {
    super(src);
  }

  protected void addRecord(int column, @NotNull AllocInfoRecordProto.Builder rec) {
    DurationOrBuilder durationRec = rec.getCollectedObjectAgeSumOrBuilder();
    long seconds = durationRec.getSeconds();
    int nanos = durationRec.getNanos();
    // Zero seconds and zero nanos short-circuit to 0 ms. Otherwise, for example, 1 s plus
    // 500000000 ns becomes 1500 ms, and any sub-millisecond remainder is dropped.
    long millis;
    if (seconds == 0 && nanos == 0) {
      millis = 0;
    } else {
      Duration duration = Duration.ofSeconds(seconds, nanos);
      millis = duration.toMillis();
    }
    setRecord(column, new MemorySpan(
      rec.getObjectCount(),
      rec.getSize(),
      millis
    ));
  }

  @Nullable
  public AllocInfoRecordProto toProto(int column, @NotNull AllocInfoRecordProto.Builder rec) {
    // Returns null when the column has no record.
    MemorySpan mi = (MemorySpan)findRecord(column);
    if (mi == null) return null;
    // The age field is written only for a positive sum, so a zero age leaves the builder's age as
    // it was. Example: 1500 ms becomes 1 s and 500000000 ns.
    if (mi.end > 0) {
      Duration duration = Duration.ofMillis(mi.end);
      rec.getCollectedObjectAgeSumBuilder()
        .setNanos(duration.getNano())
        .setSeconds(duration.getSeconds());
    }
    return rec.setObjectCount(mi.start)
      .setSize(mi.mySize)
      .build();
  }

  @Override
  protected void fillRecord(int column, @NotNull GeneratedMessage.Builder rec) {
    addRecord(column, (AllocInfoRecordProto.Builder)rec);
  }

  @Override
  @Nullable
  public Message toMessage(int column, @NotNull GeneratedMessage.Builder rec) {
    return toProto(column, (AllocInfoRecordProto.Builder)rec);
  }

  public void setAllocInfo(@NotNull AllocInfoTableProto meta) { setMeta(meta); }
}
