/*
 * Keeps a local directory of logs in step with a remote repository and reloads the local logs from
 * it. synchronize holds the shared lock's write lock while it fetches repository metadata, builds
 * and prunes a retention plan, downloads each listed file through a temporary file renamed into
 * place, deletes the files the plan marks, and then reloads. readLogs takes the read lock, so
 * reads wait while a synchronization runs. Progress is reported through the current ProgressModel
 * in fixed steps, with the download phase mapped onto the range 8–99.
 */
package com.alvero.youmonitor.index;

import com.alvero.AgentSettings;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.ByteCounter;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.InternalException;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;
import com.alvero.util2.logging.StackTraces;
import com.alvero.youmonitor.sharing.SharingClient;
import com.alvero.youmonitor.sharing.SharingException;
import com.alvero.youmonitor.sharing.model.FilesResponse;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;
import com.alvero.youmonitor.i.repository.ConfiguredRepository;
import com.alvero.youmonitor.i.repository.FileRepository;
import com.alvero.youmonitor.i.repository.UrlRepository;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RepositorySyncer extends FileLogStore {


    public RepositorySyncer(@NotNull ConfiguredRepository handle) {
        super(handle);
    }


    @Override
    @NotNull
    public List<LogSource> readLogs() {
        // Several readers may hold the read lock at once, but synchronize's write lock excludes
        // them all.
        lock.readLock().lock();
        try {
            return super.readLogs();
        } finally {
            lock.readLock().unlock();
        }
    }


    @NotNull
    public static File findFreeFile(@NotNull String key) {
        // Tries the key's hash with the suffixes -0, -1, … and returns the first name that does
        // not exist, without creating the file; if -0 and -1 exist, -2 comes back.
        int i = 0;
        while (true) {
            final File file = new File(AgentSettings.repositoriesDir, StringUtils.formatHash(key.hashCode()) + "-" + i);
            if (!file.exists()) {
                return file;
            }
            i++;
        }
    }


    @NotNull
    private SharingClient createSyncRequest() {
        return new SharingClient(getMasterLocation(), getHandle().getGuid());
    }


    /**
     * Returns remote repository
     */
    @NotNull
    public UrlRepository getMasterLocation() {
        final FileRepository handle = getHandle();
        // The constructor takes a ConfiguredRepository, so this check holds for handles passed
        // through it.
        if (!(handle instanceof ConfiguredRepository)) {
            Checks.fail();
        }
        return ((ConfiguredRepository)handle).getServerConfig();
    }


    private void log(@NotNull String message) {
        Log.info("syncWithMaster: " + getMasterLocation().toString() + "; " + message);
    }


    /**
     * Synchronizes local logs with the master repository, then reloads them
     */
    public final void synchronize() {
        // The logs directory exists before the lock is taken, and load runs under the same write
        // lock, so readers see the logs only after the reload.
        FileUtils.ensureDirectory(getLogsDir());
        lock.writeLock().lock();
        try {
            doSynchronize();
            super.load();
        } finally {
            lock.writeLock().unlock();
        }
    }


    private void doSynchronize() {
        log("Start synchronization");

        final ProgressModel progress = ProgressModel.getCurrent();
        // Indeterminate while the client is created, then the fixed steps 1, 2 and 5 before the
        // transfers.
        progress.setIndeterminate(true);
        final SharingClient controller = createSyncRequest();
        progress.setIndeterminate(false);
        progress.updateProgress(1);
        log("controller was created");

        // Failed metadata fetches are ignored and synchronization carries on.
        applySyncResult(controller);
        progress.updateProgress(2);

        final File logsDir = getLogsDir();
        final LogRetentionPlan plan = new LogRetentionPlan(controller, logsDir);
        progress.updateProgress(5);
        plan.prune();
        log(plan.toString());

        progress.pushRange(8, 99);
        File tmpFile = null;
        try {
            final ByteCounter counter = new ByteCounter();
            // At least 1, so the progress never gets a zero total even when there is nothing to
            // retrieve.
            final long total = Math.max(plan.bytesToRetrieve, 1);
            // One 64 KiB buffer is reused for every download.
            final byte[] data = new byte[65536];
            for (FilesResponse.FileEntry fileEntry : plan.toRetrieve) {
                final String fileName = fileEntry.name;
                if (fileName == null) {
                    Checks.fail();
                }
                progress.setDescription("Transferring " + fileName + "...");
                log("getting " + fileName);
                // Names that resolve outside logsDir throw an IOException, which ends the transfer
                // loop.
                final File toFile = resolveInDirectory(logsDir, fileName);
                // Created inside logsDir, so the download is renamed into place within the same
                // directory.
                tmpFile = File.createTempFile(FileUtils.toTempFilePrefix(fileName), ".part", logsDir);
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
                    controller.download(fileName, stream -> {
                        int r;
                        while ((r = stream.read(data)) != -1) {
                            out.write(data, 0, r);
                            counter.add(r);
                            progress.setProgress(counter.getCount(), total);
                        }
                    });
                }
                Files.move(tmpFile.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Cleared so that the error path does not delete the moved file
                tmpFile = null;
                // The local copy takes the remote file's modification time.
                toFile.setLastModified(fileEntry.getModifiedMillis());
            }

            progress.setDescription("Synchronizing files...");
            // Deletions run only after every download has succeeded.
            for (LogFileEntry entry : plan.toDelete) {
                log("deleting " + entry.file.getName());
                FileUtils.delete(entry.file);
            }
        } catch (Exception e) {
            // A partial temporary file is removed. An InternalException counts as a user
            // interrupt: it is only logged, so synchronize still reloads. Any other failure
            // becomes a FileAccessException and the reload is skipped.
            if (tmpFile != null) {
                FileUtils.delete(tmpFile);
            }
            if (e instanceof InternalException) {
                log("interrupted by user");
            } else {
                log(StackTraces.format(e));
                throw new FileAccessException("Repository synchronization failed", e);
            }
        } finally {
            // Runs on success and on failure, so the pushed range is always popped.
            progress.popRange();
        }

        log("Synchronization has been finished");
    }


    @NotNull
    private static File resolveInDirectory(@NotNull File dir, @NotNull String name) throws IOException {
        // Both paths are canonicalized, so ".." segments and symbolic links are resolved before
        // the check: "../x" falls outside the base and "." equals it, and both throw. The returned
        // path is the plain, non-canonical path under dir.
        final File base = dir.getCanonicalFile();
        final File target = new File(base, name).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name: " + name);
        }
        return new File(dir, name);
    }


    private void applySyncResult(@NotNull SharingClient controller) {
        try {
            // A SharingException from either the fetch or the save is swallowed.
            final RepositoryInfo metadata = controller.fetchSyncInfo();
            getHandle().saveMetadata(metadata);
        } catch (SharingException ignored) {
        }
    }
}
