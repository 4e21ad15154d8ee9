/*
 * Choices for whether a captured remote snapshot is downloaded after a confirmation dialog or at
 * once. Each choice carries an integer code, a display name and a description.
 */
package com.alvero.snapshotsettings;

import org.jetbrains.annotations.NotNull;

public enum DownloadPromptOption {
    /**
     * AppSettings persists these codes, so changing one changes how saved preferences decode;
     * unmatched codes fall back to ASK_TO_DOWNLOAD_SNAPSHOT.
     */
    ASK_TO_DOWNLOAD_SNAPSHOT(1, "Ask to Download Snapshot", "Show dialog before downloading captured remote snapshot"),
    DOWNLOAD_SNAPSHOT(2, "Download Snapshot", "Immediately download captured remote snapshot");

    private final int code;
    @NotNull
    private final String displayName;
    @NotNull
    private final String description;

    DownloadPromptOption(int code, @NotNull String displayName, @NotNull String description) {
        this.code = code;
        this.displayName = displayName;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    @NotNull
    public String getDescription() {
        return description;
    }
}
