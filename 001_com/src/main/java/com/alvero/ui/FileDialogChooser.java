/*
 * Wraps a local Swing file chooser in a dialog and remembers, for each purpose, the last directory
 * the user worked in. Each ChooserDirectory value supplies a preference key and a default path.
 * The constructor turns them into a PreferenceEntry, the chooser opens in the stored directory,
 * and removeNotify writes the chosen directory back when the chooser leaves its window. Chooser
 * approve and cancel events drive the dialog, except during a Mac save, where showSaveDialog's
 * return value is the result. File icons come from a per-chooser cache, and snapshot files get the
 * icon of their snapshot type.
 */
package com.alvero.ui;

import com.alvero.AgentSettings;
import com.alvero.graph.SnapshotFiles;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.registry.PreferenceStore;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.popup.PopupHost;
import com.alvero.support.FileUtils;
import com.alvero.util2.ObjectGraph;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.log.Log;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.FileChooserUI;

import org.jetbrains.annotations.NotNull;

public class FileDialogChooser extends BaseDialog {
    @NotNull
    private final IconSet iconSet;
    /**
     * Set when a Mac save starts. While it is set, the action listener ignores every chooser
     * event.
     */
    private boolean saving;

    @NotNull
    private final ChooserComponent chooser;
    @NotNull
    private final MainFrameManager<?> owner;

    /**
     * dir picks which remembered directory the chooser opens in and updates; owner supplies the
     * parent frame for the Mac save dialog.
     */
    public FileDialogChooser(@NotNull ChooserDirectory dir, @NotNull IconSet iconSet, @NotNull PreferenceStore store, @NotNull MainFrameManager<?> owner) {
        super();
        this.iconSet = iconSet;
        this.owner = owner;
        setPrimaryActions();

        PreferenceEntry pref = new PreferenceEntry(store, dir.key, dir.defaultPath);

        chooser = new ChooserComponent(pref);
        add(chooser, BorderLayout.CENTER);

        chooser.addActionListener(e -> {
            if (saving) {
                return; // the result is taken from showSaveDialog()
            }
            String action = e.getActionCommand();
            if (JFileChooser.APPROVE_SELECTION.equals(action)) {
                approve();
            } else if (JFileChooser.CANCEL_SELECTION.equals(action)) {
                cancel();
            }
        });
    }

    @NotNull
    public final JFileChooser getChooser() {
        return chooser;
    }

    public final void setTitleText(String text) {
        chooser.setDialogTitle(text);
    }

    public final void resetFilters() {
        chooser.resetFilters();
    }

    /**
     * Hides accept-all and selects filters[0], so at least one filter is required. Earlier filters
     * stay listed unless resetFilters runs first.
     */
    public final void setFilters(@NotNull FileFilter... filters) {
        chooser.setAcceptAllFileFilterUsed(false);
        for (FileFilter filter : filters) {
            chooser.addChoosableFileFilter(filter);
        }
        setFilter(filters[0]);
    }

    public void setFilter(@NotNull FileFilter filter) {
        chooser.setFileFilter(filter);
    }

    public final void setSelectionMode(int mode) {
        chooser.setFileSelectionMode(mode);
    }

    public final boolean showApproveDialog() {
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        return display(chooser.getDialogTitle()).getResult() == JFileChooser.APPROVE_OPTION;
    }

    public final boolean confirmOpen(String buttonText) {
        return showDialog(buttonText, JFileChooser.OPEN_DIALOG) == JFileChooser.APPROVE_OPTION;
    }

    public final boolean confirmSave(String buttonText) {
        return showDialog(buttonText, JFileChooser.SAVE_DIALOG) == JFileChooser.APPROVE_OPTION;
    }

    /**
     * Outside a Mac, the caller's text labels the approve button of a CUSTOM_DIALOG. A Mac save
     * returns showSaveDialog's value directly, with the owner's frame as parent, instead of
     * showing this dialog.
     */
    private int showDialog(@NotNull String buttonText, int dialogType) {
        if (AgentSettings.isMac) {
            chooser.setDialogType(dialogType);
        } else {
            chooser.setApproveButtonText(buttonText);
            chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        }
        if (AgentSettings.isMac && dialogType == JFileChooser.SAVE_DIALOG) {
            // from now on action events of the chooser are ignored,
            // the result comes from showSaveDialog()
            saving = true;
            PopupHost parent = owner.requireFrame();
            return chooser.showSaveDialog(parent);
        }
        return display(chooser.getDialogTitle()).getResult();
    }

    public final File getChosenFile() {
        return chooser.getSelectedFile();
    }

