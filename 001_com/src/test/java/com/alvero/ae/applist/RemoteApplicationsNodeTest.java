package com.alvero.ae.applist;

import com.alvero.JobProcess;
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
    JobProcess.isolateHome();
  }

  /** A port with nothing listening: the refused connection leaves the node loaded with no application and no error. */
  @Test
  void probeOfAPortWithoutAgentFindsNoApplication() throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    RemoteApplicationsNode node = probe(port);
    TreeNode[] shown = node.getChildren(node.host.getTreeModel());
    assertEquals(1, shown.length);
    assertEquals(node.getPath() + "/No applications found", shown[0].getPath());
  }

  /** The Welcome page's node of a direct connection to the port on this machine, after one refresh. */
  private static RemoteApplicationsNode probe(int port) {
    ServiceComponent component = ServiceComponent.create(UiMode.HEADLESS);
    component.getUsageStatistics();
    Config config = new Config();
    config.setDirectAgent(new AgentAddress("127.0.0.1", String.valueOf(port)));
    RemoteApplicationsNode node = new RemoteApplicationsNode(config, new AppsPanel(component));
    node.getRefresher().fetch();
    node.runPendingCallback();
    return node;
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
    Config[] listed = new RemoteHostStore(dir, new SaveManager()).getHosts();
    assertEquals(1, listed.length);
    assertEquals("staging", listed[0].getName());
  }
}
