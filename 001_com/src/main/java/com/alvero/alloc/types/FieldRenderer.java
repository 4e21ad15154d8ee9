/*
 * Builds a "ClassName : field" label for a heap object that references a declaring class and a
 * name string, and uses it for display, description and sorting. buildLabel resolves both
 * references and passes the name through the snapshot's formatter. Any failure yields "", which
 * writeValue skips: a missing column, a zero reference or an unreadable string.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;

import org.jetbrains.annotations.NotNull;

public final class FieldRenderer extends ValueDecoder {
  private final int clazzColumn;
  private final int nameColumn;

  public FieldRenderer(@NotNull ClassInfo classInfo) {
    super(classInfo);
    clazzColumn = classInfo.indexOfField("clazz");
    nameColumn = classInfo.indexOfField("name");
  }

  @Override
  public void writeValue(@NotNull IconTarget target, @NotNull HeapSnapshot snapshot, int classId) {
    String label = buildLabel(snapshot, classId);
    if (label.isEmpty()) {
      return;
    }
    appendText(target, label);
  }

  public @NotNull String getLabel(@NotNull HeapSnapshot snapshot, int classId) {
    return buildLabel(snapshot, classId);
  }

  @Override
  public @NotNull String describe(@NotNull HeapSnapshot snapshot, int oid) {
    return buildLabel(snapshot, oid);
  }

  private @NotNull String buildLabel(@NotNull HeapSnapshot snapshot, int classId) {
    if (clazzColumn == -1 || nameColumn == -1) {
      return "";
    }
    // Reference slots are read at column + 1, the same offset the method renderers use; 0 means
    // nothing is referenced.
    int clazzId = snapshot.getRef(classId, 1 + clazzColumn);
    int nameId = snapshot.getRef(classId, 1 + nameColumn);
    if (nameId == 0 || clazzId == 0) {
      return "";
    }
    String name = snapshot.readString(nameId, true);
    if (name == null) {
      return "";
    }
    String className = snapshot.getClassInfo(clazzId).getClassName();
    // The formatter receives the declaring class name along with the raw field name. The class
    // name itself is printed as is, so class A gives "A : " followed by the formatted name.
    String label = className +
                   " : " +
                   snapshot.getSnapshotInfo().getFormatter().formatField(className, name);
    return label;
  }

  @Override
  public @NotNull Comparable sortKey(@NotNull HeapSnapshot snapshot, int oid) {
    // Labels sort lexically, with unresolved objects ("") first.
    return getLabel(snapshot, oid);
  }
}
