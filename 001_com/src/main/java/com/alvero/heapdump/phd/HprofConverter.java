/*
 * Converts a snapshot whose storage format is HPROF_ALVERO into standard HPROF; the constructor
 * runs the whole conversion. convertRecords streams the source through FileDataReader into the
 * output. It widens marked object ids to 8 bytes when the snapshot's pointer size is 8, and logs
 * the output position of each marked id as a long in a temporary file. Along the way it collects
 * Span entries for length fields whose final value is known only after the body is written, and
 * stores each dumped object's size in an array indexed by its id. Class dumps are kept as
 * ClassLayout entries so that instance dumps can be decoded using the field types of the class and
 * all its superclasses. The constructor then maps the output through MappedWriter, writes every
 * span, turns the sizes into offsets starting at 4096, and replaces each logged id with its
 * record's offset.
 */
package com.alvero.heapdump.phd;

import app.hash.IntList;
import app.hash.LongObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.cache.ConsumeAction;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.protocol.generated.YTagRecordProto;
import com.alvero.snapshot.LimitedInputStream;
import com.alvero.snapshot.ProtoStreams;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.allocation.TypeSignatures;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.AnalysisProgress;

import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Converts a AlveRo-flavoured HPROF snapshot into standard HPROF. The first pass copies records
 * and logs every position where an object reference was written. The second pass patches length
 * fields and rewrites those references in place, through a memory-mapped file.
 */
public final class HprofConverter {

    /**
     * Width of an id in the source, which writeHeader requires; also the width of each of the
     * three ints in the stack trace record written before the first segment.
     */
    private static final int SZ = 4;

    private final @NotNull File sourceFile;

    /**
     * Resolves the byte size of a non-reference field type, built from the header's pointer size.
     */
    private final @NotNull TypeSignatures idSizes;

    /**
     * Scratch buffer for copyBytes, which moves data in chunks of at most this length.
     */
    private final byte[] buffer = new byte[1024];

    /**
     * Content length of the source; both the record loop and the segment loop stop at this
     * position.
     */
    private final long fileLength;

    /**
     * ClassLayout per class id, filled by class dumps and read by instance dumps and by superclass
     * lookups.
     */
    private final @NotNull LongObjectMap<ClassLayout> deferredRecords = new LongObjectMap<>();

    private boolean deferredRegistered;

    /**
     * Set in convertRecords from the header; decides whether marked ids are written and patched as
     * 8-byte longs or 4-byte ints.
     */
    private boolean is64Bit;

