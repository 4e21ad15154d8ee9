/*
 * Builds a usage-report file object by passing a file, save manager, disposable container,
 * preference store and profiler context to ActionDispatcher, then calling init. Each argument is
 * checked for null before the superclass constructor runs. A null argument therefore fails with an
 * IllegalArgumentException naming its position, and no superclass setup takes place.
 */
package com.alvero.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.injection.SaveManager;
import com.alvero.registry.PreferenceStore;
import com.alvero.settings.ProfilerContext;
import com.alvero.ag.disposal.DisposableContainer;

import java.io.File;

public class UsageReportFile extends ActionDispatcher {
   public UsageReportFile(@NotNull File file,
                          @NotNull SaveManager saveManager,
                          @NotNull DisposableContainer disposableContainer,
                          @NotNull PreferenceStore preferenceStore,
                          @NotNull ProfilerContext profilerContext) {
      if (file == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      if (saveManager == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      }

      if (disposableContainer == null) {
         throw new IllegalArgumentException("Parameter 3 must not be null");
      }

      if (preferenceStore == null) {
         throw new IllegalArgumentException("Parameter 4 must not be null");
      }

      if (profilerContext == null) {
         throw new IllegalArgumentException("Parameter 5 must not be null");
      }

      super(file, saveManager, disposableContainer, preferenceStore, profilerContext);
      // init runs only after the superclass constructor has completed.
      this.init();
   }
}
