/*
 * Lets the user choose an IDE installation directory, then checks it and returns it as the page's
 * File result. The text field starts with the directory last saved for this plugin, and a chooser
 * button can replace it. resolveDirectory requires the path to be non-empty and an existing
 * directory that holds at least one of the plugin's executable names. Each failure is thrown as a
 * SnapshotException carrying a message for the user. Only a path that passes every check is
 * written back to the preference.
 */
package com.alvero.installer;

import com.alvero.ProfilerConfig;
import com.alvero.ae.filechooser.FileChooserSupport;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;
import com.alvero.support.SnapshotException;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

class IdeDirectoryPage extends Page<File> {
    /**
     * Text field plus chooser button. Its text is the only input resolveDirectory reads.
     */
    @NotNull
    final ShortcutInputPanel pathField;
    /**
     * Last accepted directory, stored under "ide-integration.recent-dir." plus the plugin id, so
     * each IDE keeps its own value.
     */
    @NotNull
    final StringSetting recentDir;
    /**
     * Candidate executable file names, relative to the chosen directory. With an empty array the
     * check loop would test nothing, and the error text would list no files.
     */
    @NotNull
    private final String[] executableNames;

    public IdeDirectoryPage(@NotNull IdePlugin plugin) {
        super(plugin);
        executableNames = Preconditions2.requireNonEmpty(plugin.getExecutableNames());

        pathField = new ShortcutInputPanel();
        // Keeps the field's natural height but makes it 350 wide.
        pathField.setPreferredSize(new Dimension(350, pathField.getPreferredSize().height));

        final ServiceComponent services = plugin.services;
        final PreferenceStore preferences = services.getRegistry();
        // Each click builds a new chooser dialog rooted at the services directory.
        pathField.button.addActionListener(e -> {
            FileChooserDialog dialog = new FileChooserDialog(plugin.getChooserType(), services.getDirectory(), preferences, services.getDialogParent());
            dialog.setTitle("Choose " + plugin.getShortName() + " Installation Directory");
            dialog.show();
            // On macOS the dialog gets extra platform setup after it is shown.
            if (ProfilerConfig.isMac) {
                FileChooserSupport.setAppBundleTraversable(dialog);
            }

            // The text changes only when the user confirms; cancelling leaves the typed path as it
            // was.
            if (dialog.confirm("Choose")) {
                pathField.setText(dialog.getSelectedFile().getAbsolutePath());
            }
        });
        add(pathField, new GridConstraints(0, 1, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL));

        recentDir = new StringSetting(preferences, "ide-integration.recent-dir." + plugin.getId());
        // Pre-fills the field with the directory accepted last time.
        pathField.setText(recentDir.getValue());

        final JLabel label = SwingUtils.createLabelFor(plugin.getShortName() + " installation directory:{d}", pathField.textField);
        add(label, new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));

        final JComponent exampleLabel = SwingUtils2.createTextLabel("For example: " + plugin.getExample());
        add(exampleLabel, new GridConstraints(0, 2, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(DpiScale.scale(0.5), 0, 0, 0)));
        add(new JLabel(""), new GridConstraints(0, 3, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
    }

    @Override
    @NotNull
    protected File getResult() {
        return resolveDirectory();
    }

    @NotNull
    protected File resolveDirectory() {
        final String path = pathField.getText();
        if (path.isEmpty()) {
            throw new SnapshotException("Please specify IDE installation directory");
        }
        if (!new File(path).isDirectory()) {
            throw new SnapshotException("The specified directory does not exist");
        }

        // Collects only the candidates that were checked and found missing, for the error message.
        ArrayList<File> files = new ArrayList<>();
        boolean exists = false;
        // Stops at the first candidate that exists. For example, with two names where only the
        // second exists, the first is added to files, then the second sets exists to true and ends
        // the loop. If none exists, every candidate ends up in files.
        for (String executableName : executableNames) {
            File file = new File(path, executableName);
            file = file.getAbsoluteFile();
            exists = file.exists();
            if (exists) {
                break;
            } else {
                files.add(file);
            }
        }
        if (!exists) {
            StringBuilder sb = new StringBuilder();
            sb.append(plugin.getShortName()).append(" installation directory is invalid:\n");
            // A single missing candidate gets a one-line message; several are listed, one per
            // indented line.
            if (files.size() == 1) {
                sb.append("IDE executable does not exist: ").append(files.getFirst().getAbsoluteFile());
            } else {
                sb.append("None of possible IDE executables exists:");
                for (File e : files) {
                    sb.append("\n  ").append(e.getPath());
                }
            }
            throw new SnapshotException(sb.toString());
        }

        // Saved only after every check has passed, so a rejected path never replaces the
        // remembered one.
        recentDir.setValue(path);
        // Returns the directory as typed, not the executable that was found.
        return new File(path);
    }
}
