/*
 * Finds groups of heap objects that hold equal values, starting from objects with no compared
 * references and widening outward one pass at a time. A first scan gives a group number of its own
 * to inner instances, pinned objects and, outside the native format, unreachable objects with
 * instance fields. It buckets every other object by class, kind and array size. Each pass then
 * keys the queued objects by their content and by the group numbers of the objects they refer to,
 * so objects settled in one pass let their referrers match in the next. PassState holds the shared
 * numbering and queue; multi-member groups among the inspected objects that clear both thresholds
 * become DuplicateGroup results.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntCollection;
import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.IntProcedure;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Checksum;
import com.alvero.support.CollectionUtils;
import com.alvero.support.Utils;
import com.alvero.ui.AnalysisProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All work happens in the constructor; getGroups only returns the stored array.
 */
final class DuplicateFinder implements FindingsProvider {
  private final Heap heap;
  /**
   * Empty for a Portable Heap Dump database; otherwise one entry per reported group.
   */
  private final Inspection.InspectionResult[] groups;

  public DuplicateFinder(@NotNull ServiceComponent project, @NotNull MemPartMarker objects,
                                      int minDuplicates, int minTotalWastedBytes, int maxPasses,
                                      boolean ignoreOuterRef, boolean reserved)
  {
    Heap heap = this.heap = objects.getMemPart();
    // Portable Heap Dump snapshots get no results, which matches the status text the inspection
    // shows for them.
    if (heap.getDatabase().isPhd()) {
      this.groups = Inspection.InspectionResult.EMPTY;
      return;
    }

    PassState state = new PassState(heap, objects);
    // Null when outer references are not ignored; keyOf then never masks a reference.
    IntObjectMap<OuterRefMask> ignoredOuterRef = ignoreOuterRef ? new IntObjectMap<>() : null;
    AnalysisProgress progress = AnalysisProgress.current();

    progress.pushRange(1, 5);
    try {
      // Objects still to compare are bucketed by class, kind and array size, since objects that
      // differ in any of these never get equal GroupKeys.
      Map<ObjectKey, IntList> trivialDuplicates = new HashMap<>(10_000, 1);
      boolean nativeFormat = heap.getDatabase().isNativeFormat();
      AnalysisProgress.TrackedIterator it = progress.track(heap.allObjects());
      while (it.tryAdvance()) {
        int objectIndex = it.getTotal();
        // Outside the native format, an unreachable object with instance fields gets a number of
        // its own, so it is never reported as a duplicate.
        if (!nativeFormat && heap.reachabilityOf(objectIndex) == ReachabilityLevel.UNREACHABLE && heap.classOf(objectIndex).getInstanceFieldCount() > 0) {
          state.visit(objectIndex);
        } else {
          boolean innerInstance = heap.isInnerInstance(objectIndex);
          // Inner instances and pinned objects also settle alone; for inner instances the this$
          // field mask is recorded as well when outer references are ignored.
          if (innerInstance || heap.isPinned(objectIndex)) {
            state.visit(objectIndex);
            if (ignoreOuterRef && innerInstance) {
              OuterRefMask mask = findOuterRefs(heap, objectIndex);
              if (mask != null) {
                ignoredOuterRef.put(objectIndex, mask);
              }
            }
          } else {
            ObjectKey key = new ObjectKey(heap, objectIndex);
            IntList list = CollectionUtils.getOrCreateListInMap(trivialDuplicates, key, 2);
            list.add(objectIndex);
          }
        }
      }

      // A key matched by exactly one object settles that object with a group number of its own;
      // lists of two or more stay in the queue, and the passes compare them.
      for (IntList list : trivialDuplicates.values()) {
        if (list.size() == 1) {
          state.addGroup(list);
        }
      }

    } finally {
      progress.popRange();
    }

    Checksum checksum = new Checksum();

    // Ticked once per keyed object, scaled by the size of the queue before the first pass.
    AnalysisProgress.ProgressStep groupStep = progress.beginSteps(5, 90, state.queue.getCardinality());
    try {
      int prevQueueSize = 0;
      for (int i = 1; i <= maxPasses; i++) {
        // Stops early once every inspected object has a number; objects outside the marker may
        // still be queued, but they are never reported.
        if (state.remaining <= 0) break;
        progress.pollMonitor();
        int queueSize = state.queue.getCardinality();
        boolean initialGroupingPass = i == 1;
        // Settled objects leave the queue, so an unchanged size means no object settled and this
        // pass is the last. On the first pass prevQueueSize is 0, so a non-empty queue never ends
        // the loop here.
        boolean finalGroupingPass = i == maxPasses || queueSize == prevQueueSize;
        prevQueueSize = queueSize;

        Map<GroupKey, IntList> integerListMap = new HashMap<>(queueSize, 1);

        BitIterator e = state.queue.iterator();
        while (e.advance()) {
          int key = e.current();
          GroupKey groupKey = keyOf(key, initialGroupingPass, finalGroupingPass, state, checksum, ignoredOuterRef);
          // A null key leaves the object in the queue for a later pass.
          if (groupKey == null) continue;

          IntList list = CollectionUtils.getOrCreateListInMap(integerListMap, groupKey, 2);
          list.add(key);
          groupStep.tick();
        }

        // Every list becomes a group, singletons included, so each keyed object leaves the queue
        // with a number its referrers can use in the next pass.
        for (IntList list : integerListMap.values()) {
          state.addGroup(list);
        }

        if (finalGroupingPass) {
          break;
        }
      }
    } finally {
      progress.popRange();
    }

    // Gathers members only among the inspected objects, so a group can hold fewer members here
    // than it had when it was formed.
    IntObjectMap<IntList> groups = new IntObjectMap<>();
    progress.pushRange(90, 94);
    try {
      AnalysisProgress.TrackedIterator it = progress.track(objects);
      while (it.tryAdvance()) {
        int key = it.getTotal();
        int value = state.passOf(key);
        // Zero means the object was still queued when the passes ended; unmarked numbers belong to
        // singletons.
        if (value != 0 && state.groupMarks.contains(value)) {
          CollectionUtils.getOrCreateList(groups, value, 2).add(key);
        }
      }
    } finally {
      progress.popRange();
    }


    List<DuplicateObjectsInspection.DuplicateGroup> result = new ArrayList<>(groups.size());
    AnalysisProgress.ProgressStep converterStep = progress.beginSteps(94, 100, groups.size());
    try {
      state.groupMarks.forEachKey(new IntProcedure() {
        @Override
        public boolean execute(int pass) {
          IntList objects = groups.lookup(pass);
          if (objects != null && objects.size() >= minDuplicates) {
            converterStep.tick();
            int[] ia = objects.toArray();
            long retainedSize = heap.retainedSize(objects.get(0));
            // Every copy beyond the first counts as waste, priced at the first member's retained
            // size; for example, 5 copies retaining 48 bytes each give 48 * 4 = 192 bytes.
            long totalWastedBytes = retainedSize * (objects.size() - 1);
            if (totalWastedBytes < minTotalWastedBytes) {
              // Returning true keeps forEachKey going; this group is simply dropped.
              return true;
            }
            result.add(new DuplicateObjectsInspection.DuplicateGroup(heap, ia, totalWastedBytes, project.getIconSet(), project.getProfileModelPanel()));
          }
          return true;
        }
      });
    } finally {
      progress.popRange();
    }

    this.groups = Inspection.InspectionResult.fromList(result);
  }

