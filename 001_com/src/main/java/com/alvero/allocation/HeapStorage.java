/*
 * Keeps the per-object tables of a heap snapshot. References, generations, array lengths,
 * checksums, ids and primitive data positions go into native storage reached through
 * storageHandle. Class metadata, object sizes, per-object class-id caches and name lookups stay in
 * Java maps and arrays. The write overrides receive batches of parallel arrays and copy them into
 * storage while holding the matching buffer's lock. The native reads flush the matching buffer
 * first, so batched entries reach native storage before they are read. Class lookups go through
 * getClassId, which caches per object, and classOf, which falls back to the object class.
 */
package com.alvero.allocation;

import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.LongObjectMap;
import app.hash.ObjectIntMap;
import collections.primitive.AbstractTranslatableIdMap;
import com.alvero.Natives;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.util2.Cleaners;
import com.alvero.support.SnapshotException;
import com.alvero.support.SparseArray;
import com.alvero.config.FieldRef;
import com.alvero.heapdump.phd.HeapGraphBuffer;
import com.alvero.marker.ArrayPool;
import com.alvero.marker.Marker;
import com.alvero.ui.format.Numbers;

import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Stores per-object heap data for a snapshot. Bulk data goes into native storage through
 * storageHandle, and class metadata stays on the Java heap in classTable, keyed by class id.
 */
public final class HeapStorage extends HeapGraphBuffer {
  /**
   * Handle of the native storage created in the constructor, never 0; each native read and write
   * here passes it.
   */
  private final long storageHandle;
  /**
   * Holding this object keeps the native storage alive, so code that keeps only the raw long from
   * getHandle must also keep a reference to this wrapper.
   */
  @NotNull
  public final NativeHandle nativeHandle;
  @NotNull
  final ByteOrder byteOrder;
  /**
   * Only its size is read here, as the ARRAY_EXT line of describeCounts.
   */
  @NotNull
  public final IntObjectMap<int[]> extArrays;
  /**
   * Class id of the plain object class. getClassId uses it for non-array objects without a class
   * reference, and classOf uses its metadata as the fallback.
   */
  @NotNull
  private final LazyClassRef objectClassRef;
  /**
   * Class id of the object array class, used by getClassId for objects that have an array length
   * but no stored class reference.
   */
  @NotNull
  private final LazyClassRef arrayClassRef;
  /**
   * Module per id, filled through putExtra and assignModule.
   */
  @NotNull
  public final IntObjectMap<Module> modules;
  /**
   * AppDomain per long index, filled through putOwner and assignAppDomain.
   */
  @NotNull
  public final LongObjectMap<AppDomain> domains;
  @NotNull
  public final AbstractTranslatableIdMap refCounts;
  /**
   * Shallow sizes per object id, filled by writeSizes and read by getObjectSize; this table lives
   * on the Java heap, not in native storage.
   */
  @NotNull
  final SizeTable objectSizes;
  @NotNull
  public final AbstractTranslatableIdMap generations;
  /**
   * Descriptor-to-class-id cache for lookupClassId. A positive value is a found id, and -1 records
   * a descriptor that was already searched and not found.
   */
  @NotNull
  private final ObjectIntMap<String> classNameIndex;
  @NotNull
  private final TypeSignatures heapConfig;
  @NotNull
  public final IntObjectMap<int[]> pendingArrays;
  /**
   * Metadata per class id, filled by storeObject. A non-null entry is what isArray, getPresentIds
   * and lookupClassId treat as an existing class.
   */
  @NotNull
  public final SparseArray<ClassMetadata> classTable;
  @NotNull
  public final Marker<?> marker;

  /**
   * Class id per object id as resolved by getClassId, or as set directly by addEdge; 0 means not
   * yet resolved.
   */
  @NotNull
  int[] cachedRefs;
  /**
   * Number of storeObject calls that passed the idLimit check, reported as CLASS by
   * describeCounts; storing the same id twice counts twice.
   */
  private int classCount;

  @NotNull
  public TypeSignatures getConfig() {
    return heapConfig;
  }

