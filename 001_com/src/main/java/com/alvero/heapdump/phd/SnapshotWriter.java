/*
 * Writes a profiling session's data to a new .snapshot file in the snapshots directory. The file
 * is a fixed-size header area followed by the tables. The constructor first builds the header with
 * a zero table length only to learn its size, and writes that many zero bytes. It then streams
 * every table after them through the chosen compression, rebuilds the header with the real length,
 * and writes it over the zeros at offset 0. This two-pass order depends on buildHeaderBytes giving
 * the same byte count for any length value, which the constructor checks.
 */
package com.alvero.heapdump.phd;

import com.alvero.graph.IndexedTable;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Empty;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.CounterTable;
import com.alvero.snapshot.MetaRecordList;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.SnapshotFiles;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.AppDirs;
import com.alvero.protocol.generated.AllocInfoRecordProto;
import com.alvero.protocol.generated.CallCountingRecordProto;
import com.alvero.protocol.generated.ClassAndMethodRecordProto;
import com.alvero.protocol.generated.CodePointRecordProto;
import com.alvero.protocol.generated.CompressionType;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CpuProfilingRecordProto;
import com.alvero.protocol.generated.DatabaseRecordProto;
import com.alvero.protocol.generated.DatabaseStreamProto;
import com.alvero.protocol.generated.DeadlockRecordProto;
import com.alvero.protocol.generated.EventStorageRecordProto;
import com.alvero.protocol.generated.EventTablesRecordProto;
import com.alvero.protocol.generated.ExceptionRecordProto;
import com.alvero.protocol.generated.FrameRecordProto;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.InstanceCountRecordProto;
import com.alvero.protocol.generated.MethodRecordProto;
import com.alvero.protocol.generated.MonitorRecordProto;
import com.alvero.protocol.generated.ObjectCountingRecordProto;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.protocol.generated.StringRecordProto;
import com.alvero.protocol.generated.TableProto;
import com.alvero.protocol.generated.ThreadFrameRecordProto;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadRecordProto;
import com.alvero.protocol.generated.YTagRecordProto;

import io.airlift.compress.zstd.ZstdOutputStream;

import lombok.SneakyThrows;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * All work happens in the private constructor, which createSnapshotFile calls once per file. The
 * fields carry the session data, header and compression type to the helper methods during that
 * single call.
 */
public final class SnapshotWriter {
    @NotNull
    private final ProfileData source;
    @NotNull
    private final SnapshotHeaderProto header;
    @NotNull
    private final CompressionType compression;

    @SneakyThrows
    private SnapshotWriter(@NotNull ProfilingSession session, @NotNull File output, @NotNull SnapshotHeaderProto displayedHeader, @NotNull CompressionType compression) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (output == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (displayedHeader == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (compression == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }

        // source must be set before any table is written, because writeTables reads it through
        // every table writer.
        source = session.getContext();
        header = displayedHeader;
        this.compression = compression;

        // write tables first so that the header can hold their size
        int headerAreaSize = buildHeaderBytes(0L).length;
        // The try block closes the file before its length is read and before it is reopened, so
        // all buffered table bytes are counted in output.length().
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
            // These zero bytes reserve room for the header; the tables start right after them.
            writePadding(out, headerAreaSize);

            // write snapshot tables
            writeTables(out);
        }

        // write header over the reserved area
        byte[] headerBytes = buildHeaderBytes(output.length() - headerAreaSize);
        // The header records output.length() minus the reserved size, which is the byte count from
        // the end of the header area to the end of the file. Its encoded size must equal the
        // reservation, or the overwrite would either cover table bytes or leave zero bytes in
        // front of them.
        Preconditions2.requireEqual(headerBytes.length, headerAreaSize);
        // Mode rw opens the file without truncating it and writes from offset 0, so only the
        // reserved area is replaced.
        try (RandomAccessFile raf = new RandomAccessFile(output, "rw")) {
            raf.write(headerBytes);
        }
    }

