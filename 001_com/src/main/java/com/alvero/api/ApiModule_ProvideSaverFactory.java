/*
 * Dagger factory for SaveManager with no inputs, so create hands out one stateless factory held in
 * a lazily loaded holder class.
 */
package com.alvero.api;

import com.alvero.injection.SaveManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideSaverFactory implements Factory<SaveManager> {
  @Override
  public SaveManager get() {
    // A new SaveManager on every get, and the component's memoizing wrapper keeps it to one.
    return provideSaver();
  }

  public static ApiModule_ProvideSaverFactory create() {
    // No allocation happens here, only a lookup of the holder field.
    return InstanceHolder.INSTANCE;
  }

  public static SaveManager provideSaver() {
    // Rejects a null from the module method with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideSaver());
  }

  private static final class InstanceHolder {
    private static final ApiModule_ProvideSaverFactory INSTANCE = new ApiModule_ProvideSaverFactory();
  }
}
