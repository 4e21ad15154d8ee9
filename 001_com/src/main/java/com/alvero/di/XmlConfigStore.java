/*
 * Loads and saves XML configuration files in one directory and keeps a "~" backup so that a failed
 * write still leaves the previous version readable. loadXml reads the named file and, if that
 * fails for any reason, falls back to the backup before returning null. saveXml renames the
 * current file to the backup, writes the new document and deletes the backup only after the write
 * succeeds. loadDefaultXml reads a bundled default through a ResourceLoader and does not touch the
 * directory.
 */
package com.alvero.di;

import com.alvero.resource.ResourceLoader;
import com.alvero.support.FileUtils;
import com.alvero.support.XmlUtils;
import com.alvero.util2.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XmlConfigStore {
    @NotNull
    private final File configDir;

    public XmlConfigStore(@NotNull File configDir) {
        if (configDir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.configDir = configDir;
    }

    @NotNull
    public File getConfigDir() {
        File file = this.configDir;
        if (file == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return file;
    }

    @Nullable
    public Element loadXml(@NotNull String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        try {
            // Any failure here, such as a missing file, an I/O or parse error, or no root element,
            // sends control to the backup attempt.
            return parseFile(new File(this.configDir, fileName));
        } catch (Exception e) {
            Log.warn("Cannot load XML configuration; " + e.getMessage());
            try {
                // The backup name is the file name plus "~", the same name saveXml gives it; for
                // example, "ui.xml" falls back to "ui.xml~".
                return parseFile(new File(this.configDir, fileName + "~"));
            } catch (Exception e2) {
                Log.warn("Cannot load XML configuration; " + e2.getMessage());
                return null;
            }
        }
    }

    public void saveXml(@NotNull String fileName, @NotNull Document document) {
        File backup = null;
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (document == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // A missing directory is created on demand; if that fails, the save is skipped with only a
        // log entry and no exception.
        if (!this.configDir.exists() && !this.configDir.mkdirs()) {
            Log.error("Cannot create config directory; configDir=" + this.configDir);
            return;
        }
        File file = new File(this.configDir, fileName);
        if (file.exists()) {
            // Any stale backup is deleted so the rename target is free; if the rename still fails,
            // the write goes ahead without a backup.
            backup = new File(this.configDir, file.getName() + "~");
            FileUtils.delete(backup);
            if (!file.renameTo(backup)) {
                Log.warn("Cannot backup config; file=" + file + "; backup=" + backup);
            }
        }
        try {
            XmlUtils.writeDocument(document, file);
            // The backup is removed only after a successful write; if writeDocument throws, it
            // stays behind for loadXml to fall back on.
            if (backup != null) {
                FileUtils.delete(backup);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns a missing file or a document without a root element into a plain Exception so that
     * loadXml treats every failure alike; try-with-resources closes the stream on every path.
     */
    @NotNull
    private static Element parseFile(@NotNull File file) throws Exception {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (!file.exists()) {
            throw new Exception("XML configuration does not exist; file=" + file);
        }
        try (final InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
            final Element rootElement = XmlUtils.newDocumentBuilder().parse(stream).getDocumentElement();
            if (rootElement == null) {
                throw new Exception("There is no XML root element; file=" + file);
            }
            return rootElement;
        }
    }

    @Nullable
    public static Element loadDefaultXml(@NotNull ResourceLoader resourceLoader, @NotNull String resourcePath) {
        if (resourceLoader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (resourcePath == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // A null stream means the resource is absent, and null is returned without logging.
        InputStream in = resourceLoader.openStream(resourcePath);
        if (in == null) {
            return null;
        }
        try {
            Document doc = XmlUtils.parseStream(in);
            return doc.getDocumentElement();
        } catch (Exception e) {
            Log.error("Cannot load default configuration", e);
            return null;
        } finally {
            // Closes the stream in every case; a close failure is only logged and does not replace
            // the parsed result.
            try {
                in.close();
            } catch (IOException e2) {
                Log.error("Cannot close stream", e2);
            }
        }
    }
}
