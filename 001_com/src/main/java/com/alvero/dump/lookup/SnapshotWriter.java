/*
 * Writes the in-memory profiling state to a snapshot file made of a fixed-size leading block
 * followed by a stream of tables. All writing happens in the private constructor, which
 * captureCompressed calls after choosing and checking the target file; on failure the partial file
 * is deleted. The leading block is first reserved as zeros and the tables are streamed after it,
 * optionally compressed. The block is then rebuilt with the now-known table length and written
 * over the zeros. That rewrite relies on buildPlaceholder returning the same number of bytes for
 * any offset.
 */
package com.alvero.dump.lookup;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Empty;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.graph.CounterTable;
import com.alvero.graph.IndexedTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotData;
import com.alvero.ui.Directories;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotFiles;
import com.alvero.support.StringUtils;
import com.alvero.util2.Checks;
import com.alvero.support.SystemProperties;
import com.alvero.protocol.generated.AllocInfoRecordProto;
import com.alvero.protocol.generated.AllocObjectCountRecordProto;
import com.alvero.protocol.generated.AllocPointRecordProto;
import com.alvero.protocol.generated.CallCountRecordProto;
import com.alvero.protocol.generated.CodePointRecordProto;
import com.alvero.protocol.generated.CompressionType;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CpuProfilingRecordProto;
import com.alvero.protocol.generated.DatabaseRecordProto;
import com.alvero.protocol.generated.DatabaseStreamProto;
import com.alvero.protocol.generated.EventStorageRecordProto;
import com.alvero.protocol.generated.EventTablesRecordProto;
import com.alvero.protocol.generated.ExceptionRecordProto;
import com.alvero.protocol.generated.FrameRecordProto;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.InstanceCountRecordProto;
import com.alvero.protocol.generated.MethodRecordProto;
import com.alvero.protocol.generated.MonitorRecordProto;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.protocol.generated.SnapshotRecordProto;
import com.alvero.protocol.generated.StringRecordProto;
import com.alvero.protocol.generated.TableProto;
import com.alvero.protocol.generated.ThreadFrameRecordProto;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadRecordProto;
import com.alvero.protocol.generated.YTagRecordProto;

import io.airlift.compress.zstd.ZstdOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.jetbrains.annotations.NotNull;

public final class SnapshotWriter {
    /**
     * Source of every table that writeTables emits, taken from the context once at construction.
     */
    @NotNull
    private final SnapshotData snapshotSource;
    /**
     * writeHeader sets its fixed fields on a builder copy, so this header itself is not changed.
     */
    @NotNull
    private final SnapshotHeaderProto header;
    /**
     * Chooses the stream wrapper and is also recorded uncompressed at the start of the table
     * stream.
     */
    @NotNull
    private final CompressionType compression;

