/*
 * Stores one MonitorRecord per column, built from a monitor record protobuf builder and written
 * back through the same builder type. The generic hooks fillRecord and toMessage forward to
 * addRecord and toProto, and the copy constructor passes the source table to the base class.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.MonitorRecordProto;
import com.alvero.protocol.generated.MonitorTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MonitorTable extends RecordTable<MonitorRecord, MonitorTableProto, MonitorRecordProto.Builder> {
  public MonitorTable() {
    super(MonitorTableProto.getDefaultInstance());
  }

  public MonitorTable(@NotNull MonitorTable src) {
    super(src);
  }

  /**
   * Copies all six fields unchanged. A later call for the same column goes through setRecord
   * again.
   */
  void addRecord(int column, @NotNull MonitorRecordProto.Builder rec) {
    setRecord(column,
              new MonitorRecord(
                rec.getWaiterThread(),
                rec.getWaiterFrame(),
                rec.getOwnerThread(),
                rec.getClassName(),
                rec.getTimeNs(),
                rec.getCount()
              ));
  }

  @Nullable
  public MonitorRecordProto toProto(int column, @NotNull MonitorRecordProto.Builder rec) {
    // Returns null for a column without a record; otherwise it fills the given builder and builds
    // it.
    MonitorRecord mr = findRecord(column);
    if (mr == null) return null;
    return rec.setWaiterThread(mr.waiterThread)
      .setWaiterFrame(mr.waiterFrame)
      .setOwnerThread(mr.ownerThread)
      .setClassName(mr.className)
      .setTimeNs(mr.timeNs)
      .setCount(mr.count)
      .build();
  }

  @Override
  void fillRecord(int column, @NotNull MonitorRecordProto.Builder rec) {
    addRecord(column, rec);
  }

  @Override
  @Nullable
  public Message toMessage(int column, @NotNull MonitorRecordProto.Builder rec) {
    return toProto(column, rec);
  }
}
