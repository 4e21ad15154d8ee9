/*
 * Choices for whether a captured snapshot is opened after a confirmation dialog or at once. Each
 * choice carries an integer code, a display name and a description.
 */
package com.alvero.snapshotsettings;

import org.jetbrains.annotations.NotNull;

public enum OpenPromptOption {
    /**
     * AppSettings persists these codes; unmatched stored codes decode as ASK_TO_OPEN_SNAPSHOT.
     */
    ASK_TO_OPEN_SNAPSHOT(1, "Ask to Open Snapshot", "Show dialog before opening captured snapshot"),
    OPEN_SNAPSHOT(2, "Open Snapshot", "Immediately open captured snapshot");

    private final int code;
    @NotNull
    private final String displayName;
    @NotNull
    private final String description;

    OpenPromptOption(int code, @NotNull String displayName, @NotNull String description) {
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
