/*
 * Loads a portable heap dump by reading the file three times: once for the header and twice over
 * every record. `readRecords` decodes each tagged record, turning address deltas into absolute
 * addresses. It hands each record to a `HeapVisitor`. Pass one collects every object address into
 * an index, plus per-class maximum reference counts, primitive array classes and the system class
 * loader. Pass two uses that shared `PassOneState` to write instances, arrays, classes and
 * reference slots into a `HeapStorage`. The constructor then derives GC roots from the filled
 * storage and builds the resulting `Heap`.
 */
package com.alvero.heapdump.phd;

import app.hash.FrameStack;
import app.hash.LongIntMap;
import app.hash.LongLongMap;
import app.hash.LongObjectMap;
import app.hash.LongSet;
import app.hash.ObjectIntMap;
import app.hash.ObjectLongMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.config.FieldRef;
import com.alvero.config.ObfuscationMapper;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.snapshot.InvalidSnapshotException;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.WarningList;
import com.alvero.allocation.DominatorComputer;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapReference;
import com.alvero.allocation.HeapStorage;
import com.alvero.allocation.OopsMode;
import com.alvero.allocation.StorageFormat;
import com.alvero.allocation.TypeSignatures;
import com.alvero.marker.ArrayPool;
import com.alvero.marker.Marker;
import com.alvero.support.ArrayUtil;
import com.alvero.support.FileUtils;
import com.alvero.support.MutableFlag;
import com.alvero.support.SizeUtil;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.AnalysisProgress;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * Loader of .phd files (portable heap dumps).
 */
public class PhdLoader {

  @NotNull
  private final ProfilingSession session;

  @NotNull
  private final File dumpFile;

  @NotNull
  private final WarningList settings;

  /**
   * Set from header flag bit 0. It widens full-width ids to 8 bytes, and `setAddress` receives it
   * in pass two.
   */
  private final boolean hasLongIds;

  /**
   * Read during pass one before the constructor assigns it, so it is still null there and object
   * array sizes pass through unchanged. Pass two sees the width chosen after pass one.
   */
  @Nullable
  private final OopsMode pointerWidth;

  /**
   * Set from header flag bit 1. When true, every record carries a 2-byte stack trace serial in
   * place of the optional 4-byte one.
   */
  private final boolean allObjectsHashed;

  /**
   * Handed to the `OidStorage` built by pass one.
   */
  private final MutableFlag addressMap = new MutableFlag();

  @NotNull
  private final Heap memPart;

  /**
   * Must equal the first string of the file, as checked by `PhdHeader` and `startsWithEmpty`.
   */
  private static final String HEADER_MAGIC = "portable heap dump";

  /**
   * Prefixes of the synthetic field names that pass two gives to instance reference slots and
   * static references.
   */
  public static final String REF_PREFIX = "ref_";
  public static final String STATIC_REF_PREFIX = "static_ref_";

  public PhdLoader(@NotNull ProfilingSession session, @NotNull File dumpFile, @NotNull WarningList settings,
                   @NotNull ArrayPool arrayPool) {
    this.session = session;
    this.settings = settings;
    this.dumpFile = dumpFile;

    // Pass one reports progress in the range 0–30 and pass two in 30–80.
    final AnalysisProgress progress = AnalysisProgress.getInstance();
    final int PROGRESS_SPLIT1 = 30;
    final int PROGRESS_SPLIT2 = 80;
    final PropertyTableProto.Builder nodeTableBuilder = PropertyTableProto.newBuilder();
    try {
      // The header is read once here, with logging, to reject old versions and capture the flags.
      // Each pass reopens the file and skips the header again.
      try (FileDataReader in = new FileDataReader(dumpFile, HEAP_DUMP_BUFFER_SIZE)) {
        final PhdHeader header = new PhdHeader(in, true);

        if (header.version < 6) {
          throw new InvalidSnapshotException(dumpFile, "Dump file version " + header.version + " is not supported.\n" +
                  "Created with: " + header.jvmVersion + ".");
        }

        this.hasLongIds = header.longIds;
        this.allObjectsHashed = header.allObjectsHashed;

        nodeTableBuilder.addJvmPropertyBuilder()
                .setKey(SystemProperties.JAVA_VM_VERSION.getKey())
                .setValue(header.jvmVersion);
      }

      OidIndex oidIndex;
      PassOneState passOneState;

      // Pass one only counts and indexes. Its sink ignores object array references, and its result
      // is the finished address index plus the shared state.
      progress.pushRange(0, PROGRESS_SPLIT1);
      try {
        PassOneVisitor visitor = new PassOneVisitor();
        readRecords(visitor, visitor.createRefSink());
        passOneState = visitor.state;

        logMessage("Converting OIDs...");
        // `finish` turns the collected addresses into the index whose positions become object ids
        // in storage.
        oidIndex = visitor.addressIndex.finish();

      } finally {
        progress.popRange();
      }

      // Example: with `hasLongIds` true and compressed OOPs detected in pass one, the mode is
      // `_64_BIT_COMPRESSED`. With short ids it is always `_32_BIT`, whatever the probe saw.
      this.pointerWidth = hasLongIds
              ? passOneState.compressedOops
              ? OopsMode._64_BIT_COMPRESSED
              : OopsMode._64_BIT_FULL
              : OopsMode._32_BIT;
      logMessage(this.pointerWidth.key + "");

      int objectCount = oidIndex.getCount();
      logMessage(objectCount + "");
      final HeapStorage heapStorage = new HeapStorage(objectCount, new TypeSignatures(4),
              ByteOrder.BIG_ENDIAN, arrayPool);

      progress.pushRange(PROGRESS_SPLIT1, PROGRESS_SPLIT2);
      int[] presentIds;
      PassTwoVisitor visitor;
      try {
        // Pass two reads the same records again, now resolving each address to its index. A
        // `SpillingRefSink` keeps the references of large object arrays off the heap.
        visitor = new PassTwoVisitor(passOneState, heapStorage, oidIndex);
        readRecords(visitor, new SpillingRefSink());
        heapStorage.flush();
        presentIds = heapStorage.getPresentIds();
        // Storage is flushed before patching so the patcher sees every written record, then
        // flushed again to persist its changes.
        HeapDumpPatcher.patchHeap(heapStorage, dumpFile, presentIds, StorageFormat.PHD, null);
        heapStorage.flush();
      } finally {
        progress.popRange();
      }

      // Roots come in two groups. Present ids whose slot 1 is empty become `SYSTEM_CLASS` roots;
      // pass two leaves slot 1 of a class empty when the system loader loaded it. Every id that no
      // reference slot points at becomes a `HELD_BY_JVM` root.
      HashSet<HeapReference> heapRoots = new HashSet<>();
      final int idEnd = heapStorage.getIdEnd();
      try (Marker<?> marker = new Marker<>(arrayPool, 1, idEnd)) {
        for (int id : presentIds) {
          if (heapStorage.getRef(id, 1) == 0) {
            heapRoots.add(new HeapReference(id, GcRootType.SYSTEM_CLASS, 0, 0, 0));
            marker.mark(id);
          }
        }
        logMessage("roots: class: " + heapRoots.size());
        // Marks every id named in any slot of any id, skipping empty slots and self-references.
        // Ids left unmarked therefore have no incoming reference and no system-class root status.
        for (int targetId = 1; targetId < idEnd; targetId++) {
          int refCount = heapStorage.getSlotCount(targetId);
          for (int i = 0; i < refCount; i++) {
            int sourceId = heapStorage.getRef(targetId, i);
            if (sourceId != 0 && sourceId != targetId) {
              marker.mark(sourceId);
            }
          }
        }
        int refless = 0;
        for (int id = 1; id < idEnd; ++id) {
          if (!marker.isMarked(id)) {
            heapRoots.add(new HeapReference(id, GcRootType.HELD_BY_JVM, 0, 0, 0));
            ++refless;
          }
        }
        logMessage("roots: non-referenced objects: " + refless);
      }

      // `dumpParts` is filled by `addClass` calls during pass two and is handed on to the heap.
      memPart = new Heap(dumpFile, heapStorage, session.getContext(), session.getColumnCache(),
              null,
              presentIds, heapRoots.toArray(new HeapReference[0]), pointerWidth, visitor.dumpParts,
              new FrameStack(), false, arrayPool);
    } catch (IOException e) {
      throw new InvalidSnapshotException(dumpFile, e);
    }

    session.getProperties().addProperties(nodeTableBuilder.build());
  }

