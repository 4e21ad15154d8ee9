/*
 * Finds groups of heap objects that hold equal values, by refining partitions over several passes.
 * All of the work happens in the constructor. The first pass gives class objects and objects the
 * heap marks unique a group of their own, and buckets every other object by class, shallow size
 * and array length. Each later pass keys the objects that are still ungrouped by their content and
 * by the group ids of the objects they reference, so an object can only join a group after its
 * references have been grouped. PassState carries the group ids and the set of ungrouped objects
 * between passes. At the end, multi-member groups are reduced to target objects and filtered by
 * count and waste.
 */
package com.alvero.ae.v.inspections;

import app.hash.IntObjectMap;
import app.hash.IntProcedure;
import app.hash.IntList;
import app.hash.IntCollection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.app.Session;
import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.ids.IdIterator;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.ui.Progress;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.Beeper;
import com.alvero.util.HashBuilder;
import com.alvero.util.MultiMaps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class DuplicateObjectFinder implements GroupSource {
  private final HeapMemory heap;
  /**
   * Computed once in the constructor and returned as is by getGroups; empty for portable dumps.
   */
  private final ObjectInspection.ObjectGroup[] groups;

  public DuplicateObjectFinder(@NotNull Session session, @NotNull IdSet objects, int minDuplicates, int minTotalWaste, int maxPassCount, boolean outerThisWaste, boolean ignoreUnboxed) {
    heap = objects.getMemPart();
    // Portable dumps produce no groups at all; the inspection's status message explains this case
    // to the user.
    if (heap.getDumpInfo().isPortable()) {
      groups = ObjectInspection.ObjectGroup.EMPTY;
      return;
    }

    PassState state = new PassState(heap, objects);
    // Stays null unless outerThisWaste is set, and then computeKey does no outer-reference
    // masking.
    IntObjectMap<OuterReferenceMask> outerMasks = outerThisWaste ? new IntObjectMap<>() : null;

    final Progress progress = Progress.current();
    // PASS 1
    progress.pushRange(1, 5);
    try {
      // This local groups is the signature-bucket map, not the field of the same name.
      Map<ObjectSignature, IntList> groups = new HashMap<>(10_000, 1);
      heap.getDumpInfo().prepare();
      // Every heap object is visited, not only the target set, because a target object may
      // reference objects outside it, and those need group ids before the referrer can be keyed.
      final Progress.TrackedIterator instances = progress.track(heap.getObjectIds());
      while (instances.hasNext()) {
        int object = instances.currentIndex();
        final boolean salient;
        // Class objects and objects flagged unique each get a fresh id of their own and never join
        // a duplicate group; for class objects the outer-this field mask is also recorded.
        if ((salient = heap.isClassObject(object)) || heap.isUniqueObject(object)) {
          state.assignUnique(object);
          if (outerThisWaste && salient) {
            OuterReferenceMask mask = findOuterThisFlags(heap, object);
            if (mask != null) {
              outerMasks.put(object, mask);
            }
          }
        } else {
          ObjectSignature signature = new ObjectSignature(heap, object);
          IntList group = MultiMaps.getOrCreate(groups, signature, 2);
          group.add(object);
        }
      }
      // A signature held by a single object cannot have a duplicate, so that object is grouped
      // alone at once and leaves nodeSet; objects in larger buckets stay ungrouped and are refined
      // in the passes that follow.
      for (IntList group : groups.values()) {
        if (group.size() == 1) {
          state.commitGroup(group);
        }
      }
    } finally {
      progress.popRange();
    }

    HashBuilder keyBuffer = new HashBuilder();
    int prevCandidateCount = 0;
    // PASS 2 .. N
    final Progress.ProgressStep passStep = progress.beginStep(5, 90, state.nodeSet.size());
    try {
      for (int passNo = 1; passNo <= maxPassCount && state.remainingCount > 0; passNo++) {

        progress.pollTimeSource();

        int candidateCount = state.nodeSet.size();
        boolean initialPass = passNo == 1;
        // A pass is last when the pass limit is reached or when nodeSet has not shrunk since the
        // start of the previous pass, meaning that pass grouped nothing new. Example: with
        // maxPassCount 1, the only pass is both initial and last, so every candidate is keyed at
        // once.
        boolean lastPass = passNo == maxPassCount || candidateCount == prevCandidateCount;
        prevCandidateCount = candidateCount;

        Map<DuplicateKey, IntList> keyMap = new HashMap<DuplicateKey, IntList>(candidateCount, 1);
        final IdIterator iterator = state.nodeSet.iterator();
        while (iterator.hasNext()) {
          int object = iterator.currentIndex();
          // A null key defers the object: it stays in nodeSet, gets no id and is keyed again on
          // the next pass.
          DuplicateKey key = computeKey(object, initialPass, lastPass, state, keyBuffer, outerMasks);
          if (key == null) {
            continue;
          }
          IntList group = MultiMaps.getOrCreate(keyMap, key, 2);
          group.add(object);
          passStep.advance();
        }
        // Groups are committed only after the whole iteration, so nodeSet is not changed while it
        // is being iterated and every key of this pass sees the same group ids. Singleton groups
        // are committed too, so each keyed object leaves nodeSet.
        for (IntList group : keyMap.values()) {
          state.commitGroup(group);
        }

        if (lastPass) {
          break;
        }
      }
    } finally {
      progress.popRange();
    }

    IntObjectMap<IntList> groupsByKey = new IntObjectMap<>();

    progress.pushRange(90, 94);
    try {
      // Only target objects are collected, so a bucket may also hold heap objects outside the
      // target set; those are neither listed nor counted.
      final Progress.TrackedIterator iterator = progress.track(objects);
      while (iterator.hasNext()) {
        int object = iterator.currentIndex();
        int key = state.groupIdOf(object);
        // An id of 0 means the object was never grouped; an id missing from bucketMap belongs to a
        // single-member group.
        if (key == 0 || !state.bucketMap.contains(key)) {
          continue;
        }
        if (ignoreUnboxed && heap.getObjectClass(object).isValueType() && heap.valueTypeRefs.count(object) > 0) {
          continue;
        }
        IntList objectList = MultiMaps.getOrCreate(groupsByKey, key, 2);
        objectList.add(object);
      }
    } finally {
      progress.popRange();
    }

    ArrayList<DuplicateObjectsInspection.DuplicateGroup> groups = new ArrayList<DuplicateObjectsInspection.DuplicateGroup>(groupsByKey.size());
    {
      final Progress.ProgressStep groupStep = progress.beginStep(94, 100, groupsByKey.size());
      try {
        // The procedure returns true in every case, so iteration goes on past groups that are
        // skipped.
        state.bucketMap.forEachKey(new IntProcedure() {
          @Override
          public boolean execute(int groupId) {
            IntList objectList = groupsByKey.get(groupId);
            if (objectList == null) {
              return true;
            }
            if (objectList.size() < minDuplicates) {
              return true;
            }
            groupStep.advance();
            int[] nodes = objectList.toArray();
            // Waste counts every copy but one, e.g. 5 duplicates retaining 48 bytes each give 48 ×
            // 4 = 192 bytes.
            long totalWaste = heap.getRetainedSize(objectList.get(0)) * (objectList.size() - 1);
            if (totalWaste < minTotalWaste) {
              return true;
            }
            DuplicateObjectsInspection.DuplicateGroup group = new DuplicateObjectsInspection.DuplicateGroup(heap, nodes, totalWaste, session.getProfilingSettings(), session.getDbSettingsPanel());
            groups.add(group);
            return true;
          }
        });
      } finally {
        progress.popRange();
      }
    }
    this.groups = ObjectInspection.ObjectGroup.toArray(groups);
  }

  @Override
  public ObjectInspection.ObjectGroup[] getGroups() {
    return groups;
  }

  @Nullable
  private static OuterReferenceMask findOuterThisFlags(@NotNull HeapMemory heap, int object) {
    ClassModel classModel = heap.getClassModel(object);
    int count = classModel.getInstanceFieldCount();
    if (count < 1) {
      return null;
    }

    String typeName = classModel.getGenericName();
    if (!typeName.contains("$")) {
      return null;
    }

    boolean anyFieldAdded = false;
    boolean[] arr = new boolean[count];
    for (int i = 0; i < count; i++) {
      String fldName = classModel.getInstanceFieldName(i);
      if (fldName.startsWith("this$")) {
        anyFieldAdded = true;
        arr[i] = true;
      }
    }

    return anyFieldAdded ? new OuterReferenceMask(arr) : null;
  }

  /**
   * Refinement state shared across all passes. As an IntProcedure, execute stamps a single object
   * while commitGroup iterates a list.
   */
  private static class PassState implements IntProcedure {

    private final IdSet targetMarks;
    /**
     * Ids of groups with more than one member; only these can turn into results.
     */
    final IntCollection bucketMap;
    /**
     * Objects that have no group id yet; it starts as a copy of the whole heap's object set and
     * shrinks as groups are committed.
     */
    final IdSet nodeSet;

    /**
     * Maps each object in {@linkplain #nodeSet} to an integer.
     * {@code 0} means that <b>object</b> has not been assigned an ID yet.
     * Each group of eqiuvalent objects has a unique ID, id > {@code numInstances}.
     */
    private final int[] groupIds;

    /**
     * Next group ID to be assigned to a new group. Always <b>&gt; {@linkplain #groupIds}.length</b>.
     */
    private int nextGroupId;
    /**
     * Target objects still without an id; the pass loop stops when this reaches 0.
     */
    int remainingCount;

    public PassState(@NotNull HeapMemory heap, @NotNull IdSet targetMarks) {
      this.bucketMap = new IntCollection(10_000);

      int numInstances = heap.getObjectCount();
      this.nodeSet = heap.getObjectSet().copy();
      this.nextGroupId = numInstances + 1;
      this.groupIds = new int[numInstances];
      this.targetMarks = targetMarks;
      this.remainingCount = targetMarks.size();
    }

    @Override
    public boolean execute(int object) {
      // Uses nextGroupId without advancing it, so all members of one committed list share the id;
      // commitGroup advances it afterwards.
      groupIds[object] = nextGroupId;
      nodeSet.remove(object);
      if (targetMarks.contains(object)) {
        remainingCount--;
      }
      return true;
    }

    public void assignUnique(int object) {
      groupIds[object] = nextGroupId;
      nodeSet.remove(object);
      if (targetMarks.contains(object)) {
        remainingCount--;
      }
      // Advancing here gives each unique object a distinct id.
      nextGroupId++;
    }

    /**
     * Ids start above numInstances, so they never equal a raw object index used as a reference
     * fallback in computeKey, nor 0, -1 or -2.
     */
    public void commitGroup(@NotNull IntList objects) {
      objects.forEach(this);
      if (objects.size() > 1) {
        bucketMap.add(nextGroupId);
      }
      nextGroupId++;
    }

    public int groupIdOf(int object) {
      return groupIds[object];
    }
  }

  /**
   * A pass key. Its fields are compared first, and the object's content bytes only when all of
   * those match. The class is non-static so that equals can reach heap.
   */
  private final class DuplicateKey {

    final int objectIndex;
    final int classIndex;
    final int shallowSize;
    final int referenceCount;
    final long tag;
    @Nullable
    final int[] referenceIndices;
    @Nullable
    byte[] contentBytes;

    public DuplicateKey(int objectIndex, int classIndex, int shallowSize, int referenceCount, long tag, @Nullable int[] referenceIndices) {
      this.objectIndex = objectIndex;
      this.classIndex = classIndex;
      this.shallowSize = shallowSize;
      this.referenceCount = referenceCount;
      this.tag = tag;
      this.referenceIndices = referenceIndices;
    }

    @Override
    public int hashCode() {
      // The reference array and the content are left out of the hash, so colliding keys are fully
      // compared in equals.
      return Beeper.hash(classIndex, shallowSize, referenceCount, Long.hashCode(tag));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      DuplicateKey that = (DuplicateKey) o;
      if (classIndex != that.classIndex) {
        return false;
      }
      if (tag != that.tag) {
        return false;
      }
      if (shallowSize != that.shallowSize) {
        return false;
      }
      if (referenceCount != that.referenceCount) {
        return false;
      }
      if (!Arrays.equals(referenceIndices, that.referenceIndices)) {
        return false;
      }
      // Content is loaded lazily and cached per key; the object with the smaller heap id is loaded
      // first, and the comparison result is the same either way.
      long idThis = heap.getObjectId(objectIndex);
      long idThat = heap.getObjectId(that.objectIndex);
      return Arrays.equals(
          (idThis < idThat ? this : that).loadContent(),
          (idThis < idThat ? that : this).loadContent()
      );
    }

    @NotNull
    private byte[] loadContent() {
      if (contentBytes == null) {
        byte[] array = heap.getContentBytes(objectIndex, true);
        // Null content becomes an empty array, so two objects without content compare equal at
        // this step and the load is not repeated.
        contentBytes = array != null ? array : ArrayUtils.EMPTY_BYTES;
      }
      return contentBytes;
    }
  }

  /**
   * Coarse first-pass bucket key; tag holds the array length for arrays and 0 for instances.
   */
  private static final class ObjectSignature {
    final int classIndex;
    final int shallowSize;
    final long tag;

    public ObjectSignature(HeapMemory heap, int objectIndex) {
      if (heap.isArray(objectIndex)) {
        tag = heap.getArrayLength(objectIndex);
        classIndex = heap.getObjectClass(objectIndex).getType().getClassId();
      } else {
        tag = 0;
        classIndex = heap.getClassId(objectIndex);
      }
      shallowSize = heap.getShallowSize(objectIndex);
    }

    @Override
    public int hashCode() {
      return Beeper.hash(classIndex, shallowSize, Long.hashCode(tag));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      ObjectSignature that = (ObjectSignature) o;
      if (classIndex != that.classIndex) {
        return false;
      }
      if (tag != that.tag) {
        return false;
      }
      if (shallowSize != that.shallowSize) {
        return false;
      }
      return true;
    }
  }

  private static class OuterReferenceMask {
    @NotNull
    final boolean[] outerFlags;

    OuterReferenceMask(@NotNull boolean[] outerFlags) {
      this.outerFlags = outerFlags;
    }

    public boolean isOuterReference(int index) {
      // Indices past the flag array count as not outer.
      return index < outerFlags.length && outerFlags[index];
    }
  }

  /**
   * Builds the key of one ungrouped object, or returns null to defer it. Each reference becomes an
   * id: 0 for null, -1 for the object itself, -2 for a masked outer-this slot, the referenced
   * object's group id when it has one, and otherwise the raw index on the last pass or a deferral.
   * Example: two lists whose only element references point to strings in the same group get equal
   * reference ids.
   */
  @Nullable
  public DuplicateKey computeKey(int object, boolean initialPass, boolean lastPass, @NotNull PassState state, @NotNull HashBuilder keyBuffer, @Nullable IntObjectMap<OuterReferenceMask> outerMasks) {
    int shallowSize;
    long tag;
    int classIndex;
    OuterReferenceMask outerMask = null;

    if (heap.isArray(object)) {
      tag = heap.getArrayLength(object);
      classIndex = heap.getObjectClass(object).getType().getClassId();
    } else {
      tag = 0;
      classIndex = heap.getClassId(object);
      if (outerMasks != null) {
        outerMask = outerMasks.get(classIndex);
      }
    }

    shallowSize = heap.getShallowSize(object);

    keyBuffer.reset();
    // Reference slot 0 is not part of the key; slots 1..R are read via getReference(object, 1 +
    // index).
    int R = heap.getReferenceCount(object) - 1;
    int[] referenceIndices = null;
    if (R != 0) {
      // On a first pass that is not also last, only objects without references get keys.
      if (initialPass && !lastPass) {
        // objects with references wait until the referenced objects have been grouped
        return null;
      }

      // For a uniform array of length 2 or more, only the first element is keyed, e.g. a uniform
      // array of length 100 gets one reference id.
      if (tag > 1 && heap.isUniform(object)) {
        // all elements are equal, so the first one is enough
        R = 1;
      }
      referenceIndices = new int[R];
      for (int index = 0; index < R; index++) {
        if (outerMask != null && outerMask.isOuterReference(index)) {
          referenceIndices[index] = -2;
          keyBuffer.add(-2);
          continue;
        }

        int referenceObject = heap.getReference(object, 1 + index);
        int objectKey = state.groupIdOf(referenceObject);
        final int refId;
        if (referenceObject == 0) {
          refId = 0;
        } else if (referenceObject == object) {
          refId = -1;
        } else if (objectKey != 0) {
          refId = objectKey;
        } else {
          // No later pass can group the referenced object, so its raw index is used; only objects
          // referencing that same object can then match.
          if (lastPass) {
            refId = referenceObject;
          } else {
            return null;
          }
        }
        referenceIndices[index] = refId;
        keyBuffer.add(refId);
      }
    }

    // The fourth argument stores keyBuffer's built value from the reference ids in the
    // referenceCount field.
    DuplicateKey key = new DuplicateKey(object, classIndex, shallowSize, keyBuffer.build(), tag, referenceIndices);
    return key;
  }
}
