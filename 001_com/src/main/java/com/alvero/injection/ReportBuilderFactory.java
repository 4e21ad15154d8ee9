/*
 * Builds an EulaGate from a UiMode, a File and a ResourceOpener by way of
 * AppModule.provideFileStore, with qualifier metadata naming ConfParam. It is typed as
 * Factory<EulaGate>, so get() returns the concrete type. Each call fetches all three providers in
 * field order and rejects a null module result.
 */
package com.alvero.injection;

import com.alvero.eula.EulaGate;
import com.alvero.resource.ResourceOpener;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class ReportBuilderFactory implements Factory<EulaGate> {
  private final Provider<UiMode> builderProvider;

  /**
   * The File from this provider is passed second to the module method, with no check here.
   */
  private final Provider<File> reportFile;

  private final Provider<ResourceOpener> settingsProvider;

  private ReportBuilderFactory(Provider<UiMode> builderProvider, Provider<File> reportFile,
      Provider<ResourceOpener> settingsProvider) {
    this.builderProvider = builderProvider;
    this.reportFile = reportFile;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public EulaGate get() {
    return provideReportBuilder(builderProvider.get(), reportFile.get(), settingsProvider.get());
  }

  public static ReportBuilderFactory create(Provider<UiMode> builderProvider,
      Provider<File> reportFile, Provider<ResourceOpener> settingsProvider) {
    return new ReportBuilderFactory(builderProvider, reportFile, settingsProvider);
  }

  /**
   * Callable with values already at hand, bypassing the providers; the three parameter types
   * differ, so arguments cannot be swapped silently.
   */
  public static EulaGate provideReportBuilder(UiMode builder, File reportFile,
      ResourceOpener settings) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideFileStore(builder, reportFile, settings));
  }
}
