/*
 * Makes a SaveManager through AppModule2.provideSaver, which takes no inputs. That lets a single
 * stateless factory, held in InstanceHolder, answer every create() call.
 */
package com.alvero.di;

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

  public static SaverFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SaveManager provideSaver() {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideSaver());
  }

  // Initialised on first access to INSTANCE, so the factory object is built only when create() is
  // first called.
  private static final class InstanceHolder {
    private static final SaverFactory INSTANCE = new SaverFactory();
  }
}
