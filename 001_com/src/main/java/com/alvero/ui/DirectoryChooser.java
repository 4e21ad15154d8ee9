/*
 * Wraps a Swing file chooser, built over the SFTP file system view it is given, in a dialog for
 * picking remote directories or files. The constructor creates the chooser, places it in the
 * dialog's centre and routes its approve and cancel events to the dialog's own approve and cancel.
 * Callers set the title, filters and selection mode, then call a show or confirm method and read
 * the pick with getChosenFile or getPath. The saving flag links showDialog and the action
 * listener, so chooser events during a Mac save do not also close this dialog.
 */
package com.alvero.ui;

import com.alvero.AgentSettings;
import com.alvero.sftp.SftpFileSystemView;
import com.alvero.ak.filechooser.FileChooserSupport;
import com.alvero.ui.frame.ColumnSpec;
import com.alvero.ui.MainWindow;
import com.alvero.ui.icon.ImageSet;
import com.alvero.util2.ObjectGraph;
import com.alvero.support.StringUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.log.Log;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.jetbrains.annotations.NotNull;

public class DirectoryChooser extends BaseDialog {
    @NotNull
    final DirectoryComponent chooser;
    /**
     * Set only while showDialog runs showSaveDialog on a Mac; the action listener returns early
     * while it is set.
     */
    private boolean saving;
    private final SftpFileSystemView observer;
    @NotNull
    private final IconSet iconSet;

    public DirectoryChooser(@NotNull SftpFileSystemView view, @NotNull IconSet iconSet) {
        super();
        observer = view;
        this.iconSet = iconSet;
        setActions();

        // An anonymous subclass, so that addNotify can make the approve button the root pane's
        // default button once the chooser sits in a window.
        chooser = new DirectoryComponent() {

            @Override
            public void addNotify() {
                super.addNotify();

                // addNotify only runs after the chooser is added to the dialog, and that happens
                // after this field is assigned, so the field is not null here.
                FileChooserUI ui = DirectoryChooser.this.chooser.getUI();
                JButton def = ui.getDefaultButton(this);
                // When the UI reports no default button, the UI class's
                // getApproveButton(JFileChooser) is looked up and invoked with this chooser. Any
                // failure is only logged, and the warning below follows.
                if (def == null) {
                    try {
                        def = (JButton) new ObjectGraph(
                                ui.getClass(),
                                "getApproveButton",
                                JFileChooser.class).invoke(DirectoryChooser.this.chooser.getUI(), this);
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
        };

        FileChooserUI ui = chooser.getUI();
        // Only UIs derived from BasicFileChooserUI have their new-folder action disabled; other
        // UIs keep theirs.
        if (ui instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) ui).getNewFolderAction().setEnabled(false);
        }

        if (AgentSettings.isMac) {
            FileChooserSupport.setAppBundleTraversable(chooser);
        }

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
     * The accept-all filter is dropped and the first given filter is selected, so an empty array
     * throws ArrayIndexOutOfBoundsException. Filters added earlier stay listed unless resetFilters
     * is called first.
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

    /**
     * Always shows this dialog as an OPEN_DIALOG, whatever the platform; returns true only when
     * the dialog's result equals APPROVE_OPTION.
     */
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
     * On a Mac, buttonText is not used and the dialog type alone decides the approve button.
     * Elsewhere the text is shown on a CUSTOM_DIALOG. A Mac save skips this dialog and returns
     * showSaveDialog's value, with the main window as parent; every other case returns this
     * dialog's result.
     */
    private int showDialog(@NotNull String buttonText, int dialogType) {
        if (AgentSettings.isMac) {
            chooser.setDialogType(dialogType);
        } else {
            chooser.setApproveButtonText(buttonText);
            chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        }
        if (AgentSettings.isMac && dialogType == JFileChooser.SAVE_DIALOG) {
            // while it runs, action events of the chooser are ignored,
            // the result comes from showSaveDialog()
            saving = true;
            MainWindow parent = ColumnSpec.getInstance().getMainWindow();
            try {
                return chooser.showSaveDialog(parent);
            } finally {
                // Cleared in finally, so the listener handles events again even when
                // showSaveDialog throws.
                saving = false;
            }
        }
        return display(chooser.getDialogTitle()).getResult();
    }

    @NotNull
    public final File getChosenFile() {
        return chooser.getSelectedFile();
    }

    @NotNull
    public final String getPath(boolean unix) {
        String res = getChosenFile().getAbsolutePath();
        if (!unix) {
            return res;
        }
        return StringUtils.adjustSuffix(res.replace('/', '\\'), "\\");
    }

    /**
     * Chooser over the SFTP view. It must be built on the event dispatch thread unless
     * ThreadAsserts allows otherwise.
     */
    class DirectoryComponent extends JFileChooser {
        public DirectoryComponent() {
            super(observer);
            ThreadAsserts.assertOnEdtUnlessAllowed();
            setFileView(new DirectoryIconView());
        }

        @Override
        public void rescanCurrentDirectory() {
            // Invalidates the view's entry for the current directory before Swing lists that
            // directory again.
            observer.invalidate(getCurrentDirectory());
            super.rescanCurrentDirectory();
        }

        /**
         * Removes every filter the chooser lists, then adds a single filter that accepts
         * directories and switches to DIRECTORIES_ONLY mode.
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

    }

    private final class DirectoryIconView extends FileView {
        @Override
        public String getName(File f) {
            return f.getName();
        }

        @NotNull
        @Override
        public Icon getIcon(@NotNull File f) {
            // Directories get the set's folder icon and everything else gets its file icon.
            // Nothing is cached because both icons are fixed fields of the set.
            ImageSet is = f.isDirectory() ? iconSet.folderIcon : iconSet.fileIcon;
            return is;
        }
    }
}
