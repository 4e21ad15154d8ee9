/*
 * Reads text line by line through a visitor callback and writes or appends whole strings to files,
 * with variants that throw IOException, throw an unchecked exception, or log and return false.
 * Reading starts from a File or from an open stream, with the charset defaulting to
 * Strings.CHARSET; writing delegates to FileUtils.write with a mode flag.
 */
package com.alvero.support;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.util2.FileAccessException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class FileIo {
    /**
     * Line numbers start at 1 and readLine strips the terminators. A false return from the visitor
     * stops reading at once. The reader is not closed, so the stream stays open and belongs to the
     * caller.
     */
    public static void readLines(@NotNull InputStream stream, @NotNull Charset charset, @NotNull LineVisitor visitor) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
        String line;
        int number = 1;
        while ((line = reader.readLine()) != null) {
            if (!visitor.visit(line, number++)) {
                return;
            }
        }
    }

    public static void readLines(@NotNull InputStream stream, @NotNull LineVisitor visitor) throws IOException {
        readLines(stream, Strings.CHARSET, visitor);
    }

    public static void readLines(@NotNull File file, @NotNull LineVisitor visitor) throws IOException {
        // The file stream is closed even when the visitor stops early or throws.
        try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
            readLines(stream, visitor);
        }
    }

    public static void appendFile(@NotNull File file, @NotNull String content) throws IOException {
        // Differs from writeFile only in the flag value passed to FileUtils.write.
        FileUtils.write(file, content, 7);
    }

    public static void append(@NotNull File file, @NotNull String content) throws IOException {
        appendFile(file, content);
    }

    public static void writeFile(@NotNull File file, @NotNull String content) throws IOException {
        FileUtils.write(file, content, 1);
    }

    /** {@link #writeFile}, with a failure thrown unchecked. */
    public static void writeText(@NotNull File file, @NotNull String content) {
        try {
            writeFile(file, content);
        } catch (IOException e) {
            throw new FileAccessException("Cannot write file " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Only IOException is caught and logged; unchecked exceptions still propagate to the caller.
     */
    public static boolean tryWriteFile(@NotNull File file, @NotNull String content) {
        try {
            writeFile(file, content);
            return true;
        } catch (IOException e) {
            Logger2.error("Cannot write file " + file, e);
            return false;
        }
    }

    /**
     * Returning false from visit makes readLines stop before the next line is read.
     */
    @FunctionalInterface
    public interface LineVisitor {
        boolean visit(@NotNull String line, int lineNumber);
    }

    /**
     * Adapts a void callback to LineVisitor: visit always returns true, so every line is
     * delivered, and lambdas implement accept because visit has a default body.
     */
    @FunctionalInterface
    public interface LineIndexConsumer extends LineVisitor {
        void accept(@NotNull String line, int lineNumber);

        @Override
        default boolean visit(@NotNull String line, int lineNumber) {
            accept(line, lineNumber);
            return true;
        }
    }
}
