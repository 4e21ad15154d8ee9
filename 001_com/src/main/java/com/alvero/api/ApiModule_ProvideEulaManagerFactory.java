/*
 * Dagger factory that produces the EulaGate: it pulls the app home File from appHomeProvider and
 * hands it to ApiModule.provideEulaManager, which builds an UnacceptedEulaGate.
 */
package com.alvero.api;

import com.alvero.eula.EulaGate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideEulaManagerFactory implements Factory<EulaGate> {
  // Supplies the APP_HOME directory, and in the component this provider is not memoized.
  private final Provider<File> appHomeProvider;

  public ApiModule_ProvideEulaManagerFactory(Provider<File> appHomeProvider) {
    this.appHomeProvider = appHomeProvider;
  }

  @Override
  public EulaGate get() {
    // Resolves the app home on every call; callers should go through the scoped wrapper to get one
    // EulaGate.
    return provideEulaManager(appHomeProvider.get());
  }

  public static ApiModule_ProvideEulaManagerFactory create(Provider<File> appHomeProvider) {
    // Only stores the provider, so the app home is not resolved until the first get.
    return new ApiModule_ProvideEulaManagerFactory(appHomeProvider);
  }

  public static EulaGate provideEulaManager(File appHome) {
    // A null from the module method fails here with a NullPointerException instead of reaching
    // callers.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideEulaManager(appHome));
  }
}
