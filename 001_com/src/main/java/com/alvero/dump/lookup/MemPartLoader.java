package com.alvero.dump.lookup;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.graph.DelimitedParser;
import com.alvero.graph.HeapIndex;
import com.alvero.graph.LoadResult;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.TableReader;
import com.alvero.graph.LimitedInputStream;
import com.alvero.graph.SnapshotFiles;
import com.alvero.protocol.generated.YTagRecordProto;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the memory part of a profiler snapshot file, which is laid out as an HPROF file: a
 * version string ending in a zero byte, the id size, a timestamp, then records of a one-byte tag,
 * a four-byte time and a four-byte length. The first record of a profiler snapshot is its header.
 */
public final class MemPartLoader {
  /**
   * prepare accepts only these four strings, compared exactly, with no trailing zero byte.
   */
  public static final String HPROF_VERSION_1_0_1 = "JAVA PROFILE 1.0.1";
  public static final String HPROF_VERSION_1_0_2 = "JAVA PROFILE 1.0.2";
  public static final String HPROF_VERSION_1_0_3 = "JAVA PROFILE 1.0.3";
  public static final String ALVERO_FILE_VERSION = "ALVERO_FILE_60000";

  /** Record holding the snapshot header as a protobuf message. */
  private static final int TAG_HEADER = 38;
  /** Record holding the header of older snapshots as a map of properties. */
  private static final int TAG_PROPERTIES = 37;

  private MemPartLoader() {
  }

  /**
   * Stand-in: the pass that reads the memory part of an HPROF file or a profiler snapshot into the graph
   * model's HeapSnapshot (the twin of PhdMemPartLoader for PHD dumps) is not in the sources, and it would
   * outgrow its one caller (graph.Database). Loading such a file through graph.Database fails with this
   * message; the README names it.
   */
  public MemPartLoader(@NotNull File file, @NotNull TableReader reader, @NotNull LoadResult loadResult, @NotNull HeapIndex heapIndex,
                       @NotNull SnapshotFiles header, @NotNull ProfilingContext state, @NotNull IntArrayPool cache) throws IOException {
    throw new IOException("Cannot read the memory part of " + file + ": its loader is not in this build");
  }

  @NotNull
  public HeapSnapshot getMemPart() {
    throw new IllegalStateException("no memory part was read");
  }

  /**
   * A part of a heap record whose references wait for their targets, by object id
   * (EventWriter.pendingRefs). Nothing reads its content yet: the loader pass that fills it is not in
   * the sources, so it holds none.
   */
  public static final class Part {
  }

  /**
   * Reads the file header and leaves the sink at the first record. Throws IOException, unchecked,
   * when the file is neither HPROF nor a profiler snapshot or its id size is not 4 or 8.
   *
   * @return whether ids are 8 bytes long
   */
  public static boolean prepare(@NotNull SnapshotFileReader sink) {
    StringBuilder version = new StringBuilder();
    // The version string ends with a zero byte; no known version is longer than 32 bytes.
    for (int c; (c = sink.readUnsignedByte()) != 0; ) {
      version.append((char)c);
      // A version longer than 32 characters stops the loop at 33 characters; no accepted string is
      // that long, so it is rejected just below.
      if (version.length() > 32) break;
    }
    String v = version.toString();
    if (!HPROF_VERSION_1_0_1.equals(v) && !HPROF_VERSION_1_0_2.equals(v) && !HPROF_VERSION_1_0_3.equals(v) && !ALVERO_FILE_VERSION.equals(v)) {
      // sneakyThrow throws the checked IOException without a throws clause; readHeader tells it
      // apart from other exceptions.
      throw sneakyThrow(new IOException("Bad HPROF file: Unsupported HPROF version " + v));
    }
    // Only 4 and 8 are valid id sizes; the result tells the caller which one the file uses.
    int idSize = sink.readInt();
    if (idSize != 4 && idSize != 8) {
      throw sneakyThrow(new IOException("Bad HPROF file: unexpected ID size " + idSize));
    }
    // Skipping the eight-byte timestamp leaves the sink at the tag of the first record.
    sink.readLong(); // timestamp
    return idSize == 8;
  }

  /**
   * The header of a profiler snapshot, or null when the file is not one (another format, or a
   * read error), so that the caller can examine the file's leading bytes instead.
   */
  @Nullable
  public static SnapshotFiles readHeader(@NotNull File file) {
    try (SnapshotFileReader sink = new SnapshotFileReader(file)) {
      // The id size flag is not needed here; the call only checks the file header and moves to the
      // first record.
      prepare(sink);
      // Only the first record after the file header can hold the snapshot header.
      int tag = sink.readUnsignedByte();
      sink.readInt(); // time
      // The length is an unsigned four-byte value, so 0xFFFFFFFF becomes 4294967295 instead of -1.
      long length = sink.readInt() & 0xFFFFFFFFL;
      if (tag == TAG_HEADER) {
        YTagRecordProto record = DelimitedParser.parseDelimited(YTagRecordProto.parser(), new LimitedInputStream(sink, length));
        // A header-tagged record holding some other record case yields null.
        if (record.getRecordCase() == YTagRecordProto.RecordCase.HEADER) {
          return new SnapshotFiles(record.getHeader());
        }
      } else if (tag == TAG_PROPERTIES && sink.readByte() == 1) {
        return new SnapshotFiles(readPropertyMap(sink));
      }
    } catch (Exception e) {
      // The try body declares no IOException, so a catch clause for it would not compile; the test
      // on the caught Exception reaches the IOExceptions thrown through sneakyThrow, including one
      // from close.
      if (e instanceof IOException) return null;
      // Unchecked exceptions, such as InvalidSnapshotException from a negative count or a bad
      // string length, reach the caller.
      throw e;
    }
    return null;
  }

  @Nullable
  public static SnapshotFiles forFile(@NotNull File file) { return readHeader(file); }

  @NotNull
  private static HashMap<String, String> readPropertyMap(@NotNull SnapshotFileReader sink) {
    HashMap<String, String> map = new HashMap<>();
    // readCount rejects a negative size; a duplicate key keeps the later value, and a null string
    // (length -1) may become a key or a value.
    int size = sink.readCount();
    for (int i = 0; i < size; i++) {
      map.put(sink.readString(), sink.readString());
    }
    return map;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(@NotNull Throwable t) throws T {
    // The cast is erased, so the original Throwable is thrown unchanged; the return type lets
    // callers write "throw sneakyThrow(...)".
    throw (T)t;
  }
}