    /**
     * Entry point that always writes uncompressed tables; the directory checks and the cleanup on
     * failure happen in createSnapshotFile.
     */
    @NotNull
    public static File createSnapshot(@NotNull ProfilingSession session, @NotNull String appPrefix, @NotNull SnapshotHeaderProto header, int snapshotTimeout) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (appPrefix == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (header == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        File result = createSnapshotFile(session, appPrefix, header, CompressionType.UNCOMPRESSED, snapshotTimeout);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Checks that the snapshots directory exists, is a directory and is writable, throwing
     * SnapshotException for each failure. It then gets the target file from
     * SnapshotFiles.createUniqueFile using the prefix, app name and timeout, and writes the
     * snapshot into it.
     */
    @NotNull
    public static File createSnapshotFile(@NotNull ProfilingSession session, @NotNull String appPrefix, @NotNull SnapshotHeaderProto displayedHeader, @NotNull CompressionType compression, int snapshotTimeout) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (appPrefix == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (displayedHeader == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (compression == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        File dir = AppDirs.getSnapshotsDir();

        // ensureDirectory runs before the checks, so they judge the directory as it stands after
        // that call.
        FileUtils.ensureDirectory(dir);

        if (!dir.exists()) {
            throw new SnapshotException("Snapshot directory does not exist: " + dir.getAbsolutePath());
        }

        if (!dir.isDirectory()) {
            throw new SnapshotException("Path to snapshot directory does not represent a directory: " + dir.getAbsolutePath());
        }

        if (!FileUtils.isWritable(dir)) {
            throw new SnapshotException("User " + SystemProperties.USER_NAME + " has no write access to the directory " + dir.getAbsolutePath());
        }

        final File output = SnapshotFiles.createUniqueFile(appPrefix, dir, displayedHeader.getAppName(), snapshotTimeout, ".snapshot");
        String filename = FileUtils.getDisplayPath(output);
        // Any exception from the writer first deletes the partly written file quietly, then is
        // rethrown as SnapshotException naming the file's display path.
        try {
            new SnapshotWriter(session, output, displayedHeader, compression);
        } catch (Exception e) {
            FileUtils.deleteQuietly(output);
            throw new SnapshotException("Cannot capture snapshot " + filename, e);
        }
        if (output == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return output;
    }

    /**
     * Writes the snapshot description record in this order: tag byte 38, an int 0, and the int
     * byte length of the length-delimited YTag record carrying the header. The record itself
     * follows, then 16384 zero bytes, the same figure stored as the record's extended length. The
     * type, snapshot version, creator string and pointer size 4 are set on a builder started from
     * the given header, so its other fields pass through unchanged.
     */
    @SneakyThrows
    private void writeHeader(@NotNull DataOutputStream fileData) {
        if (fileData == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        SnapshotHeaderProto.Type snapshotType = SnapshotHeaderProto.Type.TYPE_JAVA;

        SnapshotHeaderProto.Builder snapshotHeaderBuilder = SnapshotHeaderProto.newBuilder(header)
                .setType(snapshotType)
                .setSnapshotVersion(95)
                .setCreatedByVersion("Sample Profiler 2026.3.171")
                .setSizeofPointer(4);

        int snapshotHeaderSize = 16384;
        ByteArrayOutputStream bufferedSnapshotDescription = new ByteArrayOutputStream();
        YTagRecordProto.newBuilder().setHeader(snapshotHeaderBuilder).setExtendedRecordLength(snapshotHeaderSize).build().writeDelimitedTo(bufferedSnapshotDescription);

        // The tag byte, zero int and length int follow the same pattern as the database record
        // written in buildHeaderBytes.
        fileData.writeByte(38);
        fileData.writeInt(0);
        fileData.writeInt(bufferedSnapshotDescription.size());
        fileData.write(bufferedSnapshotDescription.toByteArray());
        writePadding(fileData, snapshotHeaderSize);
    }

    /**
     * Writes the fixed prefix: the 18-byte key, a zero byte, the int 4 and the current time as a
     * long, 31 bytes in all. The timestamp differs between the two header builds but its width
     * does not, so the constructor's size check still holds.
     */
    @SneakyThrows
    private static void writeMagic(@NotNull DataOutputStream fileData) {
        if (fileData == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        byte[] magicKey = Strings.toBytes("EXAMPLE_FILE_60000");
        Preconditions2.requireEqual(magicKey.length, 18);

        fileData.write(magicKey);

        fileData.write('\0');

        fileData.writeInt(4);

        // Time stamp - current epoch time in milliseconds
        fileData.writeLong(System.currentTimeMillis());
    }

    /**
     * Assembles the whole header area in memory: the magic, the description record, and a database
     * record whose extended length is compressTableSize. The database slot is sized from the
     * encoding without a length plus 32 bytes, and padding fills whatever the encoded record
     * leaves. The area's total size therefore stays the same for any compressTableSize whose
     * encoding fits in that slot. For example, if the plain record encodes to 2 bytes, the slot is
     * 34 bytes, and a delimited record of 8 bytes gets 26 bytes of padding.
     */
    @SneakyThrows
    @NotNull
    private byte[] buildHeaderBytes(long compressTableSize) {
        // Magic number
        ByteArrayOutputStream fileData = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(fileData)) {
            writeMagic(data);

            // Write snapshot header
            writeHeader(data);

            // Write database record
            YTagRecordProto.Builder header = YTagRecordProto.newBuilder().setDatabase(DatabaseRecordProto.getDefaultInstance());
            int sizeAfterHeader = 32 + header.build().getSerializedSize();
            data.writeByte(38);
            data.writeInt(0);
            data.writeInt(sizeAfterHeader);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // writeDelimitedTo adds a varint length prefix, so out.size() counts the record plus
            // that prefix, and the padding subtracts both.
            header.setExtendedRecordLength(compressTableSize).build().writeDelimitedTo(out);
            data.write(out.toByteArray());
            writePadding(data, sizeAfterHeader - out.size());
        }
        byte[] result = fileData.toByteArray();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Writes the stream descriptor naming the compression, then every table through one
     * CodedOutputStream placed over the compression wrapper.
     */
    @SneakyThrows
    private void writeTables(@NotNull OutputStream out) {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        DatabaseStreamProto databaseStreamProto = DatabaseStreamProto.newBuilder().setCompressionType(compression).build();
        // The descriptor goes to the raw stream before any wrapping, so it stays uncompressed and
        // comes ahead of the compressed bytes.
        databaseStreamProto.writeDelimitedTo(out);

        try (OutputStream compressionWrapper = wrapCompression(out, databaseStreamProto.getCompressionType())) {
            // This CodedOutputStream keeps its own 8192-byte buffer and is not closed by the try.
            // The flush at the end is what moves its last bytes into the wrapper before the
            // wrapper closes.
            final CodedOutputStream result = CodedOutputStream.newInstance(compressionWrapper, 8192);

            // Writers run in list order, which fixes the order of the tables in the file.
            List<TableWriter> tableWriters = new ArrayList<TableWriter>();
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getDatabaseMetaTable(), TableProto.Builder::setDatabaseMeta, Empty.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getProfilingModeTable(), TableProto.Builder::setProfilingMode, Empty.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getPropertyTable(), TableProto.Builder::setProperty, Empty.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getStringTable(), TableProto.Builder::setString, StringRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getCounterDefinitionTable(), TableProto.Builder::setCounterDefinition, CounterDefinitionRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    // This single writer emits one table for each counter table the source holds,
                    // possibly none.
                    for (CounterTable counter : source.getCounterTables()) {
                        writeTable(result, typed(counter), TableProto.Builder::setCounter, CounterRecordProto.newBuilder());
                    }
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getMethodTable(), TableProto.Builder::setMethod, MethodRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getCallCountingTable(), TableProto.Builder::setCallCounting, CallCountingRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getClassAndMethodTable(), TableProto.Builder::setClassAndMethod, ClassAndMethodRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getObjectCountingTable(), TableProto.Builder::setObjectCounting, ObjectCountingRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getCodePointTable(), TableProto.Builder::setCodePoint, CodePointRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getFrameTable(), TableProto.Builder::setFrame, FrameRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getThreadTable(), TableProto.Builder::setThread, ThreadRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getDeadlockTable(), TableProto.Builder::setDeadlock, DeadlockRecordProto.newBuilder());
                }
            });
            // typed only recasts the raw table so that the generic writeTable overload accepts it.
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, typed(source.getThreadProfilingTable()), TableProto.Builder::setThreadProfiling, ThreadProfilingRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getThreadFrameTable(), TableProto.Builder::setThreadFrame, ThreadFrameRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getEventTablesTable(), TableProto.Builder::setEventTable, EventTablesRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getEventStorageTable(), TableProto.Builder::setEventRecord, EventStorageRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getCpuProfilingTable(), TableProto.Builder::setCpuProfiling, CpuProfilingRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getAllocInfoTable(), TableProto.Builder::setAllocInfo, AllocInfoRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getExceptionTable(), TableProto.Builder::setException, ExceptionRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getMonitorTable(), TableProto.Builder::setMonitor, MonitorRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getGenerationTable(), TableProto.Builder::setGeneration, GenerationRecordProto.newBuilder());
                }
            });
            tableWriters.add(new TableWriter() {
                public void run() {
                    writeTable(result, source.getInstanceCountTable(), TableProto.Builder::setInstanceCount, InstanceCountRecordProto.newBuilder());
                }
            });

            // Progress is reported after each writer with the index of the writer just finished.
            // With the 24 writers queued here, it runs from 0 of 24 to 23 of 24.
            AnalysisProgress taskProgress = AnalysisProgress.current();
            for (int i = 0; i < tableWriters.size(); i++) {
                tableWriters.get(i).run();
                taskProgress.setProgress(i, tableWriters.size());
            }
            // This -1 comes after the last table's own -1 end marker and ends the whole stream. As
            // an int32 varint it takes 10 bytes.
            result.writeInt32NoTag(-1); // 'EOF'
            result.flush();
        }
    }

    /**
     * Chooses the stream the tables pass through. UNCOMPRESSED uses the raw stream itself; DEFLATE
     * uses a raw deflate stream (nowrap, so no zlib header or checksum) at BEST_SPEED behind a
     * BufferedOutputStream; ZSTD uses a zstd stream. Any other value is rejected.
     */
    @SneakyThrows
    @NotNull
    private static OutputStream wrapCompression(@NotNull OutputStream out, @NotNull CompressionType compressionType) {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (compressionType == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        OutputStream result;
        switch (compressionType) {
            case UNCOMPRESSED:
                result = out;
                break;
            case DEFLATE:
                // 256 << 10 is a 262144-byte deflater buffer. The final false means flush does not
                // force a sync flush of pending compressed data.
                result = new BufferedOutputStream(new DeflaterOutputStream(out, new Deflater(Deflater.BEST_SPEED, true), 256 << 10, false));
                break;
            case ZSTD:
                result = new ZstdOutputStream(out);
                break;
            default:
                throw new IllegalArgumentException("Unsupported compression type: " + compressionType);
        }
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Writes one table. First comes a length-prefixed TableProto with only the meta set through
     * recordSetter. Then, for each record id whose buildRecord result is not null, it writes the
     * id followed by the length-prefixed record, and finally -1. The single recordBuilder is
     * cleared before each record, so no field carries over from the previous one.
     */
    private <T extends GeneratedMessage, RecordBuilder extends GeneratedMessage.Builder<RecordBuilder>> void writeTable(@NotNull CodedOutputStream out, @NotNull MetaRecordList<T, RecordBuilder> data, @NotNull BiConsumer<TableProto.Builder, T> recordSetter, @NotNull RecordBuilder recordBuilder) {

        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (recordSetter == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (recordBuilder == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        TableProto.Builder tableBuilder = TableProto.newBuilder();
        recordSetter.accept(tableBuilder, data.getMeta());
        writeMessage(out, tableBuilder.build());

        MetaRecordList.IntCursor it = data.intIterator();

        while (it.hasNext()) {
            int recordId = it.nextInt();
            recordBuilder.clear();
            Message message = data.buildRecord(recordId, recordBuilder);
            // A null record is skipped together with its id, so the ids written can have gaps.
            if (message != null) {
                writeIntRecord(out, recordId);
                writeMessage(out, message);
            }
        }

        // end of table
        writeIntRecord(out, -1);
    }

    /** The counter and thread-profiling tables extend MetaRecordList raw; their meta and record types are these. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MetaRecordList<com.alvero.protocol.generated.CounterTableProto, CounterRecordProto.Builder> typed(@NotNull CounterTable data) {
        // The cast itself checks only for MetaRecordList; the type arguments come from this
        // method's signature.
        return (MetaRecordList) data;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MetaRecordList<com.alvero.protocol.generated.ThreadProfilingTableProto, ThreadProfilingRecordProto.Builder> typed(@NotNull com.alvero.snapshot.ThreadProfilingTable data) {
        return (MetaRecordList) data;
    }

    /** The same for a table of the graph package (the property table), whose records are read by index. */
    private <T extends GeneratedMessage, RecordBuilder extends GeneratedMessage.Builder<RecordBuilder>> void writeTable(@NotNull CodedOutputStream out, @NotNull IndexedTable<T, RecordBuilder> data, @NotNull BiConsumer<TableProto.Builder, T> recordSetter, @NotNull RecordBuilder recordBuilder) {
        // This overload uses the same layout as the MetaRecordList one: the meta, then id and
        // message pairs taken from indexIterator for records whose toMessage is not null, then -1.
        TableProto.Builder tableBuilder = TableProto.newBuilder();
        recordSetter.accept(tableBuilder, data.getMeta());
        writeMessage(out, tableBuilder.build());

        IndexedTable.IndexIterator it = data.indexIterator();
        while (it.hasNext()) {
            int recordId = it.nextInt();
            recordBuilder.clear();
            Message message = data.toMessage(recordId, recordBuilder);
            if (message != null) {
                writeIntRecord(out, recordId);
                writeMessage(out, message);
            }
        }

        // end of table
        writeIntRecord(out, -1);
    }

    /**
     * Writes a varint size followed by the message bytes, the same framing as writeDelimitedTo but
     * into the shared CodedOutputStream.
     */
    @SneakyThrows
    private static void writeMessage(@NotNull CodedOutputStream out, @NotNull Message message) {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (message == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        out.writeUInt32NoTag(message.getSerializedSize());
        message.writeTo(out);
    }

    /**
     * Ids and end markers are written as int32 varints, so a -1 marker takes 10 bytes while an id
     * from 0 to 127 takes one.
     */
    @SneakyThrows
    private static void writeIntRecord(@NotNull CodedOutputStream out, int value) {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        out.writeInt32NoTag(value);
    }

    /**
     * Writes count zero bytes one at a time. A count of 0 writes nothing, and a negative count
     * fails the check.
     */
    @SneakyThrows
    private void writePadding(@NotNull OutputStream out, int count) {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Preconditions2.requireNonNegative(count);
        for (int i = 0; i < count; i++) {
            out.write('\0');
        }
    }

    /**
     * A single no-argument step that writeTables uses to queue and then run its table writes in
     * order.
     */
    public interface TableWriter {
        void run();
    }
}
