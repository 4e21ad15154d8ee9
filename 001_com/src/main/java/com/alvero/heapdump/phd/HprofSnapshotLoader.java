/*
 * Loads an HPROF heap dump, plain or in an extended form that carries telemetry and per-record
 * extras, into a HeapStorage and the profiling session, then wraps the result as a Heap. The
 * constructor reads the file twice. Pass 1 collects object ids and learns the id width, compressed
 * references and record order. Pass 2 stores strings, classes, frames, threads, CPU samples,
 * telemetry and heap objects. Heap sub-records are dispatched by tag through subTagHandlers, using
 * scan in pass 1 and load in pass 2. Class dumps queue work that flushPending runs once layouts
 * can be resolved. Afterwards the code settles sizes, broken references, roots and thread names.
 */
package com.alvero.heapdump.phd;

import app.hash.LongArray;
import app.hash.LongIntMap;
import app.hash.LongObjectMap;
import app.hash.ObjectIntMap;

import app.hash.IntCollection;
import app.hash.IntIntProcedure;
import app.hash.IntList;
import app.hash.IntLongMap;
import app.hash.IntObjectMap;
import collections.primitive.AbstractTranslatableIdMap;
import com.alvero.SnapshotPaths;
import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.cache.ConsumeAction;
import com.alvero.config.ClassName;
import com.alvero.config.FieldRef;
import com.alvero.config.ObfuscationMapper;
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
import com.alvero.snapshot.ByteCodec;
import com.alvero.snapshot.CodePointTable;
import com.alvero.snapshot.CpuProfilingTable;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.InvalidSnapshotException;
import com.alvero.snapshot.LimitedInputStream;
import com.alvero.snapshot.LoadOptions;
import com.alvero.snapshot.MethodNames;
import com.alvero.snapshot.MethodRecord;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ProtoStreams;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.snapshot.SystemThreads;
import com.alvero.snapshot.TableStreamReader;
import com.alvero.snapshot.TelemetryWriter;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadOomState;
import com.alvero.snapshot.ThreadTable;
import com.alvero.snapshot.WarningList;
import com.alvero.allocation.AppDomain;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Module;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapReference;
import com.alvero.allocation.HeapStorage;
import com.alvero.allocation.JavaClassNames;
import com.alvero.allocation.OopsMode;
import com.alvero.allocation.StorageFormat;
import com.alvero.allocation.TypeSignatures;
import com.alvero.marker.ArrayPool;
import com.alvero.marker.Marker;
import com.alvero.marker.Markers;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Checksum;
import com.alvero.support.IntHolder;
import com.alvero.support.MathUtil;
import com.alvero.support.MutableFlag;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.format.Numbers;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Each instance loads one file and does all of its work in the constructor, so afterwards only
 * getMemPart matters. Flags such as bigOids, compressedRefs and androidOrder are learned in pass
 * 1. The nested handler and ClassInfo classes read them through the outer instance, so pass 2
 * layouts and sizes depend on what pass 1 found.
 */
public final class HprofSnapshotLoader {
  private static final int UNUSED_SLOT = 0;
  /**
   * checkFileHeader compares exactly 18 header bytes against these accepted strings, so any
   * further accepted tag must also be 18 ASCII characters long.
   */
  public static final String JAVA_PROFILE_1_0_1 = "JAVA PROFILE 1.0.1";
  public static final String JAVA_PROFILE_1_0_2 = "JAVA PROFILE 1.0.2";
  public static final String JAVA_PROFILE_1_0_3 = "JAVA PROFILE 1.0.3";
  public static final String ALVERO_FILE_FORMAT = "EXAMPLE_FILE_60000";
  /**
   * Checked after each pass-1 sub-record and at places where an object index of 0 would otherwise
   * be an error. Once it is set, pass 1 ends early and those places return quietly instead of
   * throwing.
   */
  private final MutableFlag cancelChecker;
  @Nullable2
  private Heap memPart;
  @NotNull
  private final File file;
  @NotNull
  private final ArrayList<com.alvero.allocation.ClassName> classRecords;
  @NotNull
  private final HashSet<HeapReference> rootSet;
  @NotNull
  private final StringTable stringTable;
  @NotNull
  private final LongObjectMap<ClassInfo> classes;
  @NotNull
  private final IntLongMap classOidsBySerial;
  /**
   * True when ids are 8 bytes. It is set from the file header in pass 1, or from the snapshot
   * header's pointer size when pass 1 is skipped. It drives readId, idSize and objectHeaderSize.
   */
  private boolean bigOids;
  /**
   * Switched on by DetectingContext in vanilla dumps with 8-byte ids. It shrinks in-memory
   * reference fields to 4 bytes and object headers to 12.
   */
  private boolean compressedRefs;
  /**
   * Set by pass 1 at the first heap dump record. A vanilla file that has no heap dump and no CPU
   * samples is rejected.
   */
  private boolean heapDumpSeen;
  /**
   * Scratch buffer for UTF8 records. It is grown when a longer string arrives and kept for later
   * strings.
   */
  private byte[] readBuffer;
  /**
   * Offset where reading stops, taken from the snapshot's content length. On cancellation pass 1
   * moves it back to the current position, so pass 2 reads no further than pass 1 did.
   */
  private long endPosition;
  @NotNull
  final WarningList listener;
  @NotNull
  private final ProfilingSession snapshot;
  @NotNull
  private final TableStreamReader indexer;
  @NotNull
  private final TypeSignatures typeSizes;
  /**
   * Set in pass 1 when a class dump follows an instance dump. Pass 2 then cannot decode instances
   * as they arrive, because their class layouts are still incomplete, so it defers them.
   */
  private boolean androidOrder;
  @NotNull
  private final ConcurrentLinkedQueue<Runnable> deferredTasks;
  @NotNull
  private final ArrayList<HeapRange> heapRanges;
  @NotNull
  private final LongIntMap objectLinks;
  /**
   * True for plain HPROF files. False for the extended format, which adds per-record data, field
   * flags and telemetry records.
   */
  private final boolean vanillaFormat;
  /**
   * Set only by app-domain and class-interface records. An extended snapshot whose heap was read
   * without any of them is reported as not fully written.
   */
  private boolean extendedDataSeen;
  /**
   * Chosen once by a system property. It controls whether pass 1 runs, which reader pass 2 uses
   * and when class layouts get resolved.
   */
  private final PassStrategy strategy;
  /**
   * Created by the strategy in pass 2. BaseSubTagHandler.load sends object records through it, and
   * it is stopped in a finally block.
   */
  private HeapRecordReader heapReader;
  /**
   * Method id of the synthetic own method that is appended to stacks; it stays 0 until the first
   * STACK_FRAME record creates it.
   */
  private int ownMethodId;
  /**
   * Has 256 entries indexed by the unsigned sub-tag byte, so any sub-tag lookup stays in range. A
   * null entry makes the sub-tag fatal.
   */
  private final SubTagHandler[] subTagHandlers;
  /**
   * The thread that ran the constructor; flushPending asserts that it is called on this thread.
   */
  private final Thread ownerThread;
  @NotNull
  private final ArrayPool markerFactory;
  /**
   * Constant-pool references of classes. They are written into the heap after the heap reader
   * finishes in pass 2.
   */
  private final ArrayList<ClassPendingLinks> pendingLinks;
  /**
   * Makes flushPending run only once. A class dump that arrives after it is set fails an
   * assertion.
   */
  private boolean postPassDone;
  /**
   * Per-class work queued by ClassDumpHandler.load that needs resolved superclass layouts;
   * flushPending runs it in insertion order.
   */
  private final ArrayList<Runnable> postPassTasks;

  /**
   * Performs the whole load. It validates the format and header, runs pass 1 if the strategy asks
   * for it, and runs pass 2 into a HeapStorage. It then either finishes a CPU-only snapshot or
   * post-processes the heap and builds memPart. I/O errors in either pass become
   * InvalidSnapshotException naming the file.
   */
  public HprofSnapshotLoader(
      @NotNull File file,
      @NotNull TableStreamReader indexer,
      @NotNull WarningList listener,
      @NotNull LoadOptions options,
      @NotNull SnapshotInfo info,
      @NotNull ProfilingSession snapshot,
      @NotNull ArrayPool markerFactory) throws IOException {
    this.cancelChecker = new MutableFlag();
    this.classRecords = new ArrayList<>();
    this.rootSet = new HashSet<>();
    this.stringTable = new StringTable();
    this.classes = new LongObjectMap<>();
    this.classOidsBySerial = new IntLongMap();
    this.deferredTasks = new ConcurrentLinkedQueue<>();
    this.heapRanges = new ArrayList<>();
    this.objectLinks = new LongIntMap();
    this.ownerThread = Thread.currentThread();
    this.pendingLinks = new ArrayList<>();
    this.postPassTasks = new ArrayList<>();
    this.file = file;
    this.indexer = indexer;
    this.listener = listener;
    this.snapshot = snapshot;
    this.markerFactory = markerFactory;
    this.compressedRefs = false;
    // Only the two HPROF storage formats are accepted; any other value throws before the file is
    // opened.
    final StorageFormat format = info.storageFormat;
    if (format != StorageFormat.HPROF_VANILLA && format != StorageFormat.HPROF_ALVERO) {
      throw new UnexpectedValueException(format);
    }
    this.vanillaFormat = format == StorageFormat.HPROF_VANILLA;
    // The header is checked once up front so that a foreign file fails early. Each pass reopens
    // the file and checks the header again to position its reader.
    try (final FileDataReader reader = new FileDataReader(this.file)) {
      checkFileHeader(reader);
    }
    // Reading stops at the recorded content length, which may lie before the physical end of the
    // file.
    this.endPosition = SnapshotAnnotations.getContentLength(this.file);
    this.readBuffer = new byte[1024];
    final SnapshotHeaderProto header = info.header;
    this.typeSizes = new TypeSignatures(header.getSizeofPointer());
    final AnalysisProgress progress = AnalysisProgress.getInstance();
    // A AlveRo-format snapshot with no oids, or one loaded with IGNORE_MEM_PART, skips the heap;
    // a vanilla file always tries to read it.
    boolean readHeap = this.vanillaFormat || header.getOidCount() != 0 && !options.hasOption(LoadOptions.LoadOption.IGNORE_MEM_PART);
    // handlers of HEAP_DUMP sub-records, indexed by sub-tag
    this.subTagHandlers = new SubTagHandler[256];
    // Tags 32 to 35 are class, instance, object-array and primitive-array dumps. Tags 1 to 8 and
    // 255 are root kinds, and 195, 254 and 137 to 144 are Android additions. A sub-tag without a
    // handler aborts the load.
    this.subTagHandlers[32] = new ClassDumpHandler();
    this.subTagHandlers[33] = new InstanceDumpHandler();
    this.subTagHandlers[34] = new ObjectArrayDumpHandler();
    this.subTagHandlers[35] = new PrimitiveArrayHandler(false);
    this.subTagHandlers[3] = new JavaFrameRootHandler();
    this.subTagHandlers[1] = new JniGlobalRootHandler();
    this.subTagHandlers[2] = new JniLocalRootHandler();
    this.subTagHandlers[7] = new MonitorUsedRootHandler();
    this.subTagHandlers[4] = new NativeStackRootHandler();
    this.subTagHandlers[5] = new StickyClassRootHandler();
    this.subTagHandlers[6] = new ThreadBlockRootHandler();
    this.subTagHandlers[8] = new ThreadObjectRootHandler();
    this.subTagHandlers[255] = new GenericRootHandler();
    this.subTagHandlers[195] = new PrimitiveArrayHandler(true);
    this.subTagHandlers[254] = new AndroidHeapInfoHandler();
    this.subTagHandlers[142] = new AndroidExtendedRootHandler();
    final AndroidRootHandler androidRootHandler = new AndroidRootHandler();
    this.subTagHandlers[137] = androidRootHandler;
    this.subTagHandlers[138] = androidRootHandler;
    this.subTagHandlers[139] = androidRootHandler;
    this.subTagHandlers[140] = androidRootHandler;
    this.subTagHandlers[141] = androidRootHandler;
    this.subTagHandlers[144] = androidRootHandler;
    // A boolean system property switches to StatsOnlyStrategy, which ends pass 1 at the first
    // object record and reads pass 2 with a statistics reader.
    this.strategy = SystemProperties.getBoolean("yk.snapshot.stats_only", false) ? new StatsOnlyStrategy() : new DefaultStrategy();
    final IntHolder pass1Share = new IntHolder();
    // prepare decides whether pass 1 runs and writes the percent of progress given to it into
    // pass1Share, for example 40 for the default strategy with pass 1 and 1 without.
    final boolean runPass1 = this.strategy.prepare(readHeap, pass1Share);
    final int pass1End = pass1Share.get();
    // Passed to each call-site getOrCreate in pass 2 and in the trace building that follows, so
    // all of them share one cache.
    final LongIntMap callSiteCache = new LongIntMap();
    final OidIndex oidIndex;
    if (runPass1) {
      progress.pushRange(0, pass1End);
      final OidStorage oids;
      try {
        Logger2.info("pass1: starting");
        final long startTime = System.currentTimeMillis();
        oids = this.runPass1();
        Logger2.info("pass1: finished in " + (System.currentTimeMillis() - startTime) / 1000L + " sec");
      }
      catch (IOException e) {
        throw new InvalidSnapshotException(this.file, e);
      }
      finally {
        progress.popRange();
      }
      // For vanilla files pass 1 decides whether there is anything to load. No heap dump and no
      // CPU samples is an error, and CPU samples alone turn heap reading off.
      if (this.vanillaFormat) {
        if (!this.heapDumpSeen && !info.hasCpuSamples()) {
          throw new InvalidSnapshotException(this.file, "HPROF snapshot contains neither heap dump nor CPU samples");
        }
        if (!this.heapDumpSeen) {
          readHeap = false;
        }
      }
      if (readHeap) {
        // When the heap is read, the index is built from the ids pass 1 collected. Otherwise an
        // index with no objects is used.
        oidIndex = oids.buildIndex();
      }
      else {
        oidIndex = new OidIndex(0, null);
      }
    }
    else {
      Logger2.info("pass1: skipping");
      // Without pass 1 the object count comes from the snapshot header and no id table is kept.
      // The id width must then come from the header's pointer size, because checkFileHeader in
      // runPass1 never set bigOids.
      oidIndex = new OidIndex(header.getOidCount(), null);
      final int pointerSize = header.getSizeofPointer();
      if (pointerSize != 4 && pointerSize != 8) {
        throw new UnexpectedValueException(pointerSize);
      }
      this.bigOids = pointerSize == 8;
    }
    Logger2.info("hprof_info: big_oids=" + this.bigOids + " compressed=" + this.compressedRefs + " record_order=" + (this.androidOrder ? "android" : "normal"));
    // Compressed references are only detected for 8-byte ids.
    if (this.compressedRefs) {
      Preconditions2.assertTrue(this.bigOids);
    }
    // Storage is sized by object count when the heap is read; otherwise a single slot is enough.
    final HeapStorage heap = new HeapStorage(readHeap ? oidIndex.getObjectCount() : 1, this.typeSizes, ByteOrder.BIG_ENDIAN, markerFactory);
    // Pass 2 takes progress up to 80 when heap post-processing follows, or up to 90 otherwise.
    progress.pushRange(pass1End, readHeap ? 80 : 90);
    final LoadedBuffers buffers;
    try {
      Logger2.info("pass2: starting");
      final long startTime = System.currentTimeMillis();
      buffers = this.runPass2(info, readHeap, heap, oidIndex, callSiteCache);
      Logger2.info("pass2: finished in " + (System.currentTimeMillis() - startTime) / 1000L + " sec");
    }
    catch (IOException e) {
      throw new InvalidSnapshotException(this.file, e);
    }
    finally {
      progress.popRange();
    }
    // Vanilla dumps give no object sizes, so computed sizes are compared with the distance to the
    // next entry of the oid table. Index i+1 belongs to positions[i], and the last entry has no
    // successor, so it is left out of this first loop.
    if (this.vanillaFormat) {
      final long[] positions = oidIndex.oids;
      if (positions != null) {
        int arrays = 0;
        int withPadding = 0;
        for (int i = 0; i < positions.length - 1; ++i) {
          final int oid = i + 1;
          final long size = positions[i + 1] - positions[i];
          // Arrays whose computed size is exactly 8 bytes more than that distance are counted.
          // Other objects shrink their class's instance size to a smaller distance; for example,
          // an instance size of 24 with a distance of 16 becomes 16.
          if (heap.isArray(oid)) {
            if (heap.getSize(oid) - size == 8L) {
              ++withPadding;
            }
            ++arrays;
          }
          else if (size <= 2147483647L && size >= 8L) {
            final ClassMetadata metadata = heap.getObjectClassMetadata(oid);
            final int newSize = (int) size;
            if (newSize < metadata.getInstanceSize()) {
              metadata.setInstanceSize(newSize);
            }
          }
        }
        // For example, 950 of 1,000 arrays that are over by 8 give 95, which is above the 90
        // threshold. Every array size of at least 24 then loses 8 bytes, while smaller arrays keep
        // theirs.
        final long padPercent = withPadding * 100L / Math.max(arrays, 1);
        final boolean reEvaluate = padPercent > 90L;
        Logger2.info("Array size re-evaluation: " + (reEvaluate ? "needed" : "not needed") + ": arrays=" + arrays + " delta8s=" + withPadding + " (" + padPercent + "%)");
        if (reEvaluate) {
          for (int j = 0; j < positions.length; ++j) {
            final int oid = j + 1;
            if (heap.isArray(oid)) {
              final long size = heap.getSize(oid);
              if (size >= 24L) {
                heap.setSize(oid, size - 8L);
              }
            }
          }
          heap.flush();
        }
      }
    }
    // Telemetry tables are complete once pass 2 has ended.
    this.indexer.finish();
    // Without a heap only CPU samples remain. Each trace's sample count is added to the CPU time
    // of every frame node from its leaf up to the root. Then the sampling mode and thread-frame
    // capacity are recorded and loading ends.
    if (!readHeap) {
      if (info.hasCpuSamples()) {
        final ProfileData profileData = snapshot.getProfileData();
        final CpuProfilingTable cpuProfilingTable = profileData.getCpuTable();
        final FrameTable frameTable = profileData.getFrameTable();
        // All samples are recorded under one client id: the highest existing thread id, or 1 when
        // that is lower.
        final int clientId = Math.max(profileData.getThreadTable().getMaxId(), 1);
        buffers.sampleCounts.forEachEntry((traceSerial, count) -> {
          final long[] traceIds = buffers.sampleTraces.get(traceSerial);
          if (traceIds == null) {
            Logger2.warn("hprof with CPU samples: no frames for " + traceSerial);
            return true;
          }
          // With appendOwn, an own-method node is added under the leaf when the leaf's line is
          // positive.
          final int lastFrame = this.buildTrace(callSiteCache, buffers, traceIds, 0, true);
          if (lastFrame <= 0) {
            Logger2.warn("hprof with CPU samples: no DB frame for " + traceSerial);
            return true;
          }
          // Negative counts count as zero before millisToNanos converts them.
          final long timeNs = InstantUtils.millisToNanos(Math.max(count, 0));
          for (int frame = lastFrame; frame != 0; frame = frameTable.getParent(frame)) {
            final int index = profileData.getRowIndex(clientId, frame);
            cpuProfilingTable.setValues(index, cpuProfilingTable.getCpuTimeNs(index) + timeNs, 0L);
          }
          return true;
        });
        profileData.getProfilingModeTable().setMeta(ProfilingModeTableProto.newBuilder().setCpuMode(CpuProfilingMode.CPU_MODE_SAMPLING).build());
        profileData.getThreadFrameTable().setMeta(ThreadFrameTableProto.newBuilder().setCapacity(snapshot.getThreadFrameTable().getMeta().getCapacity()).build());
      }
      this.snapshot.finishLoading();
      return;
    }
    // Pending writes are flushed before correctReferences reads slot counts and classes back.
    heap.flush();
    this.correctReferences(heap);
    // Vanilla traces stored per thread become pending ThreadOomState entries keyed by thread id,
    // each holding the thread's call-stack node. ThreadNameResolver later adds the status and tid.
    if (this.vanillaFormat) {
      for (final int threadSerial : buffers.traces.keys()) {
        final ThreadInfo thread = this.getOrCreateThread(false, threadSerial, "Unknown " + threadSerial, "", 0L);
        final int stack = this.buildThreadTrace(callSiteCache, buffers, threadSerial, 0, true);
        final int threadId = thread.id;
        this.snapshot.pendingTasks.put(threadId, new ThreadOomState(threadId, stack));
      }
    }
    this.snapshot.finishLoading();
    final int[] classIds = heap.getClassIds();
    HeapDumpPatcher.patch(heap, file, classIds, format, new HeapDumpPatcher.PatchContext(this.snapshot, this.rootSet, this.classRecords));
    heap.flush();
    // Classes whose class-loader slot 1 is empty are added as sticky-class roots.
    for (final int classId : classIds) {
      if (heap.getReference(classId, 1) == 0) {
        this.rootSet.add(new HeapReference(classId, GcRootType.STICKY_CLASS, 0, 0, 0));
      }
    }
    progress.pushRange(81, 99);
    try {
      final OopsMode oops;
      // Vanilla dumps take the pointer mode from the id width and compressed-reference detection.
      // Extended dumps give 32-bit mode for 4-byte pointers and leave the mode null for 8-byte
      // ones.
      if (this.vanillaFormat) {
        oops = this.bigOids ? (this.compressedRefs ? OopsMode._64_BIT_COMPRESSED : OopsMode._64_BIT_FULL) : OopsMode._32_BIT;
      }
      else {
        oops = header.getSizeofPointer() == 8 ? null : OopsMode._32_BIT;
      }
      if (this.vanillaFormat) {
        // drop thread objects whose class does not extend java.lang.Thread
        final IntList nonThreads = new IntList();
        // Walks each thread object's class and superclasses looking for java.lang.Thread. A
        // superclass index of 0 ends the walk.
        buffers.threadObjects.forEachEntry((threadSerial, objectIndex) -> {
          boolean isThread = false;
          ClassMetadata metadata = heap.getObjectClassMetadata(objectIndex);
          while (metadata != null) {
            if (metadata.getDescriptor().equals("java.lang.Thread")) {
              isThread = true;
              break;
            }
            final int superClassIndex = metadata.getSuperClassIndex();
            if (superClassIndex == 0) {
              break;
            }
            metadata = heap.getClassMetadata(superClassIndex);
          }
          if (!isThread) {
            nonThreads.add(threadSerial);
          }
          return true;
        });
        // Removal happens in a second loop so that the map is not modified while forEachEntry
        // walks it.
        nonThreads.forEach(threadSerial -> {
          buffers.threadObjects.remove(threadSerial);
          return true;
        });
      }
      // The root set is copied to an array here. When KEEP_PER_THREAD_ROOTS is absent, the Heap is
      // told to drop per-thread roots.
      this.memPart = new Heap(this.file, heap, this.snapshot.getProfileData(), this.snapshot.getTelemetry(), null, classIds, this.rootSet.toArray(new HeapReference[0]), oops, this.classRecords, buffers.threadObjects, !options.hasOption(LoadOptions.LoadOption.KEEP_PER_THREAD_ROOTS), markerFactory);
    }
    finally {
      progress.popRange();
    }
    if (this.vanillaFormat) {
      // Thread names and states are read from heap objects, so this step needs memPart to exist.
      buffers.threadObjects.forEachEntry(new ThreadNameResolver(this.memPart));
    }
  }