    /**
     * Each constant names the preference key of one remembered directory. All of them default to
     * AgentSettings.defaultHomeDir except SNAPSHOT_DIR, which defaults to
     * Directories.getSnapshotDir().
     */
    public enum ChooserDirectory {
        EXPORT_DIR("filechooser.export-directory"),
        SNAPSHOT_DIR("filechooser.snapshot-directory", Directories.getSnapshotDir()),
        OBFUSCATOR_LOG_DIR("filechooser.obfuscator-log-directory"),
        IDEA_PLUGIN_DIR("filechooser.idea-plugin-directory"),
        RIDER_PLUGIN_DIR("filechooser.rider-plugin-directory"),
        NETBEANS_INSTALLATION_DIR("filechooser.netbeans-directory"),
        YM_REPOSITORY_DIR("filechooser.ym-repository-directory"),
        SSH_KEY_DIR("filechooser.ssh-key-directory"),
        OTHER_DIR("filechooser.other-directory");

        @NotNull private final String key;
        @NotNull private final String defaultPath;

        ChooserDirectory(@NotNull String key, @NotNull File defaultPathDir) {
            this.key = key;
            // Converted once to a path string, which is the form handed to PreferenceEntry as its
            // default.
            defaultPath = FileUtils.toPath(defaultPathDir);
        }

        ChooserDirectory(String key) {
            this(key, AgentSettings.defaultHomeDir);
        }
    }

    private final class ChooserComponent extends JFileChooser {
        @NotNull
        private final HashMap<File, Icon> iconCache = new HashMap<>();
        @NotNull
        private final PreferenceEntry settings;

        public ChooserComponent(@NotNull PreferenceEntry settings) {
            super();
            this.settings = settings;
            ThreadAsserts.assertOnEdtUnlessAllowed();
            setFileView(new IconView());
            File dir = new File(this.settings.getValue());
            // A stored path that no longer exists, or that now names a file, falls back to the
            // default home directory. For example, a directory deleted since the last use opens
            // the chooser at home.
            setCurrentDirectory(dir.isDirectory() ? dir : AgentSettings.defaultHomeDir);
        }

        @Override
        public void addNotify() {
            super.addNotify();

            FileChooserUI ui = FileDialogChooser.this.chooser.getUI();
            // If the UI has no default button, getApproveButton(JFileChooser) is invoked on the UI
            // class with this chooser; a failure is only logged.
            JButton def = ui.getDefaultButton(this);
            if (def == null) {
                try {
                    def = (JButton) new ObjectGraph(
                            ui.getClass(),
                            "getApproveButton",
                            JFileChooser.class).invoke(FileDialogChooser.this.chooser.getUI(), this);
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
            if (def != null) {
                def.getRootPane().setDefaultButton(def);
            } else {
                Log.warn("cannot obtain defaultButton");
            }
        }

        /**
         * Runs when the chooser leaves its window, so closing the dialog records where the user
         * was. A selected directory is stored as is, and a selected file stores its parent:
         * choosing /data/out/report.txt stores /data/out. With no selection the preference keeps
         * its old value.
         */
        @Override
        public void removeNotify() {
            // store the directory for the next use
            File choice = getSelectedFile();
            if (choice != null) {
                // Made absolute first, so a relative selection still has a parent and the stored
                // path does not depend on the working directory.
                choice = choice.getAbsoluteFile();
                if (choice.isDirectory()) {
                    settings.setValue(FileUtils.toPath(choice));
                } else {
                    File parent = choice.getParentFile();
                    if (parent != null) { // if "/" selected -> null
                        settings.setValue(FileUtils.toPath(parent));
                    }
                }
            }
            // Called after the preference is written, while the selection is still readable.
            super.removeNotify();
        }

        /**
         * Leaves a single directories-only filter and DIRECTORIES_ONLY mode, replacing any filters
         * set before.
         */
        public void resetFilters() {
            FileFilter[] filters = getChoosableFileFilters();
            for (FileFilter filter : filters) {
                removeChoosableFileFilter(filter);
            }
            addChoosableFileFilter(new FileFilter() {
                @Override
                public boolean accept(@NotNull File f) {
                    return f.isDirectory();
                }

                @Override
                public String getDescription() {
                    return "All directories";
                }
            });
            setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }

        public final class IconView extends FileView {
            @Override
            public Icon getIcon(@NotNull File f) {
                FileSystemView view = FileSystemView.getFileSystemView();
                // Directories always use the system icon and skip the cache.
                if (f.isDirectory()) {
                    return view.getSystemIcon(f);
                }
                Icon icon = iconCache.get(f);
                // On a cache miss, a snapshot file tries the icon of its snapshot type and falls
                // back to the system icon if that throws. The fallback is cached too, so a failing
                // snapshot is not read again.
                if (icon == null) {
                    if (FileUtils.isSnapshotFile(f)) {
                        try {
                            icon = SnapshotFiles.forFile(f).getIcon(iconSet);
                        } catch (Exception e) {
                            icon = view.getSystemIcon(f);
                        }
                    } else {
                        icon = view.getSystemIcon(f);
                    }
                    iconCache.put(f, icon);
                }
                return icon;
            }
        }
    }
}
