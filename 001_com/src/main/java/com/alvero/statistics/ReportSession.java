/*
 * Creates a UsageStatistics for the given report file and collaborators, then calls init() before
 * the constructor returns. init() runs only after the superclass constructor has completed.
 */
package com.alvero.statistics;

import com.alvero.di.Disposer;
import com.alvero.di.SaveManager;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshotsettings.AppSettings;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ReportSession extends UsageStatistics {

    public ReportSession(@NotNull File reportFile,
                         @NotNull SaveManager saveManager,
                         @NotNull Disposer disposer,
                         @NotNull PreferenceStore preferenceStore,
                         @NotNull AppSettings appSettings) {
        super(reportFile, saveManager, disposer, preferenceStore, appSettings);
        init();
    }
}
