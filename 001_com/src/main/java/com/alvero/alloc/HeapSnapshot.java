/*
 * Answers object-level questions about a loaded heap snapshot whose object graph lives on the
 * native side, reached through nativeHandle and the Natives calls. It resolves each object's
 * class, references and primitive field values, and reads strings and arrays from the snapshot
 * file. The constructor takes the tables prepared by a DataWriter and caches class and loader
 * bindings. It folds local roots into their owner thread objects, computes the strong and
 * finalizer reachability sets, runs the dominator computation and derives retained sizes. It then
 * resolves the String field layout, collects class loaders and builds per-loader infos. All file
 * reads share one positioned reader and buffers, so each seek-and-read pair runs inside
 * synchronized(this).
 */
package com.alvero.alloc;

import com.alvero.allocation.ReachabilityLevel;
import com.alvero.allocation.IndexedMap;
import com.alvero.allocation.OopsMode;
import com.alvero.allocation.ValueProcessor;
import com.alvero.Natives;
import app.hash.ByteMap;
import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import app.hash.IntMap;
import app.hash.LongObjectMap;
import app.hash.ObjectIndexMap;
import com.alvero.graph.ByteUtils;
import com.alvero.graph.FilteredRowCache;
import com.alvero.graph.GenerationTable;
import com.alvero.graph.InvalidSnapshotException;
import com.alvero.graph.ParallelObjectVisitor;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadRecord;
import com.alvero.alloc.types.LengthPrefixedDecoder;
import com.alvero.dump.lookup.ColumnTable;
import com.alvero.dump.lookup.FileChannelReader;
import com.alvero.dump.lookup.ReferenceFilter;
import com.alvero.dump.lookup.BufferedSnapshotReader;
import com.alvero.core.snapshot.BitMarker;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.mapping.IdMapper;
import com.alvero.ui.ProgressModel;
import com.alvero.ak.aa.dominator.ArrayRetention;
import com.alvero.ak.aa.dominator.ClassRetention;
import com.alvero.ak.aa.dominator.DominatorSets;
import com.alvero.ak.aa.dominator.ObjectRetention;
import com.alvero.ak.aa.dominator.PrimitiveRetention;
import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.ak.aa.dominator.RetainedSizeCache;
import com.alvero.util2.BooleanFlag;
import com.alvero.util2.Checks;
import com.alvero.util2.Cleaners;
import com.alvero.util2.Counter;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.IntSetMap;
import com.alvero.util2.MathUtils;
import com.alvero.util.ObjectUtils;
import com.alvero.util2.SparseArray;
import com.alvero.util2.SparseIntArray;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UiConfig;
import com.alvero.util.io.IOUtils;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Memory snapshot.
 */
public final class HeapSnapshot {

    /**
     * Reference slot ZERO_INDEX of an object holds its class id (see getClassId), and slot
     * FIRST_INDEX of a class holds its loader (see getClassLoaderId).
     */
    public static final int ZERO_INDEX = 0;
    public static final int FIRST_INDEX = 1;
    /**
     * Instance reference fields follow the class slot, so reference field n is read from slot n +
     * FIRST_FIELD_INDEX, as computeObjectSize does for the String value field.
     */
    public static final int FIRST_FIELD_INDEX = FIRST_INDEX;

    public static final int SECOND_INDEX = 2;

    public static final int THIRD_INDEX = 3;

    public static final int FOURTH_INDEX = 4;

    public static final String CLASS_VALUE_MAP_KEY = "classValueMap";

    public static final int FIFTH_INDEX = 5;
    /**
     * When true, a local root whose thread has an owner object stops being a GC root and becomes a
     * reference of that owner; getFlags can also strip the local root bits.
     */
    public final boolean weakRefsIgnored;
    /**
     * Read once at class load and defaulting to true; when false, the constructor skips the native
     * dominator step and sets each retained size equal to the shallow size.
     */
    public static final boolean DOMINATORS_ENABLED = SystemProperties.getBoolean("yk.dominators", true);

    private final String summary;

    /**
     * Sparse by object index: an index has an entry exactly when it is a class, which is the whole
     * test in isClass.
     */
    private final SparseArray<ClassInfo> classInfos;

    @NotNull
    private final IntMap<int[]> refIndexArrays;

    @NotNull
    public final IntMap<int[]> reverseRefIndexArrays;

    /**
     * Passed to every Natives call; the reference tables, array lengths, data positions,
     * dominators and allocation data are all looked up through it.
     */
    private final long nativeHandle;

    @NotNull
    private final IdHolder heapLayout;
    /**
     * Scratch buffer for string decoding, touched only inside synchronized(this) in
     * readStringRange because every caller shares it.
     */
    private final byte[] stringBuffer = new byte[1024];
    @NotNull
    final BufferedSnapshotReader dataReader;


    private final boolean littleEndian;
    /**
     * Returned by readStringRange whenever anything is thrown while reading, so callers get a
     * printable value instead of an exception.
     */
    private static final String ERROR_TEXT = "<Error reading from snapshot>";
    private final int objectCount;
    /**
     * Resolved by name on first use; requireClassId throws if the snapshot lacks the class, so a
     * missing Object, Object[] or String class surfaces at the first lookup.
     */
    private final LazyClassRef objectClassLookup;
    private final LazyClassRef arrayClassLookup;
    private final LazyClassRef stringClassLookup;
    @NotNull
    private final IntBuffer charArrayClassIds;
    /**
     * Cache behind findClassId: a positive value is a found class index, and -1 records a name
     * that was scanned without a match, so later lookups return 0 without a second scan.
     */
    private final ObjectIndexMap<String> classIdsByName = new ObjectIndexMap<String>();
    public static final int NULL_INDEX = 0;

    /**
     * Indexes of the String count, offset, value and coder fields, negative when the class lacks
     * the field. The value index addresses a reference slot through FIRST_FIELD_INDEX, while the
     * other three are primitive field indexes passed to readField.
     */
    private final int stringCountOffset;
    private final int stringOffsetOffset;
    private final int stringValueOffset;
    private final int stringCoderOffset;
    private final SizeTable shallowSizes;

    private final SizeTable retainedSizes;

    @NotNull
    private final IntMap<HeapClass> generationInfos;

    /**
     * Caches object-to-class bindings (forward) and class-to-loader bindings (backward); the
     * constructor prebinds the class of every object, so getClassId rarely reaches the native
     * lookup.
     */
    @NotNull
    private final IndexedMap refTable;
    @Nullable
    private final IntBitSet loaderIds;

    /**
     * Marks primitive arrays whose data is cut short: getBytes can read just the first element of
     * them, and countZeroElements reports 0 for them.
     */
    private final BitMarker<?> truncatedArrays;

    /**
     * Per-string memo of the offset field: zeroLengthChecked marks strings already read, and
     * zeroLengthStrings marks those whose value was 0. Both stay null when String has no offset
     * field, and readStringLength then never touches them.
     */
    private final HeapMarker zeroLengthStrings;
    private final HeapMarker zeroLengthChecked;
    /**
     * Per-string memo of the coder check: compactChecked marks strings already examined and
     * compactStrings those found to be Latin-1. Both are null when String has no coder field.
     */
    private final HeapMarker compactStrings;
    private final HeapMarker compactChecked;

    @NotNull
    public final IntMap<String> rootDescriptions = new IntMap<String>();

    @NotNull
    private final IntMap<ModuleFile> objectInfos;

    @NotNull
    public final IntIntMap forwardRefs;

    @NotNull
    private final IntIntMap backwardRefs = new IntIntMap();

    @NotNull
    private final LongObjectMap<AppDomain> moduleByObjectId;

    @NotNull
    private final HashMap<AppDomain, ModuleFile[]> moduleObjects = new HashMap<AppDomain, ModuleFile[]>();

    @NotNull
    public final IntIntMap pointerRefs;
    @NotNull
    public final IdRegistry<CachedHashBase> nodeIds = new IdRegistry<CachedHashBase>();
    @NotNull
    public final IdRegistry<ResolvableEntry> adIds = new IdRegistry<ResolvableEntry>();
    @NotNull
    public final IdRegistry<HeapClass> generationIds = new IdRegistry<HeapClass>();

    @NotNull
    private final File file;
    /**
     * Memo for getMaxGeneration: -1 means not yet computed, and 0 means the generation table has
     * no records from FIRST_INDEX up.
     */
    private int threadCount = -1;
    public final NumberFormatCache monitor;

    @Nullable
    /** The snapshot view of a heap-graph snapshot (its ids map to the view's node ids), else null. */
    public final com.alvero.heapsnapshot.SnapshotView idMapper;

    @NotNull
    private final JavaTypes sizeCalculator;
    /**
     * Memo for detectCompactStringEndian: true means UTF-16 string bytes are low byte first. It is
     * also set to true when detection falls back.
     */
    private Boolean compactStringsDetected;

    /** Shared buffer for reading primitive arrays */
    private final byte[] chunkBuffer = new byte[8192];

    /**
     * The gcRootIds passed to the constructor. Each one's slot FIRST_INDEX is cached as its
     * loader, and findClassId searches only these indexes for a class name.
     */
    private final int[] rootIds;

    /**
     * Not final: when the snapshot has no Finalizer class, computeFinalizerRoots can replace it
     * with a shorter array that leaves out the roots it moved into the finalizer set.
     */
    private RootSignature[] gcRoots;
    /**
     * Ascending ids of the roots that remain roots after local roots are folded into their owner
     * threads; they seed the strong reachability pass and the native dominator computation.
     */
    private final int[] sortedRootIds;

    /**
     * Per object, the OR of the masks of all root types recorded for it; computeFinalizerRoots
     * resets the entry to 0 for the roots it drops.
     */
    private final ByteMap rootFlags;

    /**
     * Supplies the shared report instances that newAnalysisReport, newRetainedReport,
     * getPathReport and getRefReport return for full and whole-part markers.
     */
    private final DominatorSets reportFactory;

    /** 'null' if not computed */
    private ClassTree allSubsets;

    /** 'null' if not computed */
    private ClassTree reachableSubsets;
    private ReferenceFilter refTracer;

    @NotNull
    private final ObjectCountCalculator memStatistics;

    @NotNull
    private final IntArrayPool bitsetFactory;

    /**
     * Its word array goes to the native dominator computation, and ObjectSetSizer is built over
     * it. getReachability treats an unmarked id as unreachable.
     */
    private final HeapMarker reachableSet;

    @NotNull
    private final HeapMarker scratchSet;
    private final HeapMarker finalizerReachable;

    @NotNull
    private final HeapMarker strongReachable;

    @NotNull
    private final ObjectSetSizer retainer;

    /**
     * Must be non-null at construction for hprof and phd snapshots; otherwise getPointerWidth
     * detects it on first use and stores the result.
     */
    @Nullable
    private OopsMode pointerWidth;

    @NotNull
    private final ClassName[] typedRefs;
    @NotNull
    private final SnapshotData snapshotInfo;

