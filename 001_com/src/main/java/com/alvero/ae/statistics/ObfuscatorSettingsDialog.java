/*
 * Edits the saved name-mapping settings for a snapshot file without needing an opened database.
 * The form is preloaded from the session's settings store, falling back to MappingSource.EMPTY
 * when nothing is stored. accept2 validates the form, builds a new MappingSource and saves it
 * under the same file.
 */
package com.alvero.ae.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.DeobfuscatorType;
import com.alvero.config.MappingSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ObfuscatorSettingsStore;
import com.alvero.support.SnapshotException;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils2;

import java.awt.BorderLayout;
import java.io.File;

public final class ObfuscatorSettingsDialog extends PopupContent {

    @NotNull private final ObfuscatorSettingsPanel.ObfuscatorSettingsForm settingsForm;
    @NotNull private final File snapshotFile;
    @NotNull private final ObfuscatorSettingsStore settingsStore;

    public ObfuscatorSettingsDialog(
            @NotNull ServiceComponent session,
            @NotNull File snapshotFile) {
        this.snapshotFile = snapshotFile;

        settingsStore = session.getObfuscatorSettingsStore();

        MappingSource savedOptions = settingsStore.loadSettings(
                snapshotFile
        );
        settingsForm = new ObfuscatorSettingsPanel.ObfuscatorSettingsForm(
                session,
                savedOptions != null ? savedOptions : MappingSource.EMPTY
        );
        setFocusComponent(settingsForm.obfuscatorCombo);
        add(settingsForm, BorderLayout.CENTER);
    }

    @Override
    public void accept2() {
        // Validation runs before anything is saved; a failure is thrown as a SnapshotException
        // whose callback focuses the log file field, and the base accept2 is not reached.
        String validationError = settingsForm.validateLogFile();
        if (validationError != null) {
            throw new SnapshotException(
                    validationError, null,
                    () -> SwingUtils2.focusComponent(settingsForm.logFileField)
            );
        }
        DeobfuscatorType deobfuscator = (DeobfuscatorType) settingsForm.obfuscatorCombo.getSelectedItem();
        Preconditions2.requireNonNull(deobfuscator);
        // With NONE selected, the log file is stored as null, whatever text is still in the field.
        File logFile = deobfuscator != DeobfuscatorType.NONE ? new File(settingsForm.logFileField.getText()) : null;
        MappingSource settingsStruct = new MappingSource(deobfuscator, logFile);
        settingsStore.saveSettings(snapshotFile, settingsStruct);

        super.accept2();
    }
}
