/*
 * Loads an HPROF heap snapshot, in the vanilla format or the extended format, into a HeapGraph and
 * then a HeapMemory, reading the file in two sequential passes. The constructor drives the whole
 * load: it validates the header, runs pass 1 so every sub-record handler's readPass1 can register
 * object ids in a Pass1Index and detect id width, compressed references and record order, then
 * runs pass 2, where each handler's readPass2 fills the graph and the RecordTables with names,
 * classes, frames, traces and roots. Class layouts collect in the classes map and are finished by
 * flushDeferred before instances are emitted. After pass 2 it corrects object sizes, patches the
 * heap, adds roots, builds the HeapMemory and links references. Flags such as idIs64Bit,
 * compressedRefs, androidOrder and postProcessed are shared by the loader and its inner handlers,
 * so the passes must run in order on the thread that created the loader.
 */
package com.alvero.g.d.patch;

import app.hash.LongIntMap;
import app.hash.LongObjectMap;
import app.hash.ObjectIntMap;

import app.hash.IntCollection;
import app.hash.IntIntProcedure;
import app.hash.IntList;
import app.hash.IntLongMap;
import app.hash.IntObjectMap;
import app.hash.IntProcedure;
import app.hash.LongArray;
import collections.primitive.AbstractTranslatableIdMap;
import com.alvero.AppDirs;
import com.alvero.CpuTime;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.func.ObjectProcedure;
import com.alvero.protocol.generated.ClassInterfacesProto;
import com.alvero.protocol.generated.ClrAppDomainProto;
import com.alvero.protocol.generated.ClrModuleProto;
import com.alvero.protocol.generated.ConstantPoolRefsProto;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.EventTablesRecordProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.protocol.generated.ThreadFrameTableProto;
import com.alvero.protocol.generated.YTagRecordProto;
import com.alvero.snapshot.BoundedInput;
import com.alvero.snapshot.Bytes;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.CpuData;
import com.alvero.snapshot.ExtendedTagReader;
import com.alvero.snapshot.FrameFactory;
import com.alvero.snapshot.FrameTree;
import com.alvero.snapshot.LoadOptions;
import com.alvero.snapshot.MessageLog;
import com.alvero.snapshot.MethodEntry;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProtoUtil;
import com.alvero.graph.SnapshotFiles;
import com.alvero.snapshot.SnapshotLoadException;
import com.alvero.snapshot.SnapshotReader;
import com.alvero.snapshot.TagReader;
import com.alvero.snapshot.ThreadEntry;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadNames;
import com.alvero.snapshot.ThreadTable;
import com.alvero.snapshot.TimeTable;
import com.alvero.snapshot.heap.AppDomain;
import com.alvero.appcontext.ClassModel;
import com.alvero.snapshot.heap.ClrModule;
import com.alvero.appcontext.DumpFormat;
import com.alvero.appcontext.HeapGraph;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.heap.HeapRecordInfo;
import com.alvero.snapshot.heap.PointerFormat;
import com.alvero.snapshot.heap.RootEntry;
import com.alvero.snapshot.heap.RootKind;
import com.alvero.snapshot.heap.TypeSizes;
import com.alvero.snapshot.progress.ProgressNotifier;
import com.alvero.symbols.ClassName;
import com.alvero.symbols.FieldName;
import com.alvero.symbols.SymbolTable;
import com.alvero.ui.Session;
import com.alvero.ui.text.Hex;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.BooleanResult;
import com.alvero.util.ConfigKey;
import com.alvero.util.Hasher;
import com.alvero.util.IdeConnectionException;
import com.alvero.util.MathUtil;
import com.alvero.util.NegativeValueException;
import com.alvero.util.NumberParser;
import com.alvero.laf.metal.ProgressListener;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One instance performs one load: the constructor does all the work and getMemPart hands out the
 * result. The inner handler classes are non-static so they can read and update the loader's flags
 * and tables directly.
 */
public final class HprofSnapshotLoader {
    private static final int ZERO_VALUE = 0;

    /**
     * Its superclass receives a flag that is true only for vanilla dumps with 64-bit ids; that
     * flag is read when the detector is constructed, so idIs64Bit must already be set. When
     * compressed references are found, compressedRefs changes pointerSizeBytes, fieldTypeSize and
     * the vanilla array size formulas.
     */
    class CompressedRefsDetector extends CompressedRefsTracker {

        public CompressedRefsDetector() {
            super(vanillaHprof && idIs64Bit);
        }

        @Override
        protected void onCompressedRefsFound() {
            Log.info("Compressed references found");
            compressedRefs = true;
        }
    }

    /**
     * Receives the warnings and errors about malformed records that are reported to the user;
     * routine diagnostics go to Log instead.
     */
    @NotNull
    final MessageLog reporter;

    /**
     * Maps the string ids defined by UTF8 name records (top-level tag 1) to their text, so class,
     * method and field names can be resolved later in pass 2.
     */
    private static final class NameTable {
        private final LongObjectMap<String> names = new LongObjectMap<String>();

        void put(long nid, String name) {
            names.a(nid, name);
        }

        @NotNull
        String lookup(long nid, @NotNull String defaultValue) {
            // When no name was recorded for the id, the caller's default is returned through
            // NumberParser.orDefault.
            return NumberParser.orDefault(names.get(nid), defaultValue);
        }
    }

    /**
     * Layout of one class taken from its class dump. setFields stores the class's own fields;
     * build3 then merges the superclass lists in front of them and computes the instance size and
     * the reference field count that instance dumping and the deferred class definitions read.
     */
    public final class ClassInfo {
        final String className;
        /**
         * This list and the three lists below it cover all fields, superclass entries first and
         * own entries last. Only build3 fills them, so they stay empty until it has run.
         */
        final LongArray instanceFieldNames = new LongArray();

        /**
         * Offsets taken from the class dump; vanilla dumps carry none, so there every entry is 0.
         */
        final IntList fieldOffsets = new IntList();
        final IntList fieldTypes = new IntList();
        /**
         * Byte position of each field inside an instance's data. Own fields start at 0 and
         * inherited fields are shifted past the own field bytes.
         */
        final IntList fieldIndices = new IntList();

        private LongArray ownNames;
        private IntList ownValues;
        private IntList ownTypes;
        private IntList ownIndices;
        /**
         * Class id of the superclass, or 0 when there is none; build3 resolves it through the
         * classes map.
         */
        long superId;

        /**
         * Estimated in-memory size, computed by build3 from the header size plus field sizes and
         * aligned to 8.
         */
        private long instanceSize;
        /**
         * Number of reference fields (type 2) across the merged list, inherited fields included;
         * it sets the number of reference slots each instance gets.
         */
        int referenceFieldCount;
        /**
         * Gap bytes (0 or 4) that build3 leaves at the end of the layout; a subclass starts its
         * packing with this as slack.
         */
        int headerSize;

        /**
         * Guards against doing the merge twice, because each subclass calls build3 on its
         * superclass and flushDeferred also calls it on every class.
         */
        private boolean built;

        private int ownFieldBytes;

        /**
         * The name is passed through ClassNames.normalize before it is stored, and that form
         * appears in warnings and in fake-class handling.
         */
        ClassInfo(@NotNull String className) {
            this.className = ClassNames.normalize(className);
        }

        /**
         * The names and types must have the same length, or Checks fails. Own field byte positions
         * are prefix sums of typeSize, which uses the id width in the file for references. For
         * example, types whose sizes are 4, 8 and 4 give positions 0, 4 and 12 and an
         * ownFieldBytes of 16.
         */
        void setFields(@NotNull LongArray fieldNames, @NotNull IntList fieldValues, @NotNull IntList fieldTypes, long superId) {
            Checks.checkEqual(fieldNames.size(), fieldTypes.size());
            this.superId = superId;

            ownNames = fieldNames;
            ownValues = fieldValues;
            ownTypes = fieldTypes;

            ownIndices = new IntList(ownTypes.size());
            int offset = 0;
            for (int i = 0; i < ownTypes.size(); i++) {
                ownIndices.add(offset);
                offset += typeSize(ownTypes.get(i));
            }
            ownFieldBytes = offset;
        }

        /**
         * Recurses up the superclass chain once per level. A superclass id missing from the
         * classes map is treated as a corrupt snapshot. After this returns, the merged lists,
         * instanceSize, headerSize and referenceFieldCount are final.
         */
        void build3() {
            if (built) {
                return;
            }
            built = true;

            int slack;
            // With a superclass, its lists come first and its size and leftover gap become this
            // class's starting point. Its byte positions move past this class's own bytes, because
            // own field data comes first in the instance data.
            if (superId != 0) {
                ClassInfo superInfo = classes.get(superId);
                if (superInfo == null) {
                    throw snapshotCorruptError();
                }
                superInfo.build3();
                instanceFieldNames.appendAll(superInfo.instanceFieldNames);
                fieldOffsets.addAll(superInfo.fieldOffsets);
                fieldTypes.addAll(superInfo.fieldTypes);
                instanceSize = superInfo.instanceSize;
                slack = superInfo.headerSize;
                for (int i = 0; i < superInfo.fieldIndices.size(); i++) {
                    // Example: when the own fields take 12 bytes, an inherited field at position 0
                    // is placed at position 12.
                    fieldIndices.add(ownFieldBytes + superInfo.fieldIndices.get(i));
                }
            } else {
                // A root class starts from the object header size alone, with no slack to fill.
                instanceSize = pointerSizeBytes();
                slack = 0;
            }

            // Any of the own lists is null only when setFields never ran for this class, such as a
            // fake class created for an unknown class id. The class then gets shared empty lists
            // and contributes no own fields.
            if (ownNames == null) {
                Log.warn("missing oif-n for " + className);
                ownNames = LongArray.dls;
            } else {
                instanceFieldNames.appendAll(ownNames);
            }

            if (ownValues == null) {
                Log.warn("missing oif-m for " + className);
                ownValues = IntList.dkJ;
            } else {
                fieldOffsets.addAll(ownValues);
            }

            if (ownTypes == null) {
                Log.warn("missing oif-t for " + className);
                ownTypes = IntList.dkJ;
            } else {
                fieldTypes.addAll(ownTypes);
            }

            if (ownIndices == null) {
                Log.warn("missing oif-o for " + className);
                ownIndices = IntList.dkJ;
            } else {
                fieldIndices.addAll(ownIndices);
            }

            // Counts type 2 entries over the merged list, so inherited reference fields are
            // counted as well.
            fieldTypes.forEach((IntProcedure) type -> {
                if (type == 2) {
                    ++referenceFieldCount;
                }
                return true;
            });

            // fields that fit into the space left by the superclass layout do not grow the instance
            for (int i = ownTypes.size() - 1; i >= 0; --i) {
                // Uses fieldTypeSize, not typeSize, so a reference counts as 4 bytes whenever ids
                // are 32-bit or references are compressed. Example: with slack 4, an own 4-byte
                // field fits, slack drops to 0 and the size does not grow; an 8-byte field after
                // it adds 8. With full 64-bit references, every field adds its size.
                int ts = fieldTypeSize(ownTypes.get(i));
                if (idIs64Bit && !compressedRefs || ts > slack) {
                    instanceSize += ts;
                } else {
                    slack -= ts;
                }
            }

            // A class with own fields records a 4-byte gap when aligning the size would leave at
            // least 4 bytes free; for example, size 20 aligns to 24 and leaves headerSize 4. A
            // class without own fields passes its remaining slack on unchanged.
            if (!ownTypes.isEmpty()) {
                if (MathUtil.align8(instanceSize) - instanceSize >= 4) {
                    headerSize = 4;
                }
            } else {
                headerSize = slack;
            }

            // With compressed references, an object that holds only the 12-byte header is sized 16
            // with a 4-byte gap; any other size is rounded up to a multiple of 8.
            if (compressedRefs && instanceSize == pointerSizeBytes()) {
                instanceSize = 16;
                headerSize = 4;
            } else {
                instanceSize = MathUtil.align8(instanceSize);
            }
        }
    }

    /**
     * Tables filled during pass 2 and read after it, when threads, CPU times and thread roots are
     * built.
     */
    private static final class RecordTables {
        /**
         * Maps a stack frame id to its interned method index and line number, from top-level tag 4
         * records.
         */
        @NotNull
        final LongObjectMap<FrameInfo> stackFrames = new LongObjectMap<FrameInfo>();

        /**
         * stackTraces is keyed by thread serial and holds traces whose thread serial is not 0;
         * threadFrames is keyed by trace serial and holds traces whose thread serial is 0, which
         * the CPU sample counts refer to.
         */
        @NotNull final IntObjectMap<long[]> stackTraces = new IntObjectMap<long[]>();
        /**
         * Maps a thread index to the node index of the thread's object. In vanilla dumps, entries
         * whose object is not a java.lang.Thread are removed before the HeapMemory is built.
         */
        @NotNull final AbstractTranslatableIdMap rootIds = new AbstractTranslatableIdMap();
        @NotNull final IntObjectMap<long[]> threadFrames = new IntObjectMap<long[]>();

        /**
         * Sample counts from CPU sample records, keyed by trace serial; used only when no heap is
         * patched.
         */
        @NotNull final AbstractTranslatableIdMap cpuSampleCounts = new AbstractTranslatableIdMap();
    }

    /**
     * Filled by UTF8 name records, which must come before the records whose names they supply.
     */
    @NotNull private final NameTable names = new NameTable();
    /**
     * Keyed by class object id; readLoadClass creates entries and the class dump handler creates
     * fake ones for unknown ids.
     */
    @NotNull private final LongObjectMap<ClassInfo> classes = new LongObjectMap<ClassInfo>();
    /**
     * Maps a class serial from a load-class record to the class object id, so stack frame records
     * can find their class.
     */
    @NotNull private final IntLongMap classIds = new IntLongMap();

    @NotNull final ClassSet database;
    @NotNull private final File file;
    @NotNull private final TagReader tagReader;

    @NotNull final ProgressNotifier progressNotifier;

    @NotNull final TypeSizes typeSizes;

    /**
     * Set in pass 1 when an instance dump appears before a class dump. It moves the flushing of
     * class layouts to the end of pass 2 and makes instance data be copied instead of read from a
     * shared buffer.
     */
    private boolean androidOrder;
    /**
     * Set from the header id size (8 gives true), either in pass 1 or from the snapshot header
     * when pass 1 is skipped; it selects 4- or 8-byte id reads.
     */
    private boolean idIs64Bit;
    /**
     * Set only by CompressedRefsDetector during pass 1; the constructor checks that it is never
     * set without 64-bit ids.
     */
    private boolean compressedRefs;
    /**
     * Written only by pass 1; runPass2 keeps its own local flag of the same name.
     */
    private boolean heapDumpSeen;

    /**
     * Reused buffer for UTF8 names; readUtf8Name replaces it with a larger one when a name needs
     * more room.
     */
    private byte[] readBuffer;
    /**
     * Starts as the file length and is lowered to the current position when pass 1 finds the file
     * cut short, so pass 2 stops at the same point.
     */
    private long fileEnd;

    /**
     * Indexed by sub-tag byte; an unset slot makes either pass stop with an "unexpected subTag"
     * error.
     */
    private final SubTagHandler[] tagHandlers;
    /**
     * A HashSet, so entries that are equal are stored only once; roots come from the handlers, the
     * post-patch sticky-class step and the heap patcher.
     */
    @NotNull private final HashSet<RootEntry> rootSet;
    @NotNull private final ArrayList<HeapRecordInfo> records;
    /**
     * Class definitions that need finished layouts; flushDeferred runs them once, in the order
     * they were added, and then clears the list.
     */
    @NotNull private final ArrayList<Runnable> deferredRunnables = new ArrayList<Runnable>();
    /**
     * True once flushDeferred has run; the first emitted instance also sets it. Class dumps in
     * pass 2 require it to be false.
     */
    private boolean postProcessed;

