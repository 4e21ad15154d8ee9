package com.alvero.controller.cli;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the controller command line against a small HTTPS server on 127.0.0.1 that answers like the agent's API. */
class ControllerCliTest {
  private static HttpsServer ourServer;
  private static final List<String> ourRequests = new ArrayList<>();
  private static final Map<String, String> ourAnswers = Map.of(
      "/yjp/api/v1/getStatus", "{\"pid\":42,\"sessionName\":\"app\",\"allocationRecording\":true,\"sampling\":true,\"tracing\":true}",
      "/yjp/api/v1/startAllocationRecording", "");

  @BeforeAll
  static void startServer(@TempDir Path dir) throws Exception {
    File keyStore = dir.resolve("agent.p12").toFile();
    Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
        "-genkeypair", "-alias", "agent", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=agent",
        "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "secret", "-keypass", "secret")
        .redirectErrorStream(true).start();
    keytool.getInputStream().readAllBytes();
    assertEquals(0, keytool.waitFor());
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore)) {
      ks.load(in, "secret".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "secret".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    ourServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    ourServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
    ourServer.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      synchronized (ourRequests) {
        ourRequests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      }
      String answer = ourAnswers.get(path);
      byte[] body = (answer != null ? answer : "no such method").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    ourServer.start();
  }

  @AfterAll
  static void stopServer() {
    ourServer.stop(0);
  }

  /** Runs the command line with the server's address and returns what it printed: standard output, then standard error. */
  private static String[] run(String... command) throws Exception {
    List<String> args = new ArrayList<>(List.of("--host=127.0.0.1", "--port=" + ourServer.getAddress().getPort()));
    args.addAll(List.of(command));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
    try {
      ControllerCli.main(args.toArray(new String[0]));
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    return new String[]{out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8)};
  }

  @Test
  void statusPrintsTheFirstActiveCpuMode() throws Exception {
    String out = run("STATUS")[0];
    assertEquals(String.join(System.lineSeparator(),
        "Host: 127.0.0.1", "Agent port: " + ourServer.getAddress().getPort(), "PID: 42", "Session name: app", "",
        "Allocation recording: on", "CPU profiling: on (tracing)", "Monitor profiling: off", "Stack telemetry: off",
        "Exception profiling: off", "Deadlock detected: false", ""), out);
  }

  @Test
  void allocationRecordingTakesRecordEachThenSizeLimit() throws Exception {
    ourRequests.clear();
    assertEquals("Allocation recording started (recordEach=10, sizeLimit=4096)" + System.lineSeparator(),
        run("start-alloc-recording=10,4096", "alloc-sampled")[0]);
    assertEquals(List.of("/yjp/api/v1/startAllocationRecording {\"mode\":\"sampledStacks\",\"sizeLimit\":4096,\"recordEach\":10}"), ourRequests);
  }

  @Test
  void argumentsAfterTheCommandPrintUsageAndCallNothing() throws Exception {
    ourRequests.clear();
    String[] printed = run("force-gc", "alloc-sampled");
    assertEquals("", printed[0]);
    assertTrue(printed[1].startsWith("java -jar yjp-controller-api-redist.jar"), printed[1]);
    assertEquals(List.of(), ourRequests);
  }
}
