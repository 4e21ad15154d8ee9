/*
 * Reads name pairs from the "methods.csv" and "fields.csv" entries of a zip archive into one
 * NameMapping. A missing entry is logged and skipped, so the result can be partial or empty.
 */
package com.alvero.i.mcp;

import com.alvero.util2.log.Log;
import com.alvero.support.FileUtils;
import com.alvero.reference.NameMapping;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public final class McpMappingLoader {

    private McpMappingLoader() {
    }

    @NotNull
    @SneakyThrows
    public static NameMapping readMcpMapping(@NotNull File mcpFile) {
        if (mcpFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        NameMapping nameMap = new NameMapping();
        // try-with-resources closes the archive even when reading an entry fails; @SneakyThrows
        // lets the IOException propagate without being declared.
        try (ZipFile zipFile = new ZipFile(mcpFile)) {
            ZipEntry methods = zipFile.getEntry("methods.csv");
            if (methods != null) {
                readCsvEntry(nameMap, zipFile, methods);
            } else {
                Log.error("Mcp: 'methods.csv' is absent in " + mcpFile);
            }

            ZipEntry fields = zipFile.getEntry("fields.csv");
            if (fields != null) {
                readCsvEntry(nameMap, zipFile, fields);
            } else {
                Log.error("Mcp: 'fields.csv' is absent in " + mcpFile);
            }
        }

        return nameMap;
    }

    @SneakyThrows
    private static void readCsvEntry(@NotNull NameMapping mcpMap, @NotNull ZipFile mcpFile, @NotNull ZipEntry csvEntry) {
        if (mcpMap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (mcpFile == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (csvEntry == null) throw new IllegalArgumentException("Parameter 3 must not be null");

        try (InputStream stream = mcpFile.getInputStream(csvEntry)) {
            String[] lines = FileUtils.readLines(stream);
            for (String line : lines) {
                String[] columns = line.split(",");
                // Rows with fewer than three comma-separated columns are ignored. For every other
                // row, the second column is passed first and the first column second. The split
                // does not handle quoting.
                if (columns.length > 2) {
                    mcpMap.addMapping(columns[1], columns[0]);
                }
            }
        }
    }

}