  public void addObject(boolean isNativeOrder,
                        int classId,
                        int depth,
                        @NotNull com.alvero.config.ClassName rawName,
                        int generation,
                        int size,
                        int flags,
                        @NotNull FieldRef[] instanceFields,
                        @NotNull FieldRef[] pendingFields,
                        @NotNull int[] extendedSignatures,
                        @NotNull FieldRef[] allocatorFields,
                        @NotNull char[] extendedTypes,
                        @NotNull int[] remappedIndices,
                        @NotNull FieldRef[] objectFields,
                        @NotNull int[] crcValues,
                        @NotNull char[] objectTypes,
                        @NotNull int[] staticRefs,
                        @NotNull int[] objectArrayRefs,
                        @NotNull ArrayList<ClassName> classBuilder) {
    // The full name must be non-empty. This runs before the idLimit check, so an out-of-range id
    // with an empty name still fails.
    Checks.requireNonEmpty(rawName.getFullName());
    // Ids at or above idLimit are dropped silently, before anything is added to classBuilder.
    if (classId >= idLimit) {
      return;
    }

    // The new name records its position in classBuilder, taken before the add, so the index
    // matches the list position: with 4 names already present, the new one gets index 4.
    ClassName className = new ClassName(rawName, classBuilder.size(), classId);
    classBuilder.add(className);
    
    // storeObject repeats the idLimit check, which cannot fail on this path.
    storeObject(isNativeOrder, classId, depth, className, generation, size, flags, instanceFields, pendingFields, extendedSignatures, allocatorFields, extendedTypes, remappedIndices, objectFields, crcValues, objectTypes, staticRefs, objectArrayRefs);
  }

  public void addClass(boolean isNativeOrder, int classId, int superClassId, @NotNull com.alvero.config.ClassName name, int heapId, int size,
                       int instanceSize, @NotNull FieldRef[] staticRefNames, @NotNull FieldRef[] refNames, @NotNull int[] refFlags,
                       @NotNull FieldRef[] staticPrimitiveNames, @NotNull char[] staticPrimitiveTypes, @NotNull int[] staticPrimitiveOffsets,
                       @NotNull FieldRef[] primitiveNames, @NotNull int[] primitiveFlags, @NotNull char[] primitiveTypes,
                       @NotNull int[] primitiveOffsets, @NotNull int[] constantIndices, @NotNull ArrayList<ClassName> classBuilder) {
    // Passes all of its arguments, in the same order, to addObject.
    addObject(isNativeOrder, classId, superClassId, name, heapId, size, instanceSize, staticRefNames, refNames, refFlags, staticPrimitiveNames,
        staticPrimitiveTypes, staticPrimitiveOffsets, primitiveNames, primitiveFlags, primitiveTypes, primitiveOffsets, constantIndices, classBuilder);
  }

  public void storeObject(boolean isNativeOrder,
                          int classId,
                          int depth,
                          @NotNull ClassName className,
                          int generation,
                          int size,
                          int flags,
                          @NotNull FieldRef[] instanceFieldRefs,
                          @NotNull FieldRef[] staticRefs,
                          @NotNull int[] staticRefNames,
                          @NotNull FieldRef[] staticValuesRefs,
                          @NotNull char[] staticValuesTypes,
                          @NotNull int[] staticValueIds,
                          @NotNull FieldRef[] thisArrayRefs,
                          @NotNull int[] fieldOffsetBuffer,
                          @NotNull char[] elementTypeBuffer,
                          @NotNull int[] elementSizeBuffer,
                          @NotNull int[] sparseDepthBuffer) {
    // Same limit as in addObject, so callers that come straight to storeObject are held to it too.
    if (classId >= idLimit) {
      return;
    }

    ClassMetadata objectBytes = new ClassMetadata(heapConfig, isNativeOrder, className, flags, instanceFieldRefs, staticRefs, staticRefNames, staticValuesRefs, staticValuesTypes, staticValueIds, thisArrayRefs, fieldOffsetBuffer, elementTypeBuffer, elementSizeBuffer, depth, sparseDepthBuffer);
    addFieldCount(classId, 5 + instanceFieldRefs.length);
    addGeneration(classId, generation);
    addSize(classId, size);
    
    classCount++;
    
    // Stores or replaces the metadata for this id; from then on, isArray and getPresentIds see the
    // class.
    classTable.set(classId, objectBytes);
  }