    /**
     * The first pass reads the source once and writes dest plus the position log; the second pass
     * reopens dest read-write, so dest must be complete before it starts.
     */
    @SneakyThrows
    public HprofConverter(@NotNull File source, @NotNull File dest) {
        this.sourceFile = source;
        SnapshotInfo info = SnapshotInfo.open(sourceFile);
        // Only the HPROF_ALVERO format goes on; vanilla HPROF and PHD are rejected with a message,
        // and any other value fails.
        switch (info.storageFormat) {
            case HPROF_VANILLA:
                throw new SnapshotException("Nothing to do: this snapshot is already in the HPROF format");
            case PHD:
                throw new SnapshotException("Portable Heap Dump cannot be converted to HPROF");
            case HPROF_ALVERO:
                break;
            default:
                throw new UnexpectedValueException(info.storageFormat);
        }
        SnapshotHeaderProto header = info.header;
        this.idSizes = new TypeSignatures(header.getSizeofPointer());
        // This is the content length, not the file size, so the reading loop stops where the
        // content ends.
        this.fileLength = SnapshotAnnotations.getContentLength(source);

        AnalysisProgress progress = AnalysisProgress.current();
        // The first pass reports its progress inside the 0..40 part of the overall range; endRange
        // runs in the finally block even if conversion fails.
        progress.beginRange(0, 40);
        File offsetsFile = FileUtils.createTempFile("yjp_oid_positions_", ".data");
        // Index 0 is left unused because id 0 marks an empty reference; ids from 1 to the header's
        // oid count index this array directly.
        long[] offsets = new long[header.getOidCount() + 1];
        ArrayList<Span> usedIds = new ArrayList<>();
        long totalOid;
        try (
            FileDataReader reader = new FileDataReader(source);
            DataFileWriter writer = new DataFileWriter(dest);
            DataFileWriter oidWriter = new DataFileWriter(offsetsFile)
        ) {
            convertRecords(reader, writer, header, usedIds, oidWriter, offsets);
            // Each logged position is one 8-byte long, so the entry count is the byte count
            // divided by 8.
            totalOid = oidWriter.getBytesWritten() / 8;
        } finally {
            progress.endRange();
        }

        try (
            RandomAccessFile file = new RandomAccessFile(dest, "rw");
        ) {
            FileChannel channel = file.getChannel();

            MappedWriter mappedWriter = new MappedWriter(channel);

            // Writes each record length or the id-size field whose final value was only known
            // after its body had been written.
            for (Span sp : usedIds) {
                mappedWriter.seek(sp.position);
                mappedWriter.putInt(sp.size);
            }

            // turn record sizes into record offsets
            long offset = 4096L;
            // For example, sizes {_, 40, 24} become offsets {_, 4096, 4136}, and the running
            // offset ends at 4160.
            for (int recordId = 1; recordId < offsets.length; recordId++) {
                long recordSize = offsets[recordId];
                offsets[recordId] = offset;
                // An id with no size recorded still gets an 8-byte slot, so later offsets keep
                // advancing and stay unique.
                if (recordSize <= 0) {
                    Logger2.warn("bad size " + recordSize + " at " + recordId);
                    recordSize = 8;
                }
                offset += recordSize;
            }

            long[] offsetsCopy = offsets;
            try (
                DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(offsetsFile)))
            ) {
                // Each logged position holds an id as written in the first pass; it is read back
                // from the output and replaced in place.
                for (long i = 0; i < totalOid; i++) {
                    long oidPos = stream.readLong();
                    mappedWriter.seek(oidPos);
                    // The width read here must match the width copyIdWithMark wrote, which is why
                    // is64Bit decides both.
                    int recordId = (int)(is64Bit ? mappedWriter.getLong() : mappedWriter.getInt());
                    // Id 0 is left as written, so empty references stay 0 instead of pointing at
                    // offset 4096.
                    if (recordId == 0) {
                        continue;
                    }
                    mappedWriter.seek(oidPos);
                    long recordPos = offsetsCopy[recordId];
                    if (is64Bit) {
                        mappedWriter.putLong(recordPos);
                    } else {
                        mappedWriter.putInt((int)recordPos);
                    }
                }
            }
        }
        FileUtils.deleteFile(offsetsFile);
    }

    /**
     * Fills spanList with length fields to write later, offsets with per-id sizes, and
     * offsetWriter with the output position of every marked id. Source records are read as tag
     * byte, 4-byte time and 4-byte unsigned length.
     */
    @SneakyThrows
    private void convertRecords(
        @NotNull FileDataReader reader,
        @NotNull DataFileWriter writer,
        @NotNull SnapshotHeaderProto header,
        @NotNull ArrayList<Span> spanList,
        @NotNull DataFileWriter offsetWriter,
        @NotNull long[] offsets
    ) {
        AnalysisProgress progress = AnalysisProgress.current();
        // The returned position is the id-size field: the fixed label written to the output has
        // the same 18-byte length as the one read, so the position is the same in both files.
        long idPosition = writeHeader(reader, writer);
        is64Bit = header.getSizeofPointer() == 8;
        // For 8-byte pointers that field is later overwritten with 8, while writeHeader itself
        // copies the source value 4.
        if (is64Bit) {
            spanList.add(new Span(idPosition, 8));
        }

        HeapFormatSupport formatSupport = new HeapFormatSupport() {};
        // Guards the extra stack trace record so that it is emitted only once, before the first
        // tag-28 record.
        boolean utfStringsWritten = false;
        while (reader.getFreeMemory() < fileLength) {
            progress.update(reader.getFreeMemory(), fileLength);
            int tag = reader.readByte();
            int time = reader.readInt();
            // Read as unsigned so that lengths above 2^31 stay positive; for example, a raw -1
            // becomes 4294967295.
            long length = unsigned(reader.readInt());
            // Tag-37 records are dropped from the output; a length of 0xFFFFFFFF is refused with a
            // message about the 4 GB limit.
            if (tag == 37) {
                if (length == 4294967295L) {
                    throw new SnapshotException("Snapshot cannot be converted to HPROF: record exceeds 4 GB.");
                }
                reader.skipBytes(length);
                continue;
            }
            // Tag-38 records are dropped: a delimited protobuf is parsed within the record length,
            // then the extended record length it states is skipped.
            if (tag == 38) {
                YTagRecordProto tagRecord;
                try (
                    LimitedInputStream limited = new LimitedInputStream(reader, length)
                ) {
                    tagRecord = ProtoStreams.parseDelimited(YTagRecordProto.parser(), limited);
                }
                reader.skipBytes(tagRecord.getExtendedRecordLength());
                continue;
            }
            if (tag == 28 && !utfStringsWritten) {
                // empty stack trace record in front of the first heap dump segment
                writer.writeByte(5);
                writer.writeInt(time);
                writer.writeInt(3 * SZ);
                writer.writeInt(0);
                writer.writeInt(0);
                writer.writeInt(0);
                utfStringsWritten = true;
            }
            writer.writeByte(tag);
            writer.writeInt(time);
            // Output position of the length field; records whose size may change register a Span
            // so this value can be corrected later.
            long idLengthOffset = writer.getBytesWritten();
            writer.writeInt((int)length);
            // Only the leading id is marked and possibly widened, so the span records the body
            // length actually written; in 64-bit mode this is 4 bytes more than the source length.
            if (tag == 1) {
                long idPos = writer.getBytesWritten();
                copyIdWithMark(reader, writer, offsetWriter);
                copyBytes(reader, writer, length - SZ);
                long pos = writer.getBytesWritten() - idPos;
                spanList.add(new Span(idLengthOffset, (int)pos));
            } else if (tag == 2) {
                long sizeOffset = writer.getBytesWritten();
                copyId(reader, writer);
                copyIdWithMark(reader, writer, offsetWriter);
                copyId(reader, writer);
                copyIdWithMark(reader, writer, offsetWriter);

                long pos = writer.getBytesWritten() - sizeOffset;
                spanList.add(new Span(idLengthOffset, (int)pos));
            } else if (tag != 28) {
                copyBytes(reader, writer, length);
            } else {
                // Sub-records are read until the clamped end of the segment; the span written
                // afterwards covers everything emitted since the length field.
                long segmentEnd = writer.getBytesWritten();
                long recordEnd = endOf(reader, length);
                while (reader.getFreeMemory() < recordEnd) {
                    progress.update(reader.getFreeMemory(), fileLength);
                    int subTag = reader.readByte();

                    // Sub-tag 255 keeps its tag and a marked id; the 20 bytes that follow in the
                    // source are read and dropped.
                    if (subTag == 255) {
                        writer.writeByte(subTag);
                        copyIdWithMark(reader, writer, offsetWriter);
                        reader.readInt();
                        reader.readInt();
                        skipId(reader);
                        reader.readInt();
                        reader.readInt();
                        continue;
                    }
                    writer.writeByte(subTag);
                    switch (subTag) {
                        // For class dumps, only the field types are kept in a ClassLayout; the
                        // 4-byte value after each instance field type is not copied.
                        case 32:
                            formatSupport.readHeader(reader, false);
                            int classId = copyIdWithMark(reader, writer, offsetWriter);
                            // The size is taken from formatSupport after readHeader and is later
                            // turned into this id's offset.
                            offsets[classId] = formatSupport.totalSize;
                            copyId(reader, writer);
                            int superId = copyIdWithMark(reader, writer, offsetWriter);
                            copyIdWithMark(reader, writer, offsetWriter);
                            copyIdWithMark(reader, writer, offsetWriter);
                            copyIdWithMark(reader, writer, offsetWriter);
                            copyIdWithMark(reader, writer, offsetWriter);
                            copyIdWithMark(reader, writer, offsetWriter);
                            copyIdWithMark(reader, writer, offsetWriter);
                            copyId(reader, writer);

                            // The constant count and each constant index are 2-byte values, read
                            // and written as shorts by copyInt.
                            int constsCount = copyInt(reader, writer);
                            for (int i = 0; i < constsCount; i++) {
                                copyInt(reader, writer);
                                int type = copyByte(reader, writer);
                                copyValue(reader, writer, offsetWriter, type);
                            }
                            int staticCount = copyInt(reader, writer);
                            for (int i = 0; i < staticCount; i++) {
                                copyIdWithMark(reader, writer, offsetWriter);
                                int type = copyByte(reader, writer);
                                copyValue(reader, writer, offsetWriter, type);
                            }
                            int attrsCount = copyInt(reader, writer);
                            IntList ownFields = new IntList();
                            for (int i = 0; i < attrsCount; i++) {
                                copyIdWithMark(reader, writer, offsetWriter);
                                ownFields.add(copyByte(reader, writer));
                                reader.readInt();
                            }
                            deferredRecords.put(classId, new ClassLayout(superId, ownFields));
                            break;
                        // Instance dumps are decoded with the layout of their class, so that
                        // class's dump must come earlier in the stream.
                        case 33:
                            // On the first instance dump or array dump, all layouts recorded so
                            // far are resolved.
                            resolveDeferred();

                            formatSupport.readHeader(reader, false);
                            int instanceId = copyIdWithMark(reader, writer, offsetWriter);
                            offsets[instanceId] = formatSupport.totalSize;

                            copyId(reader, writer);
                            int classId2 = copyIdWithMark(reader, writer, offsetWriter);

                            // Fails if no class dump was seen for this class id.
                            ClassLayout layout2 = Preconditions2.requireNonNull(deferredRecords.get(classId2));
                            layout2.resolve();
                            // When the source size is 0 but the layout expects fields, the output
                            // gets size 0 and no values are read. Otherwise the layout's size is
                            // written, whatever the source stated.
                            if (!(reader.readInt() != 0 || layout2.instanceSize == 0)) {
                                writer.writeInt(0);
                                break;
                            }

                            // The layout size counts references at the output width, so it matches
                            // the bytes written below.
                            writer.writeInt(layout2.instanceSize);
                            int fCount = layout2.fieldTypes.size();
                            // Types are used from last to first. For a superclass with [int] and
                            // own fields [long, ref], values are read as ref, long, int.
                            for (int i = 0; i < fCount; i++) {
                                copyValue(reader, writer, offsetWriter, layout2.fieldTypes.get(fCount - i - 1));
                            }
                            break;

                        case 34:
                            resolveDeferred();

                            formatSupport.readHeader(reader, true);
                            int instance2Id = copyIdWithMark(reader, writer, offsetWriter);
                            offsets[instance2Id] = formatSupport.totalSize;

                            copyId(reader, writer);
                            // The element count is copied unchanged as a 4-byte value and then
                            // drives the loop of marked element ids.
                            int count = copyId(reader, writer);
                            copyIdWithMark(reader, writer, offsetWriter);
                            for (int i = 0; i < count; i++) {
                                copyIdWithMark(reader, writer, offsetWriter);
                            }
                            break;
                        case 35:
                            resolveDeferred();

                            formatSupport.readHeader(reader, true);
                            int primArrayId = copyIdWithMark(reader, writer, offsetWriter);
                            offsets[primArrayId] = formatSupport.totalSize;

                            copyId(reader, writer);
                            int length2 = copyId(reader, writer);
                            int type = copyByte(reader, writer);
                            // Array element types must be primitive; a reference type (2) fails in
                            // idSize.
                            int elemSize = idSize(type);
                            // Multiplying as long keeps byte counts of large arrays from
                            // overflowing int.
                            copyBytes(reader, writer, elemSize * (long)length2);
                            break;
                        default:
                            throw new IOException("Unexpected subTag: " + subTag);
                    }
                }
                // The segment length is taken from the output, since widened ids and dropped bytes
                // change the size.
                long segmentLength = writer.getBytesWritten() - segmentEnd;
                spanList.add(new Span(idLengthOffset, (int)segmentLength));
            }
        }
    }

    /**
     * Type 2 is a reference and is marked so it can be rewritten; any other type is copied at its
     * primitive size.
     */
    private void copyValue(
        @NotNull FileDataReader reader,
        @NotNull DataFileWriter writer,
        @NotNull DataFileWriter offsetWriter,
        int elemType
    ) {
        if (elemType == 2) {
            copyIdWithMark(reader, writer, offsetWriter);
        } else {
            copyBytes(reader, writer, idSize(elemType));
        }
    }

    /**
     * Clamps the segment end to the content length, so a segment that states more bytes than
     * remain stops at the end of the content.
     */
    private long endOf(FileDataReader reader, long segmentLength) {
        long segmentEnd = reader.getFreeMemory() + segmentLength;
        if (segmentEnd > fileLength) {
            segmentEnd = fileLength;
        }
        return segmentEnd;
    }

    private static long unsigned(int v) {
        return v & 0xFFFFFFFFL;
    }

    /**
     * Source ids are 4 bytes, so skipping one consumes a single int.
     */
    private void skipId(FileDataReader reader) {
        reader.readInt();
    }

    /**
     * Rejects references because they must go through copyIdWithMark for logging and widening.
     */
    private int idSize(int type) {
        Preconditions2.requireFalse(type == 2);
        return idSizes.getSizeById(sourceFile, type);
    }

    /**
     * Logs the output position before writing, so the log points at the start of the id; the
     * returned source id lets callers index offsets or deferredRecords.
     */
    private int copyIdWithMark(
        @NotNull FileDataReader reader,
        @NotNull DataFileWriter writer,
        @NotNull DataFileWriter offsetWriter
    ) {
        int id = reader.readInt();
        offsetWriter.writeLong(writer.getBytesWritten());
        if (is64Bit) {
            writer.writeLong(id);
        } else {
            writer.writeInt(id);
        }
        return id;
    }

    private int copyByte(@NotNull FileDataReader reader, @NotNull DataFileWriter writer) {
        int v = reader.readByte();
        writer.writeByte(v);
        return v;
    }

    /**
     * Copies a 2-byte value, despite the method's name, and returns it sign-extended.
     */
    private int copyInt(@NotNull FileDataReader reader, @NotNull DataFileWriter writer) {
        int v = reader.readShort();
        writer.writeShort(v);
        return v;
    }

    /**
     * Copies a 4-byte value without widening or logging, even in 64-bit mode.
     */
    private int copyId(@NotNull FileDataReader reader, @NotNull DataFileWriter writer) {
        int v = reader.readInt();
        writer.writeInt(v);
        return v;
    }

    /**
     * Reads up to buffer.length bytes into buffer through reader.writeBytes, writes them out, and
     * repeats until n bytes are moved; n of 0 copies nothing.
     */
    private void copyBytes(@NotNull FileDataReader reader, @NotNull DataFileWriter writer, long n) {
        for (long remaining = n; remaining > 0; ) {
            int b = Utils.minLongInt(remaining, buffer.length);
            reader.writeBytes(buffer, b);
            writer.writeBytes(buffer, b);
            remaining -= b;
        }
    }

    /**
     * The source label is read and discarded, and a fixed standard label is written in its place.
     * The return value is the position of the id-size field.
     */
    @SneakyThrows
    private long writeHeader(@NotNull FileDataReader reader, @NotNull DataFileWriter writer) {
        byte[] label = new byte[18];
        reader.writeBytes(label, label.length);
        writer.write(Strings.toBytes("JAVA PROFILE 1.0.2"));

        copyBytes(reader, writer, 1);

        long pos = reader.getFreeMemory();
        int sz = reader.readInt();
        // Any id size other than 4 is refused, since all the copy helpers read ids as 4 bytes.
        if (sz != SZ) {
            throw new IOException("unexpected ID size " + sz);
        }
        writer.writeInt(sz);

        // The two 4-byte values after the id size are copied unchanged.
        copyId(reader, writer);
        copyId(reader, writer);
        return pos;
    }

    /**
     * A 4-byte field at an output position and the value the second pass writes there.
     */
    private static final class Span {

        final long position;

        final int size;

        private Span(long position, int size) {
            this.position = position;
            this.size = size;
        }
    }

    /**
     * Field layout of one class dump, resolved lazily into the full list of instance field types,
     * inherited first.
     */
    private final class ClassLayout {

        final IntList fieldTypes = new IntList();

        final long superId;

        private final IntList ownFields;

        private boolean resolved;

        /**
         * Total bytes of one instance, summed from fieldTypes after resolve; references count 8 or
         * 4 bytes depending on is64Bit.
         */
        private int instanceSize;

        public ClassLayout(int superId, @NotNull IntList ownFields) {
            this.superId = superId;
            this.ownFields = ownFields;
        }

        /**
         * Idempotent, so calling it from both resolveDeferred and the instance dump case does not
         * double instanceSize.
         */
        public void resolve() {
            if (resolved) {
                return;
            }
            // Setting the flag before the parent is visited makes a superclass chain that loops
            // back end here instead of recursing forever.
            resolved = true;
            if (superId != 0) {
                // Superclass id 0 means there is no parent; any other id must have a recorded
                // layout, or the lookup fails.
                ClassLayout parent = Preconditions2.requireNonNull(deferredRecords.get(superId));
                parent.resolve();
                fieldTypes.addAll(parent.fieldTypes);
            }
            fieldTypes.appendAll(ownFields);
            for (int i = 0; i < fieldTypes.size(); i++) {
                instanceSize += idSize(fieldTypes.getQuick(i));
            }
        }

        /**
         * Unlike the outer idSize, this accepts type 2 and sizes it at the output reference width.
         */
        private int idSize(int type) {
            if (type == 2) {
                return is64Bit ? 8 : 4;
            }
            return idSizes.getSizeById(sourceFile, type);
        }
    }

    /**
     * Runs once, when the first instance or array appears. Classes declared after that point are
     * resolved when their first instance appears.
     */
    private void resolveDeferred() {
        if (deferredRegistered) {
            return;
        }
        deferredRegistered = true;
        // Resolves every layout recorded so far, each with its superclasses; classes recorded
        // later are resolved when first used by an instance dump.
        deferredRecords.forEachValue(new ConsumeAction<ClassLayout>() {

            @Override
            protected void accept(@NotNull ClassLayout classLayout) {
                classLayout.resolve();
            }

        });
    }

    /**
     * Writes and reads big-endian values at any position by mapping read-write windows of at most
     * MAP_SIZE bytes of the file.
     */
    static class MappedWriter {

        static final int MAP_SIZE = 10 * 1024 * 1024;

        long windowStart;

        long windowSize;

        MappedByteBuffer buffer;

        private final FileChannel channel;

        private final long fileSize;

        @SneakyThrows
        public MappedWriter(FileChannel channel) {
            this.channel = channel;
            this.windowStart = 0;
            // The size is read once, so the file must not grow while this writer is in use.
            this.fileSize = channel.size();
        }

        @SneakyThrows
        public void seek(long position) {
            // A new window is mapped when the position lies before the window or less than 8 bytes
            // before its end, so a long always fits after a seek.
            if (buffer == null || position < windowStart || position > windowStart + windowSize - 8) {
                // The start is rounded down to a multiple of 8; for example, seek(1003) maps from
                // 1000 and positions the buffer at 3.
                this.windowStart = position & ~7;
                // Near the end of the file the window shrinks to the bytes that remain.
                this.windowSize = Math.min(MAP_SIZE, fileSize - windowStart);
                buffer = channel.map(FileChannel.MapMode.READ_WRITE, windowStart, windowSize);
                buffer.order(ByteOrder.BIG_ENDIAN);
            }
            // The offset fits in an int because the window is at most MAP_SIZE bytes.
            buffer.position((int)(position - windowStart));
        }

        public void putInt(int v) {
            buffer.putInt(v);
        }

        public int getInt() {
            return buffer.getInt();
        }

        public void putLong(long v) {
            buffer.putLong(v);
        }

        public long getLong() {
            return buffer.getLong();
        }

    }
}
