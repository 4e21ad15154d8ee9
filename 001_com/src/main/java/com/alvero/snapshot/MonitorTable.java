/*
 * Holds monitor wait records by index and converts them to and from MonitorRecordProto. Every
 * write goes through addRecord. addRecord looks up the class-name string index in the StringTable,
 * remaps the result with the context into a ClassName, and stores it beside the raw index. The
 * copy constructor re-adds records when the source table's context config differs, so the copies
 * use this table's class mapping.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.config.ClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.protocol.generated.MonitorRecordProto;
import com.alvero.protocol.generated.MonitorTableProto;

public final class MonitorTable extends RecordList<MonitorRecord, MonitorTableProto, MonitorRecordProto.Builder> {
  private final @NotNull ObfuscationMapper context;
  private final @NotNull StringTable names;

  public MonitorTable(final @NotNull StringTable names, @NotNull ObfuscationMapper context) {
    super(MonitorTableProto.getDefaultInstance());
    this.names = names;
    this.context = context;
  }

  public MonitorTable(final @NotNull MonitorTable obj, final @NotNull StringTable names, @NotNull ObfuscationMapper context) {
    super(obj);
    this.names = names;
    this.context = context;

    // When the configs differ, each record passed to the listener is re-added from its raw fields,
    // so its ClassName is resolved again with this table's names and context.
    if (!obj.context.getConfig().equals(this.context.getConfig())) addListener((com.alvero.ae.statistics.SparseArray.IndexedConsumer<MonitorRecord>) (i, r) -> addRecord(i, r.waiterThread, r.waiterFrame, r.ownerThread, r.className, r.timeNs, r.count));
  }

  void fillRecord(int i, final @NotNull MonitorRecordProto.Builder builder) {
    addRecord(i, builder.getWaiterThread(), builder.getWaiterFrame(), builder.getOwnerThread(), builder.getClassName(), builder.getTimeNs(), builder.getCount());
  }

  public void addRecord(int i, int waiterThread, int waiterFrame, int ownerThread, int className, long timeNs, long count) {
    // An index with no string resolves through getStringOrUnknown instead of failing.
    setRecord(
        i,
        new MonitorRecord(waiterThread, waiterFrame, ownerThread, ClassName.remap(context, names.getStringOrUnknown(className)), className, timeNs, count)
    );
  }

  public @Nullable2 MonitorRecordProto buildRecord(int i, final @NotNull MonitorRecordProto.Builder builder) {
    MonitorRecord record = getRecord(i);
    // The raw className index, not the resolved ClassName, is what gets serialized.
    return record == null ? null : builder.setWaiterThread(record.waiterThread).setWaiterFrame(record.waiterFrame).setOwnerThread(record.ownerThread).setClassName(record.className).setTimeNs(record.timeNs).setCount(record.count).build();
  }



  public void setEvent(int i, int waiterThread, int waiterFrame, int ownerThread, int className, long timeNs, long count) {
    addRecord(i, waiterThread, waiterFrame, ownerThread, className, timeNs, count);
  }

  @Override
  public @NotNull MonitorTableProto getProto() { return getMeta(); }

  public void setProto(final @NotNull MonitorTableProto proto) { setMeta(proto); }
}