  /**
   * Reads all records of the dump body and passes them to the visitor.
   */
  @SneakyThrows
  private void readRecords(@NotNull HeapVisitor visitor, @NotNull ReferenceSink references) {
    // Progress is the byte position against the file length. Reaching the length without the end
    // tag is treated as the file having changed.
    AnalysisProgress progress = AnalysisProgress.getInstance();
    long totalLength = dumpFile.length();

    try (FileDataReader in = new FileDataReader(dumpFile)) {
      // Re-reads and validates the header without logging, which leaves the reader at the first
      // body record.
      new PhdHeader(in, false);

      // Both trackers start fresh on every call, so the two passes decode identical addresses and
      // class slots.
      AddressTracker addressTracker = new AddressTracker();
      RecentRefs recentRefs = new RecentRefs();

      int bits;
      while (true) {
        long pos = in.getPosition();
        if (pos < totalLength) {
          progress.setProgress(pos, totalLength);
        } else {
          throw new IOException("File modified during loading");
        }

        // The tag byte is tested from the highest flag bit down. Any byte with 0x80 set is a short
        // object whatever its other bits. 0x40 and 0x20 are checked only when the bits above them
        // are clear, and the exact tags 0x04–0x08 apply only when all three top bits are clear.
        bits = readUnsignedByte(in);

        if ((bits & 0x80) != 0) {
          readInstance(in, addressTracker, recentRefs, visitor, bits);

        } else if ((bits & 0x40) != 0) {
          readSizedInstance(in, addressTracker, recentRefs, visitor, bits);

        } else if ((bits & 0x20) != 0) {
          readPrimitiveArrayFlagged(in, addressTracker, visitor, bits);

        } else if (bits == 0x04) {
          readLongInstance(in, addressTracker, recentRefs, visitor);

        } else if (bits == 0x06) {
          readClassDump(in, addressTracker, visitor);

        } else if (bits == 0x07) {
          readPrimitiveArray(in, addressTracker, visitor);

        } else if (bits == 0x08) {
          readObjectArrayRefs(in, addressTracker, references, visitor);

        } else {
          break;
        }
      }

      // Any unmatched byte ends the loop, but only 0x03 is a valid body end. Anything else aborts
      // the load.
      if (bits != 0x03) {
        throw new InvalidSnapshotException(dumpFile, "Unexpected body tag: " + bits);
      }

      visitor.onDumpEnd();
    }
  }

  /**
   * Buffer size used only for the constructor's header read; the passes use the reader's default.
   */
  private static final int HEAP_DUMP_BUFFER_SIZE = 512;


  /**
   * Short object record.
   */
  private void readInstance(@NotNull FileDataReader in, @NotNull AddressTracker addressTracker,
                            @NotNull RecentRefs recentRefs, @NotNull HeapVisitor visitor,
                            int bits) {
    // The tag byte itself encodes the record. Bits 5–6 pick one of the four recent class slots and
    // bit 2 widens the address delta from 1 to 2 bytes. Bits 3–4 give 0–3 references and bits 0–1
    // give their width. Example: 0x9A gives slot 0, a 1-byte delta, 3 references and 4-byte
    // reference deltas.
    final long classAddress = recentRefs.recentRef(recentRefCode(bits));

    int addressDelta = hasLongId(bits) ? readShort(in) : readByte(in);
    final long addr = addressTracker.advance(addressDelta);

    final int stackTraceSerial = allObjectsHashed ? readShort(in) : 0;
    final int refCount = classSizeCode(bits);
    final int sizeCode = lowSizeCode(bits);

    // The object is reported before its references, because pass two attaches each reference to
    // the most recently visited object.
    visitor.visitObject(addr, classAddress, refCount, stackTraceSerial);

    for (int i = 0; i < refCount; i++) {
      final long refDelta = readSizedId(in, sizeCode);
      visitor.visitArrayRef(addr, addressAt(addr, refDelta), i);
    }
  }


  /**
   * Medium object record.
   */
  private void readSizedInstance(@NotNull FileDataReader in, @NotNull AddressTracker addressTracker,
                                 @NotNull RecentRefs recentRefs, @NotNull HeapVisitor visitor,
                                 int bits) {
    // Bits 3–5 give up to 7 references here. The class id is stored in full and pushed into the
    // recent slots for later short records.
    if ((bits & 0x80) != 0) {
      throw new InvalidSnapshotException(dumpFile, "Medium object: bits 1 must be 0");
    }

    final long addressDelta = hasLongId(bits) ? readShort(in) : readByte(in);
    final long addr = addressTracker.advance(addressDelta);

    final long classAddress = readIdValue(in);
    recentRefs.pushRef(classAddress);

    final int stackTraceSerial = allObjectsHashed ? readShort(in) : 0;
    final int refCount = refCountCode(bits);

    visitor.visitObject(addr, classAddress, refCount, stackTraceSerial);

    final int sizeCode = lowSizeCode(bits);
    for (int i = 0; i < refCount; i++) {
      long refDelta = readSizedId(in, sizeCode);
      visitor.visitArrayRef(addr, addressAt(addr, refDelta), i);
    }
  }