  /**
   * Returns the loaded heap, or null when the constructor did not read one.
   */
  @Nullable2
  public Heap getMemPart() {
    return this.memPart;
  }

  /**
   * Reads only the file header and the first record, to get snapshot metadata without loading
   * anything else. A tag-38 record gives its protobuf HEADER, and a tag-37 record whose first
   * sub-record id is 1 gives a string map. Any other first record, or an I/O error, gives null.
   */
  @Nullable2
  public static SnapshotInfo readSnapshotHeader(@NotNull final File file) {
    try (final FileDataReader reader = new FileDataReader(file)) {
      checkFileHeader(reader);
      final int tag = reader.readUnsignedByte();
      // Skips the record's time and length fields.
      reader.readInt();
      reader.readInt();
      if (tag == 38) {
        final YTagRecordProto record = ProtoStreams.parseDelimited(YTagRecordProto.parser(), reader);
        if (record.getRecordCase() == YTagRecordProto.RecordCase.HEADER) {
          return new SnapshotInfo(record.getHeader());
        }
      }
      else if (tag == 37 && reader.readUnsignedByte() == 1) {
        return new SnapshotInfo(readStringMap(reader));
      }
    }
    catch (IOException ignored) {
    }
    return null;
  }

  /**
   * Reads a compact-int count followed by that many key and value strings; a repeated key keeps
   * its last value. It serves both header metadata and skipping sub-record 1 inside tag-37
   * records.
   */
  private static HashMap<String, String> readStringMap(final FileDataReader reader) {
    final HashMap<String, String> map = new HashMap<>();
    final int count = reader.readCompactInt();
    for (int i = 0; i < count; ++i) {
      final String key = reader.readString();
      final String value = reader.readString();
      map.put(key, value);
    }
    return map;
  }

  /**
   * Walks the file once to collect object ids into OidStorage and to learn format facts that pass
   * 2 needs. Heap sub-records go to each handler's scan method, which must consume exactly the
   * bytes its load method reads later. The method returns early on a stop tag, on cancellation or
   * on a bad record length, each time with the ids gathered so far.
   */
  private OidStorage runPass1() throws IOException {
    final AnalysisProgress progress = AnalysisProgress.getInstance();
    final OidStorage oids = new OidStorage(this.file, this.listener, this.cancelChecker);
    try (final FileDataReader data = new FileDataReader(this.file)) {
      // The header is read again to position the stream and to set bigOids.
      this.bigOids = checkFileHeader(data);
      final TopTagLogger tagLogger = new TopTagLogger();
      final ScanContext ctx = new ScanContext(oids);
      int prevTag = -1;
      int prevLength = -1;
      while (data.position() < this.endPosition) {
        progress.setProgress(data.position(), this.endPosition);
        final int tag = data.readUnsignedByte();
        data.readInt();
        final int length = data.readInt();
        tagLogger.record(tag, data.position(), length);
        // Tags 12 and 28 are a full heap dump and a heap dump segment. Segments may repeat, but a
        // second full heap dump gets a warning.
        switch (tag) {
          case 12:
          case 28: {
            if (this.heapDumpSeen && tag == 12) {
              this.listener.addWarning("Malformed HPROF snapshot: multiple HEAP_DUMP records, loading the first");
              break;
            }
            this.heapDumpSeen = true;
            final long recordEnd = this.heapDumpEnd(data, tag, length);
            final SubTagLogger subTagLogger = new SubTagLogger();
            final SubTagHandler[] handlers = this.subTagHandlers;
            int subPrevTag = -1;
            long subPrevPos = -1L;
            // Sub-records are read back to back up to the computed end, so a wrong byte count in
            // any scan method misplaces every sub-record after it.
            while (data.position() < recordEnd) {
              final long pos = data.position();
              progress.setProgress(pos, this.endPosition);
              final int subTag = data.readUnsignedByte();
              SubTagHandler handler = null;
              if (subTag >= 0 && subTag < handlers.length) {
                handler = handlers[subTag];
              }
              if (handler == null) {
                throw new InvalidSnapshotException(this.file, "unexpected subTag " + subTag + " at " + Numbers.format(pos) + " (previous: " + subPrevTag + " at " + Numbers.format(subPrevPos) + ")");
              }
              // Under StatsOnlyStrategy the pass ends here at the first object-bearing sub-record.
              if (this.strategy.isStopTag(subTag)) {
                subTagLogger.flush();
                tagLogger.flush();
                return oids;
              }
              subTagLogger.record(subTag, -1L, -1);
              handler.scan(data, ctx);
              // Cancellation is honoured only between sub-records. Moving endPosition back makes
              // pass 2 stop at the same offset.
              if (this.cancelChecker.isSet()) {
                subTagLogger.flush();
                final long curPosition = data.position();
                Logger2.info("immediately resetting end position: " + Numbers.format(this.endPosition) + " -> " + Numbers.format(curPosition));
                this.endPosition = curPosition;
                tagLogger.flush();
                return oids;
              }
              subPrevTag = subTag;
              subPrevPos = pos;
            }
            subTagLogger.flush();
            break;
          }
          case 38: {
            // An extended record holds a length-delimited protobuf header within length bytes.
            // That header is followed by getExtendedRecordLength bytes of payload, which pass 1
            // skips.
            final YTagRecordProto record;
            try (final LimitedInputStream recordStream = new LimitedInputStream(data, length)) {
              record = ProtoStreams.parseDelimited(YTagRecordProto.parser(), recordStream);
            }
            data.skip(record.getExtendedRecordLength());
            break;
          }
          default: {
            // Other records are skipped by their length. A bad length ends the pass after the
            // error has been reported.
            if (!this.skipRecord(data, tag, prevTag, length, prevLength)) {
              tagLogger.flush();
              return oids;
            }
            break;
          }
        }
        prevTag = tag;
        prevLength = length;
      }
      tagLogger.flush();
      return oids;
    }
  }

  /**
   * Returns where a heap record ends. A HEAP_DUMP larger than 32 bits can express has a truncated
   * length. So when at least 4,294,967,295 bytes remain and their low 32 bits equal the stated
   * length, the record runs to endPosition. For example, 5,000,000,000 remaining bytes truncate to
   * 705,032,704, and a record stating that length is taken as the rest of the file. Segments and
   * shorter dumps use recordEnd.
   */
  private long heapDumpEnd(@NotNull final FileDataReader stream, final int tag, final int length) {
    if (tag == 12) {
      final long remaining = this.endPosition - stream.position();
      if (remaining >= unsignedInt(-1) && (int) remaining == length) {
        Logger2.warn("HEAP_DUMP length overflow detected: recordLength=" + length + "/" + Strings.intToHex(length) + " left=" + remaining + "/" + Strings.longToHex(remaining));
        return this.endPosition;
      }
    }
    return this.recordEnd(stream, length);
  }

  /**
   * Skips a record of known length and returns true. It returns false after reporting an error
   * when the length is negative or runs past endPosition; for example, position 1000, length 500
   * and end 1200 count as past the end.
   */
  private boolean skipRecord(@NotNull final FileDataReader stream, final int tag, final int prevTag, final int length, final int prevLength) {
    final boolean negative = length < 0;
    final boolean pastEnd = stream.position() + length > this.endPosition;
    if (!negative && !pastEnd) {
      stream.skip(length);
      return true;
    }
    this.listener.addError(negative ? "Malformed HPROF snapshot: negative record length" : "Malformed HPROF snapshot: unexpected end of file", "  position=" + stream.position() + " end=" + this.endPosition + "\n  current:  tag = " + tag + "  len=" + formatLength(length) + "\n  previous: tag = " + prevTag + "  len=" + formatLength(prevLength) + "\n");
    return false;
  }

  /**
   * A negative length prints as its unsigned value followed by the raw number, so -1 shows
   * 4294967295 in Numbers.format style and then (-1).
   */
  private static String formatLength(final int length) {
    if (length >= 0) {
      return Numbers.format(length);
    }
    return Numbers.format(unsignedInt(length)) + " (" + length + ")";
  }

