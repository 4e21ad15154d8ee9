package com.alvero;

import com.sun.management.HotSpotDiagnosticMXBean;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * -snapshot2hprof, the part that ProfilerLauncher runs after its start steps (the mutex and logging of the
 * profiler agent's native library): ProfilerLauncher.convertToHprof returns the exit status instead of exiting.
 * A memory snapshot with object ids is written only by the profiler agent, which is not part of this project,
 * so the test converts none; it checks that a real HPROF file, written by this JVM, is recognised and refused.
 */
class Snapshot2HprofModeTest {
  static {
    JobProcess.isolateHome();
  }

  private static String lastOutput;

  /**
   * Calls the mode in this JVM, so its exit status comes back instead of the process ending.
   * System.out is captured into lastOutput and restored even when the call throws.
   */
  private static int convert(String... args) throws Exception {
    Method mode = ProfilerLauncher.class.getDeclaredMethod("convertToHprof", String[].class);
    mode.setAccessible(true);
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      // The cast makes args the single String[] argument instead of spreading its elements as
      // separate arguments.
      return (int) mode.invoke(null, (Object) args);
    } finally {
      System.setOut(out);
      lastOutput = bytes.toString();
    }
  }

  @Test
  void hprofInputIsRefusedAsAlreadyHprof(@TempDir Path dir) throws Exception {
    File dump = dir.resolve("self.hprof").toFile();
    // Any heap dump written by this JVM is a real HPROF file; live=true keeps it to reachable
    // objects.
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);
    File target = dir.resolve("out.hprof").toFile();

    assertEquals(-1, convert("-snapshot2hprof", dump.getPath(), target.getPath()));
    assertTrue(lastOutput.contains("Cannot convert " + dump + ": already a HPROF file"), lastOutput);
    // A refused input must not leave a target file behind.
    assertFalse(target.exists());
  }

  @Test
  void commandLineErrors(@TempDir Path dir) throws Exception {
    // One file instead of two is a usage error with status -12.
    assertEquals(-12, convert("-snapshot2hprof", "only-one-file"));
    assertTrue(lastOutput.contains("Usage: -snapshot2hprof memory_snapshot_file target_hprof_file"), lastOutput);

    File missing = dir.resolve("missing.snapshot").toFile();
    assertEquals(-1, convert("-snapshot2hprof", missing.getPath(), dir.resolve("x.hprof").toString()));
    assertTrue(lastOutput.contains("Error: the input file does not exist: " + missing), lastOutput);
  }
}
