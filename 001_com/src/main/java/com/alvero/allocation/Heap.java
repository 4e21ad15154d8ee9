package com.alvero.allocation;

import com.alvero.Natives;
import com.alvero.ae.retention.graph.ArrayReachabilityGroup;
import com.alvero.ae.retention.graph.ReachabilityGroups;
import com.alvero.ae.retention.graph.Reachable;
import com.alvero.ae.retention.graph.ObjectReachabilityGroup;
import com.alvero.ae.retention.graph.ClassReachabilityGroup;
import com.alvero.ui.AnalysisProgress;
import com.alvero.support.IntMultiMap;
import com.alvero.support.IntQueue;
import com.alvero.support.Strings;
import com.alvero.support.Objects2;
import com.alvero.support.MutableFlag;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.ArrayPool;
import com.alvero.marker.BitIterator;
import com.alvero.marker.Marker;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.GenerationTable;
import com.alvero.snapshot.InvalidSnapshotException;
import com.alvero.heapdump.phd.BufferedInput;
import com.alvero.heapdump.phd.FileChannelReader;
import com.alvero.heapdump.phd.HeapGraph;
import com.alvero.heapdump.phd.ReferenceFilter;
import com.alvero.codec.value.PrefixedValue;
import com.alvero.snapshot.ByteCodec;
import com.alvero.snapshot.ChunkedRunner;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ColumnCache;
import com.alvero.support.ClassTable;
import com.alvero.support.PortHolder;
import com.alvero.support.SnapshotException;
import com.alvero.support.SystemProperties;
import com.alvero.util2.Cleaners;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ag.log.Logger2;
import com.alvero.support.Utils;
import com.alvero.threads.ThreadIdMap;
import com.alvero.heapsnapshot.SnapshotView;
import com.alvero.index.ClassIndex;
import collections.primitive.AbstractTranslatableIdMap;
import app.hash.IntCollection;
import app.hash.IntIntMap;
import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.LongObjectMap;
import app.hash.ObjectIntMap;
import collections.primitive.Small;
import lombok.SneakyThrows;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Serves queries on the data in a heap dump.
 */
public final class Heap {
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_FIRST = 1, TYPE_SECOND = 1, TYPE_THIRD = 2, TYPE_FOURTH = 3;
    public static final int TYPE_FIFTH = 4;
    public static final String CLASS_VALUE_MAP = "classValueMap";
    public static final int TYPE_SEVENTH = 5;

    public static final boolean DOMINATORS_ENABLED = SystemProperties.getBoolean("yk.dominators", true);
    public static final boolean SINGLE_NODE_FAST_PATH = DOMINATORS_ENABLED;
    /** Whether retained sizes come precomputed with the dominator tree. */
    public static final boolean PRECOMPUTED = DOMINATORS_ENABLED;

    public final boolean localRootsEnabled;
    @NotNull public final IdRegistry<CachedTypeRef> typeRegistry = new IdRegistry<>();
    @NotNull public final IdRegistry<CachedNodeRef> nodeRegistry = new IdRegistry<>();
    @NotNull public final IdRegistry<HeapClass> classRegistry = new IdRegistry<>();

    private final String description;
    private final ClassTable<ClassMetadata> classes;
    private final ObjectIntMap<String> classIdCache = new ObjectIntMap<>();
    @NotNull private final IntObjectMap<int[]> extArrays;
    @NotNull public final IntObjectMap<int[]> pendingArrays;
    private final long handle;

    @NotNull private final NativeHandle nativeHandle;

    /**
     * Auxiliary storage for fast minimal interpretation of data.
     */
    @NotNull private final byte[] scratch = new byte[1024];

    /**
     * Buffer for scanning array data.
     */
    private final byte[] chunk = new byte[8192];
    @NotNull final BufferedInput input;
    @NotNull private final ByteOrder byteOrder;

    @Nullable2 private ByteOrder stringByteOrder;

    /**
     * The error text which is returned by {@link #readStringRange(int, long, int, boolean)} if a problem takes place
     */
    @NotNull
    private static final String ERROR_TEXT = "<Error reading from snapshot>";

    /**
     * The number of objects
     */
    private final int objectCount;

    /**
     * Class loader entries by class loader id
     */
    @NotNull private final IntObjectMap<HeapClass> heapClasses;

    @NotNull private final IndexedMap classRefs;
    @Nullable2 private final IntCollection classLoaderIds;

    private final Marker<?> marker;

    /**
     * The shallow and retained sizes of the objects
     */
    private final SizeTable shallowSizes;
    private final SizeTable retainedSizes;

    /**
     * Joined GC root descriptions by object id
     */
    @NotNull public final IntObjectMap<String> classNames = new IntObjectMap<>();
    /** The joined GC root descriptions of an object (the local variable of a LOCAL_VARIABLE root), null when none. */
    public interface ReferenceNames { @Nullable2 String getReferenceName(int objectIndex); }
    @NotNull public final ReferenceNames referenceNames = this.classNames::get;
    /** Every object's persistent id (its oid, as getAddress) with its index. */
    @NotNull public final ObjectPairs objectPairs = new ObjectPairs();
    /** A per-class instance index of the snapshot; no loader builds one, so it stays null and callers walk the heap. */
    @Nullable2 public ClassIndex instanceIndex;
    /** A generation filter the heap is viewed through (QuickInfoPanels then hides the generation row); no view sets one. */
    @Nullable2 public Object runtimeInfo;
    /** An event's object id to the object's index, 0 when the heap does not hold it (collected): the generations map. */
    public interface ObjectIndex { int getStatus(int objectId); }
    @NotNull public final ObjectIndex objectIndex;
    @NotNull public final AbstractTranslatableIdMap generations;

    /**
     * Modules by class id
     */
    @NotNull private final IntObjectMap<Module> modules;

    /**
     * Thread ids by object id
     */
    @NotNull private final AbstractTranslatableIdMap objectModuleIds = new AbstractTranslatableIdMap();

    @NotNull private final LongObjectMap<AppDomain> domains;
    @NotNull private final HashMap<AppDomain, Module[]> modulesByDomain = new HashMap<>();
    @NotNull public final AbstractTranslatableIdMap refCounts;

    /**
     * The snapshot file
     */
    @NotNull private final File file;

    /**
     * Cached value of the max generation, or -1 if not computed
     */
    private int generationCache = -1;

    public final NumberCache numberCache = new NumberCache();

    /**
     * Maps object ids to thread ids
     */
    @Nullable2 public final ThreadIdMap threadIds;

    /** The node view of a heap snapshot (HeapNode objects), when the id map is one; null for other dumps. */
    @Nullable2 public final SnapshotView extensions, snapshotView, valueNames;
    @NotNull private final TypeSignatures typeSignatures;

    /**
     * Ids of the class objects
     */
    private final int[] selectedIds;
    private HeapReference[] roots;

    /**
     * The instances which are GC roots
     */
    private final int[] rootIds;

    /**
     * GC root type flags by object id
     */
    private final Small rootFlags;

    private final ReachabilityGroups viewCache;
    private HierarchyIndex allHierarchy;
    private HierarchyIndex markedHierarchy;

    private ReferenceFilter referenceFilter;
    @NotNull private final RetainedSizeCalculator memStats;
    /**
     * Array pool used to create markers
     */
    @NotNull private final ArrayPool pool;

    /**
     * The reachable objects
     */
    private final MemPartMarker reachable;

    /**
     * Marker with all objects marked
     */
    @NotNull private final MemPartMarker allMarks;
    private final MemPartMarker finalizerMarks;
    private final MemPartMarker strongMarks;

    @NotNull private final SizeCalculator sizeCalculator;

    @Nullable2
    private OopsMode oopsMode;
    @NotNull private final ClassName[] classList;

    /**
     * Profile data of the snapshot
     */
    @NotNull private final ProfileData profile;

    @NotNull private final ColumnCache columnCache;

    @NotNull private final AbstractTranslatableIdMap threadIdMap = new AbstractTranslatableIdMap();
    public static final int ZERO_ALT = 0;
    private final LazyClassId objectClass;
    private final LazyClassId arrayClass;
    private final LazyClassId stringClass;
    /**
     * Field indexes of java.lang.String, negative if absent
     */
    private final int countField;
    private final int offsetField;
    private final int valueField;
    private final int coderField;
    @NotNull private final IntList charArrayClasses;
    private final MemPartMarker offsetZero;
    private final MemPartMarker offsetKnown;
    private final MemPartMarker coderLatin1;
    private final MemPartMarker coderKnown;
    @Nullable2 private JdkReferenceFilter jdkFilter;
    @Nullable2 private BundleLoaderInspector loaderInspector;

    private InboundCounter inboundCounter;
    private final LongObjectMap<String> revisionNames = new LongObjectMap<>();

