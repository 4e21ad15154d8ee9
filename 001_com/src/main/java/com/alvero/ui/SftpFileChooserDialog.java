/*
 * Lets the user pick a file or directory on a remote host through a JFileChooser whose file system
 * view is an SftpFileSystemView. The dialog logic follows the local chooser: approve and cancel
 * events are forwarded to approve and cancel unless a Linux save has switched them off, and
 * filters and dialog types are set the same way. A rescan first invalidates the view's listing of
 * the current directory, and icons come only from the IconSet, so no remote file is opened to draw
 * them. getSelectedPath can also return the chosen path with backslash separators.
 */
package com.alvero.ui;

import com.alvero.ae.filechooser.FileChooserSupport;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Guarded;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;
import com.alvero.sftp.SftpFileSystemView;
import com.alvero.support.MethodInvoker;
import com.alvero.support.Strings;
import com.alvero.ProfilerConfig;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class SftpFileChooserDialog extends BaseDialog {
    @NotNull
    private final RescanFileChooser chooser;
    /**
     * Set only by the Linux save branch of showDialog; while true the chooser's approve and cancel
     * events are ignored.
     */
    private boolean actionsSuppressed;
    private final SftpFileSystemView directoryWatcher;
    @NotNull
    private final IconSet iconSet;

    public SftpFileChooserDialog(@NotNull SftpFileSystemView directoryWatcher, @NotNull IconSet iconSet) {
        if (directoryWatcher == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (iconSet == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.directoryWatcher = directoryWatcher;
        this.iconSet = iconSet;
        setPrimaryActions();
        // The anonymous subclass adds the default-button setup, so Enter approves the selection.
        this.chooser = new RescanFileChooser() {
            @Override
            public void addNotify() {
                super.addNotify();
                FileChooserUI ui = SftpFileChooserDialog.this.chooser.getUI();
                // If the UI reports no default button, its getApproveButton(JFileChooser) method
                // is called reflectively; any failure is logged and leads to the warning below.
                JButton defaultButton = ui.getDefaultButton(this);
                if (defaultButton == null) {
                    try {
                        defaultButton = (JButton) new MethodInvoker(ui.getClass(), "getApproveButton", JFileChooser.class)
                                .invoke(SftpFileChooserDialog.this.chooser.getUI(), this);
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }
                if (defaultButton != null) {
                    defaultButton.getRootPane().setDefaultButton(defaultButton);
                } else {
                    Log.warn("cannot obtain defaultButton");
                }
            }
        };
        if (ui instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) ui).getNewFolderAction().setEnabled(false);
        }
        // On macOS application bundles can be entered like directories.
        if (ProfilerConfig.isMac) {
            FileChooserSupport.setAppBundleTraversable(this.chooser);
        }
        add(this.chooser, "Center");
        chooser.addActionListener(event -> {
            if (SftpFileChooserDialog.this.actionsSuppressed) {
                return;
            }
            String actionCommand = event.getActionCommand();
            // JFileChooser's standard action commands for its approve and cancel buttons.
            if ("ApproveSelection".equals(actionCommand)) {
                approve();
            } else if ("CancelSelection".equals(actionCommand)) {
                cancel();
            }
        });
    }

    @NotNull
    public final JFileChooser getChooser() {
        RescanFileChooser chooser = this.chooser;
        if (chooser == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return chooser;
    }

    public final void setDialogTitle(String title) {
        this.chooser.setDialogTitle(title);
    }

    public final void setFilters(@NotNull FileFilter... filters) { addFilters(filters); }

    /** showApproveDialog under the name the remote path options use: true when a file was chosen. */
    public final boolean confirm(@NotNull String title) { return showApproveDialog(title); }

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
        // The first filter becomes the selected one; an empty array fails with
        // ArrayIndexOutOfBoundsException.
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
        // True only when the dialog result equals RESULT_OK.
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
        // A Linux save is shown in a standalone save dialog over the main frame, and its
        // JFileChooser option is returned unchanged.
        if (ProfilerConfig.isLinux && dialogType == JFileChooser.SAVE_DIALOG) {
            this.actionsSuppressed = true;
            PopupHost host = MainFrameManager.getInstance().requireFrame();
            return this.chooser.showSaveDialog(host);
        }
        return findHandle(this.chooser.getDialogTitle()).getResult();
    }

    @NotNull
    public final File getSelectedFile() {
        File selectedFile = this.chooser.getSelectedFile();
        // Throws rather than returning null when nothing is selected, so callers should first
        // check that the dialog was approved.
        if (selectedFile == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return selectedFile;
    }

    @NotNull
    public final String getSelectedPath(boolean windowsSeparators) {
        String absolutePath = getSelectedFile().getAbsolutePath();
        if (!windowsSeparators) {
            if (absolutePath != null) {
                return absolutePath;
            }
        } else {
            // Every slash becomes a backslash before normalizing with a backslash separator, so
            // /opt/app reaches normalizePath as \opt\app.
            String path = Strings.normalizePath(absolutePath.replace('/', '\\'), "\\");
            if (path != null) {
                return path;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    private class RescanFileChooser extends JFileChooser {
        final SftpFileChooserDialog owner;

        @Guarded
        public RescanFileChooser() {
            // The SFTP view serves all listings and is created on the event thread.
            super(SftpFileChooserDialog.this.directoryWatcher);
            Checks.assertOnEventThread();
            this.owner = SftpFileChooserDialog.this;
            setFileView(new ThemeFileView());
        }

        @Override
        public void rescanCurrentDirectory() {
            // The view's listing of the current directory is invalidated before the standard
            // rescan, so the rescan does not reuse the old listing.
            this.owner.directoryWatcher.invalidateListing(getCurrentDirectory());
            super.rescanCurrentDirectory();
        }

        public void restrictToDirectories() {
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
            // With the directory filter as the only choice and this mode, only remote directories
            // can be selected.
            setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
    }

    private final class ThemeFileView extends FileView {
        final SftpFileChooserDialog owner;

        private ThemeFileView() {
            super();
            this.owner = SftpFileChooserDialog.this;
        }

        @Override
        public String getName(File file) {
            // Shows the plain name from File.getName instead of asking the file system view for a
            // display name.
            return file.getName();
        }

        @Override
        @NotNull
        public Icon getIcon(@NotNull File file) {
            if (file == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Directories and files get the IconSet's directory or file icon; a null icon in the
            // set raises IllegalStateException.
            HiDpiIcon icon = file.isDirectory() ? this.owner.iconSet.directoryIcon : this.owner.iconSet.fileIcon;
            if (icon == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return icon;
        }
    }
}
