/*
 * Page used by JetBrains installers to choose between all default plugin locations and one custom
 * directory. Two grouped radio buttons set the mode. The text field and its browse button are
 * enabled only in custom mode. The mode and the last custom path are restored from preferences on
 * construction, keyed by the installer's file-safe name. They are saved only when
 * `resolvePluginDirectory` succeeds. A null choice tells
 * `AbstractJetBrainsInstaller.installPlugins` to search every known location.
 */
package com.alvero.installer;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;
import com.alvero.support.SnapshotException;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.filechooser.FileChooserSupport;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class PluginDirectoryPanel extends Page {

    @NotNull
    private final JRadioButton defaultDirButton;
    @NotNull
    private final JRadioButton customDirButton;
    @NotNull
    private final BooleanPreference useDefaultDirPreference;
    /**
     * Text field plus browse button; package-visible together with `recentDirPreference`.
     */
    @NotNull
    final ShortcutInputPanel dirField;
    @NotNull
    final StringSetting recentDirPreference;

    public PluginDirectoryPanel(@NotNull final AbstractJetBrainsInstaller installer) {
        super(installer);
        final String name = installer.getName();

        dirField = new ShortcutInputPanel();
        // Widens the field to 350 pixels while keeping its own preferred height.
        dirField.setPreferredSize(new Dimension(350, dirField.getPreferredSize().height));

        final ServiceComponent context = installer.service;
        final PreferenceStore preferences = context.getRegistry();
        dirField.button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new chooser is built on each click, using the installer's directory mode.
                final FileChooserDialog chooser = new FileChooserDialog(installer.getInstallDirKind(), context.getDialogOwner(), preferences, context.getEq());
                chooser.setDialogTitle("Choose " + name + " Plugin Directory");
                chooser.restrictToDirectories();
                if (ProfilerConfig.isMac) {
                    FileChooserSupport.setAppBundleTraversable(chooser);
                }
                // Only an approved selection replaces the text; cancelling leaves the field
                // unchanged.
                if (chooser.showApproveDialog("Choose")) {
                    dirField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });

        add(dirField,
                new GridConstraints(0, 1, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL));

        // The per-installer key lets each IDE remember its own custom path.
        recentDirPreference = new StringSetting(preferences, "ide-integration.recent-dir." + installer.getFileSafeName());
        dirField.setText(recentDirPreference.getValue());
        final GridBagLayout gb = new GridBagLayout();
        final JPanel dirPanel = new JPanel(gb);
        // A Swing component has a single parent, so this `add` moves `dirField` out of the page
        // and into `dirPanel`.
        dirPanel.add(dirField,
                new GridConstraints(0, 1, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL));

        defaultDirButton = SwingUtils.createRadioButton(name + " uses default " + "plugins" + " directory");

        customDirButton = SwingUtils.createRadioButton(name + " is configured to use the non-standard " + "plugins" + " directory:");
        final ButtonGroup myButtonGroup = new ButtonGroup();
        myButtonGroup.add(defaultDirButton);
        myButtonGroup.add(customDirButton);

        // Defaults to true, so on first use the default-directory option is selected.
        useDefaultDirPreference = new BooleanPreference(preferences, "ide-integration.use-default-dir." + installer.getFileSafeName(), true);
        if (useDefaultDirPreference.getValue()) {
            defaultDirButton.setSelected(true);
        } else {
            customDirButton.setSelected(true);
        }

        final ActionListener radioListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateDirFieldState();
            }
        };
        defaultDirButton.addActionListener(radioListener);
        customDirButton.addActionListener(radioListener);

        // Called once here because the listeners fire only on later clicks, and the initial
        // enablement must match the restored selection.
        updateDirFieldState();

        add(defaultDirButton,
                new GridConstraints(0, 0, 2, 1, 1, 0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)));
        add(SwingUtils2.createTextLabel("Plugin will be installed for all installed and supported " + name + " versions."),
                new GridConstraints(0, 1, 2, 1, 1, 0, Anchor.WEST, Fill.BOTH, new Insets(0, 20, 10, 0)));

        add(new JLabel(""),
                new GridConstraints(0, 1, 2, 1, 1, 0, Anchor.WEST, Fill.BOTH, new Insets(0, 20, 10, 0)));

        add(customDirButton,
                new GridConstraints(0, 2, 2, 1, 1, 0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)));
        add(dirPanel,
                new GridConstraints(0, 3, 2, 1, 1, 0, Anchor.CENTER, Fill.BOTH, new Insets(0, 20, 5, 0)));

        add(new JLabel(""),
                new GridConstraints(0, 4, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
        dirField.setText(recentDirPreference.getValue());
    }

    @Override
    @Nullable2
    protected Object getChoice() {
        return resolvePluginDirectory();
    }

    @Nullable2
    protected File resolvePluginDirectory() {
        if (defaultDirButton.isSelected()) {
            useDefaultDirPreference.setValue(true);
            return null;
        }
        String value = dirField.getText();
        if (value.isEmpty()) {
            throw new SnapshotException("Please specify directory");
        }
        File pluginsDir = new File(value);
        if (!pluginsDir.isDirectory()) {
            throw new SnapshotException("The specified directory does not exist");
        }
        useDefaultDirPreference.setValue(false);
        recentDirPreference.setValue(value);

        return pluginsDir;
    }

    private void updateDirFieldState() {
        // Custom mode alone enables editing; the text is kept while disabled.
        final boolean enabled = customDirButton.isSelected();
        dirField.button.setEnabled(enabled);
        dirField.textField.setEnabled(enabled);
    }
}
