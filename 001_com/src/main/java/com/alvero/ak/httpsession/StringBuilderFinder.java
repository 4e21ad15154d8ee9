/*
 * Collects serializable classes whose nearest non-serializable superclass declares fields or
 * methods, and reports the topmost serializable class of each such chain as a group. It walks
 * every object in the given set but analyses each class once, skipping arrays, class objects and
 * externalizable classes. Chains topped by StringBuilder or StringBuffer are dropped. Plain HPROF
 * and Portable Heap Dumps yield no groups.
 */
package com.alvero.ak.httpsession;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.KnownReferenceFilter;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.graph.SnapshotData;
import app.hash.IntBitSet;
import com.alvero.reference.ClassRef;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class StringBuilderFinder implements ResultProvider {

  private final BaseInspection.ResultGroup[] sources;

  public StringBuilderFinder(@NotNull final HeapMarker all,
                             @NotNull final IconSet iconSet) {
    final HeapSnapshot heap = all.getMemPart();
    SnapshotData snapshot = heap.getSnapshotInfo();
    if (snapshot.isHprofVanilla() || snapshot.isPhd()) {
      this.sources = BaseInspection.ResultGroup.EMPTY;
      return;
    }

    final int[] gcRoots = heap.getRootIds();

    final KnownReferenceFilter histogramFilter = heap.getHistogram();
    HeapMarker externalizableObjects = histogramFilter.getExternalizableGraph();
    HeapMarker serializableObjects = histogramFilter.getSerializableGraph();

    // Classes already examined, so each class is analysed only for its first qualifying instance
    // in the set.
    final IntBitSet classMap = new IntBitSet(gcRoots.length, 1.0f);

    final List<BaseInspection.ResultGroup> groups = new ArrayList<>();
    // Top serializable classes already reported, so two subclasses sharing one chain produce a
    // single group.
    final IntBitSet processed = new IntBitSet();
    ProgressModel progress = ProgressModel.getCurrent();
    progress.pushRange(0, 99);
    try {
      ProgressModel.ProgressCounter counter = progress.createCounter(all);
      while (counter.advance()) {
        int objectId = counter.getCount();
        int classId = heap.getClassId(objectId);
        // Order matters here: a class enters classMap only after passing these checks, so a class
        // that fails one is re-tested for each of its instances.
        if (classMap.contains(classId)) continue;
        boolean classIsSerializable = serializableObjects.isMarked(classId);
        if (!classIsSerializable) continue;
        boolean classIsExternalizable = externalizableObjects.isMarked(classId);
        if (classIsExternalizable) continue;
        if (heap.isArray(objectId)) continue;
        if (heap.isClass(objectId)) continue;

        classMap.add(classId);
        ClassInfo classInfo = heap.getClassInfo(classId);
        // walk up to the first non-serializable superclass; superId is the last serializable class below it
        int superId = classId;
        int fields = 0;
        int methods = 0;
        int classes = classInfo.getSuperIndex();
        // A zero super index ends the walk. For example, if every superclass up to the root is
        // serializable, fields and methods stay at 0 and the class is skipped below.
        while (classes != 0) {
          boolean superclassIsSerializable = serializableObjects.isMarked(classes);
          if (!superclassIsSerializable) {
            fields = heap.getClassInfo(classes).getFieldCount();
            methods = heap.getClassInfo(classes).getMethodCount();

            break;
          }
          superId = classes;
          classes = heap.getSuperclassId(classes);
        }

        if (fields == 0 && methods == 0) continue;
        int usefulFields = 0;
        for (int i = 0; i < fields; i++) {
          // Transient members do not count; for example, 3 fields of which 2 are transient leave
          // usefulFields at 1.
          if (ClassInfo.TRANSIENT_FLAG.matches(classInfo.getFieldFlags(i))) {
            continue;
          }
          usefulFields++;
        }
        int usefulMethods = 0;
        for (int k = 0; k < methods; k++) {
          if (ClassInfo.TRANSIENT_FLAG.matches(classInfo.getMethodFlags(k))) {
            continue;
          }
          usefulMethods++;
        }

        if (usefulMethods == 0 && usefulFields == 0) continue;
        if (processed.contains(superId)) continue;
        processed.add(superId);
        ClassRef cls = heap.getClassInfo(superId).getClassRef().resolve();
        String internalName = cls.getInternalName();
        // Chains topped by StringBuilder or StringBuffer are still marked processed but are not
        // reported.
        if (!internalName.equals("java.lang.StringBuilder") && !internalName.equals("java.lang.StringBuffer")) {
          groups.add(new SerializableSuperclassInspection.ClassNode(heap, cls, superId, iconSet));
        }
      }
    }
    finally {
      progress.popRange();
    }
    sources = BaseInspection.ResultGroup.toArray(groups);
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return sources;
  }
}
