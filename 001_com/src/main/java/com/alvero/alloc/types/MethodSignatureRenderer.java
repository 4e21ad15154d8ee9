/*
 * Renders an object that references a declaring class and a parameter-type array as
 * "ClassName(ParamType, ...)", with no method name. buildSignature does the work for display,
 * description and sorting. It returns "" whenever a column is absent or a reference does not
 * resolve to the expected kind of object.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;

import org.jetbrains.annotations.NotNull;

public final class MethodSignatureRenderer extends ValueDecoder {
  private final int clazzColumn;
  private final int parameterTypesColumn;

  public MethodSignatureRenderer(@NotNull ClassInfo info) {
    super(info);
    clazzColumn = info.indexOfField("clazz");
    parameterTypesColumn = info.indexOfField("parameterTypes");
  }

  @Override
  public void writeValue(@NotNull IconTarget target, @NotNull HeapSnapshot snapshot, int classId) {
    String signature = buildSignature(snapshot, classId);
    if (signature.isEmpty()) {
      return;
    }
    appendText(target, signature);
  }

  public @NotNull String getSignature(@NotNull HeapSnapshot snapshot, int classId) {
    return buildSignature(snapshot, classId);
  }

  @Override
  public @NotNull String describe(@NotNull HeapSnapshot snapshot, int oid) {
    return buildSignature(snapshot, oid);
  }

  String buildSignature(@NotNull HeapSnapshot snapshot, int classId) {
    if (clazzColumn == -1 || parameterTypesColumn == -1) {
      return "";
    }
    int clazzId = snapshot.getRef(classId, 1 + clazzColumn);
    int pars = snapshot.getRef(classId, 1 + parameterTypesColumn);
    // Both references must be non-zero, the parameter reference must be an array and the class
    // reference a class, as in the description renderer.
    if (clazzId == 0 || pars == 0 || !snapshot.isArray(pars) || !snapshot.isClass(clazzId)) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    sb.append(snapshot.getClassInfo(clazzId).getClassName());
    sb.append('(');

    int length = snapshot.getRefCount(pars);
    // Slots 1 to getRefCount - 1 are read, so a count of 1 gives "ClassName()". Every element must
    // resolve to a class, or the whole signature is dropped.
    for (int i = 1; i < length; i++) {
      int parClassId = snapshot.getRef(pars, i);
      if (parClassId == 0 || !snapshot.isClass(parClassId)) {
        return "";
      }
      if (i != 1) {
        sb.append(", ");
      }
      // Java names are appended unformatted; no snapshot formatter is applied anywhere in this
      // signature.
      sb.append(snapshot.getClassInfo(parClassId).getClassRef().asClassRef().toJavaName());
    }
    sb.append(')');
    return sb.toString();
  }

  @Override
  public @NotNull Comparable sortKey(@NotNull HeapSnapshot snapshot, int oid) {
    // Sorting is by the full signature string, so entries group by class name first, then by
    // parameter list.
    return getSignature(snapshot, oid);
  }
}
