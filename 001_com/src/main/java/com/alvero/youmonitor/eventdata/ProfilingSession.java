/*
 * Opens a repository's log store, indexes its logs with a LogIndex and keeps that index current
 * through a store listener. The constructor order matters: the store is synced or loaded first,
 * because the index reads listLogs as soon as it is built. The listener is added only after the
 * index exists, because its callback calls index.update. close unloads the store, then removes the
 * listener and clears the trend registry.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.SnapshotPaths;
import com.alvero.annotations.NotNull;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.Hashes;
import com.alvero.youmonitor.i.remote.Repository;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.config.Config;
import com.alvero.youmonitor.trends2.TrendRegistry;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

public final class ProfilingSession
{
  /**
   * Points to a "repositories" folder under SnapshotPaths.YJP_DIR; DEFAULT_DIRECTORY is the same
   * File object.
   */
  public static final @NotNull File REPOSITORIES_DIR = new File(SnapshotPaths.YJP_DIR, "repositories");
  public static final @NotNull File DEFAULT_DIRECTORY = REPOSITORIES_DIR;

  private final @NotNull LogStoreBase source;
  private final @NotNull ColumnSpec displayContext;
  private final @NotNull LogStoreBase.Listener listener;
  private final @NotNull LogIndex index;
  private final @NotNull TrendRegistry loader;

  /**
   * @param repository Repository to load
   * @param sync Whether to sync the source instead of plain loading
   * @param displayContext Column configuration for the UI
   * @param config Trend configuration
   */
  public ProfilingSession(@NotNull Repository repository, boolean sync, @NotNull ColumnSpec displayContext, @NotNull Config config) {
    source = repository.getVfs();

    this.displayContext = displayContext;
    this.listener = new ChangeListener2();
    // The registry gets this session here but is loaded only on the constructor's last line, after
    // the index is built.
    this.loader = new TrendRegistry(this, config);

    // The sync flag matters only for a SyncedLogDirectory; any other store is loaded normally.
    if (source instanceof SyncedLogDirectory && sync) {
      ((SyncedLogDirectory)source).sync();
    } else {
      source.load();
    }

    index = new LogIndex(source);

    source.addListener(listener);
    this.loader.load();
  }

  public @NotNull String getGuid() {
    return getInfo().getGuid();
  }

  public @NotNull TrendRegistry getTrendRegistry() {
    return loader;
  }

  public final void close() {
    source.unload();
    synchronized (this) {
      source.removeListener(listener);
      loader.clear();
    }
  }

  public final @NotNull LogStoreBase getSource() {
    return source;
  }

  public final @NotNull List<? extends BuildInfo> getBuilds() {
    List<? extends BuildInfo> g = index.getGroups();
    // Records the build count keyed by the SHA-256 hex of the GUID, so the raw GUID is not passed.
    ActionDispatcher.getInstance().recordMaxValue("buildCount", Hashes.sha256Hex(getGuid()), g.size());
    return g;
  }

  public final @NotNull Repository getInfo() {
    return getSource().getInfo();
  }

  public final @NotNull String getName() {
    return getInfo().getDisplayName();
  }

  public final @NotNull String getTitle() {
    return getName();
  }

  public final @NotNull Icon getIcon() {
    return getInfo().getIcon(displayContext);
  }

  private final class ChangeListener2 implements LogStoreBase.Listener
  {
    @Override
    public void onLogsChanged(
        @NotNull List<LogSource> added,
        @NotNull List<LogSource> removed,
        @NotNull List<LogSource> updated
    ) {
      index.update(added, removed, updated);
    }
  }
}
