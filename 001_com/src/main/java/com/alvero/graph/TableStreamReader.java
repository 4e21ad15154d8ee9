/*
 * Reads a stream of tables. A delimited DatabaseStreamProto header chooses the decompression, then
 * the body is a sequence of varint-length TableProto messages, each followed by that table's
 * records. A subclass's readTable consumes those records before the table proto reaches the
 * consumer. readTableInto gives subclasses the common path: clear the target if its clear counter
 * differs, load the expected proto, then fill records until a negative tag. skipRecords walks the
 * same layout without building records.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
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

import org.jetbrains.annotations.NotNull;

public abstract class TableStreamReader
        implements TableReader {
  protected final InvalidSnapshotException.@NotNull ErrorSource context;

  public TableStreamReader(final InvalidSnapshotException.@NotNull ErrorSource es) {
    this.context = es;
  }

  @Override
  @SneakyThrows
  public final void readTables(final @NotNull InputStream in,
                               final @NotNull Consumer<TableProto> consumer) {
    // The header is parsed from the raw stream before wrapping, so it is never compressed; closing
    // the wrapper also closes the caller's stream, which is the wrapper itself when the data is
    // UNCOMPRESSED.
    try (InputStream dataIn = wrapDecompression(in, DelimitedParser.parseDelimited(DatabaseStreamProto.parser(), in))) {
      final DelimitedReader reader = new DelimitedReader(dataIn);
      while (true) {
        final int tag = reader.readTag();
        // A negative value comes from a varint with the sign bit set, such as -1, and ends the
        // stream.
        if (tag < 0) {
          return;
        }
        final TableProto.Builder builder = TableProto.newBuilder();
        // The tag just read is the byte length of the TableProto.
        reader.readMessage(builder, tag);

        final TableProto finished = builder.build();
        // The subclass reads this table's records from the same reader, so the next readTag lands
        // on the next table's length.
        readTable(reader, finished);
        consumer.accept(finished);
      }
    }
  }


  // Database.loadFromStream reads a live stream under this name.
  public final void read(final @NotNull InputStream in, final @NotNull Consumer<TableProto> consumer) throws IOException {
    readTables(in, consumer);
  }

  private @NotNull InputStream wrapDecompression(
          final @NotNull InputStream raw, final @NotNull DatabaseStreamProto metaHeader) {
    return switch (metaHeader.getCompressionType()) {
      case UNCOMPRESSED -> raw;
      // Inflater(true) expects raw deflate data without a zlib header or checksum.
      case DEFLATE -> new BufferedInputStream(
              new InflaterInputStream(raw, new Inflater(true))
      );
      case ZSTD -> new ZstdInputStream(raw);
      // Any other value, including an enum number this code does not know, is logged and rejected.
      default -> {
        Logging.LOG.error("Unknown compression type: " + metaHeader.getCompressionTypeValue());
        throw new InvalidSnapshotException(context, "Unsupported compression type.");
      }
    };
  }

  protected abstract void readTable(final @NotNull DelimitedReader reader,
                                    final @NotNull TableProto externalMeta);

  protected <T extends GeneratedMessage, B extends GeneratedMessage.Builder<B>>
  void readTableInto(final @NotNull DelimitedReader reader,
                     final @NotNull TableProto externalMeta,
                     final @NotNull IndexedTable<T, B> target,
                     final @NotNull T expected,
                     final @NotNull B builder) {
    // When the counts differ, the target takes the stream's count and is cleared; with equal
    // counts it keeps its contents before the load.
    if (externalMeta.getClearModCount() != target.clearModCount) {
      target.clearModCount = externalMeta.getClearModCount();
      target.clear();
    }

    target.load(expected);
    readRecords(reader, target, builder);
  }

  private <B extends GeneratedMessage.Builder<B>>
  void readRecords(final @NotNull DelimitedReader reader, final @NotNull IndexedTable<?, B> sink,
                   final @NotNull B builder) {
    while (true) {
      final int targetField = reader.readTag();
      if (targetField < 0) {
        return;
      }
      // a field index followed by a negative length carries no record
      final int recordTag = reader.readTag();
      if (recordTag < 0) {
        sink.skipField(targetField);
        continue;
      }

      // One builder is reused for every record, so it is cleared before each merge, and fillRecord
      // must take what it needs before the next iteration.
      builder.clear();
      reader.readMessage(builder, recordTag);
      sink.fillRecord(targetField, builder);
    }
  }

  protected void skipRecords(final @NotNull DelimitedReader reader) {
    while (true) {
      final int targetField = reader.readTag();
      if (targetField < 0) {
        return;
      }
      final int recordTag = reader.readTag();
      if (recordTag < 0) {
        continue;
      }

      // skipRecord drains the full length, so the reader stays aligned on the next field index.
      reader.skipRecord(recordTag);
    }
  }
}
