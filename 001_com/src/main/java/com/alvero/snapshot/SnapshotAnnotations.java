/*
 * Reads and writes a free-text annotation on snapshot files in one of two layouts, picked from the
 * snapshot header. Files where isBeforeVersion94 holds keep a trailer at the end of the file: the
 * text bytes, then a length field, then the magic string. Newer files keep the text as a field of
 * the header record near the start. findAnnotationOffset locates the trailer and serves reading,
 * getContentLength and rewriting of the trailer. An unreadable header makes readAnnotation return
 * null and writeAnnotation do nothing.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.heapdump.phd.FileDataReader;
import com.alvero.heapdump.phd.HprofSnapshotLoader;
import com.alvero.io.FileSink;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.protocol.generated.YTagRecordProto;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * Reads and writes snapshot file annotations.
 */
public final class SnapshotAnnotations {

  @NotNull
  private static final String ANNOTATION_MAGIC = "ANNOTATED_ALVERO_SNAPSHOT";

  /**
   * Returns where the trailer text starts, or -1 when the file is too short, the stored length is
   * negative, the magic does not match or reading throws.
   */
  private static long findAnnotationOffset(@NotNull File inputFile) {
    try {
      // This is the position of the length field, found from the file's end: for a 100-byte file
      // and the 25-character magic it is 100 - 25 - 4 = 71.
      long offset = computeAnnotationStart(inputFile);
      if (offset < 0) {
        return -1;
      }

      try (SnapshotReader in = new SnapshotReader(inputFile, 1048576, offset)) {
        int length = in.readFlag();
        if (length < 0) {
          return -1;
        }

        byte[] buf = new byte[ANNOTATION_MAGIC.length()];
        in.fillBuffer(buf, buf.length);

        if (!ANNOTATION_MAGIC.equals(Strings.fromBytes(buf))) {
          return -1;
        }

        // The text lies just before the length field, so it starts length bytes earlier: field at
        // 71 and length 10 give 61. Results below -1 collapse to -1.
        return Math.max(offset - length, -1);
      }
    } catch (Exception e) {
      return -1;
    }
  }

  private static long computeAnnotationStart(@NotNull File inputFile) {
    return inputFile.length() - ANNOTATION_MAGIC.length() - 4;
  }

  /**
   * Parses and returns annotation string from the snapshot file.
   */
  @Nullable
  public static String readAnnotation(@NotNull File inputFile) {
    SnapshotInfo si = HprofSnapshotLoader.readSnapshotHeader(inputFile);
    if (si == null) {
      return null;
    }
    if (si.isBeforeVersion94()) {
      return readAnnotationText(inputFile);
    }
    // Newer files keep the text in the header, so no trailer search is needed.
    return si.header.hasAnnotation() ? Strings.normalize(si.header.getAnnotation()) : null;
  }

