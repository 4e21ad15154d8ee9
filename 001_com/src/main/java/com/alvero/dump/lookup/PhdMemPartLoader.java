/*
 * Reads a portable heap dump file into a HeapSnapshot by walking the record stream twice with two
 * different visitors. The header is parsed first: its flags decide whether IDs are 4 or 8 bytes
 * and whether every record carries a 2-byte hash field. Pass 1 collects every object address into
 * an index builder, per-class maximum reference counts, class keys, the primitive array classes
 * and a compressed-oops signal. Pass 2 turns addresses into dense indices and writes objects,
 * classes and references into a DataWriter. Roots are then derived from the written graph, and
 * heapBitness stays null until pass 1 ends, which changes how object-array records are sized.
 */
package com.alvero.dump.lookup;

import app.hash.HandleResolver;
import app.hash.IntIntMap;
import app.hash.LongObjectMap;
import com.alvero.collections.primitive.KeyedMultiMap;
import com.alvero.collections.primitive.LinkMap;
import app.hash.LongList;
import app.hash.ObjectIndexMap;
import com.alvero.graph.InvalidSnapshotException;
import com.alvero.graph.LoadResult;
import com.alvero.graph.ProfilingContext;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.DataWriter;
import com.alvero.alloc.DominatorTreeFiles;
import com.alvero.alloc.GcRootType;
import com.alvero.allocation.OopsMode;
import com.alvero.alloc.HeapFormat;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.JavaTypes;
import com.alvero.alloc.RootSignature;
import com.alvero.core.snapshot.BitMarker;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;
import com.alvero.reference.FieldRef;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.ArrayUtils;
import com.alvero.support.ArrayUtil;
import com.alvero.util2.BooleanFlag;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Does all loading in the constructor; callers only read the finished snapshot through getMemPart.
 */
public class PhdMemPartLoader {
    /**
     * PhdHeader compares the first string of the file against this text, and acceptsPrefix checks
     * the same text after its two-byte length.
     */
    private static final String portableHeapDumpHeader = "portable heap dump";
    /**
     * Prefix for synthetic instance reference field names built in Pass2Visitor.visitClass, such
     * as ref_07 when a class has twelve slots.
     */
    public static final String refPrefix = "ref_";
    /**
     * Prefix for synthetic static reference field names, one per static reference listed in a
     * class record.
     */
    public static final String staticRefPrefix = "static_ref_";

    /**
     * Passed unchanged to the OidSpool that pass 1 uses to gather object addresses.
     */
    @NotNull
    private final LoadResult settings;

    /**
     * Supplies the state, sources and clock used to build classes and the snapshot, and receives
     * the VM version property at the end.
     */
    @NotNull
    private final ProfilingContext context;

    @NotNull
    private final File dumpFile;
    /**
     * Taken from header flag bit 0; readId then reads 8-byte IDs when it is set and 4-byte
     * unsigned IDs otherwise, and it also picks the 64-bit heap modes.
     */
    private final boolean longIds;

    /**
     * Stays null through pass 1 because it is only assigned after that pass; readObjectArrayRefs
     * checks for null to know which pass is running.
     */
    @Nullable
    private final OopsMode heapBitness;
    /**
     * Taken from header flag bit 1; when set, every object, array and class record carries a
     * 2-byte value read through readIdentityHash.
     */
    private final boolean hasIdentityHashes;
    /**
     * Handed to the OidSpool created in Pass1Visitor; the loader itself never reads it.
     */
    private final BooleanFlag ioSupport;

    /**
     * The result of loading, assigned only when both passes and root building succeed.
     */
    @NotNull
    private final HeapSnapshot memPart;

    /**
     * Runs the whole load in order: header, pass 1, pass 2, root synthesis and snapshot creation.
     * Any IOException from the readers comes out as an InvalidSnapshotException for the dump file.
     */
    public PhdMemPartLoader(@NotNull ProfilingContext context, @NotNull File dumpFile, @NotNull LoadResult settings, @NotNull IntArrayPool arrayPool) {
        this.ioSupport = new BooleanFlag();
        this.context = context;
        this.settings = settings;
        this.dumpFile = dumpFile;
        ProgressModel progressModel = ProgressModel.getCurrent();
        // Progress share in percent: pass 1 reports into 0 to 30 and pass 2 into 30 to 80.
        final int pass1End = 30;
        final int pass2End = 80;
        PropertyTableProto.Builder propBuilder = PropertyTableProto.newBuilder();
        try {
            // the readers called below do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            // This first reader, with a 512 buffer, parses only the header; readRecords opens the
            // file again for each pass and skips the header quietly.
            try (SnapshotFileReader byteSource = new SnapshotFileReader(this.dumpFile, 512)) {
                PhdHeader header = new PhdHeader(byteSource, true);
                // Dumps with a format version below 6 are rejected before any records are read.
                if (header.version < 6) {
                    throw new InvalidSnapshotException(this.dumpFile,
                            "Dump file version " + header.version + " is not supported.\nCreated with: " + header.vmVersion + ".");
                }
                // Both flags must be known before any record is read, because readId and every
                // hash read depend on them.
                this.longIds = header.hasCompressedOops;
                this.hasIdentityHashes = header.allObjectsHashed;
                // The VM version string from header option tag 4 is stored as a JVM property and
                // attached to the CPU samples only after loading succeeds.
                propBuilder.addJvmPropertyBuilder().setKey(SystemProperties.VM_VERSION.getKey()).setValue(header.vmVersion);
            }
            // Each pass pushes a progress range and pops it in finally, so a failing pass still
            // leaves the range stack balanced.
            progressModel.pushRange(0, pass1End);
            PassOneState state;
            SnapshotOptions indexLookup;
            try {
                Pass1Visitor pass1Visitor = new Pass1Visitor();
                // Pass 1 uses a counting sink whose addRef and replayRefs do nothing, so the
                // references inside tag 8 array records are read and dropped instead of reaching
                // visitObjectRef.
                readRecords(pass1Visitor, pass1Visitor.createRefCounter());
                state = pass1Visitor.state;
                log("Converting OIDs...");
                // Builds the address-to-index lookup from every address added during pass 1; the
                // later code treats an index of 0 as not found.
                indexLookup = pass1Visitor.indexBuilder.finish();
            } finally {
                progressModel.popRange();
            }
            // Worked cases: 4-byte IDs give 32-bit; 8-byte IDs with the detector triggered give
            // 64-bit compressed; 8-byte IDs without it give 64-bit full.
            this.heapBitness = this.longIds ? state.compressedOopsDetected ? OopsMode._64_BIT_COMPRESSED : OopsMode._64_BIT_FULL : OopsMode._32_BIT;
            log("" + this.heapBitness.displayName);
            // The number of objects in the lookup sizes the DataWriter created below.
            int objectCount = indexLookup.getCount();
            log("" + objectCount);
            DataWriter objectStore = new DataWriter(objectCount, new JavaTypes(4), false, arrayPool);
            // Pass 2 must follow pass 1 because Pass2Visitor needs both the pass 1 state and the
            // finished index lookup.
            progressModel.pushRange(pass1End, pass2End);
            Pass2Visitor pass2Visitor;
            int[] rootIndices;
            try {
                pass2Visitor = new Pass2Visitor(state, objectStore, indexLookup);
                // Pass 2 uses the spilling sink, because a tag 8 record lists its references
                // before the length and byte-count fields that visitObjectArray needs, so the
                // references are buffered and replayed afterwards.
                readRecords(pass2Visitor, new SpillingReferenceSink());
                // The store is flushed before its present indices are read and again after
                // HeapPatcher.process has run over it.
                objectStore.flush();
                rootIndices = objectStore.getPresentIndices();
                HeapPatcher.process(objectStore, this.dumpFile, rootIndices, HeapFormat.PHD, null);
                objectStore.flush();
            } finally {
                progressModel.popRange();
            }
            HashSet<RootSignature> roots = new HashSet<>();
            // Index 0 is not used for objects, so the sweeps below start at 1 and run up to the
            // store capacity.
            int capacity = objectStore.getCapacity();
            // The marker records indices that are system-class roots or are referenced by some
            // other object; whatever stays unmarked becomes a root in the last sweep.
            try (BitMarker<?> marker = new BitMarker<>(arrayPool, 1, capacity)) {
                // A present index whose reference slot 1 is empty becomes a SYSTEM_CLASS root and
                // is marked, so the last sweep does not add it again. For a class written in pass
                // 2, slot 1 is filled only when its loader differs from the system loader.
                for (int i : rootIndices) {
                    if (objectStore.getRef(i, 1) == 0) {
                        roots.add(new RootSignature(i, GcRootType.SYSTEM_CLASS, 0, 0, 0));
                        marker.mark(i);
                    }
                }
                log("roots: class: " + roots.size());
                // Self references are skipped, so an object referenced only by itself still counts
                // as unreferenced and becomes a root.
                for (int i2 = 1; i2 < capacity; i2++) {
                    int objRefCnt = objectStore.getRefCount(i2);
                    for (int r = 0; r < objRefCnt; r++) {
                        int refIndex = objectStore.getRef(i2, r);
                        if (refIndex != 0 && refIndex != i2) {
                            marker.mark(refIndex);
                        }
                    }
                }
                int nonReferenced = 0;
                // Example: an index that no other object points to and that was not marked as a
                // system-class root is added here as HELD_BY_JVM.
                for (int i3 = 1; i3 < capacity; i3++) {
                    if (!marker.isMarked(i3)) {
                        roots.add(new RootSignature(i3, GcRootType.HELD_BY_JVM, 0, 0, 0));
                        nonReferenced++;
                    }
                }
                log("roots: non-referenced objects: " + nonReferenced);
            }
            // refEntries is the list that Pass2Visitor passed to every addClass call; the
            // address-to-index lookup itself is not kept in the snapshot.
            this.memPart = new HeapSnapshot(this.dumpFile, objectStore, context.getState(), context.getSources(), null, rootIndices,
                    roots.toArray(new RootSignature[0]), this.heapBitness, pass2Visitor.refEntries, new IntIntMap(), false, arrayPool);
        } catch (IOException e) {
            // I/O errors from either pass, including a file that grew or shrank between passes,
            // are reported against the dump file.
            throw new InvalidSnapshotException(this.dumpFile, e);
        }
        // Runs only if everything above succeeded, since every failure path throws before reaching
        // it.
        this.context.getCpuSamples().addProperties(propBuilder.build());
    }

