/*
 * Returns the session for a connected agent: it passes the activated license and the agent's
 * platform to LicenseUtil.throwIfPlatformExpired with a SnapshotException supplier, adds the
 * agent's snapshot directory when the host matches, then reuses the registered session for the
 * same agent or builds a new one.
 */
package com.alvero.sessions;

import com.alvero.annotations.NotNull;
import com.alvero.agent.session.AgentSession;
import com.alvero.injection.ServiceComponent;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.LicenseUtil;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.LoadOptions;
import com.alvero.snapshot.WarningList;
import com.alvero.support.SnapshotException;
import com.alvero.protocol.generated.GetAgentInfoResponse;

import java.io.File;

public final class SessionFactory {
  public static @NotNull Database openSession(@NotNull ServiceComponent linker, @NotNull AgentSession controller) {
    ActivatedLicense license = linker.getLicenseManager().getActivatedLicense();
    GetAgentInfoResponse agentInfo = controller.getAgentInfo();
    String platform = agentInfo.getPlatform();
    LicenseUtil.throwIfPlatformExpired(license, platform,
      () -> new SnapshotException(LicenseUtil.buildPlatformMessage("To profile an application running on", platform)));

    if (controller.isHostMatched()) {
      linker.getSnapshotDirs().addDirectory(new File(agentInfo.getSnapshotDir()));
    }

    Database session = linker.getAgentRegistry().findSession(controller);
    if (session == null) {
      // A newly built session is returned without being added to the AgentRegistry here.
      session = new Database(linker.getFilterManager(), null, new WarningList(), controller, LoadOptions.defaults(), license);
    }

    return session;
  }
}