  public int getGeneration(int objectId) {
    // Flushes batched generation writes first, so the native read includes them.
    generationsBuffer.flush();
    return Natives.getGenerationImpl(storageHandle, objectId);
  }

  public long getObjectSize(int objectId) {
    // Served from the Java-side table that writeSizes fills, not from native storage.
    return objectSizes.get(objectId);
  }

  public int getClassOf(int objectId) { return getClassId(objectId); }

  /**
   * Resolves and caches an object's class id. Example: an object whose reference word 0 holds 17
   * gets 17, which is cached in cachedRefs. One whose word 0 is 0 and that has an array length
   * gets the object array class id; any other object gets the object class id. Later calls return
   * the cached value without touching native storage.
   */
  public int getClassId(int objectId) {
    int mapping = cachedRefs[objectId];
    if (mapping != 0) {
      return mapping;
    }
    
    // Word 0 of an object's references holds its class id.
    int classId = getRef(objectId, 0);
    // Objects without a stored class reference fall back to the default array or object class
    if (classId == 0) {
      if (hasArrayLength(objectId)) {
        // requireNonZero keeps a 0 out of cachedRefs, where 0 would mean unresolved.
        classId = Checks.requireNonZero(arrayClassRef.resolve());
      } else {
        classId = Checks.requireNonZero(objectClassRef.resolve());
      }
    }

    cachedRefs[objectId] = classId;
    return classId;
  }

  public void setRefs(int fromIds, int toIds) {
    addRef(fromIds, toIds, 0);
  }

  public void assignModule(int classId, Module module) { putExtra(classId, module); }

  public void putExtra(int objectId, Module module) {
    modules.put(objectId, module);
  }

  public void putOwner(long relIdx, @NotNull AppDomain domain) {
    domains.put(relIdx, domain);
  }

  public int getSlotCount(int objectId) { return getRefCount(objectId); }

  public int getReference(int objectId, int slot) { return getRef(objectId, slot); }

  public long getSize(int objectId) { return getObjectSize(objectId); }

  /** Records where the object's primitive data starts in the dump file. */
  public void setFilePosition(int objectId, long position) { addPrimitive(objectId, position); }

  /**
   * True when classTable holds metadata for the id, through isArray.
   */
  public boolean isClass(int classId) { return isArray(classId); }

  public ClassMetadata getObjectClassMetadata(int objectId) { return getObjectOrClass(objectId); }

  public void assignAppDomain(long relIdx, @NotNull AppDomain domain) { putOwner(relIdx, domain); }

  public void setSize(int objectId, long size) { addSize(objectId, size); }

  public int getObjectCount() { return getIdLimit(); }

  public void invalidateClass(int classId) { removeObject(classId); }

  /**
   * Flushes batched references first, so the count includes them.
   */
  public int getRefCount(int objectId) {
    refsBuffer.flush();
    return Natives.getRefCountImpl(storageHandle, objectId);
  }

  /**
   * Stores toId as the cached class id of fromIdx, so a later getClassId returns it without
   * reading reference word 0.
   */
  @Override
  public void addEdge(int fromIdx, int toId) {
    cachedRefs[fromIdx] = toId;
  }

  /**
   * Flushes batched references before reading; slot 0 is the class id that getClassId reads.
   */
  public int getRef(int objectId, int word) {
    refsBuffer.flush();
    return Natives.getRefImpl(storageHandle, objectId, word);
  }

  /**
   * Ids without metadata get the object class's metadata instead of null. Resolving that class
   * throws a SnapshotException if the snapshot lacks it.
   */
  @Override
  public ClassMetadata classOf(int classId) {
    ClassMetadata info = classTable.get(classId);
    if (info == null) {
      return classTable.get(objectClassRef.resolve());
    }
    return info;
  }

  /**
   * Combines getClassId and classOf, so an object whose class has no metadata gets the object
   * class's metadata.
   */
  public ClassMetadata getObjectOrClass(int objectId) {
    return classOf(getClassId(objectId));
  }

  /**
   * Tests only for a classTable entry; array objects are detected by hasArrayLength instead.
   */
  @Override
  public boolean isArray(int classId) {
    return classTable.get(classId) != null;
  }