    @NotNull
    private final FilteredRowCache reachability;
    @NotNull
    private final IntIntMap stackOwners = new IntIntMap();

    @Nullable
    private KnownReferenceFilter histogram;

    @Nullable
    private OsgiLoaderIndex instanceCounts;

    private InboundRefCounter threadStats;

    /**
     * Keyed by ByteUtils.combine of two ints; the constructor stores, for each owner and local
     * root pair, a sorted comma-separated list of root descriptions, and getFieldName reads the
     * map back.
     */
    private final LongObjectMap<String> fieldSignatures = new LongObjectMap<String>();
    @Nullable
    private final WebAppRoots webAppHelper;

    @NotNull
    public JavaTypes getSizeCalculator() {
        JavaTypes s = sizeCalculator;
        if (s == null) throw new IllegalStateException("Method must not return null");
        return s;
    }

    /**
     * A native generation of 0 means none is recorded, and such objects are reported at the newest
     * generation: with a maximum of 7, a result of 0 becomes 7.
     */
    public int getGenerationOrMax(int id) {
        int res = readGeneration(id);
        if (res == 0) res = getMaxGeneration();
        return res;
    }

    /**
     * Finds the highest record number that is present. With 5 records where only 1 to 3 exist, i =
     * 4 finds nothing and i = 3 matches, so 3 is cached. The scan stops at FIRST_INDEX, so an
     * empty table yields 0.
     */
    public int getMaxGeneration() {
        if (threadCount == -1) {
            threadCount = 0;
            GenerationTable t = snapshotInfo.getGenerationTable();
            for (int i = t.getRecordCount() - 1; i >= FIRST_INDEX; --i) {
                if (t.findRecord(i) != null) {
                    threadCount = i;
                    break;
                }
            }
        }
        return threadCount;
    }

    private int readGeneration(int index) {
        return Natives.getGenerationImpl(nativeHandle, index);
    }

    public long getRetainedSize(int index) {
        return retainedSizes.getSize(index);
    }

    public long getShallowSize(int objectId) {
        return shallowSizes.getSize(objectId);
    }

    /**
     * A positive cached binding wins. Otherwise slot 0 is read, and a null class falls back to
     * Object[] for arrays and to Object for everything else. The result is cached so the next call
     * takes the fast path.
     */
    public int getClassId(int objectId) {
        int classId = refTable.getForward(objectId);
        if (classId > 0) return classId;
        classId = getRef(objectId, ZERO_INDEX);

        if (classId == NULL_INDEX) {
            classId = isArray(objectId) ? arrayClassLookup.getId() : objectClassLookup.getId();
            if (classId == NULL_INDEX) Checks.fail();
        }
        refTable.bind(objectId, classId);
        return classId;
    }

    /**
     * The backward cache is trusted for any value of 0 or more, so a NULL_INDEX loader is cached
     * as well. On a miss, the loader is slot FIRST_INDEX of the object's class, or of the index
     * itself when it is a class.
     */
    public int getClassLoaderId(int index) {
        int forward = refTable.getBackward(index);
        if (forward >= 0) return forward;

        int id = resolveClassId(index);
        if (id == 0) Checks.fail();
        forward = getRef(id, HeapSnapshot.FIRST_INDEX);
        refTable.bindBackward(id, forward);
        return forward;
    }

    /**
     * Keyed by class id, so a class and its instances share one info; classes without an entry get
     * ModuleFile.UNKNOWN.
     */
    @NotNull
    public ModuleFile getObjectInfo(int index) {
        int classId = resolveClassId(index);
        if (classId == 0) Checks.fail();

        ModuleFile v = objectInfos.get(classId);
        ModuleFile o = ObjectUtils.defaultIfNull(v, ModuleFile.UNKNOWN);
        if (o == null) throw new IllegalStateException("Method must not return null");
        return o;
    }

    /**
     * @param index object index
     * @return {@code index} if it is a class, or its class index ({@link #getClassId(int)})
     *         if it is not a class
     */
    public int resolveClassId(int index) {
        return isClass(index) ? index : getClassId(index);
    }

    @NotNull
    public ModuleFile[] getModuleObjects(AppDomain thread) {
        ModuleFile[] res = ObjectUtils.defaultIfNull(moduleObjects.get(thread), ModuleFile.EMPTY_ARRAY);
        if (res == null) throw new IllegalStateException("Method must not return null");
        return res;
    }

    @NotNull
    public AppDomain getModuleOf(ModuleFile info) {
        // A module id without a registered AppDomain maps to AppDomain.UNKNOWN rather than null.
        AppDomain module = moduleByObjectId.get(info.getModuleId());
        AppDomain res = ObjectUtils.defaultIfNull(module, AppDomain.UNKNOWN);
        if (res == null) throw new IllegalStateException("Method must not return null");
        return res;
    }

    /**
     * @return number of references of the object
     */
    public int getRefCount(int index) {
        return Natives.getRefCountImpl(nativeHandle, index);
    }

    /**
     * Ids at or beyond objectCount are ignored silently, and id 0 and negative values fail. A
     * value of NULL_INDEX also caches referencedId as the class of objectId in refTable, and there
     * a non-positive referencedId is rejected as an invalid snapshot.
     */
    public void setRef(int objectId, int referencedId, int value) {
        if (objectId >= objectCount) return;
        if (objectId == ZERO_INDEX) Checks.fail();
        if (value < 0) Checks.fail();
        Natives.setRefImpl(nativeHandle, objectId, referencedId, value);
        if (value == NULL_INDEX) {
            if (referencedId <= 0) {
                throw new InvalidSnapshotException(file, "invalid class reference " + referencedId);
            }
            refTable.bind(objectId, referencedId);
        }
    }

    public int getRef(int index, int refIndex) {
        return Natives.getRefImpl(nativeHandle, index, refIndex);
    }

    public boolean isStringObject(int index) {
        return getClassId(index) == stringClassLookup.getId();
    }

    /**
     * True only for a String whose value array has file data, or a char array with data; every
     * other object yields false.
     */
    public boolean hasData(int i) {
        return computeObjectSize(i, null, null) != 0;
    }

    /**
     * The length is filled by computeObjectSize: the count field if present, else the array
     * length, halved for UTF-16 strings in byte arrays. It is -1 when the object has no character
     * data.
     */
    public int getStringLength(int index) {
        Counter lengthHolder = new Counter();
        if (computeObjectSize(index, lengthHolder, null) != 0) {
            return lengthHolder.get();
        }
        return -1;
    }

    /**
     * Reads the content of a string or a one-dimensional char array
     * @param stringId index of a String instance or an array
     * @param whole    whether to read the whole content, otherwise at most 1024 characters
     * @return null if no data
     */
    @Nullable
    public String readString(int stringId, boolean whole) {
        // Always starts at character 0 and adds an ellipsis when the content is longer than the
        // limit.
        return readStringRange(stringId, 0, (whole) ? Integer.MAX_VALUE : 1024, true);
    }

    @NotNull
    public String readStringOrFail(int id, boolean full) {
        String s = readString(id, full);
        if (s == null) Checks.fail();
        if (s == null) throw new IllegalStateException("Method must not return null");
        return s;
    }

    /**
     * @param stringId        index of a String instance or an array
     * @param startIndex      first character to extract (inclusive)
     * @param requestedLength maximal length of the string to return (if there is not enough data,
     *                        string shorter then this length will be returned)
     * @param addEllipsis     whether to add ellipsis at the end of a string that was cut
     * @return shortened value (see above), null if no data
     */
    @Nullable
    public String readStringRange(int stringId, long startIndex,
                                  int requestedLength, boolean addEllipsis) {

        // A negative start fails; a start at or past the end yields "" through the charCount check
        // below.
        if (startIndex < 0) Checks.fail();

        Counter lengthHolder = new Counter();
        BooleanFlag isCompactFlag = new BooleanFlag();
        // The returned value is the file position of the first logical character, already shifted
        // by the String offset field, and 0 means no data.
        long baseOffset = computeObjectSize(stringId, lengthHolder, isCompactFlag);

        if (baseOffset == 0) return null; // no data
        // Characters left after the start, capped by the request: a length of 10 with start 4 and
        // request 1024 gives 6, and start 12 gives -2, which returns "".
        int charCount = MathUtils.minAsInt(lengthHolder.get() - startIndex, requestedLength);
        if (charCount <= 0) return "";
        try {
            synchronized (this) {
                BufferedSnapshotReader buffer = this.dataReader;
                // An ellipsis is added only when characters remain after the cut: a length of 2000
                // read from 0 with a cap of 1024 gets "...", making 1027 characters.
                boolean hasEllipsis = addEllipsis
                        && startIndex + charCount < lengthHolder.get();

                int localLength = (hasEllipsis) ? charCount + 3 : charCount;
                byte[] buffer2 = stringBuffer;
                char[] result;
                // Latin-1 content is one byte per character, so the seek offset is the start
                // itself.
                if (isCompactFlag.get()) {
                    buffer.seek(baseOffset + startIndex);
                    // Fast path when the text plus ellipsis fits the 1024-byte buffer: 1021
                    // characters plus "..." fit, while 1022 need the chunked loop.
                    if (localLength <= buffer2.length) {
                        buffer.readFully(buffer2, 0, charCount);
                        if (hasEllipsis) {
                            buffer2[charCount] = '.';
                            buffer2[charCount + 1] = '.';
                            buffer2[charCount + 2] = '.';
                        }
                        return new String(buffer2, 0, localLength, StringUtils.LATIN1);
                    }

                    // Chunked path: each byte is widened unsigned into a char, reading at most
                    // 1024 bytes per pass.
                    result = new char[localLength];
                    int read = 0;
                    while (read < charCount) {
                        int toRead = Math.min(buffer2.length, charCount - read);
                        buffer.readFully(buffer2, 0, toRead);
                        for (int j = 0; j < toRead; ++j) {
                            result[read + j] = (char) (buffer2[j] & 0xFF);
                        }
                        read += toRead;
                    }
                } else {
                    boolean le;
                    // Char arrays and pre-coder strings follow the snapshot byte order; UTF-16
                    // strings in byte arrays use the order found from StringUTF16 instead.
                    if (isArray(stringId) || !hasCoderField()) {
                        le = littleEndian;
                    } else {
                        le = detectCompactStringEndian();
                    }

                    // UTF-16 content is two bytes per character, so the start is doubled in bytes.
                    buffer.seek(baseOffset + startIndex * 2);
                    result = new char[localLength];
                    int read = 0;
                    while (read < charCount) {
                        // At most 512 characters per pass, since each takes two bytes of the
                        // 1024-byte buffer.
                        int toRead = Math.min(buffer2.length / 2, charCount - read);
                        buffer.readFully(buffer2, 0, toRead * 2);
                        if (le) {
                            for (int j = 0; j < toRead; ++j) {
                                result[read + j] = (char) (buffer2[j * 2] & 0xFF | buffer2[j * 2 + 1] << 8);
                            }
                        } else {
                            for (int j = 0; j < toRead; ++j) {
                                result[read + j] = (char) (buffer2[j * 2 + 1] & 0xFF | buffer2[j * 2] << 8);
                            }
                        }
                        read += toRead;
                    }
                }

                // The three extra slots were allocated past charCount, so the dots never overwrite
                // read characters.
                if (hasEllipsis) {
                    result[result.length - 1] = '.';
                    result[result.length - 2] = '.';
                    result[result.length - 3] = '.';
                }
                return new String(result);
            }

        } catch (Throwable e) {
            return ERROR_TEXT;
        }
    }