    /**
     * Passed to Pass1Index. Once it is set, the file is treated as cut short: pass 1 stops, and
     * records whose id has no index are skipped instead of failing.
     */
    @NotNull private final BooleanResult fileReader = new BooleanResult();
    /**
     * flushDeferred must run on the thread that created the loader.
     */
    private final Thread ownerThread = Thread.currentThread();
    /**
     * Drained after pass 2 when the record order is android; otherwise it must be empty at that
     * point.
     */
    @NotNull private final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();

    /**
     * Constant-pool references from extended records; they can be applied only after
     * refContext.finish, when the class models exist.
     */
    private final ArrayList<PendingClassRefs> pendingClassRefs = new ArrayList<PendingClassRefs>();

    /**
     * Id ranges read by HeapSegmentHandler in pass 1; segmentIndexOf looks ids up in them. When
     * pass 1 is skipped the list stays empty.
     */
    @NotNull private final ArrayList<HeapSegment> segments = new ArrayList<HeapSegment>();
    /**
     * Stays null when the load ends without patching a heap.
     */
    @Nullable private HeapMemory memPart;
    /**
     * Maps a reference id to the node index of its object, filled by ReferenceHandler;
     * ReferenceLinker consumes it once the HeapMemory exists.
     */
    @NotNull private final LongIntMap referenceTable = new LongIntMap();

    /**
     * The heap-dump reader that instance and array handlers delegate to in pass 2. It is created
     * at the start of pass 2, released in a finally block and finished once layouts are flushed.
     */
    private HeapDumpReader refContext;
    /**
     * Method index of the synthetic "<<own>>" frame, interned on the first stack frame record;
     * buildFrameChain appends it to carry a line number.
     */
    private int ownClassIndex;

    private final PassStrategy passStrategy;

    /**
     * True for the vanilla HPROF format. It changes record layouts (no offsets in class dumps, a
     * short unknown-root record), size estimation and the thread-root filtering after the load.
     */
    private final boolean vanillaHprof;

    /**
     * Set by interface and app-domain records; for a non-vanilla snapshot without them, pass 2
     * reports the file as not fully written.
     */
    private boolean hasRecordedRefs;

    /**
     * Performs the whole load and returns only after the data is committed. A malformed file ends
     * in SnapshotLoadException, NegativeValueException or IdeConnectionException, and I/O errors
     * during the passes are wrapped in SnapshotLoadException.
     */
    public HprofSnapshotLoader(@NotNull File file, @NotNull TagReader tagReader, @NotNull MessageLog reporter,
                               @NotNull LoadOptions options, @NotNull SnapshotReader hprofSnapshotInfo, @NotNull ClassSet database, @NotNull ProgressNotifier progressNotifier) {
        this.rootSet = new HashSet<RootEntry>();
        this.records = new ArrayList<HeapRecordInfo>();

        this.file = file;
        this.tagReader = tagReader;
        this.reporter = reporter;
        this.database = database;
        this.progressNotifier = progressNotifier;

        compressedRefs = false;

        DumpFormat dumpFormat = hprofSnapshotInfo.format;
        // Only the two HPROF formats are accepted; anything else fails with the format as the
        // exception value.
        if (dumpFormat != DumpFormat.HPROF_VANILLA && dumpFormat != DumpFormat.HPROF_ALVERO) {
            throw new NegativeValueException(dumpFormat);
        }
        vanillaHprof = dumpFormat == DumpFormat.HPROF_VANILLA;

        // Validates the header before any work; the id-size result is not kept here, because pass
        // 1 or the snapshot header sets idIs64Bit later.
        try (HprofFileInput reader = new HprofFileInput(this.file)) {
            readHprofHeader(reader);
        }
        fileEnd = SnapshotFiles.length(this.file);

        readBuffer = new byte[1024];

        SnapshotHeaderProto snapshotInfo = hprofSnapshotInfo.header;

        typeSizes = new TypeSizes(snapshotInfo.getSizeofPointer());

        Session session = Session.getInstance();

        // Vanilla dumps are always patched. AlveRo dumps are patched only when they list object
        // ids and the memory part is not ignored.
        boolean needPatch = vanillaHprof || (snapshotInfo.getOidCount() != 0 && !options.hasOption(LoadOptions.Option.IGNORE_MEM_PART));

        // The table has 256 slots, so any sub-tag byte value can index it. Sub-tags 1 to 8 and 255
        // are roots, 32 to 35 are class, instance and array dumps, and 36 to 39 are further
        // extended records.
        tagHandlers = new SubTagHandler[256];
        tagHandlers[32] = new ClassDumpHandler();
        tagHandlers[33] = new InstanceDumpHandler();
        tagHandlers[34] = new ObjectArrayDumpHandler();
        tagHandlers[35] = new PrimitiveArrayDumpHandler(false);
        tagHandlers[3] = new RootJniLocalHandler();
        tagHandlers[1] = new RootUnknownHandler();
        tagHandlers[2] = new RootJniGlobalHandler();
        tagHandlers[7] = new RootStickyClassHandler();
        tagHandlers[4] = new RootNativeStackHandler();
        tagHandlers[5] = new RootSystemClassHandler();
        tagHandlers[6] = new RootThreadBlockHandler();
        tagHandlers[8] = new RootMonitorHandler();
        tagHandlers[255] = new RootUnknownEntryHandler();
        tagHandlers[37] = new ClassFieldsHandler();
        tagHandlers[38] = new HeapSegmentHandler();
        tagHandlers[36] = new StackTraceHandler();
        tagHandlers[39] = new ReferenceHandler();

        // When the option is set the constructor throws, so whenever it gets past this point the
        // strategy chosen below is FullPassStrategy.
        boolean statsOnly = ConfigKey.getBoolean("yk.snapshot.stats_only", false);
        if (statsOnly) {
            throw new UnsupportedOperationException();
        }
        passStrategy = statsOnly ? new StatsOnlyPassStrategy() : new FullPassStrategy();

        ProgressListener progressListener = new ProgressListener();

        // The strategy decides whether pass 1 runs and puts into the listener the percentage at
        // which pass 1's progress phase ends: 40 when it runs and 1 when it does not.
        boolean mustReadPass1 = passStrategy.configurePass(needPatch, progressListener);

        int pass1Length = progressListener.getValue();

        // Collects the references made by frames that the frame factory creates while stack traces
        // and CPU samples are turned into frame chains.
        LongIntMap refCollector = new LongIntMap();

        ObjectIdMap idMap;
        if (mustReadPass1) {
            session.beginPhase(0, pass1Length);
            Pass1Index pass1Info;
            try {
                Log.info("pass1: starting");
                long startTime = System.currentTimeMillis();
                pass1Info = runPass1();
                Log.info("pass1: finished in " + (System.currentTimeMillis() - startTime) / 1000L + " sec");
            } catch (IOException e) {
                throw new SnapshotLoadException(this.file, e);
            } finally {
                session.endPhase();
            }

            // A vanilla file must contain a heap dump or CPU samples. With samples but no heap
            // dump, patching is turned off, so only the CPU data is loaded.
            if (vanillaHprof) {
                if (!heapDumpSeen && !hprofSnapshotInfo.hasCpuSamples()) {
                    throw new SnapshotLoadException(this.file, "HPROF snapshot contains neither heap dump nor CPU samples");
                }
                if (!heapDumpSeen) {
                    needPatch = false;
                }
            }

            if (needPatch) {
                // Object indices come from the ids collected in pass 1; without patching, an empty
                // map is enough.
                idMap = pass1Info.createIdMap();
            } else {
                idMap = new ObjectIdMap(0, null);
            }
        } else {
            Log.info("pass1: skipping");
            // Without pass 1, the id count and the id width come from the snapshot header; only 4-
            // and 8-byte pointers are accepted.
            idMap = new ObjectIdMap(snapshotInfo.getOidCount(), null);

            int snapshotOidSize = snapshotInfo.getSizeofPointer();
            switch (snapshotOidSize) {
                case 4:
                    break;
                case 8:
                    idIs64Bit = true;
                    break;
                default:
                    throw new NegativeValueException(snapshotOidSize);
            }
        }

        Log.info("hprof_info: big_oids=" + idIs64Bit + " compressed=" + compressedRefs + " record_order=" + (androidOrder ? "android" : "normal"));

        if (compressedRefs) {
            Checks.check(idIs64Bit);
        }

        // Without patching the graph is created with a single slot, since no objects are added.
        HeapGraph heapGraph = new HeapGraph(needPatch ? idMap.size() : 1, typeSizes, ByteOrder.BIG_ENDIAN, progressNotifier);

        // The pass 2 phase runs from where pass 1 ended up to 80 when patching and up to 90 when
        // not.
        session.beginPhase(pass1Length, needPatch ? 80 : 90);
        RecordTables tables;
        try {
            Log.info("pass2: starting");
            long startTime = System.currentTimeMillis();
            tables = runPass2(hprofSnapshotInfo, needPatch, heapGraph, idMap, refCollector);
            Log.info("pass2: finished in " + (System.currentTimeMillis() - startTime) / 1000L + " sec");
        } catch (IOException e) {
            throw new SnapshotLoadException(this.file, e);
        } finally {
            session.endPhase();
        }

        if (vanillaHprof) {
            // Gaps between neighbouring entries of objectEnds are taken as each object's byte
            // span. Instances with a span of at least 8 that fits in an int lower their class's
            // instance size to the smallest span seen, and arrays are counted to check whether
            // their computed size is consistently 8 bytes too large.
            long[] objectEnds = idMap.objectEnds;
            if (objectEnds != null) {
                int count = 0;
                int c8 = 0;
                final int align = 8;
                for (int i = 0; i < objectEnds.length - 1; i++) {
                    int index = i + 1;
                    long size = objectEnds[index] - objectEnds[index - 1];

                    if (heapGraph.isArray(index)) {
                        long minSize = heapGraph.getSize(index);
                        if (minSize - size == align) {
                            ++c8;
                        }
                        ++count;
                    } else if (size <= Integer.MAX_VALUE && size >= align) {
                        ClassModel c = heapGraph.getClassOf(index);
                        int size2 = (int) size;
                        if (size2 < c.getInstanceSize()) {
                            c.setInstanceSize(size2);
                        }
                    }
                }

                // Integer percent of arrays whose computed size is exactly 8 more than their span;
                // Math.max avoids division by zero when there are no arrays. Example: 190 of 200
                // arrays gives 95, which is above 90, so every array of 24 bytes or more loses 8
                // bytes.
                long rate = c8 * 100L / Math.max(count, 1);
                boolean needsRecalc = rate > 90;
                Log.info("Array size re-evaluation: " + (needsRecalc ? "needed" : "not needed") + ": arrays=" + count + " delta8s=" + c8 + " (" + rate + "%)");
                if (needsRecalc) {
                    for (int i = 0; i < objectEnds.length; i++) {
                        int index = i + 1;
                        if (heapGraph.isArray(index)) {
                            long size = heapGraph.getSize(index);
                            if (size >= 24L) {
                                heapGraph.setSize(index, size - align);
                            }
                        }
                    }
                    heapGraph.flush();
                }
            }
        }

        // Runs on both paths, before the early return for snapshots without a heap.
        tagReader.finish();

        if (!needPatch) {
            // CPU-only path: each trace serial with a sample count is turned into a frame chain,
            // and its time is added to the chain's last frame and to every ancestor up to the
            // root. For example, a count of 3 adds CpuTime.fromSamples(3) to each node along that
            // path.
            if (hprofSnapshotInfo.hasCpuSamples()) {
                CpuData cpuSamples = database.getCpuData();
                TimeTable profile = cpuSamples.getProfile();
                FrameTree coll = cpuSamples.getFrameTree();
                int rootIndex = Math.max(cpuSamples.getSettings().getRootIndex(), 1);
                tables.cpuSampleCounts.forEachEntry(new IntIntProcedure() {
                    @Override
                    public boolean execute(int value, int count) {
                        long[] frames = tables.threadFrames.get(value);
                        if (frames == null) {
                            Log.warn("hprof with CPU samples: no frames for " + value);
                            return true;
                        }

                        int frame = buildFrameChain(refCollector, tables, frames, 0, true);
                        // A trace whose frames were never defined gives 0 and is skipped with a
                        // warning, so one bad trace does not stop the others.
                        if (frame <= 0) {
                            Log.warn("hprof with CPU samples: no DB frame for " + value);
                            return true;
                        }

                        long time = CpuTime.fromSamples(Math.max(count, 0));
                        // getParent gives 0 at the root, which ends the walk; getNode maps each
                        // frame to its profile node under the root index, which is at least 1.
                        for (int frameId = frame; frameId != 0; frameId = coll.getParent(frameId)) {
                            int nodeId = cpuSamples.getNode(rootIndex, frameId);
                            profile.setTime(nodeId, profile.getTime(nodeId) + time, 0L);
                        }
                        return true;
                    }
                });

                // Records that the CPU data came from sampling, together with the current thread
                // frame capacity.
                cpuSamples.getModeTable().set(ProfilingModeTableProto.newBuilder().setCpuMode(CpuProfilingMode.CPU_MODE_SAMPLING).build());
                cpuSamples.getThreadFrameTable().set(ThreadFrameTableProto.newBuilder().setCapacity(database.getThreadFrames().capacity()).build());
            }

            // Nothing more is read without patching; memPart stays null.
            this.database.commit();
            return;
        }

        // Pending graph writes are flushed before the records are checked and before thread frames
        // are built.
        heapGraph.flush();

        validateRecordSet(heapGraph);

        if (vanillaHprof) {
            // Each thread serial that has a stack trace gets a ThreadEntry (a placeholder named
            // "Unknown <serial>" if none exists yet) and a ThreadInfo holding the frame at the end
            // of its chain, including the own-line frame.
            for (int tid : tables.stackTraces.keys()) {
                ThreadEntry te = obtainThreadEntry(false, tid, "Unknown " + tid, "", 0L);
                int frame = traceFramesFor(refCollector, tables, tid, 0, true);
                int threadId = te.id;
                this.database.threadInfos.d(threadId, new ThreadInfo(threadId, frame));
            }
        }

        // Committed before patching, because the patcher receives this database through its
        // context.
        this.database.commit();

        int[] topNodes = heapGraph.getTopNodes();

        // Rewrites the heap data in place, given the top nodes, the format and the roots and
        // records collected so far.
        HeapPatcher.patchHeap(heapGraph, file, topNodes, dumpFormat, new HeapPatcher.PatchContext(this.database, rootSet, records));

        heapGraph.flush();

        // Top nodes whose first reference slot is empty become sticky-class roots; slot 1 is where
        // class definitions here store the class loader.
        for (int i : topNodes) {
            if (heapGraph.getReference(i, 1) == 0) {
                rootSet.add(new RootEntry(i, RootKind.STICKY_CLASS, 0, 0, 0));
            }
        }

        session.beginPhase(81, 99);
        try {
            PointerFormat oidType;

            if (vanillaHprof) {
                // Vanilla dumps fix the pointer format from the id width and compression; extended
                // dumps with 8-byte pointers pass null, and 4-byte pointers give 32-bit.
                oidType = idIs64Bit ? (compressedRefs ? PointerFormat._64_BIT_COMPRESSED : PointerFormat._64_BIT_FULL) : PointerFormat._32_BIT;
            } else {
                // Null means the pointer format is not fixed here for 8-byte AlveRo snapshots.
                oidType = snapshotInfo.getSizeofPointer() == 8 ? null : PointerFormat._32_BIT;
            }

            if (vanillaHprof) {
                // keep only the thread roots whose object is a java.lang.Thread
                IntList toRemove = new IntList();
                // Walks the object's class and its superclasses until java.lang.Thread is found or
                // the superclass index is 0. Ids to drop are collected first and removed
                // afterwards, so the map is not changed while it is being iterated.
                tables.rootIds.forEachEntry(new IntIntProcedure() {
                    @Override
                    public boolean execute(int idIndex, int nodeId) {
                        boolean isThread = false;

                        int n;

                        for (ClassModel c = heapGraph.getClassOf(nodeId); c != null; c = heapGraph.getClassModel(n)) {
                            if (c.getClassName().getQualified().getText().equals("java.lang.Thread")) {
                                isThread = true;
                                break;
                            }

                            n = c.getSuperclassIndex();
                            if (n == 0) {
                                break;
                            }
                        }

                        if (!isThread) {
                            toRemove.add(idIndex);
                        }

                        return true;
                    }
                });

                toRemove.forEach((IntProcedure) rootIdIndex -> {
                    tables.rootIds.remove(rootIdIndex);
                    return true;
                });
            }

            // Per-thread roots are dropped unless KEEP_PER_THREAD_ROOTS is set; rootIds passes the
            // thread-object mapping on to the heap.
            memPart = new HeapMemory(file, heapGraph, this.database.getCpuData(), this.database.getHeapOptions(), null, topNodes,
                    rootSet.toArray(new RootEntry[0]), oidType, records, tables.rootIds, !options.hasOption(LoadOptions.Option.KEEP_PER_THREAD_ROOTS), progressNotifier);
        } finally {
            session.endPhase();
        }

        Checks.checkNotNull(memPart);

        // References recorded by reference-id records are attached only now, when the final object
        // set exists.
        ReferenceLinker.link(memPart, memPart.objects, referenceTable);

        if (vanillaHprof) {
            // thread names and states are read from the finished heap
            tables.rootIds.forEachEntry(new ThreadNameUpdater(memPart));
        }
    }