  /**
   * Resolves the layout of each class in classes and then runs the queued per-class tasks, once
   * only. Layouts must come first, because those tasks read allFieldNameIds, allFieldOffsets and
   * referenceFieldCount. Callers are the default strategy before an instance header, the
   * class-interface readers, and the end of pass 2 in Android order or stats mode.
   */
  private void flushPending() {
    if (this.postPassDone) {
      return;
    }
    Preconditions2.assertTrue(this.ownerThread == Thread.currentThread());
    this.classes.forEachValue(new ConsumeAction() {
      protected void resolve(@NotNull final ClassInfo classInfo) {
        classInfo.resolveLayout();
      }

      @Override
      protected void accept(@NotNull final Object o) {
        this.resolve((ClassInfo) o);
      }
    });
    for (final Runnable task : this.postPassTasks) {
      task.run();
    }
    this.postPassTasks.clear();
    this.postPassDone = true;
  }

  /**
   * Treats the stated length as unsigned and caps the end at endPosition. For example, a length of
   * -1 means 4,294,967,295 bytes and normally ends at endPosition.
   */
  private long recordEnd(@NotNull final FileDataReader stream, final int length) {
    final long recordLength = unsignedInt(length);
    long recordEnd = stream.position() + recordLength;
    if (recordEnd > this.endPosition) {
      recordEnd = this.endPosition;
    }
    return recordEnd;
  }

  /**
   * Reinterprets the 32 bits as unsigned; for example, -1 becomes 4,294,967,295.
   */
  private static long unsignedInt(final int n) {
    return n & 0xffffffffL;
  }

  @NotNull
  private String stringFor(final long id, @NotNull final String defaultValue) {
    return this.stringTable.get(id, defaultValue);
  }

  /**
   * Reads an id of the width given in the header. A 4-byte id goes through int, so it is
   * sign-extended: 0x80000000 becomes a negative long. Code that decodes ids from bytes, as
   * dumpInstance does, must match this for index lookups to succeed.
   */
  private long readId(@NotNull final SnapshotPlatform stream) {
    return this.bigOids ? stream.readLong() : stream.readInt();
  }

  private void skipId(@NotNull final FileDataReader stream) {
    stream.skip(this.idSize());
  }

  private static int readInt(@NotNull final FileDataReader stream) {
    return stream.readInt();
  }

  private static void skipInt(@NotNull final FileDataReader stream) {
    stream.readInt();
  }

  /**
   * Reads every top-level record again, this time storing what it holds. Heap sub-records go
   * through each handler's load method and the strategy's HeapRecordReader. After the loop it
   * completes deferred class and instance work, checks that an extended snapshot was fully
   * written, finishes the reader and resolves constant-pool links. The returned buffers hold trace
   * and thread data that the constructor still needs.
   */
  private LoadedBuffers runPass2(@NotNull final SnapshotInfo info, final boolean readHeap, @NotNull final HeapStorage heap, final OidIndex oidIndex, @NotNull final LongIntMap callSiteCache) throws IOException {
    final AnalysisProgress progress = AnalysisProgress.getInstance();
    final LoadedBuffers buffers = new LoadedBuffers();
    final ObjectIntMap<HprofMethod> methodIds = new ObjectIntMap<>();
    try (final FileDataReader data = new FileDataReader(this.file)) {
      checkFileHeader(data);
      // Indexed by HPROF basic type code. readLoadClass stores each primitive array class's index
      // here, and primitive array records find their class by element type.
      final int[] primitiveArrayClasses = new int[256];
      // Both source-style and descriptor-style names of primitive array classes map to the basic
      // type codes, from 4 for boolean to 11 for long.
      final ObjectIntMap<String> primitiveTypes = new ObjectIntMap<>();
      primitiveTypes.put("boolean[]", 4);
      primitiveTypes.put("byte[]", 8);
      primitiveTypes.put("char[]", 5);
      primitiveTypes.put("double[]", 7);
      primitiveTypes.put("float[]", 6);
      primitiveTypes.put("int[]", 10);
      primitiveTypes.put("long[]", 11);
      primitiveTypes.put("short[]", 9);
      primitiveTypes.put("[Z", 4);
      primitiveTypes.put("[B", 8);
      primitiveTypes.put("[C", 5);
      primitiveTypes.put("[D", 7);
      primitiveTypes.put("[F", 6);
      primitiveTypes.put("[I", 10);
      primitiveTypes.put("[J", 11);
      primitiveTypes.put("[S", 9);
      // Tracks heap dumps seen in this pass, separately from the field that pass 1 set.
      boolean heapDumpSeen = false;
      final Runnable progressCallback = () -> progress.setProgress(data.position(), this.endPosition);
      final LoadContext ctx = new LoadContext(heap, oidIndex, progressCallback, buffers, callSiteCache);
      // The reader is created before the loop because heap handlers delegate to it. It shares the
      // thread-object map so that instance headers can record thread objects.
      this.heapReader = this.strategy.createReader(data, heap, oidIndex, primitiveArrayClasses, progressCallback, readHeap);
      this.heapReader.setThreadObjects(buffers.threadObjects);
      int prevTag = -1;
      int prevLength = -1;
      records:
      while (data.position() < this.endPosition) {
        progress.setProgress(data.position(), this.endPosition);
        final int tag = data.readUnsignedByte();
        // Tags 37 and 38 carry telemetry and extended data, which are read even when neither the
        // heap nor CPU samples are wanted.
        final boolean extendedRecord = tag == 37 || tag == 38;
        if (!readHeap && !info.hasCpuSamples() && !extendedRecord) {
          // nothing else is needed from this snapshot
          return buffers;
        }
        data.readInt();
        final int length = data.readInt();
        // Records are handled in file order. Names looked up before their UTF8 or LOAD_CLASS
        // record has been read fall back to default strings.
        switch (tag) {
          case 1: {
            this.readUtf8(data, length);
            break;
          }
          case 2: {
            this.readLoadClass(data, oidIndex, primitiveArrayClasses, primitiveTypes);
            break;
          }
          case 4: {
            this.readStackFrame(data, buffers, methodIds);
            break;
          }
          case 5: {
            this.readStackTrace(data, buffers);
            break;
          }
          case 10: {
            this.readStartThread(data);
            break;
          }
          case 12:
          case 28: {
            if (heapDumpSeen && tag == 12) {
              this.listener.addWarning("Malformed HPROF snapshot: multiple HEAP_DUMP records, loading the first");
              break;
            }
            heapDumpSeen = true;
            // Uses the same end computation as pass 1, so both passes see the same sub-records.
            final long recordEnd = this.heapDumpEnd(data, tag, length);
            final SubTagHandler[] handlers = this.subTagHandlers;
            int subPrevTag = -1;
            while (data.position() < recordEnd) {
              progress.setProgress(data.position(), this.endPosition);
              final int subTag = data.readUnsignedByte();
              SubTagHandler handler = null;
              if (subTag >= 0 && subTag < handlers.length) {
                handler = handlers[subTag];
              }
              if (handler == null) {
                throw new InvalidSnapshotException(this.file, "Unexpected subTag: " + subTag + " (previous: " + subPrevTag + ")");
              }
              subPrevTag = subTag;
              handler.load(data, ctx);
            }
            break;
          }
          case 13: {
            this.readCpuSamples(data, buffers);
            break;
          }
          // A tag-37 record is a run of sub-records, each starting with one id byte; an id without
          // a case aborts loading.
          case 37: {
            final long recordEnd = this.recordEnd(data, length);
            int lastTableType = -1;
            // with unknown length, keep reading until all telemetry tables have been seen
            while (data.position() < recordEnd || length == -1 && lastTableType != -1 && lastTableType < 19) {
              final int recordId = data.readUnsignedByte();
              switch (recordId) {
                case 1: {
                  readStringMap(data);
                  break;
                }
                case 2: {
                  lastTableType = data.readInt();
                  ((TelemetryWriter) this.indexer).applyRecords(data, lastTableType);
                  progress.setProgress(data.position(), this.endPosition);
                  break;
                }
                case 3: {
                  this.readEventTable(data);
                  break;
                }
                case 5: {
                  this.readModule(data, heap, oidIndex);
                  break;
                }
                case 6: {
                  this.readAppDomain(data, heap);
                  break;
                }
                case 8: {
                  this.readClassInterfaces(data, heap, oidIndex);
                  break;
                }
                case 9: {
                  this.readConstantPoolRefs(data, oidIndex);
                  break;
                }
                default: {
                  throw new InvalidSnapshotException(this.file, "unexpected RID:" + recordId);
                }
              }
            }
            break;
          }
          case 38: {
            final YTagRecordProto record;
            // The protobuf header is parsed from within length bytes, and the payload is read
            // through its own stream bounded to getExtendedRecordLength bytes.
            try (final LimitedInputStream recordStream = new LimitedInputStream(data, length)) {
              record = ProtoStreams.parseDelimited(YTagRecordProto.parser(), recordStream);
            }
            try (final LimitedInputStream extStream = new LimitedInputStream(data, record.getExtendedRecordLength())) {
              switch (record.getRecordCase()) {
                case DATABASE: {
                  this.indexer.readTables(extStream, table -> progress.setProgress(data.position(), this.endPosition));
                  break;
                }
                case CLR_MODULE: {
                  this.readModuleRecord(record.getClrModule(), heap, oidIndex);
                  break;
                }
                case CLR_APP_DOMAIN: {
                  this.readAppDomainRecord(record.getClrAppDomain(), heap);
                  break;
                }
                case CLASS_INTERFACES: {
                  this.readClassInterfacesRecord(record.getClassInterfaces(), heap, oidIndex);
                  break;
                }
                case CONSTANT_POOL_REFS: {
                  this.readConstantPoolRefsRecord(record.getConstantPoolRefs(), oidIndex);
                  break;
                }
                default: {
                  break;
                }
              }
            }
            break;
          }
          default: {
            // A bad length ends the whole record loop, not just this record.
            if (!this.skipRecord(data, tag, prevTag, length, prevLength)) {
              break records;
            }
            break;
          }
        }
        prevTag = tag;
        prevLength = length;
      }
    }
    finally {
      if (this.heapReader != null) {
        this.heapReader.stop();
      }
    }
    // StatsOnlyStrategy resolves classes here, because it never does so per instance.
    this.strategy.onPassEnd();
    // In Android order the classes are complete only now, so layouts are resolved first and then
    // the queued instance decodings run in queue order.
    if (this.androidOrder) {
      Preconditions2.assertTrue(this.vanillaFormat);
      Preconditions2.assertFalse(this.postPassDone);
      this.flushPending();
      for (final Runnable task : this.deferredTasks) {
        task.run();
      }
      this.deferredTasks.clear();
    }
    else if (readHeap) {
      // A AlveRo snapshot loaded with its heap must contain at least one extended record. Without
      // one, the file is treated as not fully written, unless loading was cancelled.
      if (!this.cancelChecker.isSet() && !this.vanillaFormat && !this.extendedDataSeen) {
        throw new SnapshotException("The snapshot cannot be opened because it has not been written in full.\n\nPossible reasons:\n- The profiled application terminated during the snapshot capture\n- There was not enough disk space to write the snapshot file\n- The snapshot is still being written");
      }
      // Outside Android order, class resolution is expected to have happened during the pass, and
      // nothing may remain deferred.
      Preconditions2.assertTrue(this.postPassDone);
      Preconditions2.assertEmpty(this.deferredTasks);
    }
    // Constant-pool links are applied after the reader finishes, because they need the class
    // metadata that addClass created; every class they name must exist.
    this.heapReader.finish();
    for (final ClassPendingLinks links : this.pendingLinks) {
      Preconditions2.assertNotNull(heap.getClassMetadata(links.classId));
      links.resolve(heap);
    }
    this.pendingLinks.clear();
    return buffers;
  }

  /**
   * Parses a START_THREAD record: serial, thread object id, a skipped stack-trace serial, name and
   * group-name ids, and a skipped parent-group id. It replaces any earlier entry for the serial,
   * so placeholders made by roots or traces get real names.
   */
  private void readStartThread(@NotNull final FileDataReader data) {
    final int threadSerial = data.readInt();
    final long threadObjectId = this.readId(data);
    skipInt(data);
    final long threadNameId = this.readId(data);
    final long groupNameId = this.readId(data);
    this.skipId(data);
    this.getOrCreateThread(true, threadSerial, this.stringFor(threadNameId, "unknown " + threadNameId), this.stringFor(groupNameId, "unknown " + groupNameId), threadObjectId);
  }

  /**
   * Returns the thread for a serial, creating it when absent or when replace is true. With replace
   * false an existing entry is reused untouched; for example, a root for serial 7 after
   * START_THREAD for 7 reuses that thread.
   */
  @NotNull
  private ThreadInfo getOrCreateThread(final boolean replace, final int threadSerial, @NotNull final String name, @NotNull final String group, final long threadObjectId) {
    final ThreadTable threads = this.snapshot.getThreadTable();
    ThreadInfo thread = threads.get(threadSerial);
    if (thread == null || replace) {
      thread = new ThreadInfo(threadSerial, name, group, true, threadObjectId, false, 0L, 0L);
      threads.setRecord(threadSerial, thread);
    }
    return thread;
  }

  /**
   * Stores a trace's frame ids in file order. Traces with thread serial 0 are kept by trace serial
   * for CPU samples. The rest are kept by thread serial, so a later trace for the same thread
   * replaces an earlier one. Empty traces are dropped before anything is allocated.
   */
  private void readStackTrace(@NotNull final FileDataReader data, @NotNull final LoadedBuffers buffers) {
    final int traceSerial = readInt(data);
    final int threadSerial = data.readInt();
    final int frameCount = data.readInt();
    if (frameCount == 0) {
      return;
    }
    // Rejects a count that could not fit in the rest of the file before the array is allocated.
    this.checkCount(data, frameCount, this.idSize(), "stack trace frame count");
    final long[] frames = new long[frameCount];
    for (int i = 0; i < frameCount; ++i) {
      frames[i] = this.readId(data);
    }
    if (threadSerial == 0) {
      buffers.sampleTraces.put(traceSerial, frames);
    }
    else {
      buffers.traces.put(threadSerial, frames);
    }
  }

  /**
   * Maps a frame id to a method id and line number. The method is keyed by dotted class name,
   * method name, signature and source file, so equal frames from different records share one
   * method id.
   */
  private void readStackFrame(@NotNull final FileDataReader data, @NotNull final LoadedBuffers buffers, @NotNull final ObjectIntMap<HprofMethod> methodIds) {
    final long frameId = this.readId(data);
    final long methodNameId = this.readId(data);
    final long signatureId = this.readId(data);
    final long sourceFileId = this.readId(data);
    final int classSerial = data.readInt();
    final int line = data.readInt();
    final ClassInfo classInfo = this.classes.get(this.classOidsBySerial.get(classSerial));
    // The own method is registered on the first frame, so its id exists before any trace is built.
    if (this.ownMethodId == 0) {
      this.ownMethodId = this.getMethodId(methodIds, "own", "<<own>>", "()V", "void");
    }
    // An unknown class serial gives the name <Unknown serial>, and source file id 0 means no
    // source.
    final int methodId = this.getMethodId(methodIds, classInfo != null ? classInfo.name.replace('/', '.') : "<Unknown " + classSerial + ">", this.stringFor(methodNameId, "unknown" + methodNameId), this.stringFor(signatureId, "()V"), sourceFileId != 0L ? this.stringFor(sourceFileId, "") : null);
    buffers.locations.put(frameId, new IntPair(methodId, line));
  }

