/*
 * Shows a JFileChooser inside a BaseDialog and remembers, per ChooserMode, the directory the user
 * last worked in. The mode supplies a preference key and a default directory; the inner chooser
 * opens in the stored directory and writes the selection's directory back when it is removed from
 * the screen. The chooser's approve and cancel events are forwarded to the dialog's accept2 and
 * cancel, except after a Linux save, where a standalone JFileChooser save dialog is shown and
 * forwarding is switched off. Heap and profile files get icons read from their snapshot, cached
 * per file.
 */
package com.alvero.ui;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.popup.PopupHost;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.support.FileUtils;
import com.alvero.support.PathUtils;
import com.alvero.support.MethodInvoker;
import com.alvero.ProfilerConfig;

import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.FileChooserUI;

public class FileChooserDialog extends BaseDialog {
    @NotNull
    private final IconFileChooser chooser;
    @NotNull
    private final IconSet iconSet;
    @NotNull
    private final MainFrameManager<?> ownerProvider;
    /**
     * Set only by the Linux save branch of showDialog; while true the chooser's approve and cancel
     * events do not reach this dialog.
     */
    private boolean actionsSuppressed;

    public FileChooserDialog(@NotNull ChooserMode mode, @NotNull IconSet iconSet, @NotNull PreferenceStore settings, @NotNull MainFrameManager<?> ownerProvider) {
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (iconSet == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (ownerProvider == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        this.iconSet = iconSet;
        this.ownerProvider = ownerProvider;
        // No dialog-level actions; the chooser's own approve and cancel buttons drive the dialog
        // through the listener below.
        setPrimaryActions(new AppAction[0]);
        // For SNAPSHOT_DIR this reads the key "filechooser.snapshot-directory", falling back to
        // the AppDirs directory.
        StringSetting directorySetting = new StringSetting(settings, mode.settingKey, mode.defaultDirectory);
        this.chooser = new IconFileChooser(directorySetting);
        add(this.chooser, "Center");
        chooser.addActionListener(event -> {
            if (FileChooserDialog.this.actionsSuppressed) {
                return;
            }
            String actionCommand = event.getActionCommand();
            // JFileChooser's standard action commands for its approve and cancel buttons.
            if ("ApproveSelection".equals(actionCommand)) {
                accept2();
            } else if ("CancelSelection".equals(actionCommand)) {
                cancel();
            }
        });
    }

    @NotNull
    public final JFileChooser getChooser() {
        IconFileChooser chooser = this.chooser;
        if (chooser == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return chooser;
    }

    /**
     * The one-line methods below are alternative names that delegate to the main methods.
     */
    public final JFileChooser getFileChooser() { return getChooser(); }

    public final File getSelectedPath() { return getSelectedFile(); }

    public final void setFilters(@NotNull FileFilter... filters) { addFilters(filters); }
    /** setFilters under the name the server options page uses (the server's default location filter first). */
    public final void setStartLocation(@NotNull FileFilter... filters) { addFilters(filters); }

    public final void setFileFilters(@NotNull FileFilter... filters) { addFilters(filters); }

    public final void selectFilter(@NotNull FileFilter filter) { setFilter(filter); }

    public final boolean showChooser() { return showOpenDialog(); }
    /** showApproveDialog under the name the installer pages use: true when a file was chosen. */
    public final boolean confirm(@NotNull String title) { return showApproveDialog(title); }

    public final void setTitle(String title) { setDialogTitle(title); }

    public final void setDialogTitle(String title) {
        this.chooser.setDialogTitle(title);
    }

    public final void restrictToDirectories() {
        this.chooser.restrictToDirectories();
    }

    public final void addFilters(@NotNull FileFilter... filters) {
        if (filters == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.chooser.setAcceptAllFileFilterUsed(false);
        for (FileFilter filter : filters) {
            this.chooser.addChoosableFileFilter(filter);
        }
        // The first filter becomes the selected one, so the array needs at least one entry; an
        // empty array fails here with ArrayIndexOutOfBoundsException.
        setFilter(filters[0]);
    }

    public void setFilter(@NotNull FileFilter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.chooser.setFileFilter(filter);
    }

    public final void setSelectionMode(int mode) {
        this.chooser.setFileSelectionMode(mode);
    }

    public final boolean showOpenDialog() {
        this.chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        // Shown with the chooser's current title, and true only when the dialog result equals
        // RESULT_OK.
        return findHandle(this.chooser.getDialogTitle()).getResult() == RESULT_OK;
    }

    public final boolean showApproveDialog(String title) {
        // In the Linux save path 0 is JFileChooser.APPROVE_OPTION; otherwise it is the dialog's
        // own result value.
        return showDialog(title, JFileChooser.OPEN_DIALOG) == 0;
    }

    public final boolean showSaveApproveDialog(String title) {
        return showDialog(title, JFileChooser.SAVE_DIALOG) == 0;
    }

    private int showDialog(@NotNull String title, int dialogType) {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // On Linux the standard open or save type is kept; elsewhere the title becomes the approve
        // button's text under a custom dialog type.
        if (ProfilerConfig.isLinux) {
            this.chooser.setDialogType(dialogType);
        } else {
            this.chooser.setApproveButtonText(title);
            this.chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        }
        // A Linux save bypasses this dialog: the chooser is shown in its own save dialog over the
        // main frame, and its JFileChooser option is returned as is.
        if (ProfilerConfig.isLinux && dialogType == JFileChooser.SAVE_DIALOG) {
            this.actionsSuppressed = true;
            PopupHost host = this.ownerProvider.requireFrame();
            return this.chooser.showSaveDialog(host);
        }
        return findHandle(this.chooser.getDialogTitle()).getResult();
    }

    public final File getSelectedFile() {
        return this.chooser.getSelectedFile();
    }

    /**
     * Each mode pairs a preference key for the last directory with a default directory stored as a
     * path string.
     */
    public enum ChooserMode {
        EXPORT_DIR("filechooser.export-directory"),
        SNAPSHOT_DIR("filechooser.snapshot-directory", AppDirs.getDirectory()),
        OBFUSCATOR_LOG_DIR("filechooser.obfuscator-log-directory"),
        IDEA_PLUGIN_DIR("filechooser.idea-plugin-directory"),
        RIDER_PLUGIN_DIR("filechooser.rider-plugin-directory"),
        NETBEANS_INSTALLATION_DIR("filechooser.netbeans-directory"),
        YM_REPOSITORY_DIR("filechooser.ym-repository-directory"),
        SSH_KEY_DIR("filechooser.ssh-key-directory"),
        OTHER_DIR("filechooser.other-directory");

        @NotNull
        private final String settingKey;
        @NotNull
        private final String defaultDirectory;

        ChooserMode(@NotNull String settingKey, @NotNull File file) {
            if (settingKey == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (file == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            this.settingKey = settingKey;
            this.defaultDirectory = PathUtils.toPathString(file);
        }

        ChooserMode(String key) {
            // Modes without an explicit directory default to the profiler's default home.
            this(key, ProfilerConfig.defaultHome);
        }
    }

    private final class IconFileChooser extends JFileChooser {
        @NotNull
        private final HashMap<File, Icon> iconCache = new HashMap<>();
        @NotNull
        private final StringSetting directoryStore;
        final FileChooserDialog owner;

        /**
         * Must be created on the event thread.
         */
        @Guarded
        public IconFileChooser(@NotNull StringSetting directoryStore) {
            super();
            Checks.assertOnEventThread();
            if (directoryStore == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.owner = FileChooserDialog.this;
            this.directoryStore = directoryStore;
            setFileView(new IconFileView());
            File file = new File(this.directoryStore.getValue());
            // A stored value that is not an existing directory, such as a deleted folder, falls
            // back to the default home.
            setCurrentDirectory(file.isDirectory() ? file : ProfilerConfig.defaultHome);
        }

        @Override
        public void addNotify() {
            super.addNotify();
            FileChooserUI ui = this.owner.chooser.getUI();
            // The default button makes Enter approve the selection; if the UI reports none, its
            // getApproveButton(JFileChooser) method is called reflectively instead.
            JButton defaultButton = ui.getDefaultButton(this);
            if (defaultButton == null) {
                try {
                    defaultButton = (JButton) new MethodInvoker(ui.getClass(), "getApproveButton", JFileChooser.class)
                            .invoke(this.owner.chooser.getUI(), this);
                } catch (Throwable e) {
                    // Any failure of the reflective call is logged and defaultButton stays null,
                    // which leads to the warning below.
                    Log.error(e);
                }
            }
            if (defaultButton != null) {
                defaultButton.getRootPane().setDefaultButton(defaultButton);
            } else {
                Log.warn("cannot obtain defaultButton");
            }
        }

        @Override
        public void removeNotify() {
            // The last directory is saved before the chooser leaves the screen: a selected
            // directory is stored itself, a selected file by its parent, so /home/u/a.snapshot
            // stores /home/u.
            File selectedFile = getSelectedFile();
            if (selectedFile != null) {
                File absoluteFile = selectedFile.getAbsoluteFile();
                if (absoluteFile.isDirectory()) {
                    this.directoryStore.setValue(PathUtils.toPathString(absoluteFile));
                } else {
                    File parentFile = absoluteFile.getParentFile();
                    // A file with no parent, or no selection at all, leaves the stored directory
                    // unchanged.
                    if (parentFile != null) {
                        this.directoryStore.setValue(PathUtils.toPathString(parentFile));
                    }
                }
            }
            super.removeNotify();
        }

        public void restrictToDirectories() {
            // Every existing filter is removed, leaving the directory filter added below as the
            // only choice.
            FileFilter[] choosableFileFilters = getChoosableFileFilters();
            for (FileFilter filter : choosableFileFilters) {
                removeChoosableFileFilter(filter);
            }
            addChoosableFileFilter(new FileFilter() {
                @Override
                public boolean accept(@NotNull File file) {
                    if (file == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    return file.isDirectory();
                }

                @Override
                public String getDescription() {
                    return "All directories";
                }
            });
            setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }

        public final class IconFileView extends FileView {
            final IconFileChooser owner;

            public IconFileView() {
                super();
                this.owner = IconFileChooser.this;
            }

            @Override
            public Icon getIcon(@NotNull File file) {
                if (file == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                FileSystemView fileSystemView = FileSystemView.getFileSystemView();
                // Directories always get the system icon and are not cached.
                if (file.isDirectory()) {
                    return fileSystemView.getSystemIcon(file);
                }
                Icon icon = this.owner.iconCache.get(file);
                if (icon == null) {
                    if (FileUtils.isHeapOrProfileFile(file)) {
                        try {
                            // Heap and profile files are opened as snapshots to pick an icon from
                            // the dialog's IconSet; any exception while opening falls back to the
                            // system icon.
                            icon = SnapshotInfo.open(file).getIcon(this.owner.owner.iconSet);
                        } catch (Exception e) {
                            icon = fileSystemView.getSystemIcon(file);
                        }
                    } else {
                        icon = fileSystemView.getSystemIcon(file);
                    }
                    // The fallback icon is cached too, so a file that failed to open is not opened
                    // again for this chooser.
                    this.owner.iconCache.put(file, icon);
                }
                return icon;
            }
        }
    }
}
