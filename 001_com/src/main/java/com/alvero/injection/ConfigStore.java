/*
 * Reads and writes XML configuration files in one directory and keeps a copy suffixed "~" as a
 * backup. saveConfig moves the current file to the backup, writes the new document and deletes the
 * backup only after the write succeeds. loadConfig falls back to that backup when the main file is
 * missing or unparsable, so a write that failed midway still leaves the previous version loadable.
 */
package com.alvero.injection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.FileUtils;
import com.alvero.support.XmlUtils;
import com.alvero.ag.log.Logger2;
import com.alvero.resource.ResourceOpener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ConfigStore {
    private final @NotNull File configDir;

    public ConfigStore(@NotNull File configDir) {
        this.configDir = configDir;
    }

    public @NotNull File getConfigDir() {
        return configDir;
    }

    /**
     * Returns the root element of the named file, else that of its "~" backup, else null. For
     * example, if "a.xml" fails to parse, "a.xml~" is read next. Each failure is only logged.
     */
    public @Nullable2 Element loadConfig(@NotNull String configFileName) {
        try {
            return parseFile(new File(configDir, configFileName));
        } catch (Exception e) {
            Logger2.warn("Cannot load XML configuration; " + e.getMessage());
            try {
                return parseFile(new File(configDir, configFileName + "~"));
            } catch (Exception e1) {
                Logger2.warn("Cannot load XML configuration; " + e1.getMessage());
                return null;
            }
        }
    }

    public void saveConfig(@NotNull String configFileName, @NotNull Document configData) {
        // If the directory is missing and cannot be created, the save is skipped after logging,
        // with no exception.
        if (!configDir.exists() && !configDir.mkdirs()) {
            Logger2.error("Cannot create config directory; configDir=" + configDir);
            return;
        }

        File file = new File(configDir, configFileName);
        File backup;
        if (file.exists()) {
            backup = new File(configDir, file.getName() + "~");
            // Any stale backup is deleted first, since File.renameTo can fail when the target
            // exists. A failed rename only logs a warning, and the write then replaces the file
            // directly.
            FileUtils.deleteQuietly(backup);
            if (!file.renameTo(backup)) {
                Logger2.warn("Cannot backup config; file=" + file + "; backup=" + backup);
            }
        } else {
            backup = null;
        }
        try {
            XmlUtils.writeFile(configData, file);
        } catch (IOException e) {
            // A write error surfaces as an unchecked exception and leaves the backup in place for
            // loadConfig.
            throw new RuntimeException(e);
        }
        if (backup != null) {
            FileUtils.deleteQuietly(backup);
        }
    }

    private static @NotNull Element parseFile(@NotNull File file) throws Exception {
        if (!file.exists()) {
            throw new Exception("XML configuration does not exist; file=" + file);
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            Element root = XmlUtils.newDocumentBuilder().parse(in).getDocumentElement();
            if (root == null) {
                throw new Exception("There is no XML root element; file=" + file);
            }
            return root;
        }
    }

    /**
     * Returns null when the resource is absent or cannot be parsed. The stream is closed in every
     * case.
     */
    public static @Nullable2 Element loadDefaultConfig(@NotNull ResourceOpener opener, @NotNull String resourcePath) {
        InputStream stream = opener.openResource(resourcePath);
        if (stream == null) {
            return null;
        }
        try {
            return XmlUtils.parseStream(stream).getDocumentElement();
        } catch (Exception e) {
            Logger2.error("Cannot load default configuration", e);
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Logger2.error("Cannot close stream", e);
            }
        }
    }
}
