/*
 * Presents a remote file system over SFTP to Swing's FileSystemView so a file chooser can browse
 * it. Paths become RemoteFile objects that answer exists, isDirectory, length and lastModified
 * through the view's attribute cache, and getFiles lists a directory through SftpClient and seeds
 * that cache with each entry's attributes. Attributes, including a null for a failed stat, stay
 * cached for the view's lifetime, while listings stay cached until invalidateListing removes them.
 * Cache access is synchronized on the view, and writing operations throw
 * UnsupportedOperationException.
 */
package com.alvero.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Remote file system accessed over SFTP.
 */
public class SftpFileSystemView extends FileSystemView implements Closeable {

  private final @NotNull SftpClient client;

  /**
   * Maps normalized file path to <code>SftpATTRS</code> object, which may be <code>null</code> to indicate
   * that file does not exist or cannot be accessed.
   *
   * <p>Entry is never removed from this cache.
   */
  private final @NotNull HashMap<String, SftpATTRS> attrCache = new HashMap<>();

  /**
   * Maps a normalized directory path to the array getFiles returned; the same array instance is
   * handed out on later calls.
   */
  private final @NotNull HashMap<String, File[]> listingCache = new HashMap<>();

  /**
   * Parent directory chosen by setDefaultDirectoryPath; while it is null, the home directory is
   * used.
   */
  private @Nullable2 String defaultDirectory;

  /** @param params SSH connection parameters */
  public SftpFileSystemView(@NotNull ConnectionParams params) {
    super();
    client = new SftpClient(params);
  }

