package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;

/** The editor of the predefined sets of objects (SetsPanel) under the name the sets action opens. */
public final class ObjectSetsDialog extends SetsPanel {
  public ObjectSetsDialog(@NotNull PreferenceStore prefs, @NotNull ObjectSetModel sets) {
    // Both arguments go to SetsPanel unchanged.
    super(prefs, sets);
  }
}
