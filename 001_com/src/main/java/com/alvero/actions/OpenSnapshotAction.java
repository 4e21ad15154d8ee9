package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.allocation.PerformanceSnapshotExtractor;
import com.alvero.allocation.StorageFormat;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.statistics.ObfuscatorSettingsDialog;
import com.alvero.ae.download.SnapshotEntry;
import com.alvero.ae.download.SnapshotsPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.config.MappingSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.license.ActivatedLicense;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.LoadOptions;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.snapshot.SnapshotLoader;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.GcUtil;
import com.alvero.support.SnapshotException;
import com.alvero.support.SnapshotFileTypes;
import com.alvero.support.SnapshotFiles;
import com.alvero.ui.AppDirs;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.FileChooserDialog;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.filechooser.FileFilter;

public final class OpenSnapshotAction extends AppAction {

    @NotNull
    private final ServiceComponent profiler;

    public OpenSnapshotAction(@NotNull ServiceComponent profiler) {
        super();
        this.profiler = profiler;
        setName("Open Snapshot...{O}");
        setDescription("Open or manage existing snapshots");
        setAcceleratorFromText("control O");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        showOpenDialog();
    }

    public void showOpenDialog() {
        // Refreshing first lets the dialog's SnapshotsPanel, built from the same profiler, start
        // from the manager's current state.
        profiler.getSnapshotManager().refresh();
        new OpenSnapshotDialog().showDialog("Open Snapshot");
    }

    public static void openSnapshot(@NotNull ServiceComponent profiler, @NotNull File snapshotFile) {
        openSnapshot(profiler, snapshotFile, (Runnable) null);
    }

