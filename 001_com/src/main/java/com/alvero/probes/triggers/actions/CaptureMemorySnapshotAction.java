/*
 * Action holding the file name for a memory snapshot, empty by default and marked with
 * UiLabelSnapshotFileName.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.UiLabel;
import com.alvero.probes.triggers.UiLabelSnapshotFileName;

public class CaptureMemorySnapshotAction extends Action {
  @NotNull
  @UiLabel("Snapshot file name")
  @UiLabelSnapshotFileName
  public String myFileName = "";
}