  /**
   * Long object record.
   */
  private void readLongInstance(@NotNull FileDataReader in, @NotNull AddressTracker addressTracker,
                                @NotNull RecentRefs recentRefs, @NotNull HeapVisitor visitor) {
    // A separate flag byte follows the 0x04 tag. Bits 6–7 size the address delta, bits 4–5 size
    // the reference deltas and bit 1 adds a 4-byte serial when objects are not all hashed.
    int bits = readUnsignedByte(in);

    final long addressDelta = readSizedId(in, topSizeCode(bits));
    final long addr = addressTracker.advance(addressDelta);

    final long classAddress = readIdValue(in);

    recentRefs.pushRef(classAddress);

    final int stackTraceSerial = allObjectsHashed
            ? readShort(in)
            : hasIdRefs(bits)
            ? readInt(in)
            : 0;

    // The count is a signed 4-byte value, so negative counts are rejected before allocating
    // anything from them.
    final int refCount = readInt(in);
    if (refCount < 0) {
      throw new InvalidSnapshotException(dumpFile, "Negative reference count: " + refCount);
    }

    visitor.visitObject(addr, classAddress, refCount, stackTraceSerial);

    final int sizeCode = refSizeCode(bits);
    for (int i = 0; i < refCount; i++) {
      long refDelta = readSizedId(in, sizeCode);
      visitor.visitArrayRef(addr, addressAt(addr, refDelta), i);
    }
  }


  /**
   * Short primitive array record.
   */
  private void readPrimitiveArrayFlagged(@NotNull FileDataReader in, @NotNull AddressTracker addressTracker,
                                         @NotNull HeapVisitor visitor, int bits) {
    // Bits 2–4 of the tag select the element type by `PrimitiveType` ordinal. Bits 0–1 size both
    // the address delta and the length field.
    if (topSizeCode(bits) != 0) {
      throw new InvalidSnapshotException(dumpFile, "Primitive array: bits 1-2 must be 0");
    }
    final PrimitiveType type = PrimitiveType.fromCode(primitiveTypeCode(bits));

    final int sizeCode = lowSizeCode(bits);
    final long addressDelta = readSizedId(in, sizeCode);
    final long addr = addressTracker.advance(addressDelta);
    final long lengthLong = readSizedId(in, sizeCode);

    // The length is read signed at up to 8 bytes, so both negative and over-`int` values must be
    // rejected before the cast.
    if (lengthLong < 0) {
      throw new InvalidSnapshotException(dumpFile, "Negative array length: " + lengthLong);
    }
    if (lengthLong > Integer.MAX_VALUE) {
      throw new InvalidSnapshotException(dumpFile, "Array length exceeds int capacity: " + lengthLong);
    }
    final int lengthInt = (int) lengthLong;

    final int stackTraceSerial = allObjectsHashed ? readShort(in) : 0;
    final long byteLength = readArrayByteLength(in);

    visitor.visitPrimitiveArray(addr, type, lengthInt, byteLength, stackTraceSerial);
  }


  /**
   * Long primitive array record.
   */
  private void readPrimitiveArray(@NotNull FileDataReader in, @NotNull AddressTracker addressTracker,
                                  @NotNull HeapVisitor visitor) {
    // Flag byte layout: bits 5–7 give the type and bit 4 switches both address delta and length
    // from one byte to full id width.
    int bits = readUnsignedByte(in);

    final PrimitiveType type = PrimitiveType.fromCode(typeCode(bits));

    final boolean largeLength = hasLongLength(bits);
    final long addressDelta = largeLength ? readIdValue(in) : readByte(in);
    final long addr = addressTracker.advance(addressDelta);
    final int length;
    if (largeLength) {
      final long lengthLong = readIdValue(in);
      if (lengthLong > Integer.MAX_VALUE) {
        throw new InvalidSnapshotException(dumpFile, "Array length exceeds int capacity: " + lengthLong);
      }
      length = (int) lengthLong;
    } else {
      length = readByte(in);
    }

    final int stackTraceSerial = allObjectsHashed
            ? readShort(in)
            : hasIdRefs(bits)
            ? readInt(in)
            : 0;
    final long byteLength = readArrayByteLength(in);

    visitor.visitPrimitiveArray(addr, type, length, byteLength, stackTraceSerial);
  }


  /**
   * Object array record.
   */
  private void readObjectArrayRefs(@NotNull FileDataReader in, @NotNull AddressTracker addressTracker,
                                   @NotNull ReferenceSink references, @NotNull HeapVisitor visitor) {
    // The references sit between the header fields and the trailing byte size and length. They are
    // buffered in the sink so that `visitObjectArray` can be reported first with the final size,
    // and the references replayed afterwards.
    int bits = readUnsignedByte(in);

    final long addressDelta = readSizedId(in, topSizeCode(bits));
    final long addr = addressTracker.advance(addressDelta);

    final long arrayClassId = readIdValue(in);
    final int stackTraceSerial = allObjectsHashed
            ? readShort(in)
            : hasIdRefs(bits)
            ? readInt(in)
            : 0;

    final int refCount = readInt(in);

    if (refCount < 0) {
      throw new InvalidSnapshotException(dumpFile, "Negative reference count: " + refCount);
    }

    // Starts a new array in the sink. For `SpillingRefSink` this also decides whether the
    // references go to a temporary file.
    references.setRefCount(refCount);

    int sizeCode = refSizeCode(bits);
    for (int i = 0; i < refCount; i++) {
      long refDelta = readSizedId(in, sizeCode);
      long refAddr = addressAt(addr, refDelta);
      references.addRef(refAddr);
    }

    final long byteSize = readArrayByteLength(in);
    int length = readInt(in);

    if (length < 0) {
      throw new InvalidSnapshotException(dumpFile, "Negative array length: " + length);
    }
    // More references than elements cannot occur in a valid array, so such a record is rejected.
    if (refCount > length) {
      throw new InvalidSnapshotException(dumpFile, "Array length and reference count mismatch: " +
              length + "" + refCount);
    }

    final long realByteSize;
    if (pointerWidth != null) {
      // The length is derived from the stored size at 4 bytes per element, then the size is
      // recomputed for the detected reference width.
      final int referenceSize = pointerWidth == OopsMode._64_BIT_FULL ? 8 : 4;
      final boolean largeStuff = hasIdRefs(bits);
      final int header;
      if (pointerWidth == OopsMode._64_BIT_FULL) {
        header = largeStuff ? 20 : 16;
      } else {
        header = largeStuff ? 12 : 8;
      }
      length = (int) (byteSize / 4);
      realByteSize = SizeUtil.roundUpToMultipleOf8(header + (long) referenceSize * length);
    } else {
      realByteSize = byteSize;
    }

    visitor.visitObjectArray(addr, arrayClassId, length, realByteSize, refCount, stackTraceSerial);

    // References are replayed with reversed ordinals, so the last stored reference lands at
    // ordinal 0 and the first at `refCount - 1`.
    references.visitRefs((refAddr, i) -> visitor.visitArrayRef(addr, refAddr, refCount - i - 1));
  }


