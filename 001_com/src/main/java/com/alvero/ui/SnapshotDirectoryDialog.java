package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

/** The snapshot directory dialog (SnapshotSettingsPanel) under the name the snapshot directory action opens. */
public final class SnapshotDirectoryDialog extends SnapshotSettingsPanel {
  public SnapshotDirectoryDialog(@NotNull ServiceComponent service) {
    // Adds nothing; SnapshotSettingsPanel builds the whole dialog from the service.
    super(service);
  }
}
