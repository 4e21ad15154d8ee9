/*
 * Renders a method object from a heap dump as the class descriptor, a dot, the formatted method
 * name and a parenthesised list of simple parameter type names. The constructor resolves the
 * clazz, name and parameterTypes field positions once, and buildMethodName reads them for each
 * object id and assembles the text. All public entry points, sortKey included, come down to
 * buildMethodName, so the displayed string is also the sort key. A missing field, a null
 * reference, a non-array parameter entry or an unreadable name makes the result empty, and
 * writeValue then writes nothing.
 */
package com.alvero.memory.heapdump.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.ui.TextOutput;

public final class MethodValue extends ValueFormatter {

  /**
   * Positions of the three fields read for each object; each is -1 when the metadata lacks that
   * field.
   */
  private final int clazzIndex;
  private final int nameIndex;
  private final int parameterTypesIndex;

  public MethodValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    if (classInfo == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    clazzIndex = classInfo.indexOfInstanceField("clazz");
    nameIndex = classInfo.indexOfInstanceField("name");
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
    String signature = buildMethodName(heap, id);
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
    String methodName = buildMethodName(heap, id);
    if (methodName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return methodName;
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String methodName = buildMethodName(heap, id);
    if (methodName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return methodName;
  }

  String buildMethodName(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // All three positions are needed, so one missing field makes every object of this class render
    // as empty.
    if (nameIndex == -1 || clazzIndex == -1 || parameterTypesIndex == -1) {
      return "";
    }
    int offset = 1;
    int clazz = heap.getRef(id, offset + clazzIndex);
    int parameterTypes = heap.getRef(id, offset + parameterTypesIndex);
    int name = heap.getRef(id, offset + nameIndex);
    if (clazz == 0 || parameterTypes == 0 || name == 0) {
      return "";
    }
    if (!heap.isObjectArray(parameterTypes) || !heap.isArray(clazz)) {
      return "";
    }
    String methodName = heap.getString(name, true);
    if (methodName == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    String className = heap.classOf(clazz).getDescriptor();
    builder.append(className);
    builder.append('.');
    // Two parameter lists are built in step: the simple-name list appears in the output, and the
    // full-name list is only handed to formatMethod.
    StringBuilder parametersBuilder = new StringBuilder();
    StringBuilder parametersBuilder2 = new StringBuilder();
    parametersBuilder.append('(');
    parametersBuilder2.append('(');
    // Slot 0 is skipped, so for a reference count of 3, slots 1 and 2 give (A, B) and the matching
    // full names. A bad entry abandons the whole result, even after earlier names were appended.
    for (int i = 1, count = heap.getRefCount(parameterTypes); i < count; ++i) {
      int parameterType = heap.getRef(parameterTypes, i);
      if (parameterType == 0 || !heap.isArray(parameterType)) {
        return "";
      }
      ClassName name2 = heap.classOf(parameterType).getOwner().getName();
      if (i != 1) {
        parametersBuilder.append(", ");
        parametersBuilder2.append(", ");
      }
      parametersBuilder.append(name2.getSimpleName());
      parametersBuilder2.append(name2.getFullName());
    }
    parametersBuilder.append(')');
    parametersBuilder2.append(')');
    // The formatter receives the class descriptor, the full-name parameter list and the raw name,
    // and its result sits between the dot and the simple-name list.
    builder.append(heap.getContext().getFormatter().formatMethod(className, parametersBuilder2.toString(), methodName));
    builder.append(parametersBuilder);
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
