package com.alvero.ae.applist;

import com.alvero.JobProcess;
import com.alvero.ProfiledApp;
import com.alvero.connection.AgentAddress;
import com.alvero.connection.RemoteHostStore;
import com.alvero.injection.SaveManager;
import com.alvero.injection.ServiceComponent;
import com.alvero.injection.UiMode;
import com.alvero.v.ssh.Config;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Remote applications on the Welcome page: the node of a direct connection probes each agent port of the
 * connection, and the saved connections are read again on the next start.
 */
class RemoteApplicationsNodeTest {
  static {
    // Runs once, in the static initializer, before any test of this class starts.
    JobProcess.isolateHome();
    // This is the standard JSSE trust store property. The probe's secure connections then trust
    // the certificates in agent.p12, as long as it is set before the default SSL context is first
    // created.
    System.setProperty("javax.net.ssl.trustStore", "target/agent/agent.p12");
    System.setProperty("javax.net.ssl.trustStorePassword", "yjpagent");
  }

  /**
   * The probe's two outcomes: the refused connection of a port with nothing listening leaves the node loaded with no
   * application and no error; the agent stand-in listening on the port gives the node its application (the demo's pid).
   */
  @Test
  void probeListsTheApplicationOfAnAgentOnThePortOrNone(@TempDir Path home) throws Exception {
    int port;
    // Binding to port 0 picks a free port. The socket is closed straight away, so nothing listens
    // there and the probe's connection is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    assertEquals("No applications found", probe(port));
    try (ProfiledApp app = ProfiledApp.start(home, "")) {
      assertEquals(String.valueOf(app.process.pid()), probe(app.port));
    }
  }

  /** The one node that the Welcome page's node of a direct connection to the port on this machine shows after a refresh. */
  private static String probe(int port) {
    ServiceComponent component = ServiceComponent.create(UiMode.HEADLESS);
    component.getUsageStatistics();
    Config config = new Config();
    config.setDirectAgent(new AgentAddress("127.0.0.1", String.valueOf(port)));
    RemoteApplicationsNode node = new RemoteApplicationsNode(config, new AppsPanel(component));
    // Both steps run on this thread before the children are read, so the assertion sees the
    // outcome of this probe.
    node.getRefresher().fetch();
    node.runPendingCallback();
    TreeNode[] shown = node.getChildren(node.host.getTreeModel());
    assertEquals(1, shown.length);
    // Drops the node's own path and the separator after it. For a node path "N" and a child
    // "N/1234", this leaves "1234".
    return shown[0].getPath().substring(node.getPath().length() + 1);
  }

  /** A connection added on a fresh settings folder is saved and listed by the next start's store. */
  @Test
  void savedConnectionIsListedOnTheNextStart(@TempDir Path settings) {
    File dir = settings.toFile();
    SaveManager saver = new SaveManager();
    Config config = new Config();
    config.setName("staging");
    new RemoteHostStore(dir, saver).add(config);
    saver.saveAll();
    // A new SaveManager and store see only what saveAll wrote to the folder.
    Config[] listed = new RemoteHostStore(dir, new SaveManager()).getHosts();
    assertEquals(1, listed.length);
    assertEquals("staging", listed[0].getName());
  }
}