    @Nullable
    public HeapMemory getMemPart() {
        return memPart;
    }

    @Nullable
    public static SnapshotReader readHeader(@NotNull File file) {
        try {
            // readHprofHeader throws IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            try (HprofFileInput reader = new HprofFileInput(file)) {
                readHprofHeader(reader);

                int tag = reader.readByte();
                reader.readInt(); // timestamp
                reader.readInt(); // length

                if (tag == 38) {
                    YTagRecordProto recProto = ProtoUtil.parse(YTagRecordProto.parser(), reader);
                    if (recProto.getRecordCase() == YTagRecordProto.RecordCase.HEADER) {
                        return new SnapshotReader(recProto.getHeader());
                    }
                } else if (tag == 37 && reader.readByte() == 1) {
                    return new SnapshotReader(readPropertyMap(reader));
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * readHprofHeader accepts only header text that equals one of these strings.
     */
    public static final String HPROF_VERSION_1_0_1 = "JAVA PROFILE 1.0.1";
    public static final String HPROF_VERSION_1_0_2 = "JAVA PROFILE 1.0.2";
    public static final String HPROF_VERSION_1_0_3 = "JAVA PROFILE 1.0.3";
    public static final String ALVERO_FILE_VERSION = "ALVERO_FILE_60000";

    /**
     * A count followed by that many key and value strings; a repeated key keeps the last value.
     * Pass 2 calls this only to move past the bytes.
     */
    private static HashMap<String, String> readPropertyMap(HprofFileInput is) {
        HashMap<String, String> map = new HashMap<String, String>();
        int size = is.readCount();
        for (int i = 0; i < size; i++) {
            map.put(is.readString(), is.readString());
        }
        return map;
    }

    /**
     * Walks the top-level records once. Heap-dump sub-records go to each handler's readPass1,
     * which registers object ids in the index and skips payloads; other records are skipped. It
     * returns early when the file is cut short, when the strategy skips a sub-tag, or when a
     * record length is invalid.
     */
    private Pass1Index runPass1() throws IOException {
        Session session = Session.getInstance();

        Pass1Index pI = new Pass1Index(file, reporter, fileReader);

        try (HprofFileInput reader = new HprofFileInput(file)) {
            // Must be set before PassState is built, because its compressed-reference detector
            // reads idIs64Bit in its constructor.
            idIs64Bit = readHprofHeader(reader);

            HeapDumpTagLogger tagLogger = new HeapDumpTagLogger();

            PassState state = new PassState(pI);

            // The previous tag and length are kept only for the error message about a bad record.
            int prevTag = -1;
            int prevLen = -1;

            while (reader.getPosition() < fileEnd) {
                session.setProgress(reader.getPosition(), fileEnd);

                int tag = reader.readByte();
                // Timestamp, not used.
                reader.readInt();
                int len = reader.readInt();

                tagLogger.logRecord(tag, reader.getPosition(), len);

                switch (tag) {
                    // Tag 12 is HEAP_DUMP and tag 28 is HEAP_DUMP_SEGMENT; segments are all read,
                    // but only the first HEAP_DUMP is loaded. A second one is reported and
                    // skipped.
                    case 12:
                    case 28: {
                        if (heapDumpSeen && tag == 12) {
                            reporter.warn("Malformed HPROF snapshot: multiple HEAP_DUMP records, loading the first");
                            break;
                        }
                        heapDumpSeen = true;

                        // The end can lie beyond what the 32-bit length allows when a HEAP_DUMP is
                        // 4 GiB or more, and it is never past fileEnd.
                        long end = readBoundedLength(reader, tag, len);
                        SubTagLogger subTagLogger = new SubTagLogger();
                        SubTagHandler[] hs = tagHandlers;
                        int prevSubTag = -1;
                        long prevSubTagPos = -1;

                        while (reader.getPosition() < end) {
                            long position = reader.getPosition();
                            session.setProgress(position, fileEnd);
                            int subTag = reader.readByte();
                            SubTagHandler handler = null;
                            if (subTag >= 0 && subTag < hs.length) {
                                handler = hs[subTag];
                            }

                            if (handler == null) {
                                throw new SnapshotLoadException(file, "unexpected subTag " + subTag + " at " + Hex.toHex(position) + " (previous: " + prevSubTag + " at " + Hex.toHex(prevSubTagPos) + ")");
                            }

                            // A strategy that skips instance and array records ends pass 1 at the
                            // first such sub-tag, so later records are not indexed.
                            if (passStrategy.skipsTag(subTag)) {
                                subTagLogger.flush();
                                tagLogger.flush();
                                return pI;
                            }

                            subTagLogger.logRecord(subTag, -1L, -1);

                            handler.readPass1(reader, state);

                            // The handler found the file cut short. fileEnd moves to the current
                            // position so pass 2 stops at the same place, and the index built so
                            // far is returned.
                            if (fileReader.isSet()) {
                                subTagLogger.flush();
                                long newEnd = reader.getPosition();
                                Log.info("immediately resetting end position: " + Hex.toHex(fileEnd) + " -> " + Hex.toHex(newEnd));
                                fileEnd = newEnd;
                                tagLogger.flush();
                                return pI;
                            }

                            prevSubTag = subTag;
                            prevSubTagPos = position;
                        }
                        subTagLogger.flush();
                        break;
                    }
                    // The proto header sits inside len bytes and announces an extended payload
                    // after it, which pass 1 skips.
                    case 38: {
                        YTagRecordProto recProto;
                        try (BoundedInput is = new BoundedInput(reader, len)) {
                            recProto = ProtoUtil.parse(YTagRecordProto.parser(), is);
                        }

                        reader.skip(recProto.getExtendedRecordLength());
                        break;
                    }
                    default:
                        // An invalid record length ends pass 1 instead of failing; what was
                        // indexed so far is kept.
                        if (!skipRecordIfValid(reader, tag, prevTag, len, prevLen)) {
                            tagLogger.flush();
                            return pI;
                        }
                        break;
                }

                prevTag = tag;
                prevLen = len;
            }

            tagLogger.flush();
            return pI;
        }
    }

    /**
     * A HEAP_DUMP length is only 32 bits. If 0xFFFFFFFF or more bytes remain and their low 32 bits
     * equal the stored length, the record is taken to run to the end of the file. Example:
     * 0x1_0000_0010 bytes left with len 0x10 gives fileEnd.
     */
    private long readBoundedLength(@NotNull HprofFileInput reader, int tag, int len) {
        if (tag == 12) {
            long remainingSize = fileEnd - reader.getPosition();
            if (remainingSize >= unsignedLength(-1) && (int) remainingSize == len) {
                Log.warn("HEAP_DUMP length overflow detected: recordLength=" + len + "/" + NumberParser.intToHex(len) + " left=" + remainingSize + "/" + NumberParser.longToHex(remainingSize));
                return fileEnd;
            }
        }
        return readEndPosition(reader, len);
    }

    /**
     * Treats the length as signed: a negative value, or one that runs past fileEnd, is reported
     * with the current and previous record and returns false so the caller stops reading.
     * Otherwise the record is skipped.
     */
    private boolean skipRecordIfValid(@NotNull HprofFileInput reader, int tag, int prevTag, int length, int prevLength) {
        boolean illegalLength = (length < 0);
        boolean outOfBound = (reader.getPosition() + length > fileEnd);
        if (illegalLength || outOfBound) {
            reporter.error(illegalLength ? "Malformed HPROF snapshot: negative record length" : "Malformed HPROF snapshot: unexpected end of file",
                "  position=" + reader.getPosition() + " end=" + fileEnd + "\n" + "  current:  tag = " + tag + "  len=" + describeLength(length) + "\n" + "  previous: tag = " + prevTag + "  len=" + describeLength(prevLength) + "\n");

            return false;
        }
        reader.skip(length);
        return true;
    }

    private static String describeLength(int len) {
        // Negative lengths are shown as unsigned hex followed by the signed value; for example, -1
        // shows the hex of 4294967295 and "(-1)".
        return len >= 0 ? Hex.toHex(len) : Hex.toHex(unsignedLength(len)) + " (" + len + ")";
    }

    /**
     * Runs once: build3 on every class first, because the deferred class definitions read the
     * merged field lists and sizes, and then each deferred runnable in insertion order.
     */
    private void flushDeferred() {
        if (postProcessed) {
            return;
        }
        Checks.check(ownerThread == Thread.currentThread());
        classes.forEachValue(new ObjectProcedure() {
            protected void process(@NotNull ClassInfo value) {
                value.build3();
            }

            @Override
            protected void apply(@NotNull Object value) {
                process((ClassInfo) value);
            }
        });
        for (Runnable r : deferredRunnables) {
            r.run();
        }
        deferredRunnables.clear();
        postProcessed = true;
    }

    /**
     * Reads the length as unsigned and clamps the end to fileEnd, so a bad length cannot move
     * reading past the file.
     */
    private long readEndPosition(@NotNull HprofFileInput reader, int length) {
        long unsignedLength = unsignedLength(length);
        long endPosition = reader.getPosition() + unsignedLength;
        if (endPosition > fileEnd) {
            endPosition = fileEnd;
        }

        return endPosition;
    }

    private static long unsignedLength(int length) {
        // Example: -1 becomes 4294967295.
        return length & 0xffffffffL;
    }

    /**
     * Rejects a negative count, or one whose bytes exceed what is left of the file, before any
     * array is allocated. The product is computed in long, so 1,000,000 eight-byte ids need
     * 8,000,000 bytes remaining.
     */
    private void checkElementCount(@NotNull HprofFileInput reader, long count, int elementSize) {
        if (count < 0 || count * elementSize > fileEnd - reader.getPosition()) {
            throw snapshotCorruptError();
        }
    }

    @NotNull
    private String resolveName(long id, @NotNull String prefix) {
        return names.lookup(id, prefix);
    }

    private long readId(@NotNull HprofDataInput is) {
        // A 4-byte id is widened from int, so it is sign-extended: 0xFFFFFFF0 becomes -16. The
        // manual decoding in dumpInstanceByClassOid widens the same way, so the same id gives the
        // same key.
        return idIs64Bit ? is.readLong() : is.readInt();
    }

    private void skipId(@NotNull HprofFileInput reader) {
        reader.skip(idSize());
    }

    private static int readInt(@NotNull HprofFileInput reader) {
        return reader.readInt();
    }

    private static void skipInt(@NotNull HprofFileInput reader) {
        reader.readInt();
    }

    /**
     * Re-reads every top-level record from the start. Names and classes go to the loader's maps,
     * frames and traces to the tables, heap sub-records to readPass2, and extended records to the
     * graph or database. The reader is released even when reading fails; layouts are flushed and
     * deferred class references are applied afterwards.
     */
    private RecordTables runPass2(@NotNull SnapshotReader hprofSnapshotInfo, boolean needPatch, @NotNull HeapGraph heapGraph, ObjectIdMap idMap,
                @NotNull LongIntMap refCollector) throws IOException {
        Session session = Session.getInstance();

        RecordTables tables = new RecordTables();
        ObjectIntMap<FrameKey> stringRefs = new ObjectIntMap<FrameKey>();
        try {
            try (HprofFileInput reader = new HprofFileInput(file)) {
                readHprofHeader(reader);

                // Indexed by primitive type code and holding the node index of that primitive
                // array class; readLoadClass fills it and the heap reader uses it. Java names and
                // descriptor names map to the same codes.
                int[] primArrayClassIds = new int[256];
                ObjectIntMap<String> primArrayNames = new ObjectIntMap<String>();
                primArrayNames.put("boolean[]", 4);
                primArrayNames.put("byte[]", 8);
                primArrayNames.put("char[]", 5);
                primArrayNames.put("double[]", 7);
                primArrayNames.put("float[]", 6);
                primArrayNames.put("int[]", 10);
                primArrayNames.put("long[]", 11);
                primArrayNames.put("short[]", 9);
                primArrayNames.put("[Z", 4);
                primArrayNames.put("[B", 8);
                primArrayNames.put("[C", 5);
                primArrayNames.put("[D", 7);
                primArrayNames.put("[F", 6);
                primArrayNames.put("[I", 10);
                primArrayNames.put("[J", 11);
                primArrayNames.put("[S", 9);

                // Local to this pass; like pass 1, only the first HEAP_DUMP record is loaded.
                boolean heapDumpSeen = false;

                Runnable onRecordEnd = () -> session.setProgress(reader.getPosition(), fileEnd);

                ParseContext context = new ParseContext(heapGraph, idMap, onRecordEnd, tables, refCollector);

                // Created before the loop, because the instance, array and stack-trace handlers
                // delegate their pass 2 reading to it.
                this.refContext = passStrategy.createReader(reader, heapGraph, idMap, primArrayClassIds, onRecordEnd, needPatch);

                int prevTag = -1;
                int prevLen = -1;

                readLoop:
                while (reader.getPosition() < fileEnd) {
                    session.setProgress(reader.getPosition(), fileEnd);
                    int tag = reader.readByte();
                    boolean isTagrec = (tag == 37 || tag == 38);
                    // With nothing to patch and no CPU samples, only tag 37 and 38 records matter,
                    // so the first other record ends the pass.
                    if (!needPatch && !hprofSnapshotInfo.hasCpuSamples() && !isTagrec) {
                        return tables;
                    }

                    reader.readInt();
                    int len = reader.readInt();

                    switch (tag) {
                        case 1:
                            // Names must be known before load-class, frame and class-dump records
                            // resolve their name ids.
                            readUtf8Name(reader, len);
                            break;
                        case 2:
                            readLoadClass(reader, idMap, primArrayClassIds, primArrayNames);
                            break;
                        case 4:
                            readStackFrame(reader, tables, stringRefs);
                            break;
                        case 5:
                            readStackTrace(reader, tables);
                            break;
                        case 10:
                            readFrameTable(reader);
                            break;
                        case 12:
                        case 28: {
                            if (heapDumpSeen && tag == 12) {
                                reporter.warn("Malformed HPROF snapshot: multiple HEAP_DUMP records, loading the first");
                                break;
                            }
                            heapDumpSeen = true;

                            long end = readBoundedLength(reader, tag, len);

                            SubTagHandler[] hs = tagHandlers;
                            int prevSubTag = -1;

                            while (reader.getPosition() < end) {
                                session.setProgress(reader.getPosition(), fileEnd);
                                int subTag = reader.readByte();

                                SubTagHandler handler = null;
                                if (subTag >= 0 && subTag < hs.length) {
                                    handler = hs[subTag];
                                }
                                if (handler == null) {
                                    throw new SnapshotLoadException(file, "Unexpected subTag: " + subTag + " (previous: " + prevSubTag + ")");
                                }
                                prevSubTag = subTag;

                                handler.readPass2(reader, context);
                            }
                            break;
                        }
                        case 13:
                            readCpuSamples(reader, tables);
                            break;
                        case 37: {
                            // Sub-records, each starting with an id byte; an unknown id stops the
                            // load.
                            long fieldRecordEnd = readEndPosition(reader, len);

                            int version = -1;

                            // a record of unknown length (-1) is read until a version 19+ section has been seen
                            while (reader.getPosition() < fieldRecordEnd || len == -1 && version != -1 && version < 19) {
                                int recId = reader.readByte();
                                switch (recId) {
                                    case 1:
                                        readPropertyMap(reader);
                                        break;
                                    case 2:
                                        // The version read here is passed to the extended tag
                                        // reader, which reads its own records directly from the
                                        // stream.
                                        version = reader.readInt();
                                        ((ExtendedTagReader) tagReader).readRecords(reader, version);
                                        session.setProgress(reader.getPosition(), fileEnd);
                                        break;
                                    case 3:
                                        readEventTable(reader);
                                        break;
                                    case 5:
                                        readClrModuleRecord(reader, heapGraph, idMap);
                                        break;
                                    case 6:
                                        readClrAppDomainRecord(reader, heapGraph);
                                        break;
                                    case 8:
                                        readClassInterfacesRecord(reader, heapGraph, idMap);
                                        break;
                                    case 9:
                                        readConstantPoolRefsRecord(reader, idMap);
                                        break;
                                    default:
                                        throw new SnapshotLoadException(file, "unexpected RID:" + recId);
                                }
                            }
                            break;
                        }
                        case 38: {
                            YTagRecordProto recProto;
                            // The bounded streams keep the proto parser and the record readers
                            // within the lengths the record announces. Record kinds not listed are
                            // ignored.
                            try (BoundedInput is = new BoundedInput(reader, len)) {
                                recProto = ProtoUtil.parse(YTagRecordProto.parser(), is);
                            }
                            try (BoundedInput is2 = new BoundedInput(reader, recProto.getExtendedRecordLength())) {
                                switch (recProto.getRecordCase()) {
                                    case DATABASE:
                                        tagReader.readDatabase(is2, record -> session.setProgress(reader.getPosition(), fileEnd));
                                        break;
                                    case CLR_MODULE:
                                        readClrModule(recProto.getClrModule(), heapGraph, idMap);
                                        break;
                                    case CLR_APP_DOMAIN:
                                        readClrAppDomain(recProto.getClrAppDomain(), heapGraph);
                                        break;
                                    case CLASS_INTERFACES:
                                        ClassInterfacesProto ciProto = recProto.getClassInterfaces();
                                        readClassInterfaces(ciProto, heapGraph, idMap);
                                        break;
                                    case CONSTANT_POOL_REFS:
                                        ConstantPoolRefsProto cpProto = recProto.getConstantPoolRefs();
                                        readConstantPoolRefs(cpProto, idMap);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        default:
                            if (!skipRecordIfValid(reader, tag, prevTag, len, prevLen)) {
                                break readLoop;
                            }
                            break;
                    }

                    prevTag = tag;
                    prevLen = len;
                }
            }
        } finally {
            if (refContext != null) {
                refContext.release();
            }
        }

        // The full strategy does nothing here; the stats strategy flushes layouts at this point.
        passStrategy.finishPass();

        // In android order, instances could arrive before their classes, so layouts are flushed
        // only after all records have been read.
        if (androidOrder) {
            Checks.check(vanillaHprof);
            Checks.checkFalse(postProcessed);
            flushDeferred();

            for (Runnable r : pendingTasks) {
                r.run();
            }
            pendingTasks.clear();

        } else if (needPatch) {
            // A AlveRo-format snapshot that is not cut short and has no interface or app-domain
            // records is treated as not fully written.
            if (!fileReader.isSet() && !vanillaHprof && !hasRecordedRefs) {
                throw new IdeConnectionException("The snapshot cannot be opened because it has not been written in full.\n" +
                    "\n" +
                    "Possible reasons:\n" +
                    "- The profiled application terminated during the snapshot capture\n" +
                    "- There was not enough disk space to write the snapshot file\n" +
                    "- The snapshot is still being written");
            }
            Checks.check(postProcessed);
            Checks.checkEmpty(pendingTasks);
        }

        // Called only after layouts are flushed, because it may need the class models.
        refContext.finish();

        // Every class named by a pending reference list must have been defined by now; each list
        // is applied once and then dropped.
        for (PendingClassRefs ncr : pendingClassRefs) {
            Checks.checkNotNull(heapGraph.getClassModel(ncr.classId));
            ncr.apply(heapGraph);
        }
        pendingClassRefs.clear();

        return tables;
    }

    /**
     * Creates or replaces the thread entry for the given id with resolved names; the second id
     * read goes into the entry's flags argument, and the other two fields are skipped.
     */
    private void readFrameTable(@NotNull HprofFileInput reader) {
        int id = reader.readInt();
        long parentId = readId(reader);
        skipInt(reader);
        long nameId = readId(reader);
        long szNameId = readId(reader);
        skipId(reader);
        obtainThreadEntry(true, id, resolveName(nameId, "unknown " + nameId), resolveName(szNameId, "unknown " + szNameId), parentId);
    }

    @NotNull
    private ThreadEntry obtainThreadEntry(boolean force, int id, @NotNull String name, @NotNull String driverName, long flags) {
        int threadId = id;
        ThreadTable threads = database.getThreads();

        ThreadEntry te = (ThreadEntry) threads.get(threadId);
        if (te == null || force) {
            te = new ThreadEntry(threadId, name, driverName, true, flags, false, 0L, 0L);
            threads.put(threadId, te);
        }
        return te;
    }

    /**
     * Traces without frames are ignored. Frames are stored in record order and reversed later by
     * buildFrameChain. A later trace for the same thread serial replaces an earlier one.
     */
    private void readStackTrace(@NotNull HprofFileInput reader, @NotNull RecordTables tables) {
        int serial = readInt(reader);
        int threadSerial = reader.readInt();
        int frameCount = reader.readInt();
        if (frameCount == 0) {
            return;
        }
        checkElementCount(reader, frameCount, idSize());
        long[] frames = new long[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = readId(reader);
        }
        if (threadSerial == 0) {
            tables.threadFrames.put(serial, frames);
        } else {
            tables.stackTraces.put(threadSerial, frames);
        }
    }

    /**
     * Interns the method by class, name, signature and source, so identical frames share one
     * method index. The class comes from serial, then class id, then ClassInfo, so the load-class
     * record must come first; otherwise the name "<Unknown serial>" is used. A source id of 0
     * gives no source name.
     */
    private void readStackFrame(@NotNull HprofFileInput reader, @NotNull RecordTables tables, @NotNull ObjectIntMap<FrameKey> stringRefs) {
        long frameId = readId(reader);
        long methodNameId = readId(reader);
        long signatureId = readId(reader);
        long sourceNameId = readId(reader);
        int classSerial = reader.readInt();
        int line = reader.readInt();
        ClassInfo classInfo = classes.get(classIds.get(classSerial));
        if (ownClassIndex == 0) {
            ownClassIndex = internTypeIndex(stringRefs, "own", "<<own>>", "()V", "void");
        }
        int methodIndex = internTypeIndex(stringRefs, classInfo != null ? classInfo.className.replace('/', '.') : "<Unknown " + classSerial + ">", resolveName(methodNameId, "unknown" + methodNameId),
                resolveName(signatureId, "()V"), sourceNameId != 0L ? resolveName(sourceNameId, "") : null);
        tables.stackFrames.a(frameId, new FrameInfo(methodIndex, line));
    }

    /**
     * Negative sample counts are clamped to 0; the total count is only logged.
     */
    private void readCpuSamples(@NotNull HprofFileInput reader, @NotNull RecordTables tables) {
        int totalSampleCount = reader.readInt();
        int traceCount = reader.readInt();
        Log.info("hprof with CPU samples; totalSampleCount=" + totalSampleCount + " traceCount=" + traceCount);
        for (int i = 0; i < traceCount; i++) {
            int sampleCount = Math.max(reader.readInt(), 0);
            int traceSerial = reader.readInt();
            tables.cpuSampleCounts.add(traceSerial, sampleCount);
        }
    }

    /**
     * Replaces any earlier ClassInfo for the same class id. A primitive array class is registered
     * under its type code, and a redefinition only logs a warning before overwriting.
     */
    private void readLoadClass(@NotNull HprofFileInput reader, @NotNull ObjectIdMap idMap, @NotNull int[] primArrayClassIds, @NotNull ObjectIntMap<String> primArrayNames) {
        int serial = reader.readInt();
        long classOid = readId(reader);
        skipInt(reader);
        long nameId = readId(reader);
        String name = names.lookup(nameId, "<Unknown " + serial + ">");
        classes.a(classOid, new ClassInfo(name));
        classIds.put(serial, classOid);
        int type = primArrayNames.get(name);
        if (type != 0) {
            if (primArrayClassIds[type] != 0) {
                Log.warn("redefinition of primitive array class " + name);
            }
            primArrayClassIds[type] = idMap.indexOf(classOid);
        }
    }

    /**
     * The string length is the record length minus the id size; for example, 13 bytes with 8-byte
     * ids leaves 5. The bytes are decoded with NumberParser.UTF8, and the buffer grows only when a
     * name is larger than before.
     */
    private void readUtf8Name(@NotNull HprofFileInput reader, int length) {
        long id = readId(reader);
        int size = length - idSize();
        checkElementCount(reader, size, 1);
        if (readBuffer.length < size) {
            readBuffer = new byte[size];
        }
        reader.readFully(readBuffer, size);
        names.put(id, new String(readBuffer, 0, size, NumberParser.UTF8));
    }

    /**
     * Binary form: domain id, name, then module ids. Each non-zero module id is mapped to the
     * domain, and a missing name falls back to a text built from the id.
     */
    private void readClrAppDomainRecord(@NotNull HprofFileInput reader, @NotNull HeapGraph heapGraph) {
        long domainId = reader.readLong();
        String domainName = reader.readString();
        AppDomain domain = new AppDomain(nameOrId(domainName, domainId), domainId);
        int moduleCount = reader.readInt();
        for (int i = 0; i < moduleCount; i++) {
            long moduleId = reader.readLong();
            if (moduleId != 0L) {
                heapGraph.setDomain(moduleId, domain);
            }
        }
        hasRecordedRefs = true;
    }

    /**
     * Proto form of the same record, with the same mapping and the same hasRecordedRefs update.
     */
    private void readClrAppDomain(@NotNull ClrAppDomainProto proto, @NotNull HeapGraph heapGraph) {
        long appDomainId = proto.getAppDomainId();
        String appDomainName = proto.getAppDomainName();
        AppDomain domain = new AppDomain(nameOrId(appDomainName, appDomainId), appDomainId);
        int moduleIdCount = proto.getModuleIdCount();
        for (int i = 0; i < moduleIdCount; i++) {
            long moduleId = proto.getModuleId(i);
            if (moduleId != 0L) {
                heapGraph.setDomain(moduleId, domain);
            }
        }
        hasRecordedRefs = true;
    }

    /**
     * Assigns the module to each listed class that has a node index. Unlike the domain and
     * interface records, it leaves hasRecordedRefs unchanged.
     */
    private void readClrModuleRecord(@NotNull HprofFileInput reader, @NotNull HeapGraph heapGraph, @NotNull ObjectIdMap idMap) {
        long moduleId = reader.readLong();
        String moduleName = reader.readString();
        ClrModule module = new ClrModule(nameOrId(moduleName, moduleId), moduleId);
        int classCount = reader.readInt();
        for (int i = 0; i < classCount; i++) {
            int classIndex = idMap.indexOf(readId(reader));
            if (classIndex != 0) {
                heapGraph.setModule(classIndex, module);
            }
        }
    }

    private void readClrModule(@NotNull ClrModuleProto proto, @NotNull HeapGraph heapGraph, @NotNull ObjectIdMap idMap) {
        long moduleId = proto.getModuleId();
        String moduleName = proto.getModuleName();
        ClrModule module = new ClrModule(nameOrId(moduleName, moduleId), moduleId);
        int classIdCount = proto.getClassIdCount();
        for (int i = 0; i < classIdCount; i++) {
            int classIndex = idMap.indexOf(proto.getClassId(i));
            if (classIndex != 0) {
                heapGraph.setModule(classIndex, module);
            }
        }
    }

    /**
     * Each entry is an int, which is skipped, followed by an id. Zero and self references are
     * dropped by add, and only non-empty lists are kept for after pass 2.
     */
    private void readConstantPoolRefsRecord(@NotNull HprofFileInput reader, @NotNull ObjectIdMap idMap) {
        int classIndex = idMap.indexOf(readId(reader));
        int refCount = reader.readInt();
        PendingClassRefs refs = new PendingClassRefs(classIndex);
        for (int i = 0; i < refCount; i++) {
            reader.readInt();
            refs.add(idMap.indexOf(readId(reader)));
        }
        if (!refs.refs.isEmpty()) {
            pendingClassRefs.add(refs);
        }
    }

    private void readConstantPoolRefs(@NotNull ConstantPoolRefsProto proto, @NotNull ObjectIdMap idMap) {
        int classIndex = idMap.indexOf(proto.getClassId());
        int refCount = proto.getRefCount();
        PendingClassRefs refs = new PendingClassRefs(classIndex);
        for (int i = 0; i < refCount; i++) {
            refs.add(idMap.indexOf(proto.getRef(i)));
        }
        if (!refs.refs.isEmpty()) {
            pendingClassRefs.add(refs);
        }
    }

    /**
     * Flushes layouts first, because class models are created by the deferred class definitions.
     * Interfaces may be set only once per class, and any other order fails its checks.
     */
    private void readClassInterfacesRecord(@NotNull HprofFileInput reader, @NotNull HeapGraph heapGraph, @NotNull ObjectIdMap idMap) {
        flushDeferred();
        int classIndex = idMap.indexOf(readId(reader));
        int interfaceCount = reader.readInt();
        checkElementCount(reader, interfaceCount, idSize());
        int[] interfaces = new int[interfaceCount];
        for (int i = 0; i < interfaceCount; i++) {
            interfaces[i] = idMap.indexOf(readId(reader));
        }
        ClassModel classModel = Checks.checkNotNull(heapGraph.getClassModel(classIndex));
        Checks.checkUnset(classModel.getInterfaces());
        classModel.setInterfaces(interfaces);
        hasRecordedRefs = true;
    }

    private void readClassInterfaces(@NotNull ClassInterfacesProto proto, @NotNull HeapGraph heapGraph, @NotNull ObjectIdMap idMap) {
        flushDeferred();
        int classIndex = idMap.indexOf(proto.getClassId());
        int interfaceIdCount = proto.getInterfaceIdCount();
        int[] interfaces = new int[interfaceIdCount];
        for (int i = 0; i < interfaceIdCount; i++) {
            interfaces[i] = idMap.indexOf(proto.getInterfaceId(i));
        }
        ClassModel classModel = Checks.checkNotNull(heapGraph.getClassModel(classIndex));
        Checks.checkUnset(classModel.getInterfaces());
        classModel.setInterfaces(interfaces);
        hasRecordedRefs = true;
    }

    /**
     * Stores the table under its id twice: as a proto holding only the description, and as the
     * plain name.
     */
    private void readEventTable(@NotNull HprofFileInput reader) {
        int tableId = reader.readInt();
        String description = reader.readString();
        EventTablesRecordProto proto = EventTablesRecordProto.newBuilder().setEventTableDescription(description).build();
        database.getEventTables().put(tableId, proto);
        database.getEventTableNames().d(tableId, description);
    }

    /**
     * Method indices start at 1 and follow insertion order; a get result of 0 means the key is
     * new. Example: the first key added becomes 1 and the third becomes 3. Equal keys must compare
     * equal for the lookup to work.
     */
    private int internTypeIndex(ObjectIntMap<FrameKey> stringRefs, String className, String methodName, String methodSignature, String sourceName) {

        FrameKey ref = new FrameKey(className, methodName, methodSignature, sourceName);

        int typeIndex = stringRefs.get(ref);
        if (typeIndex == 0) {
            typeIndex = stringRefs.size() + 1;

            MethodEntry methodInfo =
                new MethodEntry(database.intern(ref.className), database.intern(ref.methodName), database.intern(ref.signature), database.internName(MethodInfo.normalizeName(ref.methodName)), database.internName(ref.sourceName), 0);

            database.getMethods().put(typeIndex, methodInfo);
            stringRefs.put(ref, typeIndex);
        }

        return typeIndex;
    }

    /**
     * Writes one vanilla instance. It reads the field bytes in reverse order of the merged field
     * list, hashes the primitive bytes, adds a reference for each non-zero id into the slot that
     * matches the reference's position in the class, and sets a value key. A missing class falls
     * back to the writer's class map and then to an empty fake class.
     */
    private void dumpInstanceByClassOid(@NotNull HeapWriter heapWriter, @NotNull ObjectIdMap idMap, int size, byte[] data, int offset,
            int segment, int objectIndex, long classOid, int classIndex, long contentKey, @NotNull Hasher hasher) {
        ClassInfo classInfo = classes.get(classOid);
        // An id with no index is skipped when the file is cut short and is fatal otherwise.
        if (objectIndex == 0) {
            if (fileReader.isSet()) {
                return;
            }
            Log.error("dumpInstance: index is 0; classOid=" + classOid + " classInfo="
                    + (classInfo == null ? "null" : classInfo.className));
            throw snapshotCorruptError();
        }
        if (classInfo == null) {
            classInfo = heapWriter.classes.cZ(classOid);
            if (classInfo == null) {
                Log.warn("creating fake class: classOid=" + NumberParser.longToHex(classOid) + " obj=" + objectIndex);
                classInfo = new ClassInfo("FakeClass_" + NumberParser.longToHex(classOid));
                classInfo.build3();
                heapWriter.classes.a(classOid, classInfo);
            }
        }
        int refCount = classInfo.referenceFieldCount;
        heapWriter.addInstance(objectIndex, classIndex, segment, size, refCount);
        hasher.reset();
        boolean nonZero = false;
        int refIndex = 0;
        long firstValue = 0L;
        int primitiveIndex = 0;
        int pos = offset;
        int fieldCount = classInfo.instanceFieldNames.size();
        for (int i = 0; i < fieldCount; i++) {
            // The n-th reference read fills slot refCount - n, so with 3 references the first one
            // read goes to slot 3 and the last to slot 1.
            int type = classInfo.fieldTypes.get(fieldCount - i - 1);
            if (type != 2) {
                int len = typeSize(type);
                hasher.update(data, pos, pos + len);
                if (!nonZero) {
                    nonZero = ArrayUtils.hasNonZero(data, pos, pos + len);
                }
                if (primitiveIndex == 0) {
                    firstValue = Bytes.toLong(data, pos, pos + len);
                }
                pos += len;
                primitiveIndex++;
            } else {
                int fieldIndex = refCount - refIndex - 1;
                refIndex++;
                long ref;
                if (idIs64Bit) {
                    // Big-endian decoding from the buffer. The 4-byte form is an int widened to
                    // long, so it is sign-extended exactly like readId.
                    ref = ((long) data[pos] << 56) + ((long) (data[pos + 1] & 0xff) << 48) + ((long) (data[pos + 2] & 0xff) << 40)
                            + ((long) (data[pos + 3] & 0xff) << 32) + ((long) (data[pos + 4] & 0xff) << 24)
                            + ((data[pos + 5] & 0xff) << 16) + ((data[pos + 6] & 0xff) << 8) + (data[pos + 7] & 0xff);
                    pos += 8;
                } else {
                    ref = (data[pos] << 24) + ((data[pos + 1] & 0xff) << 16) + ((data[pos + 2] & 0xff) << 8) + (data[pos + 3] & 0xff);
                    pos += 4;
                }
                int target = idMap.indexOf(ref);
                if (target != 0) {
                    int source = objectIndex;
                    if (fieldIndex < 0) {
                        throw new SnapshotLoadException(file, "negative index: " + fieldIndex + " src: " + source + " target: " + target);
                    }
                    // References are added only while the source has not been linked, so an object
                    // already linked keeps the references it has.
                    if (!heapWriter.isLinked(source)) {
                        heapWriter.addReference(source, target, 1 + fieldIndex);
                    }
                }
            }
        }
        if (nonZero) {
            // A single positive primitive field uses its negated value as the key, so 42 becomes
            // -42. Other objects with any non-zero primitive byte use the content key, and
            // all-zero objects get none.
            if (primitiveIndex == 1 && firstValue > 0L) {
                heapWriter.setValueKey(objectIndex, -firstValue);
            } else {
                heapWriter.setValueKey(objectIndex, contentKey);
            }
        }
        heapWriter.setHash(objectIndex, hasher.getHash());
    }

    private void dumpInstance(@NotNull HeapWriter heapWriter, ObjectIdMap idMap, int size, byte[] data, int offset, int segment,
            int objectIndex, int classIndex, long contentKey, @NotNull Hasher hasher) {
        Checks.check(true);
        Checks.check(idIs64Bit);
        ClassModel classModel = heapWriter.getClassModel(classIndex);
        hasher.reset();
        int pos = offset;
        boolean nonZero = false;
        long firstValue = 0L;
        int primitiveCount = classModel.getPrimitiveFieldCount();
        for (int i = 0; i < primitiveCount; i++) {
            char type = classModel.getPrimitiveFieldType(i);
            int len = typeSizes.sizeOf(type);
            if (!nonZero) {
                nonZero = ArrayUtils.hasNonZero(data, pos, pos + len);
            }
            if (i == 0) {
                firstValue = Bytes.toLong(data, pos, pos + len);
            }
            pos += len;
        }
        hasher.update(data, offset, pos);
        if (nonZero) {
            if (primitiveCount == 1 && firstValue > 0L) {
                heapWriter.setValueKey(objectIndex, -firstValue);
            } else {
                heapWriter.setValueKey(objectIndex, contentKey);
            }
        }
        int refCount = classModel.getPrimitiveFieldCount();
        heapWriter.addInstance(objectIndex, classIndex, segment, size, refCount);
        for (int i = 0; i < refCount; i++) {
            long ref = ((long) data[pos] << 56) + ((long) (data[pos + 1] & 0xff) << 48) + ((long) (data[pos + 2] & 0xff) << 40)
                    + ((long) (data[pos + 3] & 0xff) << 32) + ((long) (data[pos + 4] & 0xff) << 24)
                    + ((data[pos + 5] & 0xff) << 16) + ((data[pos + 6] & 0xff) << 8) + (data[pos + 7] & 0xff);
            pos += 8;
            int target = idMap.indexOf(ref);
            if (target != 0) {
                heapWriter.addReference(objectIndex, target, 1 + i);
            }
        }
        heapWriter.setHash(objectIndex, hasher.getHash());
    }

    private int segmentIndexOf(long id) {
        // Linear scan over the half-open ranges; the first match gives its segment index plus 1,
        // and 0 means no segment. Example: segment 0 covering [0x1000, 0x2000) maps 0x1800 to 1.
        for (HeapSegment segment : segments) {
            if (segment.start <= id && id < segment.end) {
                return segment.index + 1;
            }
        }
        return 0;
    }

    /**
     * Reads the 18-byte version text, skips one byte, requires an id size of 4 or 8, and skips an
     * 8-byte value. Returns true for 8-byte ids. Checked exceptions are rethrown through
     * sneakyThrow, so callers are not forced to catch IOException.
     */
    public static boolean readHprofHeader(@NotNull HprofFileInput reader) {
        try {
            byte[] header = new byte[18];
            reader.readFully(header, header.length);
            String version = new String(header, NumberParser.HEADER_CHARSET);
            if (!HPROF_VERSION_1_0_1.equals(version) && !HPROF_VERSION_1_0_2.equals(version) && !HPROF_VERSION_1_0_3.equals(version)
                    && !ALVERO_FILE_VERSION.equals(version)) {
                throw new IOException("Bad HPROF file: Unsupported HPROF version " + version);
            }
            reader.readByte();
            int idSize = reader.readInt();
            if (idSize != 4 && idSize != 8) {
                throw new IOException("Bad HPROF file: unexpected ID size " + idSize);
            }
            reader.readLong();
            return idSize == 8;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private int traceFramesFor(@NotNull LongIntMap refCollector, @NotNull RecordTables tables, int traceId, int skipFrames, boolean addSelf) {
        // Traces here are keyed by thread serial; a thread without one gives frame 0.
        long[] stackTrace = tables.stackTraces.get(traceId);
        if (stackTrace == null) {
            return 0;
        }
        return buildFrameChain(refCollector, tables, stackTrace, skipFrames, addSelf);
    }

    /**
     * Builds or finds the chain of frame nodes for a trace, outermost frame first. The skipFrames
     * innermost frames (those at the start of the array) are left out, and any unknown frame id
     * gives 0.
     */
    private int buildFrameChain(@NotNull LongIntMap refCollector, @NotNull RecordTables tables, @NotNull long[] frames, int skipFrames, boolean addSelf) {
        // Example: with three frames, a skip of 1 uses the last two, in reverse; a skip of 3 or
        // more, or a negative one, gives 0.
        if (skipFrames < 0 || skipFrames >= frames.length) {
            return 0;
        }

        FrameInfo[] frameInfos = new FrameInfo[frames.length - skipFrames];
        for (int i = 0; i < frameInfos.length; i++) {
            long frameId = frames[frames.length - i - 1];
            FrameInfo frameInfo = tables.stackFrames.get(frameId);
            if (frameInfo == null) {
                Log.warn("vanilla HPROF: no MAL for frame=" + frameId);
                return 0;
            }
            frameInfos[i] = frameInfo;
        }

        FrameTree coll = database.getFrameTree();
        FrameFactory ef = database.getFrameFactory();
        int prevFrame = 0;
        for (int i = 0; i < frameInfos.length; i++) {
            prevFrame = coll.getChild(prevFrame, ef.getFrame(refCollector, frameInfos[i].methodIndex, (i == 0) ? 0 : frameInfos[i - 1].lineNumber));
        }

        if (!addSelf) {
            return prevFrame;
        } else {
            // With addSelf, the innermost frame's own line becomes a synthetic "<<own>>" child,
            // but only when the line is positive.
            int len = frameInfos[frameInfos.length - 1].lineNumber;
            if (len <= 0) {
                return prevFrame;
            } else {
                prevFrame = coll.getChild(prevFrame, ef.getFrame(refCollector, ownClassIndex, len));
                return prevFrame;
            }
        }
    }

    /**
     * Only builds the exception, so callers write throw; vanilla files get an extra hint about old
     * dump writers.
     */
    private SnapshotLoadException snapshotCorruptError() {
        return new SnapshotLoadException(file,
            "Snapshot file contains incorrect records and cannot be opened.\n" +
                (vanillaHprof ? "Perhaps it was created by Java 5 or older.\n" : "") +
                "Please send log files from " + new File(AppDirs.HOME, "log") + " to support@profiler.example");
    }

    private int pointerSizeBytes() {
        // Object header size: 16 bytes with full 64-bit ids, 12 with compressed references and 8
        // with 32-bit ids.
        return idIs64Bit ? (compressedRefs ? 12 : 16) : 8;
    }

    /**
     * One segment as read in pass 1; start is inclusive and end is exclusive.
     */
    static final class HeapSegment {
        final int index;
        final long start;
        final long end;

        HeapSegment(int index, long start, long end) {
            this.index = index;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Objects without an index are ignored, and the thread serial must be positive or the check
     * fails. Roots held by threads whose names are internal are not recorded; otherwise the root
     * keeps the entry's thread id and frame.
     */
    private void recordRootWithFrame(int oid, @NotNull RootKind type, int tid, int frameIdIndex) {
        if (oid == 0) {
            return;
        }

        Checks.checkPositive(tid);

        ThreadEntry te = obtainThreadEntry(false, tid, "Unknown " + tid, "", 0L);
        if (!ThreadNames.isInternal(te.getName())) {
            rootSet.add(new RootEntry(oid, type, te.id, frameIdIndex, 0));
        }
    }

    private void recordRoot(int oid, @NotNull RootKind type) {
        // Skips objects whose id had no index.
        if (oid != 0) {
            rootSet.add(new RootEntry(oid, type, 0, 0, 0));
        }
    }

    /**
     * A reference gives the target's node index. Any other type is skipped and gives 0, which
     * PendingClassRefs.add and the static reference loop both ignore.
     */
    private int readFieldValue(@NotNull HprofFileInput reader, @NotNull ObjectIdMap idMap, int type) {
        if (type == 2) {
            return idMap.indexOf(readId(reader));
        }
        reader.skip(typeSize(type));
        return 0;
    }

    private int idSize() {
        return idIs64Bit ? 8 : 4;
    }

    /**
     * Bytes a value takes in the file. References take the id width, while fieldTypeSize below
     * gives the in-memory width, 4 bytes with compressed references: with compressed 64-bit ids,
     * typeSize(2) is 8 and fieldTypeSize(2) is 4.
     */
    private int typeSize(int type) {
        if (type == 2) {
            return idSize();
        }
        return typeSizes.sizeOfType(file, type);
    }

    private int fieldTypeSize(int type) {
        if (type == 2) {
            return idIs64Bit && !compressedRefs ? 8 : 4;
        }
        return typeSizes.sizeOfType(file, type);
    }

    /**
     * Names top-level tags for the debug log. Heap-dump tags are structural and are logged one by
     * one with their position and length; other tags are counted in runs.
     */
    private static final class HeapDumpTagLogger extends TagLogger {

        @Override
        @NotNull
        String tagName(int tag) {
            switch (tag) {
                case 1:
                    return "utf8";
                case 2:
                    return "load_class";
                case 4:
                case 5:
                case 10:
                    return "stack_or_thread";
                case 12:
                    return "HEAP_DUMP";
                case 28:
                    return "HEAP_DUMP_SEGMENT";
                case 44:
                    return "HEAP_DUMP_END";
                default:
                    return "tag=" + NumberParser.intToHex(tag);
            }
        }

        @Override
        boolean isStructural(int tag) {
            return tag == 12 || tag == 28 || tag == 44;
        }
    }

    /**
     * Names heap-dump sub-tags for the debug log, with none logged as structural. An unknown
     * sub-tag throws, but only when debug logging is on, because logRecord returns at once
     * otherwise.
     */
    private static final class SubTagLogger extends TagLogger {

        @Override
        @NotNull
        String tagName(int subtag) {
            switch (subtag) {
                case 32:
                case 37:
                    return "  class";
                case 33:
                case 34:
                case 35:
                case 36:
                case 195:
                    return "  obj";
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 137:
                case 138:
                case 139:
                case 140:
                case 141:
                case 142:
                case 144:
                case 255:
                    return "  root";
                case 254:
                    return "  android - heap info";
                case 38:
                    return "  clr generation bounds";
                case 39:
                    return "  clr weak reference";
                default:
                    throw new NegativeValueException(subtag);
            }
        }

        @Override
        boolean isStructural(int tag) {
            return false;
        }
    }

    /**
     * Debug-only logger that compresses consecutive records with the same name into one line; for
     * example, 500 UTF8 records in a row print once with a count of 500. With yjp.debug.hprof off,
     * nothing is logged.
     */
    private abstract static class TagLogger {

        String pendingTag = "";
        int pendingCount;
        private static final boolean DEBUG_HPROF = ConfigKey.getBoolean("yjp.debug.hprof", false);

        void logRecord(int tag, long offset, int length) {
            if (!DEBUG_HPROF) {
                return;
            }
            String name = tagName(tag);
            if (isStructural(tag)) {
                flush();
                Log.info("hprof_file_structure: [position: " + Hex.toHex(offset) + "]: " + name + " record_length=" + describeLength(length));
                pendingTag = "";
                pendingCount = 0;
                return;
            }
            // A change of name ends the current run, so interleaved names give separate lines.
            if (!pendingTag.equals(name)) {
                flush();
            }
            pendingTag = name;
            ++pendingCount;
        }

        void flush() {
            if (pendingCount > 0) {
                Log.info("hprof_file_structure: " + pendingTag + ": " + pendingCount);
                pendingTag = "";
                pendingCount = 0;
            }
        }

        @NotNull
        abstract String tagName(int tag);

        abstract boolean isStructural(int tag);
    }

    /**
     * Both methods must read exactly the same bytes of a record, because both passes read the
     * stream sequentially and the next sub-tag byte follows directly.
     */
    interface SubTagHandler {
        void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state);

        void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context);
    }

    /**
     * Pass 2 reading goes through refContext, which calls readRecordInfo to parse the record
     * header and get the payload byte count, and then emitRecord to read that payload and write
     * the object.
     */
    abstract class SubTagHandlerBase implements SubTagHandler {
        @Override
        public final void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            refContext.read(reader, this);
        }

        public abstract long readRecordInfo(HprofFileInput reader, HeapDumpReader.ReadContext refInfo, HeapDumpReader.RecordInfo recordInfo);

        public abstract void emitRecord(HeapDumpReader.EmitContext emitContext, HeapDumpReader.RecordInfo recordInfo);
    }

    /**
     * State shared by pass 1 handlers; sawUnknownRoots is set by every instance dump and read by
     * the next class dump to detect android order.
     */
    class PassState extends CompressedRefsDetector {
        @NotNull final Pass1Index dumpIndex;
        @NotNull final RecordHeaderReader sizeReader;
        boolean sawUnknownRoots;

        PassState(@NotNull Pass1Index pI) {
            super();
            this.dumpIndex = pI;
            // Parses the record headers that extended dumps put before object records, such as
            // size, length and dimensions.
            this.sizeReader = RecordHeaderReader.create(tagReader);
        }
    }

    /**
     * State shared by pass 2 handlers; refs collects frame references made while root frames are
     * built.
     */
    class ParseContext {
        @NotNull final HeapGraph heapGraph;
        @NotNull final ObjectIdMap idMap;
        @NotNull final RecordHeaderReader stringLookup;
        @NotNull final Runnable onRecordEnd;
        @NotNull final RecordTables tables;
        @NotNull final LongIntMap refs;

        ParseContext(@NotNull HeapGraph graph, @NotNull ObjectIdMap idMap, @NotNull Runnable pb, @NotNull RecordTables tables, @NotNull LongIntMap refs) {
            this.heapGraph = graph;
            this.idMap = idMap;
            this.stringLookup = RecordHeaderReader.create(tagReader);
            this.onRecordEnd = pb;
            this.tables = tables;
            this.refs = refs;
        }
    }

    /**
     * Sub-tag 255. A vanilla record is a single object id, recorded as an OTHER root. An extended
     * record also carries a root kind name, a thread, a thread object, a frame index and an extra
     * value, and pass 1 must read the same six fields.
     */
    private class RootUnknownEntryHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            if (vanillaHprof) {
                skipId(reader);
                return;
            }
            readId(reader);
            reader.readInt();
            reader.readInt();
            readId(reader);
            reader.readInt();
            reader.readInt();
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            final ObjectIdMap idMap = context.idMap;

            if (vanillaHprof) {
                int objectId = idMap.indexOf(readId(reader));
                recordRoot(objectId, RootKind.OTHER);
                return;
            }
            RecordHeaderReader stringLookup = context.stringLookup;

            long objectId = readId(reader);
            String rootTypeName = database.getString(reader.readInt());
            int threadDumpIndex = stringLookup.threadIndexOf(reader.readInt());
            int mallIndex = idMap.indexOf(readId(reader));
            int frameIndex = reader.readInt();
            int extra = reader.readInt();

            ThreadEntry thread = (ThreadEntry) database.getThreads().get(threadDumpIndex);
            // The thread object is noted for the thread even when the root itself is dropped
            // below.
            if (thread != null && mallIndex > 0) {
                context.tables.rootIds.put(thread.id, mallIndex);
            }

            int rootId = idMap.indexOf(objectId);
            if (rootId == 0) {
                return;
            }

            // Negative frames are replaced by 0 so the root is still kept.
            if (frameIndex < 0) {
                Log.info("bad frame for root: " + frameIndex);
                frameIndex = 0;
            }

            RootKind nt = RootKind.BY_NAME.get(rootTypeName);
            if (nt == null) {
                Log.warn("unexpected root kind: " + rootTypeName);
                nt = RootKind.OTHER;
            }

            // Roots of internal threads are dropped unless they are thread objects, and a
            // sticky-class root on an id that is not a known class is kept as OTHER.
            if (thread != null && ThreadNames.isInternal(thread.getName()) && !nt.equals(RootKind.THREAD_OBJECT)) {
                return;
            }

            if (nt.equals(RootKind.STICKY_CLASS) && !classes.containsKey(objectId)) {
                nt = RootKind.OTHER;
            }

            rootSet.add(new RootEntry(rootId, nt, threadDumpIndex, frameIndex, extra));
        }
    }

    /**
     * Sub-tag 1: two ids; the first becomes a JNI_GLOBAL root and the second is read and ignored.
     */
    private class RootUnknownHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
            skipId(reader);
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int oid = context.idMap.indexOf(readId(reader));
            readId(reader);
            recordRoot(oid, RootKind.JNI_GLOBAL);
        }
    }

    /**
     * Sub-tag 2: object id, thread serial and frame depth. The depth is used as the number of
     * innermost frames to skip, and the root is recorded as JNI_LOCAL with that frame.
     */
    private class RootJniGlobalHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
            reader.readInt();
            reader.readInt();
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int rootId = context.idMap.indexOf(readId(reader));
            int threadDumpIndex = reader.readInt();
            int frameDepth = reader.readInt();
            int rootFrame = traceFramesFor(context.refs, context.tables, threadDumpIndex, frameDepth, false);
            recordRootWithFrame(rootId, RootKind.JNI_LOCAL, threadDumpIndex, rootFrame);
        }
    }

    /**
     * Sub-tag 3: same layout as sub-tag 2, recorded as a JAVA_FRAME root.
     */
    private class RootJniLocalHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
            reader.readInt();
            reader.readInt();
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int rootId = context.idMap.indexOf(readId(reader));
            int threadDumpIndex = reader.readInt();
            int frameDepth = reader.readInt();
            int rootFrame = traceFramesFor(context.refs, context.tables, threadDumpIndex, frameDepth, false);
            recordRootWithFrame(rootId, RootKind.JAVA_FRAME, threadDumpIndex, rootFrame);
        }
    }

    /**
     * Sub-tag 7: a single object id, recorded as MONITOR_USED.
     */
    private class RootStickyClassHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int oid = context.idMap.indexOf(readId(reader));
            recordRoot(oid, RootKind.MONITOR_USED);
        }
    }

    /**
     * Sub-tag 8: object id, thread serial and one skipped int. The object becomes a THREAD_OBJECT
     * root and is noted as the thread's object for the name and state update at the end of the
     * load.
     */
    private class RootMonitorHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            readId(reader);
            reader.readInt();
            skipInt(reader);
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int oid = context.idMap.indexOf(readId(reader));
            int threadDumpIndex = reader.readInt();
            skipInt(reader);
            recordRootWithFrame(oid, RootKind.THREAD_OBJECT, threadDumpIndex, 0);
            context.tables.rootIds.put(threadDumpIndex, oid);
        }
    }

    /**
     * Sub-tag 6: object id and thread serial, recorded as an OTHER root with no frame.
     */
    private class RootThreadBlockHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
            reader.readInt();
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int oid = context.idMap.indexOf(readId(reader));
            int threadDumpIndex = reader.readInt();
            recordRootWithFrame(oid, RootKind.OTHER, threadDumpIndex, 0);
        }
    }

    /**
     * Sub-tag 32, the class dump. Pass 1 registers the class id and skips the rest. Pass 2 reads
     * statics and constant-pool values at once, stores the own instance fields in the ClassInfo,
     * and defers the graph definition until all layouts are merged.
     */
    private class ClassDumpHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            // an instance dump seen before a class dump means android record order
            if (state.sawUnknownRoots) {
                androidOrder = true;
            }
            state.sizeReader.readShortHeader(reader, false);
            long classOid = readId(reader);
            state.dumpIndex.addObject(classOid);
            skipInt(reader);
            readId(reader);
            skipId(reader);
            skipId(reader);
            skipId(reader);
            skipId(reader);
            skipId(reader);
            reader.readInt();
            int constantCount = reader.readShort();
            for (int i = 0; i < constantCount; i++) {
                reader.readShort();
                int typeId = reader.readByte();
                reader.skip(typeSize(typeId));
            }
            int staticFieldCount = reader.readShort();
            for (int i = 0; i < staticFieldCount; i++) {
                skipId(reader);
                int typeId = reader.readByte();
                reader.skip(typeSize(typeId));
            }
            int instanceFieldCount = reader.readShort();
            for (int i = 0; i < instanceFieldCount; i++) {
                readId(reader);
                reader.readByte();
                // Extended dumps add an int offset to each instance field entry, and pass 2 reads
                // it as the field value.
                if (!vanillaHprof) {
                    reader.readInt();
                }
            }
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            Checks.checkFalse(postProcessed);
            ObjectIdMap idMap = context.idMap;
            RecordHeaderReader headerReader = context.stringLookup;
            HeapGraph heapGraph = context.heapGraph;
            headerReader.readShortHeader(reader, false);
            long classOid = readId(reader);
            int classIndex = idMap.indexOf(classOid);
            skipInt(reader);
            long superOid = readId(reader);
            int superIndex = idMap.indexOf(superOid);
            int loaderIndex = idMap.indexOf(readId(reader));
            int signersIndex = idMap.indexOf(readId(reader));
            int domainIndex = idMap.indexOf(readId(reader));
            readId(reader);
            readId(reader);
            reader.readInt();
            // Reference constants become node indices; primitive constants give 0 and are dropped
            // by add.
            PendingClassRefs constantPoolRefs = new PendingClassRefs(classIndex);
            int constantCount = reader.readShort();
            for (int i = 0; i < constantCount; i++) {
                reader.readShort();
                int typeId = reader.readByte();
                constantPoolRefs.add(readFieldValue(reader, idMap, typeId));
            }
            ClassInfo found = classes.get(classOid);
            ClassInfo classInfo;
            // A class without a load-class record gets a placeholder name built from its id, so
            // the dump is still loaded.
            if (found == null) {
                Log.warn("creating fake class (2): classOid=" + NumberParser.longToHex(classOid) + " obj=" + classIndex);
                classInfo = new ClassInfo("FakeClass_" + NumberParser.longToHex(classOid));
                classes.a(classOid, classInfo);
            } else {
                classInfo = found;
            }
            String className = classInfo.className;
            SymbolTable symbols = database.getSymbols();
            ClassName classSymbol = ClassName.of(symbols, className);
            int staticFieldCount = reader.readShort();
            long[] staticNameIds = ArrayUtils.newLongArray(staticFieldCount);
            int[] staticValues = ArrayUtils.newIntArray(staticFieldCount);
            int[] staticTypes = ArrayUtils.newIntArray(staticFieldCount);
            int[] staticOffsets = ArrayUtils.newIntArray(staticFieldCount);
            long staticStart = reader.getPosition();
            int refStaticCount = 0;
            int primStaticCount = 0;
            for (int i = 0; i < staticFieldCount; i++) {
                staticNameIds[i] = readId(reader);
                int typeId = reader.readByte();
                staticTypes[i] = typeId;
                // Offsets are measured after the type byte, so they point at the values. Example:
                // with 8-byte ids, the first static's value is at offset 9.
                staticOffsets[i] = (int) (reader.getPosition() - staticStart);
                staticValues[i] = readFieldValue(reader, idMap, typeId);
                if (typeId == 2) {
                    refStaticCount++;
                } else {
                    primStaticCount++;
                }
            }
            int instanceFieldCount = reader.readShort();
            LongArray fieldNames = new LongArray();
            IntList fieldTypes = new IntList();
            IntList fieldValues = new IntList();
            for (int i = 0; i < instanceFieldCount; i++) {
                fieldNames.append(readId(reader));
                fieldTypes.add(reader.readByte());
                if (vanillaHprof) {
                    fieldValues.add(0);
                } else {
                    fieldValues.add(reader.readInt());
                }
            }
            FieldName[] refStaticFields = newFieldArray(refStaticCount);
            FieldName[] primStaticFields = newFieldArray(primStaticCount);
            char[] primStaticTypes = ArrayUtils.newCharArray(primStaticCount);
            int[] primStaticOffsets = ArrayUtils.newIntArray(primStaticCount);
            int primPos = 0;
            int refPos = 0;
            for (int i = 0; i < staticNameIds.length; i++) {
                String fieldName = resolveName(staticNameIds[i], "<unknown field name>");
                int typeId = staticTypes[i];
                if (typeId == 2) {
                    refStaticFields[refPos++] = FieldName.of(symbols, classSymbol, fieldName);
                } else {
                    primStaticFields[primPos] = FieldName.of(symbols, classSymbol, fieldName);
                    primStaticTypes[primPos] = typeSizes.typeChar(file, typeId);
                    primStaticOffsets[primPos] = staticOffsets[i];
                    primPos++;
                }
            }
            // Must run before flushDeferred, so build3 can merge these fields.
            classInfo.setFields(fieldNames, fieldValues, fieldTypes, superOid);
            // Copied now because headerReader is reused by the next record before the deferred
            // definition runs.
            int heapIndex = headerReader.heapIndex;
            long size = headerReader.size;
            // instance field layout is known only after all superclasses are read
            deferredRunnables.add(() -> {
                LongArray allFieldNames = classInfo.instanceFieldNames;
                FieldName[] refFields = newFieldArray(classInfo.referenceFieldCount);
                int[] refOffsets = ArrayUtils.newIntArray(classInfo.referenceFieldCount);
                int fieldCount = allFieldNames.size();
                int primCount = fieldCount - classInfo.referenceFieldCount;
                FieldName[] primFields = newFieldArray(primCount);
                int[] primOffsets = ArrayUtils.newIntArray(primCount);
                char[] primTypes = ArrayUtils.newCharArray(primCount);
                int[] primIndices = ArrayUtils.newIntArray(primCount);
                int primIndex = 0;
                int refIndex = 0;
                for (int i = 0; i < fieldCount; i++) {
                    String fieldName = resolveName(allFieldNames.get(i), "<unknown field name>");
                    int typeId = classInfo.fieldTypes.get(i);
                    if (typeId == 2) {
                        refFields[refIndex] = FieldName.of(symbols, classSymbol, fieldName);
                        refOffsets[refIndex] = classInfo.fieldOffsets.get(i);
                        refIndex++;
                    } else {
                        primFields[primIndex] = FieldName.of(symbols, classSymbol, fieldName);
                        primOffsets[primIndex] = classInfo.fieldOffsets.get(i);
                        primTypes[primIndex] = typeSizes.typeChar(file, typeId);
                        primIndices[primIndex] = classInfo.fieldIndices.get(i);
                        primIndex++;
                    }
                }
                // Vanilla dumps define the class with size 0, while extended dumps pass the size
                // from the record header.
                heapGraph.defineClass(vanillaHprof && idIs64Bit, classIndex, superIndex, ClassName.of(symbols, className), heapIndex, toIntSize(vanillaHprof ? 0L : size),
                        toIntSize(classInfo.instanceSize), refStaticFields, refFields, refOffsets, primStaticFields, primStaticTypes, primStaticOffsets, primFields, primOffsets, primTypes, primIndices, ArrayUtils.EMPTY_INT_ARRAY, records);
                heapGraph.setPosition(classIndex, staticStart);
                int staticRefIndex = 0;
                for (int i = 0; i < staticValues.length; i++) {
                    if (staticTypes[i] == 2) {
                        int target = staticValues[i];
                        if (target != 0) {
                            heapGraph.addReference(classIndex, target, 5 + staticRefIndex);
                        }
                        staticRefIndex++;
                    }
                }
                constantPoolRefs.apply(heapGraph);
                heapGraph.addReference(classIndex, loaderIndex, 1);
                heapGraph.addReference(classIndex, domainIndex, 3);
                heapGraph.addReference(classIndex, signersIndex, 2);
            });
            headerReader.applyTo(heapGraph, classIndex);
        }
    }

    /**
     * Sub-tag 33, the instance dump. Pass 1 registers the id and skips the class id and field
     * bytes. Pass 2 reads the header through the heap reader and emits the instance through
     * dumpInstanceByClassOid.
     */
    private class InstanceDumpHandler extends SubTagHandlerBase {
        private InstanceDumpHandler() {
            super();
        }

        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            state.sawUnknownRoots = true;
            state.sizeReader.readShortHeader(reader, false);
            long objectId = readId(reader);
            state.dumpIndex.addObject(objectId);
            state.checkId(objectId);
            skipId(reader);
            reader.skip(reader.readInt());
        }

        @Override
        public long readRecordInfo(HprofFileInput reader, HeapDumpReader.ReadContext refInfo, HeapDumpReader.RecordInfo recordInfo) {
            // In normal order, class layouts are flushed before the first instance, since dumping
            // needs the merged field lists.
            if (!androidOrder) {
                passStrategy.prepareInstances();
            }
            RecordHeaderReader sizeReader = refInfo.sizeReader;
            sizeReader.readShortHeader(reader, false);
            long oid = readId(reader);
            // Extended headers can name an owner object and a thread; both are stored as extras
            // keyed by node index.
            if (sizeReader.ownerId != 0L) {
                int index = refInfo.idMap.indexOf(oid);
                int ownerIndex = refInfo.idMap.indexOf(sizeReader.ownerId);
                refInfo.getExtras().ownerLinks.aV(index, ownerIndex);
            }
            int threadIndex = sizeReader.threadIndex;
            if (threadIndex != 0) {
                int index = refInfo.idMap.indexOf(oid);
                refInfo.getExtras().threadObjects.aV(threadIndex, index);
            }
            long classOid = readId(reader);
            int fieldBytes = reader.readInt();
            recordInfo.setInstance(oid, classOid, fieldBytes, reader.getPosition());
            return fieldBytes;
        }

        @Override
        public void emitRecord(HeapDumpReader.EmitContext emitContext, HeapDumpReader.RecordInfo recordInfo) {
            emitContext.instanceCount++;
            ObjectIdMap idMap = emitContext.idMap;
            long oid = recordInfo.oid;
            int index = idMap.indexOf(oid);
            int classIndex = idMap.indexOf(recordInfo.classId);
            int fieldBytes = recordInfo.dataLength;
            long contentKey = recordInfo.contentKey;
            int offset;
            byte[] data;
            // In android order the field bytes are copied into a new array read from the input;
            // otherwise the shared buffer is used at the offset the reader reports.
            if (androidOrder) {
                offset = 0;
                data = new byte[fieldBytes];
                emitContext.getInput().readFully(data, fieldBytes);
            } else {
                offset = emitContext.getOffset();
                data = emitContext.readBytes(fieldBytes);
            }
            HeapWriter heapWriter = emitContext.writer;
            Hasher hasher = emitContext.hasher;
            if (!postProcessed) {
                postProcessed = true;
            }
            // The segment is found from the header's segment key when there is one, and from the
            // object id otherwise.
            int segment = segmentIndexOf(recordInfo.segmentKey != 0L ? recordInfo.segmentKey : oid);
            dumpByClassOid(heapWriter, idMap, toIntSize(recordInfo.size), data, offset, segment, index, recordInfo.classId, classIndex, contentKey, hasher);
            recordInfo.writeTo(heapWriter, index);
        }

        private void dumpByClassOid(HeapWriter heapWriter, ObjectIdMap idMap, int size, byte[] data, int offset, int segment, int objectIndex, long classOid, int classIndex,
                long contentKey, Hasher hasher) {
            dumpInstanceByClassOid(heapWriter, idMap, size, data, offset, segment, objectIndex, classOid, classIndex, contentKey, hasher);
        }
    }

    /**
     * Sub-tag 34, object arrays. Pass 1 skips one id per element; pass 2 adds a reference slot for
     * each non-null element.
     */
    private class ObjectArrayDumpHandler extends SubTagHandlerBase {
        private ObjectArrayDumpHandler() {
            super();
        }

        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            RecordHeaderReader sizeReader = state.sizeReader;
            sizeReader.readShortHeader(reader, true);
            long oid = readId(reader);
            state.dumpIndex.addObject(oid);
            long idCount = sizeReader.length;
            skipId(reader);
            reader.skip(idCount * idSize());
            state.checkArray(oid, idCount);
        }

        @Override
        public long readRecordInfo(HprofFileInput reader, @NotNull HeapDumpReader.ReadContext refInfo, HeapDumpReader.RecordInfo recordInfo) {
            RecordHeaderReader sizeReader = refInfo.sizeReader;
            sizeReader.readShortHeader(reader, true);
            long oid = readId(reader);
            long idCount = sizeReader.length;
            // Dimensions are stored only for multi-dimensional arrays, and offsets only when the
            // header has them.
            if (sizeReader.dimensionCount > 1) {
                int index = refInfo.idMap.indexOf(oid);
                refInfo.getExtras().arrayDimensions.d(index, Arrays.copyOf(sizeReader.dimensions, sizeReader.dimensionCount));
            }
            if (sizeReader.hasOffsets) {
                int index = refInfo.idMap.indexOf(oid);
                int[] offsets = Arrays.copyOf(sizeReader.offsets, sizeReader.dimensionCount);
                refInfo.getExtras().arrayOffsets.d(index, offsets);
            }
            long classOid = readId(reader);
            long dataLength = idCount * idSize();
            recordInfo.setObjectArray(oid, classOid, idCount);
            return dataLength;
        }

        @Override
        public void emitRecord(HeapDumpReader.EmitContext emitContext, HeapDumpReader.RecordInfo recordInfo) {
            emitContext.objectArrayCount++;
            HprofDataInput input = emitContext.getInput();
            ObjectIdMap idMap = emitContext.idMap;
            long oid = recordInfo.oid;
            int index = idMap.indexOf(oid);
            // An id with no index in a cut-short file still has its elements read, so the stream
            // stays aligned, but nothing is written.
            boolean skipRecord = index == 0 && fileReader.isSet();
            int length = MathUtil.clampToInt(recordInfo.length, Integer.MAX_VALUE);
            int classIndex = idMap.indexOf(recordInfo.classId);
            long size;
            if (vanillaHprof) {
                // Vanilla size: header plus 4 plus one reference per element, rounded to 8.
                // Example: 10 elements with compressed references give 12 + 4 + 40 = 56; with
                // 32-bit ids, 8 + 4 + 40 = 52, which rounds to 56.
                size = clampSize(MathUtil.align8(pointerSizeBytes() + 4 + (long) (idIs64Bit && !compressedRefs ? 8 : 4) * length));
            } else {
                size = recordInfo.size;
            }
            HeapWriter heapWriter = emitContext.writer;
            if (!skipRecord) {
                heapWriter.addObjectArray(index, classIndex, segmentIndexOf(oid), size, length);
            }
            // Uniform means every element, nulls included, has the same index as the first one; an
            // empty array is never uniform.
            boolean uniform = length > 0;
            int firstElement = 0;
            for (int i = 0; i < length; i++) {
                long elementOid = readId(input);
                int element;
                if (elementOid != 0L) {
                    element = idMap.indexOf(elementOid);
                    heapWriter.addReference(index, element, 1 + i);
                } else {
                    element = 0;
                }
                if (i == 0) {
                    firstElement = element;
                } else if (uniform && element != firstElement) {
                    uniform = false;
                }
                // Progress is updated every 16,777,216 elements, so very long arrays still move
                // the bar.
                if (i > 0 && (i & 0xffffff) == 0) {
                    Session.getInstance().setProgress(input.getPosition(), fileEnd);
                }
            }
            // Elements beyond Integer.MAX_VALUE are skipped in the stream and not referenced.
            long skipped = recordInfo.length - length;
            if (skipped > 0L) {
                input.skip(skipped * idSize());
                Log.warn("array elements skipped: " + skipped);
            }
            if (skipRecord) {
                return;
            }
            if (uniform) {
                heapWriter.markUniform(index);
            }
            if (!vanillaHprof) {
                recordInfo.writeTo(heapWriter, index);
            }
        }
    }

    /**
     * Sub-tag 35, primitive arrays. With skipValues the content is not read and only empty or
     * non-empty is known; the registered handler reads and hashes the values.
     */
    class PrimitiveArrayDumpHandler extends SubTagHandlerBase {

        private final boolean skipValues;

        PrimitiveArrayDumpHandler(boolean skipValues) {
            super();
            this.skipValues = skipValues;
        }

        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            if (skipValues) {
                reader.skip(13L);
                return;
            }

            RecordHeaderReader sizeReader = state.sizeReader;
            sizeReader.readHeader(reader, true, true);
            state.dumpIndex.addObject(readId(reader));
            long dataLength = sizeReader.length;
            int typeId = reader.readByte();
            reader.skip(dataLength * typeSize(typeId));
        }

        @Override
        public long readRecordInfo(HprofFileInput reader, HeapDumpReader.ReadContext refInfo, HeapDumpReader.RecordInfo recordInfo) {
            RecordHeaderReader sizeReader = refInfo.sizeReader;
            sizeReader.readHeader(reader, true, true);

            long oid = readId(reader);
            long length = sizeReader.length;

            if (sizeReader.dimensionCount > 1) {
                int index = refInfo.idMap.indexOf(oid);
                refInfo.getExtras().arrayDimensions.d(index, Arrays.copyOf(sizeReader.dimensions, sizeReader.dimensionCount));
            }
            if (sizeReader.hasOffsets) {
                int index = refInfo.idMap.indexOf(oid);
                int[] sizes = Arrays.copyOf(sizeReader.offsets, sizeReader.dimensionCount);
                refInfo.getExtras().arrayOffsets.d(index, sizes);
            }

            // The element class id comes from the record header; emitRecord needs it to have a
            // node index or the load stops.
            recordInfo.classId = sizeReader.elementClassId;
            int typeId = reader.readByte();
            recordInfo.setArray(oid, length, typeId, reader.getPosition());

            return length * typeSize(typeId);
        }

        @Override
        public void emitRecord(HeapDumpReader.EmitContext refInfo, HeapDumpReader.RecordInfo recordInfo) {
            refInfo.primitiveArrayCount++;

            long oid = recordInfo.oid;

            int index = refInfo.idMap.indexOf(oid);
            long arrayLength = recordInfo.length;
            int elementType = recordInfo.elementType;
            Hasher bulkReader = refInfo.hasher;
            bulkReader.reset();

            HprofDataInput reader = refInfo.getInput();

            ArrayContent arrayContent;
            if (skipValues) {
                arrayContent = (arrayLength > 0L) ? ArrayContent.OTHER : ArrayContent.EMPTY;
            } else {
                // Reads the values once, hashing them and classifying them as empty, all zero, all
                // the same non-zero value, or other.
                arrayContent = reader.readArray(refInfo.getBuffer(), bulkReader, arrayLength, typeSize(elementType));
            }

            // Skipped only after reading, so the stream stays aligned.
            if (index == 0 && fileReader.isSet()) {
                return;
            }

            HeapWriter heapWriter = refInfo.writer;

            heapWriter.setHash(index, bulkReader.getHash());

            if (arrayContent == ArrayContent.ALL_ZEROS || arrayContent == ArrayContent.ALL_SAME_NON_ZERO) {
                heapWriter.markUniform(index);
            }

            int classId = refInfo.idMap.indexOf(recordInfo.classId);
            if (classId == 0) {
                throw new SnapshotLoadException(file, "no class for primitive array element type: " + elementType);
            }

            long size;

            if (vanillaHprof) {
                int arrayOverhead;
                if (idIs64Bit && !compressedRefs) {
                    arrayOverhead = 24;
                } else {
                    arrayOverhead = pointerSizeBytes() + 4;
                }

                // Vanilla size: a 24-byte overhead with full 64-bit ids, otherwise header plus 4,
                // plus the element bytes, rounded to 8. Example: 10 four-byte elements with
                // compressed references give 12 + 4 + 40 = 56.
                size = HprofSnapshotLoader.clampSize(MathUtil.align8(arrayOverhead + typeSize(elementType) * arrayLength));
            } else {
                size = recordInfo.size;
            }

            heapWriter.addPrimitiveArray(index, classId, segmentIndexOf(oid), size, (int) arrayLength);

            // Empty and all-zero arrays get no value key.
            if (arrayContent != ArrayContent.EMPTY && arrayContent != ArrayContent.ALL_ZEROS) {
                heapWriter.setValueKey(index, recordInfo.contentKey);
            }

            if (!vanillaHprof) {
                recordInfo.writeTo(heapWriter, index);
            }
        }
    }

    /**
     * Sub-tag 37: an extended class description listing primitive fields with types, reference
     * field names, reference statics with values and primitive statics with values. Unlike the
     * class dump, it defines the class right away, with instance size 0.
     */
    private class ClassFieldsHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            reader.readLong();
            long oid = readId(reader);
            state.dumpIndex.addObject(oid);
            skipId(reader);
            reader.readString();
            int primitiveCount = reader.readCount();
            for (int i = 0; i < primitiveCount; i++) {
                reader.readString();
                reader.readByte();
            }
            int referenceCount = reader.readCount();
            for (int i = 0; i < referenceCount; i++) {
                reader.readString();
            }
            int refStaticCount = reader.readCount();
            for (int i = 0; i < refStaticCount; i++) {
                reader.readString();
                readId(reader);
            }
            int primStaticCount = reader.readCount();
            for (int i = 0; i < primStaticCount; i++) {
                reader.readString();
                int typeId = reader.readByte();
                reader.skip(typeSize(typeId));
            }
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            ObjectIdMap idMap = context.idMap;
            SymbolTable symbols = database.getSymbols();
            long size = reader.readLong();
            long classOid = readId(reader);
            int classIndex = idMap.indexOf(classOid);
            int superIndex = idMap.indexOf(readId(reader));
            ClassName className = ClassName.of(symbols, reader.readString());
            int primitiveCount = reader.readCount();
            FieldName[] primFields = newFieldArray(primitiveCount);
            int[] primOffsets = ArrayUtils.newIntArray(primitiveCount);
            char[] primTypes = ArrayUtils.newCharArray(primitiveCount);
            int[] primIndices = ArrayUtils.newIntArray(primitiveCount);
            int offset = 0;
            for (int i = 0; i < primitiveCount; i++) {
                primFields[i] = FieldName.of(symbols, className, reader.readString());
                int typeId = reader.readByte();
                primTypes[i] = typeSizes.typeChar(file, typeId);
                // Running byte positions, so field types whose sizes are 4, 8 and 2 give 0, 4 and
                // 12; reference offsets stay 0.
                primIndices[i] = offset;
                offset += typeSizes.sizeOf(primTypes[i]);
            }
            int referenceCount = reader.readCount();
            FieldName[] refFields = newFieldArray(referenceCount);
            int[] refOffsets = ArrayUtils.newIntArray(referenceCount);
            for (int i = 0; i < referenceCount; i++) {
                refFields[i] = FieldName.of(symbols, className, reader.readString());
            }
            int refStaticCount = reader.readCount();
            FieldName[] refStaticFields = newFieldArray(refStaticCount);
            int[] refStaticValues = ArrayUtils.newIntArray(refStaticCount);
            for (int i = 0; i < refStaticCount; i++) {
                refStaticFields[i] = FieldName.of(symbols, className, reader.readString());
                refStaticValues[i] = idMap.indexOf(readId(reader));
            }
            int primStaticCount = reader.readCount();
            long staticStart = reader.getPosition();
            FieldName[] primStaticFields = newFieldArray(primStaticCount);
            char[] primStaticTypes = ArrayUtils.newCharArray(primStaticCount);
            int[] primStaticOffsets = ArrayUtils.newIntArray(primStaticCount);
            for (int i = 0; i < primStaticCount; i++) {
                primStaticFields[i] = FieldName.of(symbols, className, reader.readString());
                int typeId = reader.readByte();
                primStaticTypes[i] = typeSizes.typeChar(file, typeId);
                // Offsets are measured from the start of the primitive statics, after each type
                // byte, and the values are then skipped.
                primStaticOffsets[i] = (int) (reader.getPosition() - staticStart);
                reader.skip(typeSizes.sizeOf(primStaticTypes[i]));
            }
            HeapGraph heapGraph = context.heapGraph;
            heapGraph.defineClass(false, classIndex, superIndex, className, segmentIndexOf(classOid), toIntSize(size), 0, refStaticFields, refFields, refOffsets,
                    primStaticFields, primStaticTypes, primStaticOffsets, primFields, primOffsets, primTypes, primIndices, ArrayUtils.EMPTY_INT_ARRAY, records);
            heapGraph.setPosition(classIndex, staticStart);
            for (int i = 0; i < refStaticValues.length; i++) {
                int target = refStaticValues[i];
                if (target != 0) {
                    heapGraph.addReference(classIndex, target, 5 + i);
                }
            }
        }
    }

    /**
     * Sub-tag 36: an object whose payload is a count of 2-byte elements; it is stored as an
     * instance with no references, hashed over its content and always given a value key.
     */
    private class StackTraceHandler extends SubTagHandlerBase {
        private StackTraceHandler() {
            super();
        }

        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            state.sizeReader.readShortHeader(reader, false);
            long oid = readId(reader);
            state.dumpIndex.addObject(oid);
            skipId(reader);
            reader.skipElements(2, reader.readCount());
        }

        @Override
        public long readRecordInfo(HprofFileInput reader, HeapDumpReader.ReadContext refInfo, HeapDumpReader.RecordInfo recordInfo) {
            refInfo.sizeReader.readShortHeader(reader, false);
            long oid = readId(reader);
            long classOid = readId(reader);
            // The position before the count is recorded with the record.
            long position = reader.getPosition();
            int length = reader.readCount();
            recordInfo.setCharArray(oid, classOid, length, position);
            return length * 2L;
        }

        @Override
        public void emitRecord(HeapDumpReader.EmitContext emitContext, HeapDumpReader.RecordInfo recordInfo) {
            ObjectIdMap idMap = emitContext.idMap;
            long oid = recordInfo.oid;
            int index = idMap.indexOf(oid);
            int classIndex = idMap.indexOf(recordInfo.classId);
            long contentKey = recordInfo.contentKey;
            int length = (int) recordInfo.length;
            Hasher hasher = emitContext.hasher;
            hasher.reset();
            emitContext.getInput().readArray(emitContext.getBuffer(), hasher, length, 2);
            HeapWriter heapWriter = emitContext.writer;
            heapWriter.setHash(index, hasher.getHash());
            heapWriter.addInstance(index, classIndex, segmentIndexOf(oid), toIntSize(recordInfo.size), 0);
            heapWriter.setValueKey(index, contentKey);
            recordInfo.writeTo(heapWriter, index);
        }
    }

    /**
     * Sub-tag 38: segment bounds are collected in pass 1; pass 2 reads and discards the same
     * fields so the stream stays aligned.
     */
    private class HeapSegmentHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            int index = reader.readInt();
            long start = readId(reader);
            long end = readId(reader);
            segments.add(new HeapSegment(index, start, end));
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            reader.readInt();
            readId(reader);
            readId(reader);
        }
    }

    /**
     * Sub-tag 39: two ids. Pass 2 maps the second to the first one's node index and ignores
     * objects that have none.
     */
    private class ReferenceHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
            skipId(reader);
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            long oid = readId(reader);
            long referenceId = readId(reader);
            int index = context.idMap.indexOf(oid);
            if (index != 0) {
                referenceTable.put(referenceId, index);
            }
        }
    }

    /**
     * Sub-tag 5: a single object id, recorded as STICKY_CLASS.
     */
    private class RootSystemClassHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int oid = context.idMap.indexOf(readId(reader));
            recordRoot(oid, RootKind.STICKY_CLASS);
        }
    }

    /**
     * Sub-tag 4: object id and thread serial, recorded as NATIVE_STACK with no frame.
     */
    private class RootNativeStackHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
            reader.readInt();
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int rootId = context.idMap.indexOf(readId(reader));
            int threadDumpIndex = reader.readInt();
            recordRootWithFrame(rootId, RootKind.NATIVE_STACK, threadDumpIndex, 0);
        }
    }

    private class SkipEightBytesHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            reader.skip(8L);
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            reader.skip(8L);
        }
    }

    private class PlainRootHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int oid = context.idMap.indexOf(readId(reader));
            recordRoot(oid, RootKind.OTHER);
        }
    }

    private class PaddedRootHandler implements SubTagHandler {
        @Override
        public void readPass1(@NotNull HprofFileInput reader, @NotNull PassState state) {
            skipId(reader);
            reader.skip(8L);
        }

        @Override
        public void readPass2(@NotNull HprofFileInput reader, @NotNull ParseContext context) {
            int oid = context.idMap.indexOf(readId(reader));
            reader.skip(8L);
            recordRoot(oid, RootKind.OTHER);
        }
    }

    /**
     * References from a class to other nodes that are added only after the class is defined. add
     * drops 0 and the class itself, and apply may run once and skips targets the class already
     * references.
     */
    private static class PendingClassRefs {
        final IntList refs = new IntList();
        final int classId;
        boolean applied;

        PendingClassRefs(int classId) {
            this.classId = classId;
        }

        void add(int ref) {
            if (ref != 0 && ref != classId) {
                refs.add(ref);
            }
        }

        void apply(@NotNull HeapGraph heapGraph) {
            Checks.checkFalse(applied);
            applied = true;
            if (refs.isEmpty()) {
                return;
            }
            // Example: existing references 5 and 7 with pending 7, 9, 9 add only 9, because added
            // targets also go into known.
            IntCollection known = new IntCollection();
            int refCount = heapGraph.getReferenceCount(classId);
            for (int i = 0; i < refCount; i++) {
                int target = heapGraph.getReference(classId, i);
                if (target != 0) {
                    known.add(target);
                }
            }
            IntList added = new IntList();
            int size = refs.size();
            for (int i = 0; i < size; i++) {
                int ref = refs.get(i);
                if (!known.contains(ref)) {
                    added.add(ref);
                    known.add(ref);
                }
            }
            if (!added.isEmpty()) {
                HeapMemory.addReferences(GraphAdapters.wrap(heapGraph), classId, added.toArray());
            }
        }
    }

    /**
     * Decides whether pass 1 runs, which heap reader pass 2 uses, and when class layouts are
     * flushed.
     */
    interface PassStrategy {
        HeapDumpReader createReader(@NotNull HprofFileInput reader, @NotNull HeapGraph heapGraph,
                @NotNull ObjectIdMap idMap, @NotNull int[] primArrayClassIds, @NotNull Runnable onRecordEnd,
                boolean needPatch);

        void prepareInstances();

        default boolean skipsTag(int subTag) {
            return false;
        }

        default void finishPass() {}

        boolean configurePass(boolean needPatch, @NotNull ProgressListener progressListener);
    }

    /**
     * Flushes layouts just before the first instance. Pass 1 runs for vanilla dumps or when
     * patching and takes up to 40 percent of the progress bar; otherwise it gets 1 percent.
     */
    class FullPassStrategy implements PassStrategy {
        @Override
        public void prepareInstances() {
            flushDeferred();
        }

        @Override
        public boolean configurePass(boolean needPatch, @NotNull ProgressListener progressListener) {
            boolean readPass1 = vanillaHprof || needPatch;
            progressListener.setValue(readPass1 ? 40 : 1);
            return readPass1;
        }

        @Override
        public HeapDumpReader createReader(@NotNull HprofFileInput reader, @NotNull HeapGraph heapGraph,
                @NotNull ObjectIdMap idMap, @NotNull int[] primArrayClassIds,
                @NotNull Runnable onRecordEnd, boolean needPatch) {
            return new FullHeapDumpReader(reader, heapGraph, idMap, primArrayClassIds, onRecordEnd, needPatch, tagReader);
        }
    }

    class StatsOnlyPassStrategy implements PassStrategy {
        public StatsHeapDumpReader createStatsReader(@NotNull HprofFileInput reader, @NotNull HeapGraph heapGraph,
                @NotNull ObjectIdMap idMap, @NotNull int[] primArrayClassIds,
                @NotNull Runnable onRecordEnd, boolean needPatch) {
            return new StatsHeapDumpReader(new CompressedRefsDetector(), reader, heapGraph, idMap, primArrayClassIds, onRecordEnd, tagReader);
        }

        @Override
        public boolean configurePass(boolean needPatch, @NotNull ProgressListener progressListener) {
            progressListener.setValue(needPatch ? 5 : 1);
            return needPatch;
        }

        @Override
        public void finishPass() {
            flushDeferred();
        }

        @Override
        public void prepareInstances() {}

        @Override
        public boolean skipsTag(int subTag) {
            return subTag == 35 || subTag == 34 || subTag == 33;
        }

        @Override
        public HeapDumpReader createReader(@NotNull HprofFileInput reader, @NotNull HeapGraph heapGraph,
                @NotNull ObjectIdMap idMap, @NotNull int[] primArrayClassIds,
                @NotNull Runnable onRecordEnd, boolean needPatch) {
            return createStatsReader(reader, heapGraph, idMap, primArrayClassIds, onRecordEnd, needPatch);
        }
    }

    /**
     * Applied to every thread-object entry of a vanilla load once the HeapMemory exists. It reads
     * the name, id, status and daemon flag from each thread object and rewrites the thread entry,
     * keeping old values where the heap has none.
     */
    private final class ThreadNameUpdater implements IntIntProcedure {
        private final int nameIndex;
        private final int tidIndex;
        private final int holderIndex;
        private final int statusIndex;
        private final int daemonIndex;
        @NotNull private final HeapMemory memPart;

        ThreadNameUpdater(@NotNull HeapMemory memPart) {
            Checks.check(vanillaHprof);
            this.memPart = memPart;

            ClassModel threadClass = memPart.getClassModel(memPart.findClass("java.lang.Thread"));

            // Indices are found once; a negative index means the class lacks that member, and the
            // value is then skipped for every thread.
            tidIndex = threadClass.indexOfMethod("tid");
            nameIndex = threadClass.indexOfInstanceField("name");
            holderIndex = threadClass.indexOfInstanceField("holder");

            ClassModel aClass = threadClass;
            // When Thread has a holder field and the holder class is loaded, status and daemon are
            // read from the holder class and later from the holder object.
            if (hasField(holderIndex)) {
                int holderClassId = memPart.findClassIfLoaded("java.lang.Thread$FieldHolder");
                ClassModel holderClass = (holderClassId > 0) ? memPart.getClassModel(holderClassId) : null;
                if (holderClass != null) {
                    aClass = holderClass;
                }
            }

            statusIndex = aClass.indexOfMethod("threadStatus");
            daemonIndex = aClass.indexOfAnyField("daemon", "isDaemon");

            if (!hasField(nameIndex)) {
                Log.warn("Thread class is missing 'name' field");
            }
            if (!hasField(statusIndex)) {
                Log.warn("Thread class is missing 'threadStatus' field");
            }
            if (!hasField(tidIndex)) {
                Log.warn("Thread class is missing 'tid' field");
            }
            if (!hasField(daemonIndex)) {
                Log.warn("Thread class is missing 'daemon' field");
            }
        }

        private boolean hasField(int index) {
            return index >= 0;
        }

        @Override
        public boolean execute(int threadDumpIndex, int oid) {
            if (oid == 0) {
                return true;
            }

            String name = null;

            if (hasField(nameIndex)) {
                // Reference slots start at 1, hence the index plus 1; a null name leaves the old
                // name in place.
                int nameNid = memPart.getReference(oid, nameIndex + 1);
                if (nameNid != 0) {
                    name = memPart.getString(nameNid, true);
                }
            }

            boolean daemon = false;
            // The thread id and status are set only when the node is an instance and a ThreadInfo
            // was made for the thread.
            if (memPart.isInstance(oid)) {
                ThreadInfo ti = database.threadInfos.T(threadDumpIndex);
                if (ti != null) {
                    if (hasField(tidIndex)) {
                        ti.setTid(memPart.getPrimitiveValue(oid, tidIndex));
                    }

                    int holderOid = oid;
                    if (hasField(holderIndex)) {
                        int holderNid = memPart.getReference(oid, holderIndex + 1);
                        if (holderNid != 0) {
                            holderOid = holderNid;
                        }
                    }

                    if (hasField(statusIndex)) {
                        ti.setStatus((int) memPart.getPrimitiveValue(holderOid, statusIndex));
                    }
                    if (hasField(daemonIndex)) {
                        daemon = memPart.getPrimitiveValue(holderOid, daemonIndex) != 0L;
                    }
                }
            }

            ThreadTable info = database.getThreads();
            ThreadEntry te = (ThreadEntry) info.getExisting(threadDumpIndex);
            // Replaces the entry, keeping its group, activity, object id and times. The daemon
            // flag is the old flag OR-ed with the heap value.
            info.put(threadDumpIndex, new ThreadEntry(threadDumpIndex, NumberParser.orDefault(name, te.getName()), te.getGroupName(), te.isActive(), te.objectId, daemon || te.daemon, te.startTime, te.endTime));

            return true;
        }
    }

    /**
     * Size conversion is delegated to HeapPatcher, which also receives the file.
     */
    private int toIntSize(long size) {
        return HeapPatcher.toIntSize(size, file);
    }

    private static long clampSize(long size) {
        // A negative size, from overflow in the size formulas, is logged and replaced by
        // Integer.MAX_VALUE.
        if (size < 0L) {
            Log.warn("negative size: " + size);
            return 2147483647L;
        }
        return size;
    }

    @NotNull
    private static String nameOrId(@Nullable String name, long id) {
        return !NumberParser.isEmpty(name) ? name : "ID=" + NumberParser.formatId(id) + " (name unknown)";
    }

    private static FieldName[] newFieldArray(int size) {
        // A negative size fails the check; 0 returns the shared empty array instead of allocating
        // a new one.
        Checks.checkNonNegative(size);
        return size == 0 ? FieldName.EMPTY_ARRAY : new FieldName[size];
    }

    private void validateRecordSet(@NotNull HeapGraph heapGraph) {
    }

    /**
     * The unchecked cast lets a checked exception leave a method that does not declare it; the
     * return type only lets callers write throw so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