    /**
     * Parses one full body pass, sending each record to the given visitor and the references of
     * tag 8 records to the given sink. IOException passes through undeclared because of
     * SneakyThrows. The loop reads one tag byte per record and exits only on an unknown tag; tag 3
     * ends the pass normally and any other unknown tag is an error.
     */
    @SneakyThrows
    private void readRecords(@NotNull HeapVisitor visitor, @NotNull ReferenceSink referenceSink) {
        ProgressModel progressModel = ProgressModel.getCurrent();
        long length = this.dumpFile.length();
        // Each pass opens its own reader, so both passes start at the same file offset.
        try (SnapshotFileReader source = new SnapshotFileReader(this.dumpFile)) {
            // The header is parsed again only to advance the reader to the first body record;
            // verbose false keeps the log quiet.
            new PhdHeader(source, false);
            // A fresh tracker and ring for each pass make both passes compute the same absolute
            // addresses from the same deltas.
            AddressTracker addressTracker = new AddressTracker();
            RecentIdBuffer recentIds = new RecentIdBuffer();
            int tag;
            while (true) {
                long position = source.getPosition();
                // Reaching the recorded file length without seeing tag 3 is reported as a file
                // changed during loading.
                if (position >= length) {
                    throw new IOException("File modified during loading");
                }
                progressModel.setProgress(position, length);
                tag = readUnsignedByte(source);
                // The highest set bit of the tag selects the short record kinds
                if ((tag & 0x80) != 0) {
                    readInstanceDump(source, addressTracker, recentIds, visitor, tag);
                    continue;
                }
                // Tested only after bit 0x80 is clear, so a tag such as 0xC5 is an instance record
                // and never a medium one.
                if ((tag & 0x40) != 0) {
                    readMediumInstanceDump(source, addressTracker, recentIds, visitor, tag);
                    continue;
                }
                // Reached only with bits 0x80 and 0x40 clear, so tags 0x20 to 0x3F are primitive
                // arrays.
                if ((tag & 0x20) != 0) {
                    readPrimitiveArrayDump(source, addressTracker, visitor, tag);
                    continue;
                }
                // Below 0x20 only the exact tags 4, 6, 7 and 8 are records; anything else leaves
                // the loop.
                if (tag == 4) {
                    readObjectArrayDump(source, addressTracker, recentIds, visitor);
                    continue;
                }
                if (tag == 6) {
                    readClassDump(source, addressTracker, visitor);
                    continue;
                }
                if (tag == 7) {
                    readPrimitiveArrayRecord(source, addressTracker, visitor);
                    continue;
                }
                if (tag != 8) {
                    break;
                }
                // Tag 8 is the only record kind whose references go through the sink instead of
                // straight to the visitor.
                readObjectArrayRefs(source, addressTracker, referenceSink, visitor);
            }
            // Tag 3 marks the end of the dump body
            if (tag == 3) {
                visitor.visitEnd();
                return;
            }
            // Reached for any tag below 0x20 other than 3, 4, 6, 7 and 8.
            throw new InvalidSnapshotException(this.dumpFile, "Unexpected body tag: " + tag);
        }
    }

    /**
     * Reads the short instance form, whose class is not written in the record but taken from a
     * slot of the recent-class ring. Worked tag 0x9A: ring slot (0x9A>>5)&3 = 0, bit 2 clear so
     * the address delta is 1 byte, reference count (0x9A>>3)&3 = 3, and size code 0x9A&3 = 2 so
     * each reference is a 4-byte delta. Each reference is turned into an absolute address relative
     * to the object itself.
     */
    private void readInstanceDump(@NotNull SnapshotFileReader source, @NotNull AddressTracker addressTracker, @NotNull RecentIdBuffer recentIds, @NotNull HeapVisitor visitor, int tag) {
        long classAddress = recentIds.getRecent(getSizeCodeShift5(tag));
        int addressDelta;
        if (hasLargeAddress(tag)) {
            // With bit 2 set, the address delta is a 2-byte value.
            addressDelta = readIdentityHash(source);
        } else {
            addressDelta = readSmallId(source);
        }
        long address = addressTracker.advance(addressDelta);
        // When objects are not all hashed, the short form carries no hash field and 0 is passed.
        int identityHash = this.hasIdentityHashes ? readIdentityHash(source) : 0;
        int refCount = getStaticCount(tag);
        int refSize = getSizeCode(tag);
        visitor.visitInstance(address, classAddress, refCount, identityHash);
        for (int i = 0; i < refCount; i++) {
            visitor.visitObjectRef(address, refAddress(address, readIdOfSize(source, refSize)), i);
        }
    }