    /**
     * Creates a new instance.
     */
    public Heap(@NotNull File file, @NotNull HeapStorage storage, @NotNull ProfileData profile,
                @NotNull ColumnCache columnCache, @Nullable2 ThreadIdMap threadIds, @NotNull int[] selectedIds, @NotNull HeapReference[] rootRefs,
                @Nullable2 OopsMode oopsMode, @NotNull ArrayList<ClassName> classList, @NotNull IntIntMap threadIdMap,
                boolean localRootsEnabled, @NotNull ArrayPool arrayPool) {
        Logger2.info("initMemPart: 0");

        this.profile = profile;
        this.columnCache = columnCache;
        this.file = file;
        this.byteOrder = storage.byteOrder;

        // Setup file
        FileChannelReader input1 = new FileChannelReader(this.file, byteOrder, 2048);
        Cleaners.instance().register(this, () -> {
            TaskExecutor.runTask(input1::close);
        });

        this.input = input1;
        this.threadIds = threadIds;
        this.extensions = threadIds instanceof SnapshotView view ? view : null;
        this.snapshotView = this.extensions;
        this.valueNames = this.extensions;
        this.typeSignatures = storage.getConfig();
        this.localRootsEnabled = localRootsEnabled;
        this.objectClass = new LazyClassId(JavaClassNames.objectClass());
        this.arrayClass = new LazyClassId(JavaClassNames.objectArrayClass());
        this.stringClass = new LazyClassId(JavaClassNames.stringClass());
        this.modules = storage.modules;
        this.domains = storage.domains;
        this.refCounts = storage.refCounts;
        this.extArrays = storage.extArrays;
        this.pendingArrays = storage.pendingArrays;
        this.handle = storage.nativeHandle.handle;
        this.nativeHandle = storage.nativeHandle;
        this.objectCount = storage.idLimit;
        this.classes = storage.classTable;
        this.description = storage.describeCounts();

        // Copy the generations and build the reverse map
        this.generations = storage.generations;
        this.generations.forEach((generation, typeId) -> {
            this.objectModuleIds.put(typeId, generation);
            return true;
        });
        this.objectIndex = this.generations::get;

        // Copy object markers
        this.marker = storage.marker;
        this.shallowSizes = storage.objectSizes;
        this.retainedSizes = new SizeTable(objectCount);
        this.classRefs = IndexedMap.create(objectCount, selectedIds);

        // Copy class refs
        for (int i = 1; i < objectCount; i++) {
            this.classRefs.setFirst(i, storage.getClassId(i));
        }

        // We are done with this
        storage.cachedRefs = null;

        // Cache the second reference of the class objects
        for (int id : selectedIds) {
            Preconditions2.requireNonZero(id);
            int superId = this.getRef(id, 1);
            this.classRefs.setSecond(id, superId);
        }

        this.rootFlags = new Small(1000, 1.0f);
        this.selectedIds = selectedIds;
        this.roots = rootRefs;

        if (profile.hasAddressInfo() || profile.hasObjectIds()) {
            Preconditions2.requireNonNull(oopsMode);
        }

        this.oopsMode = oopsMode;

        // Setup static info
        this.classList = toClassArray(classList);
        threadIdMap.forEach((threadId, typeId) -> {
            this.threadIdMap.put(typeId, threadId);
            return true;
        });

        Logger2.info("initMemPart: 1");

        // Setup memory
        this.pool = arrayPool;

        IntCollection rootsList = new IntCollection();
        IntMultiMap localRoots = new IntMultiMap();

        // Each root sets its type bit in rootFlags. Local roots whose thread is known become
        // references from that thread instead of entries in rootIds.
        for (HeapReference ref : this.roots) {
            int typeId = ref.typeId;
            rootFlags.put(typeId, (byte) (rootFlags.get(typeId) | ref.rootType.getMask()));
            if (this.localRootsEnabled && ref.rootType.isLocal()) {
                int refIndex = ref.refIndex;

                if (refIndex != 0) {
                    int threadId = threadIdMap.get(refIndex);
                    if (threadId != 0) {
                        // A thread object that is a local root of itself is not linked to itself;
                        // it skips the root list through the continue.
                        if (typeId != threadId) {
                            localRoots.put(threadId, typeId);
                            String revisionName = ref.describe(profile);
                            if (revisionName != null) {
                                long key = ByteCodec.pairKey(threadId, typeId);
                                String oldRevisionName = this.revisionNames.get(key);
                                String newRevisionName;
                                if (oldRevisionName == null) {
                                    newRevisionName = revisionName;
                                } else {
                                    // Several local root names for the same thread and object pair
                                    // are kept as a sorted, comma-joined list without duplicates.
                                    List<String> names = Arrays.asList(oldRevisionName.split(","));
                                    if (names.contains(revisionName)) {
                                        newRevisionName = oldRevisionName;
                                    } else {
                                        ArrayList<String> sortedNames = new ArrayList<>(names);
                                        sortedNames.add(revisionName);
                                        Collections.sort(sortedNames);
                                        StringBuilder builder = new StringBuilder(oldRevisionName.length() + revisionName.length() + 1);
                                        for (String name : sortedNames) {
                                            Strings.appendSeparated(builder, name, ',');
                                        }
                                        newRevisionName = builder.toString();
                                    }
                                }
                                this.revisionNames.put(key, newRevisionName);
                            }
                        }

                        // The root is recorded as a reference from its thread, so it is not added
                        // to rootIds.
                        continue;
                    }
                }
            }

            rootsList.add(typeId);
        }

        // The reference graph must exist before local roots are attached as extra references of
        // their threads.
        HeapGraph refGraph = HeapGraph.of(this);

        // Now, add local references
        for (int threadId : localRoots.keys()) {
            IntCollection typeIds = localRoots.get(threadId);
            Preconditions2.requireNonNull(typeIds);
            Preconditions2.requireFalse(typeIds.isEmpty());
            Heap.addRefs(refGraph, threadId, typeIds.toArray());
        }

        this.rootIds = rootsList.toArray();
        // rootIds is kept sorted; the dominator and strong-reachability computations receive it in
        // that order.
        Arrays.sort(this.rootIds);

        // Mark reachable
        this.reachable = newMarker();
        this.sizeCalculator = new SizeCalculator(this, this.reachable);

        // allMarks starts empty and is inverted, so every id up to the object count is marked.
        allMarks = newMarker();
        allMarks.invert();

        final AnalysisProgress progress = AnalysisProgress.instance();
        progress.setProgress(10);

        ReferenceFilter refFilter = this.getReferenceFilter();
        progress.setProgress(12);

        // Strong marks are computed before finalizer marks because computeFinalizerMarks may
        // subtract them or change them.
        this.strongMarks = computeStrongMarks(refFilter, false);
        progress.setProgress(20);

        // This can also shrink roots and clear rootFlags entries, so roots are read again
        // afterwards for the root descriptions.
        this.finalizerMarks = computeFinalizerMarks(refFilter);

        IntObjectMap<HashSet<String>> roots = new IntObjectMap<>();

        for (HeapReference reference : this.roots) {
            int id = reference.typeId;
            String description = reference.describe(profile);
            if (!Strings.isBlank(description)) {
                HashSet<String> revisions = roots.get(id);
                if (revisions == null) {
                    revisions = new HashSet<>();
                    roots.put(id, revisions);
                }
                revisions.add(description);
            }
        }

        // Each object's distinct root descriptions are sorted and joined with ", " so the text is
        // the same from run to run.
        roots.forEachEntry((id, revisions) -> {
            ArrayList<String> newList = new ArrayList<>(revisions);
            Collections.sort(newList);
            this.classNames.put(id, Strings.join(newList, ", ", false));
            return true;
        });

        // Task 1: initialize the dominator tree, if enabled
        progress.setProgress(30);

        Logger2.info("initMemPart: 2");
        progress.nextStep();
        progress.setText("Performing final tasks loading the snapshot:  1/4");
        progress.setIndeterminate(true);

        // With dominators disabled, each retained size equals its shallow size, and every shallow
        // size must be positive.
        if (DOMINATORS_ENABLED) {
            DominatorComputer computer = new DominatorComputer(this.file);
            computer.compute(this.handle, this.getRootIds(), this.reachable.getWords());
            Logger2.info("initMemPart: 2.1");

            // Propagate retained sizes
            this.propagateRetainedSizes();
        } else {
            Logger2.info("initMemPart: skipping dominator computing");
            for (int i = this.getObjectCount() - 1; i >= 1; i--) {
                retainedSizes.put(i, Preconditions2.checkPositive(getShallowSize(i)));
            }
        }

        progress.nextStep();

        // Task 2: cache the string fields, taking compact strings into account
        progress.setText("Performing final tasks loading the snapshot:  2/4");
        Logger2.info("initMemPart: task 2/4");

        // String field indexes are looked up once here; a negative index means the field is
        // absent, and later reads check for that.
        ClassMetadata stringMeta = this.requireClassMetadata(this.stringClass.resolve());
        this.valueField = stringMeta.findReferenceField("value");
        this.offsetField = stringMeta.findPrimitiveField("offset");
        this.countField = stringMeta.findPrimitiveField("count");
        this.coderField = stringMeta.findPrimitiveField("coder");

        // The offset and coder caches exist only when String has those fields; computeOffset and
        // isLatin1 are reached only in that case.
        if (this.hasOffsetField()) {
            this.offsetZero = newMarker();
            this.offsetKnown = newMarker();
        } else {
            this.offsetZero = null;
            this.offsetKnown = null;
        }

        if (this.hasCoderField()) {
            this.coderLatin1 = newMarker();
            this.coderKnown = newMarker();
        } else {
            this.coderLatin1 = null;
            this.coderKnown = null;
        }

        // Caches char[]
        this.charArrayClasses = this.collectClassIds("char[]");

        // Task 3: collect class loader ids
        progress.nextStep();
        progress.setText("Performing final tasks loading the snapshot:  3/4");
        Logger2.info("initMemPart: task 3/4");

        MemPartMarker tmpMarks = this.getAllMarks();

        // Any non-zero second reference of a class that is not yet a ClassLoader instance is still
        // recorded as a loader, with a warning.
        try (MemPartMarker loaderIds = InstanceSelector.selectInstances(tmpMarks, true, this.findClassId("java.lang.ClassLoader"))) {
            new ChunkedRunner() {
                @Override
                protected boolean processIndex(int typeId) {
                    int classLoaderId = Heap.this.getSuperclassId(typeId);

                    if ((classLoaderId != 0) && !loaderIds.get(classLoaderId)) {
                        Logger2.warn("strange class loader #" + classLoaderId);
                        loaderIds.mark(classLoaderId);
                    }

                    return true;
                }
            }.forEachRange(tmpMarks);

            this.classLoaderIds = new IntCollection(loaderIds.toArray());
        }

        // This must run after classLoaderIds is set, because buildHeapClasses requires it.
        this.heapClasses = this.buildHeapClasses();

        this.viewCache = new ReachabilityGroups(this.getAllMarks(), this.strongMarks);

        // Task 4: memory statistics
        progress.nextStep();
        progress.setText("Performing final tasks loading the snapshot:  4/4");
        Logger2.info("initMemPart: task 4/4 (MemStatistics)");

        this.memStats = new RetainedSizeCalculator(this);

        Logger2.info("initMemPart: done; storage stats:\n" + this.describeStats());
    }

    private static boolean markTrue(MemPartMarker mark, int id) {
        mark.mark(id);
        return true;
    }

    /**
     * Calculates the retained sizes of objects by a topological sort over the dominator tree:
     * the size of each object is added to its dominator once all its dominatees are processed.
     */
    private void propagateRetainedSizes() {
        IntQueue queue = null;
        int count = this.objectCount;
        SizeTable retainedSizes = this.retainedSizes;
        SizeTable objectSizes = this.shallowSizes;
        int[] incomingCounts = new int[count];

        // Id 0 is the null id and is skipped; a dominator of 0 means the object has no dominator
        // inside the heap.
        for (int i = 1; i < count; i++) {
            int dominator = this.getDominator(i);
            if (dominator != 0) {
                incomingCounts[dominator]++;
            }
        }

        // Start with objects which dominate nothing
        int tail = 0;

        queue = new IntQueue(10000);

        for (int i = 1; i < count; i++) {
            // Objects that dominate nothing are leaves of the dominator tree; they seed the work
            // list, and each is processed exactly once.
            if (incomingCounts[i] == 0) {
                queue.put(tail++, i);
            }
        }

        // The queue is used as a stack through tail; order does not matter because a dominator is
        // pushed only after its last dominatee is counted.
        while (tail > 0) {
            // Remove an element from the queue
            int idx = queue.get(--tail);
            // The retained size becomes the shallow size plus whatever the dominatees already
            // added. For example, a leaf of size 16 yields 16, and a parent of size 24 with two
            // such leaves ends at 56.
            long newSize = retainedSizes.add(idx, objectSizes.get(idx));
            int dominator = getDominator(idx);

            if (dominator != 0) {
                // The dominatee's full retained size is added to its dominator before the
                // dominator is processed, so the dominator's total is complete when it is popped.
                retainedSizes.add(dominator, newSize);

                // If all dominatees have been processed, add the dominator to the queue
                if (--incomingCounts[dominator] == 0) {
                    queue.put(tail++, dominator);
                }
            }
        }
    }

    /**
     * Adds references from the parent instance to the given children, keeping the existing ones.
     *
     * @param parent The parent instance
     * @param childIds The new children ids
     * @see Natives#setRefImpl(long, int, int, int)
     */
    public static void addRefs(@NotNull HeapGraph refGraph, int parent, @NotNull int[] childIds) {
        // Copy the existing references first
        int n = refGraph.getRefCount(parent);
        int[] array = new int[n];
        for (int j = 0; j < n; j++) {
            array[j] = refGraph.getRef(parent, j);
        }

        // The native reference count is set to the old count plus the number of children; the
        // check that follows confirms the storage took it.
        Natives.setNewRefCount(refGraph.getHandle(), parent, n + childIds.length);
        Preconditions2.requireEqual(refGraph.getRefCount(parent), n + childIds.length);

        for (int j = 0; j < n; j++) {
            refGraph.setRef(parent, array[j], j);
        }

        int index = n;
        for (int child : childIds) {
            refGraph.setRef(parent, child, index++);
        }
    }

    /**
     * Returns the local root names recorded for the given pair of ids, or null.
     */
    public String getLocalVariableName(int classId, int threadId) { return getRevisionName(classId, threadId); }

    public String getRevisionName(int classId, int threadId) {
        // The key is built from classId first and threadId second. The constructor stores it as
        // threadId first and typeId second, so callers must pass ids in matching order.
        long key = ByteCodec.pairKey(classId, threadId);
        return this.revisionNames.get(key);
    }

    @NotNull
    public MemPartMarker newMarker(int capacity) { return markerFor(capacity); }

    @NotNull
    public MemPartMarker createMarker() { return newMarker(); }

    @NotNull
    public MemPartMarker emptyMarker() { return newMarker(); }

    /**
     * Creates a new marker
     */
    @NotNull
    public MemPartMarker markerFor(int maxTypeId) {

        return MemPartMarker.create(this.pool, maxTypeId, this);
    }

    /**
     * Creates a new marker
     */
    @NotNull
    public MemPartMarker newMarker() {

        return MemPartMarker.create(this.pool, this.getObjectCount(), this);
    }

    /**
     * Creates a new marker with all unreachable objects marked
     */
    @NotNull
    public MemPartMarker newUnreachableMarker() {
        MemPartMarker marker = this.reachable.copy();
        marker.invert();
        return marker;
    }

    /**
     * Represents allocation memory stats
     */
    @NotNull
    public RetainedSizeCalculator getMemStats() {
        return this.memStats;
    }

    @NotNull
    public RetainedSizeCalculator getRetainedSizeCalculator() { return getMemStats(); }

    /** The cached element counts of collections and chunks. */
    public RetainedSizeCalculator collectionCounter() { return getMemStats(); }

    public RetainedSizeCalculator chunks() { return getMemStats(); }

    @Nullable2
    public ClassMetadata getClassMetadata(int classId) {
        ClassMetadata meta = this.classes.get(classId);
        // A class without metadata falls back to the metadata of the Object class.
        return meta == null ? this.classes.get(this.objectClass.resolve()) : meta;
    }

    @NotNull
    public ClassMetadata classAt(int classId) { return requireClassMetadata(classId); }

    @NotNull
    public ClassMetadata requireClassMetadata(int classId) {

        return Preconditions2.requireNonNull(this.getClassMetadata(classId));
    }

    /**
     * Returns the super id from the metadata of the given class, or {@code 0} if there is no metadata.
     */
    public int getSuperId(int classId) {
        ClassMetadata metadata = this.getClassMetadata(classId);
        return metadata != null ? metadata.getSuperId() : 0;
    }

