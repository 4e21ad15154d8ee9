package com.alvero.ae.statistics;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.DeobfuscatorType;
import com.alvero.config.MappingSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ObfuscatorSettingsStore;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ui.Anchor;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Labels;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.PopupContent;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TypedComboBox;
import com.alvero.ui.WrappedText;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The popup shown when restoring original names from obfuscated ones.
 *
 * @see MappingSource
 * @see Database#applyConfig(MappingSource)
 */
public final class ObfuscatorSettingsPanel extends PopupContent {

    @NotNull private final ServiceComponent session;
    @NotNull private final Database snapshot;
    @NotNull private final ObfuscatorSettingsForm settingsForm;
    @NotNull private final ObfuscatorSettingsStore settingsStore;

    public ObfuscatorSettingsPanel(
            @NotNull ServiceComponent session,
            @NotNull Database snapshot) {
        this.session = session;
        this.snapshot = snapshot;

        settingsStore = session.getObfuscatorSettingsStore();

        // The form starts from the mapping source in the database's current config, which lets
        // accept2 tell whether anything changed.
        settingsForm = new ObfuscatorSettingsForm(
                session,
                snapshot.getState().getConfig().getMappingSource()
        );
        setFocusComponent(settingsForm.obfuscatorCombo);
        add(settingsForm, BorderLayout.CENTER);
    }

    @Override
    public void accept2() {
        String validationError = settingsForm.validateLogFile();
        if (validationError != null) {
            throw new SnapshotException(
                validationError, null,
                () -> SwingUtils2.focusComponent(settingsForm.logFileField)
            );
        }
        DeobfuscatorType deobfuscator = (DeobfuscatorType) settingsForm.obfuscatorCombo.getSelectedItem();
        Preconditions2.requireNonNull(deobfuscator);
        // As in the dialog, selecting NONE yields a null file regardless of the field text.
        MappingSource settingsStruct = new MappingSource(
                deobfuscator,
                deobfuscator != DeobfuscatorType.NONE ? new File(settingsForm.logFileField.getText()): null
        );

        MappingSource savedOptions = snapshot.getState().getConfig().getMappingSource();
        // The base accept2 is called before the comparison, so it runs even when the settings are
        // unchanged and the method returns early.
        super.accept2();
        if (savedOptions.equals(settingsStruct)) {
            // user display the panel, but then does not modify settings
            return;
        }
        // A live controller receives the new settings in place through applyConfig; nothing is
        // saved to the store and no reopen is offered on this path.
        if (snapshot.getLiveController() != null) {
            snapshot.applyConfig(settingsStruct);

        } else {
            // Without a live controller, the settings are stored against the snapshot's file, and
            // the message tells the user they apply only after the snapshot is reopened.
            File snapshotFile = snapshot.requireFile();
            settingsStore.saveSettings(snapshotFile, settingsStruct);
            // Index 0 is "Reopen Now"; any other result leaves the snapshot open, with the new
            // settings already saved.
            if (Dialogs.showQuestionDialog(
                    "Deobfuscator settings have been updated.\n" +
                    " You need to reopen the snapshot to apply the changes.",
                    "Acme Tracer 2026.3.171",
                    new String[]{"Reopen Now", "Don't Reopen"}, 0) == 0) {
                // close the current snapshot before reopening it
                session.getSnapshotManager().closeSnapshot(snapshot);
                // Queued with invokeLater, so the open runs in a later event after closeSnapshot
                // has returned.
                EventQueue.invokeLater(new ReopenSnapshotTask(session, snapshotFile));
            }
        }
    }

    /**
     * Carries the session and file, so the reopen can run as a standalone event-queue task.
     */
    private static final class ReopenSnapshotTask implements Runnable {
        private final @NotNull ServiceComponent session;
        private final @NotNull File file;

        public ReopenSnapshotTask(@NotNull ServiceComponent session, @NotNull File file) {
            this.session = session;
            this.file = file;
        }

        @Override
        public void run() {
            OpenSnapshotAction.openSnapshot(
                this.session,
                this.file
            );
        }
    }

    static final class ObfuscatorSettingsForm extends JPanel {

        @NotNull final TypedComboBox<DeobfuscatorType> obfuscatorCombo;
        @NotNull final ShortcutInputPanel logFileField;