    /**
     * Reads the medium instance form, which names its class with a full ID and has a 3-bit
     * reference count of 0 to 7. The class address is pushed into the ring so later short records
     * can refer to it by slot.
     */
    private void readMediumInstanceDump(@NotNull SnapshotFileReader source, @NotNull AddressTracker addressTracker, @NotNull RecentIdBuffer recentIds, @NotNull HeapVisitor visitor, int tag) {
        if ((tag & 0x80) != 0) {
            throw new InvalidSnapshotException(this.dumpFile, "Medium object: bits 1 must be 0");
        }
        int addressDelta;
        if (hasLargeAddress(tag)) {
            addressDelta = readIdentityHash(source);
        } else {
            addressDelta = readSmallId(source);
        }
        long address = addressTracker.advance(addressDelta);
        long classAddress = readId(source);
        recentIds.update(classAddress);
        int identityHash = this.hasIdentityHashes ? readIdentityHash(source) : 0;
        // Bits 3 to 5 give the reference count here, against two bits in the short form.
        int refCount = getFieldCount(tag);
        visitor.visitInstance(address, classAddress, refCount, identityHash);
        int refSize = getSizeCode(tag);
        for (int i = 0; i < refCount; i++) {
            visitor.visitObjectRef(address, refAddress(address, readIdOfSize(source, refSize)), i);
        }
    }

    /**
     * Reads a tag 4 record: a flag byte, an address delta sized by bits 6 and 7, a full class ID,
     * an optional hash and an int reference count. It is reported through visitInstance, so in
     * pass 1 its count feeds the class's maximum reference count like any other instance.
     */
    private void readObjectArrayDump(@NotNull SnapshotFileReader source, @NotNull AddressTracker addressTracker, @NotNull RecentIdBuffer recentIds, @NotNull HeapVisitor visitor) {
        int bits = readUnsignedByte(source);
        long address = addressTracker.advance(readIdOfSize(source, getIdTypeCode(bits)));
        long classAddress = readId(source);
        recentIds.update(classAddress);
        int identityHash;
        // The 2-byte hash applies when all objects are hashed; otherwise bit 1 of the flag byte
        // means a 4-byte value is present.
        if (this.hasIdentityHashes) {
            identityHash = readIdentityHash(source);
        } else if (hasRefCountBit(bits)) {
            identityHash = readInt(source);
        } else {
            identityHash = 0;
        }
        int refCount = readInt(source);
        if (refCount < 0) {
            throw new InvalidSnapshotException(this.dumpFile, "Negative reference count: " + refCount);
        }
        visitor.visitInstance(address, classAddress, refCount, identityHash);
        // Bits 4 and 5 of the flag byte give the size code of each reference delta.
        int refSize = getValueTypeCode(bits);
        for (int i = 0; i < refCount; i++) {
            visitor.visitObjectRef(address, refAddress(address, readIdOfSize(source, refSize)), i);
        }
    }

    /**
     * Reads the short primitive array form: type from bits 2 to 4 and one size code in bits 0 and
     * 1, used for both the address delta and the length. The length must lie in 0 to
     * Integer.MAX_VALUE. The value after the length is a count of 4-byte units that becomes the
     * allocated size in bytes.
     */
    private void readPrimitiveArrayDump(@NotNull SnapshotFileReader source, @NotNull AddressTracker addressTracker, @NotNull HeapVisitor visitor, int tag) {
        if (getIdTypeCode(tag) != 0) {
            throw new InvalidSnapshotException(this.dumpFile, "Primitive array: bits 1-2 must be 0");
        }
        // The 3-bit code indexes PrimitiveType in declaration order, so code 3 is DOUBLE and code
        // 7 is LONG.
        PrimitiveType type = PrimitiveType.fromCode(getPrimitiveCode(tag));
        int sizeCode = getSizeCode(tag);
        long address = addressTracker.advance(readIdOfSize(source, sizeCode));
        long arrayLen = readIdOfSize(source, sizeCode);
        if (arrayLen < 0) {
            throw new InvalidSnapshotException(this.dumpFile, "Negative array length: " + arrayLen);
        }
        if (arrayLen > 2147483647L) {
            throw new InvalidSnapshotException(this.dumpFile, "Array length exceeds int capacity: " + arrayLen);
        }
        int length = (int) arrayLen;
        int identityHash = this.hasIdentityHashes ? readIdentityHash(source) : 0;
        visitor.visitPrimitiveArray(address, type, length, readArrayBytes(source), identityHash);
    }

    /**
     * Reads a tag 7 primitive array record. Bits 5 to 7 of the flag byte give the type, and bit 4
     * selects full-width IDs for both the address delta and the length instead of single bytes.
     * The local named address holds the delta until the tracker turns it into the absolute
     * address2.
     */
    private void readPrimitiveArrayRecord(@NotNull SnapshotFileReader source, @NotNull AddressTracker addressTracker, @NotNull HeapVisitor visitor) {
        long address;
        int bits = readUnsignedByte(source);
        PrimitiveType type = PrimitiveType.fromCode(getArrayTypeCode(bits));
        boolean longLen = hasLongLength(bits);
        if (longLen) {
            address = readId(source);
        } else {
            address = readSmallId(source);
        }
        long address2 = addressTracker.advance(address);
        int length;
        if (longLen) {
            long arrayLen = readId(source);
            // Only the full-width length is checked against the int range; the 1-byte form cannot
            // exceed it.
            if (arrayLen > 2147483647L) {
                throw new InvalidSnapshotException(this.dumpFile, "Array length exceeds int capacity: " + arrayLen);
            }
            length = (int) arrayLen;
        } else {
            length = readSmallId(source);
        }
        int identityHash = this.hasIdentityHashes ? readIdentityHash(source) : hasRefCountBit(bits) ? readInt(source) : 0;
        visitor.visitPrimitiveArray(address2, type, length, readArrayBytes(source), identityHash);
    }

    /**
     * Reads a tag 8 object array, whose references come before its byte count and length. They are
     * pushed into the sink, and visitObjectArray is called first so the replayed references attach
     * to this array. In pass 1 the sink only counts them. The class ID read here is the element
     * class, and unlike tag 4 it is not pushed into the ring.
     */
    private void readObjectArrayRefs(@NotNull SnapshotFileReader source, @NotNull AddressTracker addressTracker, @NotNull ReferenceSink referenceCollector, @NotNull HeapVisitor visitor) {
        int bits = readUnsignedByte(source);
        long address = addressTracker.advance(readIdOfSize(source, getIdTypeCode(bits)));
        long classAddress = readId(source);
        int identityHash = this.hasIdentityHashes ? readIdentityHash(source) : hasRefCountBit(bits) ? readInt(source) : 0;
        int refCount = readInt(source);
        if (refCount < 0) {
            throw new InvalidSnapshotException(this.dumpFile, "Negative reference count: " + refCount);
        }
        referenceCollector.startRefs(refCount);
        int refSize = getValueTypeCode(bits);
        for (int i = 0; i < refCount; i++) {
            referenceCollector.addRef(refAddress(address, readIdOfSize(source, refSize)));
        }
        long arrayBytes = readArrayBytes(source);
        int arrayLen = readInt(source);
        if (arrayLen < 0) {
            throw new InvalidSnapshotException(this.dumpFile, "Negative array length: " + arrayLen);
        }
        // An array cannot list more references than it has elements; for example, length 4 with 5
        // references is rejected.
        if (refCount > arrayLen) {
            throw new InvalidSnapshotException(this.dumpFile, "Array length and reference count mismatch: " + arrayLen + "" + refCount);
        }
        long allocSize = arrayBytes;
        int arrayLen2 = arrayLen;
        OopsMode heapBitness = this.heapBitness;
        // Only known in the second pass; recomputes length and size from the stored byte count
        if (heapBitness != null) {
            // Worked 64-bit full case: no bit 1, a stored byte count of 40 gives 10 elements and
            // 16 + 8 × 10 = 96 bytes before rounding. With 4-byte references and bit 1 set the
            // same record gives 12 + 4 × 10 = 52.
            int refSizeBytes = heapBitness == OopsMode._64_BIT_FULL ? 8 : 4;
            boolean extraCountField = hasRefCountBit(bits);
            int headerSize;
            if (heapBitness == OopsMode._64_BIT_FULL) {
                headerSize = extraCountField ? 20 : 16;
            } else {
                headerSize = extraCountField ? 12 : 8;
            }
            final int slotSize = 4;
            // The element count comes from the stored byte count divided by 4, not from the length
            // field read above.
            arrayLen2 = (int) (arrayBytes / slotSize);
            allocSize = MathUtils.toAllocatedSize(headerSize + (long) refSizeBytes * arrayLen2);
        }
        visitor.visitObjectArray(address, classAddress, arrayLen2, allocSize, refCount, identityHash);
        // Replay numbers the references in reverse: with refCount 3, stored references 0, 1 and 2
        // get sequence numbers 2, 1 and 0.
        referenceCollector.replayRefs((storedArrayRef, index) -> visitor.visitObjectRef(address, storedArrayRef, refCount - index - 1));
    }

