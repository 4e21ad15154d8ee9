/*
 * Reads, writes and removes a text annotation on a snapshot file, in one of two places depending
 * on the layout MemPartLoader reports. With a trailer, the annotation is appended after the
 * snapshot data as its bytes, then a 4-byte length, then a fixed marker. It is found again by
 * reading back from the file end. Without a trailer, the annotation is a field of the header
 * record, rewritten in place within the bytes it already occupies so nothing after it moves.
 */
package com.alvero.graph;

import com.alvero.dump.lookup.MemPartLoader;
import com.alvero.dump.lookup.SnapshotFileReader;
import com.alvero.stream.FileBinaryWriter;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.protocol.generated.YTagRecordProto;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SnapshotAnnotations {

    /**
     * Written last in a trailer and compared on read. Its length fixes where the length field
     * sits, 4 bytes before it.
     */
    private static final @NotNull String ANNOTATION_MARKER = "ANNOTATED_ALVERO_SNAPSHOT";

    /**
     * Find an annotation if it's present.
     * @return Either {@code -1} if it's absent, or the offset of a trailer annotation.
     */
    private static long findAnnotationStart (@NotNull File file) {
        try {
            // With the 25-byte marker and a 1000-byte file, the length field is read at 971, and a
            // stored value of 71 puts the annotation at 900.
            final long markOffset = getTrailerOffset(file);
            if (markOffset < 0) {
                return -1L;
            }
            try (final DataReader dr = new DataReader(file, 1024 * 1024, markOffset)) {
                final int shiftFromMarkOffset = dr.readInt();  // int is 4 bytes
                // A negative length, a marker mismatch or a start before offset 0 all mean there
                // is no usable trailer annotation.
                if (shiftFromMarkOffset < 0) {
                    return -1L;
                }
                final byte[] markBytes = new byte[ANNOTATION_MARKER.length()];
                dr.readBytes(markBytes, markBytes.length);
                final String markerRead = StringUtils.fromBytes(markBytes);

                if (!ANNOTATION_MARKER.equals(markerRead)) {
                    return -1L;
                }

                final long annotationOffset = markOffset - shiftFromMarkOffset;
                if (annotationOffset < 0L) {
                    return -1L;
                }

                return annotationOffset;
            }
        } catch (Exception e) {
            return -1L;
        }
    }

    private static long getTrailerOffset (@NotNull File file) {
        // Negative for files shorter than marker plus length field, which findAnnotationStart
        // treats as absent.
        return file.length() - ANNOTATION_MARKER.length() - 4  /* int */;
    }

    /**
     * Returns null when MemPartLoader cannot load the file, when no trailer annotation is found,
     * or when the header has no annotation.
     */
    public static @Nullable String readAnnotation(@NotNull File file) {
        SnapshotFiles sfiles = MemPartLoader.forFile(file);
        if (sfiles == null) return null;
        if (sfiles.hasTrailer()) {
            return readAnnotationText(file);
        } else {
            return sfiles.header.hasAnnotation() ? sfiles.header.getAnnotation() : null;
        }
    }

    private static String readAnnotationText(@NotNull File file) {
        long annotationStart = findAnnotationStart(file);
        if (annotationStart == -1L) {
            return null;
        }

        try (DataReader dr = new DataReader(file, 1024 * 1024, annotationStart)) {
            // The annotation runs from its start up to the length field, 971 - 900 = 71 bytes in
            // the example above. The bound check keeps the array size within int range.
            long annotationSize = getTrailerOffset(file) - annotationStart;
            if (annotationSize < 0 || annotationSize > Integer.MAX_VALUE) {
                return null;
            }
            byte[] markBytes = new byte[(int) annotationSize];
            dr.readBytes(markBytes, markBytes.length);
            return StringUtils.fromBytes(markBytes);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the snapshot data length, without extended annotation.
     */
    public static long getContentLength (@NotNull File file) {
        final long annotationStart = findAnnotationStart(file);
        return annotationStart != -1L ? annotationStart : file.length();
    }

    /**
     * In trailer mode, null or empty text removes the annotation. In header mode, only null clears
     * the field, and an empty string is stored.
     */
    public static void writeAnnotation(@NotNull File file, @Nullable String annotation) {
        SnapshotFiles sfiles = MemPartLoader.forFile(file);
        if (sfiles == null) return;
        if (sfiles.hasTrailer()) {
            writeTrailerAnnotation(file, annotation);
        } else {
            writeHeaderAnnotation(file, annotation);
        }
    }

    @SneakyThrows
    private static void writeHeaderAnnotation(@NotNull File file, @Nullable String annotation) {
        long headerOffset;              // file offset of the header record
        long maxRecordLength;           // max total length of header record (header+extended)
        SnapshotHeaderProto existingProto;
        // The record must start with tag 38, then an int that is skipped, then the record length,
        // then a length-delimited YTagRecordProto holding a header.
        try (SnapshotFileReader sink = new SnapshotFileReader(file)) {
            MemPartLoader.prepare(sink);
            headerOffset = sink.getPosition();
            if (sink.readType() != 38) Checks.fail();
            sink.readInt();
            int length = sink.readInt();
            YTagRecordProto record = DelimitedParser.parseDelimited(YTagRecordProto.parser(), sink);
            if (record.getRecordCase() != YTagRecordProto.RecordCase.HEADER) {
                Checks.fail();
            }
            existingProto = record.getHeader();
            // Total bytes the record may occupy: its length plus the extended padding recorded in
            // it, for example 200 + 300 = 500.
            maxRecordLength = length + record.getExtendedRecordLength();
        }

        final SnapshotHeaderProto.Builder proto = SnapshotHeaderProto.newBuilder(existingProto);
        if (annotation == null) {
            proto.clearAnnotation();
        } else {
            proto.setAnnotation(annotation);
        }

        YTagRecordProto.Builder record = YTagRecordProto.newBuilder().setHeader(proto);

        // reserve 32 bytes on top of the serialized size
        final int maxRecordSize = record.build().getSerializedSize() + 32;
        // For example, a 150-byte record reserves 182 and leaves 500 - 182 = 318 as padding. A
        // negative value means the new annotation does not fit.
        final long extended = maxRecordLength - maxRecordSize;
        if (extended < 0) {
            throw new FileAccessException("Snapshot cannot be annotated, because annotation is too long.");
        }
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        record
                .setExtendedRecordLength(extended)
                .build()
                .writeDelimitedTo(os);
        // Zero-filling up to the old total makes the rewrite cover exactly the same bytes, so
        // later records keep their offsets.
        while (os.size() < maxRecordLength) {
            os.write(0);
        }

        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(headerOffset);
            // Rewrites the prefix with the same tag, 0 for the skipped int and the new length,
            // then the padded bytes.
            raf.writeByte(38);
            raf.writeInt(0);
            raf.writeInt(maxRecordSize);  // new length
            raf.write(os.toByteArray());  // overwrite with padding
        }
    }

    @SneakyThrows
    private static void writeTrailerAnnotation(@NotNull File file, @Nullable String annotation) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Truncating at the old annotation start drops any previous trailer, so repeated
            // writes do not stack trailers.
            final long snapshotLength = findAnnotationStart(file);
            if (snapshotLength != -1L) {
                raf.setLength(snapshotLength);
            }

            if (StringUtils.isNullOrEmpty(annotation)) {
                return;
            }

            try (FileBinaryWriter bw = new FileBinaryWriter(raf, true)) {
                // Annotation bytes, then their count, then the marker: the order
                // findAnnotationStart reads backwards.
                final byte[] title = StringUtils.toBytes(annotation);
                for (byte b : title) {
                    bw.writeByte(b);
                }

                bw.writeInt(title.length);

                final byte[] mark = StringUtils.toBytes(ANNOTATION_MARKER);
                for (byte b : mark) {
                    bw.writeByte(b);
                }
            }
        }
    }

    public static boolean isAnnotatable (@NotNull File file) {
        // Decided by file name only. The contents are not checked.
        return FileUtils.isSnapshotName(file.getName());
    }

    public static @NotNull String getUnsupportedMessage (@NotNull File file) {
        return "File " + file.getName() + " cannot be annotated.\n"
                + "Annotation is supported for .snapshot files only.";
    }
}
