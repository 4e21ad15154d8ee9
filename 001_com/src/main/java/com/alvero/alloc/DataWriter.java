/*
 * Collects a heap snapshot's per-object data while it is parsed and answers lookups on it
 * afterwards. Class records stay on the Java side in a sparse ClassInfo table indexed by object
 * id. Ref slots, array lengths, generations, checksums, object ids, data positions and allocators
 * live in native storage reached through one pointer. Writes arrive through the inherited buffers
 * and land in the flush overrides, each locked on its own buffer, and each native read first
 * flushes the matching buffer. Class ids resolved per object are memoised in offsetXref, and class
 * ids per name in classIndexByName.
 */
package com.alvero.alloc;

import com.alvero.Natives;
import com.alvero.ak.allocation.ValueFormatter2;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import app.hash.IntMap;
import app.hash.LongObjectMap;
import app.hash.ObjectIndexMap;
import com.alvero.dump.lookup.EventWriter;
import com.alvero.core.snapshot.BitMarker;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.reference.ClassRef;
import com.alvero.reference.FieldRef;
import com.alvero.util2.Checks;
import com.alvero.support.CleanerHolder;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.SparseArray;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class DataWriter extends EventWriter {
    @NotNull
    public final SparseArray<ClassInfo> classInfos;
    @NotNull
    public final BitMarker<?> truncatedArrays;
    @NotNull
    public final IntMap<int[]> refIndexArrays;
    @NotNull
    public final IntMap<int[]> reverseRefIndexArrays;
    /**
     * Native handle from Natives.createStorage that every Natives call here receives; it is freed
     * by the cleaner registered on heapLayout.
     */
    private final long storagePointer;
    @NotNull
    public final IdHolder heapLayout;
    final boolean trackWeak;
    @NotNull
    private final ClassNameLookup plainClassName;
    @NotNull
    private final ClassNameLookup arrayClassName;
    @NotNull
    private final ObjectIndexMap<String> classIndexByName;
    /**
     * Memoised class id per object id, where 0 means not yet resolved; getClassIdOf fills it and
     * addArrayRef sets it directly.
     */
    @NotNull
    int[] offsetXref;
    @NotNull
    public final IntMap<ModuleFile> objectInfos;
    @NotNull
    public final LongObjectMap<AppDomain> modulesById;
    @NotNull
    public final IntIntMap pointerRefs;
    @NotNull
    final SizeTable shallowSizes;
    @NotNull
    public final IntIntMap forwardRefs;
    /**
     * Counts ClassInfo records stored by addObjectRecord and is shown by describeCounts;
     * clearObject does not lower it.
     */
    private int classCount;
    @NotNull
    private final JavaTypes settings;

    /** Byte order of the data file that the snapshot built from this writer reads; HPROF's big-endian unless a loader sets it. */
    public boolean littleEndian;

    /**
     * The short accessors below only forward to the longer-named methods further down.
     */
    public JavaTypes getJavaTypes() { return getSettings(); }

    public String getSummary() { return describeCounts(); }

    public int getClassId(int objectId) { return getClassIdOf(objectId); }

    public ClassInfo getClassInfo(int classId) { return getObject(classId); }

    public int getCount() { return getCapacity(); }

    public void setRef(int objectId, int refId, int slot) { addRef(objectId, refId, slot); }

    public long getHandle() { return getStoragePointer(); }

    @NotNull
    public JavaTypes getSettings() {
        JavaTypes result = this.settings;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    /**
     * Fails on an empty internal name, then, for ids below capacity, appends a ClassName whose
     * index is the list size before the append, so each name's index equals its position in
     * classNames, and forwards to addObjectRecord. Ids at or past capacity are dropped with no
     * name appended.
     */
    public void addObject(boolean flag, int objectId, int classSize, @NotNull ClassRef classRef, int arrayLength, int size, int classData, @NotNull FieldRef[] refFields, @NotNull FieldRef[] declaredFields, @NotNull int[] declaredOffsets, @NotNull FieldRef[] instanceFields, @NotNull char[] instanceTypes, @NotNull int[] instanceOffsets, @NotNull FieldRef[] staticFields, @NotNull int[] staticOffsets, @NotNull char[] staticTypes, @NotNull int[] staticValues, @NotNull int[] constantIds, @NotNull ArrayList<ClassName> classNames) {
        if (classRef == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        } else if (refFields == null) {
            throw new IllegalArgumentException("Parameter 8 must not be null");
        } else if (declaredFields == null) {
            throw new IllegalArgumentException("Parameter 9 must not be null");
        } else if (declaredOffsets == null) {
            throw new IllegalArgumentException("Parameter 10 must not be null");
        } else if (instanceFields == null) {
            throw new IllegalArgumentException("Parameter 11 must not be null");
        } else if (instanceTypes == null) {
            throw new IllegalArgumentException("Parameter 12 must not be null");
        } else if (instanceOffsets == null) {
            throw new IllegalArgumentException("Parameter 13 must not be null");
        } else if (staticFields == null) {
            throw new IllegalArgumentException("Parameter 14 must not be null");
        } else if (staticOffsets == null) {
            throw new IllegalArgumentException("Parameter 15 must not be null");
        } else if (staticTypes == null) {
            throw new IllegalArgumentException("Parameter 16 must not be null");
        } else if (staticValues == null) {
            throw new IllegalArgumentException("Parameter 17 must not be null");
        } else if (constantIds == null) {
            throw new IllegalArgumentException("Parameter 18 must not be null");
        } else if (classNames == null) {
            throw new IllegalArgumentException("Parameter 19 must not be null");
        } else {
            if (classRef.getInternalName().isEmpty()) {
                Checks.fail();
            }

            if (objectId < this.capacity) {
                ClassName className = new ClassName(classRef, classNames.size(), objectId);
                classNames.add(className);
                this.addObjectRecord(flag, objectId, classSize, className, arrayLength, size, classData, refFields, declaredFields, declaredOffsets, instanceFields, instanceTypes, instanceOffsets, staticFields, staticOffsets, staticTypes, staticValues, constantIds);
            }
        }
    }

    /**
     * Identical to addObject, which it calls with the same arguments.
     */
    public void addClass(boolean flag, int objectId, int classSize, @NotNull ClassRef classRef, int arrayLength, int size, int classData, @NotNull FieldRef[] refFields, @NotNull FieldRef[] declaredFields, @NotNull int[] declaredOffsets, @NotNull FieldRef[] instanceFields, @NotNull char[] instanceTypes, @NotNull int[] instanceOffsets, @NotNull FieldRef[] staticFields, @NotNull int[] staticOffsets, @NotNull char[] staticTypes, @NotNull int[] staticValues, @NotNull int[] constantIds, @NotNull ArrayList<ClassName> classNames) {
        addObject(flag, objectId, classSize, classRef, arrayLength, size, classData, refFields, declaredFields, declaredOffsets, instanceFields, instanceTypes, instanceOffsets, staticFields, staticOffsets, staticTypes, staticValues, constantIds, classNames);
    }

    /**
     * Builds the ClassInfo and stores the per-id ref slots, array length and size; like addObject
     * it ignores ids at or past capacity.
     */
    public void addObjectRecord(boolean flag, int objectId, int classSize, @NotNull ClassName className, int arrayLength, int size, int classData, @NotNull FieldRef[] refFields, @NotNull FieldRef[] declaredFields, @NotNull int[] declaredOffsets, @NotNull FieldRef[] instanceFields, @NotNull char[] instanceTypes, @NotNull int[] instanceOffsets, @NotNull FieldRef[] staticFields, @NotNull int[] staticOffsets, @NotNull char[] staticTypes, @NotNull int[] staticValues, @NotNull int[] constantIds) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        } else if (refFields == null) {
            throw new IllegalArgumentException("Parameter 8 must not be null");
        } else if (declaredFields == null) {
            throw new IllegalArgumentException("Parameter 9 must not be null");
        } else if (declaredOffsets == null) {
            throw new IllegalArgumentException("Parameter 10 must not be null");
        } else if (instanceFields == null) {
            throw new IllegalArgumentException("Parameter 11 must not be null");
        } else if (instanceTypes == null) {
            throw new IllegalArgumentException("Parameter 12 must not be null");
        } else if (instanceOffsets == null) {
            throw new IllegalArgumentException("Parameter 13 must not be null");
        } else if (staticFields == null) {
            throw new IllegalArgumentException("Parameter 14 must not be null");
        } else if (staticOffsets == null) {
            throw new IllegalArgumentException("Parameter 15 must not be null");
        } else if (staticTypes == null) {
            throw new IllegalArgumentException("Parameter 16 must not be null");
        } else if (staticValues == null) {
            throw new IllegalArgumentException("Parameter 17 must not be null");
        } else if (constantIds == null) {
            throw new IllegalArgumentException("Parameter 18 must not be null");
        } else {
            if (objectId < this.capacity) {
                ClassInfo classInfo = new ClassInfo(this.settings, flag, className, classData, refFields, declaredFields, declaredOffsets, instanceFields, instanceTypes, instanceOffsets, staticFields, staticOffsets, staticTypes, staticValues, classSize, constantIds);
                // Reserves five fixed ref slots plus one per reference field, e.g. a class with 3
                // reference fields gets 8 slots; slot 0 is the one getClassIdOf reads.
                this.ensureRefs(objectId, 5 + refFields.length);
                this.addArrayLen(objectId, arrayLength);
                this.addSize(objectId, size);
                ++this.classCount;
                this.classInfos.set(objectId, classInfo);
            }
        }
    }

    /**
     * Flushes pending generation writes first so the native read sees them.
     */
    public int getGeneration(int objectId) {
        this.genBuffer.flush();
        return Natives.getGenerationImpl(this.storagePointer, objectId);
    }

    /**
     * Reads the Java-side shallowSizes table filled by flushSizes, and unlike the native getters
     * it flushes no buffer first.
     */
    public long getPrimitiveDataPosition(int objectId) {
        return this.shallowSizes.getSize(objectId);
    }

    /**
     * Resolves an object's class id in three steps: the offsetXref memo, then ref slot 0 in native
     * storage, then the default class for arrays or plain objects. The result is memoised, so
     * later calls cost one array read. Example: an array whose slot 0 holds 0 resolves to
     * arrayClassName's id, which is then stored in offsetXref.
     */
    public int getClassIdOf(int objectId) {
        int classId = this.offsetXref[objectId];
        if (classId != 0) {
            return classId;
        } else {
            classId = this.getRef(objectId, 0);
            // objects without a stored class reference fall back to the default array or object class
            if (classId == 0) {
                if (this.isArray2(objectId)) {
                    classId = this.arrayClassName.getIndex();
                    if (classId == 0) {
                        Checks.fail();
                    }
                } else {
                    classId = this.plainClassName.getIndex();
                    if (classId == 0) {
                        Checks.fail();
                    }
                }
            }

            this.offsetXref[objectId] = classId;
            return classId;
        }
    }

    /**
     * Writes value into ref slot 0, the slot getClassIdOf reads as the class id when offsetXref
     * has no entry.
     */
    public void setCount(int objectId, int value) {
        this.addRef(objectId, value, 0);
    }

    public void addReferrer(int objectId, ModuleFile referrer) {
        this.objectInfos.put(objectId, referrer);
    }

    public void addAllocation(long key, @NotNull AppDomain allocation) {
        if (allocation == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.modulesById.put(key, allocation);
        }
    }

    /**
     * Flushes buffered ref writes before asking native storage, so refs added but not yet flushed
     * are counted.
     */
    public int getRefCount(int objectId) {
        this.refBuffer.flush();
        return Natives.getRefCountImpl(this.storagePointer, objectId);
    }

    /**
     * Sets the memo directly, so getClassIdOf returns this id without reading ref slot 0.
     */
    @Override
    public void addArrayRef(int objectId, int classId) {
        this.offsetXref[objectId] = classId;
    }

    /**
     * Flushes refBuffer first for the same reason as getRefCount.
     */
    public int getRef(int objectId, int index) {
        this.refBuffer.flush();
        return Natives.getRefImpl(this.storagePointer, objectId, index);
    }

    /**
     * An id with no ClassInfo maps to the plain object class's record; the first such fallback
     * resolves that name through findClassId.
     */
    @Override
    public ClassInfo getObject(int classId) {
        ClassInfo classInfo = this.classInfos.get(classId);
        if (classInfo == null) {
            return this.classInfos.get(this.plainClassName.getIndex());
        } else {
            return classInfo;
        }
    }

    public ClassInfo getObjectByIndex(int objectId) {
        return this.getObject(this.getClassIdOf(objectId));
    }

    /**
     * True only for ids that hold a ClassInfo, that is, ids registered as classes.
     */
    @Override
    public boolean isArray(int classId) {
        return this.classInfos.get(classId) != null;
    }

    /**
     * Ignores ids outside capacity; afterwards getObject maps this id to the plain object class,
     * while names already cached in classIndexByName still map to it.
     */
    public void clearObject(int classId) {
        if (classId < this.capacity) {
            this.classInfos.set(classId, (ClassInfo)null);
        }

    }

    /**
     * Native storage reports -1 as the array length of a non-array object; flushing arrayLenBuffer
     * first makes recently buffered lengths visible.
     */
    public boolean isArray2(int objectId) {
        this.arrayLenBuffer.flush();
        return Natives.getArrayLengthImpl(this.storagePointer, objectId) != -1;
    }

    public long getStoragePointer() {
        return this.storagePointer;
    }

    /**
     * Formats the counters kept here and in the base class, one labelled line each.
     */
    public String describeCounts() {
        return "CLASS          : " + ValueFormatter2.formatCount(this.classCount) + "\n" + "OBJ            : " + ValueFormatter2.formatCount(this.arrayAllocCount) + "\n" + "OBJ_ARRAY      : " + ValueFormatter2.formatCount(this.objectCount) + "\n" + "PRIM_ARRAY     : " + ValueFormatter2.formatCount(this.refCount) + "\n" + "ARRAY_EXT      : " + ValueFormatter2.formatCount(this.refIndexArrays.size()) + "\n" + "REFS           : " + ValueFormatter2.formatCount(this.totalSize) + "\n";
    }

    /**
     * Turns the 0 that findClassId returns for an unknown name into a FileAccessException.
     */
    public int getClassIdOrThrow(String className) {
        int classId = this.findClassId(className);
        if (classId != 0) {
            return classId;
        } else {
            throw new FileAccessException("The snapshot does not contain class " + className);
        }
    }

    /**
     * A positive cached value is returned at once, -1 marks a name already searched for and
     * absent, and anything else triggers a linear scan of ids 1 to capacity - 1 comparing
     * ClassInfo names. Both outcomes are cached: a first hit at id 42 stores 42, and a miss stores
     * -1 and returns 0. Synchronized so that the scan and the cache writes of two threads do not
     * interleave.
     */
    public synchronized int findClassId(String className) {
        int classId = this.classIndexByName.get(className);
        if (classId > 0) {
            return classId;
        } else if (classId == -1) {
            return 0;
        } else {
            for(classId = 1; classId < this.getCapacity(); ++classId) {
                ClassInfo classInfo = this.classInfos.get(classId);
                if (classInfo != null && className.equals(classInfo.getClassName())) {
                    this.classIndexByName.put(className, classId);
                    return classId;
                }
            }

            this.classIndexByName.put(className, -1);
            return 0;
        }
    }

    /**
     * Creates the base and the hash maps before checking objectCount, so a count of 0 or less
     * fails with a FileAccessException only after that work; a valid count then gets native
     * storage and the per-id tables.
     */
    public DataWriter(int objectCount, @NotNull JavaTypes settings, boolean trackWeak, @NotNull IntArrayPool pool) {
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (pool == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        // The base receives objectCount + 1, and the id loops here start at 1, treating 0 as no
        // id.
        super(objectCount + 1);
        this.objectInfos = new IntMap();
        this.modulesById = new LongObjectMap<>();
        this.pointerRefs = new IntIntMap();
        this.forwardRefs = new IntIntMap();
        this.refIndexArrays = new IntMap();
        this.reverseRefIndexArrays = new IntMap();
        if (objectCount <= 0) {
            throw new FileAccessException("Memory snapshot is invalid", "Object count is 0, the log may contain earlier warnings");
        } else {
            this.settings = settings;
            this.plainClassName = new ClassNameLookup(ClassNames.objectClassName());
            this.arrayClassName = new ClassNameLookup(ClassNames.objectArrayClassName());
            this.trackWeak = trackWeak;
            long pointer = Natives.createStorage(objectCount);
            // A zero pointer from createStorage means the allocation failed, and it is reported
            // through Checks.fail.
            if (pointer == 0L) {
                Checks.fail();
            }

            this.storagePointer = pointer;
            this.heapLayout = new IdHolder(pointer);
            // The cleaner frees native storage once heapLayout is unreachable; the lambda captures
            // only the long pointer, since capturing this or heapLayout would keep the holder
            // reachable and the storage would never be freed.
            CleanerHolder.cleaner().register(this.heapLayout, () -> {
                Natives.deleteStorage(pointer);
            });
            this.classInfos = new SparseArray(this.capacity);
            this.truncatedArrays = new BitMarker(pool, 1, this.capacity);
            this.offsetXref = new int[this.capacity];
            this.classIndexByName = new ObjectIndexMap();
            this.shallowSizes = new SizeTable(this.capacity);
        }
    }

    /**
     * Lazily resolves one fixed class name to its id with -1 as unresolved; getClassIdOrThrow
     * throws on a missing name, so only a found id is cached.
     */
    private final class ClassNameLookup {
        private final String className;
        private int cachedIndex;

        public ClassNameLookup(String className) {
            this.className = className;
            this.cachedIndex = -1;
        }

        public int getIndex() {
            if (this.cachedIndex == -1) {
                this.cachedIndex = DataWriter.this.getClassIdOrThrow(this.className);
            }

            return this.cachedIndex;
        }
    }

    /**
     * Marks each of the first count ids, holding the bit set's lock because all callers share it.
     */
    @Override
    public void flushSameArray(int[] ids, int count) {
        synchronized(this.truncatedArrays) {
            for(int i = 0; i < count; ++i) {
                this.truncatedArrays.mark(ids[i]);
            }

        }
    }

    /**
     * Each batch flush writes count entries from parallel arrays, ids[i] paired with values[i], to
     * native storage while holding the lock of the buffer that feeds it.
     */
    @Override
    public void flushArrayLens(int[] ids, int[] values, int count) {
        synchronized(this.arrayLenBuffer) {
            Natives.setArrayLengths(this.storagePointer, ids, values, count);
        }
    }

    @Override
    public void flushGens(int[] ids, int[] values, int count) {
        synchronized(this.genBuffer) {
            Natives.setGenerations(this.storagePointer, ids, values, count);
        }
    }

    @Override
    public void flushCrcs(int[] ids, int[] values, int count) {
        synchronized(this.crcBuffer) {
            Natives.setCrc32(this.storagePointer, ids, values, count);
        }
    }

    @Override
    public void flushOids(int[] ids, long[] values, int count) {
        synchronized(this.oidBuffer) {
            Natives.setOIDs(this.storagePointer, ids, values, count);
        }
    }

    @Override
    public void flushPrims(int[] ids, long[] values, int count) {
        synchronized(this.primBuffer) {
            Natives.setPrimitiveDataPositions(this.storagePointer, ids, values, count);
        }
    }

    @Override
    public void flushRefs(int[] ids, int[] indices, int[] refs, int count) {
        synchronized(this.refBuffer) {
            Natives.setRefs(this.storagePointer, ids, indices, refs, count);
        }
    }

    /**
     * Sizes go to the Java-side shallowSizes table instead of native storage.
     */
    @Override
    public void flushSizes(int[] ids, long[] values, int count) {
        synchronized(this.sizeBuffer) {
            for(int i = 0; i < count; ++i) {
                this.shallowSizes.setSize(ids[i], values[i]);
            }

        }
    }

    /**
     * Unlike the other native flushes, this one calls native code once per entry, passing the
     * matching thread id, stack id and time.
     */
    @Override
    public void flushAllocs(int[] ids, int[] threadIds, int[] stackIds, long[] times, int count) {
        synchronized(this.allocBuffer) {
            for(int i = 0; i < count; ++i) {
                Natives.setAllocatorImpl(this.storagePointer, ids[i], threadIds[i], stackIds[i], times[i]);
            }

        }
    }

    /**
     * Collects, in ascending order, every id from 1 upward that holds a ClassInfo.
     */
    public int[] getPresentIndices() {
        IntBuffer result = new IntBuffer();

        for(int i = 1; i < this.getCapacity(); ++i) {
            if (this.isArray(i)) {
                result.add(i);
            }
        }

        return result.toArray();
    }
}