    /**
     * Reads a tag 6 class record: flag byte, address delta sized by bits 6 and 7, instance size,
     * optional hash, full superclass ID, a length-prefixed name, and static references sized by
     * bits 4 and 5. Array class names starting with "[" have their size forced to 0, and other
     * classes need a positive size. The static references become absolute addresses, and pass 1
     * treats the first one as the class loader.
     */
    private void readClassDump(@NotNull SnapshotFileReader source, @NotNull AddressTracker addressTracker, @NotNull HeapVisitor visitor) {
        int bits = readUnsignedByte(source);
        long address = addressTracker.advance(readIdOfSize(source, getIdTypeCode(bits)));
        int instanceSize = readInt(source);
        int identityHash = 0;
        if (this.hasIdentityHashes) {
            identityHash = readIdentityHash(source);
        } else if (hasInstanceSize(bits)) {
            identityHash = readInt(source);
        }
        long superClassAddress = readId(source);
        String name = readString(source);
        if (name.startsWith("[")) {
            instanceSize = 0;
        } else if (instanceSize <= 0) {
            throw new InvalidSnapshotException(this.dumpFile, "Non-positive instance size: " + instanceSize + " class " + name);
        }
        int staticRefCount = readInt(source);
        if (staticRefCount < 0) {
            throw new InvalidSnapshotException(this.dumpFile, "Negative static reference count: " + staticRefCount + " class " + name);
        }
        long[] staticRefs = new long[staticRefCount];
        int refSize = getValueTypeCode(bits);
        for (int i = 0; i < staticRefCount; i++) {
            staticRefs[i] = refAddress(address, readIdOfSize(source, refSize));
        }
        visitor.visitClass(name, address, superClassAddress, identityHash, instanceSize, staticRefs);
    }

    private static void log(@NotNull String message) {
        Log.info(message);
    }

    /**
     * A dump starts with the two-byte length 18 (0x0012), the length of the 18-character header
     * text, followed by that text, which is what readString reads first.
     */
    public static boolean acceptsPrefix(@NotNull String prefix) {
        return prefix.startsWith("\0\u0012" + portableHeapDumpHeader);
    }

    @NotNull
    public HeapSnapshot getMemPart() {
        return this.memPart;
    }

    /**
     * Bits 6 and 7 give a 0 to 3 size code for readIdOfSize.
     */
    private static int getIdTypeCode(int bits) {
        return (bits >> 6) & 3;
    }

    /**
     * Bits 5 to 7 give the 0 to 7 type code of tag 7 records.
     */
    private static int getArrayTypeCode(int bits) {
        return (bits >> 5) & 7;
    }

    /**
     * Bits 5 and 6 of a short instance tag pick one of the four ring slots.
     */
    private static int getSizeCodeShift5(int bits) {
        return (bits >> 5) & 3;
    }

    /**
     * Bits 4 and 5 give the size code of the reference deltas in array and class records.
     */
    private static int getValueTypeCode(int bits) {
        return (bits >> 4) & 3;
    }

    /**
     * Three bits allow up to 7 references in the medium form; getStaticCount below allows up to 3
     * in the short form.
     */
    private static int getFieldCount(int bits) {
        return (bits >> 3) & 7;
    }

    private static int getStaticCount(int bits) {
        return (bits >> 3) & 3;
    }

    /**
     * Bits 2 to 4 give the PrimitiveType code of a short primitive array tag.
     */
    private static int getPrimitiveCode(int bits) {
        return (bits >> 2) & 7;
    }

    /**
     * The two lowest bits give a size code for readIdOfSize.
     */
    private static int getSizeCode(int bits) {
        return bits & 3;
    }

    private static boolean hasLongLength(int bits) {
        return ((bits >> 4) & 1) != 0;
    }

    private static boolean hasInstanceSize(int bits) {
        return ((bits >> 3) & 1) != 0;
    }

    private static boolean hasLargeAddress(int bits) {
        return ((bits >> 2) & 1) != 0;
    }

    private static boolean hasRefCountBit(int bits) {
        return ((bits >> 1) & 1) != 0;
    }

    private static int readInt(@NotNull SnapshotFileReader byteSource) {
        return byteSource.readInt();
    }

    /**
     * Masks to unsigned so a stored 0xFFFFFFFF becomes 4294967295 rather than -1.
     */
    private static long readUnsignedInt(@NotNull SnapshotFileReader byteSource) {
        return byteSource.readInt() & 4294967295L;
    }

    private static long readLong(@NotNull SnapshotFileReader source) {
        return source.readLong();
    }

    /**
     * Maps a 2-bit size code to a field width: 0 is 1 byte, 1 is 2 bytes, 2 is 4 bytes and 3 is 8
     * bytes. Unlike the unsigned readers these apply no mask, so deltas keep their sign.
     */
    private static long readIdOfSize(@NotNull SnapshotFileReader source, int sizeCode) {
        switch (sizeCode) {
            case 0:
                return readSmallId(source);
            case 1:
                return readIdentityHash(source);
            case 2:
                return readInt(source);
            case 3:
                return readLong(source);
            default:
                throw new UnsupportedOsException(sizeCode);
        }
    }

    /**
     * Full IDs are 8 bytes with longIds, or 4 bytes read unsigned, so a 32-bit address above 2^31
     * stays positive.
     */
    private long readId(@NotNull SnapshotFileReader source) {
        return this.longIds ? source.readLong() : readUnsignedInt(source);
    }

    /**
     * The stored value counts 4-byte units; for example 10 gives 40 bytes.
     */
    private long readArrayBytes(@NotNull SnapshotFileReader source) {
        return readUnsignedInt(source) * 4L;
    }

    /**
     * Reads 2 bytes; besides hashes it also reads the 2-byte address deltas selected by bit 2 or
     * size code 1.
     */
    private static int readIdentityHash(@NotNull SnapshotFileReader sh) {
        return sh.readShort();
    }

    private int readUnsignedShort(@NotNull SnapshotFileReader sh) {
        return sh.readShort() & 65535;
    }

    private static int readSmallId(@NotNull SnapshotFileReader sh) {
        return sh.readByte();
    }

