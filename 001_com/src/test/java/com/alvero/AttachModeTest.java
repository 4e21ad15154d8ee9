package com.alvero;

import com.alvero.agentpath.CommandBuilder;
import com.alvero.attach.ProcessInfo;
import com.alvero.support.JavaVersions;
import com.alvero.support.PortHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Main -attach [PID [startup_options]]: Main hands the arguments to Attach and AttachTool. The tests attach the
 * stand-in of the profiler agent (a host program that is not part of this project) to the demo application, and
 * to a JVM that has ended, which the tool must report with its advice and status 1. The attach check of the
 * target's Java version and the local JVM list's names run in the test JVM.
 */
class AttachModeTest {
  static {
    JobProcess.isolateHome();
  }

  /** AttachHelper's check of the target's "java -version": the major version is the number's leading digits. */
  @Test
  void attachCheckReadsTheMajorVersion() {
    PortHolder major = new PortHolder();
    assertFalse(JavaVersions.checkAttachAllowed("openjdk version \"25.0.4\" 2026-07-21 LTS", major));
    assertEquals(25, major.getValue());
    assertFalse(JavaVersions.checkAttachAllowed("java version \"1.8.0_292\"", major));
    assertEquals(8, major.getValue());
  }

  /** The local JVM list names a JVM started with a main class by that class's simple name. */
  @Test
  void localJvmIsNamedByItsMainClass() {
    assertEquals("AlphaServer", new ProcessInfo((int) ProcessHandle.current().pid(), "demo.AlphaServer -v").appName);
  }

  @Test
  void attachToEndedProcessFails(@TempDir Path home) throws Exception {
    Process ended = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-version")
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    ended.waitFor();
    JobProcess run = JobProcess.run(home, "-attach", String.valueOf(ended.pid()));
    assertEquals(1, run.exitCode, run.toString());
    assertTrue(run.output.contains("Attaching to process " + ended.pid() + " using default options"), run.toString());
    assertTrue(run.output.contains("Attach failed: process terminated"), run.toString());
    assertTrue(run.output.contains("Solution: start JVM with the profiler agent"), run.toString());
  }

  /**
   * An agent that fails to start is reported from the attacher's exit code at once, not waited for; a second attach
   * finds the agent loaded (its marker) and reports the port it listens on.
   */
  @Test
  void attachToLiveJvm(@TempDir Path home) throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    Process demo = startDemo();
    try {
      String pid = String.valueOf(demo.pid());
      JobProcess failed = JobProcess.run(home, "-attach", pid, "port=abc");
      assertEquals(1, failed.exitCode, failed.toString());
      assertTrue(failed.output.contains("\nAttach failed\n"), failed.toString());
      JobProcess attached = JobProcess.run(home, "-attach", pid, "port=" + port);
      assertEquals(0, attached.exitCode, attached.toString());
      assertTrue(attached.output.contains("listening on 127.0.0.1:" + port), attached.toString());
      JobProcess again = JobProcess.run(home, "-attach", pid);
      assertEquals(0, again.exitCode, again.toString());
      assertTrue(again.output.contains("listening on 127.0.0.1:" + port), again.toString());
    } finally {
      demo.destroy();
      demo.onExit().join();
    }
  }

  /**
   * With the agent markers unreadable (their folder is a file), the attach ends once its attacher is done and reports
   * the agent as not detected, not waiting forever.
   */
  @Test
  void attachEndsWhenTheMarkersCannotBeRead(@TempDir Path home) throws Exception {
    Files.createFile(home.resolve(".yjp_agent_markers"));
    int port;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    Process demo = startDemo();
    try {
      JobProcess run = JobProcess.runMain(home, null, Map.of("TMPDIR", home.toString()), "com.alvero.Main", "",
          "-attach", String.valueOf(demo.pid()), "port=" + port);
      assertEquals(1, run.exitCode, run.toString());
      assertTrue(run.output.contains("The profiler agent has attached. Waiting while it initializes..."), run.toString());
      assertTrue(run.output.contains("the profiler agent has not been detected after waiting for 10 seconds"), run.toString());
    } finally {
      demo.destroy();
      demo.onExit().join();
    }
  }

  private static Process startDemo() throws Exception {
    return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        CommandBuilder.resolveInstallationFile("samples/demo/classes").getPath(), "DemoApp")
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
  }

  @Test
  void attachRefusesTooManyArguments(@TempDir Path home) throws Exception {
    JobProcess run = JobProcess.run(home, "-attach", "1", "opts", "extra");
    assertEquals(1, run.exitCode, run.toString());
    assertTrue(run.output.contains("Invalid command line"), run.toString());
  }
}
