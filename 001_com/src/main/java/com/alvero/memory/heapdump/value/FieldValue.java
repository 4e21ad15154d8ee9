/*
 * Renders a field object from a heap dump as its declaring class descriptor, a colon, and the
 * field name passed through the context's formatter. The constructor resolves the clazz and name
 * field positions once, and buildFieldName reads both references for each object and builds the
 * text. writeValue, valueString, sortString and sortKey all write or return that one string, so
 * display and sort order agree. A missing field, a null reference or an unreadable name gives an
 * empty string, and writeValue then writes nothing.
 */
package com.alvero.memory.heapdump.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.ui.TextOutput;

public final class FieldValue extends ValueFormatter {

  /**
   * Positions of the clazz and name fields in the instance layout; -1 when absent.
   */
  private final int clazzIndex;
  private final int nameIndex;

  public FieldValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    if (classInfo == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.clazzIndex = classInfo.indexOfInstanceField("clazz");
    this.nameIndex = classInfo.indexOfInstanceField("name");
  }

  @Override
  public void writeValue(@NotNull TextOutput out, @NotNull Heap heap, int id) {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String fieldName = buildFieldName(heap, id);
    if (fieldName.isEmpty()) {
      return;
    }
    writeAssignment(out, fieldName);
  }

  @NotNull
  public String sortString(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String fieldName = buildFieldName(heap, id);
    if (fieldName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return fieldName;
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String fieldName = buildFieldName(heap, id);
    if (fieldName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return fieldName;
  }

  @NotNull
  private String buildFieldName(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (clazzIndex == -1 || nameIndex == -1) {
      return "";
    }
    // Each field position is shifted by one before the reference is read, and both fields use the
    // same shift.
    int offset = 1;
    int clazz = heap.getRef(id, offset + clazzIndex);
    int name = heap.getRef(id, offset + nameIndex);
    if (name == 0 || clazz == 0) {
      return "";
    }
    String fieldName = heap.getString(name, true);
    if (fieldName == null) {
      return "";
    }
    String parent = heap.classOf(clazz).getDescriptor();
    // The formatter gets the bare descriptor and the raw name, so for descriptor D the result is
    // D, then a spaced colon, then whatever formatField returns.
    String fieldName2 = parent + " : " + heap.getContext().getFormatter().formatField(parent, fieldName);
    if (fieldName2 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return fieldName2;
  }

  @Override
  @NotNull
  public Comparable sortKey(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String sortString = sortString(heap, id);
    if (sortString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return sortString;
  }
}
