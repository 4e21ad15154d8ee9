/*
 * Applies a pending update that UpdateMarker has recorded on disk. runPendingUpdate loads the
 * marker, rewrites it with installerLaunched set before any check, verifies the file's SHA-256,
 * and then picks one route: on Windows it starts an .exe installer, on macOS it mounts a .dmg, and
 * otherwise it unzips an archive. The macOS and archive routes both end in installContents, which
 * copies a directory tree over the installation. Every failure goes through fail, which logs the
 * reason and keeps it in lastError. Each long step shows a small Swing window that is hidden in a
 * finally block.
 */
package com.alvero.update;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.resource.ClassResourceLoader;
import com.alvero.support.FileUtils;
import com.alvero.support.Hashes;
import com.alvero.support.HostHolder;
import com.alvero.support.Platform;
import com.alvero.support.RandomStrings;
import com.alvero.support.Strings;
import com.alvero.support.ToolProcess;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.log.Logger2;
import com.alvero.ae.ai.svgicons.Gateway;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class UpdateInstaller {
    /**
     * Works like a consumer, but accept may throw IOException.
     */
    public interface Callback<T> { void accept(T arg) throws IOException; }

    /**
     * Keeps file attributes and overwrites an existing target. Any exception is rethrown as an
     * IOException naming both paths, so the catch in copyTree handles it.
     */
    private static void copyFile(@NotNull File source, @NotNull File dest) throws IOException {
        try {
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.COPY_ATTRIBUTES,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new IOException("Failed to copy " + source + " to " + dest, e);
        }
    }

    /**
     * fail stores each failure reason here, replacing the previous one.
     */
    @Nullable2
    static String lastError;

    /**
     * A missing file counts as a mismatch. Otherwise the SHA-256 from Hashes.sha256File must equal
     * the expected string exactly, and a hashing error is logged and also counts as a mismatch.
     */
    static boolean checksumMatches(@NotNull File path, @NotNull String expectedChecksum) {
        if (!path.exists()) {
            return false;
        }
        try {
            return Hashes.sha256File(path).equals(expectedChecksum);
        } catch (Exception e) {
            Logger2.error(e);
            return false;
        }
    }

    /**
     * Always returns false, so callers can end with return fail(...).
     */
    private static boolean fail(@NotNull String reason, @Nullable2 Throwable cause) {
        Logger2.error("[update installer]: update failed: " + reason, cause);
        lastError = reason;
        return false;
    }

    /**
     * Returns true only when the Windows installer was started or the files were installed. It
     * returns false when no marker exists, when cleaning up after an earlier attempt, or on
     * failure.
     */
    public static boolean runPendingUpdate() {
        UpdateMarker marker = UpdateMarker.load();
        if (marker == null) {
            Logger2.info("no update scheduled - nothing to do");
            return false;
        }
        File pendingFile = new File(marker.file);
        // The flag was saved by an earlier attempt, so this start only cleans up and never
        // retries.
        if (marker.installerLaunched) {
            Logger2.info("update has been applied right before starting this instance");
            // The installer file is deleted here only on Windows, because the other routes delete
            // their file themselves after a successful install.
            if (ProfilerConfig.isWindows) {
                Logger2.info("cleanup: deleting " + pendingFile);
                FileUtils.delete(pendingFile);
            }
            File markerPath = UpdateMarker.markerFile();
            Logger2.info("cleanup: deleting " + markerPath);
            FileUtils.delete(markerPath);
            return false;
        }
        Logger2.info("starting...");
        // The flag is persisted before validation, so a failed or crashed attempt leads to cleanup
        // on the next start instead of a loop of retries.
        new UpdateMarker(marker.file, marker.checksum, true).save();
        if (!checksumMatches(pendingFile, marker.checksum)) {
            return fail("invalid checksum of " + marker.file, null);
        }
        // On Windows only an .exe is accepted, and true means the installer was started, not that
        // it has finished.
        if (ProfilerConfig.isWindows) {
            if (!FileUtils.hasExtension(pendingFile, ".exe")) {
                return fail("not a Windows executable: " + pendingFile, null);
            }
            Logger2.info("will run " + pendingFile);
            return launchInstaller(pendingFile);
        }
        // Non-dmg files on macOS, and all files on Linux, go through unpackArchive.
        if (ProfilerConfig.isMacOs && FileUtils.hasExtension(pendingFile, ".dmg")) {
            return installFromDmg(pendingFile);
        }
        return unpackArchive(pendingFile);
    }

    /**
     * Unpacks into a sibling directory named after the archive with its extension removed by
     * FileUtils.removeExtension. The content must be exactly one top-level directory.
     */
    private static boolean unpackArchive(@NotNull File zipFile) {
        File unpackDir = new File(zipFile.getParentFile(), FileUtils.removeExtension(zipFile.getName()));
        JFrame waitPopup = createProgressWindow("Unpacking update archive...");
        try {
            Logger2.info("will unpack " + zipFile + " to " + unpackDir);
            unzipArchive(zipFile, unpackDir);
        } catch (Throwable e) {
            return fail("could not unpack archive " + zipFile, e);
        } finally {
            // Hides the window on success and on failure alike.
            waitPopup.setVisible(false);
        }
        File[] entries = unpackDir.listFiles();
        // listFiles returns null when unpackDir is not a readable directory.
        if (entries == null) {
            return fail("cannot list the directory " + unpackDir, null);
        }
        if (entries.length != 1) {
            return fail("unexpected content of the directory " + unpackDir + ":\n" + Arrays.asList(entries), null);
        }
        // installContents runs this cleanup only after a successful copy, so the unpacked tree and
        // the zip are kept when installation fails.
        return installContents(entries[0], () -> {
            String dirName = unpackDir.getAbsolutePath();
            Logger2.info("cleanup: deleting " + dirName);
            new ToolProcess("rm", "-rf", dirName).runAndWait();
            Logger2.info("cleanup: deleting " + zipFile);
            FileUtils.delete(zipFile);
        });
    }

    /**
     * cmd.exe /c runs the installer with its own folder as working directory. start does not wait,
     * so a late installer failure is not seen here.
     */
    private static boolean launchInstaller(@NotNull File installerPath) {
        Preconditions2.requireTrue(ProfilerConfig.isWindows);
        JFrame waitPopup = createProgressWindow("Launching update installer...");
        try {
            ToolProcess process = new ToolProcess("cmd.exe", "/c", installerPath.getAbsolutePath());
            process.setDirectory(installerPath.getParentFile());
            process.start();
        } catch (Exception e) {
            return fail("failed to launch the installer " + installerPath, e);
        } finally {
            waitPopup.setVisible(false);
        }
        return true;
    }

    /**
     * Copies contentsDir over the installation and runs cleanup only on success. An early return
     * inside the try still hides the window through the finally. Platforms other than macOS and
     * Linux throw UnexpectedValueException, which is not caught here.
     */
    private static boolean installContents(@NotNull File contentsDir, @NotNull Runnable cleanup) {
        if (!contentsDir.isDirectory()) {
            return fail("invalid update content: not a directory: " + contentsDir, null);
        }
        JFrame waitPopup = createProgressWindow("Updating files...");
        File destDir;
        try {
            File profilerHome = CommandBuilder.getInstallationDirectory();
            if (ProfilerConfig.isMacOs) {
                String homePath = FileUtils.toDirectoryPath(profilerHome);
                // The target must be the application bundle itself, for example
                // /Applications/X.app/Contents/Resources/, which becomes /Applications/X.app
                // below.
                if (!homePath.endsWith(".app/Contents/Resources/")) {
                    return fail("not a Mac OS application directory: " + homePath, null);
                }
                destDir = new File(Strings.removeSuffix(homePath, "/Contents/Resources/"));
            } else if (ProfilerConfig.isLinux) {
                destDir = profilerHome;
            } else {
                throw new UnexpectedValueException(Platform.current());
            }
            String error = copyTree(contentsDir, destDir);
            if (error != null) {
                return fail(error, null);
            }
        } finally {
            waitPopup.setVisible(false);
        }
        cleanup.run();
        return true;
    }

    /**
     * The mount point sits beside the dmg and is named after it plus "-" and eight random
     * characters, so a stale mount from an earlier attempt does not collide. Nothing is detached
     * when attach fails.
     */
    private static boolean installFromDmg(@NotNull File dmg) {
        Preconditions2.requireTrue(ProfilerConfig.isMacOs);
        String prefix = "-" + RandomStrings.generate(8);
        File mountPoint = new File(dmg.getParentFile(), FileUtils.removeExtension(dmg.getName()) + prefix);
        JFrame waitPopup = createProgressWindow("Mounting and verifying update disk...");
        try {
            Logger2.info("will mount " + dmg + " to " + mountPoint);
            ToolProcess.ProcessResult attachResult = new ToolProcess("hdiutil", "attach", "-nobrowse", "-mountpoint",
                    mountPoint.getAbsolutePath(), dmg.getAbsolutePath()).runAndWait();
            Logger2.info("hdiutil: " + attachResult.getOutput());
            if (attachResult.exitCode != 0) {
                return fail("failed to attach " + dmg + " to " + mountPoint, null);
            }
        } finally {
            waitPopup.setVisible(false);
        }
        // Stays false if installContents throws, and the finally still detaches the image.
        boolean confirmed = false;
        try {
            // The bundle is expected at the root of the image under this fixed name.
            File contentsDir = new File(mountPoint, "AlveRo Java Profiler.app");
            // No cleanup is passed in, because the finally below detaches the image and deletes
            // the dmg only on success.
            confirmed = installContents(contentsDir, () -> { });
        } finally {
            Logger2.info("cleanup: detaching " + mountPoint);
            Logger2.info("hdiutil: " + new ToolProcess("hdiutil", "detach", "-force",
                    mountPoint.getAbsolutePath()).runAndWait().getOutput());
            if (confirmed) {
                Logger2.info("cleanup: deleting " + dmg);
                FileUtils.delete(dmg);
            }
        }
        return confirmed;
    }

    /**
     * Returns null on success or an error message. Each path under source is mapped by stripping
     * the source prefix, for example source /m/A.app/ with file /m/A.app/Contents/x gives
     * dest/Contents/x. Existing files are overwritten, and nothing under dest is deleted.
     */
    @Nullable2
    private static String copyTree(@NotNull File source, @NotNull File dest) {
        String sourcePath = FileUtils.toDirectoryPath(source);
        String destPath = FileUtils.toDirectoryPath(dest);
        Logger2.info("will copy from " + source + " to " + dest);
        // The result is ignored because mkdirs also returns false when dest already exists.
        makeDirs(dest);
        try {
            // The walk starts from sourcePath so the absolute paths it visits begin with the
            // prefix that targetFor strips.
            FileUtils.walk(new File(sourcePath), new FileUtils.FileVisitor() {
                private File targetFor(@NotNull File file) {
                    return new File(destPath, Strings.removePrefix(file.getAbsolutePath(), sourcePath));
                }

                @Override
                public void visitDirectory(@NotNull File directory) {
                    makeDirs(targetFor(directory));
                }

                @Override
                public void visitFile(@NotNull File file) throws IOException {
                    File target = targetFor(file);
                    Logger2.info("cp: " + target);
                    copyFile(file, target);
                }
            });
        } catch (IOException e) {
            String error = "could not copy " + source + " to " + dest;
            Logger2.error("[update installer]: " + error, e);
            return error;
        }
        Logger2.info("copy done");
        return null;
    }

    /**
     * rm -rf first removes leftovers from an earlier attempt so they do not mix with the new
     * content. unzip -o overwrites without prompting, and a nonzero exit throws with unzip's error
     * output.
     */
    private static void unzipArchive(@NotNull File zipFile, @NotNull File destDir) throws Exception {
        new ToolProcess("rm", "-rf", destDir.getAbsolutePath()).runAndWait();
        if (destDir.exists()) {
            throw new Exception("Failed to remove existing directory " + destDir);
        }
        // The directory was just removed, so false here means creation really failed.
        if (!makeDirs(destDir)) {
            throw new Exception("Failed to create directory " + destDir);
        }
        ToolProcess.ProcessResult result = new ToolProcess("unzip", "-o", zipFile.getAbsolutePath(),
                "-d", destDir.getAbsolutePath()).runAndWait();
        if (result.exitCode != 0) {
            throw new Exception("Unzip failed: " + result.getErrorOutput());
        }
    }

    /**
     * Shows the window at once, at least 380 pixels wide, centred on screen, and ignoring the
     * close button. Callers hide it when their step ends.
     */
    private static JFrame createProgressWindow(@NotNull String message) {
        JFrame frame = new JFrame();
        frame.setTitle("AlveRo Java Profiler Update");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(message));
        panel.setBorder(new EmptyBorder(20, 50, 20, 50));
        Dimension preferredSize = panel.getPreferredSize();
        panel.setPreferredSize(new Dimension(Math.max(preferredSize.width, 380), preferredSize.height));
        frame.setContentPane(panel);
        final Gateway gateway = new Gateway(new ClassResourceLoader());
        frame.setIconImage(gateway.loadIcon("/icons/app_icon.svg", 32).getImage());
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Does nothing outside Windows. The launcher path goes into holder before the process starts
     * in homeDir, and the process is not waited for.
     */
    public static void launchProfiler(@NotNull HostHolder holder) {
        if (!ProfilerConfig.isWindows) {
            return;
        }
        String launcher = CommandBuilder.getInstallationFilePath("bin\\profiler.exe");
        ToolProcess launchCommand = new ToolProcess(launcher);
        holder.set(launcher);
        launchCommand.setDirectory(ProfilerConfig.homeDir);
        launchCommand.start();
    }

    /**
     * Returns the mkdirs result, which is false also when the directory already exists. On false
     * it logs the location's state to tell the cases apart.
     */
    private static boolean makeDirs(@NotNull File location) {
        boolean ok = location.mkdirs();
        Logger2.info("mkdir: " + location + " " + ok);
        if (!ok) {
            Logger2.info("  exists(): " + location.exists());
            Logger2.info("  isDirectory(): " + location.isDirectory());
            Logger2.info("  isFile(): " + location.isFile());
        }
        return ok;
    }
}
