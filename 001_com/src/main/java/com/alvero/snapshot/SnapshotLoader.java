package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.MappingSource;
import com.alvero.license.LicenseHolder;
import com.alvero.sessions.AgentRegistry;
import com.alvero.support.FileUtils;
import com.alvero.ui.FilterManager;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Opens snapshot files: reads one into a new Database (off the event thread, as the open action
 * calls it from a background task), then registers it with the open sessions, which show it, and
 * with the recent snapshots. The mapping for a file comes from the obfuscator settings store.
 */
public final class SnapshotLoader {
  @NotNull private final FilterManager filterManager;
  @NotNull private final LicenseHolder licenses;
  @NotNull private final AgentRegistry sessions;
  @NotNull private final SnapshotHistory history;
  @NotNull private final ObfuscatorSettingsStore mappings;

  // canonical paths of the files whose load has started since the last reset
  @NotNull private final HashSet<String> loading = new HashSet<>();

  public SnapshotLoader(@NotNull FilterManager filterManager,
                        @NotNull LicenseHolder licenses,
                        @NotNull AgentRegistry sessions,
                        @NotNull SnapshotHistory history,
                        @NotNull ObfuscatorSettingsStore mappings) {
    this.filterManager = filterManager;
    this.licenses = licenses;
    this.sessions = sessions;
    this.history = history;
    this.mappings = mappings;
  }

  @Nullable
  public MappingSource findMapping(@NotNull File snapshotFile) {
    return mappings.loadSettings(snapshotFile);
  }

  /**
   * Reads the file and opens it as a session; onComplete runs on the event thread once the session
   * is registered. A file that is open already, or whose load is under way, is refused.
   */
  public void load(@NotNull File file, @NotNull LoadOptions options, @Nullable Runnable onComplete) {
    // All three checks throw on the calling thread before anything is added to loading.
    String path = FileUtils.getPath(file);
    if (!file.exists())
      throw new FileAccessException("File " + path + " does not exist");
    if (!file.canRead())
      throw new FileAccessException("Cannot read file " + path);
    if (file.isDirectory())
      throw new FileAccessException("File " + path + " is a directory");
    synchronized (loading) {
      // The open check and the add share one lock, so two concurrent loads of one file cannot both
      // get past it. The path stays in loading until reset, even when the read below throws.
      if (sessions.findOpen(file) != null || !loading.add(FileUtils.canonicalPathOf(file)))
        throw new FileAccessException("Snapshot " + path + " is already open");
    }

    WarningList warnings = new WarningList();
    // The whole read runs here on the calling thread. A throw reaches the caller, and nothing is
    // registered.
    Database database = new Database(filterManager, file, warnings, null, options, licenses.getActivatedLicense());

    // Registering the session, recording the history and showing the dialog all touch the UI, so
    // they run on the event thread.
    EventQueue.invokeLater(() -> {
      sessions.addSession(database);
      history.add(file);
      // onComplete runs before the warning dialog is shown.
      if (onComplete != null)
        onComplete.run();

      ArrayList<String> messages = warnings.getWarnings();
      if (!messages.isEmpty()) {
        // The html prefix makes the dialog render the br tags; two of them leave a blank line
        // between warnings.
        Dialogs.showOptionDialog("<html>" + String.join("<br><br>", messages), "Snapshot Loaded with Warnings",
                                 new String[]{"OK"}, 0, Dialogs.warningIcon());
      }
    });
  }

  /** Called when the open dialog is done: the files it started loading may be asked for again. */
  public void reset() {
    synchronized (loading) {
      // Cleared under the same lock that load uses.
      loading.clear();
    }
  }
}