  /**
   * Reads a total and a trace count, then pairs of sample count and trace serial. Counts below
   * zero are clamped to 0, and the total is only logged.
   */
  private void readCpuSamples(@NotNull final FileDataReader data, @NotNull final LoadedBuffers buffers) {
    final int totalSampleCount = data.readInt();
    final int traceCount = data.readInt();
    Logger2.info("hprof with CPU samples; totalSampleCount=" + totalSampleCount + " traceCount=" + traceCount);
    for (int i = 0; i < traceCount; ++i) {
      final int count = Math.max(data.readInt(), 0);
      final int traceSerial = data.readInt();
      buffers.sampleCounts.add(traceSerial, count);
    }
  }

  /**
   * Records a class's name under its object id and its serial. If the name is a primitive array
   * class, its object index is stored under the element type code; a second definition logs a
   * warning and replaces the first.
   */
  private void readLoadClass(@NotNull final FileDataReader data, @NotNull final OidIndex oidIndex, @NotNull final int[] primitiveArrayClasses, @NotNull final ObjectIntMap<String> primitiveTypes) {
    final int classSerial = data.readInt();
    final long classOid = this.readId(data);
    skipInt(data);
    final long nameId = this.readId(data);
    final String className = this.stringTable.get(nameId, "<Unknown " + classSerial + ">");
    this.classes.put(classOid, new ClassInfo(className));
    this.classOidsBySerial.put(classSerial, classOid);
    final int primitiveType = primitiveTypes.get(className);
    if (primitiveType != 0) {
      if (primitiveArrayClasses[primitiveType] != 0) {
        Logger2.warn("redefinition of primitive array class " + className);
      }
      primitiveArrayClasses[primitiveType] = oidIndex.indexOf(classOid);
    }
  }

  /**
   * The string's byte count is the record length minus the id size; for example, a 20-byte record
   * with 8-byte ids holds 12 bytes of UTF-8. checkCount rejects negative or oversized counts
   * before the buffer grows.
   */
  private void readUtf8(@NotNull final FileDataReader data, final int recordLength) {
    final long id = this.readId(data);
    final int size = recordLength - this.idSize();
    this.checkCount(data, size, 1, "string length");
    if (this.readBuffer.length < size) {
      this.readBuffer = new byte[size];
    }
    data.readFully(this.readBuffer, size);
    this.stringTable.add(id, new String(this.readBuffer, 0, size, Strings.UTF8));
  }

  /**
   * Reads an app domain id, a name and a list of module ids, and assigns the domain to each
   * non-zero module. An empty name becomes an id label.
   */
  private void readAppDomain(@NotNull final FileDataReader data, @NotNull final HeapStorage heap) {
    final long appDomainId = data.readLong();
    final String name = data.readString();
    final AppDomain appDomain = new AppDomain(nameOrId(name, appDomainId), appDomainId);
    final int moduleCount = data.readInt();
    for (int i = 0; i < moduleCount; ++i) {
      final long moduleId = data.readLong();
      if (moduleId != 0L) {
        heap.assignAppDomain(moduleId, appDomain);
      }
    }
    this.extendedDataSeen = true;
  }

  /**
   * The protobuf form of readAppDomain, with the same effect.
   */
  private void readAppDomainRecord(@NotNull final ClrAppDomainProto message, @NotNull final HeapStorage heap) {
    final long appDomainId = message.getAppDomainId();
    final String appDomainName = message.getAppDomainName();
    final AppDomain appDomain = new AppDomain(nameOrId(appDomainName, appDomainId), appDomainId);
    final int moduleIdCount = message.getModuleIdCount();
    for (int i = 0; i < moduleIdCount; ++i) {
      final long moduleId = message.getModuleId(i);
      if (moduleId != 0L) {
        heap.assignAppDomain(moduleId, appDomain);
      }
    }
    this.extendedDataSeen = true;
  }

  /**
   * Assigns a module to each listed class that is in the oid index; ids not found give index 0 and
   * are skipped. Unlike the app-domain records, it leaves extendedDataSeen alone.
   */
  private void readModule(@NotNull final FileDataReader data, @NotNull final HeapStorage heap, @NotNull final OidIndex oidIndex) {
    final long moduleId = data.readLong();
    final String name = data.readString();
    final Module module = new Module(nameOrId(name, moduleId), moduleId);
    final int classCount = data.readInt();
    for (int i = 0; i < classCount; ++i) {
      final int classIndex = oidIndex.indexOf(this.readId(data));
      if (classIndex != 0) {
        heap.assignModule(classIndex, module);
      }
    }
  }

  /**
   * The protobuf form of readModule.
   */
  private void readModuleRecord(@NotNull final ClrModuleProto message, @NotNull final HeapStorage heap, @NotNull final OidIndex oidIndex) {
    final long moduleId = message.getModuleId();
    final String moduleName = message.getModuleName();
    final Module module = new Module(nameOrId(moduleName, moduleId), moduleId);
    final int classIdCount = message.getClassIdCount();
    for (int i = 0; i < classIdCount; ++i) {
      final int classIndex = oidIndex.indexOf(message.getClassId(i));
      if (classIndex != 0) {
        heap.assignModule(classIndex, module);
      }
    }
  }

  /**
   * Reads a class id and its referenced ids, each preceded by an int that is skipped.
   * ClassPendingLinks.add drops 0 and self references, and a class with none left is not queued.
   */
  private void readConstantPoolRefs(@NotNull final FileDataReader data, @NotNull final OidIndex oidIndex) {
    final int classIndex = oidIndex.indexOf(this.readId(data));
    final int refCount = data.readInt();
    final ClassPendingLinks links = new ClassPendingLinks(classIndex);
    for (int i = 0; i < refCount; ++i) {
      data.readInt();
      links.add(oidIndex.indexOf(this.readId(data)));
    }
    if (!links.references.isEmpty()) {
      this.pendingLinks.add(links);
    }
  }

  /**
   * The protobuf form of readConstantPoolRefs, without the skipped ints.
   */
  private void readConstantPoolRefsRecord(@NotNull final ConstantPoolRefsProto message, @NotNull final OidIndex oidIndex) {
    final int classIndex = oidIndex.indexOf(message.getClassId());
    final int refCount = message.getRefCount();
    final ClassPendingLinks links = new ClassPendingLinks(classIndex);
    for (int i = 0; i < refCount; ++i) {
      links.add(oidIndex.indexOf(message.getRef(i)));
    }
    if (!links.references.isEmpty()) {
      this.pendingLinks.add(links);
    }
  }

  /**
   * flushPending runs first, because the class's metadata exists in the heap only after its queued
   * addClass task. Interfaces can be set once per class; a second record for the same class fails
   * the null assertion.
   */
  private void readClassInterfaces(@NotNull final FileDataReader data, @NotNull final HeapStorage heap, @NotNull final OidIndex oidIndex) {
    this.flushPending();
    final int classIndex = oidIndex.indexOf(this.readId(data));
    final int interfaceCount = data.readInt();
    this.checkCount(data, interfaceCount, this.idSize(), "interface count");
    final int[] interfaces = new int[interfaceCount];
    for (int i = 0; i < interfaceCount; ++i) {
      interfaces[i] = oidIndex.indexOf(this.readId(data));
    }
    final ClassMetadata metadata = Preconditions2.assertNotNull(heap.getClassMetadata(classIndex));
    Preconditions2.assertNull(metadata.getInterfaces());
    metadata.setInterfaces(interfaces);
    this.extendedDataSeen = true;
  }

  /**
   * The protobuf form of readClassInterfaces, without a count check.
   */
  private void readClassInterfacesRecord(@NotNull final ClassInterfacesProto message, @NotNull final HeapStorage heap, @NotNull final OidIndex oidIndex) {
    this.flushPending();
    final int classIndex = oidIndex.indexOf(message.getClassId());
    final int interfaceIdCount = message.getInterfaceIdCount();
    final int[] interfaces = new int[interfaceIdCount];
    for (int i = 0; i < interfaceIdCount; ++i) {
      interfaces[i] = oidIndex.indexOf(message.getInterfaceId(i));
    }
    final ClassMetadata metadata = Preconditions2.assertNotNull(heap.getClassMetadata(classIndex));
    Preconditions2.assertNull(metadata.getInterfaces());
    metadata.setInterfaces(interfaces);
    this.extendedDataSeen = true;
  }

  /**
   * Registers an event table's description under its id, both in the class table and in the event
   * table names.
   */
  private void readEventTable(@NotNull final FileDataReader data) {
    final int tableId = data.readInt();
    final String description = data.readString();
    final EventTablesRecordProto record = EventTablesRecordProto.newBuilder().setEventTableDescription(description).build();
    this.snapshot.getClassTable().setRecord(tableId, record);
    this.snapshot.getEventTableNames().put(tableId, description);
  }

  /**
   * Interns a method by class, name, signature and source file. A result of 0 from get is treated
   * as absent, so new methods get consecutive ids starting at 1; for example, the third distinct
   * method gets 3. Each new id also adds a MethodRecord built from string ids of its parts.
   */
  private int getMethodId(final ObjectIntMap<HprofMethod> methodIds, final String className, final String methodName, final String signature, final String sourceFile) {
    final HprofMethod key = new HprofMethod(className, methodName, signature, sourceFile);
    int methodId = methodIds.get(key);
    if (methodId == 0) {
      methodId = methodIds.size() + 1;
      final MethodRecord record = new MethodRecord(this.snapshot.getStringId(key.name), this.snapshot.getStringId(key.signature), this.snapshot.getStringId(key.className), this.snapshot.getNullableStringId(MethodNames.kindOf(key.name)), this.snapshot.getNullableStringId(key.source), 0);
      this.snapshot.getMethods().addRecord(methodId, record);
      methodIds.put(key, methodId);
    }
    return methodId;
  }

  /**
   * Decodes one instance's field bytes into the heap graph. Fields are visited in reverse list
   * order, own fields before inherited ones, each at its resolved offset. Primitive bytes feed the
   * checksum and the value test, and references become object indices stored in reference slots.
   * An unknown class gets one FakeClass with no fields per class id, kept in graph.pendingObjects.
   */
  private void dumpInstance(@NotNull final HeapGraphBuffer graph, @NotNull final OidIndex oidIndex, final int size, final byte[] bytes, final int offset,
      final int heapId, final int objectIndex, final long classOid, final int classIndex, final long value, @NotNull final Checksum checksum) {
    ClassInfo classInfo = this.classes.get(classOid);
    // Index 0 means pass 1 did not collect this id; after cancellation that is expected and the
    // object is dropped.
    if (objectIndex == 0) {
      if (this.cancelChecker.isSet()) {
        return;
      }
      Logger2.error("dumpInstance: index is 0; classOid=" + classOid + " classInfo=" + (classInfo == null ? "null" : classInfo.name));
      throw this.corruptedSnapshot();
    }
    if (classInfo == null) {
      classInfo = graph.pendingObjects.get(classOid);
      if (classInfo == null) {
        Logger2.warn("creating fake class: classOid=" + Strings.longToHex(classOid) + " obj=" + objectIndex);
        classInfo = new ClassInfo("FakeClass_" + Strings.longToHex(classOid));
        classInfo.resolveLayout();
        graph.pendingObjects.put(classOid, classInfo);
      }
    }
    final int referenceCount = classInfo.referenceFieldCount;
    graph.setObject(objectIndex, classIndex, heapId, size, referenceCount);
    checksum.reset();
    boolean hasNonZero = false;
    int referencesRead = 0;
    long firstValue = 0L;
    int primitiveCount = 0;
    int pos = offset;
    final int fieldCount = classInfo.allFieldNameIds.size();
    // fields are taken from the last listed to the first, each at its offset in the record
    for (int i = 0; i < fieldCount; ++i) {
      final int type = classInfo.allFieldTypes.get(fieldCount - i - 1);
      pos = offset + classInfo.allFieldOffsets.get(fieldCount - i - 1);
      // Type 2 is an object reference. Any other type is a primitive whose record size comes from
      // typeSize.
      if (type != 2) {
        final int fieldSize = this.typeSize(type);
        checksum.updateRange(bytes, pos, pos + fieldSize);
        if (!hasNonZero) {
          hasNonZero = ArrayUtil.hasNonZero(bytes, pos, pos + fieldSize);
        }
        // firstValue keeps the first primitive met in this reversed walk.
        if (primitiveCount == 0) {
          firstValue = ByteCodec.toLong(bytes, pos, pos + fieldSize);
        }
        pos += fieldSize;
        primitiveCount++;
      }
      else {
        // Slots count down, so reference slots follow allFieldTypes order, matching the reference
        // names given to addClass. For example, with 3 references the first one read, which is the
        // last listed, takes slot 2 and is stored at graph slot 3.
        final int slot = referenceCount - referencesRead - 1;
        referencesRead++;
        final long oid;
        // Big-endian decode. The 4-byte branch computes in int and then widens, so it sign-extends
        // exactly like readId.
        if (this.bigOids) {
          oid = ((long) bytes[pos] << 56) + ((long) (bytes[pos + 1] & 0xff) << 48) + ((long) (bytes[pos + 2] & 0xff) << 40)
              + ((long) (bytes[pos + 3] & 0xff) << 32) + ((long) (bytes[pos + 4] & 0xff) << 24)
              + ((bytes[pos + 5] & 0xff) << 16) + ((bytes[pos + 6] & 0xff) << 8) + (bytes[pos + 7] & 0xff);
          pos += 8;
        }
        else {
          oid = (bytes[pos] << 24) + ((bytes[pos + 1] & 0xff) << 16) + ((bytes[pos + 2] & 0xff) << 8) + (bytes[pos + 3] & 0xff);
          pos += 4;
        }
        final int target = oidIndex.indexOf(oid);
        if (target != 0) {
          if (slot < 0) {
            throw new InvalidSnapshotException(this.file, "negative index: " + slot + " src: " + objectIndex + " target: " + target);
          }
          if (!graph.hasReferencesSet(objectIndex)) {
            graph.setReference(objectIndex, target, 1 + slot);
          }
        }
      }
    }
    // An object whose primitives are all zero gets no value. With exactly one primitive that is
    // positive, its negation is stored, so a single int field holding 5 stores -5; otherwise the
    // record's value is used.
    if (hasNonZero) {
      if (primitiveCount == 1 && firstValue > 0L) {
        graph.setValue(objectIndex, -firstValue);
      }
      else {
        graph.setValue(objectIndex, value);
      }
    }
    graph.setChecksum(objectIndex, checksum.getValue());
  }

  private void dumpInstanceByClass(@NotNull final HeapGraphBuffer graph, final OidIndex oidIndex, final int size, final byte[] bytes, final int offset,
      final int heapId, final int objectIndex, final int classIndex, final long value, @NotNull final Checksum checksum) {
    Preconditions2.assertTrue(false);
    Preconditions2.assertTrue(this.bigOids);
    final ClassMetadata metadata = graph.getClassMetadata(classIndex);
    checksum.reset();
    int pos = offset;
    boolean hasNonZero = false;
    long firstValue = 0L;
    final int primitiveCount = metadata.getPrimitiveFieldCount();
    for (int i = 0; i < primitiveCount; ++i) {
      final char type = metadata.getPrimitiveFieldType(i);
      final int fieldSize = this.typeSizes.sizeOf(type);
      if (!hasNonZero) {
        hasNonZero = ArrayUtil.hasNonZero(bytes, pos, pos + fieldSize);
      }
      if (i == 0) {
        firstValue = ByteCodec.toLong(bytes, pos, pos + fieldSize);
      }
      pos += fieldSize;
    }
    checksum.updateRange(bytes, offset, pos);
    if (hasNonZero) {
      if (primitiveCount == 1 && firstValue > 0L) {
        graph.setValue(objectIndex, -firstValue);
      }
      else {
        graph.setValue(objectIndex, value);
      }
    }
    final int referenceCount = metadata.getPrimitiveFieldCount();
    graph.setObject(objectIndex, classIndex, heapId, size, referenceCount);
    for (int i = 0; i < referenceCount; ++i) {
      final long oid = ((long) bytes[pos] << 56) + ((long) (bytes[pos + 1] & 0xff) << 48) + ((long) (bytes[pos + 2] & 0xff) << 40)
          + ((long) (bytes[pos + 3] & 0xff) << 32) + ((long) (bytes[pos + 4] & 0xff) << 24)
          + ((bytes[pos + 5] & 0xff) << 16) + ((bytes[pos + 6] & 0xff) << 8) + (bytes[pos + 7] & 0xff);
      pos += 8;
      final int target = oidIndex.indexOf(oid);
      if (target != 0) {
        graph.setReference(objectIndex, target, 1 + i);
      }
    }
    graph.setChecksum(objectIndex, checksum.getValue());
  }

