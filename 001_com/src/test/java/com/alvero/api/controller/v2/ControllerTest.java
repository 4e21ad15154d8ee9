package com.alvero.api.controller.v2;

import com.alvero.ProfiledApp;
import com.alvero.api.ProbeActivityMode;
import com.alvero.api.controller.ControllerException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The v2 controller API (alvero-controller-api) against the stand-in of the profiler agent in the demo application. */
class ControllerTest {
  /**
   * One agent serves every test in this class, so settings such as sampling carry over from one
   * test to the next.
   */
  private static ProfiledApp ourApp;

  @BeforeAll
  static void startAgent(@TempDir Path home) throws Exception {
    ourApp = ProfiledApp.start(home, "");
  }

  @AfterAll
  static void stopAgent() {
    ourApp.close();
  }

  private static Controller controller() {
    // The reverse proxy path puts "/proxy" before "/yjp/api/v2/..." in every request URI, as the
    // error message check in errorsAndBadPorts expects. Both timeouts are in milliseconds.
    return Controller.newBuilder().host("127.0.0.1").port(ourApp.port).reverseProxyPath("proxy")
        .connectTimeout(5000).readTimeout(30000).build();
  }

  @Test
  void requestsAndAnswersTravelAsJson() throws Exception {
    Controller controller = controller();
    Status status = controller.getStatus();
    assertEquals(ourApp.process.pid(), status.getPid());
    assertEquals("DemoApp", status.getAppName());
    assertFalse(status.isCpuProfiling());
    controller.startSampling(new CpuProfilingSettings());
    assertTrue(controller.getStatus().isCpuProfiling());
    assertTrue(new File(controller.capturePerformanceSnapshot()).isFile());
    controller.setProbeActivityModes(Map.of("com.a.P", ProbeActivityMode.ON));
    assertEquals(Map.of("com.a.P", ProbeActivityMode.ON), controller.getProbeActivityModes());
  }

  @Test
  void errorsAndBadPorts() {
    // The agent answers 404 here. The exception message joins status, full URI and response body,
    // in that order.
    ControllerException e = assertThrows(ControllerException.class, () -> controller().advanceGeneration("mark"));
    assertTrue(e.getMessage().startsWith("status=404; uri=https://127.0.0.1:"), e.getMessage());
    assertTrue(e.getMessage().contains("/proxy/yjp/api/v2/advanceGeneration; response="), e.getMessage());
    // 70000 is above 65535, the largest TCP port, so build() rejects it before any connection is
    // tried.
    assertThrows(IllegalArgumentException.class, () -> Controller.newBuilder().host("127.0.0.1").port(70000).build());
  }
}
