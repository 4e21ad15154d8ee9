/*
 * Connects a newly attached agent to the main window. It records the agent platform and checks the
 * license for that platform. When the agent runs on the same host, it registers snapshot
 * directories. It then either focuses an existing tab for the same profiled process or opens a new
 * one.
 */
package com.alvero.ak.toolbar;

import com.alvero.control.AgentClient;
import com.alvero.di.AppComponent2;
import com.alvero.license.LicenseUtil;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.graph.SnapshotManager;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Directories;
import com.alvero.ui.IconSet;
import com.alvero.ui.TabbedPanel;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.MathUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class ProfilerAgentConnector {

  /**
   * Returns the existing profiled-app tab for the same process, or null if there is none. A tab
   * matches only when GUID, process id and host id are all equal.
   */
  private static ProfiledAppPanel findMatchingAgent(@NotNull AgentClient agentInfo, @NotNull TabbedPanel target) {
    // Walks from the last tab to the first and skips tabs that are not profiled-app panels.
    for (int i = target.getTabCount() - 1; i >= 0; i--) {
      final Component component = target.getTab(i);
      if (!(component instanceof ProfiledAppPanel)) {
        continue;
      }
      final ProfiledAppPanel p = (ProfiledAppPanel) component;
      GetAgentInfoResponse existing = p.getConnection().getAgentInfo();
      GetAgentInfoResponse anotherInfo = agentInfo.getAgentInfo();
      if (existing.getGuid().equals(anotherInfo.getGuid()) && existing.getPid() == anotherInfo.getPid() && existing.getHostId().equals(anotherInfo.getHostId())) {
        return p;
      }
    }
    return null;
  }

  /**
   * Forces a GC first, then runs the license check before touching any UI. A thrown exception
   * therefore leaves the tabs unchanged.
   */
  public static void attachAgent(@NotNull AppComponent2 application, @NotNull AgentClient sessionParams) {
    MathUtils.forceGc();
    GetAgentInfoResponse info = sessionParams.getAgentInfo();

    String platform = info.getPlatform();
    application.getAgentManager().setProperty("jvm-agent-platform", platform);
    // The supplier builds the exception message only when the platform is actually expired.
    LicenseUtil.throwIfPlatformExpired(application.getLicenseManager().getLicense(), platform, () -> {
      String platformName = LicenseUtil.buildPlatformMessage("To profile an application running on", platform);
      return new FileAccessException(platformName);
    });

    // Snapshot directories are added only when host ids match, because the agent's snapshot path
    // is meaningful only on this machine.
    if (sessionParams.isHostIdMatched()) {
      SnapshotManager profilingConfig = application.getProfilingConfig();
      profilingConfig.addSnapshotDir(new File(info.getSnapshotDir()));
      profilingConfig.addSnapshotDir(Directories.getSnapshotDirectory());
    }

    TabbedPanel target = application.getEventManager().getMainWindow().getPanelHost();
    // Reattaching to an already open process reuses its tab. Focus is requested later on the event
    // queue, after the selection change.
    ProfiledAppPanel oldOne = findMatchingAgent(sessionParams, target);
    if (oldOne != null) {
      target.select(oldOne);
      EventQueue.invokeLater(() -> ComponentUtils.requestDefaultFocus(target));
      return;
    }
    ProfiledAppPanel panel = new ProfiledAppPanel(application, sessionParams, target);
    IconSet iconSet = application.getThreadPool();
    target.addTab(info.getAppName(), iconSet.startButtonIcon, panel);
    target.select(panel);
  }
}
