package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.alvero.annotations.NotNull;
import com.alvero.graph.DelimitedReader;
import com.alvero.protocol.generated.DatabaseStreamProto;
import com.alvero.protocol.generated.TableProto;
import com.alvero.util2.Logging;

import io.airlift.compress.zstd.ZstdInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import lombok.SneakyThrows;

/**
 * The snapshot copy's table stream reader, the twin of graph.TableStreamReader over MetaRecordList:
 * a delimited header naming the compression, then tables, each a tag-prefixed TableProto followed
 * by its records.
 */
public abstract class DatabaseStreamReader implements TableStreamReader {

    @NotNull
    protected final InvalidSnapshotException.ErrorMessageProvider errorMessageProvider;

    public DatabaseStreamReader(@NotNull final InvalidSnapshotException.ErrorMessageProvider errorMessageProvider) {
        this.errorMessageProvider = errorMessageProvider;
    }

    public final void read(@NotNull final InputStream in, @NotNull final Consumer<TableProto> tableConsumer) throws IOException {
        readTables(in, tableConsumer);
    }

    @Override
    @SneakyThrows
    public final void readTables(@NotNull final InputStream in, @NotNull final Consumer<TableProto> tableConsumer) {
        // The header is read from the raw stream, before decompression.
        try (InputStream dataIn = decompress(in, ProtoStreams.parseDelimited(DatabaseStreamProto.parser(), in))) {
            // Closing dataIn at the end also closes in when the stream is uncompressed, since both
            // are the same stream.
            final RecordReader reader = new RecordReader(dataIn);
            while (true) {
                // A negative tag ends the list of tables.
                final int tag = reader.delimited.readTag();
                if (tag < 0) {
                    return;
                }
                final TableProto.Builder builder = TableProto.newBuilder();
                reader.delimited.readMessage(builder, tag);
                final TableProto table = builder.build();
                // The records are consumed first, so the consumer sees the table with the reader
                // on the next one.
                readTable(reader, table);
                tableConsumer.accept(table);
            }
        }
    }

    @NotNull
    private InputStream decompress(@NotNull final InputStream raw, @NotNull final DatabaseStreamProto header) {
        return switch (header.getCompressionType()) {
            case UNCOMPRESSED -> raw;
            // Inflater(true) reads raw deflate data, with no zlib header or checksum.
            case DEFLATE -> new BufferedInputStream(new InflaterInputStream(raw, new Inflater(true)));
            case ZSTD -> new ZstdInputStream(raw);
            default -> {
                // The unknown value is logged by its number, and the snapshot is then rejected as
                // invalid.
                Logging.LOG.error("Unknown compression type: " + header.getCompressionTypeValue());
                throw new InvalidSnapshotException(errorMessageProvider, "Unsupported compression type.");
            }
        };
    }

    /**
     * Implementations must consume every record of the table, through readRecords or skipTable.
     * Otherwise the next readTag starts inside a record.
     */
    protected abstract void readTable(@NotNull RecordReader reader, @NotNull TableProto table);

    /**
     * A changed clear count in the table means the writer cleared it, so the stored records are
     * dropped before the new ones arrive; a record index with a negative length empties that slot.
     */
    /**
     * The property table keeps all its data in the meta message: its records are empty, so they are
     * read past and dropped.
     */
    protected void readRecords(
            @NotNull final RecordReader reader,
            @NotNull final TableProto table,
            @NotNull final com.alvero.graph.PropertyTable target,
            @NotNull final com.alvero.protocol.generated.PropertyTableProto meta,
            @NotNull final com.google.protobuf.Empty.Builder builder) {
        // The meta is stored before the records. Each record is parsed into the reused builder and
        // then discarded.
        target.setMeta(meta);
        while (true) {
            final int key = reader.delimited.readTag();
            if (key < 0) {
                return;
            }
            final int length = reader.delimited.readTag();
            if (length < 0) {
                // A negative length is followed by no message bytes, so nothing is read.
                continue;
            }
            builder.clear();
            reader.delimited.readMessage(builder, length);
        }
    }

    protected <T extends GeneratedMessage, B extends GeneratedMessage.Builder<B>> void readRecords(
            @NotNull final RecordReader reader,
            @NotNull final TableProto table,
            @NotNull final MetaRecordList<T, B> target,
            @NotNull final T meta,
            @NotNull final B builder) {
        // version holds the clear count seen last. Any difference, even a lower count, clears the
        // list.
        if (table.getClearModCount() != target.version) {
            target.version = table.getClearModCount();
            target.clear();
        }
        target.setMeta(meta);
        while (true) {
            final int key = reader.delimited.readTag();
            if (key < 0) {
                return;
            }
            final int length = reader.delimited.readTag();
            if (length < 0) {
                // A removal record: no bytes follow the negative length.
                target.clearAt(key);
                continue;
            }
            // The builder is reused for every record, so fillRecord must copy whatever it keeps,
            // as EventStorage.fillRecord does.
            builder.clear();
            reader.delimited.readMessage(builder, length);
            target.fillRecord(key, builder);
        }
    }

    /**
     * Reads past the records of a table that has no list here, keeping the stream aligned.
     */
    protected void skipTable(@NotNull final RecordReader reader) {
        while (true) {
            final int key = reader.delimited.readTag();
            if (key < 0) {
                return;
            }
            final int length = reader.delimited.readTag();
            // Removal records carry no bytes, so there is nothing to skip.
            if (length >= 0) {
                reader.delimited.skipRecord(length);
            }
        }
    }

    /**
     * The length-delimited record stream of one snapshot, read through graph's DelimitedReader.
     */
    protected static final class RecordReader {
        @NotNull
        final DelimitedReader delimited;

        RecordReader(@NotNull final InputStream in) {
            this.delimited = new DelimitedReader(in);
        }
    }
}