    /**
     * Reads the static HI_BYTE_SHIFT and LO_BYTE_SHIFT fields of StringUTF16 through readField on
     * its class. Shifts of 8 and 0 mean high byte first (false), and 0 and 8 mean low byte first
     * (true). Any other outcome logs a warning and falls back to true. Every result, including the
     * fallback, is cached.
     */
    private boolean detectCompactStringEndian() {
        if (compactStringsDetected != null) return compactStringsDetected;
        String name = "java.lang.StringUTF16";
        int id = findClassId(name);
        if (id > NULL_INDEX) {
            ClassInfo ci = getClassInfo(id);
            if (ci == null) Checks.fail();
            int hiIndex = ci.indexOfConstructor("HI_BYTE_SHIFT");
            int loIndex = ci.indexOfConstructor("LO_BYTE_SHIFT");
            if (hiIndex >= 0 && loIndex >= 0) {
                long hi = readField(id, hiIndex);
                long lo = readField(id, loIndex);
                if (hi == 8 && lo == 0) {
                    Log.info("compact strings: big endian was detected");
                    return compactStringsDetected = false;
                } else if (hi == 0 && lo == 8) {
                    Log.info("compact strings: low endian was detected");
                    return compactStringsDetected = true;
                } else {
                    Log.warn("compact strings: unexpected values " + hi + " " + lo);
                }
            } else {
                Log.warn("compact strings: field(s) not found: " + hiIndex + " " + loIndex);
            }
        } else {
            Log.warn("compact strings: " + name + " not found");
        }

        Log.warn("compact strings: fall back to low endian");
        return compactStringsDetected = true;
    }

    public boolean hasValueOffset() {
        return stringOffsetOffset >= 0;
    }

    public boolean hasCoderField() {
        return stringCoderOffset >= 0;
    }

    /**
     * Returns the String offset field, or 0 when String has no such field. A zero result is
     * memoized so the file is read only once for it, while nonzero values are read again on each
     * call.
     */
    private long readStringLength(int index) {
        if (!hasValueOffset()) return 0;

        if (!zeroLengthChecked.isMarked(index)) {
            zeroLengthChecked.mark(index);
            long result = readField(index, stringOffsetOffset);
            if (result == 0) zeroLengthStrings.mark(index);
            return result;
        }
        return zeroLengthStrings.isMarked(index) ? 0 : readField(index, stringOffsetOffset);
    }

    /**
     * A coder of 0 marks Latin-1 content. Both the result and the fact of checking are memoized so
     * each string's coder is read once.
     */
    private boolean isLatin1String(int index) {
        if (!compactChecked.isMarked(index)) {
            boolean result = readField(index, stringCoderOffset) == 0;
            if (result) compactStrings.mark(index);
            compactChecked.mark(index);
            return result;
        }
        return compactStrings.isMarked(index);
    }

    public long getObjectSize(int objectId) {
        return computeObjectSize(objectId, null, null);
    }

    /**
     * @param objectId index
     * @param lengthHolder  out parameter, object length
     * @param isCompactFlag out parameter, compressed string flag
     * @return 0 if the object does not have data, start position otherwise.
     */
    private long computeObjectSize(int objectId,
                                   @Nullable Counter lengthHolder,
                                   @Nullable BooleanFlag isCompactFlag) {

        int classId = getClassId(objectId);
        if (classId == stringClassLookup.getId()) {
            if (stringValueOffset < 0) return 0;
            // The backing array is the reference in slot stringValueOffset + FIRST_FIELD_INDEX; a
            // null reference means no data.
            int charArray = getRef(objectId, stringValueOffset + FIRST_FIELD_INDEX);
            if (charArray == NULL_INDEX) {
                return 0;
            }

            long start = getPrimitiveDataPosition(charArray);
            if (start == 0) return 0;
            // A negative position would be an inline value, which is not accepted for a backing
            // array.
            if (start <= 0) Checks.fail();

            boolean isCompact;
            // With a coder field, the coder decides Latin-1; without one, a byte[] backing array
            // means one byte per character.
            if (hasCoderField()) {
                isCompact = isLatin1String(objectId);
            } else {
                isCompact = isByteArray(charArray);
            }

            if (lengthHolder != null) {
                if (stringCountOffset >= 0) {
                    lengthHolder.set((int) readField(objectId, stringCountOffset));
                } else {
                    int len = getArrayLength(charArray, ZERO_INDEX);
                    // Without a count field, a UTF-16 string in a byte array has half as many
                    // characters as bytes: 10 bytes with coder 1 give 5 characters.
                    lengthHolder.set(!hasCoderField() || isCompact ? len : len / 2);
                }
            }

            long length = readStringLength(objectId);

            // The offset field is added in characters: a start of 1000 with offset 3 gives 1003
            // for Latin-1 and 1006 for UTF-16.
            if (isCompact) {
                if (isCompactFlag != null) {
                    isCompactFlag.set(true);
                }
                return start + length;
            }
            return start + length * 2;


        } else if (isCharArrayClass(classId)) {
            long start = getPrimitiveDataPosition(objectId);
            if (start == 0) return 0;
            if (start <= 0) Checks.fail();

            if (lengthHolder != null) {
                lengthHolder.set(getArrayLength(objectId, ZERO_INDEX));
            }
            return start;
        }
        return 0;
    }

    /**
     * Uses the count field when present and otherwise the backing array length; a non-String, a
     * missing value field or a null backing array all give false.
     */
    public boolean isEmptyString(int stringId) {
        if (getClassId(stringId) != stringClassLookup.getId()) return false;
        if (stringValueOffset < 0) return false;

        if (stringCountOffset >= 0) {
            return (int) readField(stringId, stringCountOffset) == 0;
        }

        int charArray = getRef(stringId, stringValueOffset + FIRST_FIELD_INDEX);
        if (charArray == NULL_INDEX) return false;

        return getArrayLength(charArray, ZERO_INDEX) == 0;
    }

    /**
     * Reads a primitive field of an object or a class. 0 if no data
     * @param deref      index of object or class to read
     * @param fieldIndex index of the field
     * @return raw bits of the corresponding field
     */
    public long readField(int deref, int fieldIndex) {
        long dataStart = getPrimitiveDataPosition(deref);
        if (dataStart == 0) {
            return 0;
        } else if (dataStart < 0) { // the value is stored in place of the position

            // Inline values exist only for non-class objects and only for field 0, and they are
            // narrowed to that field's type: 0x1FF read as 'B' gives -1, and as 'Z' gives 1.
            long value = -dataStart;
            if (isClass(deref)) Checks.fail();
            if (fieldIndex != FIRST_FIELD_INDEX - 1) Checks.fail();
            ClassInfo timeAndCalendar = getClassInfoOf(deref);
            switch (timeAndCalendar.getMethodTypeChar(ZERO_INDEX)) {
                case 'B':
                    return (byte) (value & 0xFF);
                case 'Z':
                    return (value & 0xFF) != 0 ? 1 : 0;
                case 'S':
                    return (short) (value & 0xFFFF);
                case 'I':
                case 'F':
                    return (int) (value & 0xFFFFFFFFL);
                default:
                    return value;
            }
        } else {
            int index;
            char typeChar;
            // Classes address static fields through the field descriptor table, and instances use
            // the method descriptor table of their class for instance field offsets.
            if (isClass(deref)) {
                ClassInfo ci = getClassInfo(deref);
                index = ci.getFieldDescriptorIndex(fieldIndex);
                typeChar = ci.getFieldTypeChar(fieldIndex);
            } else {
                ClassInfo ci = getClassInfoOf(deref);
                index = ci.getMethodDescriptorIndex(fieldIndex);
                typeChar = ci.getMethodTypeChar(fieldIndex);
            }

            BufferedSnapshotReader buffer;
            try {
                synchronized (this) {
                    buffer = this.dataReader;
                    buffer.seek(dataStart + index);
                    return JavaTypes.readValue(typeChar, buffer);
                }
            } catch (Throwable ex) {
                // Any read failure yields 0, which cannot be told apart from a stored 0.
                return 0;
            }
        }
    }

    public boolean hasPrimitiveStorage(int objectId) {
        return getPrimitiveDataPosition(objectId) != 0;
    }

    /**
     * Returns the position in the snapshot where primitive data begins.
     * @param objectId ordinal on objectIndex
     * @return raw position in the snapshot file
     */
    public long getPrimitiveDataPosition(int objectId) {
        return Natives.getPrimitiveDataPositionImpl(nativeHandle, objectId);
    }

