package com.alvero;

import com.alvero.agent.session.AgentSession;
import com.alvero.protocol.generated.CaptureSnapshotRequest;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingOptions;
import com.alvero.protocol.generated.SnapshotFormat;
import com.alvero.support.AgentMarker;
import com.alvero.websocket.AgentEndpoint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A live session with the stand-in of the profiler agent in the demo application, as the UI opens one: the agent found by
 * its marker, connected over the WebSocket protocol (trusting the stand-in's key), then CPU sampling, Force GC and a
 * captured snapshot that is downloaded; and a session with the agent loaded into a running demo by the program's
 * attacher.
 */
class LiveSessionTest {
  static {
    JobProcess.isolateHome();
    System.setProperty("javax.net.ssl.trustStore", "target/agent/agent.p12");
    System.setProperty("javax.net.ssl.trustStorePassword", "yjpagent");
  }

  @Test
  void sessionSwitchesSamplingAndCapturesASnapshot(@TempDir Path home) throws Exception {
    try (ProfiledApp app = ProfiledApp.start(home, "session_search_id=s42");
         AgentSession session = connect(app)) {
      assertEquals("s42", session.getAgentInfo().getSessionSearchId());
      assertEquals("DemoApp", session.getAgentInfo().getAppName());
      assertTrue(session.isHostMatched());
      assertFalse(session.fetchStatus().isCpuProfiling());
      session.setCpuProfilingMode(CpuProfilingMode.CPU_MODE_SAMPLING, CpuProfilingOptions.getDefaultInstance());
      assertEquals(CpuProfilingMode.CPU_MODE_SAMPLING, session.fetchStatus().getCpuProfilingMode());
      session.forceGc();
      String path = session.captureSnapshot(CaptureSnapshotRequest.newBuilder()
          .setSnapshotFormat(SnapshotFormat.SNAPSHOT_FORMAT_JFR).build());
      AtomicReference<String> head = new AtomicReference<>();
      session.downloadSnapshot(path, download -> {
        try {
          head.set(new String(download.stream.readAllBytes(), 0, 3, StandardCharsets.US_ASCII));
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
      assertEquals("FLR", head.get());
    }
  }

  @Test
  void agentAttachedToARunningJvmOpensASession(@TempDir Path home) throws Exception {
    try (ProfiledApp app = ProfiledApp.attach(home, "app_name=attached");
         AgentSession session = connect(app)) {
      assertEquals(app.process.pid(), session.getAgentInfo().getPid());
      assertEquals("attached", session.getAgentInfo().getAppName());
      assertTrue(session.fetchStatus().isTelemetryEnabled());
    }
  }

  /**
   * The agent of the app's process, from the agent markers, as the local application list connects to it; the agent
   * writes its marker just after it starts listening, so the list may see it on a later refresh.
   */
  private static AgentSession connect(ProfiledApp app) throws InterruptedException {
    Optional<AgentMarker> found = Optional.empty();
    for (long end = System.nanoTime() + 10_000_000_000L; found.isEmpty() && System.nanoTime() < end; Thread.sleep(100)) {
      found = AgentMarker.listFromMarkers().stream().filter(m -> m.getPid() == app.process.pid()).findFirst();
    }
    AgentMarker marker = found.orElseThrow();
    assertEquals(app.port, marker.getPort());
    return AgentSession.builder()
        .setEndpoint(AgentEndpoint.newBuilder().setAddress(marker.getIpAddress(), marker.getPort()))
        .setGuid("test-ui")
        .build()
        .connect();
  }
}