  @Nullable
  private static String readAnnotationText(@NotNull File inputFile) {
    long start = findAnnotationOffset(inputFile);
    if (start == -1) {
      return null;
    }

    try (SnapshotReader in = new SnapshotReader(inputFile, 1048576, start)) {
      // The text runs from its start up to the length field: start 61 and field at 71 give 10
      // bytes. Sizes that cannot fit a byte array give null.
      long end = computeAnnotationStart(inputFile) - start;
      if (end < 0 || end > Integer.MAX_VALUE) {
        return null;
      }

      byte[] buf = new byte[(int) end];
      in.fillBuffer(buf, buf.length);

      return Strings.fromBytes(buf);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns count of bytes a snapshot file occupies
   * skipping the end of file magic and eventual annotation.
   */
  public static long getContentLength(@NotNull File inputFile) {
    long offset = findAnnotationOffset(inputFile);
    // With a trailer the content ends where the trailer text begins; otherwise the whole file
    // counts.
    return offset != -1 ? offset : inputFile.length();
  }

  /**
   * Adds, changes, or removes (passing a blank value) the annotation of the given snapshot file.
   */
  public static void writeAnnotation(@NotNull File inputFile, @Nullable String annotation) {
    SnapshotInfo si = HprofSnapshotLoader.readSnapshotHeader(inputFile);
    if (si == null) {
      return;
    }
    if (si.isBeforeVersion94()) {
      writeTrailerAnnotation(inputFile, annotation);
    } else {
      writeHeaderAnnotation(inputFile, annotation);
    }
  }

  @SneakyThrows
  private static void writeHeaderAnnotation(@NotNull File inputFile, @Nullable String annotation) {
    long start;
    long end;
    SnapshotHeaderProto header;
    try (FileDataReader in = new FileDataReader(inputFile)) {
      HprofSnapshotLoader.checkFileHeader(in);
      // Position at which the header record is rewritten later.
      start = in.getFreeMemory();
      // The record must begin with the byte 38, and the same byte is written back below.
      Preconditions2.requireEqualInts(in.readUnsignedByte(), 38);
      in.readFlag(); // value not used
      int declaredContentLength = in.readFlag();

      YTagRecordProto header1 = ProtoStreams.parseDelimited(YTagRecordProto.parser(), in);
      Preconditions2.requireEqual(header1.getRecordCase(), YTagRecordProto.RecordCase.HEADER);
      header = header1.getHeader();
      // The new header must fit in this many bytes: declared 200 and extended 300 give 500.
      end = declaredContentLength + header1.getExtendedRecordLength();
    }

    SnapshotHeaderProto.Builder hb = SnapshotHeaderProto.newBuilder(header);
    if (Strings.isBlank(annotation)) {
      hb.clearAnnotation();
    } else {
      hb.setAnnotation(annotation);
    }

    YTagRecordProto.Builder rb = YTagRecordProto.newBuilder().setHeader(hb);
    // The new content length is the serialized header size plus 32, and rem is what remains of
    // end: a 150-byte header gives 182 and rem 318, so the two still add up to 500.
    int contentLength = rb.build().getSerializedSize() + 32;

    long rem = end - contentLength;
    if (rem < 0) {
      // Nothing has been written yet, so a header that is too long leaves the file unchanged.
      throw new SnapshotException("Snapshot cannot be annotated, because annotation is too long.");
    }

    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    rb.setExtendedRecordLength(rem).build().writeDelimitedTo(bs);
    // Zero bytes pad the written record up to end bytes.
    while (bs.size() < end) {
      bs.write(0);
    }

    try (RandomAccessFile raf = new RandomAccessFile(inputFile, "rw")) {
      // The prefix and record are overwritten in place, in the same order they were read: byte 38,
      // an int 0, the content length, then the padded record.
      raf.seek(start);
      raf.writeByte(38);
      raf.writeInt(0);
      raf.writeInt(contentLength);
      raf.write(bs.toByteArray());
    }
  }

  @SneakyThrows
  private static void writeTrailerAnnotation(@NotNull File inputFile, @Nullable String annotation) {
    try (RandomAccessFile raf = new RandomAccessFile(inputFile, "rw")) {
      long offset = findAnnotationOffset(inputFile);
      if (offset != -1) {
        // Any old trailer is cut off first, so a new annotation replaces it instead of being
        // appended after it.
        raf.setLength(offset);
      }

      if (Strings.isBlank(annotation)) {
        // A blank annotation stops here, which leaves the file with no trailer.
        return;
      }

      try (FileSink out = new FileSink(raf, true)) {
        byte[] data = Strings.toBytes(annotation);
        for (byte b : data) {
          out.writeByte(b);
        }
        // Writing text, then length, then magic gives the layout findAnnotationOffset parses back.
        out.writeInt(data.length);

        for (byte b : Strings.toBytes(ANNOTATION_MAGIC)) {
          out.writeByte(b);
        }
      }
    }
  }

  public static boolean isAnnotatable(@NotNull File inputFile) {
    // Only the file name's extension is checked; the contents are not read.
    return FileUtils.hasSnapshotExtension(inputFile.getName());
  }

  @NotNull
  public static String unsupportedMessage(@NotNull File inputFile) {
    return "File " + inputFile.getName() + " cannot be annotated.\nAnnotation is supported " +
           "for .snapshot files only.";
  }
}
