/*
 * Groups heap objects into sets of duplicates by giving each object a position number that objects
 * judged equal share, then reporting positions that hold enough objects. The constructor does all
 * the work. A first scan buckets objects by class, element count and CRC value, and settles
 * singletons at once. Up to maxPasses passes then build CandidateKeys whose references are
 * rewritten as the positions of the objects they point to, so referrers become equal once their
 * referents are grouped. A Tracker holds positions, unsettled objects and multi-member positions;
 * finally marker objects are gathered by position, filtered by minCount and minWaste, and wrapped
 * as DuplicateGroups.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntProcedure;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.ArrayUtils;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.MathUtils;
import com.alvero.util2.RefHasher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DuplicateFinder implements ResultProvider {
  private final BaseInspection.ResultGroup[] groups;
  private final HeapSnapshot heap;

  public DuplicateFinder(
      @NotNull AppComponent2 project,
      @NotNull HeapMarker mem,
      int minCount,
      int minWaste,
      int maxPasses,
      boolean fixClosures,
      boolean fixEnum) {
    heap = mem.getMemPart();
    // For a Portable Heap Dump the scan is skipped, and getResults returns an empty array.
    if (heap.getSnapshotInfo().isPhd()) {
      groups = BaseInspection.ResultGroup.EMPTY;
      return;
    }
    Tracker objectStack;

    IntMap<OuterRefMask> innerRefMasks;

    RefHasher builder;
    ProgressModel.ProgressCounter counter2;
    HashMap<ObjectKey, IntBuffer> objectBuckets;

    objectStack = new Tracker(heap, mem);

    // Stays null when outer references are not masked; buildKey then treats every reference field
    // as a real one.
    innerRefMasks = fixClosures ? new IntMap<>() : null;

    ProgressModel progress = ProgressModel.getCurrent();
    progress.pushRange(1, 5);
    try {
      objectBuckets = new HashMap<ObjectKey, IntBuffer>(10_000, 1);
      boolean isHprof = heap.getSnapshotInfo().isHprofVanilla();
      // Objects come from the heap's scratch set, while only those in the marker count toward
      // Tracker.remaining.
      counter2 = progress.createCounter(heap.getScratchSet());
      while (counter2.advance()) {
        int obj = counter2.getCount();
        // Outside HPROF snapshots, unreachable objects that have fields get a position of their
        // own and never join a bucket.
        if (!isHprof
            && heap.getReachability(obj) == ReachabilityLevel.UNREACHABLE
            && heap.getClassInfoOf(obj).getFieldCount() > 0) {
          objectStack.add(obj);
          continue;
        }
        boolean isClass = heap.isClass(obj);
        // Class objects and registered loaders get a unique position through add, so they never
        // join a duplicate group but can still be referred to by position.
        boolean skipClass = isClass || heap.isLoaderRegistered(obj);
        if (skipClass) {
          objectStack.add(obj);
          // The mask is stored under the class object's id, and buildKey looks it up by the class
          // id of each instance.
          if (fixClosures && isClass) {
            OuterRefMask mask = findOuterRefs(heap, obj);
            if (mask != null) {
              innerRefMasks.put(obj, mask);
            }
          }
          continue;
        }
        IntBuffer list = CollectionUtils.getOrCreateEntry(objectBuckets, new ObjectKey(heap, obj), 2);
        list.add(obj);
      }

      // objects without a possible duplicate are settled right away
      for (IntBuffer list : objectBuckets.values()) {
        if (list.size() == 1) {
          // closeGroup on a one-element list gives the object its own position without adding it
          // to visited; larger buckets stay unsettled for the passes.
          objectStack.closeGroup(list);
        }
      }
    } finally {
      progress.popRange();
    }
    builder = new RefHasher();
    ProgressModel.StepReporter stepper2 = progress.beginStepping(5, 90, objectStack.graph.size());

    try {
      int lastSize = 0;
      // Passes stop early once every marker object has a position, that is, when remaining reaches
      // 0.
      for (int pass = 1; pass <= maxPasses && objectStack.remaining > 0; pass++) {
        progress.flush();
        int newSize = objectStack.graph.size();
        boolean firstPass = pass == 1;
        // The previous pass settled nothing if the unsettled count did not change. On pass 1
        // lastSize is 0, so pass 1 is last only when maxPasses is 1 or nothing is unsettled.
        boolean lastPass = pass == maxPasses || newSize == lastSize;
        lastSize = newSize;
        // The capacity equals the number of unsettled objects, with load factor 1, so the map
        // never resizes while each object is added.
        HashMap<CandidateKey, IntBuffer> keyBuckets = new HashMap<>(newSize, 1);
        BitMarkerIterator nv = objectStack.graph.iterator();
        while (nv.next()) {
          int obj = nv.current();
          CandidateKey key = buildKey(obj, firstPass, lastPass, objectStack, builder, innerRefMasks);
          // A null key means a referent has no position yet; the object stays unsettled and is
          // tried again in the next pass.
          if (key == null) continue;
          IntBuffer list = CollectionUtils.getOrCreateEntry(keyBuckets, key, 2);
          list.add(obj);
          stepper2.step();
        }
        for (IntBuffer list : keyBuckets.values()) {
          // Every bucket is settled, single ones included: equal keys share one position, which
          // later passes use as the reference value for anything pointing at a member.
          objectStack.closeGroup(list);
        }

        if (lastPass) {
          break;
        }
      }
    } finally {
      progress.popRange();
    }

    IntMap<IntBuffer> buckets = new IntMap<>();
    progress.pushRange(90, 94);
    try {
      counter2 = progress.createCounter(mem);
      while (counter2.advance()) {
        int obj = counter2.getCount();
        int position = objectStack.positionOf(obj);
        // Position 0 means the object was never settled; positions missing from visited belong to
        // single-member groups.
        if (position == 0 || !objectStack.visited.contains(position)) continue;
        CollectionUtils.getOrCreateEntryAt(buckets, position, 2).add(obj);
      }
    } finally {
      progress.popRange();
    }
    ArrayList<DuplicateObjectsInspection.DuplicateGroup> res2 = new ArrayList<>(buckets.size());
    ProgressModel.StepReporter stepper3 = progress.beginStepping(94, 100, buckets.size());
    try {
      objectStack.visited.forEach(position -> {
        IntBuffer list = buckets.lookup(position);
        // Positions that gathered fewer than minCount marker objects, or none at all, are skipped.
        if (list == null || list.size() < minCount) return true;
        stepper3.step();
        int[] objects = list.toArray();
        // Waste counts every copy but one, using the first object's retained size: 5 duplicates of
        // 48 bytes give 48 × 4 = 192.
        long waste = heap
            .getRetainedSize(list.get(0)) * (list.size() - 1);
        if (waste < minWaste) {
          return true;
        }
        res2.add(
            new DuplicateObjectsInspection.DuplicateGroup(heap, objects, waste, project.getThreadPool(), project.getEventManager()));
        return true;
      });
    } finally {
      progress.popRange();
    }
    groups = BaseInspection.ResultGroup.toArray(res2);
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return groups;
  }

  @Nullable
  private static OuterRefMask findOuterRefs(@NotNull HeapSnapshot memView, int objId) {
    ClassInfo classInfo = memView.getClassInfo(objId);
    int refCount = classInfo.getFieldCount();
    if (refCount < 1) return null;
    if (!classInfo.getMethodName().contains("$")) {
      return null;
    }
    boolean[] array = new boolean[refCount];
    boolean any = false;
    for (int i = 0; i < refCount; i++) {
      String name = classInfo.getFieldName(i);
      if (name.startsWith("this$")) {
        any = true;
        array[i] = true;
      }
    }
    return any ? new OuterRefMask(array) : null;
  }

  /**
   * Positions start at object count + 1. Object ids index positions and so lie below the count,
   * which means a position never equals an id, nor 0, -1 or -2 as used by buildKey.
   */
  private static class Tracker implements IntProcedure {
    /**
     * Holds the positions of groups with more than one member, that is, the duplicate sets.
     */
    final IntBitSet visited;
    private final int[] positions;

    /**
     * Holds the objects that have no position yet: all are marked at first, and each is unmarked
     * as it is settled.
     */
    final HeapMarker graph;

    private int counter;
    private final HeapMarker filter;
    int remaining;

    public Tracker(@NotNull HeapSnapshot heap, @NotNull HeapMarker mem) {
      visited = new IntBitSet(10000);
      int count = heap.getObjectCount();

      graph = heap.newMarkSet();
      graph.fillAll();
      counter = count + 1;
      positions = new int[count];
      filter = mem;
      remaining = mem.size();
    }


    @Override
    public boolean execute(int obj) {
      // Called by closeGroup for each member; counter is not advanced here, so all members get the
      // same position.
      positions[obj] = counter;
      graph.unmark(obj);

      if (filter.isMarked(obj)) {
        remaining--;
      }
      return true;
    }


    /**
     * Gives one object a position of its own and advances counter.
     */
    public void add(int obj) {
      positions[obj] = counter;
      graph.unmark(obj);

      if (filter.isMarked(obj)) {
        remaining--;
      }
      counter++;
    }


    public void closeGroup(@NotNull IntBuffer list) {
      list.forEach(this);
      // Only groups of two or more enter visited; counter then moves on so the next group gets a
      // fresh value.
      if (list.size() > 1) {
        visited.add(counter);
      }
      counter++;
    }


    public int positionOf(int obj) {
      return positions[obj];
    }
  }


  /**
   * Returns a key that equals another only when class, element count, CRC value, reference pattern
   * and content bytes all match, or null when the object must wait for a later pass.
   */
  @Nullable
  public CandidateKey buildKey(
      int obj,
      boolean firstPass,
      boolean lastPass,
      @NotNull Tracker queue,
      @NotNull RefHasher builder,
      @Nullable IntMap<OuterRefMask> fieldMask) {
    HeapSnapshot mem = heap;

    long arraySize;
    OuterRefMask outerRefs;
    int classId;

    if (mem.isArray(obj)) {
      arraySize = mem.getElementCount(obj);
      classId = mem.getClassInfoOf(obj).getClassRef().getId();
      outerRefs = null;
    } else {
      arraySize = 0L;
      classId = mem.getClassId(obj);
      outerRefs = (fieldMask == null) ? null : fieldMask.get(classId);
    }

    builder.reset();
    // Reference 0 is not compared; count holds the remaining references, read from index 1 on.
    int count = mem.getRefCount(obj) - 1;
    int[] refs;
    if (count == 0) {
      refs = null;
    } else {
      // The first pass groups only objects without references unless it is also the last, so
      // referents get positions before their referrers are compared.
      if (firstPass && !lastPass) return null;

      // For truncated arrays of more than one element, only the first reference is compared.
      if (arraySize > 1L && mem.isTruncated(obj)) {
        count = 1;
      }
      refs = new int[count];
      for (int i = 0; i < count; i++) {
        int refIndex;
        // -2 marks an ignored outer class reference, -1 a reference to the object itself
        if (outerRefs != null && outerRefs.isOuterRef(i)) {
          refIndex = -2;
          refs[i] = refIndex;
          builder.add(-2);
        } else {
          int ref = mem.getRef(obj, 1 + i);
          int position = queue.positionOf(ref);
          if (ref == 0) {
            refIndex = 0;
          } else if (ref == obj) {
            refIndex = -1;
          } else if (position != 0) {
            // Two referrers to different members of one group get the same value here, which is
            // what lets groups form over several passes.
            refIndex = position;
          } else if (lastPass) {
            // An unsettled referent is used by its raw id, so referrers match only if they point
            // at the very same object.
            refIndex = ref;
          } else {
            return null;
          }

          refs[i] = refIndex;
          builder.add(refIndex);
        }
      }
    }
    int shallowSize = mem.getCrc32(obj);

    // The element count is passed as retainedHint.
    return new CandidateKey(obj, classId, shallowSize, builder.getHash(), arraySize, refs);
  }

  /**
   * Holds a class id, an element count (0 for non-arrays) and a CRC value, with no references or
   * content, so a bucket groups only possible duplicates.
   */
  private static final class ObjectKey {
    final int classId;
    final int shallowSize;
    final long arraySize;

    public ObjectKey(HeapSnapshot mem, int obj) {
      if (mem.isArray(obj)) {
        arraySize = mem.getElementCount(obj);
        classId = mem.getClassInfoOf(obj).getClassRef().getId();
      } else {
        arraySize = 0L;
        classId = mem.getClassId(obj);
      }
      shallowSize = mem.getCrc32(obj);
    }


    @Override
    public int hashCode() {
      return MathUtils.hash(classId, shallowSize,
                            Long.hashCode(arraySize));
    }


    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ObjectKey key = (ObjectKey) o;

      if (classId != key.classId) return false;
      if (arraySize != key.arraySize) return false;
      if (shallowSize != key.shallowSize) return false;

      return true;
    }
  }

  private static class OuterRefMask {
    @NotNull
    final boolean[] outerRefFlags;

    OuterRefMask(@NotNull boolean[] outerRefFlags) {
      this.outerRefFlags = outerRefFlags;
    }

    public boolean isOuterRef(int fieldIndex) {
      // Indices at or past the flag array's length are never outer references.
      return fieldIndex < outerRefFlags.length && outerRefFlags[fieldIndex];
    }
  }

  /**
   * hashCode uses a subset of the fields that equals checks, so equal keys hash alike; equals
   * compares the content bytes last.
   */
  private final class CandidateKey {
    final int objectId;
    final int classId;
    final int shallowSize;
    final int refHash;
    final long retainedHint;

    @Nullable final int[] references;
    /**
     * Filled lazily by loadContent, so an object's bytes are read at most once however many keys
     * it is compared with.
     */
    @Nullable byte[] contentBytes;

    public CandidateKey(
        int objectId,
        int classId,
        int shallowSize,
        int refHash,
        long retainedHint,
        @Nullable int[] references) {
      this.objectId = objectId;
      this.classId = classId;
      this.shallowSize = shallowSize;
      this.refHash = refHash;
      this.retainedHint = retainedHint;
      this.references = references;
    }


    @Override
    public int hashCode() {
      return MathUtils.hash(classId, shallowSize, refHash,
                            Long.hashCode(retainedHint));
    }


    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CandidateKey key = (CandidateKey) o;

      if (classId != key.classId) return false;
      if (retainedHint != key.retainedHint) return false;

      if (shallowSize != key.shallowSize) return false;

      if (refHash != key.refHash) return false;

      if (!Arrays.equals(references, key.references)) return false;

      long pos1 = heap.getPrimitiveDataPosition(objectId);
      long pos2 = heap.getPrimitiveDataPosition(key.objectId);

      // the object stored earlier is read first
      if (
          !Arrays.equals((pos1 < pos2) ? loadContent() : key.loadContent(), (pos1 < pos2) ? key.loadContent() : loadContent())) {
        return false;
      }

      return true;
    }

    @NotNull
    private byte[] loadContent() {
      if (contentBytes == null) {
        byte[] bytes = heap.getBytes(objectId, true);
        // A null read is cached as an empty array, so such objects compare equal on content.
        contentBytes = (bytes == null) ? ArrayUtils.EMPTY_BYTES : bytes;
      }
      byte[] result = contentBytes;
      return result;
    }
  }
}
