package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.util2.FileAccessException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * File helpers: reading and writing whole files as text (in {@link Strings#CHARSET}) or bytes,
 * copying, deleting, creating directories, walking a tree, names and extensions, and the paths
 * shown to the user.
 */
public class FileUtils
{
  /**
   * Called for each directory and file below the root that {@link #walk} visits, a directory
   * before its contents; {@link #stop} ends the walk. Callers override {@code visitFile} or
   * {@code onFile} or {@code accept}, and {@code visitDirectory} or {@code onDirectory}.
   */
  public abstract static class Visitor {
    private boolean stopped;

    public void visitFile(@NotNull File file) throws IOException { onFile(file); }
    public void onFile(@NotNull File file) throws IOException { accept(file); }
    public void accept(@NotNull File file) throws IOException { }

    public void visitDirectory(@NotNull File directory) throws IOException { onDirectory(directory); }
    public void onDirectory(@NotNull File directory) throws IOException { }

    /** No file or directory is visited after this. */
    public final void stop() { stopped = true; }
    public final boolean isStopped() { return stopped; }
  }

  /** The same as {@link Visitor}, under the name that some callers use. */
  public abstract static class FileVisitor extends Visitor {
  }

  /** The same as {@link Visitor}, under the name that some callers use. */
  public abstract static class FileCallback extends Visitor {
  }

  public static final @NotNull File @NotNull [] EMPTY_FILE_ARRAY = new File[0];
  public static final @NotNull File @NotNull [] EMPTY_FILES = EMPTY_FILE_ARRAY;

  protected FileUtils() {
  }

  // ---- reading and writing ----

  public static @NotNull String readText(@NotNull File file) throws IOException {
    return Strings.fromBytes(readBytes(file));
  }

  public static @NotNull String readText(@NotNull InputStream in) throws IOException {
    return Strings.fromBytes(readBytes(in));
  }

  public static @NotNull String readString(@NotNull File file) throws IOException { return readText(file); }

  /** The text of the file, or "" where there is no such file yet (a settings file before its first save). */
  public static @NotNull String readTextIfExists(@NotNull File file) throws IOException {
    return file.exists() ? readText(file) : "";
  }

  /** The text of the file, or null where it cannot be read. */
  public static @Nullable2 String readTextOrNull(@NotNull File file) {
    try {
      return readText(file);
    }
    catch (IOException e) {
      return null;
    }
  }

  public static byte @NotNull [] readBytes(@NotNull File file) throws IOException {
    return Files.readAllBytes(file.toPath());
  }

  public static byte @NotNull [] readBytes(@NotNull InputStream in) throws IOException {
    return in.readAllBytes();
  }

  /** At most limit bytes from the start of the file. */
  public static byte @NotNull [] readBytes(@NotNull File file, int limit) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      return in.readNBytes(limit);
    }
  }

  public static byte @NotNull [] readPrefix(@NotNull File file, int limit) throws IOException { return readBytes(file, limit); }
  public static byte @NotNull [] readAllBytes(@NotNull InputStream in) throws IOException { return readBytes(in); }
  public static byte @NotNull [] readFully(@NotNull InputStream in) throws IOException { return readBytes(in); }

  public static @NotNull String @NotNull [] readLines(@NotNull File file) throws IOException {
    return splitLines(readText(file));
  }

  public static @NotNull String @NotNull [] readLines(@NotNull InputStream in) throws IOException {
    return splitLines(readText(in));
  }

  public static @NotNull String @NotNull [] readFileLines(@NotNull File file) throws IOException { return readLines(file); }

  /** The lines of the stream, for joining or walking. */
  public static @NotNull List<String> readAll(@NotNull InputStream in) throws IOException {
    return List.of(readLines(in));
  }

  private static @NotNull String @NotNull [] splitLines(@NotNull String text) {
    if (text.isEmpty()) return new String[0];
    String normalized = Strings.normalize(text);
    if (normalized.endsWith("\n")) normalized = normalized.substring(0, normalized.length() - 1);
    return normalized.split("\n", -1);
  }

  /** Writes the text, replacing what the file held; the parent directory must exist. */
  public static void writeText(@NotNull File file, @NotNull String text) throws IOException {
    writeBytes(file, Strings.toBytes(text));
  }

  public static void writeFile(@NotNull File file, @NotNull String text) throws IOException { writeText(file, text); }

  /** Writes the text; with bit 2 of flags set it is appended to what the file holds, else it replaces it. */
  public static void write(@NotNull File file, @NotNull String text, int flags) throws IOException {
    if ((flags & 2) != 0) {
      Files.write(file.toPath(), Strings.toBytes(text), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
    else {
      writeText(file, text);
    }
  }

  public static void writeFile(@NotNull File file, @NotNull String text, int flags) throws IOException { write(file, text, flags); }

  /** Writes the text; returns false where that fails. */
  public static boolean tryWriteText(@NotNull File file, @NotNull String text) {
    try {
      writeText(file, text);
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  public static void writeBytes(@NotNull File file, byte @NotNull [] bytes) throws IOException {
    Files.write(file.toPath(), bytes);
  }

  /** Copies the rest of the input to the output; neither is closed. */
  public static void copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
    in.transferTo(out);
  }

  /** Copies the file, replacing the target. */
  public static void copy(@NotNull File source, @NotNull File target) throws IOException { copyFile(source, target); }

  public static void copyFile(@NotNull File source, @NotNull File target) throws IOException {
    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Whether the two files hold the same bytes. */
  public static boolean contentEquals(@NotNull File a, @NotNull File b) throws IOException {
    return Files.mismatch(a.toPath(), b.toPath()) == -1;
  }

  public static boolean contentEquals(@NotNull String a, @NotNull String b) throws IOException {
    return contentEquals(new File(a), new File(b));
  }

  public static @NotNull File createTempFile(@NotNull String prefix, @NotNull String suffix) throws IOException {
    return File.createTempFile(prefix, suffix);
  }

  public static @NotNull File createTempDirectory(@NotNull String prefix) throws IOException {
    return Files.createTempDirectory(prefix).toFile();
  }

  /** A fresh directory under parentDir; its path. */
  public static @NotNull String createTempDirectory(@NotNull File parentDir) throws IOException {
    return Files.createTempDirectory(parentDir.toPath(), "tmp").toFile().getAbsolutePath();
  }

  // ---- deleting and directories ----

  /** Deletes the file, or the directory with all it holds; returns whether nothing is left. */
  public static boolean delete(@Nullable2 File file) {
    if (file == null) return true;
    // A link to a directory is removed itself; what it points to is left alone.
    File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
    if (children != null) {
      for (File child : children) delete(child);
    }
    return file.delete() || !file.exists();
  }

  public static boolean deleteQuietly(@Nullable2 File file) { return delete(file); }
  public static boolean deleteFile(@Nullable2 File file) { return delete(file); }
  public static boolean deleteRecursively(@Nullable2 File file) { return delete(file); }

  /** Creates the directory and its parents; returns whether it exists afterwards. */
  public static boolean mkdirs(@NotNull File dir) {
    return dir.mkdirs() || dir.isDirectory();
  }

  public static boolean createDirectories(@NotNull File dir) { return mkdirs(dir); }
  public static boolean createDirectory(@NotNull File dir) { return mkdirs(dir); }

  /** Creates the directory where it is missing; fails with a message for the user where it cannot. */
  public static @NotNull File ensureDirectory(@NotNull File dir) {
    if (!mkdirs(dir)) throw new FileAccessException("Cannot create directory " + getPresentablePath(dir));
    return dir;
  }

  public static @NotNull File ensureDir(@NotNull File dir) { return ensureDirectory(dir); }

  /** Creates the parent directory of a file about to be written. */
  public static @NotNull File prepareParentDir(@NotNull File file) {
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null) ensureDirectory(parent);
    return file;
  }

  public static boolean prepareForWrite(@NotNull File file) { return ensureWritable(file); }

  /** Creates the parent directory where needed; whether the file can then be written. */
  public static boolean ensureWritable(@NotNull File file) {
    if (file.exists()) return file.isFile() && file.canWrite();
    File parent = file.getAbsoluteFile().getParentFile();
    return parent != null && mkdirs(parent) && isWritableDirectory(parent);
  }

  /** Whether each name along the path holds only characters that a file name may hold. */
  public static boolean isValidPath(@NotNull File file) {
    for (File f = file; f != null; f = f.getParentFile()) {
      String name = f.getName();
      for (int i = 0; i < name.length(); i++) {
        if (!isPathChar(name.charAt(i))) return false;
      }
    }
    return true;
  }

  public static boolean isWritable(@NotNull File file) { return file.canWrite(); }
  public static boolean canWrite(@NotNull File file) { return file.canWrite(); }
  public static boolean isWritableDirectory(@NotNull File dir) { return dir.isDirectory() && dir.canWrite(); }
  public static boolean canCreateFiles(@NotNull File dir) { return isWritableDirectory(dir); }
  /** Before a store saves to the file (RemoteHostStore.save): as prepareForWrite, so a fresh settings folder gets it. */
  public static boolean exists(@NotNull File file) { return ensureWritable(file); }
  public static boolean isDirectory(@NotNull File file) { return file.isDirectory(); }
  public static boolean isExecutable(@NotNull File file) { return file.canExecute(); }
  public static boolean makeExecutable(@NotNull File file) { return file.setExecutable(true, false); }

  /** The files of the directory; none where it is no directory or cannot be read. */
  public static @NotNull File @NotNull [] listFiles(@NotNull File dir) {
    File[] files = dir.listFiles();
    return files != null ? files : new File[0];
  }

  /**
   * Visits every directory and file under the root (the root directory itself is not visited), or
   * the root itself where it is a file, until the visitor stops.
   */
  public static void walk(@NotNull File root, @NotNull Visitor visitor) throws IOException {
    if (root.isDirectory()) {
      for (File child : listFiles(root)) {
        if (visitor.isStopped()) return;
        if (child.isDirectory()) visitor.visitDirectory(child);
        walk(child, visitor);
      }
    }
    else if (root.isFile() && !visitor.isStopped()) {
      visitor.visitFile(root);
    }
  }

  /** {@link #walk}, with an I/O failure thrown unchecked. */
  public static void walkFiles(@NotNull File root, @NotNull Visitor visitor) {
    try {
      walk(root, visitor);
    } catch (IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }

  // ---- names and extensions ----

  /** Whether the name ends with the extension, ignoring case; the extension includes its dot. */
  public static boolean hasExtension(@NotNull File file, @NotNull String extension) { return nameEndsWith(file.getName(), extension); }
  public static boolean hasExtension(@NotNull String name, @NotNull String extension) { return nameEndsWith(name, extension); }

  public static boolean nameEndsWith(@NotNull String name, @NotNull String suffix) {
    return name.regionMatches(true, name.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean nameEndsWith(@NotNull File file, @NotNull String suffix) { return nameEndsWith(file.getName(), suffix); }
  public static boolean hasSuffix(@NotNull File file, @NotNull String suffix) { return nameEndsWith(file.getName(), suffix); }
  public static boolean endsWith(@NotNull File file, @NotNull String suffix) { return nameEndsWith(file.getName(), suffix); }
  public static boolean endsWith(@NotNull String name, @NotNull String suffix) { return nameEndsWith(name, suffix); }

  /** The extension of the name with its dot, or empty where it has none. */
  public static @NotNull String getExtension(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot <= 0 || dot < name.lastIndexOf(File.separatorChar) ? "" : name.substring(dot);
  }

  public static @NotNull String getExtension(@NotNull File file) { return getExtension(file.getName()); }

  public static @NotNull String removeExtension(@NotNull String name) { return name.substring(0, name.length() - getExtension(name).length()); }
  public static @NotNull String stripExtension(@NotNull String name) { return removeExtension(name); }
  public static @NotNull String getNameWithoutExtension(@NotNull String name) { return removeExtension(new File(name).getName()); }
  public static @NotNull String getNameWithoutExtension(@NotNull File file) { return removeExtension(file.getName()); }
  public static @NotNull String getBaseName(@NotNull File file) { return getNameWithoutExtension(file); }
  public static @NotNull String getBaseName(@NotNull String name) { return getNameWithoutExtension(name); }
  /** The name template of a file saved from the named one: its name without the extension. */
  public static @NotNull String deriveFileName(@NotNull String name) { return getNameWithoutExtension(name); }
  public static @NotNull String baseName(@NotNull File file) { return getNameWithoutExtension(file); }

  /** The name without its extension, and the extension with its dot. */
  public static @NotNull com.alvero.util2.LabelPair<String, String> splitExtension(@NotNull String name) {
    return new com.alvero.util2.LabelPair<>(removeExtension(name), getExtension(name));
  }

  public static @NotNull String getName(@NotNull File file) { return file.getName(); }

  /** Whether the character may stand in a file name on every platform. */
  public static boolean isPathChar(char c) {
    return c >= ' ' && "\\/:*?\"<>|".indexOf(c) < 0;
  }

  /** The name with each character that a file name may not hold replaced by '_'. */
  public static @NotNull String makeSafeName(@NotNull String name) {
    StringBuilder b = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      b.append(isPathChar(c) ? c : '_');
    }
    return b.toString();
  }

  public static @NotNull String normalizeFileName(@NotNull String name) { return makeSafeName(name); }
  public static @NotNull String toValidFileName(@NotNull String name) { return makeSafeName(name); }

  // ---- paths ----

  /** The canonical path, or the absolute one where the file system cannot resolve it. */
  public static @NotNull String canonicalPath(@NotNull File file) {
    try {
      return file.getCanonicalPath();
    }
    catch (IOException e) {
      return file.getAbsolutePath();
    }
  }

  public static @NotNull String toCanonicalPath(@NotNull File file) { return canonicalPath(file); }
  public static @NotNull String canonicalPathOf(@NotNull File file) { return canonicalPath(file); }

  public static @NotNull File resolveFile(@NotNull File file) { return new File(canonicalPath(file)); }
  public static @NotNull File resolveFile(@NotNull String path) { return resolveFile(new File(path)); }

  /** Whether the two denote the same file. */
  public static boolean sameFile(@Nullable2 File a, @Nullable2 File b) {
    if (a == null || b == null) return a == b;
    return canonicalPath(a).equals(canonicalPath(b));
  }

  public static boolean isSameFile(@Nullable2 File a, @Nullable2 File b) { return sameFile(a, b); }
  public static boolean filesEqual(@Nullable2 File a, @Nullable2 File b) { return sameFile(a, b); }

  /** Whether the two files hold the same bytes. */
  public static boolean filesEqual(@NotNull String a, @NotNull String b) throws IOException { return contentEquals(a, b); }

  public static @NotNull String getPath(@NotNull File file) { return file.getAbsolutePath(); }
  public static @NotNull String pathOf(@NotNull File file) { return file.getAbsolutePath(); }
  public static @NotNull String toPath(@NotNull File file) { return file.getAbsolutePath(); }
  public static @NotNull String toPathString(@NotNull File file) { return file.getAbsolutePath(); }
  public static @NotNull String getFullPath(@NotNull File file) { return file.getAbsolutePath(); }

  /** The absolute path of the directory, ending with a separator. */
  public static @NotNull String toDirectoryPath(@NotNull File dir) { return Strings.ensureEndsWith(dir.getAbsolutePath(), File.separator); }
  public static @NotNull String getDirectoryPath(@NotNull File dir) { return toDirectoryPath(dir); }

  public static @NotNull File @NotNull [] toFileArray(@NotNull List<File> files) { return files.toArray(EMPTY_FILE_ARRAY); }

  /** A prefix for File.createTempFile made of the name: safe characters, at least three of them. */
  public static @NotNull String makeTempPrefix(@NotNull String name) {
    String prefix = makeSafeName(name);
    return prefix.length() >= 3 ? prefix : prefix + "___".substring(prefix.length());
  }

  /** The java launcher of the running JVM; on Windows javaw.exe where asked for. */
  public static @NotNull String getJavaExecutablePath(boolean windowless) {
    File bin = new File(System.getProperty("java.home"), "bin");
    boolean windows = Platform.getCurrent().isWindows();
    String name = windows ? (windowless ? "javaw.exe" : "java.exe") : "java";
    return new File(bin, name).getAbsolutePath();
  }

  public static @NotNull String getJavaLauncher(boolean windowless) { return getJavaExecutablePath(windowless); }

  /** Where downloaded updates are kept: "updates" in the settings directory, created on demand. */
  public static @NotNull File updatesDir() { return ensureDirectory(new File(com.alvero.AgentSettings.yjpDir, "updates")); }

  public static @NotNull File toFile(@NotNull String path) { return new File(expandHome(path)); }

  /** The path with a leading "~" replaced by the user's home directory. */
  public static @NotNull String expandHome(@NotNull String path) {
    if (path.equals("~") || path.startsWith("~/") || path.startsWith("~" + File.separator)) {
      return System.getProperty("user.home") + path.substring(1);
    }
    return path;
  }

  /** The path as the user reads it: absolute, with the home directory shown as "~". */
  public static @NotNull String getPresentablePath(@NotNull File file) {
    String path = file.getAbsolutePath();
    String home = System.getProperty("user.home");
    if (home != null && !home.isEmpty() && (path.equals(home) || path.startsWith(home + File.separator))) {
      return "~" + path.substring(home.length());
    }
    return path;
  }

  /** The absolute path: its callers show it, and also make files from it (a folder the NetBeans install writes to). */
  public static @NotNull String displayPath(@NotNull File file) { return file.getAbsolutePath(); }
  public static @NotNull String getDisplayPath(@NotNull File file) { return getPresentablePath(file); }
  public static @NotNull String toDisplayPath(@NotNull File file) { return getPresentablePath(file); }
  public static @NotNull String toDisplayString(@NotNull File file) { return getPresentablePath(file); }
  public static @NotNull String toDisplayName(@NotNull File file) { return file.getName(); }
  public static @NotNull String getDisplayName(@NotNull File file) { return file.getName(); }
  public static @NotNull String displayName(@NotNull File file) { return file.getName(); }

  /** The path and, for a file that exists, its length, for messages and logs. */
  public static @NotNull String describe(@NotNull File file) {
    String path = getPresentablePath(file);
    return file.isFile() ? path + " (" + file.length() + " bytes)" : path;
  }

  public static @NotNull String describePath(@NotNull File file) { return describe(file); }
  public static @NotNull String tooltipFor(@NotNull File file) { return getPresentablePath(file); }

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
