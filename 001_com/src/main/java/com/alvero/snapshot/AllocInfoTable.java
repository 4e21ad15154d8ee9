/*
 * Stores allocation records by index as ObjectSize values inside the generic RecordList.
 * fillRecord reads a builder's object count and size into a record, and buildRecord writes them
 * back to an AllocInfoRecordProto. The table's proto metadata is exposed through getProto and
 * setAllocInfo, and get and put read and write the same records.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.protocol.generated.AllocInfoRecordProto;
import com.alvero.protocol.generated.AllocInfoTableProto;

public final class AllocInfoTable extends RecordList<ObjectSize, AllocInfoTableProto, AllocInfoRecordProto.Builder> {
  public AllocInfoTable() {
    super(AllocInfoTableProto.getDefaultInstance());
  }

  public AllocInfoTable(final @NotNull AllocInfoTable obj) {
    super(obj);
  }

  protected void fillRecord(int i, final @NotNull AllocInfoRecordProto.Builder builder) {
    setRecord(i, new ObjectSize(builder.getObjectCount(), builder.getSize()));
  }

  /**
   * Returns null for an index with no record, so callers can skip empty slots; otherwise refId
   * goes back out as the object count and mySize as the size.
   */
  public @Nullable2 AllocInfoRecordProto buildRecord(int i, final @NotNull AllocInfoRecordProto.Builder builder) {
    ObjectSize entry = getRecord(i);
    return entry == null ? null : builder.setObjectCount(entry.refId).setSize(entry.mySize).build();
  }



  @Override
  public @NotNull AllocInfoTableProto getProto() { return getMeta(); }

  // Names under which the JFR allocation recorder reads and writes the table.
  public void setAllocInfo(@NotNull AllocInfoTableProto meta) { setMeta(meta); }

  public @Nullable2 ObjectSize get(int edge) { return getRecord(edge); }

  public void put(int edge, @NotNull ObjectSize size) { setRecord(edge, size); }
}
