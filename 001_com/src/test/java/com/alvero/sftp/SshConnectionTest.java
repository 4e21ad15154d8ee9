package com.alvero.sftp;

import com.alvero.JobProcess;
import com.alvero.connection.HostInfo;
import com.alvero.connection.PasswordAuth;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertThrows;

/** An SSH connection to a server on this machine: its host key must be in the user's known hosts. */
class SshConnectionTest {
  static {
    JobProcess.isolateHome();
  }

  @Test
  void unknownHostKeyIsRefusedAndKnownOneConnects(@TempDir Path dir) throws Exception {
    SshServer server = SshServer.setUpDefaultServer();
    server.setPort(0);
    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("host.key")));
    server.setPasswordAuthenticator((user, password, session) -> password.equals("secret"));
    server.start();
    try {
      ConnectionParams params = new ConnectionParams(new HostInfo("localhost", server.getPort()),
          new PasswordAuth("user", "secret".getBytes(StandardCharsets.UTF_8)));
      Path knownHosts = Path.of(System.getProperty("user.home"), ".ssh", "known_hosts");
      Files.deleteIfExists(knownHosts);
      try (SshConnection connection = new SshConnection(params)) {
        assertThrows(SshConnectionException.class, connection::checkAlive);
      }
      Files.createDirectories(knownHosts.getParent());
      Files.writeString(knownHosts, "[localhost]:" + server.getPort() + " "
          + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
      try (SshConnection connection = new SshConnection(params)) {
        connection.checkAlive();
      }
    } finally {
      server.stop();
    }
  }
}
