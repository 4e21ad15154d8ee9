package com.alvero.api.controller.v2;

import com.alvero.api.ProbeActivityMode;
import com.alvero.api.controller.ControllerException;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Talks to a small HTTPS server on 127.0.0.1 that answers like the agent's API. */
class ControllerTest {
  private static HttpsServer ourServer;
  private static final List<String> ourRequests = new ArrayList<>();
  private static final Map<String, String> ourAnswers = Map.of(
      "/proxy/yjp/api/v2/getStatus", "{\"pid\":42,\"appName\":\"app\",\"cpuProfiling\":true}",
      "/proxy/yjp/api/v2/capturePerformanceSnapshot", "{\"path\":\"/s/app.snapshot\"}",
      "/proxy/yjp/api/v2/getProbeActivityModes", "{\"com.a.P\":\"auto\",\"com.a.Q\":\"off\"}",
      "/proxy/yjp/api/v2/setProbeActivityModes", "",
      "/proxy/yjp/api/v2/getTotalCreatedObjects", "{\"count\":3,\"size\":96}");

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
        ourRequests.add(exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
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

  private static Controller controller() {
    return Controller.newBuilder().host("127.0.0.1").port(ourServer.getAddress().getPort()).reverseProxyPath("proxy")
        .connectTimeout(5000).readTimeout(5000).build();
  }

  @Test
  void requestsAndAnswersTravelAsJson() throws Exception {
    ourRequests.clear();
    Controller controller = controller();
    Status status = controller.getStatus();
    assertEquals(42, status.getPid());
    assertEquals("app", status.getAppName());
    assertTrue(status.isCpuProfiling());
    assertEquals("/s/app.snapshot", controller.capturePerformanceSnapshot());
    assertEquals(Map.of("com.a.P", ProbeActivityMode.AUTO, "com.a.Q", ProbeActivityMode.OFF), controller.getProbeActivityModes());
    controller.setProbeActivityModes(Map.of("com.a.P", ProbeActivityMode.ON));
    TotalCreatedObjects objects = controller.getTotalCreatedObjects();
    assertEquals(3, objects.getCount());
    assertEquals(96, objects.getSize());
    assertEquals(List.of(
        "POST /proxy/yjp/api/v2/getStatus {}",
        "POST /proxy/yjp/api/v2/capturePerformanceSnapshot {}",
        "POST /proxy/yjp/api/v2/getProbeActivityModes {}",
        "POST /proxy/yjp/api/v2/setProbeActivityModes {\"com.a.P\":\"on\"}",
        "POST /proxy/yjp/api/v2/getTotalCreatedObjects {}"), ourRequests);
  }

  @Test
  void errorsAndBadPorts() {
    ControllerException e = assertThrows(ControllerException.class, () -> controller().forceGc());
    assertTrue(e.getMessage().startsWith("status=404; uri=https://127.0.0.1:"), e.getMessage());
    assertTrue(e.getMessage().endsWith("/proxy/yjp/api/v2/forceGc; response=no such method"), e.getMessage());
    assertThrows(IllegalArgumentException.class, () -> Controller.newBuilder().host("127.0.0.1").port(70000).build());
  }
}
