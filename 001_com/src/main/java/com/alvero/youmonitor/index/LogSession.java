/*
 * Opens a LogSource2 for a FileRepository, brings it up to date, builds a LogIndex over it and
 * subscribes so later source changes reach LogIndex.replaceEntries. The TrendManager gets this
 * session and is loaded last, once the index exists. close releases the source, then unsubscribes
 * and clears the loader under the session's monitor. Name, guid and icon come from the source's
 * FileRepository handle.
 */
package com.alvero.youmonitor.index;

import com.alvero.statistics.UsageStatistics;
import com.alvero.util2.Digests;
import com.alvero.youmonitor.build.IconSet;
import com.alvero.youmonitor.i.repository.FileRepository;
import com.alvero.youmonitor.trend.TrendManager;
import com.alvero.youmonitor.trend.TrendStore;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class LogSession {
  @NotNull
  private final LogSource2 source;
  @NotNull
  private final IconSet iconStyle;
  @NotNull
  private final LogSource2.Listener listener;
  @NotNull
  private final LogIndex index;
  @NotNull
  private final TrendManager loader;

  /**
   * A RepositorySyncer is synchronized only when autoSync is set; otherwise, and for every other
   * source type, load is called instead.
   */
  public LogSession(@NotNull FileRepository snapshotVfs, final boolean autoSync, @NotNull IconSet iconStyle, @NotNull TrendStore trendStore) {
    this.source = snapshotVfs.openVfs();
    this.iconStyle = iconStyle;
    this.listener = new IndexListener();
    this.loader = new TrendManager(this, trendStore);
    if (source instanceof RepositorySyncer && autoSync)
      ((RepositorySyncer)source).synchronize();
    else
      source.load();
    // Built after the source is loaded or synchronized, so the first readLogs sees its contents.
    this.index = new LogIndex(source);
    // Subscribed only once the index exists, so onChanged never reaches a null index.
    source.addListener(listener);
    loader.load();
  }

  /**
   * Forwards every source change straight to the index, which rebuilds the affected groups.
   */
  private final class IndexListener implements LogSource2.Listener {
    @Override
    public void onChanged(@NotNull List<LogSource> added, @NotNull List<LogSource> removed, @NotNull List<LogSource> changed) {
      index.replaceEntries(added, removed, changed);
    }
  }

  @NotNull
  public String getGuid() {
    final String guid = getLogHandle().getGuid();
    if (guid == null) throw new IllegalStateException();
    return guid;
  }

  @NotNull
  public TrendManager getLoader() {
    final TrendManager loader = this.loader;
    if (loader == null) throw new IllegalStateException();
    return loader;
  }

  /**
   * The listener is removed after release, under the session's own monitor together with clearing
   * the loader.
   */
  public final void close() {
    source.release();
    synchronized (this) {
      source.removeListener(listener);
      loader.clear();
    }
  }

  @NotNull
  public final LogSource2 getSource() {
    final LogSource2 source = this.source;
    if (source == null) throw new IllegalStateException();
    return source;
  }

  @NotNull
  public final List<? extends Build> getEntries() {
    final List<Build> groups = index.getGroups();
    // Each call records the group count as a "buildCount" maximum, keyed by the SHA-256 hex of the
    // guid rather than the guid itself.
    UsageStatistics.getInstance().recordMaxValue("buildCount", Digests.sha256Hex(getGuid()), groups.size());
    if (groups == null) throw new IllegalStateException();
    return groups;
  }

  @NotNull
  public final FileRepository getLogHandle() {
    final FileRepository source;
    source = getSource().getHandle();
    if (source == null) throw new IllegalStateException();
    return source;
  }

  @NotNull
  public final String getName() {
    final String name4 = getLogHandle().getName4();
    if (name4 == null) throw new IllegalStateException();
    return name4;
  }

  @NotNull
  public final Icon getIcon() {
    final Icon icon = getLogHandle().getIcon(iconStyle);
    if (icon == null) throw new IllegalStateException();
    return icon;
  }
}