    private static int readUnsignedByte(@NotNull SnapshotFileReader byteSource) {
        return byteSource.readByte() & 255;
    }

    @NotNull
    private String readString(@NotNull SnapshotFileReader byteSource) {
        // Strings are a 2-byte unsigned length followed by that many bytes, so a name can be at
        // most 65535 bytes.
        byte[] bytes = new byte[readUnsignedShort(byteSource)];
        byteSource.readFully(bytes);
        return StringUtils.fromBytes(bytes);
    }

    /**
     * Parses the header: the header string, version, flags, a byte that must be 1, then option
     * records until tag 2, which must be followed by a body-start byte of 2. It is an inner class
     * so it can use the outer readers and report errors against the outer dump file. Every pass
     * builds one, and only the first has verbose set.
     */
    public class PhdHeader {
        private final int version;
        final boolean hasCompressedOops;
        private final boolean allObjectsHashed;

        @NotNull
        private final String vmVersion;

        public PhdHeader(@NotNull SnapshotFileReader source, boolean verbose) {
            if (verbose) {
                log("Reading PHD header: " + PhdMemPartLoader.this.dumpFile);
            }
            if (!readString(source).equals(portableHeapDumpHeader)) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Invalid header string");
            }
            version = readInt(source);
            if (verbose) {
                log("version: " + version);
            }
            int flags = readInt(source);
            if (verbose) {
                log("flags: " + StringUtils.formatFlags(flags));
            }
            // Flag bit 0 feeds longIds, bit 1 feeds hasIdentityHashes, and bit 2 is only logged.
            hasCompressedOops = (flags & 1) != 0;
            if (verbose) {
                log("" + hasCompressedOops);
            }
            allObjectsHashed = (flags & 2) != 0;
            if (verbose) {
                log("  allObjectsHashed: " + allObjectsHashed);
            }
            boolean flag4 = (flags & 4) != 0;
            if (verbose) {
                log("" + flag4);
            }
            int headerTag = readUnsignedByte(source);
            if (headerTag != 1) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Unexpected header tag instead of 1: " + headerTag);
            }
            String vmVersionString = null;
            // Option tags: 4 carries the VM version string, with the last one winning; 1 and 3
            // carry two ints that are skipped; 2 ends the header; any other tag is rejected.
            while (true) {
                int optionTag = readUnsignedByte(source);
                // Ending the header before any tag 4 option fails, because vmVersion must be set.
                if (optionTag == 2) {
                    if (vmVersionString == null) {
                        throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Version string is missing");
                    }
                    vmVersion = vmVersionString;
                    int bodyTag = readUnsignedByte(source);
                    if (bodyTag != 2) {
                        throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Unexpected body start tag: " + bodyTag);
                    }
                    return;
                }
                if (optionTag == 4) {
                    vmVersionString = readString(source);
                    if (verbose) {
                        log("VM version: " + vmVersionString);
                    }
                    continue;
                }
                if (optionTag == 1) {
                    // option value is skipped
                    source.readInt();
                    source.readInt();
                    continue;
                }
                if (optionTag != 3) {
                    throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Unexpected header option tag: " + optionTag);
                }
                // option value is skipped
                source.readInt();
                source.readInt();
            }
        }
    }

    // References are stored as deltas in 4-byte units relative to the owner address
    private static long refAddress(long base, long delta) {
        // Worked example: base 1000 and delta -3 give 988.
        return base + delta * 4L;
    }

    /**
     * Record addresses are stored as deltas from the previous record's address in 4-byte units,
     * starting from 0. For example, deltas 256 and then 4 give 1024 and then 1040, so every record
     * of a pass must go through the same tracker in file order.
     */
    private static class AddressTracker {
        private long address;

        public long advance(long addressDelta) {
            this.address += addressDelta * 4L;
            return this.address;
        }
    }

    /**
     * Holds the last four class addresses named by medium instance and tag 4 records, written
     * round-robin. getRecent indexes slots by absolute position, not relative to the newest entry:
     * after updates A to E the slots hold E, B, C and D and the next write goes to slot 1.
     */
    static class RecentIdBuffer {
        private static final int ringSize = 4;
        final long[] recentValues = new long[ringSize];
        int myIndex;

        public long getRecent(int offset) {
            if (offset >= 0 && offset <= ringSize) {
                return this.recentValues[offset];
            }
            throw new UnsupportedOsException(offset);
        }

        public void update(long val) {
            this.recentValues[this.myIndex] = val;
            this.myIndex = (this.myIndex + 1) % ringSize;
        }
    }

    /**
     * Callers call startRefs once with the count, then addRef exactly that many times, then
     * replayRefs, and each array's references go through this cycle before the next array starts.
     */
    interface ReferenceSink {
        void startRefs(int refCount);

        void addRef(long storedRef);

        void replayRefs(@NotNull ReferenceVisitor visitor);

        interface ReferenceVisitor {
            void visitStoredArrayRef(long storedRef, int index);
        }
    }

    /**
     * Buffers one array's references between reading and replay. Up to the capacity they stay in
     * memory; a larger array is written to a temporary file, read back in the same order during
     * replay, and the file is deleted. State is reset after each replay so the sink can be reused
     * for the next array.
     */
    static class SpillingReferenceSink implements ReferenceSink {
        /**
         * 524288 longs is 4 MiB of buffer; pass 1 counts arrays above this size as large.
         */
        public static final int defaultCapacity = 524288;
        private final long[] inMemoryRefs;
        int expectedCount;
        int writtenCount;
        File spillFile;
        AsyncFileWriter spillWriter;

        public SpillingReferenceSink() {
            this(defaultCapacity);
        }

        public SpillingReferenceSink(int size) {
            this.inMemoryRefs = new long[size];
        }

        @Override
        @SneakyThrows
        public void startRefs(int refCount) {
            // A spill file or writer left over means the previous array was never replayed, which
            // Checks.fail reports.
            if (this.spillFile != null) {
                Checks.fail();
            }
            if (this.spillWriter != null) {
                Checks.fail();
            }
            this.expectedCount = refCount;
            this.writtenCount = 0;
            // Arrays with more references than fit in memory are spilled to a temporary file
            if (refCount > this.inMemoryRefs.length) {
                String tempFilePath = DominatorTreeFiles.createTempName(".phd_array");
                PhdMemPartLoader.log("Will store " + refCount + " elements in " + tempFilePath);
                this.spillFile = new File(tempFilePath);
                this.spillWriter = new AsyncFileWriter(this.spillFile, ByteOrder.BIG_ENDIAN);
            }
        }

        @Override
        @SneakyThrows
        public void addRef(long storedRef) {
            // Guards against more addRef calls than the count given to startRefs.
            if (this.writtenCount >= this.expectedCount) {
                throw new IllegalStateException("Overrun: refCount=" + this.expectedCount + " written=" + this.writtenCount);
            }
            if (this.spillWriter != null) {
                this.writtenCount++;
                this.spillWriter.writeLong(storedRef);
            } else {
                this.inMemoryRefs[this.writtenCount++] = storedRef;
            }
        }

        @Override
        @SneakyThrows
        public void replayRefs(@NotNull ReferenceSink.ReferenceVisitor visitor) {
            // Replay requires exactly the announced number of references, so a short read fails
            // here instead of replaying stale entries.
            if (this.writtenCount != this.expectedCount) {
                throw new IllegalStateException("Count mismatch: refCount=" + this.expectedCount + " written=" + this.writtenCount);
            }
            if (this.spillWriter != null) {
                // The writer is closed before the file is reopened for reading, and the file is
                // deleted only after every stored reference has been replayed.
                this.spillWriter.close();
                try (SnapshotFileReader source = new SnapshotFileReader(this.spillFile)) {
                    for (int i = 0; i < this.expectedCount; i++) {
                        visitor.visitStoredArrayRef(source.readLong(), i);
                    }
                }
                FileUtils.delete(this.spillFile);
            } else {
                for (int i2 = 0; i2 < this.expectedCount; i2++) {
                    visitor.visitStoredArrayRef(this.inMemoryRefs[i2], i2);
                }
            }
            // Clearing these lets the next startRefs pass its leftover checks.
            this.expectedCount = 0;
            this.writtenCount = 0;
            this.spillFile = null;
            this.spillWriter = null;
        }
    }

    /**
     * Receives one callback per record in file order. visitObjectRef calls for an object always
     * come right after the visitInstance or visitObjectArray call with the same address, and
     * visitEnd is called once on tag 3.
     */
    interface HeapVisitor {
        void visitInstance(long address, long classAddress, int refCount, int identityHash);

        void visitPrimitiveArray(long address, @NotNull PrimitiveType primitiveType, int length, long allocSize, int identityHash);

        void visitObjectArray(long address, long classAddress, int arrayLen, long allocSize, int refCount, int identityHash);

        void visitObjectRef(long address, long storedRef, int seqNum);

        void visitClass(@NotNull String className, long address, long superClassAddress, int identityHash, int instanceSize, long[] staticRefs);

        void visitEnd();
    }

    /**
     * Carries what pass 1 learns into pass 2. maxRefCounts maps a class address to the largest
     * reference count of its instances, later raised from its ancestors. The two class maps link
     * ClassKey and class address both ways. primitiveClassAddresses maps each primitive type to
     * its array class, and objectArrayAddresses lists the element class of every tag 8 record,
     * duplicates included.
     */
    static class PassOneState {
        final HandleResolver maxRefCounts = new HandleResolver();
        final KeyedMultiMap<ClassKey> classAddressByKey = new KeyedMultiMap<>();
        final LongObjectMap<ClassKey> classKeyByAddress = new LongObjectMap<>();
        final KeyedMultiMap<PrimitiveType> primitiveClassAddresses = new KeyedMultiMap<>();
        boolean compressedOopsDetected;
        long systemLoaderAddress;
        final LongList objectArrayAddresses = new LongList();
    }

    final class Pass1Visitor implements HeapVisitor {
        final OidSpool indexBuilder;

        @NotNull
        private final LinkMap subclassLinks = new LinkMap();

        @NotNull
        final PassOneState state = new PassOneState();

        /**
         * Built with longIds and fed every instance and object array address with its reference
         * count; when it fires, the 64-bit mode becomes compressed.
         */
        final RangeWatch compressedOopsDetector = new RangeWatch(PhdMemPartLoader.this.longIds) {
            @Override
            protected void onTriggered() {
                Log.info("Compressed OOPs detected.");
                Pass1Visitor.this.state.compressedOopsDetected = true;
            }
        };

        /**
         * The pass 1 sink only updates statistics: references handed to addRef are dropped and
         * replay visits nothing, so a tag 8 record adds its count to totalRefs here rather than
         * through visitObjectRef.
         */
        @NotNull
        public ReferenceSink createRefCounter() {
            return new ReferenceSink() {
                @Override
                public void startRefs(int refCount) {
                    Pass1Visitor.this.stats.totalRefs += (long) refCount;
                    if (refCount > Pass1Visitor.this.stats.maxRefs) {
                        Pass1Visitor.this.stats.maxRefs = refCount;
                    }
                    // Counts the arrays that will be spilled to a file in pass 2.
                    if (refCount > SpillingReferenceSink.defaultCapacity) {
                        Pass1Visitor.this.stats.largeArrays++;
                    }
                }

                @Override
                public void addRef(long ref) {
                }

                @Override
                public void replayRefs(@NotNull ReferenceSink.ReferenceVisitor visitor) {
                }
            };
        }

        /**
         * Collects counters used only for the end-of-pass log line.
         */
        final class Pass1Stats {
            private int classCount;
            private int instanceCount;
            private int primArrayCount;
            private int objArrayCount;
            private int maxRefs;
            private int largeArrays;
            private long totalRefs;

            @Override
            public String toString() {
                return "all_objects=" + (this.classCount + this.instanceCount + this.primArrayCount + this.objArrayCount) + " classes=" + this.classCount
                        + " objects=" + this.instanceCount + " prim_arrays=" + this.primArrayCount + " obj_arrays=" + this.objArrayCount
                        + " (max_refs=" + this.maxRefs + " large_arrays=" + this.largeArrays + ") obj_arrays=" + this.objArrayCount
                        + " refs=" + this.totalRefs;
            }
        }

        private final Pass1Stats stats = new Pass1Stats();

        public Pass1Visitor() {
            PhdMemPartLoader.log("Pass 1: start");
            this.indexBuilder = new OidSpool(PhdMemPartLoader.this.dumpFile, PhdMemPartLoader.this.settings, PhdMemPartLoader.this.ioSupport);
        }

        /**
         * Raises the class's maximum whenever this instance has more references, so pass 2 can
         * give every instance of the class the same number of slots.
         */
        @Override
        public void visitInstance(long address, long classAddress, int refCount, int identityHash) {
            this.indexBuilder.addOid(address);
            this.stats.instanceCount++;
            this.compressedOopsDetector.armRange(address, refCount);
            if (refCount > this.state.maxRefCounts.get(classAddress)) {
                this.state.maxRefCounts.put(classAddress, refCount);
            }
        }

        @Override
        public void visitPrimitiveArray(long address, @NotNull PrimitiveType primitiveType, int length, long allocSize, int identityHash) {
            this.indexBuilder.addOid(address);
            this.stats.primArrayCount++;
        }

        /**
         * Stores the element class address so the Pass2Visitor constructor can find the matching
         * array class; object arrays do not change maxRefCounts.
         */
        @Override
        public void visitObjectArray(long address, long classAddress, int arrayLen, long allocSize, int refCount, int identityHash) {
            this.indexBuilder.addOid(address);
            this.state.objectArrayAddresses.add(classAddress);
            this.stats.objArrayCount++;
            this.compressedOopsDetector.armRange(address, refCount);
        }

        @Override
        public void visitObjectRef(long address, long storedRef, int seqNum) {
            this.stats.totalRefs += 1L;
        }

        /**
         * Records the class under its name and loader, taken from the first static reference, so
         * equal names under different loaders stay separate. The superclass address is stored in
         * subclassLinks for the ancestor walk in visitEnd. Each of the eight primitive array
         * classes may appear only once, and all of them must share one loader, which becomes the
         * system loader address.
         */
        @Override
        public void visitClass(@NotNull String className, long address, long superClassAddress, int identityHash, int instanceSize, long[] staticRefs) {
            this.indexBuilder.addOid(address);
            this.stats.classCount++;
            this.subclassLinks.put(address, superClassAddress);
            if (staticRefs.length < 1) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Class has got no required static references: " + className + " " + address);
            }
            long classLoaderAddress = staticRefs[0];
            ClassKey classKey = new ClassKey(className, classLoaderAddress);
            this.state.classAddressByKey.put(classKey, address);
            this.state.classKeyByAddress.put(address, classKey);
            PrimitiveType primitiveType;
            switch (className) {
                case "[Z":
                    primitiveType = PrimitiveType.BOOLEAN;
                    break;
                case "[C":
                    primitiveType = PrimitiveType.CHAR;
                    break;
                case "[F":
                    primitiveType = PrimitiveType.FLOAT;
                    break;
                case "[D":
                    primitiveType = PrimitiveType.DOUBLE;
                    break;
                case "[B":
                    primitiveType = PrimitiveType.BYTE;
                    break;
                case "[S":
                    primitiveType = PrimitiveType.SHORT;
                    break;
                case "[I":
                    primitiveType = PrimitiveType.INT;
                    break;
                case "[J":
                    primitiveType = PrimitiveType.LONG;
                    break;
                default:
                    primitiveType = null;
                    break;
            }
            // Primitive array classes are loaded by the system class loader
            if (primitiveType != null) {
                long oldAddress = this.state.primitiveClassAddresses.put(primitiveType, address);
                if (oldAddress != 0L) {
                    throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Primitive array class redefinition: " + className + " " + oldAddress + " -> " + address);
                }
                if (this.state.systemLoaderAddress == 0L) {
                    this.state.systemLoaderAddress = classLoaderAddress;
                } else if (this.state.systemLoaderAddress != classLoaderAddress) {
                    throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile,
                            "Class loader for core classes differs: " + className + " " + this.state.systemLoaderAddress + " -> " + classLoaderAddress);
                }
            }
        }

        /**
         * Checks that all eight primitive array classes were seen, then raises each class's
         * maximum to the largest found along its superclass chain. The walk follows subclassLinks
         * from the superclass upward until it reaches 0; for example, class C with 2 whose
         * superclass B has 5 becomes 5.
         */
        @Override
        public void visitEnd() {
            PhdMemPartLoader.log("Pass 1: dump ended: " + this.stats);
            for (PrimitiveType type : PrimitiveType.allTypes) {
                if (this.state.primitiveClassAddresses.get(type) == 0L) {
                    throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Primitive array class address not found for " + type);
                }
            }
            for (long classAddress : this.state.maxRefCounts.keys()) {
                int maxRefCount = this.state.maxRefCounts.get(classAddress);
                int newMaxRefCount = maxRefCount;
                boolean patched = false;
                for (long subClassAddress = this.subclassLinks.get(classAddress); subClassAddress != 0L; subClassAddress = this.subclassLinks.get(subClassAddress)) {
                    int subClassMaxRefCount = this.state.maxRefCounts.get(subClassAddress);
                    if (subClassMaxRefCount > newMaxRefCount) {
                        newMaxRefCount = subClassMaxRefCount;
                        patched = true;
                    }
                }
                if (patched) {
                    this.state.maxRefCounts.put(classAddress, newMaxRefCount);
                    PhdMemPartLoader.log("max ref count patched: " + classAddress + " " + this.state.classKeyByAddress.get(classAddress).className + " " + maxRefCount + " -> " + newMaxRefCount);
                }
            }
            // Cannot normally be reached with 0 after the primitive array check above, because
            // each of those classes sets the loader.
            if (this.state.systemLoaderAddress == 0L) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "No system class loader object found");
            }
            PhdMemPartLoader.log("Pass 1: completed");
        }
    }

    /**
     * Writes each record into the DataWriter at the index the lookup assigns to its address.
     * currentObjectIndex and currentObjectAddress hold the last instance or object array so the
     * following visitObjectRef calls know their owner; primitive arrays and classes clear them.
     */
    final class Pass2Visitor implements HeapVisitor {
        private static final int firstIndex = 0;
        private static final int noIndex = 0;

        @NotNull
        private final PassOneState state;

        @NotNull
        private final DataWriter objectStore;

        @NotNull
        private final SnapshotOptions indexLookup;
        private final HandleResolver objectArrayClassIndex;
        private final ObjectIndexMap<PrimitiveType> primitiveArrayClassIndex;
        private final int systemLoaderIndex;
        private int currentObjectIndex;
        private long currentObjectAddress;

        @NotNull
        private final ArrayList<ClassName> refEntries;
        private final Pass2Stats stats;

        final class Pass2Stats {
            private long totalRefs;
            private long unknownRefs;

            @Override
            public String toString() {
                return "refs: total=" + this.totalRefs + " unknown=" + this.unknownRefs + " (" + this.unknownRefs * 100L / this.totalRefs + "%)";
            }
        }

        /**
         * Resolves the array class of every element class seen in tag 8 records: a name already
         * starting with "[" gets one more "[", any other name N becomes "[LN;", and the loader
         * stays the same. For example "[I" gives "[[I". A missing array class or index aborts the
         * load, and the system loader's index is resolved for use in visitClass.
         */
        public Pass2Visitor(@NotNull PassOneState state, @NotNull DataWriter objectStore, @NotNull SnapshotOptions indexLookup) {
            this.objectArrayClassIndex = new HandleResolver();
            this.primitiveArrayClassIndex = new ObjectIndexMap<>();
            this.refEntries = new ArrayList<>();
            this.stats = new Pass2Stats();
            PhdMemPartLoader.log("Pass 2: start");
            this.state = state;
            this.objectStore = objectStore;
            this.indexLookup = indexLookup;
            PhdMemPartLoader.log("Handling array classes...");
            state.objectArrayAddresses.forEach(address -> {
                ClassKey key = state.classKeyByAddress.get(address);
                long arrayClassAddress = state.classAddressByKey.get(new ClassKey(key.className.startsWith("[") ? "[" + key.className : "[L" + key.className + ";", key.classLoaderAddress));
                if (arrayClassAddress == 0L) {
                    throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Array class address not found for " + key.className);
                }
                int arrayClassIndex = indexLookup.indexOf(arrayClassAddress);
                if (arrayClassIndex == 0) {
                    throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Index not found for object array class address: " + arrayClassAddress);
                }
                this.objectArrayClassIndex.put(address, arrayClassIndex);
                return true;
            });
            if (this.state.systemLoaderAddress == 0L) {
                Checks.fail();
            }
            this.systemLoaderIndex = indexLookup.indexOf(this.state.systemLoaderAddress);
            if (this.systemLoaderIndex == 0) {
                Checks.fail();
            }
        }

        /**
         * Writes an instance with the class-wide maximum from pass 1 rather than this record's own
         * count, so every instance of a class has the same reference count; a record above that
         * maximum fails.
         */
        @Override
        public void visitInstance(long address, long classAddress, int refCount, int identityHash) {
            int index = this.indexLookup.indexOf(address);
            if (index == 0) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Index not found for object address: " + address);
            }
            int classIndex = this.indexLookup.indexOf(classAddress);
            if (classIndex == 0) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Index not found for class address: " + classAddress);
            }
            int maxRefCount = this.state.maxRefCounts.get(classAddress);
            if (maxRefCount < refCount) {
                Checks.fail();
            }
            this.objectStore.addObject(index, classIndex, 0, 0, maxRefCount);
            this.objectStore.setAddress(index, PhdMemPartLoader.this.longIds, address);
            this.currentObjectIndex = index;
            this.currentObjectAddress = address;
        }

        /**
         * The class index for each primitive type is looked up once and cached. The current owner
         * is cleared so no reference can attach to a primitive array.
         */
        @Override
        public void visitPrimitiveArray(long address, @NotNull PrimitiveType primitiveType, int length, long allocSize, int identityHash) {
            int index = this.indexLookup.indexOf(address);
            if (index == 0) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Index not found for object array address: " + address);
            }
            int classIndex = this.primitiveArrayClassIndex.get(primitiveType);
            if (classIndex == 0) {
                long classAddress = this.state.primitiveClassAddresses.get(primitiveType);
                if (classAddress == 0L) {
                    Checks.fail();
                }
                classIndex = this.indexLookup.indexOf(classAddress);
                if (classIndex == 0) {
                    throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Index not found for primitive array class address: " + classAddress);
                }
                this.primitiveArrayClassIndex.put(primitiveType, classIndex);
            }
            this.objectStore.addPrimitiveArray(index, classIndex, 0, allocSize, length);
            this.objectStore.setAddress(index, PhdMemPartLoader.this.longIds, address);
            this.currentObjectIndex = 0;
            this.currentObjectAddress = 0L;
        }

        /**
         * The class index comes from the map built in the constructor, keyed by the element class
         * address that the tag 8 record carries.
         */
        @Override
        public void visitObjectArray(long address, long classAddress, int arrayLen, long allocSize, int refCount, int identityHash) {
            int index = this.indexLookup.indexOf(address);
            if (index == 0) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Index not found for object array address: " + address);
            }
            int classIndex = this.objectArrayClassIndex.get(classAddress);
            if (classIndex == 0) {
                Checks.fail();
            }
            // arrayLen here is the element count from readObjectArrayRefs, which pass 2 derives
            // from the byte count.
            this.objectStore.addObject(index, classIndex, 0, allocSize, arrayLen);
            this.objectStore.setAddress(index, PhdMemPartLoader.this.longIds, address);
            this.currentObjectIndex = index;
            this.currentObjectAddress = address;
        }

        /**
         * Attaches one reference to the current owner at slot 1 plus seqNum, so sequence 0 goes to
         * slot 1. Targets with no index in the lookup are counted as unknown and dropped without
         * an error.
         */
        @Override
        public void visitObjectRef(long address, long storedRef, int seqNum) {
            if (this.currentObjectAddress != address) {
                Checks.fail();
            }
            int index = this.currentObjectIndex;
            if (index == 0) {
                Checks.fail();
            }
            this.stats.totalRefs += 1L;
            int refTargetIndex = this.indexLookup.indexOf(storedRef);
            if (refTargetIndex == 0) {
                this.stats.unknownRefs += 1L;
                return;
            }
            this.objectStore.addRef(index, refTargetIndex, 1 + seqNum);
        }

        /**
         * Registers a class with synthetic names: one static_ref_ field per static reference and
         * one ref_ field per slot of the class maximum from pass 1. Static references that resolve
         * to an index are stored from slot 5 up, so three of them fill slots 5, 6 and 7. The first
         * one, the loader, is also stored in slot 1 unless it is the system loader, and the root
         * pass looks at that slot.
         */
        @Override
        public void visitClass(@NotNull String className, long address, long superClassAddress, int identityHash, int instanceSize, long[] staticRefs) {
            int index = this.indexLookup.indexOf(address);
            if (index == 0) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Index not found for class address: " + address);
            }
            int superClassIndex = this.indexLookup.indexOf(superClassAddress);
            // A superclass address of 0 means no superclass and is allowed; any other address must
            // resolve.
            if (superClassIndex == 0 && superClassAddress != 0L) {
                throw new InvalidSnapshotException(PhdMemPartLoader.this.dumpFile, "Index not found for super class address: " + superClassAddress);
            }
            ClassResolver context = PhdMemPartLoader.this.context.getClock();
            ClassRef classRef = ClassRef.of(context, TypeDescriptors.descriptorToName(className));
            int staticReferenceCount = staticRefs.length;
            FieldRef[] staticFields = new FieldRef[staticReferenceCount];
            for (int i = 0; i < staticReferenceCount; i++) {
                staticFields[i] = FieldRef.create(context, classRef, zeroPadPrefixed(staticRefPrefix, i, staticReferenceCount));
            }
            int refCount = this.state.maxRefCounts.get(address);
            FieldRef[] objectStaticFields = new FieldRef[refCount];
            for (int i2 = 0; i2 < objectStaticFields.length; i2++) {
                objectStaticFields[i2] = FieldRef.create(context, classRef, zeroPadPrefixed(refPrefix, i2, refCount));
            }
            if (className.startsWith("[") && instanceSize != 0) {
                throw new UnsupportedOsException(instanceSize);
            }
            // Apart from the synthetic reference fields and the instance size, every field and
            // value array passed here is empty.
            this.objectStore.addClass(false, index, superClassIndex, classRef, 0, 0, instanceSize, staticFields, objectStaticFields, new int[refCount],
                    FieldRef.EMPTY, ArrayUtil.EMPTY_CHAR_ARRAY, ArrayUtil.EMPTY_INT_ARRAY, FieldRef.EMPTY, ArrayUtil.EMPTY_INT_ARRAY,
                    ArrayUtil.EMPTY_CHAR_ARRAY, ArrayUtil.EMPTY_INT_ARRAY, ArrayUtil.EMPTY_INT_ARRAY, this.refEntries);
            this.objectStore.setAddress(index, PhdMemPartLoader.this.longIds, address);
            for (int i3 = 0; i3 < staticRefs.length; i3++) {
                int staticRefIndex = this.indexLookup.indexOf(staticRefs[i3]);
                if (staticRefIndex != 0) {
                    this.objectStore.addRef(index, staticRefIndex, 5 + i3);
                    // The first static reference is the class loader
                    if (i3 == 0 && staticRefIndex != this.systemLoaderIndex) {
                        this.objectStore.addRef(index, staticRefIndex, 1);
                    }
                }
            }
            this.currentObjectIndex = 0;
            this.currentObjectAddress = 0L;
        }

        /**
         * Pads the number to the digit width of count - 1. Example: prefix ref_, number 7 and
         * count 12 give digitCount(11) = 2 against digitCount(7) = 1, so the result is ref_07.
         */
        @NotNull
        private String zeroPadPrefixed(@NotNull String prefix, int number, int count) {
            StringBuilder b = new StringBuilder();
            b.append(prefix);
            for (int zeroesToAdd = digitCount(count - 1) - digitCount(number); zeroesToAdd > 0; zeroesToAdd--) {
                b.append('0');
            }
            b.append(number);
            return b.toString();
        }

        /**
         * Returns 1 below 10, 2 below 100, and 3 for anything larger.
         */
        private int digitCount(int number) {
            return number < 10 ? 1 : number < 100 ? 2 : 3;
        }

        @Override
        public void visitEnd() {
            PhdMemPartLoader.log("Pass 2: dump ended:\n" + this.stats);
        }
    }

    /**
     * Identifies a class by name plus loader address; equals and hashCode use both, so it works as
     * a key in both class maps.
     */
    static final class ClassKey {
        @NotNull
        final String className;
        final long classLoaderAddress;

        public ClassKey(@NotNull String className, long classLoaderAddress) {
            this.className = className;
            this.classLoaderAddress = classLoaderAddress;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ClassKey)) {
                return false;
            }
            ClassKey key = (ClassKey) obj;
            return this.classLoaderAddress == key.classLoaderAddress && this.className.equals(key.className);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.className, this.classLoaderAddress);
        }
    }

    /**
     * The declaration order is the code mapping of the primitive array records: code 0 is BOOLEAN
     * and code 7 is LONG, so reordering the constants would change how dumps decode.
     */
    enum PrimitiveType {
        BOOLEAN,
        CHAR,
        FLOAT,
        DOUBLE,
        BYTE,
        SHORT,
        INT,
        LONG;

        /**
         * values() returns a new array on every call, so it is cached once for fromCode and the
         * check in Pass1Visitor.visitEnd.
         */
        static final PrimitiveType[] allTypes;

        static {
            allTypes = values();
        }

        @NotNull
        static PrimitiveType fromCode(int code) {
            return allTypes[code];
        }
    }
}