    /**
     * Performs the entire write; captureCompressed discards the instance afterwards. File errors
     * escape undeclared through sneakyThrow.
     */
    private SnapshotWriter(@NotNull ProfilingContext agentState, @NotNull File file, @NotNull SnapshotHeaderProto header, @NotNull CompressionType compression) {
        try {
            if (agentState == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (file == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            if (header == null) {
                throw new IllegalArgumentException("Parameter 3 must not be null");
            }
            if (compression == null) {
                throw new IllegalArgumentException("Parameter 4 must not be null");
            }
            this.snapshotSource = agentState.getState();
            this.header = header;
            this.compression = compression;
            // The leading block is reserved first and rewritten once the length of the data is known.
            int expectedSize = buildPlaceholder(0L).length;
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                writePadding(out, expectedSize);
                writeTables(out);
            }
            // The stored offset is the number of bytes written after the reserved block. For
            // example, a 100,000-byte file with a 16,500-byte block stores 83,500.
            byte[] placeholder = buildPlaceholder(file.length() - expectedSize);
            // A block of another length would overwrite table bytes or leave stray zeros, so the
            // length is checked before writing.
            if (placeholder.length != expectedSize) {
                Checks.fail();
            }
            // Mode rw opens the existing file without truncating it, and writing starts at
            // position 0, so only the reserved zeros are replaced.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.write(placeholder);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Captures without compression; captureCompressed does the directory checks and the cleanup.
     */
    @NotNull
    public static File capture(@NotNull ProfilingContext agentState, @NotNull String appName, @NotNull SnapshotHeaderProto header, int maxSnapshots) {
        if (agentState == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (appName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (header == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        File file = captureCompressed(agentState, appName, header, CompressionType.UNCOMPRESSED, maxSnapshots);
        File file2 = file;
        if (file2 == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return file2;
    }

    @NotNull
    public static File captureCompressed(@NotNull ProfilingContext agentState, @NotNull String appName, @NotNull SnapshotHeaderProto header, @NotNull CompressionType compression, int maxSnapshots) {
        if (agentState == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (appName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (header == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (compression == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        // The directory is created if needed and then checked again, so a failure is reported as a
        // missing directory or missing write access rather than as a later write error.
        File dir = Directories.getSnapshotDirectory();
        FileUtils.ensureDirectory(dir);
        if (!dir.exists()) {
            throw new FileAccessException("Snapshot directory does not exist: " + dir.getAbsolutePath());
        }
        if (!dir.isDirectory()) {
            throw new FileAccessException("Path to snapshot directory does not represent a directory: " + dir.getAbsolutePath());
        }
        if (!FileUtils.isWritable(dir)) {
            throw new FileAccessException("User " + SystemProperties.USER_NAME + " has no write access to the directory " + dir.getAbsolutePath());
        }
        File snapshotFile = SnapshotFiles.newSnapshotFile(appName, dir, header.getAppName(), maxSnapshots, ".snapshot");
        String fullSnapshotName = FileUtils.getFullPath(snapshotFile);
        // Any Exception from writing deletes the partial file and is rethrown wrapped, with the
        // file's full path in the message.
        try {
            new SnapshotWriter(agentState, snapshotFile, header, compression);
        } catch (Exception e) {
            FileUtils.delete(snapshotFile);
            throw new FileAccessException("Cannot capture snapshot " + fullSnapshotName, e);
        }
        File file = snapshotFile;
        if (file == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return file;
    }

    /**
     * Writes the header tag: byte 38, int 0, and the int length of a delimited tag record. Then
     * come the record bytes, carrying a copy of the header with fixed type, version and
     * pointer-size fields, and then 16384 zero bytes. The extended record length stored in the
     * record equals that trailing run of zeros.
     */
    private void writeHeader(@NotNull DataOutputStream out) {
        try {
            if (out == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            SnapshotHeaderProto.Type type = SnapshotHeaderProto.Type.TYPE_JAVA;
            SnapshotHeaderProto.Builder newHeader = SnapshotHeaderProto.newBuilder(header)
                    .setType(type)
                    .setSnapshotVersion(95)
                    .setCreatedByVersion("Acme Analyzer 2024.9-b159")
                    .setSizeofPointer(4);
            int extendedRecordsFooterSize = 16384;
            ByteArrayOutputStream footerDataOut = new ByteArrayOutputStream();
            YTagRecordProto.newBuilder()
                    .setHeader(newHeader)
                    .setExtendedRecordLength(extendedRecordsFooterSize)
                    .build()
                    .writeDelimitedTo(footerDataOut);
            out.writeByte(38);
            out.writeInt(0);
            out.writeInt(footerDataOut.size());
            out.write(footerDataOut.toByteArray());
            writePadding(out, 16384);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes 17 magic bytes, one zero byte, int 4 and the current time in ms. That is 30 bytes in
     * total, big-endian through DataOutputStream.
     */
    private static void writeMagic(@NotNull DataOutputStream out) {
        try {
            if (out == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            byte[] magic = StringUtils.toBytes("ALVERO_FILE_60000");
            if (magic.length != 17) {
                Checks.fail();
            }
            out.write(magic);
            out.write(0);
            out.writeInt(4);
            // Only this value changes between builds, and it always takes 8 bytes, so repeated
            // placeholders keep the same length.
            out.writeLong(System.currentTimeMillis());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds the whole leading block: magic, the header tag, then a database tag whose extended
     * record length carries the given offset.
     */
    @NotNull
    private byte[] buildPlaceholder(long extendedRecordsFooterOffset) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(buffer)) {
                writeMagic(out);
                writeHeader(out);
                YTagRecordProto.Builder database = YTagRecordProto.newBuilder().setDatabase(DatabaseRecordProto.getDefaultInstance());
                // The size comes from the record with no offset set, so it does not depend on the
                // argument. The 32 extra bytes give the offset and its length prefix room to grow
                // inside a slot of fixed size.
                int footerRecordSize = database.build().getSerializedSize();
                int extendedRecordsFooterSize = 32 + footerRecordSize;
                // Same tag prefix as the header, but it stores the fixed slot size rather than the
                // record's own size.
                out.writeByte(38);
                out.writeInt(0);
                out.writeInt(extendedRecordsFooterSize);
                ByteArrayOutputStream footerDataOut = new ByteArrayOutputStream();
                database.setExtendedRecordLength(extendedRecordsFooterOffset)
                        .build()
                        .writeDelimitedTo(footerDataOut);
                out.write(footerDataOut.toByteArray());
                // Padding fills the slot whatever the record needs. If the record with its prefix
                // takes 3 bytes in a 34-byte slot, 31 zeros follow; an offset that adds 4 bytes of
                // varint leaves 27.
                writePadding(out, extendedRecordsFooterSize - footerDataOut.size());
            }
            byte[] bArr = buffer.toByteArray();
            if (bArr == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return bArr;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void writeTables(@NotNull OutputStream out) {
        try {
            if (out == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // This record is written ahead of the compression wrapper, so it is never compressed.
            DatabaseStreamProto.newBuilder()
                    .setCompressionType(compression)
                    .build()
                    .writeDelimitedTo(out);
            try (OutputStream wrappedOutputStream = wrapCompression(out, compression)) {
                // CodedOutputStream keeps its own 8192-byte buffer, so it must be flushed before
                // the wrapper is closed or its last bytes never reach the file.
                CodedOutputStream outputStream = CodedOutputStream.newInstance(wrappedOutputStream, 8192);
                // Steps run in list order, which fixes the order of tables in the file. Each step
                // writes a table header, its records and a -1 end marker.
                ArrayList<WriteStep> tasks = new ArrayList<>();
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getDatabaseMetaTable(), TableProto.Builder::setDatabaseMeta, Empty.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getProfilingModeTable(), TableProto.Builder::setProfilingMode, Empty.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getPropertyTable(), TableProto.Builder::setProperty, Empty.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getSnapshotTable(), TableProto.Builder::setSnapshot, SnapshotRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getStringTable(), TableProto.Builder::setString, StringRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getCounterDefinitionTable(), TableProto.Builder::setCounterDefinition, CounterDefinitionRecordProto.newBuilder()));
                // Each counter table is written as a separate table with the same setter, so this
                // step can emit zero or more tables.
                tasks.add((WriteStep) () -> {
                    for (CounterTable c : snapshotSource.getThreadList()) {
                        writeTable(outputStream, c, TableProto.Builder::setCounter, CounterRecordProto.newBuilder());
                    }
                });
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getClassTable(), TableProto.Builder::setMethod, MethodRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getHeapTable(), TableProto.Builder::setCallCount, CallCountRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getCodePointTable(), TableProto.Builder::setCodePoint, CodePointRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getReferenceTable(), TableProto.Builder::setFrame, FrameRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getThreadRecordTable(), TableProto.Builder::setThread, ThreadRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getThreadProfilingTable(), TableProto.Builder::setThreadProfiling, ThreadProfilingRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getThreadFrameTable(), TableProto.Builder::setThreadFrame, ThreadFrameRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getEventTablesTable(), TableProto.Builder::setEventTable, EventTablesRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getTimelineTable(), TableProto.Builder::setEventRecord, EventStorageRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getCpuProfilingTable(), TableProto.Builder::setCpuProfiling, CpuProfilingRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getAllocInfoTable(), TableProto.Builder::setAllocInfo, AllocInfoRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getAllocPointTable(), TableProto.Builder::setAllocPoint, AllocPointRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getAllocObjectCountTable(), TableProto.Builder::setAllocObjectCount, AllocObjectCountRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getDuplicateTable(), TableProto.Builder::setException, ExceptionRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getMonitorTable(), TableProto.Builder::setMonitor, MonitorRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getGenerationTable(), TableProto.Builder::setGeneration, GenerationRecordProto.newBuilder()));
                tasks.add((WriteStep) () -> writeTable(outputStream, snapshotSource.getThreadTable(), TableProto.Builder::setInstanceCount, InstanceCountRecordProto.newBuilder()));
                // Progress is reported after each step as the zero-based step index over the step
                // count, so after the first of the 24 steps it reports 0 of 24.
                ProgressModel progressModel = ProgressModel.getCurrent();
                for (int i = 0; i < tasks.size(); i++) {
                    tasks.get(i).run();
                    progressModel.setProgress(i, tasks.size());
                }
                // end-of-tables marker
                outputStream.writeInt32NoTag(-1);
                // The flush moves the buffered bytes into the wrapper before try-with-resources
                // closes it. For DEFLATE and ZSTD, closing also finishes the compressed data.
                outputStream.flush();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * UNCOMPRESSED returns the given stream itself, so closing the result closes that stream too.
     */
    @NotNull
    private static OutputStream wrapCompression(@NotNull OutputStream out, @NotNull CompressionType compression) {
        try {
            if (out == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (compression == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            OutputStream mo;
            switch (compression) {
                case UNCOMPRESSED:
                    mo = out;
                    break;
                case DEFLATE:
                    // Deflater level 1 with nowrap true writes raw deflate data without a zlib
                    // header, through a 262144-byte buffer and without sync flushing. The outer
                    // buffer batches small writes.
                    mo = new BufferedOutputStream(new DeflaterOutputStream(out, new Deflater(1, true), 262144, false));
                    break;
                case ZSTD:
                    mo = new ZstdOutputStream(out);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported compression type: " + compression);
            }
            OutputStream outputStream = mo;
            if (outputStream == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return outputStream;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes one table: a TableProto with its meta set by tableSetter, then each index paired with
     * its record, then -1. One builder is reused for every record.
     */
    private <T extends GeneratedMessage, RecordBuilder extends GeneratedMessage.Builder<RecordBuilder>> void writeTable(@NotNull CodedOutputStream out, @NotNull IndexedTable<T, RecordBuilder> table, @NotNull BiConsumer<TableProto.Builder, T> tableSetter, @NotNull RecordBuilder builder) {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (table == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (tableSetter == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (builder == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        TableProto.Builder tableBuilder = TableProto.newBuilder();
        tableSetter.accept(tableBuilder, table.getMeta());
        writeMessage(out, tableBuilder.build());
        IndexedTable.IndexIterator indexIterator = table.indexIterator();
        while (indexIterator.hasNext()) {
            int index = indexIterator.nextInt();
            // Clearing ensures that no field set for the previous record is carried into this one.
            builder.clear();
            Message record = table.toMessage(index, builder);
            // A null record is skipped together with its index, so the written indexes can have
            // gaps.
            if (record != null) {
                writeIntNoTag(out, index);
                writeMessage(out, record);
            }
        }
        // As an int32 varint, -1 takes 10 bytes, while indexes from 0 to 127 take one byte.
        writeIntNoTag(out, -1);
    }

    /**
     * Writes a varint length followed by the message bytes, the same framing writeDelimitedTo
     * uses, so records can be split without field tags.
     */
    private static void writeMessage(@NotNull CodedOutputStream out, @NotNull Message msg) {
        try {
            if (out == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (msg == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            out.writeUInt32NoTag(msg.getSerializedSize());
            msg.writeTo(out);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static void writeIntNoTag(@NotNull CodedOutputStream out, int data) {
        try {
            if (out == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            out.writeInt32NoTag(data);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes zeros one byte at a time. A negative count fails the check, and zero writes nothing.
     */
    private void writePadding(@NotNull OutputStream out, int bytesToWrite) {
        try {
            if (out == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (bytesToWrite < 0) {
                Checks.fail();
            }
            for (int i = 0; i < bytesToWrite; i++) {
                out.write(0);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One table-writing step; run takes no arguments, so each lambda captures its own stream and
     * table.
     */
    public interface WriteStep {
        void run();
    }
}
