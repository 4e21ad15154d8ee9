package com.alvero;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Main -attach [PID [startup_options]]: Main hands the arguments to Attach and AttachTool. Loading the profiler
 * agent into a live JVM needs the agent itself, a host program that is not part of this project; the test
 * attaches to a JVM that has ended, which the tool must report with its advice and status 1.
 */
class AttachModeTest {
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