    public static void openSnapshot(@NotNull ServiceComponent profiler, @NotNull File snapshotFile, @Nullable Runnable onComplete) {
        if (profiler.getLicenseManager().getLicense() == null) {
            throw new SnapshotException("Profiler is not activated");
        } else if (!snapshotFile.isFile()) {
            throw new SnapshotException("File does not exist: " + snapshotFile);
        } else if (!snapshotFile.canRead()) {
            throw new SnapshotException("Cannot read the file " + snapshotFile);
        } else {
            GcUtil.forceGc();
            if (profiler.getAppSettings().isDeobfuscatorEnabled()) {
                ObfuscatorSettingsDialog dialog = new ObfuscatorSettingsDialog(profiler, snapshotFile);
                if (!dialog.showDialog("Deobfuscator").isConfirmed()) {
                    return;
                }
            }

            // Archive types are tried in the order ZIP, GZIP, ZSTD; a file matching none of them
            // is loaded as it is.
            if (SnapshotFileTypes.isZipFile(snapshotFile)) {
                try {
                    ZipFile zipFile = new ZipFile(snapshotFile);
                    boolean extracting = false;
                    try {
                        // Only the first entry is used, so an archive with several entries still
                        // loads just its first one.
                        Enumeration entries = zipFile.entries();
                        if (!entries.hasMoreElements()) {
                            throw new SnapshotException("ZIP archive is empty");
                        } else {
                            // The archive is closed by this task when it finishes, or in the outer
                            // finally if the task is never started. The entry enumeration and the
                            // zipFile are shared with the task.
                            new BackgroundTask("Extracting Snapshot from ZIP...", 1, (task) -> {
                                ZipEntry entry;
                                File extractedFile;
                                // This is called inside the task; the emptiness check above
                                // guarantees that one element exists.
                                entry = (ZipEntry) entries.nextElement();
                                String entryName = entry.getName();
                                if (!SnapshotFileTypes.isSnapshotName(entryName)) {
                                    // This throw comes before the try whose finally closes the
                                    // archive, so the archive must be closed here explicitly.
                                    closeQuietly(zipFile);
                                    throw new SnapshotException("The first ZIP entry is not a snapshot");
                                }

                                try {
                                    InputStream inputStream = zipFile.getInputStream(entry);
                                    try {
                                        // Example: data.zip holding heap.hprof yields a unique
                                        // file in the snapshot directory, named from
                                        // data.zip_unpacked with the extension taken from
                                        // heap.hprof. The ZIP itself is left untouched.
                                        extractedFile = SnapshotFiles.createUniqueFile(snapshotFile.getName() + "_unpacked", AppDirs.getSnapshotDir(), "", 0, FileUtils.getExtension(entryName));
                                        FileOutputStream fileOutputStream = new FileOutputStream(extractedFile);
                                        try {
                                            byte[] buffer = new byte[4096];
                                            long bytesRead = 0L;
                                            long entrySize = entry.getSize();

                                            int deflatedBytesRead;
                                            while ((deflatedBytesRead = inputStream.read(buffer)) != -1) {
                                                fileOutputStream.write(buffer, 0, deflatedBytesRead);
                                                bytesRead += (long) deflatedBytesRead;
                                                // Progress counts decompressed bytes written against
                                                // the uncompressed size the entry reports through
                                                // getSize.
                                                task.setProgress(bytesRead, entrySize);
                                            }
                                        } finally {
                                            fileOutputStream.close();
                                        }
                                    } finally {
                                        inputStream.close();
                                    }
                                } catch (IOException e) {
                                    throw new SnapshotException("Cannot extract snapshot from ZIP", e);
                                } finally {
                                    closeQuietly(zipFile);
                                }


                                // Loading moves back to the event queue because loadSnapshot may
                                // show a dialog and update the main frame's navigator.
                                EventQueue.invokeLater(() -> {
                                    loadSnapshot(profiler, extractedFile, onComplete);
                                });
                            });
                            extracting = true;
                        }
                    } finally {
                        if (!extracting) {
                            zipFile.close();
                        }
                    }
                } catch (IOException e) {
                    // Failures while opening the archive, or while closing it on the early paths,
                    // are reported as SnapshotException.
                    throw new SnapshotException("Error reading the ZIP archive", e);
                }
            } else {
                // The task below captures isJfr to choose its naming rule.
                boolean isJfr = FileUtils.hasExtension(snapshotFile, ".jfr");
                // && binds tighter than ||, so the two leading bytes are read only for .jfr files.
                // Other gzip files are recognised by SnapshotFileTypes.isGzipFile.
                if (SnapshotFileTypes.isGzipFile(snapshotFile) || isJfr && isGzip(snapshotFile)) {
                    // The streams opened here only check the gzip header; the background task
                    // opens its own streams to copy from.
                    try (InputStream fileInputStream = new FileInputStream(snapshotFile);
                         InputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(fileInputStream))) {

                        new BackgroundTask("Extracting Snapshot from GZIP...", 1, (task) -> {
                            task.setIndeterminate(true);
                            File extractedFile;
                            try {
                                String baseFileName;
                                String extension;
                                // A gzip-compressed .jfr keeps .jfr in the output name: rec.jfr
                                // becomes a unique name built from rec-unpacked with the extension
                                // .jfr.
                                if (isJfr) {
                                    baseFileName = FileUtils.removeExtension(snapshotFile.getName());
                                    extension = ".jfr";
                                    baseFileName += "-unpacked";
                                } else {
                                    // Other files drop the compression suffix first: dump.hprof.gz
                                    // gives fileNameWithoutGz dump.hprof, the base name dump, and
                                    // the extension of dump.hprof.
                                    String fileNameWithoutGz = FileUtils.removeExtension(snapshotFile.getName());
                                    baseFileName = FileUtils.removeExtension(fileNameWithoutGz);
                                    extension = FileUtils.getExtension(fileNameWithoutGz);
                                }

                                extractedFile = SnapshotFiles.createUniqueFile(baseFileName, AppDirs.getSnapshotDir(), "", 0, extension);
                                FileOutputStream fileOutputStream = new FileOutputStream(extractedFile);

                                try {
                                    try (InputStream taskFileInputStream = new FileInputStream(snapshotFile);
                                         InputStream taskGzipInputStream = new GZIPInputStream(new BufferedInputStream(taskFileInputStream))) {
                                        FileUtils.copy(taskGzipInputStream, fileOutputStream);
                                    }
                                } finally {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                                // This covers failures creating, reading or writing the files; the
                                // finally above closes the output stream before the exception
                                // leaves.
                                throw new SnapshotException("Cannot extract snapshot from GZIP", e);
                            }

                            EventQueue.invokeLater(() -> {
                                loadSnapshot(profiler, extractedFile, onComplete);
                            });
                        });
                    } catch (IOException e) {
                        throw new SnapshotException("Error reading the archive", e);
                    }
                } else if (SnapshotFileTypes.isZstdFile(snapshotFile)) {
                    // There is no header probe here: the ZSTD type check alone selects this
                    // branch, and decompression runs entirely inside the task.
                    new BackgroundTask("Extracting Snapshot from ZSTD...", 1, (task) -> {
                        task.setIndeterminate(true);
                        // The naming rule matches plain GZIP: dump.hprof.zst gives the base name
                        // dump and the extension of dump.hprof.
                        String fileNameWithoutZst = FileUtils.removeExtension(snapshotFile.getName());
                        String baseFileName = FileUtils.removeExtension(fileNameWithoutZst);
                        String extension = FileUtils.getExtension(fileNameWithoutZst);
                        File extractedFile = SnapshotFiles.createUniqueFile(baseFileName, AppDirs.getSnapshotDir(), "", 0, extension);
                        // unzstd reports success with null and failure with a message, which
                        // becomes the exception text.
                        String errorMessage = Natives.unzstd(snapshotFile.getAbsolutePath(), extractedFile.getAbsolutePath());
                        if (errorMessage != null) {
                            throw new SnapshotException("Cannot extract snapshot from ZSTD: " + errorMessage);
                        }
                        EventQueue.invokeLater(() -> {
                            loadSnapshot(profiler, extractedFile, onComplete);
                        });
                    });
                } else {
                    // Uncompressed files are loaded on the calling thread, with no background
                    // extraction step.
                    loadSnapshot(profiler, snapshotFile, onComplete);
                }

            }
        }
    }


