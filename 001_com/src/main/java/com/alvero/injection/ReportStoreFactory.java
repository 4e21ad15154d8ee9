/*
 * Routes a File and a SaveManager into AppModule.provideSettingsStore to obtain a ReportStore. The
 * raw Factory type makes get() return Object, so it defers to provideInstance(), which fetches the
 * File before the SaveManager and keeps the ReportStore type. The static provideReportStore serves
 * callers that already hold both values.
 */
package com.alvero.injection;

import com.alvero.ui.glob.ReportStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

/**
 * Builds a ReportStore from a File and a SaveManager; qualifier metadata is ConfParam.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class ReportStoreFactory implements Factory {
  private final Provider<File> reportFile;

  private final Provider<SaveManager> settingsProvider;

  /**
   * Private, so create() is the only public route; neither provider is checked for null when
   * stored.
   */
  private ReportStoreFactory(Provider<File> reportFile, Provider<SaveManager> settingsProvider) {
    this.reportFile = reportFile;
    this.settingsProvider = settingsProvider;
  }

  public ReportStore provideInstance() {
    return provideReportStore(reportFile.get(), settingsProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static ReportStoreFactory create(Provider<File> reportFile, Provider<SaveManager> settingsProvider) {
    return new ReportStoreFactory(reportFile, settingsProvider);
  }

  public static ReportStore provideReportStore(File reportFile, SaveManager settings) {
    // Uses AppModule.provideSettingsStore; a null result fails here.
    return Preconditions.checkNotNullFromProvides(AppModule.provideSettingsStore(reportFile, settings));
  }
}