  /**
   * Ids at or above idLimit are ignored, since classTable is sized to idLimit.
   */
  public void removeObject(int classId) {
    if (classId < idLimit) {
      classTable.set(classId, (ClassMetadata) null);
    }
  }

  /**
   * Pending array length writes are flushed first; native storage reports -1 for an object with no
   * recorded array length.
   */
  public boolean hasArrayLength(int objectId) {
    arrayLengthsBuffer.flush();
    return Natives.getArrayLengthImpl(storageHandle, objectId) != -1;
  }

  public long getHandle() {
    return storageHandle;
  }

  /**
   * Builds a multi-line summary with one labelled count per line: the classes stored here, the
   * object, object array and primitive counts and the total kept by the base class, and the size
   * of extArrays.
   */
  public String describeCounts() {
    return "CLASS          : " + Numbers.format(classCount)
            + "\nOBJ            : " + Numbers.format(objectCount)
            + "\nOBJ_ARRAY      : " + Numbers.format(objectArrayCount)
            + "\nPRIM_ARRAY     : " + Numbers.format(primitiveCount)
            + "\nARRAY_EXT      : " + Numbers.format(extArrays.size())
            + "\nREFS           : " + Numbers.format(totalSize)
            + "\n";
  }

  public int findClassByName(String descriptor) { return findClassId(descriptor); }

  /**
   * Like lookupClassId, but a missing class throws a SnapshotException instead of returning 0.
   */
  public int findClassId(String descriptor) {
    int classId = lookupClassId(descriptor);
    if (classId == 0) {
      throw new SnapshotException("The snapshot does not contain class " + descriptor);
    }
    return classId;
  }

  /**
   * Synchronized, so the index check, the scan and the put act as one step for concurrent callers.
   * On a miss the scan walks ids 1 to idLimit - 1 in order and returns the first whose descriptor
   * matches, so with duplicates the lowest id wins.
   */
  public synchronized int lookupClassId(String descriptor) {
    // -1 in the index marks a class name that is known to be absent
    int classId = classNameIndex.get(descriptor);
    if (classId > 0) {
      return classId;
    }
    if (classId == -1) {
      return 0;
    }
    for (int objectId = 1; objectId < getIdLimit(); objectId++) {
      ClassMetadata objectBytes = classTable.get(objectId);
      if (objectBytes != null && descriptor.equals(objectBytes.getDescriptor())) {
        classNameIndex.put(descriptor, objectId);
        return objectId;
      }
    }
    // Caching -1 makes later lookups of the same missing name return 0 without scanning again.
    classNameIndex.put(descriptor, -1);
    return 0;
  }

  /**
   * Needs objectLimit > 0. Native storage is created for objectLimit objects and freed through the
   * cleaner, and the Java-side tables are sized to idLimit.
   */
  public HeapStorage(int objectLimit, @NotNull TypeSignatures config, @NotNull ByteOrder byteOrder, @NotNull ArrayPool provider) {
    // The base class gets room for objectLimit + 1 ids, so ids 1 through objectLimit fit while 0
    // stays the none value used by getClassId and lookupClassId.
    super(objectLimit + 1);
    this.extArrays = new IntObjectMap<int[]>();
    this.modules = new IntObjectMap<Module>();
    this.domains = new LongObjectMap<AppDomain>();
    this.refCounts = new AbstractTranslatableIdMap();
    this.generations = new AbstractTranslatableIdMap();
    this.pendingArrays = new IntObjectMap<int[]>();
    
    // The super call must come first, so this check runs only afterwards. A zero or negative limit
    // fails here, before any native storage is created.
    if (objectLimit <= 0) {
      throw new SnapshotException("Memory snapshot is invalid", "Object count is 0, the log may contain earlier warnings");
    }

    
    heapConfig = config;

    
    // The ids for these names are looked up only on the first resolve, since classTable is still
    // empty at this point.
    objectClassRef = new LazyClassRef(JavaClassNames.objectClass());
    arrayClassRef = new LazyClassRef(JavaClassNames.objectArrayClass());

    this.byteOrder = byteOrder;
    // A zero handle from native creation is rejected.
    long handle = Checks.requireNonZeroLong(Natives.createStorage(objectLimit));
    this.storageHandle = handle;
    
    this.nativeHandle = new NativeHandle(handle);
    // The cleaner frees the native storage once nativeHandle becomes unreachable. The lambda
    // captures only the handle and not this object, so it does not keep the storage reachable.
    Cleaners.instance().register(nativeHandle, () -> Natives.deleteStorage(handle));

    classTable = new SparseArray<ClassMetadata>(this.idLimit);

    marker = new Marker<>(provider, 1, this.idLimit);

    // One int per id, all starting at 0, meaning no class id cached yet.
    cachedRefs = new int[this.idLimit];
    classNameIndex = new ObjectIntMap<String>();

    this.objectSizes = new SizeTable(idLimit);
  }

