/*
 * Binds named keys in a PreferenceStore to typed preference objects and exposes them through
 * getters and setters, some as public fields. The two prompt choices are stored as integer codes
 * and decoded back to enum values, with an ask option as the fallback. Registered listeners are
 * notified only when the help bar visibility actually changes; the other setters write silently.
 */
package com.alvero.snapshotsettings;

import com.alvero.prefs.ConfigFlag;
import com.alvero.prefs.IntPref;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.registry.PreferenceStore;
import com.alvero.prefs.ProfilerSession;
import com.alvero.util2.Checks;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public final class AppSettings {
    /**
     * Order of registration is the order of notification; duplicates are refused in addListener.
     */
    @NotNull
    private final ArrayList<SettingsListener> listeners = new ArrayList<>();

    @NotNull
    private final ConfigFlag showExitConfirmation;

    @NotNull
    private final ConfigFlag helpbarShown;

    @NotNull
    private final IntPref snapshotOpenOption;
    @NotNull
    private final IntPref snapshotDownloadOption;

    @NotNull
    public final ConfigFlag deobfuscateSessions;

    /**
     * Shared prefix for the find-object keys, e.g. "find-object-by-pattern.case-sensitive".
     */
    @NotNull
    private static final String FIND_OBJECT_BY_PATTERN_KEY = "find-object-by-pattern";
    @NotNull
    public final ConfigFlag findObjectCaseSensitive;
    @NotNull
    public final ConfigFlag findObjectInSet;
    @NotNull
    public final ConfigFlag findObjectInStrings;
    @NotNull
    public final ConfigFlag findObjectInCharArrays;
    @NotNull
    public final ConfigFlag findObjectInByteArrays;
    @NotNull
    public final PreferenceEntry findObjectByteEncoding;
    @NotNull
    public final PreferenceEntry findObjectPattern;
    @NotNull
    public final ProfilerSession findObjectAvailablePatterns;

    @NotNull
    private final ConfigFlag trustAllSslCertificates;

    /**
     * Each preference is bound to its key here with its default, such as exit confirmation on and
     * SSL trust off.
     */
    public AppSettings(@NotNull PreferenceStore prefs) {
        showExitConfirmation = new ConfigFlag(prefs, "show-exit-confirmation", true);
        helpbarShown = new ConfigFlag(prefs, "helpbar-shown", true);
        // The default is the ask option's code, 1.
        snapshotOpenOption = new IntPref(prefs, "snapshot.open.option", OpenPromptOption.ASK_TO_OPEN_SNAPSHOT.getCode());
        snapshotDownloadOption = new IntPref(prefs, "snapshot.download.option", DownloadPromptOption.ASK_TO_DOWNLOAD_SNAPSHOT.getCode());

        deobfuscateSessions = new ConfigFlag(prefs, "sessions.deobfuscate", false);

        findObjectCaseSensitive = new ConfigFlag(prefs, FIND_OBJECT_BY_PATTERN_KEY + ".case-sensitive", false);
        findObjectInSet = new ConfigFlag(prefs, FIND_OBJECT_BY_PATTERN_KEY + ".find-in-set", false);
        findObjectInStrings = new ConfigFlag(prefs, FIND_OBJECT_BY_PATTERN_KEY + ".in-strings", true);
        findObjectInCharArrays = new ConfigFlag(prefs, FIND_OBJECT_BY_PATTERN_KEY + ".in-char-arrays", false);
        findObjectInByteArrays = new ConfigFlag(prefs, FIND_OBJECT_BY_PATTERN_KEY + ".in-byte-arrays", false);
        findObjectByteEncoding = new PreferenceEntry(prefs, FIND_OBJECT_BY_PATTERN_KEY + ".in-byte-arrays.encoding");
        findObjectPattern = new PreferenceEntry(prefs, FIND_OBJECT_BY_PATTERN_KEY + ".pattern");
        findObjectAvailablePatterns = new ProfilerSession(prefs, FIND_OBJECT_BY_PATTERN_KEY + ".available-patterns");

        trustAllSslCertificates = new ConfigFlag(prefs, "trust-all-ssl-certificates", false);
    }

    public void addListener(@NotNull SettingsListener listener) {
        // Adding a listener already present calls Checks.fail before the add.
        if (listeners.contains(listener))
            Checks.fail();
        listeners.add(listener);
    }

    public void removeListener(@NotNull SettingsListener listener) {
        // Removing an absent listener leaves the list unchanged.
        listeners.remove(listener);
    }

    public boolean isHelpbarShown() {
        return helpbarShown.get();
    }

    public void setHelpbarShown(boolean value) {
        // Skipping equal values keeps listeners from being notified when nothing changed.
        if (isHelpbarShown() == value) return;
        helpbarShown.set(value);
        notifyListeners();
    }

    private void notifyListeners() {
        // Iterates the live list, so a listener must not add or remove listeners from inside
        // onSettingsChanged.
        for (SettingsListener listener : listeners)
            listener.onSettingsChanged();
    }

    public boolean isShowExitConfirmation() {
        return showExitConfirmation.get();
    }

    public void setShowExitConfirmation(boolean b) {
        // Stored without notifying listeners.
        showExitConfirmation.set(b);
    }

    @NotNull
    public OpenPromptOption getSnapshotOpenOption() {
        int code = snapshotOpenOption.get();
        // Linear scan by code. Example: stored 2 gives OPEN_SNAPSHOT, while an unknown code such
        // as 7 falls back to ASK_TO_OPEN_SNAPSHOT.
        for (OpenPromptOption option : OpenPromptOption.values())
            if (option.getCode() == code)
                return option;
        return OpenPromptOption.ASK_TO_OPEN_SNAPSHOT;
    }

    public void setSnapshotOpenOption(@NotNull OpenPromptOption option) {
        snapshotOpenOption.set(option.getCode());
    }

    @NotNull
    public DownloadPromptOption getSnapshotDownloadOption() {
        int code = snapshotDownloadOption.get();
        // Same decoding as the open option: 2 gives DOWNLOAD_SNAPSHOT, anything unmatched gives
        // the ask option.
        for (DownloadPromptOption option : DownloadPromptOption.values())
            if (option.getCode() == code)
                return option;
        return DownloadPromptOption.ASK_TO_DOWNLOAD_SNAPSHOT;
    }

    public void setSnapshotDownloadOption(@NotNull DownloadPromptOption option) {
        snapshotDownloadOption.set(option.getCode());
    }

    public boolean isDeobfuscateSessions() {
        return deobfuscateSessions.get();
    }

    public boolean isTrustAllSslCertificates() {
        return trustAllSslCertificates.get();
    }

    public void setTrustAllSslCertificates(boolean b) {
        // Like the other plain setters, this writes the flag without notifying listeners.
        trustAllSslCertificates.set(b);
    }
}
