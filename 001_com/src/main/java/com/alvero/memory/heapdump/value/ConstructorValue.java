/*
 * Renders a constructor object from a heap dump as a signature: the declaring class's descriptor,
 * then the simple names of its parameter types in parentheses. The constructor looks up the clazz
 * and parameterTypes field positions once, and buildSignature reads those references for each
 * object id. writeValue, valueString, sortString and sortKey all go through buildSignature, so the
 * displayed text and the sort key are the same string. A missing field, a null reference or an
 * unexpected object kind gives an empty string, and writeValue then writes nothing.
 */
package com.alvero.memory.heapdump.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.ui.TextOutput;

public final class ConstructorValue extends ValueFormatter {

  /**
   * Positions of the parameterTypes and clazz fields in the instance layout, fixed at
   * construction; -1 when the metadata has no such field.
   */
  private final int parameterTypesIndex;
  private final int clazzIndex;

  public ConstructorValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    if (classInfo == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    clazzIndex = classInfo.indexOfInstanceField("clazz");
    parameterTypesIndex = classInfo.indexOfInstanceField("parameterTypes");
  }

  @Override
  public void writeValue(@NotNull TextOutput out, @NotNull Heap heap, int id) {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String signature = buildSignature(heap, id);
    // An empty signature means the object could not be read, so no assignment is written at all.
    if (signature.isEmpty()) {
      return;
    }
    writeAssignment(out, signature);
  }

  @NotNull
  public String sortString(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String signature = buildSignature(heap, id);
    if (signature == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return signature;
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String signature = buildSignature(heap, id);
    if (signature == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return signature;
  }

  String buildSignature(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (clazzIndex == -1 || parameterTypesIndex == -1) {
      return "";
    }
    int offset = 1;
    int clazz = heap.getRef(id, offset + clazzIndex);
    int parameterTypes = heap.getRef(id, offset + parameterTypesIndex);
    if (clazz == 0 || parameterTypes == 0) {
      return "";
    }
    if (!heap.isObjectArray(parameterTypes) || !heap.isArray(clazz)) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    String className = heap.classOf(clazz).getDescriptor();
    builder.append(className);
    builder.append('(');
    // Iteration starts at reference 1, so slot 0 of the array never adds a name; with a reference
    // count of 3 the loop visits slots 1 and 2, and types named A and B give (A, B). A null or
    // non-array entry abandons the whole signature and returns an empty string.
    for (int i = 1, count = heap.getRefCount(parameterTypes); i < count; ++i) {
      int parameterType = heap.getRef(parameterTypes, i);
      if (parameterType == 0 || !heap.isArray(parameterType)) {
        return "";
      }
      if (i != 1) {
        builder.append(", ");
      }
      builder.append(heap.classOf(parameterType).getOwner().getName().getSimpleName());
    }
    builder.append(')');
    return builder.toString();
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
