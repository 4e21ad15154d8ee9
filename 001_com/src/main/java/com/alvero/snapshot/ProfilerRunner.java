package com.alvero.snapshot;

import com.alvero.ae.download.SnapshotManager;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ConfigStore;
import com.alvero.injection.SaveManager;
import com.alvero.license.LicenseHolder;
import com.alvero.sessions.AgentRegistry;
import com.alvero.toast.ToastManager;
import com.alvero.ui.FilterManager;

/**
 * The session-scoped object that AppModule provides for profiling runs: it holds the services a
 * run works with (filters, snapshots, licence, toasts, settings, agents, saving, disposal). No
 * caller reads a member of it yet, so it only keeps them.
 */
public final class ProfilerRunner {
  /**
   * All fields are only stored; nothing here reads them, starts them or disposes them.
   */
  @NotNull private final FilterManager filterManager;
  @NotNull private final SnapshotManager snapshotManager;
  @NotNull private final LicenseHolder licenseHolder;
  @NotNull private final ToastManager toastManager;
  @NotNull private final ConfigStore configStore;
  @NotNull private final AgentRegistry agentRegistry;
  @NotNull private final SaveManager saveManager;
  /**
   * The container is kept as given; this class adds nothing to it and never disposes it.
   */
  @NotNull private final DisposableContainer disposable;

  /**
   * Every argument is stored as passed, with no checks or copies, so the caller decides which
   * instances the session shares.
   */
  public ProfilerRunner(@NotNull FilterManager filterManager,
                        @NotNull SnapshotManager snapshotManager,
                        @NotNull LicenseHolder licenseHolder,
                        @NotNull ToastManager toastManager,
                        @NotNull ConfigStore configStore,
                        @NotNull AgentRegistry agentRegistry,
                        @NotNull SaveManager saveManager,
                        @NotNull DisposableContainer disposable) {
    this.filterManager = filterManager;
    this.snapshotManager = snapshotManager;
    this.licenseHolder = licenseHolder;
    this.toastManager = toastManager;
    this.configStore = configStore;
    this.agentRegistry = agentRegistry;
    this.saveManager = saveManager;
    this.disposable = disposable;
  }
}
