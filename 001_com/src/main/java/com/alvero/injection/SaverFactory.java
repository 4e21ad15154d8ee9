/*
 * Dagger factory for SaveManager. It needs no inputs, so one shared instance comes from its
 * holder. Each get makes a new SaveManager, so PreferenceStore and ProxySettings share one only
 * through the component's scoped caching.
 */
package com.alvero.injection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SaverFactory implements Factory<SaveManager> {
  @Override
  public SaveManager get() {
    return provideSaver();
  }

  public static SaverFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static SaveManager provideSaver() {
    // A null from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideSaver());
  }

  private static final class InstanceHolder {
    static final SaverFactory INSTANCE = new SaverFactory();
  }
}
