package com.alvero.snapshotsettings;

/**
 * Receives a callback after a notifying setting changes; the default does nothing.
 */
public interface SettingsListener {
    default void onSettingsChanged() {
        // No actions by default
    }
}