  /**
   * Class record.
   */
  private void readClassDump(@NotNull FileDataReader in, @NotNull AddressTracker addressTracker,
                             @NotNull HeapVisitor visitor) {
    // Bits 6–7 of the flag byte size the address delta, bits 4–5 size the static reference deltas
    // and bit 3 adds a 4-byte serial when objects are not all hashed.
    int bits = readUnsignedByte(in);

    final long addressDelta = readSizedId(in, topSizeCode(bits));
    final long addr = addressTracker.advance(addressDelta);

    final int approximateSize = readInt(in);
    final int stackTraceSerial = this.allObjectsHashed
            ? readShort(in)
            : hasInstanceSize(bits)
            ? readInt(in)
            : 0;
    final long superClassAddr = readIdValue(in);

    final String className = readString(in);
    final int systemClassSize;
    // Array classes (names starting with `[`) get instance size 0; every other class must report a
    // positive size.
    if (className.startsWith("[")) {
      systemClassSize = 0;
    } else {
      if (approximateSize <= 0) {
        throw new InvalidSnapshotException(dumpFile, "Non-positive instance size: " + approximateSize +
                " class " + className);
      }
      systemClassSize = approximateSize;
    }

    int staticRefCount = readInt(in);
    if (staticRefCount < 0) {
      throw new InvalidSnapshotException(dumpFile, "Negative static reference count: " + staticRefCount +
              " class " + className);
    }

    // Static references are deltas from the class address, like instance references. The first one
    // is read by both passes as the defining class loader.
    long[] staticRefs = new long[staticRefCount];
    int sizeCode = refSizeCode(bits);
    for (int i = 0; i < staticRefCount; i++) {
      long refDelta = readSizedId(in, sizeCode);
      staticRefs[i] = addressAt(addr, refDelta);
    }

    visitor.visitClass(className, addr, superClassAddr, stackTraceSerial, systemClassSize, staticRefs);
  }

  private static void logMessage(@NotNull String message) {
    Logger2.info(message);
  }

  /**
   * Reference deltas count 4-byte units from the owning object. Example: base 0x1000 with delta -2
   * gives 0xFF8.
   */
  private static long addressAt(long base, long delta) {
    return base + delta * 4L;
  }

  /**
   * Record callbacks shared by both passes. `visitArrayRef` calls always follow the `visitObject`
   * or `visitObjectArray` of their parent, with no other record in between.
   */
  interface HeapVisitor {
    void visitObject(long address, long classAddress, int refCount, int stackTraceSerial);

    void visitPrimitiveArray(long address, @NotNull PrimitiveType type, int length, long byteSize,
                             int stackTraceSerial);

    void visitObjectArray(long address, long arrayClass, int length, long byteSize, int refCount,
                          int stackTraceSerial);

    void visitArrayRef(long parent, long address, int ordinal);

    void visitClass(@NotNull String name, long address, long superClassAddress, int stackTraceSerial,
                    int systemClassSize, long[] staticFieldReferenceAddresses);

    void onDumpEnd();
  }

  /**
   * Identifies a class by name and loader address, so equal names under different loaders stay
   * distinct. Pass two uses it to find an array class defined by the same loader as its element
   * class.
   */
  static final class ClassKey {
    @NotNull
    final String className;
    final long loaderAddress;