  @Override
  public Inspection.InspectionResult[] getGroups() {
    return groups;
  }

  // Marks the "this$" fields of a class whose name contains '$'
  @Nullable
  private static OuterRefMask findOuterRefs(@NotNull Heap heap, int objectIndex) {
    // Returns null when the class has no instance fields, no '$' in its name or no this$ field;
    // mask slot i matches instance field i, and keyOf tests it against reference slot i.
    ClassMetadata cm = heap.classMetadataOf(objectIndex);
    int ifc = cm.getInstanceFieldCount();
    if (ifc < 1) return null;
    if (!cm.getClassName().contains("$")) return null;

    boolean[] mask = new boolean[ifc];
    boolean found = false;
    for (int i = 0; i < ifc; i++) {
      if (cm.getInstanceFieldName(i).startsWith("this$")) {
        found = true;
        mask[i] = true;
      }
    }
    return found ? new OuterRefMask(mask) : null;
  }

  // Returns null when the object cannot be keyed in this pass yet
  @Nullable
  public GroupKey keyOf(int objectIndex, boolean firstGroupingPass, boolean lastGroupingPass,
                        @NotNull PassState passState, @NotNull Checksum checksum,
                        @Nullable IntObjectMap<OuterRefMask> ignoredOuterRef)
  {
    int classId;
    long size;
    OuterRefMask ignoredOuterMask;
    // Arrays are keyed by their byte size and the owner class of their class; plain objects use
    // size 0 and their own class id.
    if (heap.isArray(objectIndex)) {
      size = heap.arrayBytes(objectIndex);
      classId = heap.classOf(objectIndex).getOwner().getClassId();
      ignoredOuterMask = null;
    } else {
      size = 0;
      classId = heap.classIdOf(objectIndex);
      ignoredOuterMask = ignoredOuterRef == null ? null : ignoredOuterRef.get(classId);
    }
    // The checksum instance is shared across calls, so it is cleared before this object's
    // reference values are folded in.
    checksum.reset();
    // Reference slot 0 is left out; only slots from 1 up are compared.
    int rn = heap.referenceCount(objectIndex) - 1;
    int[] outRefs;
    // An object with no compared references is keyed on class, kind, size and content alone, which
    // lets it be grouped on the first pass.
    if (rn == 0) {
      outRefs = null;
    } else if (!firstGroupingPass || lastGroupingPass) {
      // an array whose elements are all the same is keyed by its first element
      if (size > 1 && heap.allSameChars(objectIndex)) rn = 1;
      outRefs = new int[rn];
      for (int i = 0; i < rn; i++) {
        int pass;
        // Each reference maps to 0 for null, -1 for a self reference, -2 for a masked outer
        // reference, or else the target's group number. Group numbers exceed objectCount, so none
        // of these can collide.
        if (ignoredOuterMask == null || !ignoredOuterMask.isOuterRef(i)) {
          int ref = heap.referenceAt(objectIndex, 1 + i);
          pass = passState.passOf(ref);
          if (ref == 0) {
            pass = 0;
          } else if (ref == objectIndex) {
            pass = -1;
          } else if (pass == 0) {
            // An unnumbered target defers the whole object until that target settles, except on
            // the last pass, where the raw target index is used, so only objects pointing at the
            // very same target can match.
            if (!lastGroupingPass) return null;
            pass = ref;
          }
        } else {
          pass = -2;
        }
        outRefs[i] = pass;
        checksum.updateInt(pass);
      }
    } else {
      return null;
    }
    // The checksum fills the key's refCount slot and so feeds its hash; equals still compares the
    // full reference arrays.
    return new GroupKey(objectIndex, classId, heap.kindOf(objectIndex), checksum.getValue(), size, outRefs);
  }