  /**
   * Marks the first offset ids of nextField; the lock on marker keeps concurrent batches from
   * marking at the same time.
   */
  @Override
  public void writeSameArray(int[] nextField, int offset) {
    synchronized (marker) {
      for (int i = 0; i < offset; i++) {
        marker.mark(nextField[i]);
      }
    }
  }

  /**
   * Like the other write overrides, this holds the matching buffer's lock during the native copy;
   * the last argument is the number of filled entries in the parallel arrays.
   */
  @Override
  public void writeArrayLengths(int[] origins, int[] lengths, int lengthOffset) {
    synchronized (arrayLengthsBuffer) {
      Natives.setArrayLengths(storageHandle, origins, lengths, lengthOffset);
    }
  }

  @Override
  public void writeGenerations(int[] indices, int[] values, int valueOffset) {
    synchronized (generationsBuffer) {
      Natives.setGenerations(storageHandle, indices, values, valueOffset);
    }
  }

  @Override
  public void writeCrcs(int[] objectEntries, int[] convertedObjectIds, int markOffset) {
    synchronized (crcsBuffer) {
      Natives.setCrc32(storageHandle, objectEntries, convertedObjectIds, markOffset);
    }
  }

  @Override
  public void writeOids(int[] indices, long[] values, int valueOffset) {
    synchronized (oidsBuffer) {
      Natives.setOIDs(storageHandle, indices, values, valueOffset);
    }
  }

  @Override
  public void writePrimitives(int[] indices, long[] values, int offset) {
    synchronized (primitivesBuffer) {
      Natives.setPrimitiveDataPositions(storageHandle, indices, values, offset);
    }
  }

  @Override
  public void writeRefs(int[] args, int[] args2, int[] args3, int offset) {
    synchronized (refsBuffer) {
      Natives.setRefs(storageHandle, args, args2, args3, offset);
    }
  }

  /**
   * Sizes go entry by entry into the Java-side SizeTable rather than into native storage; only the
   * first offset pairs are used.
   */
  @Override
  public void writeSizes(int[] indices, long[] sizeEntries, int offset) {
    synchronized (sizesBuffer) {
      for (int i = 0; i < offset; i++) {
        objectSizes.put(indices[i], sizeEntries[i]);
      }
    }
  }

  /**
   * One native call per entry, so a batch of n allocations makes n calls. Each call gets the id,
   * the two ints and the long at the same position.
   */
  @Override
  public void writeAllocations(int[] indices, int[] formSize, int[] args3, long[] overheadSize, int offset) {
    synchronized (allocBuffer) {
      for (int i = 0; i < offset; i++) {
        Natives.setAllocatorImpl(storageHandle, indices[i], formSize[i], args3[i], overheadSize[i]);
      }
    }
  }

  // Resolves the id of a class by its name on first use
  private final class LazyClassRef {
    private final String className;
    /**
     * Set to -1 until resolved. A failed resolve throws and leaves -1, so the next call searches
     * again.
     */
    private int classIndex;

    public LazyClassRef(String className) {
      this.className = className;
      this.classIndex = -1;
    }

    public int resolve() {
      if (classIndex == -1) {
        classIndex = findClassId(className);
      }
      return classIndex;
    }
  }

  public int[] getClassIds() { return getPresentIds(); }

  /**
   * Returns, in ascending order, each id from 1 to idLimit - 1 that has class metadata, at the
   * cost of one classTable lookup per id.
   */
  public int[] getPresentIds() {
    IntList result = new IntList();
    for (int objectId = 1; objectId < getIdLimit(); objectId++) {
      if (isArray(objectId)) {
        result.add(objectId);
      }
    }
    return result.toArray();
  }
}
