package com.alvero;

import com.alvero.attach.ProcessInfo;
import com.alvero.support.JavaVersions;
import com.alvero.support.PortHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Main -attach [PID [startup_options]]: Main hands the arguments to Attach and AttachTool. Loading the profiler
 * agent into a live JVM needs the agent itself, a host program that is not part of this project; the test
 * attaches to a JVM that has ended, which the tool must report with its advice and status 1. The attach check of
 * the target's Java version and the local JVM list's names run in the test JVM.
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

  @Test
  void attachRefusesTooManyArguments(@TempDir Path home) throws Exception {
    JobProcess run = JobProcess.run(home, "-attach", "1", "opts", "extra");
    assertEquals(1, run.exitCode, run.toString());
    assertTrue(run.output.contains("Invalid command line"), run.toString());
  }
}