  private int heapIdFor(final long oid) {
    for (final HeapRange range : this.heapRanges) {
      if (range.start <= oid && oid < range.end) {
        return range.heapId + 1;
      }
    }
    return 0;
  }

  /**
   * Reads the 18-byte version string, one terminating byte, the id size and an 8-byte header
   * value, leaving the stream at the first record. It returns true for 8-byte ids and throws
   * IOException for an unknown version or an id size other than 4 or 8, undeclared through
   * SneakyThrows.
   */
  @SneakyThrows
  public static boolean checkFileHeader(@NotNull final FileDataReader stream) {
    final byte[] buffer = new byte[18];
    stream.readFully(buffer, buffer.length);
    final String version = new String(buffer, Strings.ASCII);
    if (!JAVA_PROFILE_1_0_1.equals(version) && !JAVA_PROFILE_1_0_2.equals(version) && !JAVA_PROFILE_1_0_3.equals(version)
        && !ALVERO_FILE_FORMAT.equals(version)) {
      throw new IOException("Bad HPROF file: Unsupported HPROF version " + version);
    }
    stream.readUnsignedByte();
    final int idSize = stream.readInt();
    if (idSize != 4 && idSize != 8) {
      throw new IOException("Bad HPROF file: unexpected ID size " + idSize);
    }
    stream.readLong();
    return idSize == 8;
  }

  /**
   * Builds the call-stack node for a thread's stored trace, or returns 0 when the thread has none.
   */
  private int buildThreadTrace(@NotNull final LongIntMap callSiteCache, @NotNull final LoadedBuffers buffers, final int threadSerial, final int skipFrames, final boolean appendOwn) {
    final long[] frames = buffers.traces.get(threadSerial);
    if (frames == null) {
      return 0;
    }
    return this.buildTrace(callSiteCache, buffers, frames, skipFrames, appendOwn);
  }

  private int buildTrace(@NotNull final LongIntMap callSiteCache, @NotNull final LoadedBuffers buffers, @NotNull final long[] frames, final int skipFrames, final boolean appendOwn) {
    if (skipFrames >= 0 && skipFrames < frames.length) {
      final IntPair[] locations = new IntPair[frames.length - skipFrames];
      for (int i = 0; i < locations.length; ++i) {
        final long frameId = frames[frames.length - i - 1];
        final IntPair location = buffers.locations.get(frameId);
        if (location == null) {
          Logger2.warn("vanilla HPROF: no MAL for frame=" + frameId);
          return 0;
        }
        locations[i] = location;
      }
      final FrameTable frameTable = this.snapshot.getFrames();
      final CodePointTable callSites = this.snapshot.getCallSites();
      int node = 0;
      for (int i = 0; i < locations.length; ++i) {
        node = frameTable.getChild(node, callSites.getOrCreate(callSiteCache, locations[i].first, i == 0 ? 0 : locations[i - 1].second));
      }
      if (!appendOwn) {
        return node;
      }
      // The own node takes the leaf's line; a line that is not positive adds nothing.
      final int lastLine = locations[locations.length - 1].second;
      if (lastLine > 0) {
        node = frameTable.getChild(node, callSites.getOrCreate(callSiteCache, this.ownMethodId, lastLine));
      }
      return node;
    }
    return 0;
  }

  /**
   * Builds the exception for records that contradict each other, for the caller to throw; vanilla
   * files get one extra line of message text.
   */
  private InvalidSnapshotException corruptedSnapshot() {
    return new InvalidSnapshotException(this.file,
        "Snapshot file contains incorrect records and cannot be opened.\n"
        + (this.vanillaFormat ? "Perhaps it was created by Java 5 or older.\n" : "") + "Please send log files from "
        + new File(SnapshotPaths.YJP_DIR, "log") + " to support@profiler.example");
  }

  /**
   * Object header bytes: 16 for full 64-bit ids, 12 with compressed references and 8 for 4-byte
   * ids.
   */
  private int objectHeaderSize() {
    return this.bigOids ? (this.compressedRefs ? 12 : 16) : 8;
  }

  /**
   * Adds a root tied to a thread, creating a placeholder thread named Unknown plus the serial when
   * none exists. Objects missing from the index, and roots in threads whose names mark them as
   * system threads, are dropped. The serial must be positive.
   */
  private void addThreadRoot(final int objectIndex, @NotNull final GcRootType type, final int threadSerial, final int frame) {
    if (objectIndex == 0) {
      return;
    }
    Preconditions2.assertPositive(threadSerial);
    final ThreadInfo thread = this.getOrCreateThread(false, threadSerial, "Unknown " + threadSerial, "", 0L);
    if (!SystemThreads.isSystemThread(thread.getName())) {
      this.rootSet.add(new HeapReference(objectIndex, type, thread.id, frame, 0));
    }
  }

  /**
   * Adds a root that is not tied to a thread, skipping objects that are missing from the index.
   */
  private void addRoot(final int objectIndex, @NotNull final GcRootType type) {
    if (objectIndex != 0) {
      this.rootSet.add(new HeapReference(objectIndex, type, 0, 0, 0));
    }
  }

  /**
   * Reads one typed value. A reference returns the target's object index, or 0 if the target is
   * unknown; a primitive is skipped and gives 0.
   */
  private int readValue(@NotNull final FileDataReader data, @NotNull final OidIndex oidIndex, final int type) {
    if (type == 2) {
      return oidIndex.indexOf(this.readId(data));
    }
    data.skip(this.typeSize(type));
    return 0;
  }

  private int idSize() {
    return this.bigOids ? 8 : 4;
  }

  /**
   * Fails when count is negative or when count times elementSize exceeds the bytes left before
   * endPosition; for example, 1,000,000 ids of 8 bytes need 8,000,000 bytes left. The product is
   * computed in long so that large counts cannot overflow.
   */
  private void checkCount(@NotNull final FileDataReader data, final int count, final int elementSize, @NotNull final String what) {
    if (count < 0 || (long) count * elementSize > this.endPosition - data.position()) {
      throw new InvalidSnapshotException(this.file, "invalid " + what + ": " + count);
    }
  }

  /**
   * Size of a value as stored in a dump record, where a reference takes the id size.
   */
  private int typeSize(final int type) {
    if (type == 2) {
      return this.idSize();
    }
    return this.typeSizes.sizeOfType(this.file, type);
  }

  /**
   * Size of a field inside a live object. A reference takes 8 bytes only for full 64-bit pointers
   * and 4 otherwise, so it takes 4 under compressed references although the record holds 8.
   */
  private int fieldSize(final int type) {
    if (type == 2) {
      return this.bigOids && !this.compressedRefs ? 8 : 4;
    }
    return this.typeSizes.sizeOfType(this.file, type);
  }

  /**
   * Per-class layout built from LOAD_CLASS and class dump records. setFields gives the own fields,
   * and resolveLayout merges them with the superclass's into the all lists, ancestors first and
   * own fields last. It also computes record offsets, counts references and estimates the instance
   * size from the loader's id width and compressed-reference state.
   */
  public final class ClassInfo {
    /**
     * Full field lists in layout order, valid after resolveLayout. dumpInstance and the queued
     * class tasks index all four in step.
     */
    final LongArray allFieldNameIds;
    final IntList allFieldFlags;
    final IntList allFieldTypes;
    final IntList allFieldOffsets;
    /**
     * 0 means no superclass; any other value is the key into classes that resolveLayout uses.
     */
    long superClassOid;
    /**
     * Own fields only, from setFields; null until a class dump has been read.
     */
    private LongArray fieldNameIds;
    private IntList fieldFlags;
    private IntList fieldTypes;
    private IntList fieldOffsets;
    private boolean resolved;
    final String name;
    /**
     * Estimated object size in bytes, inherited from the superclass and grown by resolveLayout.
     */
    private long instanceSize;
    /**
     * Bytes left unused at the end of this class's layout, which a subclass's fields may occupy.
     */
    int freeBytes;
    /**
     * Number of reference fields, inherited ones included.
     */
    int referenceFieldCount;
    /**
     * Byte length of the own fields in a dump record; inherited fields follow at this offset.
     */
    private int fieldsSize;

    ClassInfo(@NotNull final String name) {
      this.allFieldNameIds = new LongArray();
      this.allFieldFlags = new IntList();
      this.allFieldTypes = new IntList();
      this.allFieldOffsets = new IntList();
      this.name = TypeNames.normalize(name);
    }

    /**
     * Stores the own field lists and sums typeSize to get each field's record offset. For example,
     * with 8-byte ids an int, a reference and a long get offsets 0, 4 and 12 and fieldsSize 20,
     * taking sizeOfType as 4 for int.
     */
    void setFields(@NotNull final LongArray fieldNameIds, @NotNull final IntList fieldFlags, @NotNull final IntList fieldTypes, final long superClassOid) {
      Preconditions2.assertEquals(fieldNameIds.size(), fieldTypes.size());
      this.superClassOid = superClassOid;
      this.fieldNameIds = fieldNameIds;
      this.fieldFlags = fieldFlags;
      this.fieldTypes = fieldTypes;
      this.fieldOffsets = new IntList(this.fieldTypes.size());
      int offset = 0;
      for (int i = 0; i < this.fieldTypes.size(); ++i) {
        this.fieldOffsets.add(offset);
        offset += typeSize(this.fieldTypes.get(i));
      }
      this.fieldsSize = offset;
    }

    /**
     * Resolves the superclass first, then builds the full lists and the size. The flag is set
     * before recursion, so each class is processed once even when reached through several
     * subclasses. A superclass id that has no ClassInfo throws the corrupted-snapshot error.
     */
    void resolveLayout() {
      if (this.resolved) {
        return;
      }
      this.resolved = true;
      int free;
      if (this.superClassOid != 0L) {
        final ClassInfo superClass = classes.get(this.superClassOid);
        if (superClass == null) {
          throw corruptedSnapshot();
        }
        superClass.resolveLayout();
        this.allFieldNameIds.appendAll(superClass.allFieldNameIds);
        this.allFieldFlags.addAll(superClass.allFieldFlags);
        this.allFieldTypes.addAll(superClass.allFieldTypes);
        this.instanceSize = superClass.instanceSize;
        free = superClass.freeBytes;
        // Inherited fields follow the own fields in the record, so their offsets are shifted by
        // fieldsSize.
        for (int i = 0; i < superClass.allFieldOffsets.size(); ++i) {
          this.allFieldOffsets.add(this.fieldsSize + superClass.allFieldOffsets.get(i));
        }
      }
      else {
        // A class with no superclass starts from the bare object header and leaves no gap.
        this.instanceSize = objectHeaderSize();
        free = 0;
      }
      // A class that no class dump described gets empty own lists and a warning.
      if (this.fieldNameIds == null) {
        Logger2.warn("missing oif-n for " + this.name);
        this.fieldNameIds = LongArray.EMPTY;
      }
      else {
        this.allFieldNameIds.appendAll(this.fieldNameIds);
      }
      if (this.fieldFlags == null) {
        Logger2.warn("missing oif-m for " + this.name);
        this.fieldFlags = IntList.EMPTY;
      }
      else {
        this.allFieldFlags.addAll(this.fieldFlags);
      }
      if (this.fieldTypes == null) {
        Logger2.warn("missing oif-t for " + this.name);
        this.fieldTypes = IntList.EMPTY;
      }
      else {
        this.allFieldTypes.addAll(this.fieldTypes);
      }
      if (this.fieldOffsets == null) {
        Logger2.warn("missing oif-o for " + this.name);
        this.fieldOffsets = IntList.EMPTY;
      }
      else {
        this.allFieldOffsets.addAll(this.fieldOffsets);
      }
      this.allFieldTypes.forEach(type -> {
        if (type == 2) {
          this.referenceFieldCount++;
        }
        return true;
      });
      // own fields may fill the gap left at the end of the superclass layout
      for (int i = this.fieldTypes.size() - 1; i >= 0; --i) {
        final int size = fieldSize(this.fieldTypes.get(i));
        // With full 64-bit pointers, gaps are never reused. With compressed references, a
        // superclass of 16 bytes with 4 free bytes and an own int field fills the gap, leaving the
        // size at 16 and free at 0.
        if (bigOids && !compressedRefs || size > free) {
          this.instanceSize += (long) size;
        }
        else {
          free -= size;
        }
      }
      // A class with own fields exposes 4 free bytes when alignment pads at least 4. A class
      // without own fields passes on the inherited gap.
      if (!this.fieldTypes.isEmpty()) {
        if (MathUtil.alignUp(this.instanceSize) - this.instanceSize >= 4L) {
          this.freeBytes = 4;
        }
      }
      else {
        this.freeBytes = free;
      }
      // With compressed references, an object that is only the 12-byte header counts as 16 bytes
      // with 4 free. Every other size is aligned up by MathUtil.alignUp.
      if (compressedRefs && this.instanceSize == objectHeaderSize()) {
        this.instanceSize = 16L;
        this.freeBytes = 4;
      }
      else {
        this.instanceSize = MathUtil.alignUp(this.instanceSize);
      }
    }
  }

  /**
   * Data kept from pass 2 for the constructor's later steps.
   */
  private static final class LoadedBuffers {
    @NotNull
    final LongObjectMap<IntPair> locations = new LongObjectMap<>();
    @NotNull
    final IntObjectMap<long[]> traces = new IntObjectMap<>();
    @NotNull
    final AbstractTranslatableIdMap threadObjects = new AbstractTranslatableIdMap();
    @NotNull
    final IntObjectMap<long[]> sampleTraces = new IntObjectMap<>();
    @NotNull
    final AbstractTranslatableIdMap sampleCounts = new AbstractTranslatableIdMap();
  }

  /**
   * Copies names, and for threads with pending state also tid, status and daemon flag, from
   * vanilla thread objects into the thread table.
   */
  private final class ThreadNameResolver implements IntIntProcedure {
    private final int nameField;
    private final int tidField;
    private final int holderField;
    private final int statusField;
    private final int daemonField;
    @NotNull
    private final Heap heap;

