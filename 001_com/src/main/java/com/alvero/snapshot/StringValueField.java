/*
 * A snapshot field whose stored value for each object is a record id into the snapshot's string
 * storage, resolved to a string on request.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util.NumberParser;

public class StringValueField extends SnapshotField {
  StringValueField(SnapshotModel ctx, int fieldId, String name) {
    super(ctx, fieldId, name);
  }

  @Override public final int getKind() {
    return 2;
  }

  @Override public final boolean isStringValued() {
    return true;
  }

  public final @Nullable String getValue(int objectIndex) {
    // Reads the object's record id, then looks it up in the string table; the result may be null.
    return snapshot.storage.getStrings().findString(getRecordId(objectIndex));
  }

  public final @NotNull String getValueOrDefault(int objectIndex, @NotNull String defaultValue) {
    return NumberParser.orDefault(getValue(objectIndex), defaultValue);
  }

  @Override public final int getRecordId(int objectIndex) {
    return snapshot.storage.readValue(snapshot, objectIndex, fieldId);
  }

  /**
   * The numeric value is the raw record id, not anything parsed from the string.
   */
  @Override public final long getLongValue(int objectIndex) {
    return getRecordId(objectIndex);
  }
}
