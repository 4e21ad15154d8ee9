/*
 * Stateless helpers that keep EULA acceptance as a marker file inside an agreement directory:
 * accepting creates the file, rejecting deletes it.
 */
package com.alvero.eula;

import com.alvero.support.FileUtils;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class EulaFiles {
    @NotNull
    public static File markerFile(@NotNull File agreementDir) {
        return new File(agreementDir, ".agreement-accepted-1.6");
    }

    public static boolean setAccepted(@NotNull File dir, boolean value) {
        File markerFile = EulaFiles.markerFile(dir);
        if (value) {
            try {
                markerFile.createNewFile();
                if (!markerFile.exists())
                    Log.error("Cannot create EULA marker; file=" + markerFile);
            } catch (IOException e) {
                Log.error("Cannot create EULA marker; file=" + markerFile, e);
            }
        } else {
            FileUtils.delete(markerFile);
        }
        // Reports whether the marker exists after the attempt, so a caller can tell whether the
        // creation or deletion actually took effect.
        return markerFile.exists();
    }
}
