/*
 * Decides whether auto update may proceed. The constructor keeps the given source page only when
 * checkWriteAccess finds no problem; otherwise it drops the source and records a readable reason.
 * On Mac the installation directory must lie in an .app bundle's Contents/Resources, then the
 * directory itself is checked and its tree walked, stopping at the first unwritable entry outside
 * jre64. A settings flag skips the check altogether.
 */
package com.alvero.update;

import com.alvero.AgentSettings;
import com.alvero.launcher.CommandLineBuilder;
import com.alvero.util2.FileFilterSelection;
import com.alvero.support.FileUtils;
import com.alvero.util2.log.Log;
import com.alvero.util2.net.SitePage;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Logical AND of source site access and file system write access for the update installation.
 */
class UpdateAccessCheck {
    /**
     * Non-null only when a source was given and no block reason was found.
     */
    @Nullable
    SitePage source;

    /**
     * Null when there is no source, the check is skipped, or nothing blocks the update; otherwise
     * the message from checkWriteAccess.
     */
    @Nullable
    String blockReason;

    /**
     * With a null source no check runs, so both source and blockReason end up null.
     */
    public UpdateAccessCheck(@Nullable SitePage source) {
        if (source != null) {
            if (AgentSettings.skipUpdateAccessCheck) {
                blockReason = null;
            } else {
                String reason = checkWriteAccess();
                Log.info("Cannot auto update: " + reason);
                blockReason = reason;
                if (blockReason != null) {
                    // Reassigns the parameter so that the final assignment stores null.
                    source = null;
                }
            }
        } else {
            blockReason = null;
        }
        this.source = source;
    }

    /**
     * Returns null when writing is possible, otherwise a reason naming the first unwritable path
     * or the directory whose walk failed.
     */
    @Nullable
    private static String checkWriteAccess() {
        File f = CommandLineBuilder.getInstallationDir();

        if (AgentSettings.isMac) {
            String path = FileUtils.getDirectoryPath(f);
            // Outside an application bundle the tree is not walked at all.
            if (!path.endsWith(".app/Contents/Resources/")) {
                return "not a Mac OS application directory: " + path;
            }
        }

        File result;
        // An unwritable root is reported directly without walking its contents.
        if (!f.canWrite()) {
            result = f;
        } else {
            try {
                FileFilterSelection<File> selection = new FileFilterSelection<>();

                FileUtils.walk(f, new FileUtils.FileCallback() {
                    @Override
                    public void visitFile(@NotNull File file) {
                        handle(file);
                    }

                    @Override
                    public void visitDirectory(@NotNull File directory) {
                        handle(directory);
                    }

                    private void handle(@NotNull File file) {
                        // The match is on any part of the absolute path, so every entry under a
                        // folder named jre64, or with that text anywhere in its path, is skipped.
                        if (file.getAbsolutePath().contains("jre64")) {
                            // the bundled JRE is not checked
                            return;
                        }
                        if (!file.canWrite()) {
                            selection.set(file);
                            // Ends the walk at the first unwritable file or directory, so only
                            // that one is reported.
                            stop();
                        }
                    }
                });
                // Null when the walk finished without finding an unwritable entry.
                result = selection.get();
            } catch (IOException e) {
                // Any I/O error during the walk blocks the update with its own message.
                Log.logException(e);
                return "no access to " + FileUtils.toDisplayPath(f) + " (an I/O error occurred)";
            }
        }
        if (result != null) {
            return "no write access to " + FileUtils.toDisplayPath(result);
        }
        return null;
    }
}
