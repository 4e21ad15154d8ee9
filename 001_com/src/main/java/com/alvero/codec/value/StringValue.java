package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

/**
 * Shows the string held in a reference field as a quoted value, after the label when one is given.
 * The first of the field names that the class has is read.
 */
public class StringValue extends TypedValueReader<String> {
  @Nullable2 private final String label;
  private final int fieldIndex;

  public StringValue(@NotNull ClassMetadata classInfo, @NotNull String fieldName) {
    // The field name doubles as the label shown before the value.
    this(fieldName, classInfo, fieldName);
  }

  public StringValue(@Nullable2 String label, @NotNull ClassMetadata classInfo, @NotNull String... fieldNames) {
    super(classInfo);
    this.label = label;
    // -1 when the class has none of the names; readString then always returns null.
    this.fieldIndex = classInfo.indexOfAnyInstanceField(fieldNames);
  }

  /**
   * Null when the class has none of the fields, or the field holds null or an empty string.
   */
  @Nullable2
  public String readString(@NotNull Heap heap, int objectAddr) {
    if (fieldIndex == -1) return null;
    int stringObject = heap.readReference(objectAddr, 1 + fieldIndex);
    if (stringObject == 0) return null;
    String s = heap.readString(stringObject, false);
    return Strings.isEmpty(s) ? null : s;
  }

  @Override
  @Nullable2
  public String readObject(@NotNull Heap heap, int objectAddr) {
    return readString(heap, objectAddr);
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectAddr) {
    String s = readString(heap, objectAddr);
    // Without a string nothing is written, not even the label.
    if (s == null) return;
    // A null or empty label drops both the label and the gap before it; the value is still
    // written.
    if (!Strings.isEmpty(label)) {
      output.appendGap(DpiScale.GAP);
      output.append(label, TextStyle.EMPHASIS);
    }
    writeAssignment(output, "\"" + s + "\"");
  }
}
