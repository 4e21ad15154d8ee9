/*
 * Shows a file chooser inside a dialog and remembers, per DirectoryKey, the last directory used so
 * the next chooser for that key opens there. The constructor reads the remembered path from a
 * PreferenceStore through a StringSetting, and FileChooser.removeNotify writes the new one back
 * when the chooser leaves the screen. The chooser's approve and cancel action events are routed to
 * onOk and onCancel, except when a Mac save dialog is shown natively. Snapshot files get icons
 * read from the snapshot itself and cached per chooser.
 */
package com.alvero.ui;

import com.alvero.SystemInfo;
import com.alvero.annotations.RunsInEventQueue;
import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;
import com.alvero.snapshot.SnapshotReader;
import com.alvero.ui.MainWindow;
import com.alvero.ui.windows.WindowManager;
import com.alvero.util.FileTypes;
import com.alvero.support.FileUtils;
import com.alvero.util.ReflectiveMethod;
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

public class DirectoryChooserDialog extends DialogBase {
  @NotNull private final FileChooser fileChooser;
  /**
   * Set only for the Mac save path, where showSaveDialog runs its own dialog; while true, the
   * action listener ignores approve and cancel events so they cannot close this dialog.
   */
  private boolean suppressActions;
  @NotNull private final ProfilingSettings context;
  @NotNull private final WindowManager<?> chooserHost;

  /**
   * Each constant pairs the preference key under which its last directory is stored with the path
   * used when nothing is stored yet.
   */
  public enum DirectoryKey {
    EXPORT_DIR("filechooser.export-directory"),
    SNAPSHOT_DIR("filechooser.snapshot-directory", DataFiles.getDataDir()),
    OBFUSCATOR_LOG_DIR("filechooser.obfuscator-log-directory"),
    IDEA_PLUGIN_DIR("filechooser.idea-plugin-directory"),
    RIDER_PLUGIN_DIR("filechooser.rider-plugin-directory"),
    NETBEANS_INSTALLATION_DIR("filechooser.netbeans-directory"),
    YM_REPOSITORY_DIR("filechooser.ym-repository-directory"),
    SSH_KEY_DIR("filechooser.ssh-key-directory"),
    OTHER_DIR("filechooser.other-directory");

    @NotNull private final String propertyKey;
    @NotNull private final String defaultPath;

    /**
     * Keys built with only a property name default to the user's home directory.
     */
    DirectoryKey(@NotNull String propertyKey) {
      this(propertyKey, SystemInfo.userHome);
    }

    DirectoryKey(@NotNull String propertyKey, @NotNull File defaultValue) {
      this.propertyKey = propertyKey;
      defaultPath = FileUtils.pathOf(defaultValue);
    }
  }

  public DirectoryChooserDialog(@NotNull DirectoryKey key,
                                @NotNull ProfilingSettings context,
                                @NotNull PreferenceStore properties,
                                @NotNull WindowManager<?> chooserHost) {
    this.context = context;
    this.chooserHost = chooserHost;
    setupButtons();
    // The setting starts at the key's default path and later holds whatever removeNotify saved, so
    // choosers sharing a key share their start directory.
    StringSetting recentDirs = new StringSetting(properties, key.propertyKey, key.defaultPath);
    fileChooser = new FileChooser(recentDirs);
    add(fileChooser, BorderLayout.CENTER);
    fileChooser.addActionListener(event -> {
      if (suppressActions) return;
      String command = event.getActionCommand();
      if (JFileChooser.APPROVE_SELECTION.equals(command))
        onOk();
      else if (JFileChooser.CANCEL_SELECTION.equals(command))
        onCancel();
    });
  }

  @NotNull
  public final JFileChooser getChooser() {
    return fileChooser;
  }

  public final void setTitle(String dialogTitle) {
    fileChooser.setDialogTitle(dialogTitle);
  }

  public final void showDirectoriesOnly() {
    fileChooser.showDirectoriesOnly();
  }

  /**
   * At least one filter must be passed, since the first one becomes the active filter; an empty
   * array fails at filters[0].
   */
  public final void setFilters(@NotNull FileFilter... filters) {
    fileChooser.setAcceptAllFileFilterUsed(false);
    for (FileFilter f : filters)
      fileChooser.addChoosableFileFilter(f);
    setFilter(filters[0]);
  }

  public void setFilter(@NotNull FileFilter filter) {
    fileChooser.setFileFilter(filter);
  }

  public final void setSelectionMode(int selectionMode) {
    fileChooser.setFileSelectionMode(selectionMode);
  }

  public final boolean openDialog() {
    fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    // True only when the dialog's result equals APPROVE_OPTION, which is what the approve event
    // leads to via onOk.
    return showModal(fileChooser.getDialogTitle()).getResult() == JFileChooser.APPROVE_OPTION;
  }

