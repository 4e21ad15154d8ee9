package com.alvero.ak.allocation;

import com.alvero.di.AppComponent2;
import com.alvero.graph.SnapshotManager;
import com.alvero.reference.FilterSpec;
import com.alvero.reference.ObfuscatorKind;
import com.alvero.ui.DialogPage;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class DeobfuscationSettingsDialog extends DialogPage {
  @NotNull
  private final DeobfuscationSettingsPanel.ObfuscatorPanel panel;
  
  @NotNull
  private final File file;
  
  @NotNull
  private final SnapshotManager settingsStore;
  
  public DeobfuscationSettingsDialog(@NotNull AppComponent2 paramAppComponent2, @NotNull File paramFile) {
    if (paramAppComponent2 == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    if (paramFile == null)
      throw new IllegalArgumentException("Parameter 2 must not be null"); 
    super();
    this.file = paramFile;
    this.settingsStore = paramAppComponent2.getSessionRegistry();
    FilterSpec filterSpec = this.settingsStore.getDeobfuscator(paramFile);
    if (filterSpec == null)
      filterSpec = FilterSpec.DEFAULT; 
    this.panel = new DeobfuscationSettingsPanel.ObfuscatorPanel(paramAppComponent2, filterSpec);
    setInitialFocus(this.panel.obfuscatorBox);
    add(this.panel, "Center");
  }
  
  @Override
  public void apply() {
    String str = this.panel.validateInput();
    if (str != null)
      throw new FileAccessException(str, null, () -> SwingUtils.requestFocusSafely(this.panel.logFileField)); 
    ObfuscatorKind obfuscatorKind = (ObfuscatorKind)this.panel.obfuscatorBox.getSelectedItem();
    if (obfuscatorKind == null)
      Checks.fail(); 
    // With NONE selected, no log file is stored, even if the disabled field still holds text; e.g.
    // NONE with "a.log" in the field saves FilterSpec(NONE, null).
    File file1 = (obfuscatorKind != ObfuscatorKind.NONE) ? new File(this.panel.logFileField.getText()) : null;
    this.settingsStore.setDeobfuscator(this.file, new FilterSpec(obfuscatorKind, file1));
    super.apply();
  }
}