  @Override
  protected void finalize() {
    // Closes the SFTP connection when the view is garbage collected without close having been
    // called; a checked Throwable is rethrown unchanged through rethrow.
    try {
      super.finalize();
      close();
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  @Override
  public void close() {
    client.close();
  }

  private synchronized @Nullable2 SftpATTRS getAttributes(@NotNull File f) {
    return statPath(PathUtils.pathOf(f));
  }

  /**
   * Paths holding . or .. segments return null without a server call or a cache entry, so the
   * cache holds only literal paths. containsKey is used because a stored null marks a path known
   * to be missing or inaccessible, and that null is returned without asking the server again.
   * Connection failures become SnapshotException.
   */
  private synchronized @Nullable2 SftpATTRS statPath(@NotNull String path) {
    if (path.contains("/./")
        || path.contains("/../")
        || path.endsWith("/.")
        || path.endsWith("/..")
        || path.startsWith("./")
        || path.startsWith("../")) {
      // paths with relative references are not looked up
      return null;
    }
    if (attrCache.containsKey(path)) {
      return attrCache.get(path);
    }
    SftpATTRS res;
    try {
      res = client.stat(path);
    } catch (SshConnectionException ex) {
      throw new SnapshotException(ex.getMessage(), ex);
    }
    attrCache.put(path, res);
    return res;
  }

  private boolean isDirectoryFile(@NotNull File f) {
    SftpATTRS attrs = getAttributes(f);
    return attrs != null && attrs.isDir();
  }

  public synchronized void invalidateListing(@Nullable2 File dir) {
    if (dir == null) return;
    String path = PathUtils.pathOf(dir);
    listingCache.remove(path);
  }

  @Override
  public synchronized File[] getFiles(File dir, boolean filesOnly) {
    String path = PathUtils.pathOf(dir);
    File[] res = listingCache.get(path);
    // A cached listing is returned as is, even if the remote directory has changed since.
    if (res != null) {
      return res;
    }

    List<File> item = new ArrayList<>();
    List<? extends ChannelSftp.LsEntry> entries;
    try {
      entries = client.list(path);
    } catch (SshConnectionException ex) {
      throw new RuntimeException(ex.getMessage(), ex.getCause());
    }
    // A failed listing is not cached, so the next call asks the server again.
    if (entries == null) {
      return FileUtils.EMPTY_FILE_ARRAY;
    }

    for (ChannelSftp.LsEntry inode : entries) {
      String name = inode.getFilename();
      if (name.equals(".") || name.equals("..")) {
        continue;
      }
      // resolve builds an already normalized path such as "/home/u/a.txt", so the key stored below
      // equals what pathOf gives for the same RemoteFile in getAttributes, and later checks on
      // listed files need no stat call.
      RemoteFile f = new RemoteFile(PathUtils.resolve(dir, name));
      item.add(f);
      // keep the attributes returned by the listing
      attrCache.put(f.getPath(), inode.getAttrs());
    }
    File[] ret = FileUtils.toFileArray(item);
    listingCache.put(path, ret);
    return ret;
  }

  @Override
  public boolean isRoot(File f) {
    if (f == null) {
      return false;
    }
    // For a RemoteFile the absolute path is its stored path, so only the exact string "/" is root.
    return f.getAbsolutePath().equals("/");
  }

  @Override
  public Boolean isTraversable(File f) {
    return isDirectoryFile(f);
  }

  @Override
  public String getSystemDisplayName(File f) {
    return f.getName();
  }

  @Override
  public boolean isParent(File folder, File file) {
    if (folder == null || file == null) {
      return false;
    } else {
      return folder.equals(file.getParentFile());
    }
  }

  @Override
  public File getChild(File parent, String fileName) {
    return createFileObject(parent, fileName);
  }

  @Override
  public File createFileObject(File dir, String filename) {
    return new RemoteFile(PathUtils.resolve(dir, filename));
  }

  @Override
  public File createFileObject(String filePath) {
    return new RemoteFile(filePath);
  }

  @Override
  public File[] getRoots() {
    return new File[] {new RemoteFile("/")};
  }

  @Override
  public File getHomeDirectory() {
    String hd;
    try {
      hd = client.getHomeDirectory();
    } catch (SshConnectionException ex) {
      throw new SnapshotException(ex.getMessage(), ex);
    }
    // The client gives null when the server cannot report the home directory, and then no File is
    // returned.
    return hd != null ? new RemoteFile(hd) : null;
  }

  @Override
  public File getDefaultDirectory() {
    return defaultDirectory != null ? new RemoteFile(defaultDirectory) : getHomeDirectory();
  }

  /** Sets <b>parent directory</b> of the <code>path</code> as default directory */
  public void setDefaultDirectoryPath(@NotNull String path) {
    // Example: "/home/u/file.txt" yields "/home/u", which becomes the default only if it can be
    // stat'ed; "/" has no parent and changes nothing. The stat result is cached like any other.
    String normalized = PathUtils.normalizePath(path);
    String dir = PathUtils.parentPath(normalized);
    if (dir == null) return;
    SftpATTRS st = statPath(dir);
    if (st != null) {
      defaultDirectory = dir;
    }
  }

  @Override
  public File getParentDirectory(File f) {
    // The path is normalized into a new RemoteFile first, so a File of any kind yields a
    // RemoteFile parent.
    return f == null ? null : new RemoteFile(PathUtils.pathOf(f)).getParentFile();
  }

  @Override
  public Icon getSystemIcon(File f) {
    // A path that fails to stat gets the file icon.
    return UIManager.getIcon(isDirectoryFile(f) ? "FileView.directoryIcon" : "FileView.fileIcon");
  }

  @Override
  public String getSystemTypeDescription(File f) {
    return null;
  }

  @Override
  public boolean isFileSystem(File f) {
    return true;
  }

  @Override
  public boolean isHiddenFile(File f) {
    return false;
  }

  @Override
  public boolean isFileSystemRoot(File dir) {
    return false;
  }

  @Override
  public boolean isDrive(File dir) {
    return false;
  }

  @Override
  public boolean isFloppyDrive(File dir) {
    return false;
  }

  @Override
  public boolean isComputerNode(File dir) {
    return false;
  }

  @Override
  protected File createFileSystemRoot(File f) {
    throw new UnsupportedOperationException();
  }

  @Override
  public File createNewFolder(File c) {
    throw new UnsupportedOperationException();
  }

  /**
   * Because T is inferred as an unchecked type at the call, a checked Throwable can be thrown
   * unchanged without a throws clause; the return type only lets callers write throw rethrow(ex).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  /**
   * File whose answers come from the enclosing view's caches and SFTP calls rather than the local
   * disk. java.io.File normalizes its path with the local separator, so the remote path string is
   * kept in its own field and every path getter returns it unchanged.
   */
  private class RemoteFile extends File {
    final SftpFileSystemView owner;
    private final @NotNull String path;

    public RemoteFile(@NotNull String path) {
      super(path);
      owner = SftpFileSystemView.this;
      this.path = path;
    }

    @Override
    public @NotNull String getName() {
      String r = PathUtils.baseName(path);
      if (r != null) return r;
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    public String getParent() {
      return PathUtils.parentPath(path);
    }

    @Override
    public boolean isDirectory() {
      return owner.isDirectoryFile(this);
    }

    @Override
    public boolean isFile() {
      SftpATTRS s = owner.getAttributes(this);
      return s != null && !s.isDir();
    }

    @Override
    public boolean exists() {
      return owner.getAttributes(this) != null;
    }

    @Override
    public long lastModified() {
      SftpATTRS s = owner.getAttributes(this);
      // SFTP mtime is in seconds and File uses milliseconds: 1234 becomes 1234000.
      return s != null ? 1000L * s.getMTime() : 0;
    }

    @Override
    public long length() {
      SftpATTRS s = owner.getAttributes(this);
      return s != null ? s.getSize() : 0;
    }

    @Override
    public File getParentFile() {
      String p = getParent();
      return p == null ? null : owner.new RemoteFile(p);
    }

    @Override
    public @NotNull String getPath() {
      assert path != null;
      return path;
    }

    @NotNull
    @Override
    public String getAbsolutePath() {
      String r = getPath();
      if (r != null) return r;
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    public boolean isAbsolute() {
      return path.startsWith("/");
    }

    /** Do not resolve symlinks */
    @Override
    public @NotNull File getAbsoluteFile() {
      // Returns this object itself, with no server call.
      File r = this;
      if (r != null) return r;
      throw new IllegalStateException("Method must not return null");
    }

    /** Do not resolve symlinks */
    @Override
    public @NotNull File getCanonicalFile() {
      File r = this;
      if (r != null) return r;
      throw new IllegalStateException("Method must not return null");
    }

    /** Do not resolve symlinks */
    @Override
    public @NotNull String getCanonicalPath() {
      String r = getPath();
      if (r != null) return r;
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    public boolean canRead() {
      // Fixed answers that are not checked against server permissions; canWrite is always false
      // for these objects.
      return true;
    }

    @Override
    public boolean canExecute() {
      return true;
    }

    @Override
    public boolean canWrite() {
      return false;
    }

    @Override
    public boolean isHidden() {
      return false;
    }

    @Override
    public @Nullable2 String[] list() {
      // Directory contents are read through the view's getFiles instead.
      throw new UnsupportedOperationException();
    }

    @Override
    public int compareTo(File pathname) {
      // Only the other side is normalized: this stored path is compared as is against
      // pathOf(pathname).
      return path.compareTo(PathUtils.pathOf(pathname));
    }

    @Override
    public int hashCode() {
      return path.hashCode();
    }

    @Override
    public boolean createNewFile() {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean delete() {
      throw new UnsupportedOperationException();
    }

    @Override
    public void deleteOnExit() {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean mkdir() {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean renameTo(File dest) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean setLastModified(long time) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean setReadOnly() {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean setWritable(boolean writable, boolean ownerOnly) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean setReadable(boolean readable, boolean ownerOnly) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean setExecutable(boolean executable, boolean ownerOnly) {
      throw new UnsupportedOperationException();
    }

    @Override
    public long getTotalSpace() {
      throw new UnsupportedOperationException();
    }

    @Override
    public long getFreeSpace() {
      throw new UnsupportedOperationException();
    }

    @Override
    public long getUsableSpace() {
      throw new UnsupportedOperationException();
    }

    @Override
    public @NotNull Path toPath() {
      throw new UnsupportedOperationException();
    }
  }
}
