package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.io.File;

public class FileUtils extends FileUtils2
{
    public static boolean isSnapshotName(@NotNull String name) { return FileNameUtil.endsWithExtension(name, ".snapshot"); }

    public static boolean isHeapOrProfileFile(@NotNull File file) { return isHeapOrProfileName(file.getName()); }

    /**
     * An empty compression extension matches the uncompressed forms .snapshot, .phd, .jfr and
     * .hprof.
     */
    public static boolean isHeapOrProfileName(@NotNull String name) { return hasSnapshotTypeSuffix(name, ""); }

    public static boolean isGzipSnapshotFile(@NotNull File file)
    {
        return hasSnapshotTypeSuffix(file.getName(), ".gz");
    }

    public static boolean isZstdSnapshotFile(@NotNull File file)
    {
        // Both ".zst" and ".zstd" endings count as Zstandard-compressed.
        return hasSnapshotTypeSuffix(file.getName(), ".zst")
                || hasSnapshotTypeSuffix(file.getName(), ".zstd");
    }

    private static boolean hasSnapshotTypeSuffix(@NotNull String name, @NotNull String compressExt)
    {
        return FileNameUtil.endsWithExtension(name, ".snapshot" + compressExt)
                || FileNameUtil.endsWithExtension(name, ".phd" + compressExt)
                || FileNameUtil.endsWithExtension(name, ".jfr" + compressExt)
                || FileNameUtil.endsWithExtension(name, ".hprof" + compressExt);
    }

    public static boolean isFile(@NotNull File file) { return isSnapshotFile(file); }

    /** A snapshot file of any format, compressed or not. */
    public static boolean isSnapshotFile(@NotNull File file) {
        return isHeapOrProfileFile(file) || isGzipSnapshotFile(file) || isZstdSnapshotFile(file);
    }

    public static @NotNull String getPathString(@NotNull File file) { return file.getAbsolutePath(); }

    /** A zip or jar archive. */
    public static boolean isArchive(@NotNull File file) {
        return FileNameUtil.hasExtension(file, ".zip") || FileNameUtil.hasExtension(file, ".jar");
    }

    public static boolean isZipFile(@NotNull File file) { return FileNameUtil.hasExtension(file, ".zip"); }

    public static boolean isArchiveFile(@NotNull File file) { return isArchive(file); }

    public static boolean isDirectoryFile(@NotNull File file) { return file.isDirectory(); }

    /** A snapshot or heap dump of any format, compressed or not (= isSnapshotFile). */
    public static boolean isHeapDumpFile(@NotNull File file) { return isSnapshotFile(file); }

    public static boolean hasSnapshotExtension(@NotNull String name) { return isSnapshotName(name); }

    public @NotNull static String stripSnapshotExtension(@NotNull String name) {
        // Only ".snapshot" is removed; names of the other snapshot types come back unchanged.
        if (FileNameUtil.endsWithExtension(name, ".snapshot"))
            return name.substring(0, name.length() - ".snapshot".length());
        return name;
    }
}
