/*
 * Wraps one SSH connection with a lazily opened SFTP channel to list, stat, download and
 * recursively upload files. Each public operation runs its channel work inside
 * session.runOnExecutor, and getChannel, called only from inside those callables, opens or reopens
 * the channel there. Uploads take a LocalFileNode tree built from local files and merged by name,
 * and walk it with cd into each directory and back out. list, stat and getHomeDirectory turn an
 * SftpException into null, while upload errors become SshConnectionException and, through upload,
 * BaseSshException.
 */
package com.alvero.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ag.log.Logger2;
import com.alvero.connection.BaseSshException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class SftpClient implements Closeable {

  private final @NotNull SshConnection session;
  /** Initialized on first use */
  private @Nullable2 ChannelSftp channel;

  public SftpClient(@NotNull ConnectionParams params) {
    super();
    session = new SshConnection(params);
  }

  /**
   * Opens a new sftp channel on first use or after the previous one has disconnected; the field is
   * then reused by later calls.
   */
  private @NotNull ChannelSftp getChannel() {
    if (channel == null || !channel.isConnected()) {
      channel = (ChannelSftp) session.openChannel("sftp");
    }
    assert channel != null;
    return channel;
  }

  @Override
  public void close() {
    // The channel is quit on the executor like all other channel work; any failure there is
    // dropped so the session is still closed.
    try {
      session.runOnExecutor((Callable<Void>) () -> {
        ChannelSftp c = channel;
        if (c != null) {
          c.quit();
        }
        return null;
      });
    } catch (Throwable ignore) {}
    session.close();
  }

  public @Nullable2 List<? extends ChannelSftp.LsEntry> list(@NotNull String path) throws SshConnectionException {
    return session.runOnExecutor((Callable<List<? extends ChannelSftp.LsEntry>>) () -> {
      try {
         return getChannel().ls(path);
      } catch (SftpException ex) {
        return null; // path cannot be listed
      }
    });
  }

  /** @return <code>null</code> if there is no such file or file is not accessible */
  public @Nullable2 SftpATTRS stat(@NotNull String path) throws SshConnectionException {
    return session.runOnExecutor((Callable<SftpATTRS>) () -> {
      try {
        return getChannel().stat(path);
      } catch (SftpException ex) {
        return null;
      }
    });
  }

  /**
   * Uploads one node into the channel's current remote directory under the node's name, recursing
   * for directories. A directory is created only when stat fails, then entered with cd, filled and
   * left with cd "..", so its children land inside it. A file whose remote size equals the local
   * length is skipped, so a same-size file with other content is not replaced; otherwise it is
   * written with OVERWRITE.
   */
  private void uploadNode(@NotNull LocalFileNode src) throws SshConnectionException {
    String dst = src.name;
    SftpATTRS stat;
    try {
      stat = getChannel().stat(dst);
    } catch (SftpException ex) {
      stat = null;
    }
    try {
      if (src.isDirectory()) {
        if (stat == null) {
          getChannel().mkdir(dst);
        }
        getChannel().cd(dst);
        Collection<LocalFileNode> childs = src.getChildren();
        if (childs != null) {
          for (LocalFileNode f : childs) {
            uploadNode(f);
          }
        }
        getChannel().cd("..");
      } else {
        if (stat != null && stat.getSize() == src.length()) {
          return;
        }
        try (InputStream in = src.openStream()) {
          getChannel().put(in, dst, ChannelSftp.OVERWRITE);
        }
      }
    } catch (SftpException | IOException e) {
      Logger2.error(e);
      throw new SshConnectionException(session.getCurrentParams(), "Failed to upload files", e);
    }
  }

  public void upload(@NotNull LocalFileNode root) throws SshConnectionException, BaseSshException {
    try {
      uploadUnchecked(root);
    } catch (SshConnectionException ex) {
      // The home directory and user are fetched only to build the message; if that lookup throws,
      // its SshConnectionException propagates instead of the BaseSshException.
      String homeDir = getHomeDirectory();
      String user = session.getCurrentParams().getAuthParams().getUser();
      throw new BaseSshException("Failed to upload files",
          "Failed to upload files to the user home directory \"" + homeDir + "\".\n"
              + "Make sure that user \"" + user
              + "\" has properly configured home directory and they have write permissions for it.", ex);
    }
  }

  public void uploadUnchecked(@NotNull LocalFileNode root) throws SshConnectionException {
    session.runOnExecutor((Callable<Void>) () -> {
      uploadNode(root);
      return null;
    });
  }

  public void download(@NotNull String fileName, @NotNull OutputStream out) throws SshConnectionException {
    session.runOnExecutor((Callable<Void>) () -> {
      getChannel().get(fileName, out);
      return null;
    });
  }

  public @Nullable2 String getHomeDirectory() throws SshConnectionException {
    return session.runOnExecutor((Callable<String>) () -> {
      try {
        return getChannel().getHome();
      } catch (SftpException e) {
        return null;
      }
    });
  }

  /**
   * Node of a local upload tree: a directory node has a children map keyed by name and no file,
   * and a file node has a file and null children. A directory node may be virtual, created from a
   * name only with no local directory behind it.
   */
  public static class LocalFileNode {
    final @Nullable2 File file;
    final @Nullable2 HashMap<String, LocalFileNode> children;
    final @NotNull String name;

    public LocalFileNode(@NotNull File file) {
      name = file.getName();
      if (file.isDirectory()) {
        children = new HashMap<>();
        this.file = null;
        addDirectory(file);
      } else {
        children = null;
        this.file = file;
      }
    }

    public LocalFileNode(@NotNull String name) {
      this.name = name;
      children = new HashMap<>();
      this.file = null;
    }

    public @NotNull LocalFileNode child(@NotNull String name) {
      LocalFileNode r = Preconditions2.requireNonNull(children).computeIfAbsent(name, LocalFileNode::new);
      assert r != null;
      return r;
    }

    /**
     * Merges by name: a new name is added, an existing file is replaced by the new entry, an
     * existing directory is merged with a same-named directory, and a plain file never replaces an
     * existing directory.
     */
    public void addFiles(@NotNull File... files) {
      Preconditions2.requireNonNull(children);
      for (File f : files) {
        LocalFileNode n = children.get(f.getName());
        if (n == null) {
          children.put(f.getName(), new LocalFileNode(f));
        } else if (!n.isDirectory()) {
          children.put(f.getName(), new LocalFileNode(f));
        } else if (f.isDirectory()) {
          n.addDirectory(f);
        }
      }
    }

    public void addDirectory(@NotNull File directory) {
      File[] files = directory.listFiles();
      if (files != null) {
        addFiles(files);
      }
    }

    public boolean isDirectory() {
      return children != null;
    }

    public @Nullable2 Collection<LocalFileNode> getChildren() {
      return Preconditions2.requireNonNull(children).values();
    }

    /**
     * Directories report 0; uploadNode compares sizes only for files, so this value is not used
     * for them there.
     */
    public long length() {
      return file != null ? file.length() : 0;
    }

    public @NotNull InputStream openStream() throws FileNotFoundException {
      return new FileInputStream(Preconditions2.requireNonNull(file));
    }
  }
}