    public ClassMetadata getObjectClass(int typeId) { return getMetadataOf(typeId); }

    public ClassMetadata getObjectType(int typeId) { return getMetadataOf(typeId); }

    public ClassMetadata getObjectClassInfo(int typeId) { return getMetadataOf(typeId); }

    public ClassMetadata getMetadataOf(int typeId) {

        return this.getClassMetadata(getClassId(typeId));
    }

    public int getReference(int object, int index) { return getRef(object, index); }
    public int readReference(int object, int index) { return getRef(object, index); }

    public int lookupClass(String name) { return lookupClassId(name); }

    public String getString(int id, boolean showFull) { return readString(id, showFull); }

    public long getPrimitiveField(int typeId, int index) { return readPrimitiveField(typeId, index); }

    public ClassMetadata classOf(int typeId) { return getMetadataOrSelf(typeId); }

    public ClassMetadata classMetadataOf(int typeId) { return getMetadataOrSelf(typeId); }

    public int getIdLimit() { return getObjectCount(); }

    // Further names under which readers and views reach the same data.
    public long getFieldValue(int typeId, int index) { return readPrimitiveField(typeId, index); }

    public long readPrimitive(int typeId, int index) { return readPrimitiveField(typeId, index); }

    public long readLong(int typeId, int index) { return readPrimitiveField(typeId, index); }

    public int getReferenceField(int object, int index) { return getRef(object, index); }

    public ClassMetadata getClassOf(int typeId) { return getMetadataOf(typeId); }

    /** The metadata of a class, or of the class of an object (the paths view names its target so). */
    public ClassMetadata getClassById(int classId) { return getMetadataOrSelf(classId); }

    public int classIdOf(int typeId) { return getClassId(typeId); }

    public int classIdOf(String name) { return lookupClassId(name); }

    public int getClassIdOf(int typeId) { return getClassId(typeId); }

    /** 0 when the snapshot has no class of that name. */
    public int findClass(String name) { return lookupClassId(name); }

    public long retainedSize(int id) { return getRetainedSize(id); }

    public long shallowSize(int id) { return getShallowSize(id); }

    public boolean isObjectArray(int typeId) { return isArray(typeId) && !isPrimitiveArray(typeId); }

    /** An array without object elements (a primitive array): the container actions open no elements of it. */
    public boolean isNull(int typeId) { return isPrimitiveArray(typeId); }

    public long getLongValue(int typeId, int index) { return readPrimitiveField(typeId, index); }

    public long getLong(int typeId, int index) { return readPrimitiveField(typeId, index); }

    public ClassMetadata getObjectClassMetadata(int typeId) { return getMetadataOf(typeId); }

    public ClassMetadata getClassMetadataOf(int typeId) { return getMetadataOf(typeId); }

    public ClassMetadata getClassAt(int typeId) { return getMetadataOf(typeId); }

    public int getClassIndexOf(int typeId) { return getClassId(typeId); }

    /** The reachability level of an object (the instances of a class are kept by their level). */
    public ReachabilityLevel getClassIdAt(int typeId) { return getReachabilityLevel(typeId); }

    public int classIndexOf(int typeId) { return getClassId(typeId); }

    public int getSlotCount(int typeId) { return getFieldCount(typeId); }

    public int arrayLength(int array, int field) { return getArrayLength(array, field); }

    public long getTotalLength(int id) { return getLength(id); }

    /** The collection readers' names: a primitive field value, an array length, the element counter, the element walk. */
    public long readValue(int object, int index) { return readPrimitiveField(object, index); }

    public long getPrimitive(int object, int index) { return readPrimitiveField(object, index); }

    public int getLength(int array, int field) { return getArrayLength(array, field); }

    public int getInt(int array, int field) { return getArrayLength(array, field); }

    public RetainedSizeCalculator getCounter() { return collectionCounter(); }

    public RetainedSizeCalculator dispatcher() { return collectionCounter(); }

    public boolean isSparse(int array) { return isPrimitiveArray(array); }

    public void forEachArrayElement(int id, ValueProcessor processor, long start, long end) { processValues(id, processor, start, end); }

    public TypeSignatures getTypeTable() { return getTypeSignatures(); }

    /** The inspections' names: class metadata, array length, the arrays with a non-zero lower bound (twin HeapSnapshot.reverseRefIndexArrays). */
    public ClassMetadata metaOf(int typeId) { return getMetadataOf(typeId); }

    public ClassMetadata metadataOf(int typeId) { return getMetadataOf(typeId); }

    public int arrayLength(int array) { return getArrayLength(array, 0); }

    public final Heap arrays = this;

    public boolean hasNonZeroLowerBound(int id) { return pendingArrays.containsKey(id); }

    public String getValueText(int id, boolean showFull) { return getStringValue(id, showFull); }

    public byte[] getBytes(int typeId, boolean holdReferences) { return readData(typeId, holdReferences); }

    public byte[] contentOf(int typeId, boolean holdReferences) { return readData(typeId, holdReferences); }

    public int getReferrerCount(int id) { return getInboundCount(id); }

    public ProfileData getDatabase() { return getProfile(); }

    public void addRef(int obj, int value, int index) { setRef(obj, value, index); }

    public ClassMetadata getMetadataOrSelf(int typeId) {
        return this.getClassMetadata(getClassIdOrSelf(typeId));
    }

    public ClassMetadata getObjectOrClass(int typeId) { return getMetadataOrSelf(typeId); }

    public int getFrameId(int typeId) { return getAllocatorFrame(typeId); }

    /**
     * Returns the id of the allocation stack frame of the given instance or {@code -1} if
     * the allocator frame in not known.
     */
    public int getAllocatorFrame(int typeId) {
        int allocatorFrameId = Natives.getAllocatorFrameImpl(this.handle, typeId);
        // A native value of 0 means no allocator frame is recorded.
        if (allocatorFrameId == 0) {
            return -1;
        }

        // Check if the frame is filtered
        if (this.profile.getFrameTable().isFiltered(allocatorFrameId)) {
            allocatorFrameId = this.profile.getFrameTable().findVisibleFrame(allocatorFrameId);
            Preconditions2.requireNonNegative(allocatorFrameId);
        }

        return allocatorFrameId;
    }

    /**
     * Determines if the object has an allocator thread
     */
    public boolean hasAllocatorThread(int typeId) {
        return Natives.getAllocatorThreadImpl(this.handle, typeId) != 0;
    }

    /**
     * Returns the allocator thread id.
     */
    public int getAllocatorThread(int typeId) {
        return Natives.getAllocatorThreadImpl(this.handle, typeId);
    }

    /**
     * Returns the allocation timestamp of an object in milliseconds.
     */
    public long getAllocatorTimestamp(int typeId) {

        return Natives.getAllocatorTimestampMs(this.handle, typeId);
    }


    public int getCrc32(int typeId) {
        return Natives.getCrc32(this.handle, typeId);
    }

    /**
     * Determines whether the given type id denotes a class object.
     *
     * @param typeId the instance type id
     * @return {@code true} if so
     */
    public boolean isClassObject(int typeId) {
        return this.classes.get(typeId) != null;
    }

    /** True for an object that is neither an array nor a class. */
    public boolean isInstance(int typeId) { return !this.isArray(typeId) && !this.isClassObject(typeId); }

    public boolean isClassLoader(int typeId) {

        return Preconditions2.requireNonNull(this.classLoaderIds).contains(typeId);
    }

    public int getThreadId(int typeId) {
        if (threadIds != null) {
            return threadIds.threadIdOf(typeId);
        }

        return this.objectModuleIds.get(typeId);
    }

    @Nullable2
    public ThreadInfo getFrameInfo(int typeId) { return getThreadInfo(typeId); }

    public ThreadInfo getThread(int typeId) { return getThreadInfo(typeId); }

    @Nullable2
    public ThreadInfo getThreadInfo(int typeId) {
        int threadId = this.threadIdMap.get(typeId);

        return threadId != 0 ? this.profile.getThreadTable().get(threadId) : null;
    }

    /**
     * Determines whether the give object is a primitive array
     */
    public boolean isPrimitiveArray(int typeId) {
        return this.isArray(typeId) && this.getMetadataOf(typeId).hasArrayElementType();
    }

    public boolean isByteArray(int typeId) {
        return this.isArray(typeId) && this.getMetadataOf(typeId).isByteArray();
    }

    /**
     * Determines if the given object is an array
     */
    public boolean isArray(int typeId) {
        return Natives.getArrayLengthImpl(this.handle, typeId) != -1;
    }

    /**
     * Returns the number of reference slots of the given object: the class at 0, then its reference
     * fields or array elements.
     */
    public int getFieldCount(int typeId) {

        return getRefCount(typeId);
    }

    /**
     * Returns the array length of the given object, or -1 if it is not an array; an array is one
     * bucket, so a later bucket (field) has no elements.
     */
    public int getArrayLength(int i, int field) {

        return field == 0 ? Natives.getArrayLengthImpl(this.handle, i) : 0;
    }

    /**
     * Always returns {@code 0}.
     */
    public int getZeroLength(int i, int field) {

        return 0;
    }

    /**
     * Accumulates the number of elements of all the array buckets
     *
     * @param id - the array container id
     * @return number of elements
     */
    public long getLength(int id) {
        long length = 0;

        for (int i = 0; i < this.getFieldCount(id); i++) {
            length += this.getArrayLength(id, i);
        }

        return length;
    }

    /** The superclass id of a class (0 at the top): the chain that ClassDominatorsView's class hierarchy walks. */
    public int dominatorOf(int typeId) { return getSuperId(typeId); }

    /**
     * Returns the dominator parent id
     *
     * @param typeId - the dominatee id
     * @return dominator id
     */
    public int getDominator(int typeId) {
        return Natives.getDominatorImpl(this.handle, typeId);
    }

    /**
     * Returns the total number of objects.
     */
    public int getObjectCount() {
        return this.objectCount;
    }

    public long getHandle() {
        return this.handle;
    }

    public long nativeHandle() { return getHandle(); }

    public int[] markerSize() { return getRootIds(); }

    public String getStatistics() { return describeStats(); }

    public String describeStats() {

        return this.description + "\nSS: " + this.shallowSizes.describe() + "\nRS: " + this.retainedSizes.describe() + "\n"
                + Natives.getStorageStatisticsImpl(this.handle);
    }

    public int findClassByName(String name) { return findClassId(name); }

    /** Class id by name, 0 if the snapshot has no such class. */
    public int classIdByName(String name) { return lookupClassId(name); }

    public ClassMetadata classById(int classId) { return getClassMetadata(classId); }

    public ClassMetadata metaAt(int classId) { return getClassMetadata(classId); }

    public String stringOf(int id, boolean showFull) { return readString(id, showFull); }

    /** Whether the string or char array has data in the snapshot (hasContent). */
    public boolean hasStringValue(int id) { return hasContent(id); }

    public int referenceCount(int object) { return getRefCount(object); }

    public int referenceAt(int object, int index) { return getRef(object, index); }

    /** The value of a reference slot (a static at 5 + index, an instance field at 1 + index). */
    public int readInt(int object, int slot) { return getRef(object, slot); }

    /** The element count of an array (the collection readers and the container action read it as such). */
    public long sizeOf(int id) { return getLength(id); }

    public int lengthOf(int array) { return getArrayLength(array, 0); }

    public int getArrayLength(int array) { return getArrayLength(array, 0); }

    /** The element count of a text array (bucket field), as getArrayLength. */
    public int getValueLength(int array, int field) { return getArrayLength(array, field); }

    /** Whether the slot index of a primitive value names an array element (an array object id). */
    public boolean isValidIndex(int id) { return isArray(id); }

    /** The type signatures the primitive values of this heap are read with. */
    public TypeSignatures getSnapshot() { return getTypeSignatures(); }

    public TypeSignatures context() { return getTypeSignatures(); }

    public MemPartMarker getMemPartMarker() { return getAllMarks(); }

    public AppDomain getDomain(Module module) { return getDomainOf(module); }

    /** A class object holds the constant pool (static fields) of its class. */
    public boolean isConstantPool(int id) { return isClassObject(id); }

    public ClassMetadata getPoolClassMetadata(int classId) { return getClassMetadata(classId); }

    /** The class loader of the object's class (the class's second reference). */
    public int getClassLoaderIndex(int id) { return getSuperclassId(id); }

    public int getLoaderIndex(int id) { return getSuperclassId(id); }

    public MemPartMarker getObjects() { return getAllMarks(); }

    /** The metadata of a class, or of the class of an object. */
    public ClassMetadata getClassInfo(int id) { return getMetadataOrSelf(id); }

