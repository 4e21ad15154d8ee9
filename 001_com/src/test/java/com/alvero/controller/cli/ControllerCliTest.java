package com.alvero.controller.cli;

import com.alvero.ProfiledApp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the controller command line against the stand-in of the profiler agent in the demo application. */
class ControllerCliTest {
  /**
   * All three tests share one agent, so sampling started in one stays on for the others.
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

  /** Runs the command line with the agent's address and returns what it printed: standard output, then standard error. */
  private static String[] run(String... command) throws Exception {
    // Host and port go before the command. Words after the command are accepted only where a
    // command allows them.
    List<String> args = new ArrayList<>(List.of("--host=127.0.0.1", "--port=" + ourApp.port));
    args.addAll(List.of(command));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    // Both streams are swapped for UTF-8 buffers with autoflush. The finally block restores them
    // even when main throws, so later output reaches the console.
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
  void statusSamplingAndAPerformanceSnapshot() throws Exception {
    assertEquals("CPU sampling started" + System.lineSeparator(), run("start-sampling")[0]);
    // Commands match regardless of case ("STATUS" here, "status" elsewhere). The empty string
    // yields a blank line, and the closing "" makes the text end with a line separator.
    assertEquals(String.join(System.lineSeparator(),
        "Host: 127.0.0.1", "Agent port: " + ourApp.port, "PID: " + ourApp.process.pid(), "Session name: DemoApp", "",
        "Allocation recording: off", "CPU profiling: on (sampling)", "Monitor profiling: off", "Stack telemetry: off",
        "Exception profiling: off", "Deadlock detected: false", ""), run("STATUS")[0]);
    String captured = run("capture-performance-snapshot")[0];
    assertTrue(captured.startsWith("Snapshot captured: "), captured);
    File snapshot = new File(captured.substring("Snapshot captured: ".length()).trim());
    // Only the first three bytes of the file are checked, read as ASCII.
    assertEquals("FLR", new String(Files.readAllBytes(snapshot.toPath()), 0, 3, StandardCharsets.US_ASCII));
  }

  @Test
  void allocationRecordingTakesRecordEachThenSizeLimit() throws Exception {
    // "10,4096" gives recordEach, then sizeLimit, in the order the message echoes them.
    assertEquals("Allocation recording started (recordEach=10, sizeLimit=4096)" + System.lineSeparator(),
        run("start-alloc-recording=10,4096", "alloc-sampled")[0]);
    assertTrue(run("status")[0].contains("Allocation recording: on"));
    // Stopping keeps "Allocation recording: off" true for the exact status text checked in the
    // other test.
    run("stop-alloc-recording");
  }

  @Test
  void argumentsAfterTheCommandPrintUsageAndCallNothing() throws Exception {
    // alloc-sampled belongs to allocation recording. After start-monitor-profiling it prints usage
    // on standard error and starts nothing.
    String[] printed = run("start-monitor-profiling", "alloc-sampled");
    assertEquals("", printed[0]);
    assertTrue(printed[1].startsWith("java -jar yjp-controller-api-redist.jar"), printed[1]);
    assertTrue(run("status")[0].contains("Monitor profiling: off"));
  }
}