    /**
     * Iterates through primitive array values, passes the results to the processor.
     * @param objectId    ordinal on objectIndex, containing array of primitives
     * @param resultProcessor processor to handle the values
     * @param from      lower boundary (inclusive)
     * @param to        upper boundary (exclusive)
     */
    public void processValues(int objectId,
                              ValueProcessor resultProcessor,
                              long from,
                              long to) {

        // Requires a primitive array and 0 <= from <= to <= length; the element at each index from
        // to to-1 goes to the processor together with its index.
        if (!isPrimitiveArray(objectId)) Checks.fail();
        if (from < 0) Checks.fail();
        if (from > to) Checks.fail();
        if (to > getElementCount(objectId)) Checks.fail();

        long start = getPrimitiveDataPosition(objectId);
        // An array without file data is delivered as zeros, one call per index.
        if (start == 0) {
            for (long i = from; i < to; ++i) {
                resultProcessor.processValue(0, i);
            }
            return;
        }
        if (start <= 0) Checks.fail();

        char ct = getClassInfoOf(objectId).getPrimitiveType();

        try {
            synchronized (this){
                BufferedSnapshotReader buffer = this.dataReader;
                int elementLength = sizeCalculator.getSize(ct);
                // Elements are contiguous, so element i starts at start + i * size: element 5 of
                // an int array is at start + 20.
                buffer.seek(start + from * elementLength);

                for (long i = from; i < to; ++i) {
                    long value = JavaTypes.readValue(ct, buffer);
                    resultProcessor.processValue(value, i);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Convenience method to extract data of an array of bytes
     * @param objectId  ordinal on objectIndex, containing array of bytes
     * @param out OutputStream to deliver the data
     */
    public void writeBytes(int objectId, final OutputStream out) {
        // Writes exactly length bytes: zeros when there is no file data, otherwise the file bytes
        // in 4096-byte chunks. Any failure, including one from the stream, is rethrown unchecked
        // through sneakyThrow.
        try {
            if (!isByteArray(objectId)) Checks.fail();
            long count = getArrayLength(objectId, ZERO_INDEX);
            long start = getPrimitiveDataPosition(objectId);
            if (start == 0) {
                for (long i = 0; i < count; ++i) {
                    out.write(0);
                }
                return;
            }
            if (start <= 0) Checks.fail();

            synchronized (this) {
                byte[] buf = new byte[4096];
                BufferedSnapshotReader buffer = this.dataReader;
                buffer.seek(start);
                for (long i = 0; i < count; ) {
                    int limit = MathUtils.minOf(buf.length, count - i);
                    buffer.readFully(buf, 0, limit);
                    out.write(buf, 0, limit);
                    i += limit;
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * @param objectId ordinal on objectIndex or corresponding class index, which may have primitive fields
     * @param primitivesOnly whether to read only the first element of a truncated array
     * @return primitive data of the object, null if there is none
     */
    @Nullable
    public byte[] getBytes(int objectId, boolean primitivesOnly) {

        // Works for classes too; a 0 position returns null before any type checks.
        long start = getPrimitiveDataPosition(objectId);
        if (start == 0) return null; // no primitive fields

        int bufferSize;
        ClassInfo ci = getClassInfoOf(objectId);
        if (ci.hasPrimitiveType()) { // primitive array
            if (start <= 0) Checks.fail();
            // For a truncated array with primitivesOnly, only the first element is read: a
            // truncated long[] yields 8 bytes.
            long length = getElementCount(objectId);
            if (length > 0 && primitivesOnly && this.isTruncated(objectId)) {
                length = 1;
            }
            char type = ci.getPrimitiveType();
            bufferSize = (int) (length * sizeCalculator.getSize(type));
        } else if (isArray(objectId)) {
            return null;
        } else if (start < 0) {
            return ByteUtils.toBytes(-start);
        } else {
            bufferSize = ci.instanceSize;
        }

        // A read failure is swallowed, so the caller then gets a buffer that is still all zero.
        byte[] buffer = new byte[bufferSize];
        try {
            synchronized (this) {
                BufferedSnapshotReader in = this.dataReader;
                in.seek(start);
                in.readFully(buffer, 0, bufferSize);
            }
        } catch (Throwable ignored) {
        }
        // Zeroes the padding between instance fields by walking them in index order: an int at
        // offset 0 followed by a long at offset 8 clears bytes 4 to 7. Bytes after the last field
        // keep what was read.
        if (!ci.hasPrimitiveType() && ci.getFieldCount() != 0) {
            // clear the gaps between the fields
            int count = ci.getMethodCount();
            int current = 0;
            for (int i = ZERO_INDEX; i < count; i++) {
                char ct = ci.getMethodTypeChar(i);
                int size = sizeCalculator.getSize(ct);
                int offset = ci.getMethodDescriptorIndex(i);
                for (int j = current; j < offset; j++) {
                    buffer[j] = 0;
                }
                current = offset + size;
            }
        }
        return buffer;
    }

    /**
     * @param objectId index of primitive array
     * @return number of elements whose bytes are all zero
     */
    long countZeroElements(int objectId) {
        if (!isPrimitiveArray(objectId)) Checks.fail();

        long start = getPrimitiveDataPosition(objectId);
        if (start == 0) return getElementCount(objectId);
        if (isTruncated(objectId)) return 0;
        if (start <= 0) Checks.fail();
        char ct = getClassInfoOf(objectId).getPrimitiveType();

        try {
            long size = 0;
            synchronized (this) {
                BufferedSnapshotReader in = this.dataReader;
                in.seek(start);
                int elementLength = sizeCalculator.getSize(ct);
                // The byte total of the array is consumed in chunks: with 8-byte longs, each
                // 8192-byte chunk holds 1024 elements.
                long remaining = getElementCount(objectId) * elementLength;
                while (remaining > 0) {
                    byte[] buffer = chunkBuffer;
                    int bytesRead = MathUtils.minAsInt(remaining, buffer.length);
                    in.readFully(buffer, 0, bytesRead);
                    int count = bytesRead / elementLength;
                    elementLoop:
                    for (int i = 0; i < count; ++i) {
                        for (int j = 0; j < elementLength; ++j) {
                            if (buffer[i * elementLength + j] != 0) continue elementLoop;
                        }
                        size++;
                    }
                    remaining -= bytesRead;
                }
            }
            return size;
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * @param objectId index of primitive array
     * @return true if the array content is truncated
     */
    public boolean isTruncated(int objectId) {
        return truncatedArrays.isMarked(objectId);
    }

    /**
     * @return ClassInfo structure of the corresponding class
     */
    public ClassInfo getClassInfo(int classIndex) {
        ClassInfo ci = classInfos.get(classIndex);
        if (ci == null) ci = classInfos.get(objectClassLookup.getId());
        return ci;
    }

    /**
     * Unlike findClassId, a missing class throws FileAccessException instead of returning 0.
     */
    public int requireClassId(String fqn) {
        int id = findClassId(fqn);
        if (id == 0) {
            throw new FileAccessException("The snapshot does not contain class " + fqn);
        }
        return id;
    }

    /**
     * Returns getSuperIndex of the ClassInfo found for objectId, or 0 when there is none.
     */
    public int getClassInstanceSize(int objectId) {
        ClassInfo ci = getClassInfo(objectId);
        return ci != null ? ci.getSuperIndex() : 0;
    }

    public ClassInfo getClassInfoOfObject(int objectId) { return getClassInfoOf(objectId); }

    public ClassInfo getObjectClass(int objectId) { return getClassInfoOf(objectId); }

    /** The frame (call tree node) an object was allocated in, as getAllocatorFrame. */
    public int getAllocatorThreadNode(int objectId) { return getAllocatorFrame(objectId); }

    public long getAge(int objectId) { return getAllocationAgeMs(objectId); }

    public boolean isString(int objectId) { return isStringObject(objectId); }

    public SnapshotData getSnapshot() { return getSnapshotInfo(); }

    public ClassInfo getClassInfoOf(int objectId) {
        return getClassInfo(getClassId(objectId));
    }

    public ClassInfo getResolvedClassInfo(int index) {
        return getClassInfo(resolveClassId(index));
    }

    /**
     * A native 0 means no allocation frame and becomes -1. Aliased frames are replaced by their
     * resolved target, and a negative resolution fails.
     */
    public int getAllocatorFrame(int objectId) {
        int frame = Natives.getAllocatorFrameImpl(nativeHandle, objectId);
        if (frame == 0) {
            return -1;
        }
        if (snapshotInfo.getFrameTable().getFrame(frame).aliased) {
            frame = snapshotInfo.getFrameTable().resolveAlias(frame);
            if (frame < 0) Checks.fail();
        }
        return frame;
    }

    /** The allocator frame with aliases resolved, -1 when unknown. */
    public int getAllocatorFrameResolved(int objectId) { return getAllocatorFrame(objectId); }

    /**
     * Same as getAllocatorFrame but leaves aliased frames unresolved.
     */
    public int getRawAllocatorFrame(int objectId) {
        int frame = Natives.getAllocatorFrameImpl(nativeHandle, objectId);
        if (frame == 0) {
            return -1;
        }
        return frame;
    }

    public boolean hasAllocatorThread(int objectId) {
        return Natives.getAllocatorThreadImpl(nativeHandle, objectId) != 0;
    }

    public int getAllocatorThread(int objectId) {
        return Natives.getAllocatorThreadImpl(nativeHandle, objectId);
    }

    public long getAllocatorTimestamp(int objectId) {
        return Natives.getAllocatorTimestampMs(nativeHandle, objectId);
    }

    public int getCrc32(int objectId) {
        return Natives.getCrc32(nativeHandle, objectId);
    }

    public boolean isClass(int index) {
        return classInfos.get(index) != null;
    }

    public boolean isClassLoader(int objectId) {
        if (loaderIds == null) Checks.fail();
        return loaderIds.contains(objectId);
    }

    /**
     * Prefers the view's global id; otherwise the id comes from backwardRefs, the inverse of
     * forwardRefs.
     */
    public int getGlobalId(int objectId) {
        IdMapper mapper = idMapper;
        if (mapper != null) {
            return mapper.getGlobalId(objectId);
        }
        return backwardRefs.get(objectId);
    }

    @Nullable
    public ThreadRecord getStackOwner(int objectId) { return getOwnerThread(objectId); }

    /**
     * A stored thread serial of 0 means no owner, so null is returned without a thread lookup.
     */
    @Nullable
    public ThreadRecord getOwnerThread(int objectId) {
        int threadId = stackOwners.get(objectId);
        return threadId != 0 ? snapshotInfo.getThreadEntries().findThread(threadId) : null;
    }

    public boolean isPrimitiveArray(int objectId) {
        return isArray(objectId) && getClassInfoOf(objectId).hasPrimitiveType();
    }

    public boolean isByteArray(int objectId) {
        return isArray(objectId) && getClassInfoOf(objectId).isByteArrayType();
    }

    /**
     * The native length is -1 exactly for non-arrays, which makes it the array test as well.
     */
    public boolean isArray(int objectId) {
        return Natives.getArrayLengthImpl(nativeHandle, objectId) != -1;
    }

    /**
     * Arrays are always treated as one-dimensional and starting at 0; the dimension argument is
     * ignored.
     */
    public int getArrayDimensions(int objectId) {
        return 1;
    }

    public int getArrayLength(int objectId, int dimension) {
        return Natives.getArrayLengthImpl(nativeHandle, objectId);
    }

    public int getArrayStart(int objectId, int dimension) {
        return 0;
    }

    public long getElementCount(int objectId) {
        return getArrayLength(objectId, 0);
    }

    public int getDominator(int objectId) {
        return Natives.getDominatorImpl(nativeHandle, objectId);
    }

    public long getHandle() { return nativeHandle; }

    public int getObjectCount() {
        return objectCount;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    public String describeStorage() {
        return summary + "\nSS: " + shallowSizes.getStatistics() + "\nRS: " + retainedSizes.getStatistics() + "\n"
                + Natives.getStorageStatisticsImpl(nativeHandle);
    }

    /**
     * @return index of the class matching the specified name with the most fields and methods,
     *         or NULL_INDEX if not found
     */
    public synchronized int findClassId(String className) {
        int result = classIdsByName.get(className);

        if (result > 0) return result;
        if (result == -1) return 0;

        result = 0;
        int maxMethods = -1;

        for (int i : this.getRootIds()) {
            ClassInfo ci = getClassInfo(i);
            if (ci != null) {
                if (className.equals(ci.getClassName())) {
                    int num = ci.getFieldCount() + ci.getMethodCount();
                    if (result == 0 || num > maxMethods) {
                        result = i;
                        maxMethods = num;
                    }
                }
            }
        }

        classIdsByName.put(className, result != 0 ? result : -1);
        return result;
    }

    private boolean isCharArrayClass(int classId) {
        return charArrayClassIds.contains(classId);
    }

    /**
     * Walks every index from the highest down, so the buffer holds matching class ids in
     * descending order.
     */
    private IntBuffer findClassIdSet(String fqn) {
        IntBuffer buffer = new IntBuffer(2);

        for (int oid = this.getObjectCount() - 1; oid >= FIRST_INDEX; --oid) {
            ClassInfo ci = classInfos.get(oid);
            if (ci != null) {
                if (fqn.equals(ci.getClassName())) {
                    buffer.add(oid);
                }
            }
        }
        return buffer;
    }

    /**
     * Fails for ids that buildGenerations did not register, that is, anything other than 0 and the
     * known loaders.
     */
    @NotNull
    public HeapClass getGenerationInfo(int id) {
        HeapClass r = generationInfos.get(id);
        if (r == null) Checks.fail();
        if (r == null) throw new IllegalStateException("Method must not return null");
        return r;
    }


    /**
     * Builds the snapshot in a fixed order. It binds classes and loaders, folds local roots into
     * owner threads, then sorts the remaining roots. Strong and finalizer reachability come next,
     * followed by root descriptions, the dominators and retained sizes, and the String layout. The
     * last steps collect class loaders, build the generation infos and reports, and create the
     * statistics. Later steps read what earlier ones set, so reordering them changes results.
     */
    public HeapSnapshot(@NotNull File file,
                        @NotNull DataWriter writer,
                        @NotNull SnapshotData snapshotInfo,
                        @NotNull FilteredRowCache reachability,
                        @Nullable com.alvero.heapsnapshot.SnapshotView idMapper,
                        @NotNull int[] gcRootIds,
                        @NotNull RootSignature[] ds,
                        @Nullable OopsMode pointerWidth,
                        @NotNull ArrayList<ClassName> classNames,
                        @NotNull IntIntMap stackOwners,
                        boolean weakRefsIgnored,
                        @NotNull IntArrayPool bitsetFactory) {

        int index = 0;
        this.monitor = new NumberFormatCache();
        Log.info("initMemPart: " + index++);

        this.snapshotInfo = snapshotInfo;
        this.reachability = reachability;
        this.file = file;
        this.littleEndian = writer.littleEndian;
        ByteOrder order = littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        FileChannelReader dataReader = new FileChannelReader(this.file, order, 2048);
        // The cleanup action captures the local reader rather than this, because a cleaning action
        // that referenced the registered object would keep it reachable and never run.
        Cleaners.get().register(this, () -> IOUtils.runQuietly(dataReader::close));
        this.dataReader = dataReader;
        this.idMapper = idMapper;

        this.sizeCalculator = writer.getJavaTypes();
        this.typedRefs = toClassNames(classNames);
        this.weakRefsIgnored = weakRefsIgnored;


        this.objectClassLookup = new LazyClassRef(ClassNames.objectClassName());
        this.arrayClassLookup = new LazyClassRef(ClassNames.objectArrayClassName());
        this.stringClassLookup = new LazyClassRef(ClassNames.stringClassName());
        this.objectInfos = writer.objectInfos;
        this.moduleByObjectId = writer.modulesById;
        this.pointerRefs = writer.pointerRefs;
        this.refIndexArrays = writer.refIndexArrays;
        this.reverseRefIndexArrays = writer.reverseRefIndexArrays;
        this.nativeHandle = writer.heapLayout.nativeHandle;
        this.heapLayout = writer.heapLayout;
        this.objectCount = writer.objectCount;
        this.classInfos = writer.classInfos;
        this.summary = writer.getSummary();
        this.forwardRefs = writer.forwardRefs;
        // Builds the inverse mapping that getGlobalId uses when there is no idMapper.
        forwardRefs.forEachEntry((key, value) -> {
            backwardRefs.put(value, key);
            return true;
        });

        this.truncatedArrays = writer.truncatedArrays;

        this.shallowSizes = writer.shallowSizes;

        this.retainedSizes = new SizeTable(objectCount);

        this.refTable = IndexedMap.create(this.objectCount, gcRootIds);
        // Prebinds every object's class from the writer, so getClassId normally answers from
        // refTable; offsetXref is then cleared so the writer no longer holds that table.
        for (int i = 1; i < objectCount; ++i) {
            refTable.bind(i, writer.getClassId(i));
        }
        writer.offsetXref = null;

        // Caches each root id's slot FIRST_INDEX as its loader; an id of 0 fails.
        for (int rootId : gcRootIds) {
            if (rootId == 0) Checks.fail();
            int classLoaderId = getRef(rootId, FIRST_INDEX);
            refTable.bindBackward(rootId, classLoaderId);
        }
        this.rootFlags = new ByteMap(1000, 1f);

        this.rootIds = gcRootIds;
        this.gcRoots = ds;
        // hprof and phd snapshots must supply the pointer layout up front; other kinds detect it
        // on demand in getPointerWidth.
        if ((snapshotInfo.isHprofVanilla() || snapshotInfo.isPhd()) && pointerWidth == null) {
            Checks.fail();
        }
        this.pointerWidth = pointerWidth;

        // The argument maps thread serial to thread object; the field stores the inverse so
        // getOwnerThread can go from object to thread.
        stackOwners.forEachEntry((threadId, objectId) -> {
            HeapSnapshot.this.stackOwners.put(objectId, threadId);
            return true;
        });

        Log.info("initMemPart: " + index++);

        this.bitsetFactory = bitsetFactory;

        IntBitSet allGcRootIds = new IntBitSet();
        IntSetMap map = new IntSetMap();
        // The root-type masks are ORed in before any skip, so a folded local root keeps its flag;
        // getFlags can strip it later.
        for (RootSignature gcRoot : gcRoots) {
            final int index2 = gcRoot.rootIndex;
            rootFlags.put(index2, (byte) (rootFlags.get(index2) | gcRoot.rootType.getMask()));
            // With weak references ignored, a local root whose thread has an owner object is
            // recorded as a reference of that owner instead of a root. A root that is the owner
            // itself is dropped entirely.
            if (this.weakRefsIgnored && gcRoot.rootType.isLocal()) {
                int threadId = gcRoot.threadSerial;
                if (threadId != NULL_INDEX) {
                    int owner = stackOwners.get(threadId);
                    if (owner != NULL_INDEX) {
                        if (index2 == owner) continue;
                        map.add(owner, index2);
                        String selector = gcRoot.getDescription(snapshotInfo);
                        if (selector != null) {
                            long key = ByteUtils.combine(owner, index2);
                            String fields = this.fieldSignatures.get(key);
                            // Merges each description into a sorted comma list without duplicates:
                            // "a,c" plus "b" becomes "a,b,c", while "a,c" plus "a" stays
                            // unchanged.
                            if (fields == null) {
                                fields = selector;
                            } else if (!Arrays.asList(fields.split(",")).contains(selector)) {
                                List<String> pieces = new ArrayList<String>(Arrays.asList(fields.split(",")));
                                pieces.add(selector);
                                Collections.sort(pieces);
                                StringBuilder sb = new StringBuilder(fields.length() + selector.length() + 1);
                                for (String piece : pieces) {
                                    StringUtils.appendWithSeparator(sb, piece, ',');
                                }
                                fields = sb.toString();
                            }
                            fieldSignatures.put(key, fields);
                        }
                        continue;
                    }

                }
            }
            allGcRootIds.add(index2);

        }
        // The owners gain their collected local roots as extra references before reachability is
        // computed, so traversal reaches those objects through the thread.
        ColumnTable filter = ColumnTable.wrapReader(this);
        for (int root : map.keys()) {
            IntBitSet byZone = map.getSet(root);
            if (byZone == null) Checks.fail();
            if (byZone.isEmpty()) Checks.fail();
            addReferences(filter, root, byZone.toArray());
        }

        // Sorted ascending before being handed to the strong reachability pass and the native
        // dominator computation.
        this.sortedRootIds = allGcRootIds.toArray();
        Arrays.sort(this.sortedRootIds);

        reachableSet = newMarkSet();
        retainer = new ObjectSetSizer(this, reachableSet);

        scratchSet = newMarkSet();
        // After inversion every id is marked, so the scratch set serves as the whole-heap set.
        scratchSet.invert();

        ProgressModel progress = ProgressModel.getCurrent();
        progress.updateProgress(10);

        ReferenceFilter referenceFilter = getReferenceFilter();
        progress.updateProgress(12);

        // Strong reachability with soft references not counted as strong; computeFinalizerRoots
        // subtracts it, so it must come first.
        strongReachable = computeStrongReachable(referenceFilter, false);
        progress.updateProgress(20);

        // May shrink gcRoots, reset rootFlags and shrink strongReachable when there is no
        // Finalizer class, so the root descriptions below see only the surviving roots.
        finalizerReachable = computeFinalizerRoots(referenceFilter);

        IntMap<HashSet<String>> names = new IntMap<HashSet<String>>();
        // Collects each root's distinct non-empty descriptions; an object with several root
        // records gets them sorted and joined into a single entry.
        for (RootSignature rs : gcRoots) {
            final int index2 = rs.rootIndex;
            final String name = rs.getDescription(snapshotInfo);
            if (!StringUtils.isNullOrEmpty(name)) {
                HashSet<String> strings = names.get(index2);
                if (strings == null) {
                    strings = new HashSet<String>();
                    names.put(index2, strings);
                }
                strings.add(name);
            }
        }
        names.forEachEntry((id, strings) -> {
            List<String> list2 = new ArrayList<String>();
            list2.addAll(strings);
            Collections.sort(list2);
            rootDescriptions.put(id, StringUtils.join(list2, ", ", false));
            return true;
        });

        progress.updateProgress(30);
        Log.info("initMemPart: " + index++);

        snapshotInfo.getAllocStats().attach(this);

        progress.flush();
        Log.info("initMemPart: " + index++);
        progress.flush();

        final String initialProgressDescription = "Performing final tasks loading the snapshot: ";
        progress.setDescription(initialProgressDescription + " 1/4");
        progress.setIndeterminate(true);

        // The native call builds the dominator tree through temporary files that the finally block
        // always removes. On failure the error message differs by dominator mode: the low-memory
        // mode points at temp-directory space, and the default mode suggests switching modes.
        if (DOMINATORS_ENABLED) {
            DominatorTreeFiles dominatorFiles = new DominatorTreeFiles(this.file.getAbsolutePath());
            try {
                Natives.computeDominatorsImpl(dominatorFiles.inputPath, dominatorFiles.treePath, dominatorFiles.basePath, dominatorFiles::computeDominators, nativeHandle, getSortedRootIds(), reachableSet.getWords());
                Log.info("initMemPart: 5.1");
            } catch (Exception e) {
                if ("low_mem".equals(SystemProperties.getString("yk.dom", "snca"))) {
                    File dir;
                    try {
                        // the called method does not declare IOException
                        if (false) {
                            throw (IOException) null;
                        }
                        dir = TempFiles.getTempDir();
                    } catch (IOException e1) {
                        throw new FileAccessException("Cannot open snapshot: dominator computing failed due to a problem with"
                                + " temporary directory", e1);
                    }

                    throw new SnapshotException(
                            "Cannot open snapshot: dominator computing failed.\n\n" +
                                    "Please ensure that the temporary directory "
                                    + FileUtils.getDisplayPath(dir) + " has enough free disk space.\n\n" +
                                    "To use alternate directory for temporary files:\n\n" +
                                    "1) Open " + UiConfig.uiIniFile + " in a text editor\n" +
                                    "2) Add or edit the line -Dyk.tmp.dir=<your custom directory>\n" +
                                    "3) Save the file\n" +
                                    "4) Restart the profiler UI\n\n" +
                                    "If this does not help, please contact support@profiler.example\n" +
                                    "and provide the log file " + Natives.getLogFilePath(),
                            e
                    );
                } else {
                    // When the agent path property is set, the native log is copied to stderr
                    // before the exception, and a failure to read it is ignored.
                    if (!SystemProperties.getString("yk.agent.path", "").isEmpty()) {
                        String logFilePath = Natives.getLogFilePath();
                        System.err.println("<<<<<<<<<<< Start of log file content: " + logFilePath + " >>>>>>>>>>>>");
                        try {
                            // the called method does not declare IOException
                            if (false) {
                                throw (IOException) null;
                            }
                            String text;
                            text = FileUtils.readText(new File(logFilePath));
                            System.err.println(text);
                        } catch (IOException e2) {
                            // skip
                        }
                        System.err.println("<<<<<<<<<<< End of log file content: " + logFilePath + " >>>>>>>>>>>>");
                    }
                    throw new SnapshotException(
                            "Cannot open snapshot: dominator computing failed.\n\n" +
                                    "Please try the following workaround:\n\n" +
                                    "1) Open " + UiConfig.uiIniFile + " in a text editor\n" +
                                    "2) Uncomment the line -Dyk.dom=low_mem\n" +
                                    "3) Save the file\n" +
                                    "4) Restart the profiler UI\n\n" +
                                    "If this does not help, please contact support@profiler.example\n" +
                                    "and provide the log file " + Natives.getLogFilePath(),
                            e
                    );
                }
            } finally {
                dominatorFiles.cleanup();
            }

            // Must run after the dominators exist, since it climbs the dominator tree.
            computeRetainedSizes();

            Log.info("initMemPart: 5.2");
        } else {
            Log.info("initMemPart: skipping dominator computing");
            // Without dominators each object retains only itself, and every shallow size must be
            // positive.
            for (int i = getObjectCount() - 1; i >= FIRST_INDEX; --i) {
                long shallowSize = getShallowSize(i);
                if (shallowSize <= 0) Checks.fail();
                retainedSizes.setSize(i, shallowSize);
            }
        }

        progress.flush();

        progress.setDescription(initialProgressDescription + " " + 2 + "/4");

        Log.info("initMemPart: task 2/4");

        // The String layout comes from the class found by name, so a snapshot without String fails
        // here. The memo sets are created only for fields that exist, and WebAppRoots, which
        // receives this, is built only afterwards.
        ClassInfo stringInfo = getClassInfo(stringClassLookup.getId());
        this.stringValueOffset = stringInfo.indexOfField("value");
        this.stringOffsetOffset = stringInfo.indexOfMethod("offset");
        this.stringCountOffset = stringInfo.indexOfMethod("count");
        this.stringCoderOffset = stringInfo.indexOfMethod("coder");
        if (hasValueOffset()) {
            zeroLengthStrings = newMarkSet();
            zeroLengthChecked = newMarkSet();
        } else {
            zeroLengthStrings = null;
            zeroLengthChecked = null;
        }
        if (hasCoderField()) {
            compactStrings = newMarkSet();
            compactChecked = newMarkSet();
        } else {
            compactStrings = null;
            compactChecked = null;
        }

        this.charArrayClassIds = findClassIdSet("char[]");

        Log.info("WebApplicationHelper: starting...");
        webAppHelper = new WebAppRoots(this);
        Log.info("WebApplicationHelper: done");

        progress.flush();
        progress.setDescription(initialProgressDescription + " " + 3 + "/4");
        Log.info("initMemPart: task 3/4");

        final HeapMarker zoneIds = getScratchSet();
        // Starts from the objects NodeMarker matches against the ClassLoader class, then visits
        // every object in parallel. Any loader of an object that is not yet marked is logged and
        // added, so loaderIds covers every loader actually referenced.
        try (HeapMarker marker = NodeMarker.collectMatching(zoneIds, true, requireClassId("java.lang.ClassLoader"))) {
            new ParallelObjectVisitor() {
                @Override
                protected boolean visitObject(int id) {
                    int loader = HeapSnapshot.this.getClassLoaderId(id);
                    if (loader != NULL_INDEX && !marker.isMarked(loader)) {
                        Log.warn("strange class loader #" + loader);
                        marker.mark(loader);
                    }
                    return true;
                }
            }.forEachObject(zoneIds);
            loaderIds = new IntBitSet(marker.toArray());
        }

        // Reads loaderIds, so it must follow the loader collection.
        generationInfos = buildGenerations();

        reportFactory = new DominatorSets(getScratchSet(), strongReachable);

        progress.flush();
        progress.setDescription(initialProgressDescription + " " + 4 + "/4");
        Log.info("initMemPart: task 4/4 (MemStatistics)");
        // Created last because it receives the fully built snapshot.
        memStatistics = new ObjectCountCalculator(this);
        Log.info("initMemPart: done; storage stats:\n" + describeStorage());
    }

    /**
     * Sums sizes bottom-up over the dominator tree without recursion. deps counts each object's
     * dominated children, and objects with none are pushed first. When an object is popped, its
     * own shallow size joins what its children already added, the total goes to its dominator, and
     * the dominator is pushed once its last child is done.
     */
    private void computeRetainedSizes() {
        Object marker = null;
        final int objectCount2 = objectCount;
        final SizeTable retainedSizes2 = retainedSizes;
        SizeTable shallow = shallowSizes;

        // count objects dominated by each object
        int[] deps = new int[objectCount2];
        // Objects whose dominator is NULL_INDEX are tree roots: they get their own total but pass
        // it to no one.
        for (int i = HeapSnapshot.FIRST_INDEX; i < objectCount2; ++i) {
            int dominator = getDominator(i);
            if (dominator == HeapSnapshot.NULL_INDEX) continue;
            deps[dominator]++;
        }

        int size2 = 0;
        SparseIntArray stack = new SparseIntArray(10000);
        for (int i = 1; i < objectCount2; ++i) {
            if (deps[i] == 0) {
                stack.set(size2++, i);
            }
        }

        // Example: A dominates B (16 bytes) and C (24 bytes), and A itself is 32 bytes. B and C
        // give A 40, the count for A drops to 0, A is pushed and ends at 72.
        while (size2 > 0) {
            int objectId = stack.get(--size2);
            long size = retainedSizes2.addSize(objectId, shallow.getSize(objectId));
            int dominator = getDominator(objectId);
            if (dominator != HeapSnapshot.NULL_INDEX) {
                retainedSizes2.addSize(dominator, size);
                if (--deps[dominator] == 0) {
                    stack.set(size2++, dominator);
                }
            }
        }
    }

    /**
     * Adds set of references to column table
     *
     * @param table table to add references to
     * @param index object index: where to add references
     * @param added refs to add
     */
    public static void addReferences(@NotNull ColumnTable table,
                                     int index,
                                     @NotNull int[] added) {
        //noinspection ConstantConditions
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        //noinspection ConstantConditions
        if (added == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        int currLength = table.getLength(index);
        int[] old = new int[currLength];

        for (int i = 0; i < currLength; i++) {
            old[i] = table.getRef(index, i);
        }
        Natives.setNewRefCount(table.getLongValue(), index, currLength + added.length);

        // Fails if the native resize did not produce the requested length.
        if (table.getLength(index) != currLength + added.length) Checks.fail();

        for (int i = 0; i < currLength; i++) {
            table.setValue(index, old[i], i);
        }
        int pos = currLength;
        for (int i : added) {
            table.setValue(index, i, pos++);
        }
    }

    /**
     * Looks up the description list stored under the combined pair of ids, or null when none was
     * recorded.
     */
    public String getFieldName(int classId, int fieldIndex) {
        long key = ByteUtils.combine(classId, fieldIndex);
        return fieldSignatures.get(key);
    }

    @NotNull
    public HeapMarker getFlagsFor(int capacity) {
        HeapMarker created = HeapMarker.create(bitsetFactory, capacity, this);
        if (created == null) throw new IllegalStateException("Method must not return null");
        return created;
    }

    @NotNull
    public HeapMarker newMarker() { return newMarkSet(); }

    @NotNull
    public HeapMarker newMarkSet() {
        // Capacity objectCount covers every object id, including the unused 0.
        HeapMarker result = HeapMarker.create(bitsetFactory, getObjectCount(), this);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @NotNull
    public HeapMarker newUnreachableSet() {
        // Everything not in the reachable set, taken from a copy so reachableSet itself is
        // untouched.
        HeapMarker result = reachableSet.copy();
        result.invert();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @NotNull
    public ObjectCountCalculator getMemStatistics() {
        ObjectCountCalculator c = memStatistics;
        if (c == null) throw new IllegalStateException("Method must not return null");
        return c;
    }

    public int[] getRootIds() {
        return rootIds;
    }

    /** Marks the classes of the given objects */
    @NotNull
    public HeapMarker classesOf(@NotNull HeapMarker objects) {
        //noinspection ConstantConditions
        if (objects == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        HeapMarker classes = newMarkSet();
        BitMarkerIterator it = objects.iterator();
        while (it.next()) {
            classes.mark(getClassId(it.current()));
        }
        return classes;
    }

    public HeapMarker getReachableSet() {
        return reachableSet;
    }

    public HeapMarker getScratchSet() {
        return scratchSet;
    }

    /** Every object marked (the scratch set); its capacity bounds the object ids. */
    public HeapMarker getObjects() { return getScratchSet(); }

    @NotNull
    public ObjectSetSizer getRetainer() {
        ObjectSetSizer s = retainer;
        if (s == null) throw new IllegalStateException("Method must not return null");
        return s;
    }

    @NotNull
    public RootSignature[] getGcRoots() {
        RootSignature[] s = gcRoots;
        if (s == null) throw new IllegalStateException("Method must not return null");
        return s;
    }

    /**
     * Checked in order: not reachable at all, then strong, then finalizer; anything left that is
     * reachable counts as weak or soft.
     */
    @NotNull
    public ReachabilityLevel getReachability(int rootId) {
        if (rootId <= 0) Checks.fail();
        if (!reachableSet.isMarked(rootId)) {
            ReachabilityLevel r = ReachabilityLevel.UNREACHABLE;
            if (r != null) return r;
        } else if (strongReachable.isMarked(rootId)) {
            ReachabilityLevel r = ReachabilityLevel.STRONG;
            if (r != null) return r;
        } else if (finalizerReachable.isMarked(rootId)) {
            ReachabilityLevel r = ReachabilityLevel.FINALIZER;
            if (r != null) return r;
        } else {
            ReachabilityLevel r = ReachabilityLevel.WEAK_OR_SOFT;
            if (r != null) return r;
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public HeapMarker getSetForReachability(@NotNull ReachabilityLevel level) {
        //noinspection ConstantConditions
        if (level == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Unreachable and strong sets come straight from the stored markers. The finalizer and
        // weak-or-soft sets are built by asking getReachability for every id below the scratch
        // capacity.
        if (level == ReachabilityLevel.UNREACHABLE) {
            HeapMarker r = newUnreachableSet();
            if (r != null) return r;
        } else if (level == ReachabilityLevel.STRONG) {
            HeapMarker r1 = strongReachable.copy();
            if (r1 != null) return r1;
        } else {

            HeapMarker r2 = newMarkSet();
            int n = getScratchSet().getCapacity();
            for (int i = 1; i < n; i++) {
                if (getReachability(i) == level) {
                    r2.mark(i);
                }
            }
            if (r2 != null) return r2;
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public HeapMarker getStrongReachable() {
        HeapMarker s = strongReachable;
        if (s == null) throw new IllegalStateException("Method must not return null");
        return s;
    }

    @NotNull
    public HeapMarker getFinalizerReachable() {
        HeapMarker s = finalizerReachable;
        if (s == null) throw new IllegalStateException("Method must not return null");
        return s;
    }


    /**
     * Marks the sorted roots, then lets the native pass mark everything reachable through
     * references allowed by the filter mask. The flag decides whether soft references count as
     * strong. The marker is validated after the native code writes its words.
     */
    @NotNull
    private HeapMarker computeStrongReachable(@NotNull ReferenceFilter reachCalculator,
                                              boolean softReferencesStrong) {
        //noinspection ConstantConditions
        if (reachCalculator == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        HeapMarker result = newMarkSet();
        try (HeapMarker roots = newMarkSet()) {
            roots.markAll(this.getSortedRootIds());
            Natives.fStrong(
                    nativeHandle,
                    roots.getWords(),
                    result.getWords(),
                    reachCalculator.getMask(softReferencesStrong),
                    reachCalculator.filterClasses,
                    reachCalculator.filterFields);
            result.validate();
            return result;
        }
    }

    /**
     * A heap-graph snapshot view gets an empty set, and so does a phd snapshot without a Finalizer
     * class.
     */
    @NotNull
    private HeapMarker computeFinalizerRoots(@NotNull ReferenceFilter referenceFilter) {
        //noinspection ConstantConditions
        if (referenceFilter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (idMapper != null) {
            HeapMarker s = newMarkSet();
            if (s != null) return s;
        } else {
            int finalizerClassId = findClassId("java.lang.ref.Finalizer");
            if (finalizerClassId == 0) {
                if (snapshotInfo.isPhd()) {
                    HeapMarker s = newMarkSet();
                    if (s != null) return s;
                }

                Log.info("FRM: trying special roots");

                // Without a Finalizer class, the candidates are roots held only by the JVM: the
                // second loop unmarks ids that also appear under another root type.
                HeapMarker jvmRoots = newMarkSet();
                for (RootSignature g : this.getGcRoots()) {
                    if (g.rootType == GcRootType.HELD_BY_JVM) {
                        jvmRoots.mark(g.rootIndex);
                    }
                }
                for (RootSignature root : this.getGcRoots()) {
                    if (root.rootType != GcRootType.HELD_BY_JVM) {
                        jvmRoots.unmark(root.rootIndex);
                    }
                }
                Log.info("FRM: OTHER: " + jvmRoots.size());

                // Candidates referenced from any reachable object are dropped, and the survivors
                // are expanded to everything they retain.
                markReferencedBy(jvmRoots);
                Log.info("FRM: OTHER w/o incoming refs: " + jvmRoots.size());

                HeapMarker oldRoots = getRetainer().expandReferences(jvmRoots);
                Log.info("FRM: with retained: " + oldRoots.size());

                // The retained objects leave the strong set and stop being GC roots, with their
                // root flags reset, and are returned as the finalizer-reachable set.
                strongReachable.subtract(oldRoots);

                Log.info("FRM: old roots: " + gcRoots.length);
                ArrayList<RootSignature> newRoots = new ArrayList<RootSignature>();
                for (RootSignature g : gcRoots) {
                    int rootId = g.rootIndex;
                    if (!oldRoots.isMarked(rootId)) newRoots.add(g);
                    else rootFlags.put(rootId, (byte) 0);
                }
                gcRoots = newRoots.toArray(new RootSignature[0]);
                Log.info("FRM: new roots: " + gcRoots.length);
                if (oldRoots != null) return oldRoots;
            } else {

                // mark finalizers and their referents
                HeapMarker finalizersAndReferents =
                        NodeMarker.collectMatching(reachableSet, false, finalizerClassId);

                HeapMarker referents = newMarkSet();

                BitMarkerIterator referrers = finalizersAndReferents.iterator();
                while (referrers.next()) {
                    final int objectId = referrers.current();
                    int refsCount = getRefCount(objectId);
                    for (int i = NULL_INDEX; i < refsCount; ++i) {
                        if (referenceFilter.isSkipped(objectId, i)) continue;
                        final int ref = getRef(objectId, i);
                        if (ref != NULL_INDEX) {
                            referents.mark(ref);
                        }
                    }
                }
                // compute reachable referents for them
                boolean pendingStrong = SystemProperties.getBoolean("yk.soft_over_pending", true);
                HeapMarker pending = newMarkSet();
                Natives.fStrong(
                        nativeHandle, referents.getWords(), pending.getWords(),
                        referenceFilter.getMask(pendingStrong),
                        referenceFilter.filterClasses, referenceFilter.filterFields);
                pending.validate();

                pending.union(finalizersAndReferents);
                if (pendingStrong) {
                    pending.subtract(computeStrongReachable(referenceFilter, true));
                } else {
                    pending.subtract(strongReachable);
                }
                if (pending != null) return pending;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    public int[] getSortedRootIds() {
        return sortedRootIds;
    }

    /**
     * @param excludeLocal whether to drop the local root flags when the snapshot ignores
     *                     weak references
     * @return root flags of the object
     */
    public int getFlags(int objectId, boolean excludeLocal) {
        // Masked to an unsigned byte; with weak references ignored and excludeLocal set, the local
        // root bits are cleared.
        int flags = rootFlags.get(objectId) & 0xFF;
        if (weakRefsIgnored && excludeLocal) {
            return flags & ~GcRootType.LOCAL_FLAGS_MASK;
        }
        return flags;
    }

    /**
     * If idMapper is present, return its global identifier, otherwise the object id
     * or the hexadecimal object OID
     */
    public String describeObjectId(int objectId) {
        // A view id gives "#" plus the global id; a phd snapshot gives "0x" plus the hex OID;
        // otherwise, or when the OID is 0, the object index is used, as in "#42".
        if (idMapper != null) {
            return "#" + idMapper.getGlobalId(objectId);
        }
        if (!hasOids()) {
            return '#' + Integer.toString(objectId);
        }
        long oid = getOid(objectId);
        if (oid == 0) {
            return '#' + Integer.toString(objectId);
        } else {
            return '0' + "x" + StringUtils.toHex(oid);
        }
    }

    public long getOid(int objectId) {
        return Natives.getOIDImpl(nativeHandle, objectId);
    }

    public boolean hasOids() {
        return snapshotInfo.isPhd();
    }

    /**
     * Gives each loader a HeapClass numbered by how often its label has been seen so far: two
     * loaders labelled "X y" get 1 and 2. Entry 0 stands for the null loader. Numbers are then
     * cleared where the loader id is 0 or the label is unique, so only duplicate labels keep them.
     */
    @NotNull
    private IntMap<HeapClass> buildGenerations() {
        IntMap<HeapClass> map = new IntMap<HeapClass>();
        ObjectIndexMap<String> ot = new ObjectIndexMap<String>();
        if (loaderIds == null) Checks.fail();
        loaderIds.forEach(clId -> {

            if (!map.containsKey(clId)) {
                String p = getClassLabel(clId);
                ot.increment(p, 1);

                int inc = ot.get(p);
                HeapClass d = new HeapClass(HeapSnapshot.this, clId, inc);
                map.put(clId, d);
            }
            return true;
        });

        map.put(0, new HeapClass(HeapSnapshot.this, 0, 1));

        map.forEachValue(v -> {
            int pid = v.getLoaderId();
            if (pid == 0 || ot.get(getClassLabel(pid)) < 2) {
                v.clearIndex();
            }
        });
        if (map == null) throw new IllegalStateException("Method must not return null");
        return map;
    }

    /**
     * The label is the class name plus content decoded by the class's LengthPrefixedDecoder, which
     * must be present.
     */
    @NotNull
    private String getClassLabel(int clId) {
        ClassInfo ci = getClassInfoOf(clId);
        LengthPrefixedDecoder name = (LengthPrefixedDecoder) ci.getExtraInfo();
        if (name == null) Checks.fail();
        String p = ci.getClassName() + " " + name.readContent(this, clId);
        if (p == null) throw new IllegalStateException("Method must not return null");
        return p;
    }


    @NotNull
    public ObjectRetention newAnalysisReport(@NotNull HeapMarker retained) {
        //noinspection ConstantConditions
        if (retained == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A full marker or a whole-part marker gets a shared report from reportFactory; any other
        // marker gets a new report over that marker.
        if (retained.isFull()) {
            ObjectRetention s = reportFactory.getObjectsFirst();
            if (s != null) return s;
        } else if (!retained.isWholePart()) {
            return new ObjectRetention(retained);
        } else {
            ObjectRetention s1 = reportFactory.getObjectsSecond();
            if (s1 != null) return s1;
        }
        throw new IllegalStateException("Method must not return null");
    }


    @Nullable
    public ClassTree getTypedRefs(@NotNull HeapMarker retained) {
        //noinspection ConstantConditions
        if (retained == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Full markers share the list of every class name. A whole-part marker gets the names of
        // its own classes, cached from the first such marker passed. Any other marker gets null.
        if (retained.isFull()) {
            if (allSubsets == null) {
                allSubsets = new ClassTree(Arrays.asList(typedRefs));
            }
            return allSubsets;
        } else if (retained.isWholePart()) {
            if (reachableSubsets == null) {
                reachableSubsets = new ClassTree(collectTypedRefs(retained));
            }
            return reachableSubsets;
        }
        return null;
    }

    @NotNull
    public ArrayRetention newRetainedReport(HeapMarker retained) {
        if (retained.isFull()) {
            final ArrayRetention arrayRetention = reportFactory.getArraysFirst();
            if (arrayRetention != null) return arrayRetention;
        } else if (!retained.isWholePart()) {
            return new ArrayRetention(retained);
        } else {
            final ArrayRetention arrayRetention = reportFactory.getArraysSecond();
            if (arrayRetention != null) return arrayRetention;
        }
        throw new IllegalStateException("Method must not return null");
    }


    /**
     * Same selection as the other report getters: shared instances for full and whole-part
     * markers, otherwise a new report.
     */
    public RetainedSizeCache<WebAppGroup> getPathReport(HeapMarker retained) {
        if (retained.isFull()) {
            return reportFactory.getPrimitivesFirst();
        } else if (retained.isWholePart()) {
            return reportFactory.getPrimitivesSecond();
        }
        return new PrimitiveRetention(retained);
    }

    @NotNull
    public ClassRetention getRefReport(HeapMarker retained) {
        if (retained.isFull()) {
            final ClassRetention classRetention = reportFactory.getClassesFirst();
            if (classRetention != null) return classRetention;
        } else if (!retained.isWholePart()) {
            return new ClassRetention(retained);
        } else {
            final ClassRetention classRetention = reportFactory.getClassesSecond();
            if (classRetention != null) return classRetention;
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public ReferenceFilter getReferenceFilter() {
        // Created lazily over the root ids and a column view of this snapshot, then reused.
        if (refTracer == null) {
            refTracer = new ReferenceFilter(getRootIds(), ColumnTable.wrapReader(this));
        }
        return refTracer;
    }

    public int getPointerSize() {
        // Only full 64-bit pointers take 8 bytes; compressed layouts count as 4.
        return getPointerWidth() == OopsMode._64_BIT_FULL ? 8 : 4;
    }

    @NotNull
    public OopsMode getPointerWidth() {
        if (pointerWidth == null) {
            try {
                pointerWidth = detectPointerWidth();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        OopsMode width = pointerWidth;
        if (width == null) throw new IllegalStateException("Method must not return null");
        return width;
    }

    /** Guesses the pointer layout from the size of the first array with at least 10 references */
    @NotNull
    public OopsMode detectPointerWidth() {
        // Uses the first array with at least 10 references, dividing shallow size by the reference
        // count in integer arithmetic. 10 references in 96 bytes give 9, meaning full 64-bit; 56
        // bytes give 5, meaning compressed.
        try {
            for (int i = 1; i < objectCount; i++) {
                if (isArray(i)) {
                    int refCount = getRefCount(i);
                    if (refCount >= 10) {
                        return getShallowSize(i) / refCount >= 8 ? OopsMode._64_BIT_FULL : OopsMode._64_BIT_COMPRESSED;
                    }
                }
            }
            String vmInfo = snapshotInfo.getProperties().getProperty(SystemProperties.VM_INFO_KEY);
            // When no such array exists, fails with the VM info from the snapshot properties;
            // sneakyThrow lets the checked exception escape undeclared.
            throw new Exception("Cannot detect whether compressed oops are used: " + StringUtils.quote(vmInfo));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @NotNull
    public ClassName[] getClassNames() {
        return typedRefs;
    }

    @NotNull
    public HashSet<ClassName> collectTypedRefs(@NotNull HeapMarker retained) {
        //noinspection ConstantConditions
        if (retained == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        HashSet<ClassName> names;
        // Classes are marked first, so each distinct class is converted to its name once; the
        // marker is closed afterwards.
        try (HeapMarker classes = classesOf(retained)) {
            int n = classes.size();
            HashSet<ClassName> set = new HashSet<ClassName>(n);
            final BitMarkerIterator i = classes.iterator();
            while (i.next()) {
                final int objectId = i.current();
                set.add(getClassInfo(objectId).getClassRef());
            }
            names = set;
        }
        if (names == null) throw new IllegalStateException("Method must not return null");
        return names;
    }

    /* Unmarks in the given set every object referenced from a reachable object */
    private void markReferencedBy(@NotNull HeapMarker roots) {
        //noinspection ConstantConditions
        if (roots == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Costs one pass over every reference of every reachable object.
        final BitMarkerIterator it = getReachableSet().iterator();
        while (it.next()) {
            final int i = it.current();
            int refCount = getRefCount(i);
            for (int j = NULL_INDEX; j < refCount; ++j) {
                final int ref = getRef(i, j);
                if (ref != NULL_INDEX) {
                    roots.unmark(ref);
                }
            }
        }
    }

    @NotNull
    public SnapshotData getSnapshotInfo() {
        SnapshotData s = snapshotInfo;
        if (s == null) throw new IllegalStateException("Method must not return null");
        return s;
    }

    @NotNull
    public FilteredRowCache getReachabilityCatalog() {
        FilteredRowCache c = reachability;
        if (c == null) throw new IllegalStateException("Method must not return null");
        return c;
    }

    /** Detects whether generation info is available */
    public boolean hasGenerations() {
        return getMaxGeneration() > 0;
    }

    @NotNull
    public synchronized KnownReferenceFilter getHistogram() {
        if (histogram == null) {
            histogram = new KnownReferenceFilter(this);
        }
        KnownReferenceFilter ref = histogram;
        if (ref == null) throw new IllegalStateException("Method must not return null");
        return ref;
    }

    @NotNull
    public synchronized OsgiLoaderIndex getInstanceCounts() {
        if (instanceCounts == null) {
            instanceCounts = new OsgiLoaderIndex(this);
        }
        OsgiLoaderIndex ref = instanceCounts;
        if (ref == null) throw new IllegalStateException("Method must not return null");
        return ref;
    }

    /**
     * The inbound counts are built on first call and indexed directly by object id.
     */
    public synchronized int getThreadStat(int objectId) {
        if (threadStats == null) {
            threadStats = new InboundRefCounter(this);
        }
        return threadStats.inboundCounts[objectId];
    }

    /**
     * If the snapshot does not have allocation timestamps, 0 is returned.
     */
    public long getAllocationAgeMs(int objectId) {
        // A non-positive timestamp means no allocation time and yields 0. Otherwise the age is
        // uptime minus timestamp: 5000 minus 1200 gives 3800 ms.
        long allocationTimestamp = getAllocatorTimestamp(objectId);
        if (allocationTimestamp <= 0) return 0;
        long snapshotTimestamp = snapshotInfo.getUptimeMs();
        return snapshotTimestamp - allocationTimestamp;
    }

    @NotNull
    public AgeRange getAgeBucket(int objectId) {
        AgeRange s = AgeRange.forAge(getAllocationAgeMs(objectId));
        if (s == null) throw new IllegalStateException("Method must not return null");
        return s;
    }

    @NotNull
    public WebAppGroup getWebAppInfo(int objectId) {
        if (webAppHelper == null) Checks.fail();
        WebAppGroup res = webAppHelper.findEntry(objectId);
        if (res == null) throw new IllegalStateException("Method must not return null");
        return res;
    }

    public boolean hasWebApp() {
        if (webAppHelper == null) Checks.fail();
        return webAppHelper.hasEntries();
    }

    /**
     * Tries the entry class names used by different HashMap implementations in turn and returns
     * the first found, or 0 if none exists.
     */
    public int getHashMapEntryClass() {
        int mapEntryClass = findClassId("java.util.HashMap$Entry");
        if (mapEntryClass != 0) return mapEntryClass;
        mapEntryClass = findClassId("java.util.HashMap$Node");
        if (mapEntryClass != 0) return mapEntryClass;
        mapEntryClass = findClassId("java.util.HashMap$HashMapEntry");
        return mapEntryClass;
    }

    /**
     * Same lookup order for LinkedList node class names, returning 0 when none is present.
     */
    public int getLinkedListEntryClass() {
        int mapEntryClass = findClassId("java.util.LinkedList$Entry");
        if (mapEntryClass != 0) return mapEntryClass;
        mapEntryClass = findClassId("java.util.LinkedList$Node");
        if (mapEntryClass != 0) return mapEntryClass;
        mapEntryClass = findClassId("java.util.LinkedList$Link");
        return mapEntryClass;
    }

    public int getHashtableEntryClass() {
        int hashtableEntryClass = findClassId("java.util.Hashtable$Entry");
        if (hashtableEntryClass != 0) return hashtableEntryClass;
        return findClassId("java.util.Hashtable$HashtableEntry");
    }

    @NotNull
    private static ClassName[] toClassNames(@NotNull ArrayList<ClassName> typedRefs2) {
        //noinspection ConstantConditions
        if (typedRefs2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Each name's ordinal must equal its array position, since typedRefs is indexed by
        // ordinal.
        ClassName[] result = typedRefs2.toArray(ClassName.EMPTY_ARRAY);
        for (int i = 0; i < result.length; ++i) {
            if (result[i].getOrdinal() != i) Checks.fail();
        }
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    private static boolean markObject(HeapMarker vm, int objectId) {
        vm.mark(objectId);
        return true;
    }

    /**
     * Adds the info registered under orderId to the module's set, creating the set if needed, and
     * removes it from free. It returns true as an iteration callback would.
     */
    private static boolean fillModuleMap(HashMap<AppDomain, HashSet<ModuleFile>> res, LongObjectMap<ModuleFile> objectInfos, HashSet<ModuleFile> free, long orderId, AppDomain module) {
        HashSet<ModuleFile> objects = res.computeIfAbsent(module, moduleJ -> new HashSet<ModuleFile>());
        ModuleFile od = objectInfos.get(orderId);
        if (od != null) {
            objects.add(od);
            free.remove(od);
        }
        return true;
    }

    /**
     * Registers the info under its module id and in the set of all infos, returning true so an
     * iteration can continue.
     */
    private static boolean registerObject(LongObjectMap<ModuleFile> objectInfos, HashSet<ModuleFile> all, int objectId, ModuleFile od) {
        objectInfos.put(od.getModuleId(), od);
        all.add(od);
        return true;
    }

    /**
     * The cast to T is erased, so a checked throwable leaves undeclared; the return type lets
     * callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }


    /**
     * Caches a class id looked up by name; -1 means not yet resolved, and since a failed lookup
     * throws, it is tried again on the next call.
     */
    private final class LazyClassRef {
        private final String className;
        private int cachedId;

        public LazyClassRef(String className) {
            this.className = className;
            this.cachedId = -1;
        }

        public int getId() {
            if (cachedId == -1) cachedId = requireClassId(className);
            return cachedId;
        }
    }

    /**
     * Gives each distinct object a sequential id from 0 and returns the same id on later calls;
     * synchronized so concurrent callers never share an id.
     */
    public static class IdRegistry<G extends Retainable> {
        private final ObjectIndexMap<G> idsByObject = new ObjectIndexMap<G>();
        private int nextId = NULL_INDEX;

        public int indexOf(@NotNull G n) { return getOrAssignId(n); }

        public synchronized int getOrAssignId(@NotNull G n) {
            //noinspection ConstantConditions
            if (n == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (!idsByObject.containsKey(n)) {
                int r = nextId++;
                idsByObject.put(n, r);
                return r;
            } else {
                return idsByObject.get(n);
            }
        }
    }

    /**
     * Carries a user-facing message for snapshot loading failures; both arguments are checked
     * after the super call.
     */
    public static class SnapshotException extends FileAccessException {
        public SnapshotException(@NotNull String message, @NotNull Throwable cause) {
            super(message, cause);
            //noinspection ConstantConditions
            if (message == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            //noinspection ConstantConditions
            if (cause == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
        }
    }
}