    /**
     * Looks up field positions in java.lang.Thread once; a negative result means the field is
     * absent. When Thread has a holder reference and a java.lang.Thread$FieldHolder class exists,
     * threadStatus and daemon are looked up in that class instead.
     */
    ThreadNameResolver(@NotNull final Heap heap) {
      Preconditions2.assertTrue(vanillaFormat);
      this.heap = heap;
      final ClassMetadata threadClass = heap.getClassMetadata(heap.findClassByName("java.lang.Thread"));
      this.tidField = threadClass.findPrimitiveField("tid");
      this.nameField = threadClass.findReferenceField("name");
      this.holderField = threadClass.findReferenceField("holder");
      ClassMetadata holderClass = threadClass;
      if (this.isValid(this.holderField)) {
        final int fieldHolderClass = heap.lookupClass("java.lang.Thread$FieldHolder");
        final ClassMetadata fieldHolder = fieldHolderClass > 0 ? heap.getClassMetadata(fieldHolderClass) : null;
        if (fieldHolder != null) {
          holderClass = fieldHolder;
        }
      }
      this.statusField = holderClass.findPrimitiveField("threadStatus");
      this.daemonField = holderClass.findPrimitiveFieldAny("daemon", "isDaemon");
      if (!this.isValid(this.nameField)) {
        Logger2.warn("Thread class is missing 'name' field");
      }
      if (!this.isValid(this.statusField)) {
        Logger2.warn("Thread class is missing 'threadStatus' field");
      }
      if (!this.isValid(this.tidField)) {
        Logger2.warn("Thread class is missing 'tid' field");
      }
      if (!this.isValid(this.daemonField)) {
        Logger2.warn("Thread class is missing 'daemon' field");
      }
    }

    private boolean isValid(final int field) {
      return field >= 0;
    }

    @Override
    public boolean execute(final int threadSerial, final int threadObject) {
      if (threadObject == 0) {
        return true;
      }
      String name = null;
      if (this.isValid(this.nameField)) {
        final int nameObject = this.heap.getReference(threadObject, this.nameField + 1);
        if (nameObject != 0) {
          name = this.heap.getString(nameObject, true);
        }
      }
      boolean daemon = false;
      if (this.heap.isInstance(threadObject)) {
        final ThreadOomState state = snapshot.pendingTasks.get(threadSerial);
        if (state != null) {
          if (this.isValid(this.tidField)) {
            state.setTime(this.heap.getPrimitiveField(threadObject, this.tidField));
          }
          int holder = threadObject;
          if (this.isValid(this.holderField)) {
            final int holderObject = this.heap.getReference(threadObject, this.holderField + 1);
            if (holderObject != 0) {
              holder = holderObject;
            }
          }
          if (this.isValid(this.statusField)) {
            state.setState((int) this.heap.getPrimitiveField(holder, this.statusField));
          }
          if (this.isValid(this.daemonField)) {
            daemon = this.heap.getPrimitiveField(holder, this.daemonField) != 0L;
          }
        }
      }
      final ThreadTable threads = snapshot.getThreadTable();
      final ThreadInfo thread = threads.get(threadSerial);
      threads.setRecord(threadSerial,
          new ThreadInfo(threadSerial, Strings.notNullOr(name, thread.getName()), thread.getGroupName(), thread.hasTfi(), thread.nativeId, daemon || thread.daemon, thread.startUptimeNs, thread.endUptimeNs));
      return true;
    }
  }

  /**
   * Debug structure log, switched on by a system property. Top-level tags are logged at once with
   * position and length. Other tags are counted in runs of equal names and printed when the name
   * changes or flush is called; for example, three utf8 records followed by load_class print utf8:
   * 3.
   */
  private abstract static class TagLogger {
    String currentName = "";
    int count;
    private static final boolean DEBUG = SystemProperties.getBoolean("yjp.debug.hprof", false);

    void record(final int tag, final long position, final int length) {
      if (!DEBUG) {
        return;
      }
      final String name = this.tagName(tag);
      if (this.isTopLevel(tag)) {
        this.flush();
        Logger2.info("hprof_file_structure: [position: " + Numbers.format(position) + "]: " + name + " record_length=" + formatLength(length));
        this.currentName = "";
        this.count = 0;
        return;
      }
      if (!this.currentName.equals(name)) {
        this.flush();
      }
      this.currentName = name;
      this.count++;
    }

    void flush() {
      if (this.count > 0) {
        Logger2.info("hprof_file_structure: " + this.currentName + ": " + this.count);
        this.currentName = "";
        this.count = 0;
      }
    }

    @NotNull
    abstract String tagName(int tag);

    abstract boolean isTopLevel(int tag);
  }

  /**
   * Tags 4, 5 and 10 share one name, so a mix of frames, traces and thread starts forms a single
   * run.
   */
  private static final class TopTagLogger extends TagLogger {
    @Override
    @NotNull
    String tagName(final int tag) {
      final String name;
      switch (tag) {
        case 1:
          name = "utf8";
          break;
        case 2:
          name = "load_class";
          break;
        case 4:
        case 5:
        case 10:
          name = "stack_or_thread";
          break;
        case 12:
          name = "HEAP_DUMP";
          break;
        case 28:
          name = "HEAP_DUMP_SEGMENT";
          break;
        case 44:
          name = "HEAP_DUMP_END";
          break;
        default:
          name = "tag=" + Strings.intToHex(tag);
          break;
      }
      return name;
    }

    @Override
    boolean isTopLevel(final int tag) {
      return tag == 12 || tag == 28 || tag == 44;
    }
  }

  /**
   * Groups sub-tags under class, obj and root names. An unlisted tag throws, which can happen only
   * with debug logging on, since record returns before naming otherwise.
   */
  private static final class SubTagLogger extends TagLogger {
    @Override
    @NotNull
    String tagName(final int tag) {
      if (tag != 32 && tag != 37) {
        if (tag != 34 && tag != 33 && tag != 36 && tag != 35 && tag != 195) {
          if (tag != 255 && tag != 1 && tag != 2 && tag != 3 && tag != 4 && tag != 5 && tag != 6 && tag != 7
              && tag != 8 && tag != 137 && tag != 138 && tag != 139 && tag != 140 && tag != 141 && tag != 144
              && tag != 142) {
            if (tag == 254) {
              return "  android - heap info";
            }
            if (tag == 38) {
              return "  clr generation bounds";
            }
            if (tag == 39) {
              return "  clr weak reference";
            }
            throw new UnexpectedValueException(tag);
          }
          return "  root";
        }
        return "  obj";
      }
      return "  class";
    }

    @Override
    boolean isTopLevel(final int tag) {
      return false;
    }
  }

  /**
   * A repeated id overwrites the earlier string, and a missing id yields the given default.
   */
  private static final class StringTable {
    private final LongObjectMap<String> strings = new LongObjectMap<>();

    void add(final long id, final String value) {
      this.strings.put(id, value);
    }

    @NotNull
    String get(final long id, @NotNull final String defaultValue) {
      return Strings.notNullOr(this.strings.get(id), defaultValue);
    }
  }

  static final class HeapRange {
    final int heapId;
    final long start;
    final long end;

    HeapRange(final int heapId, final long start, final long end) {
      this.heapId = heapId;
      this.start = start;
      this.end = end;
    }
  }

  /**
   * State passed to each load call in pass 2: target storage, oid index, a HeapFormatSupport built
   * from the indexer, the progress callback, the output buffers and the call-site cache.
   */
  class LoadContext {
    @NotNull
    final HeapStorage heap;
    @NotNull
    final OidIndex oidIndex;
    @NotNull
    final HeapFormatSupport reader;
    @NotNull
    final Runnable progressCallback;
    @NotNull
    final LoadedBuffers buffers;
    @NotNull
    final LongIntMap callSiteCache;

    LoadContext(@NotNull final HeapStorage heap, @NotNull final OidIndex oidIndex, @NotNull final Runnable progressCallback,
        @NotNull final LoadedBuffers buffers, @NotNull final LongIntMap callSiteCache) {
      this.heap = heap;
      this.oidIndex = oidIndex;
      this.reader = HeapFormatSupport.createFor(indexer);
      this.progressCallback = progressCallback;
      this.buffers = buffers;
      this.callSiteCache = callSiteCache;
    }
  }

  /**
   * Arms the RangeTrigger only for vanilla dumps with 8-byte ids. When it fires, compressedRefs
   * turns on for the rest of loading.
   */
  class DetectingContext extends RangeTrigger {
    public DetectingContext() {
      super(vanillaFormat && bigOids);
    }

    @Override
    protected void fire() {
      Logger2.info("Compressed references found");
      compressedRefs = true;
    }
  }

  /**
   * Pass-1 state: the oid collector, a header reader, and whether an instance dump has been seen,
   * which ClassDumpHandler uses to detect Android order.
   */
  class ScanContext extends DetectingContext {
    @NotNull
    final OidStorage oids;
    @NotNull
    final HeapFormatSupport reader;
    boolean instanceSeen;

    ScanContext(@NotNull final OidStorage oids) {
      super();
      this.oids = oids;
      this.reader = HeapFormatSupport.createFor(indexer);
    }
  }

  /**
   * One handler per sub-tag, called with the stream just after the sub-tag byte. scan runs in pass
   * 1 and load in pass 2, and both must leave the stream at the next sub-record, so their byte
   * counts have to agree.
   */
  interface SubTagHandler {
    void scan(@NotNull FileDataReader data, @NotNull ScanContext ctx);

    void load(@NotNull FileDataReader data, @NotNull LoadContext ctx);
  }

  /**
   * For object records, load hands control to heapReader. It calls readHeader to parse the header
   * and get the number of data bytes that follow, and later calls store to write the object from
   * those bytes.
   */
  abstract class BaseSubTagHandler implements SubTagHandler {
    @Override
    public final void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      heapReader.read(data, this);
    }

    public abstract long readHeader(FileDataReader data, HeapRecordReader.ScanState state, HeapRecordReader.Record record);

