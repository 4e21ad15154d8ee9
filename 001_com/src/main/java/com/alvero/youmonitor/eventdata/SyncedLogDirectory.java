/*
 * Brings the local log directory in line with a remote master and then rescans it. sync takes the
 * write lock, reads repository info from the master, builds a LogCleanupPlan, downloads each
 * planned file through a temporary .part file that is then moved into place, deletes the planned
 * files, and finally runs the inherited refresh so listeners learn of the changes. Progress goes
 * to the current ProgressModel. A user interruption ends the sync quietly, and other failures
 * become a SnapshotException.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.AppException;
import com.alvero.util2.Counter;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ag.log.LogFormat;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.ProgressModel;
import com.alvero.youmonitor.i.remote.RemoteRepository;
import com.alvero.youmonitor.i.remote.RemoteSource;
import com.alvero.youmonitor.sharing.SharingClient;
import com.alvero.youmonitor.sharing.SharingException;
import com.alvero.youmonitor.sharing.model.FileList;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** local repository that holds an event logs */
public final class SyncedLogDirectory extends LogDirectory {
  public SyncedLogDirectory(@NotNull RemoteRepository repository) {
    super(repository);
  }

  @NotNull
  @Override
  public List<LogSource> getLogs() {
    @NotNull List<LogSource> result;
    lock.readLock().lock();
    try {
      // The read lock is reentrant, so the inherited getLogs can take it again here.
      result = super.getLogs();
    } finally {
      lock.readLock().unlock();
    }
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * finds a file name that does not exist yet in the base directory
   */
  @NotNull
  public static File findFreeFile(@NotNull String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Tries the hex hash of name followed by -0, -1 and so on in the repositories folder and
    // returns the first path that does not exist; no file is created.
    int i = 0;
    while (true) {
      File file = new File(ProfilingSession.REPOSITORIES_DIR, Strings.toHex( name.hashCode()) + '-' + i);
      if (!file.exists()) {
        if (file == null) throw new IllegalStateException("Method must not return null");
        return file;
      }
      i++;
    }
  }

  @NotNull
  private SharingClient createRemote() {
    return new SharingClient(getMaster(), getRepository().getGuid());
  }

  @NotNull
  public RemoteSource getMaster() {
    RemoteSource result;
    result = Preconditions2.requireInstance(getRepository(), RemoteRepository.class).getMaster();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  private void log(@NotNull String message) {
    if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Logger2.info("syncWithMaster: " + getMaster().toString() + "; " + message);
  }

  /**
   * sync repository content with master
   */
  public final void sync() {
    // The logs folder must exist because downloads and their temporary .part files are written
    // into it.
    FileUtils.ensureDir(getLogDir());

    lock.writeLock().lock();
    try {
      // Transfer and rescan run under one write lock, and refresh takes it again reentrantly, so
      // getLogs cannot run between the transfer and the rescan that reports its changes.
      doSync();
      super.refresh();
    } finally {
      lock.writeLock().unlock();
    }
  }

  private void doSync() {
    log("Start synchronization");

    // collect data
    ProgressModel prg;
    prg = ProgressModel.getCurrent();

    @NotNull SharingClient controller;
    prg.setIndeterminate(true);
    controller = createRemote();
    prg.setIndeterminate(false);
    prg.updateProgress(1);
    log("controller was created");

    // sync controller information
    applyMaster( controller);
    prg.updateProgress(2);

    // check master and slave repositories is sync
    @NotNull File logDir = getLogDir();
    LogCleanupPlan plan;
    plan = new LogCleanupPlan(controller, logDir);
    prg.updateProgress(5);
    plan.planCleanup();
    log(plan.toString());
    // Paired with popRange in the finally block, so the range is popped even on failure.
    prg.pushRange(8, 99);

    // transfer logs
    @NotNull Counter counter = new Counter();
    // Kept at least 1 so the progress total is never zero, even when the plan has no bytes to
    // fetch.
    long total = Math.max(plan.bytesToRetrieve, 1);
    byte buf[] = new byte[65536];
    File tempFile = null;
    try {
      for (FileList.FileEntry entry : plan.eventsToRetrieve) {
        String name = Preconditions2.requireNonNull(entry.name);
        File target = new File(logDir, name);
        // Names come from the master's list; a name that resolves outside logDir, for example
        // through .., or to logDir itself is skipped.
        if (!isInsideDir(logDir, target)) {
          log("skipping " + name);
          continue;
        }
        prg.setDescription("Transferring " + name + "...");
        log("getting " + name);

        // transfer files
        tempFile = File.createTempFile(FileUtils.makeTempPrefix(name), ".part", logDir);

        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(tempFile))) {
          controller.download(name, input -> {
            try {
              for (int read; -1 != (read = input.read(buf)); ) {
                output.write(buf, 0, read);
                counter.add(read);
                prg.setProgress(counter.get(), total);
              }
            } catch (Throwable e) {
              // IOException from read or write leaves the callback as it is, because the callback
              // cannot declare it.
              throw sneakyThrow(e);
            }
          });
        }

        // rename temp to real name
        Files.move(tempFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Clearing the field marks that no partial file is left for the catch block to delete.
        tempFile = null;

        // update last modified to actual state
        target.setLastModified(entry.getLastModified());
      }

      // delete files
      prg.setDescription("Synchronizing files...");
      for (LogFile log : plan.filesToDelete) {
        log("deleting " + log.file.getName());
        FileUtils.delete(log.file);
      }
    } catch (Exception e) {
      // remove the partially downloaded file
      if (tempFile != null) {
        FileUtils.delete(tempFile);
      }

      // An AppException counts as a user interrupt: it is logged and swallowed, and the finish
      // message is still logged; any other failure is wrapped in a SnapshotException.
      if (e instanceof AppException) {
        log("interrupted by user");
      } else {
        log(LogFormat.stackTraceOf(e));
        throw new SnapshotException("Repository synchronization failed", e);
      }
    } finally {
      prg.popRange();
    }

    log("Synchronization has been finished");
  }

  private static boolean isInsideDir(@NotNull File dir, @NotNull File file) throws IOException {
    Path base = dir.getCanonicalFile().toPath();
    Path path = file.getCanonicalFile().toPath();
    // Both paths are made canonical first, so .. segments are resolved; the directory itself does
    // not count as inside.
    return !path.equals(base) && path.startsWith(base);
  }

  private void applyMaster(@NotNull SharingClient src) {
    if (src == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    try {
      RepositoryInfo event;
      // If the master's info cannot be read, the SharingException is ignored and the sync goes on
      // with the repository unchanged.
      event = src.getInfo();
      getRepository().applyControllerInfo(event);
    } catch (SharingException e) {
      // just ignore
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the original throwable propagates unchanged; the return type only
    // allows callers to write throw sneakyThrow(e).
    throw (T) thrown;
  }

}
