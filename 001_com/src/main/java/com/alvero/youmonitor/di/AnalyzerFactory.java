/*
 * Supplies Analyzer objects to the dependency graph. get() takes one value from each of four
 * providers and passes them to provideAnalyzer. provideAnalyzer hands them to
 * AppModule.provideAnalyzer and fails through Preconditions.checkNotNullFromProvides if the result
 * is null. The factory keeps no Analyzer of its own, so each get() call constructs a new one.
 */
package com.alvero.youmonitor.di;

import com.alvero.registry.PreferenceStore;
import com.alvero.ui.IconSet;
import com.alvero.ui.analysis.Analyzer;
import com.alvero.ui.columns.Registry;
import com.alvero.ui.sources.analyzer.AnalyzerSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class AnalyzerFactory implements Factory<Analyzer> {
  /**
   * The four providers are read in the same order as AppModule.provideAnalyzer takes its
   * parameters; keep them aligned when adding or removing a dependency.
   */
  private final Provider<AnalyzerSource> analyzerProvider;

  private final Provider<IconSet> sessionProvider;

  private final Provider<PreferenceStore> engineProvider;

  private final Provider<Registry> registryProvider;

  public AnalyzerFactory(
      Provider<AnalyzerSource> analyzerProvider,
      Provider<IconSet> sessionProvider,
      Provider<PreferenceStore> engineProvider,
      Provider<Registry> registryProvider) {
    this.analyzerProvider = analyzerProvider;
    this.sessionProvider = sessionProvider;
    this.engineProvider = engineProvider;
    this.registryProvider = registryProvider;
  }

  /**
   * Every call resolves all four providers before anything is constructed, so a failure in any one
   * of them surfaces here.
   */
  @Override
  public Analyzer get() {
    return provideAnalyzer(
        analyzerProvider.get(), sessionProvider.get(), engineProvider.get(), registryProvider.get());
  }

  public static AnalyzerFactory create(
      Provider<AnalyzerSource> analyzerProvider,
      Provider<IconSet> sessionProvider,
      Provider<PreferenceStore> engineProvider,
      Provider<Registry> registryProvider) {
    return new AnalyzerFactory(analyzerProvider, sessionProvider, engineProvider, registryProvider);
  }

  /**
   * Usable without a factory instance, for callers that already hold the four values.
   */
  public static Analyzer provideAnalyzer(
      AnalyzerSource analyzer,
      IconSet session,
      PreferenceStore engine,
      Registry registry) {
    return Preconditions.checkNotNullFromProvides(
        AppModule.provideAnalyzer(analyzer, session, engine, registry));
  }
}
