/*
 * Builds the error raised for snapshots that cannot be used. Its message comes either from a
 * provider or from a description of the file. It then either appends a technical detail or
 * attaches a cause.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;

import java.io.File;

public class InvalidSnapshotException extends SnapshotException {
    public InvalidSnapshotException(@NotNull ErrorMessageProvider errorMessageProvider, @NotNull String technicalDetail) {
        super(withDetail(errorMessageProvider.getErrorMessage(), technicalDetail));
    }

    public InvalidSnapshotException(@NotNull ErrorMessageProvider errorMessageProvider, @NotNull Throwable cause) {
        super(errorMessageProvider.getErrorMessage(), cause);
    }

    public InvalidSnapshotException(@NotNull File file, @NotNull String message) {
        super(withDetail(describeFile(file), message));
    }

    public InvalidSnapshotException(@NotNull File file, @NotNull Throwable cause) {
        super(describeFile(file), cause);
    }

    @NotNull
    private static String withDetail(@NotNull String errorMessage, @NotNull String technicalDetail) {
        // Example: the message "a.snap is not a valid snapshot file" and the detail "bad header"
        // give that message, then a colon, a line break and "Technical detail: bad header".
        String s = errorMessage + ":\n" +
                "Technical detail: " + technicalDetail;
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    private static String describeFile(@NotNull File file) {
        // Uses the display form of the path from FileUtils and is shared by both file constructors
        // and by FileErrorMessage.
        return FileUtils.getDisplayPath(file) + " is not a valid snapshot file";
    }

    public interface ErrorMessageProvider {
        @NotNull
        String getErrorMessage();
    }

    public static final class FileErrorMessage implements ErrorMessageProvider {
        @NotNull
        private final String message;

        public FileErrorMessage(@NotNull File file) {
            // Stores the same text the file constructors build, so a provider made from a file
            // gives a message matching theirs.
            message = describeFile(file);
        }

        @NotNull
        public String getErrorMessage() {
            String s = message;
            if (s == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return s;
        }
    }
}
