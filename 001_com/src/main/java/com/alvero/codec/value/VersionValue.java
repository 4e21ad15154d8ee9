/*
 * Renders a version object as dotted text from its primitive "major", "minor" and "micro" fields
 * plus a "qualifier" string field. getVersionString builds the string and valueString supplies
 * "<unknown>" as its default. writeValue and sortKey both reuse valueString, so the displayed text
 * and the sort key are the same.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.heapdump.phd.HeapReader;
import com.alvero.support.Strings;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;

public class VersionValue extends ValueFormatter {

  private final int majorIndex;
  private final int minorIndex;
  private final int microIndex;

  public VersionValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    majorIndex = classInfo.indexOfPrimitiveField("major");
    minorIndex = classInfo.indexOfPrimitiveField("minor");
    microIndex = classInfo.indexOfPrimitiveField("micro");
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectIndex) {
    output.appendGap(DpiScale.GAP);
    output.appendText("\"");
    output.appendText(valueString(heap, objectIndex));
    output.appendText("\"");
  }

  @NotNull
  @Override
  public Comparable<String> sortKey(@NotNull Heap heap, int objectRef) {
    return valueString(heap, objectRef);
  }

  @NotNull
  @Override
  public String valueString(@NotNull Heap heap, int objectRef) {
    String res = Strings.orDefault(getVersionString(heap, objectRef), "<unknown>");
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }

  @Nullable2
  public String getVersionString(@NotNull Heap heap, int objectRef) {
    // A class missing any of the three numeric fields yields null, which valueString replaces with
    // its default.
    if (majorIndex == -1 || minorIndex == -1 || microIndex == -1) {
      return null;
    }
    // The qualifier defaults to "" and is normalized before the emptiness tests below decide
    // whether a fourth part is appended.
    String qualifierStr = Strings.normalize(HeapReader.readStringField(heap, objectRef, "qualifier", "", true));

    // Major 3, minor 12 and micro 0 with qualifier "final" give "3.12.0.final", and with an empty
    // qualifier "3.12.0"; the second + before the micro read is a unary plus and changes nothing.
    return
      heap.readPrimitive(objectRef, majorIndex) + "."
        + heap.readPrimitive(objectRef, minorIndex) + "." +
        + heap.readPrimitive(objectRef, microIndex) +
        (qualifierStr.isEmpty() ? "" : ".") +
        (qualifierStr.isEmpty() ? "" : qualifierStr);
  }
}