  public final boolean chooseDirectory(String approveButtonText) {
    return showDialog(approveButtonText, JFileChooser.OPEN_DIALOG) == JFileChooser.APPROVE_OPTION;
  }

  public final boolean saveFile(String approveButtonText) {
    return showDialog(approveButtonText, JFileChooser.SAVE_DIALOG) == JFileChooser.APPROVE_OPTION;
  }

  /**
   * On a Mac only the dialog type is set and the approve text is not applied; elsewhere a
   * CUSTOM_DIALOG carries the given approve text. A Mac save then uses the chooser's own save
   * dialog parented to the main window, while every other case is shown inside this dialog.
   */
  private int showDialog(@NotNull String approveButtonText, int dialogType) {
    if (SystemInfo.isMac) {
      fileChooser.setDialogType(dialogType);
    } else {
      fileChooser.setApproveButtonText(approveButtonText);
      fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    }
    if (SystemInfo.isMac && dialogType == JFileChooser.SAVE_DIALOG) {
      // the chooser shows its own dialog, so its action events must not close this one
      suppressActions = true;
      MainWindow owner = chooserHost.getMainWindow();
      return fileChooser.showSaveDialog(owner);
    } else {
      return showModal(fileChooser.getDialogTitle()).getResult();
    }
  }

  public final File getSelectedFile() {
    return fileChooser.getSelectedFile();
  }

  private final class FileChooser extends JFileChooser {
    @NotNull private final HashMap<File, Icon> iconCache = new HashMap<>();
    @NotNull private final StringSetting recentDirs;

    @RunsInEventQueue
    public FileChooser(@NotNull final StringSetting recentDirs) {
      super();
      this.recentDirs = recentDirs;
      setFileView(new FileIconView());

      File startPath = new File(recentDirs.getValue());
      setCurrentDirectory(startPath.isDirectory() ? startPath : SystemInfo.userHome);
    }

    @Override
    public void addNotify() {
      // By the time super.addNotify returns the chooser has a root pane, so the approve button can
      // be made its default button and Enter approves the selection.
      super.addNotify();
      FileChooserUI fileChooserUI = fileChooser.getUI();
      JButton defaultButton = fileChooserUI.getDefaultButton(this);
      if (defaultButton == null) {
        // some UIs expose the approve button only through a non-public method
        try {
          ReflectiveMethod method = new ReflectiveMethod(fileChooserUI.getClass(), "getApproveButton", JFileChooser.class);
          defaultButton = (JButton)method.invoke(fileChooser.getUI(), this);
        } catch (Throwable th) {
          Log.exception(th);
        }
      }
      if (defaultButton != null)
        defaultButton.getRootPane().setDefaultButton(defaultButton);
      else
        Log.error("cannot obtain defaultButton");
    }

    @Override
    public void removeNotify() {
      // Stores a directory for the next chooser: a selected directory is stored itself, a selected
      // file stores its parent; for example selecting /tmp/run.snapshot stores /tmp. Nothing is
      // stored when no selection exists or the file has no parent.
      File selectedFile = getSelectedFile();
      if (selectedFile != null) {
        selectedFile = selectedFile.getAbsoluteFile();
        if (selectedFile.isDirectory()) {
          recentDirs.setValue(FileUtils.pathOf(selectedFile));
        } else {
          selectedFile = selectedFile.getParentFile();
          if (selectedFile != null)
            recentDirs.setValue(FileUtils.pathOf(selectedFile));
        }
      }
      super.removeNotify();
    }

    public void showDirectoriesOnly() {
      // All existing filters, including accept-all, are removed so the directory filter added next
      // is the only choice.
      FileFilter[] fileFilters = getChoosableFileFilters();
      for (FileFilter ff : fileFilters)
        removeChoosableFileFilter(ff);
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
      setFileSelectionMode(DIRECTORIES_ONLY);
    }

    public final class FileIconView extends FileView {
      @Override
      public Icon getIcon(@NotNull final File file) {
        FileSystemView fsv = FileSystemView.getFileSystemView();
        // Directories always take the system icon and bypass the cache.
        if (file.isDirectory()) {
          return fsv.getSystemIcon(file);
        } else {
          Icon cachedIcon = iconCache.get(file);
          if (cachedIcon == null) {
            // Snapshot files are opened to get an icon that depends on the profiling settings; if
            // reading fails the system icon is used instead, and either result is cached so the
            // file is not reopened while this chooser lives.
            if (FileTypes.isSnapshotFile(file)) {
              try {
                SnapshotReader info = SnapshotReader.open(file);
                cachedIcon = info.getIcon(context);
              } catch (Exception ignored) {
                cachedIcon = fsv.getSystemIcon(file);
              }
            } else {
              cachedIcon = fsv.getSystemIcon(file);
            }
            iconCache.put(file, cachedIcon);
          }
          return cachedIcon;
        }
      }
    }
  }
}