    public long getSize(int id) { return getShallowSize(id); }

    public long retainedSizeOf(int id) { return getRetainedSize(id); }

    public int elementAt(int array, int slot) { return getRef(array, slot); }

    /** Array dimensions (rank) of an object, 0 for a non-array: the heap holds each array as one bucket of elements. */
    public int arrayDimensions(int id) { return isArray(id) ? 1 : 0; }

    /** The metadata of an object's class, or of the class itself for a class object. */
    public ClassMetadata getObject(int id) { return getMetadataOrSelf(id); }

    public ClassMetadata getObjectAt(int id) { return getMetadataOrSelf(id); }

    /** The class of an object; a class object is an instance of java.lang.Class. */
    public ClassMetadata objectAt(int id) { return getMetadataOf(id); }

    /** The class ids of the heap, as getClassIds. */
    public int[] objectIds() { return getClassIds(); }

    /** The next class up a class's superclass chain (0 at the top), as getSuperId. */
    public int getNextId(int classId) { return getSuperId(classId); }

    /** The class a class object stands for. */
    public ClassMetadata getRepresentedClass(int classObject) { return getMetadataOrSelf(classObject); }

    public ClassMetadata getObjectById(int id) { return getMetadataOf(id); }

    /** The reachability groups of the marked objects by class (viewOf), by class loader (outlineOf) and by module (treeOf). */
    public ObjectReachabilityGroup groupsOf(@NotNull MemPartMarker marks) { return viewOf(marks); }

    public ArrayReachabilityGroup createLoaderGroup(@NotNull MemPartMarker marks) { return outlineOf(marks); }

    public ClassReachabilityGroup createModuleGroup(@NotNull MemPartMarker marks) { return treeOf(marks); }

    public ClassMetadata getClassObject(int id) { return getMetadataOrSelf(id); }

    public ClassMetadata getClassDescriptor(int id) { return getMetadataOrSelf(id); }

    public ClassMetadata getClassRecord(int classId) { return getClassMetadata(classId); }

    /** A marker over every object id; its capacity is the id limit. */
    public MemPartMarker getObjectTable() { return getAllMarks(); }

    public MemPartMarker getIdSpace() { return getAllMarks(); }

    public MemPartMarker getMarker() { return getAllMarks(); }

    public MemPartMarker getAllInstances() { return getAllMarks(); }

    public MemPartMarker getReachableMarker() { return getReachable(); }

    /** The objects of one reachability level, as markersFor. */
    public MemPartMarker getReachable(@NotNull ReachabilityLevel level) { return markersFor(level); }

    /** The id limit: ids run from 1 below it. */
    public int getCapacity() { return getObjectCount(); }

    public int objectCount() { return getObjectCount(); }

    public ProfileData getContext() { return getProfile(); }

    public HeapClass getLoader(int classLoaderId) { return getHeapClass(classLoaderId); }

    public int getAllocationFrame(int id) { return getAllocatorFrame(id); }

    public boolean hasAllocationRecord(int id) { return hasAllocatorThread(id); }

    public int getDominatorOf(int id) { return getDominator(id); }

    /** The next object up the dominator chain (0 at the top), as the dominator tree views walk it. */
    public int nextReferrer(int id) { return getDominator(id); }

    /** The one object that holds an object (its immediate dominator), 0 at the top; merged paths follow it. */
    public int getSingleReferrer(int id) { return getDominator(id); }

    public boolean isClassId(int id) { return isClassObject(id); }

    public int getRootType(int id, boolean fake) { return getGcRootFlags(id, fake); }

    public int getFlags(int id, boolean fake) { return getGcRootFlags(id, fake); }

    public ReachabilityLevel reachabilityOf(int id) { return getReachabilityLevel(id); }

    public int getReferenceSize() { return getPointerSize(); }

    public Module[] getModules(AppDomain domain) { return getModulesOf(domain); }

    public long sizeAt(int id) { return getShallowSize(id); }

    /** The GC root references. */
    public HeapReference[] getReferences() { return getRoots(); }

    public void writeBytes(int id, OutputStream stream) { writeArrayTo(id, stream); }

    /** Hands each primitive element in [start, end) to the processor as (value, index). */
    public void forEachElement(int id, ValueProcessor processor, long start, long end) { processValues(id, processor, start, end); }

    /** Retained sets and sizes of marked objects. */
    public SizeCalculator retainedAnalysis() { return getSizeCalculator(); }

    public SizeCalculator retainedSets() { return getSizeCalculator(); }

    public SizeCalculator getSizes() { return getSizeCalculator(); }

    public SizeCalculator getRetainedSizer() { return getSizeCalculator(); }

    public MemPartMarker copyOf(@NotNull MemPartMarker marker) { return marker.copy(); }

    /** The objects a selection marks (the marker itself). */
    public MemPartMarker objectsIn(@NotNull MemPartMarker selection) { return selection; }

    public int getClassIndex(int id) { return getClassId(id); }

    public int getClassId(String name) { return lookupClassId(name); }

    public MemPartMarker createMarker(int capacity) { return newMarker(capacity); }

    /** The class metadata whose static fields a class object holds. */
    public ClassMetadata getStaticFields(int classObject) { return getMetadataOrSelf(classObject); }

    /** The class metadata whose instance fields an object holds. */
    public ClassMetadata getInstanceFields(int object) { return getMetadataOf(object); }

    /** The object the given reference slot of an object points to. */
    public int followPath(int object, int slot) { return getRef(object, slot); }

    /** A marker over every object id, whose capacity bounds the ids; with isUsed and getName the string table. */
    public MemPartMarker getIndex() { return getAllMarks(); }

    public boolean isUsed(int id) { return isString(id); }

    public String getName(int id, boolean showFull) { return readString(id, showFull); }

    /** The user identifier of an object (its oid in hex, else its index), as describeId. */
    public String getObjectName(int id) { return describeId(id); }

    public String getDisplayName(int id) { return describeId(id); }

    public String formatObjectId(int id) { return describeId(id); }

    public boolean hasAddresses() { return hasOids(); }

    public long getAddress(int id) { return getOid(id); }

    /** Walks the objects in index order, handing each one's persistent id and index, until the visitor returns false. */
    public final class ObjectPairs {
        public interface Visitor { boolean execute(long id, int index); }

        public boolean forEach(@NotNull Visitor visitor) {
            for (int i = 1; i < objectCount; i++) {
                if (!visitor.execute(getOid(i), i)) return false;
            }
            return true;
        }
    }

    /** Object rows show the address label (getDisplayLabel) when this is a Portable Heap Dump, as ProfileData.isShowLabels says. */
    public ProfileData getSettings() { return getProfile(); }

    public String getDisplayLabel(int id) { return describeId(id); }