    public ClassKey(@NotNull String className, long loaderAddress) {
      this.className = className;
      this.loaderAddress = loaderAddress;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ClassKey)) return false;
      ClassKey classKey = (ClassKey) o;
      return loaderAddress == classKey.loaderAddress
              && className.equals(classKey.className);
    }

    @Override
    public int hashCode() {
      return Objects.hash(className, loaderAddress);
    }
  }

  /**
   * State built by pass one and read by pass two. It holds maximum reference counts keyed by class
   * address, lookups between class keys and addresses, the address of each primitive array class,
   * the common loader of those classes, and every element class seen in object array records.
   */
  static class PassOneState {
    final LongIntMap maxRefCounts = new LongIntMap();
    final ObjectLongMap<ClassKey> classKeyAddresses = new ObjectLongMap<>();
    final LongObjectMap<ClassKey> addressClasses = new LongObjectMap<>();
    final ObjectLongMap<PrimitiveType> primitiveClassAddresses = new ObjectLongMap<>();
    boolean compressedOops;
    long systemLoaderAddress;
    final LongSet arrayClassAddresses = new LongSet();
  }

  /**
   * Registers every object, array and class address in the index and records superclass links. Its
   * `onDumpEnd` checks that the core classes exist and spreads maximum reference counts down class
   * chains.
   */
  final class PassOneVisitor implements HeapVisitor {
    final OidStorage addressIndex;
    @NotNull
    private final LongLongMap superClassRefs = new LongLongMap();
    @NotNull
    final PassOneState state = new PassOneState();

    /**
     * `updateRange` receives the address and reference count of each object and object array. When
     * the probe fires, the flag is set that the constructor turns into the compressed 64-bit mode.
     */
    final RangeTrigger oopsProbe = new RangeTrigger(hasLongIds) {
      @Override
      protected void fire() {
        Logger2.info("Compressed OOPs detected.");
        state.compressedOops = true;
      }
    };

    /**
     * Pass one needs no object array references, so this sink drops them and only folds each count
     * into the statistics.
     */
    @NotNull
    public ReferenceSink createRefSink() {
      return new ReferenceSink() {
        @Override
        public void setRefCount(int refCount) {
          stats.totalRefCount += refCount;
          if (refCount > stats.maxRefCount) {
            stats.maxRefCount = refCount;
          }
          if (refCount > SpillingRefSink.SPILL_THRESHOLD) {
            stats.largeArrayCount++;
          }
        }

        @Override
        public void addRef(long refAddr) {
        }

        @Override
        public void visitRefs(@NotNull ReferenceVisitor v) {
        }
      };
    }

    /**
     * Record counters logged when pass one ends.
     */
    static final class PassOneStats {
      private int classCount;
      private int objectCount;
      private int primitiveArrayCount;
      private int objectArrayCount;
      private int maxRefCount;
      private int largeArrayCount;
      private long totalRefCount;

      @Override
      public String toString() {
        return "all_objects=" + (classCount + objectCount + primitiveArrayCount + objectArrayCount) +
                " classes=" + classCount +
                " objects=" + objectCount +
                " prim_arrays=" + primitiveArrayCount +
                " obj_arrays=" + objectArrayCount +
                " (max_refs=" + maxRefCount + " large_arrays=" + largeArrayCount + ")" +
                " obj_arrays=" + objectArrayCount +
                " refs=" + totalRefCount;
      }
    }

    private final PassOneStats stats = new PassOneStats();

    public PassOneVisitor() {
      logMessage("Pass 1: start");
      addressIndex = new OidStorage(dumpFile, settings, addressMap);
    }

    @Override
    public void visitObject(long address, long classAddress, int refCount, int stackTraceSerial) {
      addressIndex.addOid(address);
      stats.objectCount++;
      oopsProbe.updateRange(address, refCount);
      // Keeps the largest reference count seen for any instance of the class. Pass two sizes every
      // instance of the class to this count.
      if (refCount > state.maxRefCounts.get(classAddress)) {
        state.maxRefCounts.put(classAddress, refCount);
      }
    }

    @Override
    public void visitPrimitiveArray(long address, @NotNull PrimitiveType type, int length, long byteSize, int stackTraceSerial) {
      addressIndex.addOid(address);
      stats.primitiveArrayCount++;
    }

    @Override
    public void visitObjectArray(long address, long arrayClass, int length, long byteSize, int refCount, int stackTraceSerial) {
      addressIndex.addOid(address);
      state.arrayClassAddresses.add(arrayClass);
      stats.objectArrayCount++;
      oopsProbe.updateRange(address, refCount);
    }

    @Override
    public void visitArrayRef(long parent, long address, int ordinal) {
      stats.totalRefCount++;
    }

    @Override
    public void visitClass(@NotNull String className, long address, long superClassAddress, int stackTraceSerial, int instanceSize, long[] staticFieldReferenceAddresses) {
      addressIndex.addOid(address);
      stats.classCount++;
      // Superclass links are kept only for the inheritance walk in `onDumpEnd`.
      superClassRefs.put(address, superClassAddress);
      if (staticFieldReferenceAddresses.length < 1) {
        throw new InvalidSnapshotException(dumpFile, "Class has got no required static references: " + className + " " + address);
      }
      // The first static reference is the class loader.
      long loaderAddress = staticFieldReferenceAddresses[0];
      ClassKey classKey = new ClassKey(className, loaderAddress);
      state.classKeyAddresses.put(classKey, address);
      state.addressClasses.put(address, classKey);
      PrimitiveType primitiveType;
      switch (className) {
        case "[B":
          primitiveType = PrimitiveType.BYTE;
          break;
        case "[C":
          primitiveType = PrimitiveType.CHAR;
          break;
        case "[D":
          primitiveType = PrimitiveType.DOUBLE;
          break;
        case "[F":
          primitiveType = PrimitiveType.FLOAT;
          break;
        case "[I":
          primitiveType = PrimitiveType.INT;
          break;
        case "[J":
          primitiveType = PrimitiveType.LONG;
          break;
        case "[S":
          primitiveType = PrimitiveType.SHORT;
          break;
        case "[Z":
          primitiveType = PrimitiveType.BOOLEAN;
          break;
        default:
          primitiveType = null;
          break;
      }
      // Each of the eight primitive array classes may be defined only once. All of them must share
      // one loader, which is taken as the system class loader.
      if (primitiveType != null) {
        long previousAddress = state.primitiveClassAddresses.put(primitiveType, address);
        if (previousAddress != 0L) {
          throw new InvalidSnapshotException(dumpFile, "Primitive array class redefinition: " + className + " " + previousAddress + " -> " + address);
        }
        if (state.systemLoaderAddress == 0L) {
          state.systemLoaderAddress = loaderAddress;
        } else if (state.systemLoaderAddress != loaderAddress) {
          throw new InvalidSnapshotException(dumpFile, "Class loader for core classes differs: " + className + " " + state.systemLoaderAddress + " -> " + loaderAddress);
        }
      }
    }

    @Override
    public void onDumpEnd() {
      logMessage("Pass 1: dump ended: " + stats);
      // A missing primitive array class would leave pass two unable to resolve the class of
      // primitive arrays of that type, so the load stops here instead.
      for (PrimitiveType type: PrimitiveType.ALL_TYPES) {
        long superClassRef = state.primitiveClassAddresses.get(type);
        if (superClassRef == 0) {
          throw new InvalidSnapshotException(dumpFile, "Primitive array class address not found for " + type);
        }
      }
      // Following loop handles inheritance of information about maximal reference count in heap.
      for (long address : state.maxRefCounts.keys()) {
        int original = state.maxRefCounts.get(address);
        int value = original;
        boolean isRewrite = false;
        for (long superClassRef = superClassRefs.get(address); superClassRef != 0; superClassRef =
                superClassRefs.get(superClassRef)) {
          int superClassRefCount = state.maxRefCounts.get(superClassRef);
          if (superClassRefCount > value) {
            value = superClassRefCount;
            isRewrite = true;
          }
        }
        if (isRewrite) {
          state.maxRefCounts.put(address, value);
          logMessage("max ref count patched: " + address + " " + state.addressClasses.get(address).className + " " + original + " -> " + value);
        }
      }

      if (state.systemLoaderAddress == 0) {
        throw new InvalidSnapshotException(dumpFile, "No system class loader object found");
      }
      logMessage("Pass 1: completed");
    }

  }

  /**
   * Resolves every address through the pass one index and writes each record into storage. It
   * tracks the current object so that the following references land in its slots.
   */
  final class PassTwoVisitor implements HeapVisitor {

    /**
     * Index and slot value 0 both mean "none": the index returns it for unknown addresses and
     * storage uses it for empty slots.
     */
    private static final int INDEX_UNSET = 0;
    private static final int SLOT_UNSET = 0;

    @NotNull
    private final PassOneState state;

    @NotNull
    private final HeapStorage heapWriter;

    @NotNull
    private final OidIndex objectIndex;
    /**
     * Despite its name, this maps an element class address to the storage index of the matching
     * array class.
     */
    private final LongIntMap arrayClassMaxRefs = new LongIntMap();
    private final ObjectIntMap<PrimitiveType> primitiveClassIndex = new ObjectIntMap<>();
    private final int systemLoaderIndex;

    /**
     * The object whose references may follow. It is reset after primitive arrays and classes so
     * that a stray reference fails the parent check.
     */
    private int currentObjectIndex;
    private long currentAddress;

    @NotNull
    private final ArrayList<com.alvero.allocation.ClassName> dumpParts = new ArrayList<>();

    public PassTwoVisitor(@NotNull PassOneState state, @NotNull HeapStorage heapWriter, @NotNull OidIndex objectIndex) {
      logMessage("Pass 2: start");
      this.state = state;
      this.heapWriter = heapWriter;
      this.objectIndex = objectIndex;

      logMessage("Handling array classes...");
      // Example: element class `Foo` maps to `[LFoo;` and element class `[I` maps to `[[I`. Each
      // lookup uses the element's own loader, so the array class must have been defined by that
      // same loader.
      state.arrayClassAddresses.forEach(address -> {
        ClassKey currentClassPathKey = state.addressClasses.get(address);
        final String className;
        if (currentClassPathKey.className.startsWith("[")) {
          className = "[" + currentClassPathKey.className;
        } else {
          className = "[L" + currentClassPathKey.className + ";";
        }
        final ClassKey classPathKey = new ClassKey(className, currentClassPathKey.loaderAddress);

        long classAddress = state.classKeyAddresses.get(classPathKey);
        if (classAddress == 0) {
          throw new InvalidSnapshotException(dumpFile, "Array class address not found for " + currentClassPathKey.className);
        }
        int oid = objectIndex.indexOf(classAddress);
        if (oid == INDEX_UNSET) {
          throw new InvalidSnapshotException(dumpFile, "Index not found for object array class address: " +
                  classAddress);
        }
        arrayClassMaxRefs.put(address, oid);
        return true;
      });

      Preconditions2.requireNonZero(state.systemLoaderAddress);
      // The system loader's index is needed so that `visitClass` can skip linking classes to it.
      systemLoaderIndex = objectIndex.indexOf(state.systemLoaderAddress);
      Preconditions2.requireNonZero(systemLoaderIndex);

    }

    @Override
    public void visitObject(long address, long classAddress, int refCount, int stackTraceSerial) {
      int objIndex = objectIndex.indexOf(address);
      if (objIndex == INDEX_UNSET) {
        throw new InvalidSnapshotException(dumpFile, "Index not found for object address: " + address);
      }
      int classIndex = objectIndex.indexOf(classAddress);
      if (classIndex == INDEX_UNSET) {
        throw new InvalidSnapshotException(dumpFile, "Index not found for class address: " + classAddress);
      }
      int maxRefCount = state.maxRefCounts.get(classAddress);
      // Holds after pass one's inheritance step, since the class's stored maximum is at least the
      // count of any of its instances.
      Preconditions2.requireTrue(maxRefCount >= refCount);
      // Every instance of a class gets the same number of slots, the class maximum, which matches
      // the number of field names `visitClass` creates.
      heapWriter.addInstance(objIndex, classIndex, 0, 0, maxRefCount);
      heapWriter.setAddress(objIndex, hasLongIds, address);
      currentObjectIndex = objIndex;
      currentAddress = address;
    }

    @Override
    public void visitPrimitiveArray(long address, @NotNull PrimitiveType type, int length, long byteSize, int stackTraceSerial) {
      int objIndex = objectIndex.indexOf(address);
      if (objIndex == INDEX_UNSET) {
        throw new InvalidSnapshotException(dumpFile, "Index not found for object array address: " + address);
      }
      // Primitive array class indices are resolved on first use and cached per type.
      int classIndex = primitiveClassIndex.get(type);
      if (classIndex == INDEX_UNSET) {
        // All primitive array classes should have been visited in first pass so it's safe to resolve it now.
        long classId = state.primitiveClassAddresses.get(type);
        Preconditions2.requireNonZero(classId);
        classIndex = objectIndex.indexOf(classId);
        if (classIndex == INDEX_UNSET) {
          throw new InvalidSnapshotException(dumpFile, "Index not found for primitive array class address: " + classId);
        }
        primitiveClassIndex.put(type, classIndex);
      }

      heapWriter.addPrimitiveArray(objIndex, classIndex, 0, byteSize, length);
      heapWriter.setAddress(objIndex, hasLongIds, address);

      currentObjectIndex = INDEX_UNSET;
      currentAddress = 0L;
    }

    @Override
    public void visitObjectArray(long address, long arrayClass, int length, long byteSize, int refCount, int stackTraceSerial) {
      int objIndex = objectIndex.indexOf(address);
      if (objIndex == INDEX_UNSET) {
        throw new InvalidSnapshotException(dumpFile, "Index not found for object array address: " + address);
      }
      int classIndex = arrayClassMaxRefs.get(arrayClass);
      Preconditions2.requireNonZero(classIndex);
      // The slot count is the array length, recomputed from the byte size in
      // `readObjectArrayRefs`.
      heapWriter.addInstance(objIndex, classIndex, 0, byteSize, length);
      heapWriter.setAddress(objIndex, hasLongIds, address);

      currentObjectIndex = objIndex;
      currentAddress = address;
    }

    @Override
    public void visitArrayRef(long parent, long address, int ordinal) {
      // The parent must be the object just visited; any other order aborts the load.
      Preconditions2.requireEqual(currentAddress, parent);
      int id = Preconditions2.requireNonZero(currentObjectIndex);

      stats.totalRefs++;
      // References to addresses absent from the index are counted and dropped, leaving that slot
      // empty.
      int refIndex = objectIndex.indexOf(address);
      if (refIndex == INDEX_UNSET) {
        stats.unknownRefs++;
        return;
      }
      // Reference ordinals are stored from slot 1 up. For an instance, slot 1 is its first
      // reference, which the root scan in the constructor inspects.
      heapWriter.setRef(id, refIndex, 1 + ordinal);
    }

    static final class PassTwoStats {
      private long totalRefs;
      private long unknownRefs;

      @Override
      public String toString() {
        return "refs: total=" + totalRefs + " unknown=" + unknownRefs + " ("
                + (totalRefs == 0 ? 0 : unknownRefs * 100 / totalRefs) + "%)";
      }
    }

    private final PassTwoStats stats = new PassTwoStats();

    @Override
    public void visitClass(@NotNull String className, long address, long superClassAddress, int stackTraceSerial, int instanceSize, long[] staticFieldReferenceAddresses) {
      int classIndex = objectIndex.indexOf(address);
      if (classIndex == INDEX_UNSET) {
        throw new InvalidSnapshotException(dumpFile, "Index not found for class address: " + address);
      }
      int superClassIndex = objectIndex.indexOf(superClassAddress);
      if (superClassIndex == INDEX_UNSET && superClassAddress != 0) {
        throw new InvalidSnapshotException(dumpFile, "Index not found for super class address: " + superClassAddress);
      }
      @NotNull final ObfuscationMapper mapper = session.getConfig();
      // The JVM class name is converted to a Java type name and then remapped through the session
      // configuration. Every synthetic field name is remapped against the result.
      final ClassName remappedClassName = ClassName.remap(mapper, TypeNames.toJavaTypeName(className));

      final int staticFieldCount = staticFieldReferenceAddresses.length;
      final FieldRef[] staticFields = new FieldRef[staticFieldCount];
      for (int i = 0; i < staticFieldCount; i++) {
        staticFields[i] = FieldRef.remap(mapper, remappedClassName,
                buildPaddedName(STATIC_REF_PREFIX, i, staticFieldCount));
      }

      // Instance field names are generated to match the slot count given to instances of this
      // class.
      int maxRefCount = state.maxRefCounts.get(address);

      final FieldRef[] regularFields = new FieldRef[maxRefCount];
      for (int i = 0; i < regularFields.length; ++i) {
        regularFields[i] = FieldRef.remap(mapper, remappedClassName, buildPaddedName(REF_PREFIX, i, maxRefCount));
      }

      if (className.startsWith("[") && instanceSize != 0) {
        throw new UnexpectedValueException(instanceSize);
      }

      heapWriter.addClass(false, classIndex, superClassIndex, remappedClassName, 0,
              0, instanceSize, staticFields, regularFields, new int[maxRefCount],
              FieldRef.EMPTY, ArrayUtil.EMPTY_CHAR_ARRAY, ArrayUtil.EMPTY_INT_ARRAY, FieldRef.EMPTY,
              ArrayUtil.EMPTY_INT_ARRAY, ArrayUtil.EMPTY_CHAR_ARRAY, ArrayUtil.EMPTY_INT_ARRAY,
              ArrayUtil.EMPTY_INT_ARRAY,
              dumpParts);

      heapWriter.setAddress(classIndex, hasLongIds, address);

      for (int i = 0; i < staticFieldReferenceAddresses.length; i++) {
        long referenceAddress = staticFieldReferenceAddresses[i];

        int referencedObjectIndex = objectIndex.indexOf(referenceAddress);
        if (referencedObjectIndex != INDEX_UNSET) {
          // Static references occupy slots from 5 on. The loader, static reference 0, is also
          // linked in slot 1 unless it is the system loader. This leaves slot 1 empty for system
          // classes, so the constructor makes them roots.
          heapWriter.setRef(classIndex, referencedObjectIndex, 5 + i);

          // The first static reference is the class loader; the system loader is not linked.
          if (i == 0) {
            int loaderListIndex = referencedObjectIndex;
            if (loaderListIndex != this.systemLoaderIndex) {
              heapWriter.setRef(classIndex, loaderListIndex, 1);
            }
          }
        }
      }
      currentObjectIndex = INDEX_UNSET;
      currentAddress = 0L;
    }

    @NotNull
    private String buildPaddedName(@NotNull String prefix, int value, int maxValue) {
      final StringBuilder out = new StringBuilder();
      out.append(prefix);
      for (int i = digitCount(maxValue - 1) - digitCount(value); i > 0; --i) {
        out.append('0');
      }
      out.append(value);
      return out.toString();
    }

    private int digitCount(int i) {
      return (i < 10) ? 1 : (i < 100) ? 2 : 3;
    }

    @Override
    public void onDumpEnd() {
      logMessage("Pass 2: dump ended:\n" + stats);
    }
  }

  /**
   * Checks for the two-character length prefix (0x12, i.e. 18, the length of the magic) followed
   * by the magic that `readString` reads at the start of the file.
   */
  public static boolean startsWithEmpty(@NotNull final String fieldString) {
    return fieldString.startsWith("\0\u0012" + HEADER_MAGIC);
  }

  @NotNull
  public Heap getMemPart() {
    return memPart;
  }

  /**
   * Bits 6–7.
   */
  private static int topSizeCode(int bits) {
    return (bits >> 6) & 3;
  }

  /**
   * Bits 5–7, giving a `PrimitiveType` ordinal 0–7.
   */
  private static int typeCode(int bits) {
    return (bits >> 5) & 7;
  }

  /**
   * Bits 5–6, selecting one of the four recent class slots.
   */
  private static int recentRefCode(int bits) {
    return (bits >> 5) & 3;
  }

  /**
   * Bits 4–5.
   */
  private static int refSizeCode(int bits) {
    return (bits >> 4) & 3;
  }

  /**
   * Bits 3–5, up to 7 references.
   */
  private static int refCountCode(int bits) {
    return (bits >> 3) & 7;
  }

  /**
   * Bits 3–4, up to 3 references.
   */
  private static int classSizeCode(int bits) {
    return (bits >> 3) & 3;
  }

  /**
   * Bits 2–4.
   */
  private static int primitiveTypeCode(int bits) {
    return (bits >> 2) & 7;
  }

  /**
   * Bits 0–1.
   */
  private static int lowSizeCode(int bits) {
    return bits & 3;
  }

  private static boolean hasLongLength(int bits) {
    return ((bits >> 4) & 1) != 0;
  }

  private static boolean hasInstanceSize(int bits) {
    return ((bits >> 3) & 1) != 0;
  }

  private static boolean hasLongId(int bits) {
    return ((bits >> 2) & 1) != 0;
  }

  private static boolean hasIdRefs(int bits) {
    return ((bits >> 1) & 1) != 0;
  }

  private static int readInt(@NotNull FileDataReader in) {
    return in.readInt();
  }

  private static long readUnsignedInt(@NotNull FileDataReader in) {
    return in.readInt() & 0xFFFFFFFFL;
  }

  private static long readLong(@NotNull FileDataReader in) {
    return in.readLong();
  }

  /**
   * @param sizeCode see {@link #refSizeCode(int)}
   */
  private static long readSizedId(@NotNull FileDataReader in, int sizeCode) {
    // Size codes 0–3 read 1, 2, 4 or 8 bytes without masking, unlike the unsigned readers.
    switch (sizeCode) {
      case 0:
        return  readByte(in);
      case 1:
        return  readShort(in);
      case 2:
        return  readInt(in);
      case 3:
        return  readLong(in);
      default:
        throw new UnexpectedValueException(sizeCode);
    }
  }

  private long readIdValue(@NotNull FileDataReader in) {
    // Full-width ids are 8 bytes with long ids; otherwise they are 4 bytes widened to an unsigned
    // long.
    return hasLongIds
            ? readLong(in)
            : readUnsignedInt(in);
  }

  private long readArrayByteLength(@NotNull FileDataReader in) {
    // Sizes are stored in 4-byte words. Example: a stored 10 gives 40 bytes.
    return readUnsignedInt(in) * 4L;
  }

  private static int readShort(@NotNull FileDataReader in) {
    return in.readShort2();
  }

  private int readUnsignedShort(@NotNull FileDataReader in) {
    return in.readShort2() & 0xFFFF;
  }

  private static int readByte(@NotNull FileDataReader in) {
    return in.readByte();
  }

  private static int readUnsignedByte(@NotNull FileDataReader in) {
    return in.readByte() & 0xFF;
  }

  @NotNull
  private String readString(@NotNull FileDataReader in) {
    // Strings carry an unsigned 2-byte length prefix followed by that many bytes.
    byte[] b = new byte[readUnsignedShort(in)];

    in.readFully(b);
    return Strings.fromBytes(b);
  }

  /**
   * A primitive value type.
   */
  enum PrimitiveType {
    /**
     * `fromCode` indexes by ordinal, so this order fixes how the 3-bit type fields decode.
     * Reordering the constants would change which type each code means.
     */
    BOOLEAN, CHAR, FLOAT, DOUBLE, BYTE, SHORT, INT, LONG;

    static final PrimitiveType[] ALL_TYPES = values();

    @NotNull
    static PrimitiveType fromCode(int code) {
      return ALL_TYPES[code];
    }
  }


  /**
   * Validates the magic and reads version and flags. It then walks option tags: tag 1 must come
   * first, tags 1 and 3 skip two ints, and tag 4 holds the VM version. Tag 2 closes the options
   * and requires a version, and a second tag 2 must open the body.
   */
  public class PhdHeader {

    private final int version;

    final boolean longIds;

    private final boolean allObjectsHashed;

    @NotNull
    private final String jvmVersion;

    public PhdHeader(@NotNull FileDataReader in, boolean log) {
      if (log) {
        logMessage("Reading PHD header: " + dumpFile);
      }

      String magic = readString(in);
      if (!magic.equals(HEADER_MAGIC)) {
        throw new InvalidSnapshotException(dumpFile, "Invalid header string");
      }

      version = readInt(in);
      if (log) {
        logMessage("version: " + version);
      }

      int flags = readInt(in);
      if (log) {
        logMessage("flags: " + Strings.toHex(flags));
      }
      longIds = ((flags & 1) != 0);
      if (log) {
        logMessage(longIds + "");
      }
      allObjectsHashed = ((flags & 2) != 0);
      if (log) {
        logMessage("  allObjectsHashed: " + allObjectsHashed);
      }
      // Read only for logging; no decoding depends on it.
      boolean hasStackTraces = ((flags & 4) != 0);
      if (log) {
        logMessage(hasStackTraces + "");
      }

      String vmVersion = null;

      int tag = readUnsignedByte(in);
      if (tag != 1) {
        throw new InvalidSnapshotException(dumpFile, "Unexpected header tag instead of 1: " + tag);
      }

      while (true) {
        tag = readUnsignedByte(in);
        if (tag == 2) {
          if (vmVersion == null) {
            throw new InvalidSnapshotException(dumpFile, "Version string is missing");
          }
          jvmVersion = vmVersion;
          break;

        } else if (tag == 4) {
          vmVersion = readString(in);
          if (log) {
            logMessage("VM version: " + vmVersion);
          }
        } else if (tag == 1) {
          in.readInt();
          in.readInt();

        } else if (tag == 3) {
          in.readInt();
          in.readInt();

        } else {
          throw new InvalidSnapshotException(dumpFile, "Unexpected header option tag: " + tag);
        }
      }

      tag = readUnsignedByte(in);
      if (tag != 2) {
        throw new InvalidSnapshotException(dumpFile, "Unexpected body start tag: " + tag);
      }
    }
  }

  /**
   * Holds the last four pushed class ids in a ring. Slots are numbered by write position, not
   * recency: after five pushes, slot 0 holds the fifth.
   */
  static class RecentRefs {
    private static final int RECENT_SLOTS = 4;

    final long[] recentRefs = new long[RECENT_SLOTS];

    int nextSlot;

    public long recentRef(int code) {
      if (code < 0 || code > RECENT_SLOTS) {
        throw new UnexpectedValueException(code);
      }

      return recentRefs[code];
    }

    public void pushRef(long classId) {
      recentRefs[nextSlot] = classId;
      nextSlot = (nextSlot + 1) % RECENT_SLOTS;
    }
  }

  /**
   * Addresses are cumulative, each record's delta being relative to the previous record's address
   * from a start of 0. Every record must therefore be decoded in order.
   */
  private static class AddressTracker {

    private long address;

    /**
     * @param delta offset from the previous address in 4-byte units
     * @return the next address in sequence
     */
    public long advance(long delta) {
      address += delta * 4L;
      return address;
    }
  }


  /**
   * Per object array, callers must call `setRefCount` first, then `addRef` exactly that many
   * times, then `visitRefs` once to replay them in the order added.
   */
  interface ReferenceSink {
    interface ReferenceVisitor {
      void visitStoredArrayRef(long arrayRef, int ordinal);
    }

    void setRefCount(int refCount);

    void addRef(long refAddr);

    void visitRefs(@NotNull ReferenceVisitor v);
  }


  /**
   * Buffers one object array's references at a time, keeping them in memory up to the buffer
   * length and writing larger arrays to a temporary file.
   */
  static class SpillingRefSink implements ReferenceSink {
    /**
     * If reference count is higher, switch to file-based storage. 512K by default.
     */
    public static final int SPILL_THRESHOLD = 512 * 1024;

    private final long[] inMemoryRefs;

    int refCount;

    int writtenRefs;

    File spillFile;

    AsyncFileWriter spillOut;

    public SpillingRefSink() {
      this(SPILL_THRESHOLD);
    }

    public SpillingRefSink(int maxMemoryCount) {
      inMemoryRefs = new long[maxMemoryCount];
    }

    @Override
    @SneakyThrows
    public void setRefCount(int refCount) {
      // The previous array must have been replayed first, since `visitRefs` is what closes the
      // file and clears these fields.
      Preconditions2.requireNull(spillFile);
      Preconditions2.requireNull(spillOut);
      this.refCount = refCount;
      writtenRefs = 0;
      if (refCount > inMemoryRefs.length) {
        String path = DominatorComputer.createTempPath(".phd_array");
        logMessage("Will store " + refCount + " elements in " + path);
        spillFile = new File(path);
        spillOut = new AsyncFileWriter(spillFile, ByteOrder.BIG_ENDIAN);
      }
    }

    @Override
    @SneakyThrows
    public void addRef(long refAddr) {
      if (writtenRefs >= refCount) {
        throw new IllegalStateException("Overrun: refCount=" + refCount + " written=" + writtenRefs);
      }
      if (spillOut != null) {
        ++writtenRefs;
        spillOut.writeLong(refAddr);
      } else {
        inMemoryRefs[writtenRefs++] = refAddr;
      }
    }

    @Override
    @SneakyThrows
    public void visitRefs(@NotNull ReferenceVisitor v) {
      // Replaying before every announced reference has arrived is rejected.
      if (writtenRefs != refCount) {
        throw new IllegalStateException("Count mismatch: refCount=" + refCount + " written=" + writtenRefs);
      }
      if (spillOut != null) {
        // The writer is closed before reading so that all written references are on disk. The file
        // is deleted once they have been replayed.
        spillOut.close();
        try (FileDataReader in = new FileDataReader(spillFile)) {
          for (int i = 0; i < refCount; i++) {
            long ref = in.readLong();
            v.visitStoredArrayRef(ref, i);
          }
        }
        FileUtils.delete(spillFile);
      } else {
        for (int i = 0; i < refCount; i++) {
          v.visitStoredArrayRef(inMemoryRefs[i], i);
        }
      }
      // Resets the sink so the next `setRefCount` can start a new array.
      refCount = 0;
      writtenRefs = 0;
      spillFile = null;
      spillOut = null;
    }
  }
}