        public ObfuscatorSettingsForm(
                @NotNull ServiceComponent sc,
                @NotNull MappingSource settingsStruct) {
            super(new GridBagLayout());

            {
                JComponent hintLabel = new WrappedText(
                        "If the profiled application was obfuscated, the profiler can automatically restore\n" +
                        "its original class, method and field names.\n");

                add(hintLabel, new GridConstraints(
                        0, 0,
                        2, 1,
                        0, 0,
                        Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 10, 0)
                ));
            }

            {
                // A fixed list of seven types with NONE first; the stored type is preselected, and
                // each selection change reruns updateEnabledState.
                obfuscatorCombo = SwingUtils2.createListModel(new DeobfuscatorType[]{
                        DeobfuscatorType.NONE, DeobfuscatorType.ALLATORI, DeobfuscatorType.MCP,
                        DeobfuscatorType.PROGUARD, DeobfuscatorType.RETRO_GUARD, DeobfuscatorType.YGUARD,
                        DeobfuscatorType.ZKM
                });

                obfuscatorCombo.setSelectedItem(settingsStruct.getType());
                SwingUtils2.onItemChanged(obfuscatorCombo, this::updateEnabledState);

                // Shows each entry by its getName rather than by toString.
                obfuscatorCombo.setRenderer(new ListItemRenderer() {
                    protected void renderItem(@NotNull DeobfuscatorType deobfuscator) {
                        appendText(deobfuscator.getName());
                    }

                    @Override
                    protected void bindValue(@NotNull Object value) {
                        renderItem((DeobfuscatorType) value);
                    }
                });
                JComponent comboLabel = Labels.createLabelFor("Obfuscator:{O}", obfuscatorCombo);

                add(comboLabel, new GridConstraints(
                        0, 1,
                        1, 1,
                        0, 0,
                        Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 3, 10)
                ));

                add(obfuscatorCombo, new GridConstraints(
                        1, 1,
                        1, 1,
                        1, 0,
                        Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 3, 0)
                ));
            }

            {
                logFileField = new ShortcutInputPanel();
                File logFile = settingsStruct.getFile();
                // When there is no log file, the field is given null text and starts empty.
                logFileField.setText(logFile != null ? FileUtils.toDisplayPath(logFile) : null);
                JComponent logFileLabel = Labels.createLabelFor("Obfuscator log file:{f}", logFileField.textField);

                add(logFileLabel, new GridConstraints(
                        0, 2,
                        1, 1,
                        0, 1,
                        Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 3, 10)
                ));

                add(logFileField, new GridConstraints(
                        1, 2,
                        1, 1,
                        1, 0,
                        Anchor.WEST, Fill.HORIZONTAL,
                        new Insets(0, 0, 3, 0)
                ));

                // The browse button opens a file chooser; a confirmed choice replaces the field
                // text with its display path, and cancelling leaves the text as it was.
                logFileField.button.addActionListener((e) -> {
                    FileChooserDialog fileChooser = new FileChooserDialog(
                            FileChooserDialog.ChooserMode.OBFUSCATOR_LOG_DIR,
                            sc.getUiResources(), sc.getRegistry(), sc.getMainWindow());

                    fileChooser.setDialogTitle("Choose Log File Location");
                    if (fileChooser.showOpenDialog()) {
                        File logFile2 = fileChooser.getSelectedFile();
                        logFileField.setText(FileUtils.toDisplayPath(logFile2));
                    }
                });
            }

            // Called once after building, so the initial enabled state matches the preselected
            // type.
            updateEnabledState();
        }

        private void updateEnabledState() {
            DeobfuscatorType obfuscator = (DeobfuscatorType) obfuscatorCombo.getSelectedItem();
            // The log file text field and its button are enabled only when the selected type is
            // not NONE.
            boolean logFileSelected = DeobfuscatorType.NONE != obfuscator;
            logFileField.textField.setEnabled(logFileSelected);
            logFileField.button.setEnabled(logFileSelected);
        }

        /**
         * Returns null when the input is acceptable, meaning type NONE or a path that names an
         * existing regular file; otherwise it returns the message to show. For example, an empty
         * path gives the "Please specify" message, and a directory path gives the "does not exist"
         * message.
         */
        public String validateLogFile() {
            DeobfuscatorType deobfuscator = (DeobfuscatorType) obfuscatorCombo.getSelectedItem();
            if (DeobfuscatorType.NONE == deobfuscator) return null;
            String path = logFileField.getText();
            if (path.isEmpty()) return "Please specify path to the obfuscator log file";
            File dir = new File(path);
            if (!dir.isFile()) return "File " + Strings.quote(path) + " does not exist";
            return null;
        }
    }
}