    /**
     * Reads the first two bytes and compares them with the gzip signature. The & 0xFF turns the
     * signed byte -117 into 139 (0x8B); without it the second comparison could never match. A read
     * error counts as not gzip, so the file falls through to the other checks.
     */
    private static boolean isGzip(@NotNull File file) {
        try {
            byte[] firstBytes = FileUtils.readBytes(file, 2);
            int byte1 = firstBytes[0] & 0xFF;
            int byte2 = firstBytes[1] & 0xFF;
            return byte1 == 0x1F && byte2 == 0x8B;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Used where an archive must be closed while another exception is already on its way out, so a
     * failure to close cannot replace that exception.
     */
    private static void closeQuietly(@NotNull ZipFile zipFile) {
        try {
            zipFile.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * Registration comes first, so the snapshot manager receives the file on both branches below.
     */
    private static void loadSnapshot(@NotNull ServiceComponent profiler, @NotNull File snapshotFile, @Nullable Runnable onComplete) {
        profiler.getSnapshotManager().addSnapshot(snapshotFile);
        Database database = profiler.getOpenSnapshots().findOpen(snapshotFile);
        // An already-open snapshot is not loaded again: onComplete runs first, and then the
        // navigator is asked to find the database's tab.
        if (database != null) {
            if (onComplete != null) {
                onComplete.run();
            }

            profiler.getMainFrame().getNavigator().findTab(database);
        } else {
            // Determine the snapshot information from the file
            SnapshotInfo snapshotInfo = SnapshotInfo.open(snapshotFile);
            // The size prompt applies only to snapshots with object ids that are not plain HPROF.
            // The limit 4294967296 is 2^32 bytes, so a file of exactly 4 GiB still opens without
            // asking.
            boolean hasOids = snapshotInfo.hasOids();
            boolean vanillaHprof = snapshotInfo.storageFormat == StorageFormat.HPROF_VANILLA;

            // Snapshots bigger than 4 GB: let the user choose between full heap data and memory usage statistics only
            if (hasOids && !vanillaHprof && snapshotFile.length() > 4294967296L) {
                int choice = Dialogs.showQuestionDialog("Opening big snapshots may be slow.\n\nChoose 'Open as Memory Snapshot' to load all heap data.\nChoose 'Open as Performance Snapshot' to load memory usage statistics only.",
                        "Warning - Acme Java Profiler 2026.3.171",
                        new String[]{"Open as Memory Snapshot (May Work Slow!)", "Open as Performance Snapshot", "Cancel"},
                        0, Dialogs.warningIcon());
                if (choice == 1) {
                    ActivatedLicense license = profiler.getLicenseManager().getActiveLicense();
                    new PerformanceSnapshotExtractor(profiler.getFilterManager(), snapshotFile, snapshotInfo, license) {
                        @Override
                        protected void openSnapshot(@NotNull File extractedFile) {
                            OpenSnapshotAction.openSnapshot(profiler, extractedFile, onComplete);
                        }
                    };
                    return;
                }
                // Any choice other than 0, such as Cancel at index 2, abandons the open without
                // running onComplete.
                if (choice != 0) {
                    return;
                }
            }

            // Load the snapshot
            SnapshotLoader snapshotLoader = profiler.getSnapshotLoader();
            MappingSource obfuscationMappingSource = snapshotLoader.findMapping(snapshotFile);
            // When no mapping is found, the empty mapping source is used, so LoadOptions never
            // receives null.
            if (obfuscationMappingSource == null) {
                obfuscationMappingSource = MappingSource.EMPTY;
            }

            LoadOptions loadOptions = new LoadOptions(obfuscationMappingSource);
            // The load itself runs on a background task; onComplete is passed to the loader, which
            // decides when to call it.
            new BackgroundTask("Loading Snapshot...", 1, (task) -> {
                snapshotLoader.load(snapshotFile, loadOptions, onComplete);
            });
        }
    }

    /**
     * A dialog listing known snapshots, with buttons to open the selection, browse for another
     * file, or cancel.
     */
    private final class OpenSnapshotDialog extends BaseDialog {

        @NotNull
        private final SnapshotsPanel snapshotChooser;

        public OpenSnapshotDialog() {
            super();
            snapshotChooser = new SnapshotsPanel(OpenSnapshotAction.this.profiler);
            add(snapshotChooser, "Center");
            // Keyboard focus starts in the snapshot table, so a selection can be made at once.
            setFocusComponent(snapshotChooser.getTable());
            AppAction openAction = getOkAction();
            openAction.setName("Open Snapshot");
            openAction.setOwnSized(true);
            AppAction openOtherAction = new OpenOtherSnapshotAction();
            openOtherAction.setOwnSized(true);
            setActions(openAction, openOtherAction, getCancelAction());
        }

        @Override
        public void onOk() {
            SnapshotEntry snapshotEntry = snapshotChooser.getSelected();
            if (snapshotEntry == null) {
                // With nothing selected, SnapshotException is thrown and close is never reached.
                throw new SnapshotException("Please select snapshot to open");
            } else {
                // The dialog stays open during the load; the completion callback resets the
                // snapshot loader and then closes the dialog with RESULT_OK.
                OpenSnapshotAction.openSnapshot(OpenSnapshotAction.this.profiler, snapshotEntry.file, () -> {
                    OpenSnapshotAction.this.profiler.getSnapshotLoader().reset();
                    close(RESULT_OK);
                });
            }
        }

        @Override
        public void onCancel() {
            // The loader is reset before closing, as a successful open does in its callback.
            OpenSnapshotAction.this.profiler.getSnapshotLoader().reset();
            super.onCancel();
        }

        /**
         * Lets the user pick a file from any directory. A confirmed choice goes through the same
         * openSnapshot path, and the dialog closes with RESULT_OK once that path completes.
         */
        private final class OpenOtherSnapshotAction extends AppAction {

            public OpenOtherSnapshotAction() {
                super();
                this.setName("Open Snapshot Not Listed Here...{L}");
                this.setDescription("Open snapshot from another snapshot directory");
            }

            @Override
            public void perform(@NotNull ActionContext context) {
                FileChooserDialog chooser = new FileChooserDialog(FileChooserDialog.ChooserMode.SNAPSHOT_DIR, OpenSnapshotAction.this.profiler.getUiContext(), OpenSnapshotAction.this.profiler.getRegistry(), OpenSnapshotAction.this.profiler.getWindowManager());
                chooser.setDialogTitle("Open Another Snapshot");
                // The snapshot filter is listed first, with the accept-all filter as an
                // alternative.
                chooser.setFileFilters(new SnapshotFileFilter(), chooser.getFileChooser().getAcceptAllFileFilter());
                if (chooser.showChooser()) {
                    File selectedFile = chooser.getSelectedFile();
                    openSnapshot(OpenSnapshotAction.this.profiler, selectedFile, () -> OpenSnapshotDialog.this.close(RESULT_OK));
                }

            }
        }
    }

    /**
     * Accepts directories so the user can navigate into them, plus any file that SnapshotFileTypes
     * recognises as an archive or a snapshot.
     */
    private static final class SnapshotFileFilter extends FileFilter {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() || SnapshotFileTypes.isZipFile(file) || SnapshotFileTypes.isGzipFile(file) || SnapshotFileTypes.isZstdFile(file) || SnapshotFileTypes.isSnapshotFile(file);
        }

        @Override
        public String getDescription() {
            return "Snapshots (*.snapshot, *.hprof, *.jfr, *.phd, *.gz, *.zip, *.zst)";
        }
    }
}