  /**
   * Bucket key for the first scan; two keys are equal exactly when class id, kind and array byte
   * size all match.
   */
  private static final class ObjectKey {
    final int classId;
    final int kind;
    final long size;

    public ObjectKey(Heap heap, int objectIndex) {
      if (heap.isArray(objectIndex)) {
        size = heap.arrayBytes(objectIndex);
        classId = heap.classOf(objectIndex).getOwner().getClassId();
      } else {
        size = 0;
        classId = heap.classIdOf(objectIndex);
      }
      kind = heap.kindOf(objectIndex);
    }

    @Override
    public int hashCode() {
      return Utils.hashOfTriple(classId, kind, Long.hashCode(size));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ObjectKey k = (ObjectKey) o;
      if (classId != k.classId) return false;
      if (size != k.size) return false;
      return kind == k.kind;
    }
  }

  /**
   * Per-pass key; two keys are equal when class, kind, size, checksum and reference values match
   * and both objects' raw contents are byte-equal. It is an inner class because it reads the heap
   * to fetch contents.
   */
  private final class GroupKey {
    final int objectIndex;
    final int classId;
    final int kind;
    final int refCount;
    final long size;
    @Nullable
    final int[] refs;
    @Nullable
    private byte[] contentBytes;

    public GroupKey(int objectIndex, int classId, int kind, int refCount, long size, @Nullable int[] refs) {
      this.objectIndex = objectIndex;
      this.classId = classId;
      this.kind = kind;
      this.refCount = refCount;
      this.size = size;
      this.refs = refs;
    }

