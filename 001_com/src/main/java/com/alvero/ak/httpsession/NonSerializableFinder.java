/*
 * Finds non-serializable objects held by serializable ones. The constructor first takes plain
 * instances of serializable, non-ignored classes from the given marked objects. It skips arrays,
 * class objects, and classes in the Collection, Map, Enum and externalizable markers. It buckets
 * the rest by class and marks them in a shared visited set. collectReferencedObjects then walks
 * each bucket through a ReferenceFilter, and each non-empty result becomes one group. Vanilla
 * HPROF and PHD snapshots get no groups at all.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntIntMap;
import app.hash.IntMap;
import app.hash.IntMapCallback;
import com.alvero.graph.SnapshotData;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.KnownReferenceFilter;
import com.alvero.alloc.NodeMarker;
import com.alvero.allocation.PathFinder;
import com.alvero.dump.lookup.HeapValueReader;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.support.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class NonSerializableFinder implements ResultProvider {
  private final BaseInspection.ResultGroup[] groups;

  public NonSerializableFinder(
      @NotNull HeapMarker objectIds,
      boolean traverseEverything,
      @NotNull IconSet icons) {
    HeapSnapshot snapshot = objectIds.getMemPart();
    SnapshotData info = snapshot.getSnapshotInfo();
    // These two snapshot kinds return an empty result before any marker is created or any progress
    // range is opened.
    if (info.isHprofVanilla() || info.isPhd()) {
      groups = BaseInspection.ResultGroup.EMPTY;
      return;
    }
    ProgressModel progress = ProgressModel.getCurrent();

    KnownReferenceFilter histogram = snapshot.getHistogram();

    // Maps a class id to the ids of its candidate instances; a bucket is created with capacity 2
    // the first time its class is seen.
    IntMap<IntBuffer> bad = new IntMap<>(1000, 1f);

    // A class id of 0 means the snapshot has no java.lang.Enum class, and an empty marker is used
    // then. Collection and Map instead go through requireClassId.
    Supplier<HeapMarker> enumClasses =
        () -> {
          int enumClassId = snapshot.findClassId("java.lang.Enum");
          return enumClassId == 0
              ? snapshot.newMarkSet()
              : NodeMarker.collectDominated(snapshot, enumClassId);
        };

    // visited stays open after the class markers close because the traversal phase below still
    // reads it.
    try (HeapMarker visited = snapshot.newMarkSet()) {
      try (HeapMarker collections =
              NodeMarker.collectDominated(snapshot, snapshot.requireClassId("java.util.Collection"));
          HeapMarker maps =
              NodeMarker.collectDominated(snapshot, snapshot.requireClassId("java.util.Map"));
          HeapMarker enums = enumClasses.get();
          HeapMarker ext = histogram.getExternalizableGraph()) {

        // Candidate collection reports into the first 20 percent of progress; the per-class
        // traversal below steps from 21 to 99.
        progress.pushRange(0, 20);
        try {

          ProgressModel.ProgressCounter counter = progress.createCounter(objectIds);
          while (counter.advance()) {
            int id = counter.getCount();
            int classId = snapshot.getClassId(id);
            if (histogram.isSerializableAndNotIgnored(classId)) {
              if (!snapshot.isArray(id)) {
                if (!snapshot.isClass(id)
                    && !collections.isMarked(classId)
                    && !ext.isMarked(classId)
                    && !maps.isMarked(classId)
                    && !enums.isMarked(classId)) {
                  CollectionUtils.getOrCreateEntryAt(bad, classId, 2).add(id);
                  // Marking the starting objects lets collectReferencedObjects stop at instances
                  // that are reported in their own class bucket, unless traverseEverything is set.
                  visited.mark(id);
                }
              }
            }
          }
        } finally {
          progress.popRange();
        }
      }

      ProgressModel.StepReporter stepReporter =
          progress.beginStepping(21, 99, bad.size());
      try (ReferenceFilter workLoadFilter = new ReferenceFilter(snapshot)) {
        ArrayList<BaseInspection.ResultGroup> results = new ArrayList<>();
        // Passed into each walk so that this one object is never recorded as a non-serializable
        // result.
        int hashSetId = HeapValueReader.readHashSetPresent(snapshot);
        // Runs once per class bucket, and the reporter advances one step per bucket whatever the
        // result. The callback returns true for every bucket.
        bad.forEachEntry((IntMapCallback<IntBuffer>) (classId, objs) -> {
          int[] result =
              collectReferencedObjects(
                  objs.toArray(),
                  histogram,
                  visited,
                  snapshot,
                  workLoadFilter,
                  traverseEverything,
                  hashSetId);
          // A class whose instances reach no non-serializable object produces no group.
          if (result.length != 0) {
            results.add(
                new NonSerializableInspection.NonSerializableGroup(
                    snapshot
                        .getClassInfo(classId)
                        .getClassRef()
                        .resolve(),
                    result,
                    classId,
                    workLoadFilter,
                    icons));
          }
          stepReporter.step();
          return true;
        });
        this.groups = BaseInspection.ResultGroup.toArray(results);
      } finally {
        progress.popRange();
      }
    }
  }

  // Walks the serializable objects reachable from the given ones and collects the
  // non-serializable objects they refer to.
  static int[] collectReferencedObjects(
      @NotNull int[] objectIds,
      KnownReferenceFilter hist,
      HeapMarker visited,
      HeapSnapshot snapshot,
      PathFinder.PathFilter pathFilter,
      boolean traverseEverything,
      int hashSetId) {
    // visited2 is local to one call, so each class bucket is walked afresh. result is a marker, so
    // an object reached along several paths is reported once.
    try (HeapMarker visited2 = snapshot.newMarkSet();
        HeapMarker result = snapshot.newMarkSet()) {
      IntBuffer source = new IntBuffer();
      IntBuffer target = new IntBuffer();
      source.addAll(objectIds);
      // Walks level by level: source holds the current frontier and target collects the next. The
      // two buffers swap at the end of each round, until a round adds nothing.
      while (true) {
        target.clear();
        for (int i = source.size() - 1; i >= 0; i--) {
          int id = source.get(i);
          // Cuts off duplicates within a frontier and cycles among serializable objects.
          if (visited2.isMarked(id)) continue;
          visited2.mark(id);
          if (pathFilter.acceptsNode(id)) {
            for (int k = snapshot.getRefCount(id) - 1; k >= 0; k--) {
              int refId = snapshot.getRef(id, k);
              if (refId != 0 && pathFilter.acceptsEdge(id, k)) {
                // Serializable targets are walked further, while non-serializable ones are
                // recorded and not followed. So the walk never goes past the first
                // non-serializable object on a path.
                if (hist.isSerializable(snapshot.getClassId(refId))) {
                  // Example: with traverseEverything false, a serializable object that was itself
                  // a starting candidate is neither entered nor reported from here.
                  if (!visited.isMarked(refId) || traverseEverything) {
                    target.add(refId);
                  }
                } else if (hashSetId != refId) {
                  result.mark(refId);
                }
              }
            }
          }
        }
        if (target.isEmpty()) {
          return result.toArray();
        }

        IntBuffer buffer = source;
        source = target;
        target = buffer;
      }
    }
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return groups;
  }

  /**
   * Path filter that applies serialization rules to edges. For each serializable class it
   * precomputes a leading field offset and any serialPersistentFields names. It owns the
   * externalizable marker and releases it in close.
   */
  static class ReferenceFilter
      implements PathFinder.PathFilter, AutoCloseable {
    @NotNull final HeapSnapshot snapshot;

    @NotNull private final IntMap<HashSet<String>> ignoredFieldNames;

    @NotNull private final IntIntMap fieldCounts;

    @NotNull private final HeapMarker skipClasses;

    public ReferenceFilter(HeapSnapshot snapshot) {
      this.snapshot = snapshot;
      KnownReferenceFilter histogram = snapshot.getHistogram();
      HeapMarker ser = histogram.getSerializableGraph();
      skipClasses = histogram.getExternalizableGraph();
      ignoredFieldNames = new IntMap<>();
      fieldCounts = new IntIntMap();
      BitMarkerIterator iterator = ser.markedIterator();
      while (iterator.hasNext()) {
        int classId = iterator.next();
        ClassInfo classInfo = snapshot.getClassInfo(classId);
        String name = classInfo.getClassName();
        // Class names ending in ']' get no entry; acceptsEdge accepts every slot of an array
        // instance before these tables are read.
        if (name.endsWith("]")) {
          continue;
        }
        // field count of the nearest non-serializable superclass
        int superIndex = classInfo.getSuperIndex();
        int fieldOffset = 0;
        // Loops until superIndex is 0 or names a class outside the serializable marker. That
        // class's field count becomes the offset, which stays 0 if no such class is found.
        while (superIndex != 0) {
          if (!ser.isMarked(superIndex)) {
            fieldOffset = snapshot.getClassInfo(superIndex).getFieldCount();
            break;
          }
          superIndex = snapshot.getClassInstanceSize(superIndex);
        }
        fieldCounts.put(classId, fieldOffset);

        String[] persistentFields =
            HeapValueReader.readSerialPersistentFields(snapshot, classId);
        // A null list sends acceptsEdge to the transient flag for this class.
        if (persistentFields != null) {
          ignoredFieldNames.put(classId, new HashSet<>(Arrays.asList(persistentFields)));
        }
      }
    }

    @Override
    public boolean acceptsNode(int id) {
      return !snapshot.isClass(id);
    }

    @Override
    public boolean acceptsEdge(int nodeId, int refIndex) {
      int classId = snapshot.getClassId(nodeId);
      if (snapshot.isArray(nodeId)) {
        return true;
      }
      // No field of an instance whose class is in the externalizable marker is followed.
      if (skipClasses.isMarked(classId)) {
        return false;
      }
      // slot 0 is not a field
      if (refIndex < 1) {
        return false;
      }
      // Example: refIndex 3 is field 2. If the stored offset is 2, fields 0 and 1 fail the next
      // check and field 2 goes on.
      int fIndex = refIndex - 1;
      ClassInfo info = snapshot.getClassInfoOf(nodeId);
      // fields inherited from a non-serializable superclass are skipped
      if (fIndex < fieldCounts.get(classId)) {
        return false;
      }
      boolean transien = ClassInfo.TRANSIENT_FLAG.isSet(info.getFieldFlags(fIndex));
      // A transient field that the histogram lists as a known reference is still followed.
      if (transien && snapshot.getHistogram().isKnownReference(classId, fIndex)) {
        return true;
      }
      HashSet<String> names = ignoredFieldNames.get(classId);

      // With a serialPersistentFields list, only the listed names are followed, transient or not.
      // Otherwise every non-transient field is followed.
      if (names != null) {
        return names.contains(info.getFieldName(fIndex));
      } else {
        return !transien;
      }
    }

    @Override
    public void close() {
      skipClasses.close();
    }
  }
}