    /** Whether one more marker over all objects (a bit each) would not fit in the memory the JVM has left. */
    public boolean isLargeHeap() {
        Runtime runtime = Runtime.getRuntime();
        return getObjectCount() / 8L > runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /** Referrer rows are compared by group size only for arrays (ArrayGroups.estimateGroupBytes). */
    public boolean isValidClass(int id) { return isArray(id); }

    /** ArrayGroups: the arrays, and of them those written as all the same elements (isMarked). */
    public boolean isLive(int id) { return isArray(id); }

    public boolean isTracked(int id) { return isMarked(id); }

    /** Class loaders get a duplicate group of their own (DuplicateFinder). */
    public boolean isPinned(int id) { return isClassLoader(id); }

    /** Class objects are no instances: the per-instance scans skip them. */
    public boolean isExcluded(int id) { return isClassObject(id); }

    /** The objects the inspections run over: all of them (each inspection checks reachability itself). */
    public MemPartMarker getRootSet() { return getAllMarks(); }

    /** Every object index, in order. */
    public int[] getObjectIndexes() { return getAllMarks().toArray(); }

    /** The sorted GC root ids: level 0 of DistanceGroups' walk. */
    public int[] getObjectIndices() { return getRootIds(); }

    /** The allocation record of an object: its thread (0 if none), frame and time. */
    public int getAllocationTrace(int id) { return getAllocatorThread(id); }

    public int getAllocationEvent(int id) { return getAllocatorFrame(id); }

    public long getAllocationTime(int id) { return getAllocatorTimestamp(id); }

    public int getTextLength(int id) { return getStringLength(id); }

    /** Whether the values of a primitive array are stored in the snapshot. */
    public boolean hasArrayValues(int id) { return hasPrimitiveData(id); }

    public boolean hasContents(int id) { return hasPrimitiveData(id); }

    /** Whether an array can be shown as text: a byte[] or a char[]. */
    public boolean isTextCompatible(int id) { return isByteArray(id) || (isArray(id) && isCharArray(getClassId(id))); }

    /** Whether the object's allocation was recorded (its icon is then the highlighted one). */
    public boolean isHighlighted(int id) { return hasAllocatorThread(id); }

    /** Whether all elements of an array are the same (the loaders mark such arrays), as isMarked. */
    public boolean allSameChars(int id) { return isMarked(id); }

    public boolean isControlChar(int id) { return isMarked(id); }

    public boolean hasAllElements(int id) { return isMarked(id); }

    /** The sparse arrays inspection reads only the first element of such arrays, as hasAllElements. */
    public boolean hasUniformElements(int id) { return isMarked(id); }

    /** Primitive arrays: the sparse (object) arrays inspection takes only arrays of references. */
    public boolean isExcludedArray(int id) { return isPrimitiveArray(id); }

    public int getTypeIndex(int id) { return getClassId(id); }

    public ClassMetadata getArrayInfo(int id) { return getMetadataOf(id); }

    /** The zero-element counts of primitive arrays (countZeros), served by the heap itself. */
    public Heap getArrayStatistics() { return this; }

    public long countZeros(int id) { return countZeroElements(id); }

    /** The class metadata of a thread (its slots past the fields hold its local variables, see getThreadInfo), else null. */
    public ClassMetadata getInstanceClassOrNull(int id) { return getThreadInfo(id) != null ? getMetadataOf(id) : null; }

    public ClassMetadata getInstanceClass(int id) { return getMetadataOf(id); }

    /** The scale of the self-reference bars: the object count. */
    public int getMaxReferenceCount() { return getObjectCount(); }

    /** The root flags of an object (0 when it is no GC root), as getFlags. */
    public int countReferences(int id, boolean fake) { return getFlags(id, fake); }

    /** The reachable objects, which the inner-reference scan walks. */
    public MemPartMarker newFullMarker() { return getReachable(); }

    public ClassMetadata metadataOfInstance(int id) { return getMetadataOf(id); }

    public int fieldCountOf(int id) { return getRefCount(id); }

    /** The serializable classes (isSerializable by class id), as getJdkFilter. */
    public JdkReferenceFilter getClassTable() { return getJdkFilter(); }

    public int getSuperclassIndex(int classId) { return getSuperId(classId); }

    public int readRef(int object, int slot) { return getRef(object, slot); }

    public ClassMetadata getItem(int id) { return getMetadataOf(id); }

    /** The number under which the snapshot identifies the object (0 if none), as getThreadId. */
    public int getObjectNumber(int id) { return getThreadId(id); }

    /** The checksum of an object's content, which the duplicate finders key objects by. */
    public int kindOf(int id) { return getCrc32(id); }

    /** The order objects lie in the dump (their oid). */
    public long addressOf(int id) { return getOid(id); }

    /** The byte length of an array's elements. */
    public long arrayBytes(int id) {
        return getLength(id) * (isPrimitiveArray(id) ? typeSignatures.getSizeBySignature(getMetadataOf(id).getArrayElementType()) : getPointerSize());
    }

    /** The length of one dimension (array bucket) of an array, as getArrayLength. */
    public int dimensionLength(int id, int dimension) { return getArrayLength(id, dimension); }

    /** The lower bound of one dimension of an array: always 0 (getZeroLength). */
    public int dimensionStart(int id, int dimension) { return getZeroLength(id, dimension); }

    /** The heap hands out the markers over its objects. */
    public Heap markerFactory() { return this; }

    /** The sizes of the primitive types, as getTypeSignatures. */
    public TypeSignatures getPrimitiveSizes() { return getTypeSignatures(); }

    /** Hands the primitive values of an array in [start, end) to the processor, as processValues. */
    public void readValues(int id, ValueProcessor processor, long start, long end) { processValues(id, processor, start, end); }

    /** Whether the values of a primitive array are stored in the snapshot (they can be read). */
    public boolean isValid(int id) { return hasPrimitiveData(id); }

    /** The dump's profile data (isPhd and the like), as getProfile. */
    public ProfileData getDumpInfo() { return getProfile(); }

    /** Whether the objects carry generation ids that the profile data describes, as hasGenerations. */
    public boolean hasProfile() { return hasGenerations(); }

    public int getStringId(int id) { return getGeneration(id); }

    /** The frame an object was allocated at (its allocation site), as getAllocatorFrame. */
    public int getAllocationSite(int id) { return getAllocatorFrame(id); }

    /** The heap complements markers over its objects. */
    public Heap getNegation() { return this; }

    /** A new marker holding every object the given one does not. */
    public MemPartMarker complementOf(@NotNull MemPartMarker marker) {
        MemPartMarker result = marker.copy();
        result.invert();
        return result;
    }

    /** The raw bits of a primitive instance field, as readPrimitiveField. */
    public long readFieldBits(int id, int fieldIndex) { return readPrimitiveField(id, fieldIndex); }

    /** The field scanner skips these two before reading instance fields, so together they are !isInstance. */
    public boolean isFreed(int id) { return isArray(id); }

    public boolean isHidden(int id) { return isClassObject(id); }

    /** The root flags of an object (0 when it is no GC root), as getGcRootFlags; FindPathsAction asks whether all are roots. */
    public int countReferrers(int id, boolean fake) { return getGcRootFlags(id, fake); }

    /** The element type of a primitive array. */
    public TypeSignatures.TypeInfo getElementType(int id) { return typeSignatures.getTypeBySignature(getMetadataOf(id).getArrayElementType()); }

    public int getReferencedId(int object, int slot) { return getRef(object, slot); }

    public long getElementCount(int id) { return getLength(id); }

    /** Whether the values of a primitive array are stored in the snapshot, as hasPrimitiveData. */
    public boolean hasEntries(int id) { return hasPrimitiveData(id); }

    /** Arrays whose elements are all the same (the loaders mark them, as hasAllElements): their first element is read alone. */
    public boolean isDense(int id) { return isMarked(id); }

    public void forEachValue(int id, ValueProcessor processor, long start, long end) { processValues(id, processor, start, end); }

    public ClassMetadata getClassMetadataAt(int classId) { return getClassMetadata(classId); }

    public int getClassIndex(String name) { return lookupClassId(name); }

    public int findClassIndex(String name) { return lookupClassId(name); }

    public int findClassId(String name) {
        int id = this.lookupClassId(name);
        if (id == 0) {
            throw new SnapshotException("The snapshot does not contain class " + name);
        }
        return id;
    }

    /**
     * Tries to find class by name and if it fails return 0
     */
    public synchronized int lookupClassId(String name) {
        // Cache values: a positive value is a class id, -1 is a cached miss, and 0 means the name
        // was never looked up.
        int encoded = this.classIdCache.get(name);
        if (encoded > 0) {
            return encoded;
        }
        if (encoded == -1) { // -1 marks a cached miss
            return 0;
        }

        int foundId = 0;
        int foundMax = -1;

        for (int selectedId : this.getSelectedIds()) {
            ClassMetadata metadata = this.getClassMetadata(selectedId);
            if ((metadata != null) && name.equals(metadata.getName())) {
                // When several classes share the name, the one with the most fields wins; on a
                // tie, the first one found is kept.
                int current = metadata.getInstanceFieldCount() + metadata.getPrimitiveFieldCount();
                if ((foundId == 0) || (current > foundMax)) {
                    foundId = selectedId;
                    foundMax = current;
                }
            }
        }

        this.classIdCache.put(name, foundId != 0 ? foundId : -1);
        return foundId;
    }

    private boolean isCharArray(int id) {
        return this.charArrayClasses.contains(id);
    }

    private IntList collectClassIds(String className) {
        IntList newList = new IntList(2);

        for (int i = this.getObjectCount() - 1; i >= 1; i--) {
            ClassMetadata metadata = this.classes.get(i);
            if ((metadata != null) && className.equals(metadata.getName())) {
                newList.add(i);
            }
        }

        return newList;
    }

    /**
     * Builds the class loader entries, numbering loaders with equal descriptions.
     */
    @NotNull
    private IntObjectMap<HeapClass> buildHeapClasses() {
        final IntObjectMap<HeapClass> heapClasses = new IntObjectMap<>();
        final ObjectIntMap<String> counts = new ObjectIntMap<>();
        Preconditions2.requireNonNull(this.classLoaderIds).forEach(id -> {
            // Loaders with equal descriptions get running numbers 1, 2, 3 and so on in the order
            // they are visited.
            if (!heapClasses.containsKey(id)) {
                String metaDescription = this.describeLoader(id);
                counts.increment(metaDescription, 1);
                int nameCount = counts.get(metaDescription);
                heapClasses.put(id, new HeapClass(this, id, nameCount));
            }

            return true;
        });

        HeapClass rootClass = new HeapClass(this, 0, 1);
        heapClasses.put(0, rootClass);

        heapClasses.forEachValue(heapClassObject -> {
            int metaIndex = heapClassObject.getClassIndex();

            // A number is meaningless when a description occurs only once, so the pending count is
            // cleared for those loaders and for the root entry at id 0.
            if (metaIndex == 0 || counts.get(describeLoader(metaIndex)) < 2) {
                heapClassObject.clearPendingCount();
            }
        });

        return heapClasses;
    }

    /** An object as a tab title names it: its class and its id ("java.util.HashMap #12"). */
    @NotNull
    public String describeObject(int id) {
        return this.getMetadataOf(id).getName() + " " + describeId(id);
    }

    @NotNull
    private String describeLoader(int to) {
        ClassMetadata mb = this.getMetadataOf(to);
        PrefixedValue fv = Preconditions2.requireInstance(mb.getRenderer(), PrefixedValue.class);
        return mb.getName() + " " + fv.readText(this, to);
    }


    @NotNull
    public HeapClass getHeapClass(int classId) {
        return Preconditions2.requireNonNull(this.heapClasses.get(classId));
    }

    private static boolean collectModuleEntry(HashMap<AppDomain, HashSet<Module>> moduleHashSet, LongObjectMap<Module> moduleTable, HashSet<Module> modules, long index, AppDomain to) {

        HashSet<Module> moduleSet = moduleHashSet.computeIfAbsent(to, k -> new HashSet<>());
        Module module = moduleTable.get(index);
        if (module != null) {
            moduleSet.add(module);
            modules.remove(module);
        }

        return true;
    }

    private static boolean registerModule(LongObjectMap<Module> moduleTable, HashSet<Module> modules, int index, Module module) {
        moduleTable.put(module.getModuleId(), module);
        modules.add(module);
        return true;
    }

    public int getGeneration(int id) {
        int generation = getNativeGeneration(id);
        // A native generation of 0 means unknown and is reported as the newest generation.
        if (generation == 0) {
            return getMaxGeneration();
        }

        return generation;
    }

    public int getMaxGeneration() {
        // The cache is -1 until first computed. It ends at 0 when the generation table has no
        // entry from index 1 upward.
        if (generationCache == -1) {
            generationCache = 0;
            GenerationTable table = this.profile.getGenerations();
            for (int i = table.size() - 1; i >= 1; i--) {
                if (table.get(i) != null) {
                    generationCache = i;
                    break;
                }
            }
        }

        return generationCache;
    }

    private int getNativeGeneration(int id) {
        return Natives.getGenerationImpl(this.handle, id);
    }

    public long getRetainedSize(int id) {

        return this.retainedSizes.get(id);
    }

    public long getObjectSize(int id) { return getShallowSize(id); }

    public long computeRetainedSize(int id) { return getRetainedSize(id); }

    public long getShallowSize(int id) {

        return this.shallowSizes.get(id);
    }

    public int getClassId(int typeId) {
        int cachedValue = this.classRefs.getFirst(typeId);

        // Cached class ids are always positive, so 0 means not cached.
        if (cachedValue > 0) {
            return cachedValue;
        }

        int classId = getRef(typeId, 0);
        // An object with no stored class reference is treated as an Object array or a plain
        // Object.
        if (classId == 0) { // no class reference stored
            if (isArray(typeId)) {
                classId = this.arrayClass.resolve();
            } else {
                classId = this.objectClass.resolve();
            }

            Preconditions2.requireNonZero(classId);
        }

        this.classRefs.setFirst(typeId, classId);

        return classId;
    }

    /**
     * Returns the second reference of the object's class, caching it.
     */
    public int getSuperclassId(int typeId) {
        int cachedValue = this.classRefs.getSecond(typeId);

        // A negative cached value means not cached; 0 is a valid cached answer meaning no second
        // reference.
        if (cachedValue >= 0) {
            return cachedValue;
        }

        int id = Preconditions2.requireNonZero(getClassIdOrSelf(typeId));
        int superClassId = getRef(id, 1);
        this.classRefs.setSecond(id, superClassId);
        return superClassId;
    }

    @NotNull
    public Module getModule(int typeId) {
        Module module = this.modules.get(Preconditions2.requireNonZero(this.getClassIdOrSelf(typeId)));

        return Objects2.firstNonNull(module, Module.UNKNOWN_MODULE);
    }

    public int getClassIdOrSelf(int typeId) {
        if (this.isClassObject(typeId)) {
            return typeId;
        }

        return getClassId(typeId);
    }

    @NotNull
    public Module[] getModulesOf(AppDomain classMeta) {
        return Objects2.firstNonNull(this.modulesByDomain.get(classMeta), Module.EMPTY_ARRAY);
    }

    @NotNull
    public AppDomain getDomainOf(Module moduleMeta) {
        AppDomain classMeta = this.domains.get(moduleMeta.getModuleId());

        return Objects2.firstNonNull(classMeta, AppDomain.UNKNOWN_DOMAIN);
    }

    public int getReferenceCount(int typeId) { return getRefCount(typeId); }

    /**
     * Gets the number of references of the given object.
     *
     * @see Natives#getRefCountImpl(long, int)
     */
    public int getRefCount(int typeId) {
        return Natives.getRefCountImpl(this.handle, typeId);
    }

    /**
     * Sets index-th reference of the given object to another value. Ignored for ids beyond the
     * object count.
     *
     * @param obj The object which references to be changed
     * @param value The value to set
     * @param index The index of the reference to set
     * @throws InvalidSnapshotException if a non-positive class reference is set
     */
    public void setRef(int obj, int value, int index) {
        // Ids beyond the object count are ignored silently instead of being rejected.
        if (obj >= this.objectCount) {
            return;
        }

        Preconditions2.requireNonZero(obj);
        Preconditions2.requireNonNegative(index);
        Natives.setRefImpl(this.handle, obj, value, index);

        // Make sure class reference is always non-null
        if (index == 0) {
            if (value <= 0) {
                throw new InvalidSnapshotException(this.file, "invalid class reference " + value);
            }

            this.classRefs.setFirst(obj, value);
        }
    }

    /**
     * Retrieves index-th reference of the given object.
     *
     * @param object The object which reference to retrieve
     * @param index The index of the reference to retrieve
     * @return The reference ID
     * @see Natives#getRefImpl(long, int, int)
     */
    public int getArrayElement(int array, int slot) { return getRef(array, slot); }

    public int getRef(int object, int index) {
        return Natives.getRefImpl(this.handle, object, index);
    }

    public boolean isString(int typeId) {
        return this.getClassId(typeId) == this.stringClass.resolve();
    }

    /**
     * Checks whether the string or char array of the given id has data in the snapshot.
     * <p/>
     * WARNING: A non-zero result does not guarantee that the string is not empty
     */
    public boolean hasContent(int typeId) {
        return this.measureData(typeId, null, null) != 0;
    }

    /**
     * Determines the number of characters of the string of the given id, or -1 if unknown.
     */
    public int getStringLength(int typeId) {
        PortHolder length = new PortHolder();
        if (this.measureData(typeId, length, null) == 0) {
            return -1;
        } else {
            return length.getValue();
        }
    }

    @Nullable2
    public String getStringValue(int id, boolean showFull) { return readString(id, showFull); }

    public String readString(int id, boolean showFull) {
        return this.readStringRange(id, 0, showFull ? Integer.MAX_VALUE : 1024, true);
    }

    /**
     * Same as {@link #readString(int, boolean)}, but requires a non-null result.
     */
    @NotNull
    public String readStringOrEmpty(int id, boolean showFull) {
        return Preconditions2.requireNonNull(this.readString(id, showFull));
    }

    @Nullable2
    public String lookupString(int typeId, long rangeStart, int maxCount, boolean hasFullContent) { return readStringRange(typeId, rangeStart, maxCount, hasFullContent); }

    /**
     * Reads the string data of the given id.
     */
    @Nullable2
    public String readStringRange(int typeId, long rangeStart, int maxCount, final boolean hasFullContent) {
        Preconditions2.checkNonNegative(rangeStart);

        PortHolder length = new PortHolder();
        MutableFlag compact = new MutableFlag();

        long dataOffset = this.measureData(typeId, length, compact);
        if (dataOffset == 0) {
            return null;
        }

        // Restrict desired rangeStart
        int effectiveCount = Utils.minLongInt(length.getValue() - rangeStart, maxCount);

        if (effectiveCount <= 0) {
            return "";
        }

        try {
            synchronized (this) {
                BufferedInput in = this.input;
                byte[] array = this.scratch;
                char[] resultChars;
                // Three dots are appended only when the caller wants them and characters remain
                // after the range.
                boolean hasTrailingDots = hasFullContent && (rangeStart + effectiveCount < length.getValue());
                int resultLength = hasTrailingDots ? effectiveCount + 3 : effectiveCount; // Allocate space for additional "..."

                if (compact.getValue()) {
                    in.seekTo(dataOffset + rangeStart);
                    // A short Latin-1 range is decoded straight from scratch, including the dots,
                    // without an intermediate char array.
                    if ((resultLength <= array.length)) {
                        in.readBytes(array, 0, effectiveCount);

                        if (hasTrailingDots) {
                            array[effectiveCount + 0] = (byte) '.';
                            array[effectiveCount + 1] = (byte) '.';
                            array[effectiveCount + 2] = (byte) '.';
                        }

                        return new String(array, 0, resultLength, Strings.CHARSET);
                    }

                    resultChars = new char[resultLength];
                    for (int i = 0; i < effectiveCount; ) {
                        int currentChunkCount = Math.min(array.length, effectiveCount - i);

                        in.readBytes(array, 0, currentChunkCount);
                        for (int j = 0; j < currentChunkCount; j++) {
                            // Latin-1 bytes are widened with & 0xFF so values 0x80 to 0xFF do not
                            // become negative chars.
                            resultChars[i + j] = (char) (array[j] & 0xFF);
                        }
                        i += currentChunkCount;
                    }

                } else {
                    // Char arrays and pre-coder strings use the file byte order. UTF-16 string
                    // bytes follow the order detected from StringUTF16.
                    ByteOrder stringByteOrder = isArray(typeId) || !this.hasCoderField() ? this.byteOrder : this.detectStringByteOrder();
                    // UTF-16 data takes two bytes per character, so the start offset is doubled.
                    in.seekTo(dataOffset + rangeStart * 2);
                    resultChars = new char[resultLength];
                    for (int i = 0; i < effectiveCount; ) {
                        // At most half the scratch buffer's length in characters is read per pass,
                        // because each takes two bytes.
                        int currentChunkCount = Math.min(array.length / 2, effectiveCount - i);

                        in.readBytes(array, 0, currentChunkCount * 2);
                        if (stringByteOrder == ByteOrder.LITTLE_ENDIAN) {
                            for (int j = 0; j < currentChunkCount; j++) {
                                resultChars[i + j] = (char) (array[j * 2] & 0xFF | (array[j * 2 + 1] << 8));
                            }
                        } else {
                            for (int j = 0; j < currentChunkCount; j++) {
                                resultChars[i + j] = (char) (array[j * 2 + 1] & 0xFF | (array[j * 2] << 8));
                            }
                        }
                        i += currentChunkCount;
                    }
                }

                if (hasTrailingDots) {
                    resultChars[resultChars.length - 1] = '.';
                    resultChars[resultChars.length - 2] = '.';
                    resultChars[resultChars.length - 3] = '.';
                }

                String strResult = new String(resultChars);

                return strResult;
            }
        } catch (Throwable ex) {
            return ERROR_TEXT;
        }
    }

    /**
     * Detects the byte order of UTF-16 string data from the shift constants of
     * {@code java.lang.StringUTF16}, falling back to little endian.
     */
    @NotNull
    private ByteOrder detectStringByteOrder() {
        if (this.stringByteOrder != null) {
            return this.stringByteOrder;
        }

        String utf16Class = "java.lang.StringUTF16";
        int id = this.lookupClassId("java.lang.StringUTF16");
        if (id > 0) {
            ClassMetadata classMetadata = this.requireClassMetadata(id);
            int hiIndex = classMetadata.findStaticField("HI_BYTE_SHIFT");
            int loIndex = classMetadata.findStaticField("LO_BYTE_SHIFT");
            if ((hiIndex >= 0) && (loIndex >= 0)) {
                long hiShift = this.readPrimitiveField(id, hiIndex);
                long loShift = this.readPrimitiveField(id, loIndex);
                // HI_BYTE_SHIFT 8 with LO_BYTE_SHIFT 0 means the high byte comes first, which is
                // big endian; the reverse means little endian.
                if ((hiShift == 8) && (loShift == 0)) {
                    Logger2.info("compact strings: big endian was detected");
                    this.stringByteOrder = ByteOrder.BIG_ENDIAN;
                    return this.stringByteOrder;
                } else if ((hiShift == 0) && (loShift == 8)) {
                    Logger2.info("compact strings: little endian was detected");
                    this.stringByteOrder = ByteOrder.LITTLE_ENDIAN;
                    return this.stringByteOrder;
                } else {
                    Logger2.warn("compact strings: unexpected values " + hiShift + " " + loShift);
                }
            } else {
                Logger2.warn("compact strings: field(s) not found: " + hiIndex + " " + loIndex);
            }
        } else {
            Logger2.warn("compact strings: java.lang.StringUTF16 not found");
        }

        // The result is cached, including the fallback, so detection and its warnings happen only
        // once.
        Logger2.warn("compact strings: fall back to little endian");
        this.stringByteOrder = ByteOrder.LITTLE_ENDIAN;
        return this.stringByteOrder;
    }

    public boolean hasOffsetField() {
        return offsetField >= 0;
    }

    public boolean hasCoderField() {
        return coderField >= 0;
    }

    private long computeOffset(int id) {
        if (!this.hasOffsetField()) {
            return 0;
        }

        // The first read records whether the offset is zero, so later calls for a zero offset skip
        // the file read.
        if (!this.offsetKnown.get(id)) {
            this.offsetKnown.mark(id);
            long offset = this.readPrimitiveField(id, this.offsetField);

            if (offset == 0) {
                this.offsetZero.mark(id);
            }
            return offset;
        } else {
            return this.offsetZero.get(id) ? 0 : this.readPrimitiveField(id, this.offsetField);
        }
    }

    private boolean isLatin1(int id) {
        if (!this.coderKnown.get(id)) {
            // A coder value of 0 is taken as Latin-1. Both the answer and the fact that it is
            // known are cached as marks.
            boolean latin1 = this.readPrimitiveField(id, this.coderField) == 0;

            if (latin1) {
                this.coderLatin1.mark(id);
            }

            this.coderKnown.mark(id);
            return latin1;
        } else {
            return this.coderLatin1.get(id);
        }
    }

    /**
     * Returns the position of the string or char array data, or 0 if there is none.
     */
    public long getDataLength(int id) {
        return measureData(id, null, null);
    }

    /**
     * @param length - receives the number of characters, if not null
     * @param compact - set to true if the data has one byte per character
     * @return the position of the data, or 0 if there is none
     */
    private long measureData(int typeId, @Nullable2 PortHolder length, @Nullable2 MutableFlag compact) {
        int classId = this.getClassId(typeId);

        if (classId == this.stringClass.resolve()) {
            if (this.valueField < 0) {
                return 0;
            }

            // Reference 0 is the class reference, so the field index is shifted by one.
            int dataId = this.getRef(typeId, this.valueField + 1);
            if (dataId == 0) {
                return 0;
            }

            long dataOffset = this.getPrimitiveDataPosition(dataId);

            if (dataOffset == 0) {
                return 0;
            }

            Preconditions2.checkPositive(dataOffset);
            // Without a coder field, a byte array value is taken to mean one byte per character.
            boolean isLatin1 = this.hasCoderField() ? this.isLatin1(typeId) : this.isByteArray(dataId);

            if (length != null) {
                if (this.countField >= 0) {
                    length.setValue((int) this.readPrimitiveField(typeId, this.countField));
                } else {
                    int internalLength = this.getArrayLength(dataId, 0);
                    // Without a count field, a UTF-16 byte array holds two bytes per character, so
                    // its length is halved.
                    length.setValue((!this.hasCoderField() || isLatin1) ? internalLength : internalLength / 2);
                }
            }

            long shift = this.computeOffset(typeId);
            if (isLatin1) {
                if (compact != null) {
                    compact.setValue(true);
                }

                return dataOffset + shift;
            } else {
                // The string offset counts characters, so it is doubled for two-byte data.
                return dataOffset + shift * 2;
            }
        } else if (isCharArray(classId)) {
            long dataOffset = this.getPrimitiveDataPosition(typeId);

            if (dataOffset == 0) {
                return 0;
            }

            Preconditions2.checkPositive(dataOffset);
            if (length != null) {
                length.setValue(this.getArrayLength(typeId, 0));
            }

            return dataOffset;
        }

        return 0;
    }

    /**
     * Determines if the string of the given ID is empty.
     */
    public boolean isEmptyString(int typeId) {
        if (this.getClassId(typeId) != this.stringClass.resolve()) {
            return false;
        }

        if (this.valueField < 0) {
            return false;
        }

        if (this.countField >= 0) {
            int length = (int) this.readPrimitiveField(typeId, this.countField);
            return length == 0;
        } else {
            int dataId = this.getRef(typeId, this.valueField + 1);
            if (dataId == 0) {
                return false;
            }

            return this.getArrayLength(dataId, 0) == 0;
        }
    }

    /**
     * Reads a primitive field of an object or a static field of a class object as {@code long}.
     * Inline values are stored in the data position itself.
     *
     * @param typeId object id
     * @param index field index
     * @return the value; 0 means failure
     */
    public long readPrimitiveField(int typeId, int index) {
        long value = this.getPrimitiveDataPosition(typeId);
        if (value == 0) {
            return 0;
        }

        // A positive position points into the file; a negative one holds the value inline,
        // negated.
        if (value >= 0) {
            int inlineFieldOffset;
            char fieldType;

            if (this.isClassObject(typeId)) {
                ClassMetadata metadata = this.requireClassMetadata(typeId);
                inlineFieldOffset = metadata.getStaticFieldOffset(index);
                fieldType = metadata.getStaticFieldType(index);
            } else {
                ClassMetadata metadata = Preconditions2.requireNonNull(this.getMetadataOf(typeId));
                inlineFieldOffset = metadata.getPrimitiveOffset(index);
                fieldType = metadata.getPrimitiveFieldType(index);
            }

            try {
                synchronized (this) {
                    BufferedInput in = this.input;
                    in.seekTo(value + inlineFieldOffset);
                    return TypeSignatures.readPrimitive(fieldType, in);
                }
            } catch (Throwable ex) {
                return 0;
            }
        }

        // Inline values exist only for instances with a single field at index 0.
        value = -value;

        Preconditions2.requireFalse(this.isClassObject(typeId));
        Preconditions2.requireZero(index);

        ClassMetadata metadata2 = this.getMetadataOf(typeId);
        char fieldType = metadata2.getPrimitiveFieldType(0);
        long inlineFieldValue;

        // Strip extra bits if necessary
        switch (fieldType) {
            case 'B':
                inlineFieldValue = (byte) (value & 0xFF);
                break;
            case 'S':
                inlineFieldValue = (short) (value & 0xFFFF);
                break;
            case 'I':
            case 'F':
                inlineFieldValue = (int) (value & 0xFFFFFFFFL);
                break;
            case 'Z':
                inlineFieldValue = (value & 0xFF) == 0 ? 0 : 1;
                break;
            default:
                inlineFieldValue = value;
                break;
        }

        return inlineFieldValue;
    }

    /**
     * Determines whether the given object has primitive data
     */
    public boolean hasPrimitiveData(int typeId) {

        return this.getPrimitiveDataPosition(typeId) != 0;
    }

    /**
     * Determines the position of the given id's data in the heap storage file
     */
    public long getPrimitiveDataPosition(int typeId) {
        return Natives.getPrimitiveDataPositionImpl(this.handle, typeId);
    }

    /**
     * Passes each element of a primitive array in the given range to the processor. If the
     * snapshot has no data for the array, all elements are passed as {@code 0}.
     *
     * @param typeId the instance type id
     * @param listener the value processor
     * @param start the start index, inclusive
     * @param end the end index, exclusive
     */
    public void processValues(int typeId, ValueProcessor listener, final long start, final long end) {
        Preconditions2.requireTrue(this.isPrimitiveArray(typeId));
        Preconditions2.checkNonNegative(start);
        Preconditions2.requireTrue(start <= end);
        Preconditions2.requireTrue(end <= this.getLength(typeId));

        long position = this.getPrimitiveDataPosition(typeId);
        // With no data in the snapshot, every element in the range is reported as 0.
        if (position == 0) {
            for (long i = start; i < end; i++) {
                listener.processValue(0, i);
            }
            return;
        }

        Preconditions2.checkPositive(position);
        ClassMetadata metadata = this.getMetadataOf(typeId);
        char arrayElementType = metadata.getArrayElementType();

        try {
            synchronized (this) {
                BufferedInput in = this.input;

                // Seeking skips start elements of the element size.
                in.seekTo(position + start * this.typeSignatures.getSizeBySignature(arrayElementType));
                for (long i = start; i < end; i++) {
                    listener.processValue(TypeSignatures.readPrimitive(arrayElementType, in), i);
                }
            }
        } catch (Exception ex) {
        }
    }

    @SneakyThrows
    public void writeArrayTo(int typeId, OutputStream stream) {
        Preconditions2.requireTrue(this.isByteArray(typeId));
        long dataLength = this.getArrayLength(typeId, 0);
        long position = this.getPrimitiveDataPosition(typeId);
        if (position == 0) {
            for (long i = 0; i < dataLength; i++) {
                stream.write(0);
            }
            return;
        }

        Preconditions2.checkPositive(position);
        synchronized (this) {
            byte[] buffer = new byte[4096];
            BufferedInput in = this.input;
            in.seekTo(position);
            for (long i = 0; i < dataLength; ) {
                int curSize = Utils.minIntLong(buffer.length, dataLength - i);
                in.readBytes(buffer, 0, curSize);
                stream.write(buffer, 0, curSize);
                i += curSize;
            }
        }
    }

    /**
     * Reads the primitive data of the object of the given id.
     * <p>
     * For primitive arrays the elements are returned; for other objects the instance data is
     * returned with the bytes outside the primitive fields zeroed. Non-primitive arrays have no
     * data, so {@code null} is returned for them.
     *
     * @param typeId The object id to read data from
     * @param holdReferences whether only the first element is read for marked arrays
     * @return data array, possibly null
     * @see #getPrimitiveDataPosition(int)
     */
    @Nullable2
    public byte[] readData(int typeId, boolean holdReferences) {
        long position = this.getPrimitiveDataPosition(typeId);
        if (position == 0) {
            return null;
        }

        int byteLength;
        ClassMetadata metadata = this.getMetadataOf(typeId);

        if (metadata.hasArrayElementType()) {
            Preconditions2.checkPositive(position);

            long count = this.getLength(typeId);
            // For a marked array with holdReferences set, only the first element is read.
            if ((count > 0) && holdReferences && this.isMarked(typeId)) {
                count = 1;
            }

            char signature = metadata.getArrayElementType();
            byteLength = (int) (count * this.typeSignatures.getSizeBySignature(signature));
        } else if (this.isArray(typeId)) {
            return null;
        } else {
            // Inline instance data is decoded from the negated position instead of being read from
            // the file.
            if (position < 0) {
                return ByteCodec.inlineBytes(-position);
            }

            byteLength = metadata.maxPrimitiveEnd;
        }

        byte[] array = new byte[byteLength];
        try {
            synchronized (this) {
                BufferedInput input = this.input;

                input.seekTo(position);
                input.readBytes(array, 0, byteLength);
            }
        } catch (Throwable e) {
        }
        if (metadata.hasArrayElementType() || (metadata.getInstanceFieldCount() == 0)) {
            return array;
        }

        // Zero out the bytes in front of each field
        int dataSize = metadata.getPrimitiveFieldCount();
        for (int i = 0, last = 0; i < dataSize; i++) {
            char signature = metadata.getPrimitiveFieldType(i);
            int typeSize = this.typeSignatures.getSizeBySignature(signature);
            int offset = metadata.getPrimitiveOffset(i);

            // Only the gaps before each primitive field are cleared, and bytes after the last
            // field stay as read.
            for (int j = last; j < offset; j++) {
                array[j] = 0;
            }

            last = offset + typeSize;
        }

        return array;
    }

    /**
     * Returns the number of zero-filled elements of a primitive array. All elements are
     * considered to be {@code 0} if the snapshot does not contain data.
     */
    long countZeroElements(int id) {
        Preconditions2.requireTrue(this.isPrimitiveArray(id));
        long position = this.getPrimitiveDataPosition(id);

        // With no data in the snapshot, every element counts as zero.
        if (position == 0) { // No snapshot data
            return this.getLength(id);
        }

        // Marked arrays are reported as having no zero elements and are not scanned.
        if (this.isMarked(id)) {
            return 0;
        }

        Preconditions2.checkPositive(position);
        char signature = this.getMetadataOf(id).getArrayElementType();

        try {
            synchronized (this) {
                BufferedInput in = this.input;

                in.seekTo(position);

                int typeSize = this.typeSignatures.getSizeBySignature(signature);
                long totalSize = this.getLength(id) * typeSize;
                long result = 0;
                for (long i = 0; i < totalSize; ) {
                    byte[] chunk = this.chunk;
                    int size = Utils.minLongInt(totalSize - i, chunk.length);

                    in.readBytes(chunk, 0, size);

                    // Each chunk holds whole elements, because the chunk size is a multiple of 1,
                    // 2, 4 or 8.
                    int count = size / typeSize;
                    elements:
                    for (int j = 0; j < count; j++) {
                        for (int k = 0; k < typeSize; k++) {
                            if (chunk[j * typeSize + k] != 0) {
                                continue elements;
                            }
                        }

                        result++;
                    }

                    i += size;
                }

                return result;
            }
        } catch (Throwable ex) {
            return 0;
        }
    }

    /**
     * Determines if the object is marked.
     */
    public boolean isMarked(int typeId) {
        return this.marker.get(typeId);
    }

    public int getPointerSize() {
        return this.getOopsMode() == OopsMode._64_BIT_FULL ? 8 : 4;
    }

    @NotNull
    public OopsMode getOopsMode() {

        if (this.oopsMode == null) {

            try {
                this.oopsMode = this.detectOopsMode();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return this.oopsMode;
    }

    /**
     * Determines whether compressed oops are used, from the shallow size of the first array
     * with at least 10 references.
     */
    @NotNull
    @SneakyThrows
    public OopsMode detectOopsMode() {
        int id, length;

        search:
        {
            for (id = 1; id < this.objectCount; id++) {
                if (this.isArray(id)) {
                    length = this.getRefCount(id);
                    if (length >= 10) {
                        break search;
                    }
                }
            }

            // If no array has 10 references, the mode cannot be detected, and the configured
            // property appears in the error.
            String optionValue = this.profile.getProperties().getProperty(SystemProperties.COMPRESSED_OOPS_KEY);
            throw new Exception("Cannot detect whether compressed oops are used: " + Strings.quote(optionValue));
        }

        OopsMode mode;

        // At least 8 bytes per reference, for example 96 bytes for 10 references, means full
        // pointers; less means compressed ones.
        if (this.getShallowSize(id) / length >= 8) {
            mode = OopsMode._64_BIT_FULL;
        } else {
            mode = OopsMode._64_BIT_COMPRESSED;
        }

        return mode;
    }

    /**
     * Converts the class list to an array, checking that each entry's ordinal is its index.
     *
     * @see ClassName#getOrdinal()
     */
    @NotNull
    private static ClassName[] toClassArray(@NotNull ArrayList<ClassName> classList) {
        ClassName[] classes = classList.toArray(ClassName.EMPTY_ARRAY);

        for (int i = 0; i < classes.length; i++) {
            ClassName classEntry = classes[i];
            Preconditions2.requireEqual(classEntry.getOrdinal(), i);
        }

        return classes;
    }

    /**
     * Gets all classes, indexed by ordinal
     */
    @NotNull
    public ClassName[] getClasses() {
        return this.classList;
    }

    @NotNull
    public HashSet<ClassName> buildHierarchy(@NotNull MemPartMarker marks) { return classesOf(marks); }

    public HashSet<ClassName> classesOf(@NotNull MemPartMarker marks) {
        try (MemPartMarker classIds = this.classIdsOf(marks)) {
            HashSet<ClassName> classes = new HashSet<>(classIds.getCardinality());
            BitIterator it = classIds.iterator();
            while (it.hasNext()) {
                ClassMetadata mb = this.requireClassMetadata(it.next());
                classes.add(mb.getClassEntry());
            }

            return classes;
        }
    }

    public ProfileData getProfileData() { return getProfile(); }

    /**
     * Returns the profile data associated with this snapshot
     */
    @NotNull
    public ProfileData getProfile() {
        return this.profile;
    }

    @NotNull
    public ColumnCache getBuffers() { return getColumnCache(); }

    public ColumnCache getColumnCache() {
        return this.columnCache;
    }

    public TypeSignatures getTypeSizes() { return getTypeSignatures(); }

    @NotNull
    public TypeSignatures getTypeSignatures() {
        return this.typeSignatures;
    }

    public boolean hasGenerations() {
        return this.getMaxGeneration() > 0;
    }

    /**
     * Returns a filter for JDK references
     */
    @NotNull
    public synchronized JdkReferenceFilter getJdkFilter() {
        if (this.jdkFilter == null) {
            this.jdkFilter = new JdkReferenceFilter(this);
        }

        return this.jdkFilter;
    }

    @NotNull
    public synchronized BundleLoaderInspector getLoaderInspector() {
        if (this.loaderInspector == null) {
            this.loaderInspector = new BundleLoaderInspector(this);
        }

        return this.loaderInspector;
    }

    @NotNull
    public BundleLoaderInspector bundleInspector() { return getLoaderInspector(); }

    @NotNull
    public BundleLoaderInspector getBundleInspector() { return getLoaderInspector(); }

    public synchronized int getInboundCount(int id) {
        if (this.inboundCounter == null) {
            this.inboundCounter = new InboundCounter(this);
        }

        return this.inboundCounter.inboundCounts[id];
    }

    public long getObjectAge(int typeId) {
        long allocatorTimestamp = this.getAllocatorTimestamp(typeId);
        if (allocatorTimestamp <= 0) {
            return 0;
        }

        return this.profile.getSnapshotTime() - allocatorTimestamp;
    }

    @NotNull
    public AgeRange getAgeRange(int objectId) {
        return AgeRange.ofAge(this.getObjectAge(objectId));
    }

    public int getMapEntryClass() { return getHashMapEntryClass(); }

    public int getMapNodeClass() { return getHashtableEntryClass(); }

    public int getLinkedEntryClass() { return getLinkedListEntryClass(); }

    public int getHashMapEntryClass() {
        int entryClassId = this.lookupClassId("java.util.HashMap$Entry");
        if (entryClassId != 0) {
            return entryClassId;
        }

        int nodeClassId = this.lookupClassId("java.util.HashMap$Node");
        if (nodeClassId != 0) {
            return nodeClassId;
        }

        return this.lookupClassId("java.util.HashMap$HashMapEntry");
    }

    public int getLinkedListEntryClass() {
        int entryClassId = this.lookupClassId("java.util.LinkedList$Entry");
        if (entryClassId != 0) {
            return entryClassId;
        }

        int nodeClassId = this.lookupClassId("java.util.LinkedList$Node");
        if (nodeClassId != 0) {
            return nodeClassId;
        }

        return this.lookupClassId("java.util.LinkedList$Link");
    }

    public int getHashtableEntryClass() {
        int hashtableEntryId = this.lookupClassId("java.util.Hashtable$Entry");
        if (hashtableEntryId != 0) {
            return hashtableEntryId;
        }

        return this.lookupClassId("java.util.Hashtable$HashtableEntry");
    }

    @NotNull
    public ObjectReachabilityGroup viewOf(@NotNull MemPartMarker marks1) {
        if (marks1.isFull()) {
            return this.viewCache.getObjectGroup1();
        } else if (marks1.isRoot()) {
            return this.viewCache.getObjectGroup2();
        } else {
            return new ObjectReachabilityGroup(marks1);
        }
    }

    @Nullable2
    public HierarchyIndex findHierarchyIndex(@NotNull MemPartMarker marks) { return hierarchyOf(marks); }

    /**
     * Returns the class hierarchy index of the given marks.
     *
     * @param marks1 the instances to create an index for
     * @return the index, or {@code null} if not cached
     */
    @Nullable2
    public HierarchyIndex hierarchyOf(@NotNull MemPartMarker marks1) {
        if (marks1.isFull()) {
            if (this.allHierarchy == null) {
                this.allHierarchy = new HierarchyIndex(Arrays.asList(this.classList));
            }
            return this.allHierarchy;
        }

        if (marks1.isRoot()) {
            if (this.markedHierarchy == null) {
                this.markedHierarchy = new HierarchyIndex(this.classesOf(marks1));
            }
            return this.markedHierarchy;
        }

        return null;
    }

    @NotNull
    public ArrayReachabilityGroup outlineOf(MemPartMarker marks1) {
        if (marks1.isFull()) {
            return this.viewCache.getArrayGroup1();
        } else if (marks1.isRoot()) {
            return this.viewCache.getArrayGroup2();
        } else {
            return new ArrayReachabilityGroup(marks1);
        }
    }

    @NotNull
    public ClassReachabilityGroup treeOf(MemPartMarker marks1) {
        if (marks1.isFull()) {
            return this.viewCache.getClassGroup1();
        } else if (marks1.isRoot()) {
            return this.viewCache.getClassGroup2();
        } else {
            return new ClassReachabilityGroup(marks1);
        }
    }

    private void unmarkReferences(@NotNull MemPartMarker flagger) {
        BitIterator it = this.getReachable().iterator();
        while (it.hasNext()) {
            int i = it.next();
            for (int j = 0, n = this.getRefCount(i); j < n; j++) {
                int ref = this.getRef(i, j);
                if (ref != 0) {
                    flagger.unmark(ref);
                }
            }
        }
    }

    public HeapReference[] getGcRoots() { return getRoots(); }

    /**
     * Returns all GC roots
     *
     * @return the array of roots
     */
    @NotNull
    public HeapReference[] getRoots() {
        return this.roots;
    }

    /**
     * Returns the reference filter
     */
    @NotNull
    public ReferenceFilter getReferenceFilter() {
        if (this.referenceFilter == null) {
            this.referenceFilter = new ReferenceFilter(this.getSelectedIds(), HeapGraph.of(this));
        }

        return this.referenceFilter;
    }

    @NotNull
    public ReachabilityLevel getReachability(int id) { return getReachabilityLevel(id); }

    public ReachabilityLevel getReachabilityLevel(int id) {
        Preconditions2.requirePositive(id);

        if (!reachable.get(id)) {
            return ReachabilityLevel.UNREACHABLE;
        } else if (strongMarks.get(id)) {
            return ReachabilityLevel.STRONG;
        } else if (this.finalizerMarks.get(id)) {
            return ReachabilityLevel.FINALIZER;
        } else {
            return ReachabilityLevel.WEAK_OR_SOFT;
        }
    }

    @NotNull
    public MemPartMarker markersFor(@NotNull ReachabilityLevel reachability) {
        if (reachability.equals(ReachabilityLevel.UNREACHABLE)) {
            return this.newUnreachableMarker();
        } else if (reachability.equals(ReachabilityLevel.STRONG)) {
            return this.strongMarks.copy();
        } else {
            MemPartMarker marks1 = this.newMarker();
            int maxTypeId = this.getAllMarks().getCapacity();
            // Start at 1 to skip the null id
            for (int i = 1; i < maxTypeId; i++) {
                if (this.getReachabilityLevel(i) == reachability) {
                    marks1.mark(i);
                }
            }

            return marks1;
        }
    }

    @NotNull
    public MemPartMarker getRootMarker() { return getStrongMarks(); }

    @NotNull
    public MemPartMarker getStrongMarks() {
        return this.strongMarks;
    }

    @NotNull
    public MemPartMarker getFinalizerMarks() {
        return this.finalizerMarks;
    }

    private MemPartMarker computeStrongMarks(@NotNull ReferenceFilter refFilters, boolean softOverPendingRef) {
        MemPartMarker strongMarks = this.newMarker();

        try (MemPartMarker rootIds = this.newMarker()) {
            // Fill the buffer with root ids
            rootIds.markAll(this.getRootIds());

            // Call native side
            Natives.fStrong(this.handle, rootIds.getWords(), strongMarks.getWords(), refFilters.collectReferences(softOverPendingRef), refFilters.referentField, refFilters.nextField);
            strongMarks.validate();
            return strongMarks;
        }
    }

    @NotNull
    private MemPartMarker computeFinalizerMarks(@NotNull ReferenceFilter refFilters) {
        // With thread id mapping present, finalizer reachability is not computed, so the result is
        // empty.
        if (this.threadIds != null) {
            return this.newMarker();
        }

        // If there are finalizer instances, descend from what they reference, skipping the
        // filtered edges
        int finalizerId;
        if ((finalizerId = this.lookupClassId("java.lang.ref.Finalizer")) != 0) {
            MemPartMarker finalizers = InstanceSelector.selectInstances(this.reachable, false, finalizerId);
            MemPartMarker strongStartIndices = this.newMarker();

            BitIterator it = finalizers.iterator();
            while (it.hasNext()) {
                int index = it.next();
                for (int j = 0, n = this.getRefCount(index); j < n; j++) {
                    // Only edges the filter does not keep are followed from finalizers, seeding
                    // the walk with their referents.
                    if (!refFilters.isKeptEdge(index, j)) {
                        int ref = this.getRef(index, j);
                        if (ref != 0) {
                            strongStartIndices.mark(ref);
                        }
                    }
                }
            }
            // Controls whether soft references over pending ones count as strong
            final boolean softOverPendingRef = SystemProperties.getBoolean("yk.soft_over_pending", true);
            MemPartMarker finalizerMarks = this.newMarker();

            // Call native side
            Natives.fStrong(this.handle, strongStartIndices.getWords(), finalizerMarks.getWords(), refFilters.collectReferences(softOverPendingRef), refFilters.referentField,
                    refFilters.nextField);

            // Sanity check
            finalizerMarks.validate();

            // The Finalizer objects themselves count as finalizer-reachable.
            finalizerMarks.union(finalizers);

            // Now subtract the strongly reachable objects
            if (softOverPendingRef) {
                finalizerMarks.subtract(this.computeStrongMarks(refFilters, true));
            } else {
                finalizerMarks.subtract(this.strongMarks);
            }

            return finalizerMarks;
        } else if (this.profile.hasObjectIds()) {
            return this.newMarker();
        } else {
            Logger2.info("FRM: trying special roots");

            // Without Finalizer instances or object ids, objects held only by the JVM and
            // referenced by nothing stand in for finalizer holders.
            MemPartMarker suspicious = this.newMarker();

            // Step 1: Collect the roots held by the JVM
            for (HeapReference ref : this.getRoots()) {
                if (ref.rootType == GcRootType.HELD_BY_JVM) {
                    suspicious.mark(ref.typeId);
                }
            }

            // Step 2: Subtract the objects which are also other roots
            for (HeapReference ref : this.getRoots()) {
                if (ref.rootType != GcRootType.HELD_BY_JVM) {
                    suspicious.unmark(ref.typeId);
                }
            }

            // Step 3: Subtract the referenced ones
            Logger2.info("FRM: OTHER: " + suspicious.getCardinality());
            this.unmarkReferences(suspicious);
            Logger2.info("FRM: OTHER w/o incoming refs: " + suspicious.getCardinality());

            // Step 4: Add what they retain
            MemPartMarker holders = this.sizeCalculator.copySelection(suspicious);

            Logger2.info("FRM: with retained: " + holders.getCardinality());
            // This mutates the strong marks computed earlier, so objects retained by those holders
            // leave the strong set.
            this.strongMarks.subtract(holders);

            // Drop the roots which are among the holders
            Logger2.info("FRM: old roots: " + this.roots.length);

            List<HeapReference> filteredRoots = new ArrayList<>();
            for (HeapReference ref : this.roots) {
                int id = ref.typeId;
                if (holders.get(id)) {
                    // Roots inside the holders lose their flags and are removed from roots, but
                    // rootIds keeps them.
                    this.rootFlags.put(id, (byte) 0);
                } else {
                    filteredRoots.add(ref);
                }
            }

            this.roots = filteredRoots.toArray(new HeapReference[0]);
            Logger2.info("FRM: new roots: " + this.roots.length);

            return holders;
        }
    }

    public int[] getSelectedIds() {
        return this.selectedIds;
    }

    public int[] getClassIds() { return getSelectedIds(); }

    public int[] getClassIndices() { return getSelectedIds(); }


    /**
     * Returns the set of class ids of the given marks (a class object is an instance of
     * java.lang.Class, as the class views group it).
     *
     * @param marks1 the marks
     * @return the set
     */
    @NotNull
    public MemPartMarker classIdsOf(@NotNull MemPartMarker marks1) {
        MemPartMarker set = this.newMarker();
        BitIterator i = marks1.iterator();

        while (i.hasNext()) {
            set.mark(this.getClassId(i.next()));
        }

        return set;
    }


    public MemPartMarker getReachable() {
        return this.reachable;
    }

    @NotNull
    public MemPartMarker getObjectIds() { return getAllMarks(); }

    @NotNull
    public MemPartMarker getObjectMarker() { return getAllMarks(); }

    @NotNull
    public MemPartMarker getAllMarks() {
        return this.allMarks;
    }

    @NotNull
    public MemPartMarker getAllObjects() { return getAllMarks(); }

    public MemPartMarker getFullMarker() { return getAllMarks(); }

    /**
     * Whether the object is a class object: DuplicateFinder never compares those, and reads the outer-this fields
     * ("this$0") of the class's instances from it, keyed by the class id.
     */
    public boolean isInnerInstance(int id) { return isClassObject(id); }

    public int getSuperClassId(int classId) { return getSuperId(classId); }

    public int getObjectClassId(int objectId) { return getClassId(objectId); }

    /**
     * The storage position of a string's value data (its first referenced primitive array), 0 when
     * it has none: strings read in this order are read front to back.
     */
    public long getStringKey(int stringId) {
        int fieldCount = getFieldCount(stringId);
        for (int field = 1; field < fieldCount; field++) {
            int valueId = getReference(stringId, field);
            if (valueId != 0 && isPrimitiveArray(valueId)) {
                return getPrimitiveDataPosition(valueId);
            }
        }
        return 0;
    }

    /** The sizes of object sets (getSize = their summed shallow size). */
    @NotNull
    public SizeCalculator getSizeInfo() { return getSizeCalculator(); }

    /** The class id a selected row's index stands for: a class object is itself, any other object its class. */
    public int nodeFor(int index) { return isClassObject(index) ? index : getClassId(index); }

    /** Every class that implements java.io.Serializable (the JDK reference filter's set). */
    @NotNull
    public MemPartMarker getSerializableClasses() { return getJdkFilter().getSerializableSet(); }

    /** The objects whose classes a class-hierarchy tab shows: all objects of the heap, as the inspection names no subset. */
    @NotNull
    public MemPartMarker getClassHierarchy() { return getAllObjects(); }

    @NotNull
    public MemPartMarker allObjects() { return getAllMarks(); }

    @NotNull
    public MemPartMarker getStrongReachable() { return getStrongMarks(); }

    @NotNull
    public SizeCalculator getSizeCalculator() {
        return this.sizeCalculator;
    }

    @NotNull
    public SizeCalculator sizeCalculator() { return getSizeCalculator(); }

    /**
     * Returns the sorted ids of the GC root instances.
     */
    public int[] getRootIds() {
        return this.rootIds;
    }

    public int getGcRootFlags(int typeId, boolean fake) {
        int flag = this.rootFlags.get(typeId) & 0xFF;
        // With fake set and local roots enabled, the local root bits are hidden, because those
        // roots were turned into thread references.
        if (this.localRootsEnabled && fake) {
            return flag & ~GcRootType.LOCAL_FLAGS_MASK;
        } else {
            return flag;
        }
    }

    /**
     * Returns a user identifier of the given object.
     *
     * @param typeId the instance type id
     * @return the identifier as string
     */
    public String describeId(int typeId) {
        // Thread-mapped snapshots are identified by thread id, others by object id in hex when
        // known, or else by internal index.
        if (this.threadIds != null) {
            return '#' + String.valueOf(this.threadIds.threadIdOf(typeId));
        }

        if (!this.hasOids()) {
            return '#' + String.valueOf(typeId);
        }

        long oid = this.getOid(typeId);
        if (oid == 0) {
            return '#' + String.valueOf(typeId);
        }
        return "0x" + Strings.toHex(oid);
    }

    public long getOid(int typeId) {
        return Natives.getOIDImpl(this.handle, typeId);
    }

    public boolean hasOids() {
        return this.profile.hasObjectIds();
    }

    private final class LazyClassId {
        public LazyClassId(String className) {
            this.className = className;
            this.classId = -1;
        }

        public int resolve() {
            // -1 means not resolved yet; findClassId throws if the class is missing, so the
            // failure repeats on every call.
            if (this.classId == -1) {
                this.classId = findClassId(this.className);
            }
            return this.classId;
        }

        private final String className;
        private int classId;
    }

    public static class IdRegistry<G extends Reachable> {
        private final ObjectIntMap<G> ids = new ObjectIntMap<G>();
        private int nextId;

        /**
         * Ids start at 0 and are given out in order of first request; the same object always gets
         * the same id.
         */
        public synchronized int idOf(@NotNull G object) {
            if (!this.ids.containsKey(object)) {
                int next = nextId++;
                this.ids.put(object, next);
                return next;
            }

            return this.ids.get(object);
        }
    }

}
