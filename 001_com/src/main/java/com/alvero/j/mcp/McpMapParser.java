/*
 * Builds one FieldNameMapping from two CSV entries of a zip file, methods.csv and then fields.csv,
 * so both feed the same mapping. An absent entry only logs a warning, so a zip with neither yields
 * an empty mapping.
 */
package com.alvero.j.mcp;

import com.alvero.config.FieldNameMapping;
import com.alvero.ag.log.Logger2;
import com.alvero.support.FileUtils;
import com.alvero.annotations.NotNull;
import lombok.SneakyThrows;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class McpMapParser {
    private McpMapParser() {}

    @NotNull
    @SneakyThrows
    public static FieldNameMapping readMcpMapping(@NotNull File mcZip) {
        FieldNameMapping mapping = new FieldNameMapping();
        // The zip is closed on exit, and I/O errors escape unchecked through SneakyThrows.
        try (ZipFile zip = new ZipFile(mcZip)) {
            ZipEntry methods = zip.getEntry("methods.csv");
            if (methods != null) {
                loadCsvInto(mapping, zip, methods);
            } else {
                Logger2.warn("Mcp: 'methods.csv' is absent in " + mcZip);
            }

            ZipEntry fields = zip.getEntry("fields.csv");
            if (fields != null) {
                loadCsvInto(mapping, zip, fields);
            } else {
                Logger2.warn("Mcp: 'fields.csv' is absent in " + mcZip);
            }
        }
        return mapping;
    }

    @SneakyThrows
    private static void loadCsvInto(@NotNull FieldNameMapping mapping, @NotNull ZipFile zip, @NotNull ZipEntry entry) {
        try (InputStream input = zip.getInputStream(entry)) {
            String[] lines = FileUtils.readLines(input);
            for (String line : lines) {
                String[] tokens = line.split(",");
                // Lines with fewer than three comma-separated tokens are skipped; for "a,b,c" the
                // call is addFieldName("b", "a"), second column first.
                if (tokens.length > 2) {
                    mapping.addFieldName(tokens[1], tokens[0]);
                }
            }
        }
    }
}
