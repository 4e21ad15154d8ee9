/*
 * Keeps strings by integer index together with a reverse map from value to index, so lookups work
 * both ways. Index 0 stands for "absent" in the reverse map, so new strings are numbered from 1
 * upward. Writes go through addEntry, which updates the record list and the reverse map together.
 * The copy constructor registers a listener that puts each reported entry into the reverse map.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.StringRecordProto;
import com.alvero.protocol.generated.StringTableProto;

import app.hash.ObjectIntMap;

public final class StringTable extends RecordList<String, StringTableProto, StringRecordProto.Builder> {
  /** Index of each string; 0 when absent. */
  @NotNull
  private final ObjectIntMap<String> indexByValue = new ObjectIntMap<>();

  public StringTable() {
    super(StringTableProto.getDefaultInstance());
  }

  public StringTable(final @NotNull StringTable that) {
    super(that);
    addListener((com.alvero.ae.statistics.SparseArray.IndexedConsumer<String>) (i, v) -> indexByValue.put(v, i));
  }

  /**
   * With add false an unknown string returns 0; otherwise it is stored at size() but never below
   * 1, so when size() is 0 the new string gets index 1.
   */
  public int getOrAddIndex(final @NotNull String s, boolean add) {
    int originalIndex = indexByValue.get(s);
    if (originalIndex != 0) {
      return originalIndex;
    }
    if (!add) {
      return 0;
    }
    int i = Math.max(size(), 1);
    addEntry(i, s);
    return i;
  }

  /* package */ void fillRecord(int i, final @NotNull StringRecordProto.Builder s) {
    addEntry(i, s.getValue());
  }

  @Nullable
  public StringRecordProto buildRecord(int i, final @NotNull StringRecordProto.Builder s) {
    String v = getRecord(i);
    return v == null ? null : s.setValue(v).build();
  }

  /* package */ void addEntry(int i, final @NotNull String s) {
    setRecord(i, s);
    // If one string is stored at two indices, the map keeps the later index.
    indexByValue.put(s, i);
  }

  @NotNull
  public String getStringOrUnknown(int i) {
    String v = getRecord(i);
    // Missing entries render as "unknown_" plus the index, for example "unknown_7" for index 7.
    return v != null ? v : "unknown_" + i;
  }



  @Override
  @Nullable
  public String getRecord(int i) { return super.getRecord(i); }
  public String get(int i) { return getRecord(i); }
}