    public abstract void store(HeapRecordReader.StoreState state, HeapRecordReader.Record record);
  }

  /**
   * Handles primitive array dumps. With noData, used for sub-tag 195, store does not scan element
   * bytes and judges content from the length alone.
   */
  class PrimitiveArrayHandler extends BaseSubTagHandler {
    private final boolean noData;

    PrimitiveArrayHandler(final boolean noData) {
      super();
      this.noData = noData;
    }

    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      if (this.noData) {
        data.skip(13L);
        return;
      }
      // The header is consumed as readHeader does, and the element bytes are skipped as count
      // times element size.
      ctx.reader.readPrimitiveArrayHeader(data, true, true);
      ctx.oids.addOid(readId(data));
      skipInt(data);
      final long length = data.readInt();
      final int type = data.readUnsignedByte();
      data.skip(length * typeSize(type));
    }

    @Override
    public long readHeader(final FileDataReader data, final HeapRecordReader.ScanState state, final HeapRecordReader.Record record) {
      state.reader.readPrimitiveArrayHeader(data, true, true);
      final long oid = readId(data);
      skipInt(data);
      final long length = data.readInt();
      final int type = data.readUnsignedByte();
      // The data position is kept so that store can read the elements later.
      record.setPrimitiveArray(oid, length, type, data.position());
      return length * typeSize(type);
    }

    /**
     * Scans elements into the checksum, marks uniform content, finds the class by element type and
     * sets the size. Vanilla sizes are computed as a 24-byte header for full 64-bit ids, or the
     * object header plus 4, plus the elements, aligned. For example, compressed references with
     * int[10] give 16 + 40 = 56 before alignment. Extended records carry their own size.
     */
    @Override
    public void store(final HeapRecordReader.StoreState state, final HeapRecordReader.Record record) {
      state.pending++;
      final long oid = record.oid;
      final int objectIndex = state.oidIndex.indexOf(oid);
      final long length = record.length;
      final int type = record.elementType;
      final Checksum checksum = state.scratch;
      checksum.reset();
      final SnapshotPlatform input = state.input();
      final ArrayContentKind content;
      if (this.noData) {
        content = length > 0L ? ArrayContentKind.OTHER : ArrayContentKind.EMPTY;
      }
      else {
        content = input.scanArray(state.buffer(), checksum, length, typeSize(type));
      }
      // After cancellation, an array missing from the index is dropped once its bytes have been
      // consumed.
      if (objectIndex == 0 && cancelChecker.isSet()) {
        return;
      }
      final HeapGraphBuffer graph = state.output;
      graph.setChecksum(objectIndex, checksum.getValue());
      if (content == ArrayContentKind.ALL_ZEROS || content == ArrayContentKind.ALL_SAME_NON_ZERO) {
        graph.markUniform(objectIndex);
      }
      final int classIndex = state.indices[type];
      if (classIndex == 0) {
        throw new InvalidSnapshotException(file, "no class for primitive array element type: " + type);
      }
      final long size;
      if (vanillaFormat) {
        final int headerSize;
        if (bigOids && !compressedRefs) {
          headerSize = 24;
        }
        else {
          headerSize = objectHeaderSize() + 4;
        }
        size = checkSize(MathUtil.alignUp(headerSize + typeSize(type) * length));
      }
      else {
        size = record.size;
      }
      graph.setArray(objectIndex, classIndex, record.heapId, size, (int) length);
      // Empty and all-zero arrays keep no value.
      if (content != ArrayContentKind.EMPTY && content != ArrayContentKind.ALL_ZEROS) {
        graph.setValue(objectIndex, record.value);
      }
      if (!vanillaFormat) {
        record.applyTo(graph, objectIndex);
      }
    }
  }

  /**
   * A vanilla record holds only an id and becomes an OTHER root. An extended record adds the root
   * kind as a string id, a thread id mapped by the reader, the thread object, a frame and a line.
   * The thread object is kept even when the root itself is dropped.
   */
  private class GenericRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      if (vanillaFormat) {
        skipId(data);
        return;
      }
      readId(data);
      data.readInt();
      data.readInt();
      readId(data);
      data.readInt();
      data.readInt();
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final OidIndex oidIndex = ctx.oidIndex;
      if (vanillaFormat) {
        final int objectIndex = oidIndex.indexOf(readId(data));
        addRoot(objectIndex, GcRootType.OTHER);
        return;
      }
      final HeapFormatSupport reader = ctx.reader;
      final long oid = readId(data);
      final String kindName = snapshot.getString(data.readInt());
      final int threadId = reader.mapThread(data.readInt());
      final int threadObject = oidIndex.indexOf(readId(data));
      int frame = data.readInt();
      final int line = data.readInt();
      final ThreadInfo thread = snapshot.getThreadTable().get(threadId);
      if (thread != null && threadObject > 0) {
        ctx.buffers.threadObjects.put(thread.id, threadObject);
      }
      final int objectIndex = oidIndex.indexOf(oid);
      if (objectIndex == 0) {
        return;
      }
      // A negative frame is logged and stored as 0.
      if (frame < 0) {
        Logger2.info("bad frame for root: " + frame);
        frame = 0;
      }
      GcRootType type = GcRootType.BY_NAME.get(kindName);
      if (type == null) {
        Logger2.warn("unexpected root kind: " + kindName);
        type = GcRootType.OTHER;
      }
      // Roots in system threads are dropped, except the thread objects themselves.
      if (thread != null && SystemThreads.isSystemThread(thread.getName()) && !type.equals(GcRootType.THREAD_OBJECT)) {
        return;
      }
      // A sticky-class root on an id that is not a known class becomes OTHER.
      if (type.equals(GcRootType.STICKY_CLASS) && !classes.containsKey(oid)) {
        type = GcRootType.OTHER;
      }
      rootSet.add(new HeapReference(objectIndex, type, threadId, frame, line));
    }
  }

  /**
   * An object id followed by a second id that is read and ignored.
   */
  private class JniGlobalRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
      skipId(data);
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      readId(data);
      addRoot(objectIndex, GcRootType.JNI_GLOBAL);
    }
  }

  /**
   * Stores the root with the call-stack node built from the thread's trace, with the first
   * frame-depth frames skipped.
   */
  private class JniLocalRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
      data.readInt();
      data.readInt();
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      final int threadSerial = data.readInt();
      final int frame = data.readInt();
      final int trace = buildThreadTrace(ctx.callSiteCache, ctx.buffers, threadSerial, frame, false);
      addThreadRoot(objectIndex, GcRootType.JNI_LOCAL, threadSerial, trace);
    }
  }

  private class MonitorUsedRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      addRoot(objectIndex, GcRootType.MONITOR_USED);
    }
  }

  /**
   * Makes the thread object a root and remembers it under its thread serial, so that names and
   * states can be read from it later. The trailing stack-trace serial is skipped.
   */
  private class ThreadObjectRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      readId(data);
      data.readInt();
      skipInt(data);
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      final int threadSerial = data.readInt();
      skipInt(data);
      addThreadRoot(objectIndex, GcRootType.THREAD_OBJECT, threadSerial, 0);
      ctx.buffers.threadObjects.put(threadSerial, objectIndex);
    }
  }

  /**
   * Stores an OTHER root tied to the thread.
   */
  private class ThreadBlockRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
      data.readInt();
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      final int threadSerial = data.readInt();
      addThreadRoot(objectIndex, GcRootType.OTHER, threadSerial, 0);
    }
  }

  /**
   * Parses class dumps. scan only collects the class id and spots Android order; load builds the
   * class's statics, fields and pending links.
   */
  private class ClassDumpHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      // a class dump after an instance dump means the Android record order
      if (ctx.instanceSeen) {
        androidOrder = true;
      }
      // Consumes the header, then the ids for class, superclass, loader, signers, protection
      // domain and two more, plus the instance-size int. The constant pool, statics and instance
      // fields follow, each value sized from its type. Extended dumps add an int of flags per
      // instance field.
      ctx.reader.readHeader(data, false);
      final long classOid = readId(data);
      ctx.oids.addOid(classOid);
      skipInt(data);
      readId(data);
      skipId(data);
      skipId(data);
      skipId(data);
      skipId(data);
      skipId(data);
      data.readInt();
      final int constantCount = data.readUnsignedShort();
      for (int i = 0; i < constantCount; ++i) {
        data.readUnsignedShort();
        final int type = data.readUnsignedByte();
        data.skip(typeSize(type));
      }
      final int staticCount = data.readUnsignedShort();
      for (int i = 0; i < staticCount; ++i) {
        skipId(data);
        final int type = data.readUnsignedByte();
        data.skip(typeSize(type));
      }
      final int fieldCount = data.readUnsignedShort();
      for (int i = 0; i < fieldCount; ++i) {
        readId(data);
        data.readUnsignedByte();
        if (!vanillaFormat) {
          data.readInt();
        }
      }
    }

    /**
     * Registers own fields with ClassInfo and reads statics now. It queues the addClass call and
     * reference wiring in postPassTasks, because the full field list needs resolved superclasses.
     * The record's instance-size int is skipped in favour of the size from resolveLayout.
     */
    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      Preconditions2.assertFalse(postPassDone);
      final OidIndex oidIndex = ctx.oidIndex;
      final HeapFormatSupport reader = ctx.reader;
      final HeapStorage heap = ctx.heap;
      reader.readHeader(data, false);
      final long classOid = readId(data);
      final int classIndex = oidIndex.indexOf(classOid);
      skipInt(data);
      final long superClassOid = readId(data);
      final int superClassIndex = oidIndex.indexOf(superClassOid);
      final int classLoader = oidIndex.indexOf(readId(data));
      final int signers = oidIndex.indexOf(readId(data));
      final int protectionDomain = oidIndex.indexOf(readId(data));
      readId(data);
      readId(data);
      data.readInt();
      // Constant-pool entries that are references become pending links on the class; primitive
      // entries are skipped.
      final ClassPendingLinks constantPoolLinks = new ClassPendingLinks(classIndex);
      final int constantCount = data.readUnsignedShort();
      for (int i = 0; i < constantCount; ++i) {
        data.readUnsignedShort();
        final int type = data.readUnsignedByte();
        constantPoolLinks.add(readValue(data, oidIndex, type));
      }
      final ClassInfo found = classes.get(classOid);
      final ClassInfo classInfo;
      // A class dump without a LOAD_CLASS record gets a FakeClass name built from its id.
      if (found == null) {
        Logger2.warn("creating fake class (2): classOid=" + Strings.longToHex(classOid) + " obj=" + classIndex);
        classInfo = new ClassInfo("FakeClass_" + Strings.longToHex(classOid));
        classes.put(classOid, classInfo);
      }
      else {
        classInfo = found;
      }
      final String className = classInfo.name;
      final ObfuscationMapper pool = snapshot.getConfig();
      final ClassName classSymbol = ClassName.remap(pool, className);
      final int staticCount = data.readUnsignedShort();
      final long[] staticNameIds = ArrayUtil.newLongArray(staticCount);
      final int[] staticValues = ArrayUtil.newIntArray(staticCount);
      final int[] staticTypes = ArrayUtil.newIntArray(staticCount);
      final int[] staticOffsets = ArrayUtil.newIntArray(staticCount);
      final long staticsStart = data.position();
      int staticRefCount = 0;
      int staticPrimitiveCount = 0;
      for (int i = 0; i < staticCount; ++i) {
        staticNameIds[i] = readId(data);
        final int type = data.readUnsignedByte();
        staticTypes[i] = type;
        // Offsets point at the value, just after the type byte, measured from staticsStart, whose
        // file position is later stored for the class.
        staticOffsets[i] = (int) (data.position() - staticsStart);
        staticValues[i] = readValue(data, oidIndex, type);
        if (type == 2) {
          staticRefCount++;
        }
        else {
          staticPrimitiveCount++;
        }
      }
      final int fieldCount = data.readUnsignedShort();
      final LongArray fieldNameIds = new LongArray();
      final IntList fieldTypes = new IntList();
      final IntList fieldFlags = new IntList();
      for (int i = 0; i < fieldCount; ++i) {
        fieldNameIds.append(readId(data));
        fieldTypes.add(data.readUnsignedByte());
        if (vanillaFormat) {
          fieldFlags.add(0);
        }
        else {
          fieldFlags.add(data.readInt());
        }
      }
      final FieldRef[] staticRefNames = newFieldArray(staticRefCount);
      final FieldRef[] staticPrimitiveNames = newFieldArray(staticPrimitiveCount);
      final char[] staticPrimitiveTypes = ArrayUtil.newCharArray(staticPrimitiveCount);
      final int[] staticPrimitiveOffsets = ArrayUtil.newIntArray(staticPrimitiveCount);
      int primitiveIndex = 0;
      int refIndex = 0;
      for (int i = 0; i < staticNameIds.length; ++i) {
        final String fieldName = stringFor(staticNameIds[i], "<unknown field name>");
        final int type = staticTypes[i];
        if (type == 2) {
          staticRefNames[refIndex++] = FieldRef.remap(pool, classSymbol, fieldName);
        }
        else {
          staticPrimitiveNames[primitiveIndex] = FieldRef.remap(pool, classSymbol, fieldName);
          staticPrimitiveTypes[primitiveIndex] = typeSizes.charOfType(file, type);
          staticPrimitiveOffsets[primitiveIndex] = staticOffsets[i];
          primitiveIndex++;
        }
      }
      classInfo.setFields(fieldNameIds, fieldFlags, fieldTypes, superClassOid);
      // The heap id and size come from header fields that the format reader parsed.
      final int heapId = reader.frameCount;
      final long size = reader.totalSize;
      // instance fields are known only after all superclasses have been read
      postPassTasks.add(() -> {
        final LongArray allNames = classInfo.allFieldNameIds;
        final FieldRef[] refNames = newFieldArray(classInfo.referenceFieldCount);
        final int[] refFlags = ArrayUtil.newIntArray(classInfo.referenceFieldCount);
        final int total = allNames.size();
        final int primitiveCount = total - classInfo.referenceFieldCount;
        final FieldRef[] primitiveNames = newFieldArray(primitiveCount);
        final int[] primitiveFlags = ArrayUtil.newIntArray(primitiveCount);
        final char[] primitiveTypes = ArrayUtil.newCharArray(primitiveCount);
        final int[] primitiveOffsets = ArrayUtil.newIntArray(primitiveCount);
        int primitiveSlot = 0;
        int refSlot = 0;
        // Fields split into reference and primitive arrays in allFieldTypes order, so reference
        // names line up with the slots that dumpInstance writes.
        for (int i = 0; i < total; ++i) {
          final String fieldName = stringFor(allNames.get(i), "<unknown field name>");
          final int type = classInfo.allFieldTypes.get(i);
          if (type == 2) {
            refNames[refSlot] = FieldRef.remap(pool, classSymbol, fieldName);
            refFlags[refSlot] = classInfo.allFieldFlags.get(i);
            refSlot++;
          }
          else {
            primitiveNames[primitiveSlot] = FieldRef.remap(pool, classSymbol, fieldName);
            primitiveFlags[primitiveSlot] = classInfo.allFieldFlags.get(i);
            primitiveTypes[primitiveSlot] = typeSizes.charOfType(file, type);
            primitiveOffsets[primitiveSlot] = classInfo.allFieldOffsets.get(i);
            primitiveSlot++;
          }
        }
        // Vanilla dumps pass 0 as the record size, and the estimated instance size is passed
        // separately.
        heap.addClass(vanillaFormat && bigOids, classIndex, superClassIndex, ClassName.remap(pool, className), heapId, toIntSize(vanillaFormat ? 0L : size),
            toIntSize(classInfo.instanceSize), staticRefNames, refNames, refFlags, staticPrimitiveNames, staticPrimitiveTypes, staticPrimitiveOffsets, primitiveNames, primitiveFlags, primitiveTypes, primitiveOffsets, ArrayUtil.EMPTY_INTS, classRecords);
        heap.setFilePosition(classIndex, staticsStart);
        // Static references fill slots from 5 upward in static field order; slots 1, 2 and 3 get
        // the loader, signers and protection domain below.
        int staticRefSlot = 0;
        for (int i = 0; i < staticValues.length; ++i) {
          if (staticTypes[i] == 2) {
            final int target = staticValues[i];
            if (target != 0) {
              heap.setReference(classIndex, target, 5 + staticRefSlot);
            }
            staticRefSlot++;
          }
        }
        constantPoolLinks.resolve(heap);
        heap.setReference(classIndex, classLoader, 1);
        heap.setReference(classIndex, protectionDomain, 3);
        heap.setReference(classIndex, signers, 2);
      });
      // Per-record extra data is applied at once, before the queued task runs.
      reader.applyTo(heap, classIndex);
    }
  }

  /**
   * Handles instance dumps, decoding their field bytes with the class layouts.
   */
  private class InstanceDumpHandler extends BaseSubTagHandler {
    private InstanceDumpHandler() {
      super();
    }

    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      ctx.instanceSeen = true;
      ctx.reader.readHeader(data, false);
      final long oid = readId(data);
      ctx.oids.addOid(oid);
      ctx.onInstance(oid);
      skipInt(data);
      skipId(data);
      data.skip(data.readInt());
    }

    @Override
    public long readHeader(final FileDataReader data, final HeapRecordReader.ScanState state, final HeapRecordReader.Record record) {
      if (!androidOrder) {
        strategy.ensureClassesResolved();
      }
      final HeapFormatSupport reader = state.reader;
      reader.readHeader(data, false);
      final long oid = readId(data);
      skipInt(data);
      final int threadId = reader.stackTraceSerial;
      if (threadId != 0) {
        final int objectIndex = state.oidIndex.indexOf(oid);
        state.threadInfo().threadObjects.put(threadId, objectIndex);
      }
      final long classOid = readId(data);
      final int length = data.readInt();
      record.setInstance(oid, classOid, length, data.position());
      return length;
    }

    @Override
    public void store(final HeapRecordReader.StoreState state, final HeapRecordReader.Record record) {
      state.processed++;
      final OidIndex oidIndex = state.oidIndex;
      final int objectIndex = oidIndex.indexOf(record.oid);
      final long classOid = record.classOid;
      final int classIndex = oidIndex.indexOf(classOid);
      final int length = record.dataLength;
      final long value = record.value;
      final int offset;
      final byte[] bytes;
      if (androidOrder) {
        offset = 0;
        bytes = new byte[length];
        state.input().readFully(bytes, length);
      }
      else {
        offset = state.offset();
        bytes = state.bytes(length);
      }
      final HeapGraphBuffer graph = state.output;
      final Checksum checksum = state.scratch;
      final int size = toIntSize(vanillaFormat ? 0L : record.size);
      final int heapId = record.heapId;
      if (androidOrder) {
        // class layouts are not known yet
        deferredTasks.add(() -> dumpInstance(graph, oidIndex, size, bytes, offset, heapId, objectIndex, classOid, classIndex, value, checksum));
      }
      else {
        dumpInstance(graph, oidIndex, size, bytes, offset, heapId, objectIndex, classOid, classIndex, value, checksum);
      }
      if (!vanillaFormat) {
        record.applyTo(graph, objectIndex);
      }
    }
  }

  private class NamedClassDumpHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      data.readLong();
      final long oid = readId(data);
      ctx.oids.addOid(oid);
      skipId(data);
      data.readString();
      final int fieldCount = data.readCompactInt();
      for (int i = 0; i < fieldCount; ++i) {
        data.readString();
        data.readUnsignedByte();
      }
      final int refFieldCount = data.readCompactInt();
      for (int i = 0; i < refFieldCount; ++i) {
        data.readString();
      }
      final int staticRefCount = data.readCompactInt();
      for (int i = 0; i < staticRefCount; ++i) {
        data.readString();
        readId(data);
      }
      final int staticPrimitiveCount = data.readCompactInt();
      for (int i = 0; i < staticPrimitiveCount; ++i) {
        data.readString();
        final int type = data.readUnsignedByte();
        data.skip(typeSize(type));
      }
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final OidIndex oidIndex = ctx.oidIndex;
      final ObfuscationMapper pool = snapshot.getConfig();
      final long size = data.readLong();
      final long oid = readId(data);
      final int classIndex = oidIndex.indexOf(oid);
      final int superClassIndex = oidIndex.indexOf(readId(data));
      final ClassName className = ClassName.remap(pool, data.readString());
      final int fieldCount = data.readCompactInt();
      final FieldRef[] fieldNames = newFieldArray(fieldCount);
      final int[] fieldFlags = ArrayUtil.newIntArray(fieldCount);
      final char[] fieldTypes = ArrayUtil.newCharArray(fieldCount);
      final int[] fieldOffsets = ArrayUtil.newIntArray(fieldCount);
      int offset = 0;
      for (int i = 0; i < fieldCount; ++i) {
        fieldNames[i] = FieldRef.remap(pool, className, data.readString());
        final int type = data.readUnsignedByte();
        fieldTypes[i] = typeSizes.charOfType(file, type);
        fieldOffsets[i] = offset;
        offset += typeSizes.sizeOf(fieldTypes[i]);
      }
      final int refFieldCount = data.readCompactInt();
      final FieldRef[] refFieldNames = newFieldArray(refFieldCount);
      final int[] refFieldFlags = ArrayUtil.newIntArray(refFieldCount);
      for (int i = 0; i < refFieldCount; ++i) {
        refFieldNames[i] = FieldRef.remap(pool, className, data.readString());
      }
      final int staticRefCount = data.readCompactInt();
      final FieldRef[] staticRefNames = newFieldArray(staticRefCount);
      final int[] staticRefValues = ArrayUtil.newIntArray(staticRefCount);
      for (int i = 0; i < staticRefCount; ++i) {
        staticRefNames[i] = FieldRef.remap(pool, className, data.readString());
        staticRefValues[i] = oidIndex.indexOf(readId(data));
      }
      final int staticPrimitiveCount = data.readCompactInt();
      final long staticsStart = data.position();
      final FieldRef[] staticPrimitiveNames = newFieldArray(staticPrimitiveCount);
      final char[] staticPrimitiveTypes = ArrayUtil.newCharArray(staticPrimitiveCount);
      final int[] staticPrimitiveOffsets = ArrayUtil.newIntArray(staticPrimitiveCount);
      for (int i = 0; i < staticPrimitiveCount; ++i) {
        staticPrimitiveNames[i] = FieldRef.remap(pool, className, data.readString());
        final int type = data.readUnsignedByte();
        staticPrimitiveTypes[i] = typeSizes.charOfType(file, type);
        staticPrimitiveOffsets[i] = (int) (data.position() - staticsStart);
        data.skip(typeSizes.sizeOf(staticPrimitiveTypes[i]));
      }
      final HeapStorage heap = ctx.heap;
      heap.addClass(false, classIndex, superClassIndex, className, heapIdFor(oid), toIntSize(size), 0, staticRefNames, refFieldNames, refFieldFlags,
          staticPrimitiveNames, staticPrimitiveTypes, staticPrimitiveOffsets, fieldNames, fieldFlags, fieldTypes, fieldOffsets, ArrayUtil.EMPTY_INTS, classRecords);
      heap.setFilePosition(classIndex, staticsStart);
      for (int i = 0; i < staticRefValues.length; ++i) {
        final int target = staticRefValues[i];
        if (target != 0) {
          heap.setReference(classIndex, target, 5 + i);
        }
      }
    }
  }

  private class StringDumpHandler extends BaseSubTagHandler {
    private StringDumpHandler() {
      super();
    }

    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      ctx.reader.readHeader(data, false);
      final long oid = readId(data);
      ctx.oids.addOid(oid);
      skipId(data);
      data.skipArray(2, data.readCompactInt());
    }

    @Override
    public long readHeader(final FileDataReader data, final HeapRecordReader.ScanState state, final HeapRecordReader.Record record) {
      state.reader.readHeader(data, false);
      final long oid = readId(data);
      final long classOid = readId(data);
      final long position = data.position();
      final int length = data.readCompactInt();
      record.setString(oid, classOid, length, position);
      return length * 2L;
    }

    @Override
    public void store(final HeapRecordReader.StoreState state, final HeapRecordReader.Record record) {
      final OidIndex oidIndex = state.oidIndex;
      final long oid = record.oid;
      final int objectIndex = oidIndex.indexOf(oid);
      final int classIndex = oidIndex.indexOf(record.classOid);
      final long value = record.value;
      final int length = (int) record.length;
      final Checksum checksum = state.scratch;
      checksum.reset();
      state.input().scanArray(state.buffer(), checksum, length, 2);
      final HeapGraphBuffer graph = state.output;
      graph.setChecksum(objectIndex, checksum.getValue());
      graph.setObject(objectIndex, classIndex, heapIdFor(oid), toIntSize(record.size), 0);
      graph.setValue(objectIndex, value);
      record.applyTo(graph, objectIndex);
    }
  }

  private class HeapInfoHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      final int heapId = data.readInt();
      final long start = readId(data);
      final long end = readId(data);
      heapRanges.add(new HeapRange(heapId, start, end));
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      data.readInt();
      readId(data);
      readId(data);
    }
  }

  private class ObjectLinkHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
      skipId(data);
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final long oid = readId(data);
      final long linkedId = readId(data);
      final int objectIndex = ctx.oidIndex.indexOf(oid);
      if (objectIndex != 0) {
        objectLinks.put(linkedId, objectIndex);
      }
    }
  }

  /**
   * Handles object array dumps, storing each non-null element as a reference slot.
   */
  private class ObjectArrayDumpHandler extends BaseSubTagHandler {
    private ObjectArrayDumpHandler() {
      super();
    }

    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      ctx.reader.readHeader(data, true);
      final long oid = readId(data);
      ctx.oids.addOid(oid);
      skipInt(data);
      final long length = data.readInt();
      skipId(data);
      data.skip(length * idSize());
      ctx.onObjectArray(oid, length);
    }

    @Override
    public long readHeader(final FileDataReader data, @NotNull final HeapRecordReader.ScanState state, final HeapRecordReader.Record record) {
      state.reader.readHeader(data, true);
      final long oid = readId(data);
      skipInt(data);
      final long length = data.readInt();
      final long classOid = readId(data);
      final long dataSize = length * idSize();
      record.setObjectArray(oid, classOid, length);
      return dataSize;
    }

    @Override
    public void store(final HeapRecordReader.StoreState state, final HeapRecordReader.Record record) {
      state.skipped++;
      final SnapshotPlatform input = state.input();
      final OidIndex oidIndex = state.oidIndex;
      final int objectIndex = oidIndex.indexOf(record.oid);
      final boolean skip = objectIndex == 0 && cancelChecker.isSet();
      final int length = MathUtil.minToInt(record.length, Integer.MAX_VALUE);
      final int classIndex = oidIndex.indexOf(record.classOid);
      final long size;
      if (vanillaFormat) {
        size = checkSize(MathUtil.alignUp(objectHeaderSize() + 4 + (long) (bigOids && !compressedRefs ? 8 : 4) * length));
      }
      else {
        size = record.size;
      }
      final HeapGraphBuffer graph = state.output;
      if (!skip) {
        graph.setObjectArray(objectIndex, classIndex, record.heapId, size, length);
      }
      // An array is uniform when it is non-empty and every element resolves to the same index,
      // all-null included; for example, [a, a, a] is uniform and [a, null] is not.
      boolean uniform = length > 0;
      int first = 0;
      for (int i = 0; i < length; ++i) {
        final long oid = readId(input);
        final int target;
        if (oid != 0L) {
          target = oidIndex.indexOf(oid);
          graph.setReference(objectIndex, target, 1 + i);
        }
        else {
          target = 0;
        }
        if (i == 0) {
          first = target;
        }
        else if (uniform && target != first) {
          uniform = false;
        }
        // Progress is reported every 16,777,216 elements of a single array.
        if (i > 0 && (i & 0xffffff) == 0) {
          AnalysisProgress.getInstance().setProgress(input.position(), endPosition);
        }
      }
      if (skip) {
        return;
      }
      if (uniform) {
        graph.markUniform(objectIndex);
      }
      if (!vanillaFormat) {
        record.applyTo(graph, objectIndex);
      }
    }
  }

  /**
   * The frame number is the root's depth in the thread's trace, and that many innermost frames are
   * skipped. For example, with 6 frames and frame 2 the path covers the 4 outermost.
   */
  private class JavaFrameRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
      data.readInt();
      data.readInt();
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      final int threadSerial = data.readInt();
      final int frame = data.readInt();
      final int trace = buildThreadTrace(ctx.callSiteCache, ctx.buffers, threadSerial, frame, false);
      addThreadRoot(objectIndex, GcRootType.JAVA_FRAME, threadSerial, trace);
    }
  }

  private class StickyClassRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      addRoot(objectIndex, GcRootType.STICKY_CLASS);
    }
  }

  /**
   * An object id and a thread serial; the root has no frame.
   */
  private class NativeStackRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
      data.readInt();
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      final int threadSerial = data.readInt();
      addThreadRoot(objectIndex, GcRootType.NATIVE_STACK, threadSerial, 0);
    }
  }

  /**
   * Both passes skip the fixed 8-byte body, whose content is not used.
   */
  private class AndroidHeapInfoHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      data.skip(8L);
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      data.skip(8L);
    }
  }

  /**
   * Shared by six Android root sub-tags whose records hold only an object id; each becomes an
   * OTHER root.
   */
  private class AndroidRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      addRoot(objectIndex, GcRootType.OTHER);
    }
  }

  /**
   * An object id followed by 8 bytes that are skipped in both passes.
   */
  private class AndroidExtendedRootHandler implements SubTagHandler {
    @Override
    public void scan(@NotNull final FileDataReader data, @NotNull final ScanContext ctx) {
      skipId(data);
      data.skip(8L);
    }

    @Override
    public void load(@NotNull final FileDataReader data, @NotNull final LoadContext ctx) {
      final int objectIndex = ctx.oidIndex.indexOf(readId(data));
      data.skip(8L);
      addRoot(objectIndex, GcRootType.OTHER);
    }
  }

  /**
   * References from a class to other objects, added to the class's slots after its metadata
   * exists. add drops 0 and the class itself, and resolve may run only once.
   */
  private static class ClassPendingLinks {
    final IntList references = new IntList();
    final int classId;
    boolean resolved;

    ClassPendingLinks(final int classId) {
      this.classId = classId;
    }

    void add(final int target) {
      if (target != 0 && target != this.classId) {
        this.references.add(target);
      }
    }

    /**
     * Adds only targets that are not already in one of the class's slots and not repeated in the
     * list. For example, slots {7, 9} and references [9, 12, 12] add just 12.
     */
    void resolve(@NotNull final HeapStorage heap) {
      Preconditions2.assertFalse(this.resolved);
      this.resolved = true;
      if (this.references.isEmpty()) {
        return;
      }
      final IntCollection known = new IntCollection();
      final int slotCount = heap.getSlotCount(this.classId);
      for (int i = 0; i < slotCount; ++i) {
        final int reference = heap.getReference(this.classId, i);
        if (reference != 0) {
          known.add(reference);
        }
      }
      final IntList added = new IntList();
      final int size = this.references.size();
      for (int i = 0; i < size; ++i) {
        final int target = this.references.get(i);
        if (!known.contains(target)) {
          added.add(target);
          known.add(target);
        }
      }
      if (!added.isEmpty()) {
        Heap.addRefs(HeapGraph.ofStorage(heap), this.classId, added.toArray());
      }
    }
  }

  /**
   * Decides how the passes run: whether pass 1 happens and its share of progress, which reader
   * pass 2 uses, where pass 1 stops, and whether class layouts are resolved per instance header or
   * at the end of pass 2.
   */
  interface PassStrategy {
    HeapRecordReader createReader(@NotNull FileDataReader data, @NotNull HeapStorage heap,
        @NotNull OidIndex oidIndex, @NotNull int[] primitiveArrayClasses, @NotNull Runnable progressCallback,
        boolean readHeap);

    void ensureClassesResolved();

    default boolean isStopTag(final int tag) {
      return false;
    }

    default void onPassEnd() {
    }

    boolean prepare(boolean readHeap, @NotNull IntHolder pass1Share);
  }

  /**
   * Runs pass 1 for vanilla files, and for extended ones when the heap is read and OidStorage
   * supports it, giving pass 1 40 percent of progress. It resolves classes before the first
   * instance.
   */
  class DefaultStrategy implements PassStrategy {
    @Override
    public void ensureClassesResolved() {
      flushPending();
    }

    @Override
    public boolean prepare(final boolean readHeap, @NotNull final IntHolder pass1Share) {
      final boolean runPass1 = vanillaFormat || readHeap && OidStorage.SUPPORTED;
      pass1Share.set(runPass1 ? 40 : 1);
      return runPass1;
    }

    @Override
    public HeapRecordReader createReader(@NotNull final FileDataReader data, @NotNull final HeapStorage heap,
        @NotNull final OidIndex oidIndex, @NotNull final int[] primitiveArrayClasses,
        @NotNull final Runnable progressCallback, final boolean readHeap) {
      return new AsyncBufferedPass(data, heap, oidIndex, primitiveArrayClasses, progressCallback, readHeap, indexer);
    }
  }

  /**
   * Runs pass 1 only when the heap is read, with 5 percent of progress, and stops it at the first
   * object record. It reads pass 2 with a StatisticsPass and resolves classes only when pass 2
   * ends.
   */
  class StatsOnlyStrategy implements PassStrategy {
    public StatisticsPass createStatsReader(@NotNull final FileDataReader data, @NotNull final HeapStorage heap,
        @NotNull final OidIndex oidIndex, @NotNull final int[] primitiveArrayClasses,
        @NotNull final Runnable progressCallback, final boolean readHeap) {
      return new StatisticsPass(new DetectingContext(), data, heap, oidIndex, primitiveArrayClasses, progressCallback, indexer);
    }

    @Override
    public boolean prepare(final boolean readHeap, @NotNull final IntHolder pass1Share) {
      pass1Share.set(readHeap ? 5 : 1);
      return readHeap;
    }

    @Override
    public void onPassEnd() {
      flushPending();
    }

    @Override
    public void ensureClassesResolved() {
    }

    @Override
    public boolean isStopTag(final int tag) {
      return tag == 35 || tag == 34 || tag == 33;
    }

    @Override
    public HeapRecordReader createReader(@NotNull final FileDataReader data, @NotNull final HeapStorage heap,
        @NotNull final OidIndex oidIndex, @NotNull final int[] primitiveArrayClasses,
        @NotNull final Runnable progressCallback, final boolean readHeap) {
      return this.createStatsReader(data, heap, oidIndex, primitiveArrayClasses, progressCallback, readHeap);
    }
  }

  private int toIntSize(final long size) {
    return HeapDumpPatcher.toInt(size, this.file);
  }

  /**
   * A negative size is logged and replaced by Integer.MAX_VALUE.
   */
  private static long checkSize(final long size) {
    if (size < 0L) {
      Logger2.warn("negative size: " + size);
      return 2147483647L;
    }
    return size;
  }

  /**
   * An empty or null name becomes an id label built from the hex id.
   */
  @NotNull
  private static String nameOrId(@Nullable2 final String name, final long id) {
    return !Strings.isEmpty(name) ? name : "ID=" + Strings.idToHex(id) + " (name unknown)";
  }

  /**
   * Returns the shared FieldRef.EMPTY for size 0 and a new array otherwise; a negative size fails
   * the assertion.
   */
  private static FieldRef[] newFieldArray(final int size) {
    Preconditions2.assertNonNegative(size);
    return size == 0 ? FieldRef.EMPTY : new FieldRef[size];
  }

  /**
   * Makes the graph consistent before Heap is built. The first loop marks an object as bad when it
   * has no slots, or when its class index is out of range, has no slots or is already marked. It
   * rewrites that object as a placeholder-class object of size 8 with no references and
   * invalidates the bad class. The second loop clears each reference slot, from 1 up, that points
   * at a marked object.
   */
  private void correctReferences(@NotNull final HeapStorage heap) {
    Logger2.info("correctReferences: enter");
    final int objectCount = heap.getObjectCount();
    final int placeholderClass = heap.findClassByName(JavaClassNames.placeholderClass());
    Marker<?> badObjects = null;
    // objects without data, or whose class is missing or bad, get the placeholder class
    for (int i = 1; i < objectCount; ++i) {
      if (heap.getSlotCount(i) == 0) {
        if (badObjects == null) {
          badObjects = new Marker<>(this.markerFactory, 1, objectCount);
        }
        badObjects.mark(i);
        heap.setObject(i, placeholderClass, 0, 8, 0);
      }
      else {
        final int classIndex = heap.getClassOf(i);
        // Class index 0 means no class and is left alone.
        if (classIndex != 0 && (classIndex >= objectCount || heap.getSlotCount(classIndex) == 0 || badObjects != null && badObjects.isMarked(classIndex))) {
          if (badObjects == null) {
            badObjects = new Marker<>(this.markerFactory, 1, objectCount);
          }
          badObjects.mark(i);
          heap.invalidateClass(classIndex);
          heap.setObject(i, placeholderClass, 0, 8, 0);
        }
      }
    }
    int correctedRefCount = 0;
    if (badObjects != null) {
      for (int i = 1; i < objectCount; ++i) {
        final int slotCount = heap.getSlotCount(i);
        for (int slot = 1; slot < slotCount; ++slot) {
          final int target = heap.getReference(i, slot);
          if (target != 0 && badObjects.isMarked(target)) {
            heap.setReference(i, 0, slot);
            correctedRefCount++;
          }
        }
      }
    }
    Logger2.info("correctReferences: exit: badObjects="
        + (badObjects != null ? String.valueOf(badObjects.count()) : "null") + " correctedRefCount=" + correctedRefCount);
    if (badObjects != null || correctedRefCount > 0) {
      heap.flush();
    }
    // Returns the marker's memory to the pool; release is called even when no marker was made.
    Markers.release(badObjects);
  }
}
