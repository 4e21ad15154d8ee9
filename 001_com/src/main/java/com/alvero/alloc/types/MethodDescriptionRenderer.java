/*
 * Describes a method object as "DeclaringClass.name(ParamType, ...)" by following its class, name
 * and parameter-array references in the snapshot. buildDescription assembles the text, and
 * writeValue, describe, getDescription and sortKey all reuse it, so one unresolved piece makes all
 * of them see "". Two parameter lists are built in step. The Java-name list is the one shown. The
 * internal-name list goes only to the snapshot's formatter, together with the class and the raw
 * method name.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.reference.ClassRef;
import com.alvero.ui.IconTarget;

import org.jetbrains.annotations.NotNull;

public final class MethodDescriptionRenderer extends ValueDecoder {
  private final int clazzColumn;
  private final int nameColumn;
  private final int parameterTypesColumn;

  public MethodDescriptionRenderer(@NotNull ClassInfo info) {
    super(info);
    clazzColumn = info.indexOfField("clazz");
    nameColumn = info.indexOfField("name");
    parameterTypesColumn = info.indexOfField("parameterTypes");
  }

  @Override
  public void writeValue(@NotNull IconTarget target, @NotNull HeapSnapshot snapshot, int classId) {
    String name = buildDescription(snapshot, classId);
    if (name.isEmpty()) {
      return;
    }
    appendText(target, name);
  }

  public @NotNull String getDescription(@NotNull HeapSnapshot snapshot, int classId) {
    return buildDescription(snapshot, classId);
  }

  @Override
  public @NotNull String describe(@NotNull HeapSnapshot snapshot, int oid) {
    return buildDescription(snapshot, oid);
  }

  String buildDescription(@NotNull HeapSnapshot snapshot, int classId) {
    // All three fields must exist; a class lacking any of them never gets a description.
    if (nameColumn == -1 || clazzColumn == -1 || parameterTypesColumn == -1) {
      return "";
    }
    int clazzId = snapshot.getRef(classId, 1 + clazzColumn);
    int pars = snapshot.getRef(classId, 1 + parameterTypesColumn);
    int nameId = snapshot.getRef(classId, 1 + nameColumn);
    // The parameter reference must be an array and the class reference a class object before
    // either is walked.
    if (clazzId == 0 || pars == 0 || nameId == 0 || !snapshot.isArray(pars) ||
        !snapshot.isClass(clazzId)) {
      return "";
    }
    String prettyName = snapshot.readString(nameId, true);
    if (prettyName == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    String className = snapshot.getClassInfo(clazzId).getClassName();
    builder.append(className);
    builder.append('.');
    StringBuilder params = new StringBuilder();
    StringBuilder signature = new StringBuilder();
    params.append('(');
    signature.append('(');
    int length = snapshot.getRefCount(pars);
    // Elements are read from slot 1 up to getRefCount - 1, matching the 1 + column offset used for
    // object fields. A count of 1 yields "()".
    for (int i = 1; i < length; i++) {
      int parClassId = snapshot.getRef(pars, i);
      // One null or non-class element discards the whole description rather than printing a
      // partial list.
      if (parClassId == 0 || !snapshot.isClass(parClassId)) {
        return "";
      }
      ClassRef ref =
          snapshot.getClassInfo(parClassId).getClassRef().asClassRef();
      // A separator goes before every element but the first, so parameters A and B give "(A, B)".
      // The internal-name list uses the same layout.
      if (i != 1) {
        params.append(", ");
        signature.append(", ");
      }
      params.append(ref.toJavaName());
      signature.append(ref.getInternalName());
    }
    params.append(')');
    signature.append(')');
    // Only the method name comes from the formatter. The class name and dot are appended before
    // it, and the Java-name parameter list after it.
    builder.append(
        snapshot.getSnapshotInfo().getFormatter().formatMethod(
            className,
            signature.toString(),
            prettyName));
    builder.append(params);
    return builder.toString();
  }

  @Override
  public @NotNull Comparable sortKey(@NotNull HeapSnapshot snapshot, int oid) {
    return getDescription(snapshot, oid);
  }
}
