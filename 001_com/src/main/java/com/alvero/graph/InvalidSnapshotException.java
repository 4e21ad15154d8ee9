/*
 * Exception for unreadable or malformed snapshots. Its message comes from either an ErrorSource or
 * a snapshot file's display name. The description constructors append a technical detail line to
 * that message. The Throwable constructors use the plain message and pass the cause on.
 */
package com.alvero.graph;

import java.io.File;

import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;

import org.jetbrains.annotations.NotNull;

public class InvalidSnapshotException extends FileAccessException {
    public InvalidSnapshotException(@NotNull InvalidSnapshotException.ErrorSource errorSource, @NotNull String description) {
        super(formatMessage(errorSource.getErrorMessage(), description));
    }

    public InvalidSnapshotException(@NotNull InvalidSnapshotException.ErrorSource errorSource, @NotNull Throwable cause) {
        super(errorSource.getErrorMessage(), cause);
    }

    public InvalidSnapshotException(@NotNull File snapshot, @NotNull String description) {
        super(formatMessage(invalidFileMessage(snapshot), description));
    }

    public InvalidSnapshotException(@NotNull File snapshot, @NotNull Throwable cause) {
        super(invalidFileMessage(snapshot), cause);
    }

    @NotNull
    private static String formatMessage(@NotNull String message, @NotNull String description) {
        // Example: "x.snap is not a valid snapshot file" plus description "bad header" becomes
        // that text, a newline, then "Technical detail: bad header".
        return message + ":\nTechnical detail: " + description;
    }

    private static String invalidFileMessage(@NotNull File snapshot) {
        return FileUtils.displayName(snapshot) + " is not a valid snapshot file";
    }

    public interface ErrorSource {
        @NotNull
        String getErrorMessage();
    }

    /**
     * Computes the file message once, at construction, so getErrorMessage returns the same string
     * every time.
     */
    public static final class FileErrorSource implements InvalidSnapshotException.ErrorSource {
        @NotNull
        private final String message;

        public FileErrorSource(@NotNull File snapshot) {
            this.message = InvalidSnapshotException.invalidFileMessage(snapshot);
        }

        @Override
        @NotNull
        public String getErrorMessage() {
            return this.message;
        }
    }
}
