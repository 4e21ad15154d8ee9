/*
 * Reads the broker license text from a bundled HTML resource and records the user's acceptance as
 * a marker file in the data directory. Because acceptance is just that file existing, it survives
 * restarts and is undone by deleting the file.
 */
package com.alvero.eula;

import com.alvero.resource.ResourceLoader;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.util2.log.Log;
import com.alvero.support.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public final class BrokerLicense {
    @NotNull private final File dataDir;
    @NotNull private final ResourceLoader resources;

    public BrokerLicense(@NotNull File dataDir, @NotNull ResourceLoader resources) {
        this.dataDir = dataDir;
        this.resources = resources;
    }

    @NotNull
    public String licenseText() {
        // Exceptions from opening or reading the resource are rewrapped as an unchecked
        // RuntimeException, so callers handle no checked exception.
        try (InputStream is = resources.getResourceAsStream("/license_broker_cloud.html")) {
            if (is == null)
                Checks.fail();
            return StringUtils.toText(FileUtils.readAll(is));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isAccepted() {
        return markerFile().exists();
    }

    public void setAccepted(boolean value) {
        File markerFile = markerFile();
        if (value) {
            try {
                markerFile.createNewFile();
                // createNewFile returns false when the file already exists, so success is judged
                // by existence instead, and an already present marker is not logged.
                if (!markerFile.exists())
                    Log.error("Cannot create broker EULA marker; file=" + markerFile);
            } catch (IOException e) {
                Log.error("Cannot create broker EULA marker; file=" + markerFile, e);
            }
        } else {
            FileUtils.delete(markerFile);
        }
    }

    @NotNull
    private File markerFile() {
        return new File(dataDir, ".broker-eula-accepted-1.0");
    }
}