    @Override
    public int hashCode() {
      return Utils.hashOfQuad(classId, kind, refCount, Long.hashCode(size));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      GroupKey k = (GroupKey) o;
      if (classId != k.classId) return false;
      if (size != k.size) return false;
      if (kind != k.kind) return false;
      if (refCount != k.refCount) return false;
      if (!Arrays.equals(refs, k.refs)) return false;

      long adr = heap.addressOf(objectIndex);
      long adr2 = heap.addressOf(k.objectIndex);
      // the object with the lower address supplies the first argument
      return Arrays.equals(adr < adr2 ? getContent() : k.getContent(), adr < adr2 ? k.getContent() : getContent());
    }

    @NotNull
    private byte[] getContent() {
      // Content is fetched once per key and kept; null content counts as empty, so two objects
      // without content compare equal on it.
      if (contentBytes == null) {
        byte[] ba = heap.contentOf(objectIndex, true);
        if (ba == null) {
          ba = ArrayUtil.EMPTY_BYTES;
        }
        contentBytes = ba;
      }
      return contentBytes;
    }
  }

  private static class OuterRefMask {
    @NotNull
    final boolean[] outerRefs;

    OuterRefMask(@NotNull boolean[] outerRefs) {
      this.outerRefs = outerRefs;
    }

    /**
     * Slots past the end of the mask count as ordinary references.
     */
    public boolean isOuterRef(int i) {
      return i < outerRefs.length && outerRefs[i];
    }
  }

  /**
   * orderOf[i] is object i's group number, or 0 when it has none. Numbers start at objectCount +
   * 1, so they cannot be confused with object indices. groupMarks holds the numbers of groups with
   * two or more members. queue holds every object that has not been given a number yet.
   */
  private static class PassState implements IntProcedure {
    final IntCollection groupMarks;
    private final int[] orderOf;
    final MemPartMarker queue;
    private int nextOrder;
    private final MemPartMarker objects;
    int remaining;

    public PassState(@NotNull Heap heap, @NotNull MemPartMarker objects) {
      groupMarks = new IntCollection(10_000);
      int objectCount = heap.objectCount();

      // The queue starts with every heap object, not only the inspected ones, so referenced
      // objects outside the marker also receive numbers.
      this.queue = heap.allObjects().copy();
      this.nextOrder = objectCount + 1;
      this.orderOf = new int[objectCount];
      this.objects = objects;
      this.remaining = objects.getCardinality();
    }

    /**
     * Called for each member by addGroup; it gives the member the current number without advancing
     * it, so all members share one number.
     */
    @Override
    public boolean execute(int i) {
      orderOf[i] = nextOrder;
      queue.unmark(i);
      if (objects.contains(i)) {
        --remaining;
      }
      return true;
    }

    /**
     * Settles a single object under a fresh number; remaining counts only objects in the inspected
     * marker.
     */
    public void visit(int i) {
      orderOf[i] = nextOrder;
      queue.unmark(i);
      if (objects.contains(i)) {
        --remaining;
      }
      nextOrder++;
    }

    /**
     * Numbers every member, marks the number as a group when there are two or more members, then
     * advances so the next group gets a fresh number.
     */
    public void addGroup(@NotNull IntList group) {
      group.forEachKey(this);
      if (group.size() > 1) {
        groupMarks.add(nextOrder);
      }
      nextOrder++;
    }

    public int passOf(int objectIndex) {
      return orderOf[objectIndex];
    }
  }
}
