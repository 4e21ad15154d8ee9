/*
 * Displays an object with primitive "value" and "isPresent" fields. writeValue prints "Empty" when
 * isPresent reads 0 and otherwise renders the value through FormattedValue, and valueString gives
 * the same result as plain text. When either field is missing, writeValue prints nothing and both
 * sortKey and valueString return an empty string.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.ui.TextOutput;
import com.alvero.roots.view.FormattedValue;

public class OptionalValue extends ValueFormatter {

  private final int valueIndex;
  private final int isPresentIndex;

  public OptionalValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    valueIndex = classInfo.indexOfPrimitiveField("value");
    isPresentIndex = classInfo.indexOfPrimitiveField("isPresent");
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectIndex) {
    if (!hasFields()) {
      return;
    }
    writeEquals(output);

    if (isEmpty(heap, objectIndex)) {
      output.appendText("Empty");
      return;
    }

    readFormatted(heap, objectIndex).writeTo(output);
  }

  @NotNull
  @Override
  public Comparable<?> sortKey(@NotNull Heap heap, int objectRef) {
    if (!hasFields()) {
      return "";
    }

    // There is no isPresent check here, so an empty optional sorts by whatever raw value its value
    // field holds.
    return readFormatted(heap, objectRef).comparableValue();
  }

  @NotNull
  @Override
  public String valueString(@NotNull Heap heap, int objectRef) {
    if (!hasFields()) {
      return "";
    }

    if (isEmpty(heap, objectRef)) {
      return "Empty";
    }

    long rawValue = heap.readPrimitive(objectRef, valueIndex);

    // The raw long is formatted according to the declared primitive type of the value field.
    return FormattedValue.format(classInfo.getPrimitiveFieldType(valueIndex), rawValue, true);
  }

  private boolean hasFields() {
    return valueIndex != -1 && isPresentIndex != -1;
  }

  boolean isEmpty(@NotNull Heap heap, int objectIndex) {
    // Any non-zero raw value counts as present; only 0 means empty.
    long rawIsPresent = heap.readPrimitive(objectIndex, isPresentIndex);
    return rawIsPresent == 0;
  }

  @NotNull
  FormattedValue readFormatted(Heap heap, int objectRef) {
    // The formatted value bundles the object reference, field, heap context, type and raw bits,
    // and serves both writeTo and comparableValue.
    return new FormattedValue(objectRef, 0, classInfo.getPrimitiveField(valueIndex), heap.context(),
      classInfo.getPrimitiveFieldType(valueIndex), heap.readPrimitive(objectRef, valueIndex));
  }
}
